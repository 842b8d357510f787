/*
 * Lays out one cell of a square grid of play windows and shows a preview image or an add button in
 * its container. setWindow must come first, because both sizing methods read the window count.
 * setPlayContainer then sizes the container and preview image and stores the smaller side in
 * Constants.playImageViewWidth. setPlayerCore(null) reads that value to size an add button and
 * adds it to the container, so it must run after setPlayContainer. setPosition should run before
 * it too, since the button's tag takes itemIndex when the button is built.
 */
package com.dorbenix.eye.widget.playwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.Player.Core.PlayerCore;
import com.dorbenix.eye.R;
import com.dorbenix.eye.constants.Constants;
import com.dorbenix.eye.entity.ItemPosition;
import com.dorbenix.eye.entity.PlayWindow;
import com.dorbenix.eye.fragment.BaseWindowFragment;
import com.dorbenix.eye.listener.onLayoutListener;
import com.dorbenix.eye.utils.DensityUtil;
import com.dorbenix.eye.utils.Utils;
import com.dorbenix.eye.widget.MyImageView;

public class PlayCell extends RelativeLayout {
    private onLayoutListener mListener;
    private int itemIndex;
    private int pageIndex;
    private PlayerCore mPlayerCore;
    private ItemPosition mPosition;
    private MyImageView mPreViewImage;
    private ImageView mBtAdd;
    /**
     * Holds the preview image, the carried-over record icon and the add button.
     */
    private RelativeLayout mPlayContainer;
    /**
     * Supplies the window count that drives all sizing.
     */
    private PlayWindow window;

    /**
     * In dp; converted to pixels when the layout is computed.
     */
    private int stateBarHeight = 20;
    /**
     * In raw pixels, subtracted from each cell's width and height.
     */
    private int windowsPadding = 4;

    public PlayCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerCore getPlayerCore() {
        return mPlayerCore;
    }

    public void setPlayerCore(PlayerCore playerCore) {
        this.mPlayerCore = playerCore;
        // With no core, an add button is placed instead, sized from the last value
        // setPlayContainer wrote.
        if(mPlayerCore == null){
            attachAddButton(Constants.playImageViewWidth);
        }
    }

    private void attachAddButton(int imageViewwidthAndHeight) {
        mBtAdd = new ImageView(getContext());
        setAddButtonLayoutParams(mBtAdd, imageViewwidthAndHeight);
        // The tag captures itemIndex at build time, so a later setPosition does not change which
        // device the click selects.
        mBtAdd.setTag(itemIndex);
        mBtAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a BaseWindowFragment listener acts on the click; any other listener leaves
                // it unhandled.
                if (mListener != null && mListener instanceof BaseWindowFragment) {
                    int position = (int) v.getTag();
                    ((BaseWindowFragment) mListener).selectSingleDevice(position);
                }
            }
        });
        mPlayContainer.addView(mBtAdd);
    }

    public void setOnLayoutListener(onLayoutListener mListener) {
        this.mListener = mListener;
    }

    public ItemPosition getPosition() {
        return mPosition;
    }

    public void setPosition(ItemPosition mPosition) {
        this.mPosition = mPosition;
        // mPosition must be non-null, as it is dereferenced here at once.
        this.pageIndex = mPosition.pageIndex;
        this.itemIndex = mPosition.itemIndex;
        // The cell is highlighted when its position equals the globally selected one.
        if (Constants.selectedPos.equals(mPosition)) {
            //当前窗口高亮
            this.setBackgroundColor(getContext().getResources().getColor(R.color.window_selected));
        } else {
            this.setBackgroundColor(getContext().getResources().getColor(R.color.window_unselected));
        }
    }

    public RelativeLayout getPlayContainer() {
        return mPlayContainer;
    }

    public void setPlayContainer(RelativeLayout lastContainer, RelativeLayout playContainer) {
        this.mPlayContainer = playContainer;
        ImageView recordeImage = null;
        // The preview image and record icon are looked up before removeAllViews, so they can be
        // moved into the new container.
        if (lastContainer != null) {
            mPreViewImage = (MyImageView) lastContainer.findViewById(R.id.preview_image_id);
            recordeImage = (ImageView) lastContainer.findViewById(R.id.record_icon);
            lastContainer.removeAllViews();
        }
        // A new preview image is built only when none was carried over or kept from an earlier
        // call.
        if (mPreViewImage == null) {
            mPreViewImage = new MyImageView(getContext());
            mPreViewImage.setScaleType(ImageView.ScaleType.FIT_XY);
            mPreViewImage.setBackgroundColor(getContext().getResources().getColor(R.color.black));
            mPreViewImage.setId(R.id.preview_image_id);
        }
        // The returned smaller side is stored globally for sizing the add button.
        Constants.playImageViewWidth = setImageViewLayoutParams(mPlayContainer, mPreViewImage);
        mPlayContainer.addView(mPreViewImage);
        if (recordeImage != null) {
            mPlayContainer.addView(recordeImage);
        }
    }

    public void setWindow(PlayWindow window) {
        this.window = window;
    }

    public int setImageViewLayoutParams(RelativeLayout rl, ImageView image) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Cells per row is the integer square root of the window count; for example, 4 windows
        // give 2 and 9 give 3.
        int num = (int) Math.sqrt(window.getWindowNum());
        // rl must already sit in a RelativeLayout parent that holds R.id.titlebars.
        ViewGroup vgBar = (ViewGroup) ((RelativeLayout) rl.getParent()).findViewById(R.id.titlebars);
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) vgBar.getLayoutParams();
        // This local value is the 20 dp field converted to pixels; it shadows the field.
        int stateBarHeight = DensityUtil.dip2px(getContext(), this.stateBarHeight);
        // For example, with sWidth 1080 and 2 per row the width is 540 - 4 = 536 px.
        lp2.width = Constants.sWidth / num - windowsPadding;
        vgBar.setLayoutParams(lp2);

        RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) rl.getLayoutParams();
        lp.width = Constants.sWidth / num - windowsPadding;
        // In portrait the height also comes from the screen width: at density 3 it is 536 - 60 =
        // 476 px. In landscape it uses sHeight.
        if (Utils.isPortait(getContext())) {
            lp.height = Constants.sWidth / num - windowsPadding - stateBarHeight;
        } else {
            lp.height = Constants.sHeight / num - windowsPadding - stateBarHeight;
        }
        // Only the container's height is set; its width keeps its existing layout value.
        lp3.height = lp.height;
        rl.setLayoutParams(lp3);
        // With the portrait numbers above this returns min(536, 476) = 476.
        int smallSide = Math.min(lp.width, lp.height);

        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setBackgroundColor(getContext().getResources().getColor(R.color.black));
        image.setId(R.id.preview_image_id);
        image.setLayoutParams(lp);
        return smallSide;
    }

    public void setAddButtonLayoutParams(ImageView btAdd, int imageViewwidthAndHeight) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The button side is a third of the given size, using integer division, for example 476 /
        // 3 = 158. It is halved again to 79 when there is a single window.
        lp.width = imageViewwidthAndHeight / 3;
        lp.height = imageViewwidthAndHeight / 3;
        if (window.getWindowNum() == 1) {
            lp.width = lp.width / 2;
            lp.height = lp.height / 2;
        }
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        btAdd.setImageResource(R.drawable.selector_btn_addcam2);
        btAdd.setId(R.id.adddeviceid);
        btAdd.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void clear() {
    }
}
