/*
 * Shows a swipeable pager of local image files passed in by the launching intent, keeps the title
 * bar showing the page's position out of the total, and offers share, delete and, on Android Q and
 * later, a save button. Save and delete hand the current file's path to FileDetailPresenter.
 * initView relies on imageUrls and currentIndex already being set by initData. currentIndex is
 * shared state: page changes update it and every action reads it. A confirmed single tap, or a
 * two-second timer after entering landscape, switches between a white view with controls and a
 * black view without them, tracked in mode.
 */
package com.taltalia.eye.file.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.ClickUtil;
import com.taltalia.eye.App;
import com.taltalia.eye.file.adapter.PhotoPagerAdapter;
import com.taltalia.eye.media.bean.FileItem;
import com.taltalia.eye.playback.model.PhotoPagerModel;
import com.taltalia.eye.playback.presenter.FileDetailPresenter;
import com.taltalia.eye.playback.contract.PhotoPagerView;
import com.taltalia.eye.publico.base.TitlebarBaseActivity;
import com.taltalia.eye.publico.util.CommonUtil;
import com.taltalia.eye.publico.widget.HackyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPagerActivity extends TitlebarBaseActivity<FileDetailPresenter> implements PhotoPagerView {

    @BindView(R.id.pager_file_photo)
    HackyViewPager pagerPhoto;
    @BindView(R.id.iv_file_photo_pager_share)
    ImageView ivShare;
    @BindView(R.id.iv_file_photo_pager_delete)
    ImageView ivDelete;
    @BindView(R.id.ll_file_bottom_menu)
    LinearLayout llBottomMenu;
    @BindView(R.id.rl_file_global_view)
    LinearLayout rlGlobalView;

    /**
     * Items shown by the pager. initData replaces this empty list with the "image_urls" extra, and
     * the adapter, the title and every bounds check read that list.
     */
    private List<FileItem> imageUrls = new ArrayList<>();
    private PhotoPagerAdapter adapter;
    /**
     * Zero-based position of the visible page. It starts from the "image_index" extra (default 0),
     * then onPageSelected keeps it in step with the pager.
     */
    private int currentIndex;
    private GestureDetector gestureDetector;
    /**
     * white means controls shown on a white background, black means controls hidden on black. Only
     * toggleControls changes it; the landscape timer reads it to decide whether to hide.
     */
    private ViewColor mode = ViewColor.white;

    public enum ViewColor {
        white, black
    }

    @Override
    public FileDetailPresenter createPresenter() {
        return new FileDetailPresenter(new PhotoPagerModel(), this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (getIntent() != null && getIntent().getExtras() != null) {
            imageUrls = (List<FileItem>) getIntent().getExtras().get("image_urls");
            currentIndex = getIntent().getIntExtra("image_index", 0);
            String title = getString(R.string.viewpager_indicator, currentIndex + 1, imageUrls.size());
            setTitleWithBack(title);
        } else {
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.file_activity_photo_pager;
    }

    @Override
    public void initView() {
        // The save button exists only on Q and later. It reads currentIndex at click time, so it
        // acts on whichever page is visible then.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setRightButton(R.drawable.selector_devadd_save, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPresenter().verifyFile(imageUrls.get(currentIndex).getPath());
                }
            });
        }

        // The adapter must be set before setCurrentItem, because ViewPager ignores a current item
        // while it has no adapter.
        adapter = new PhotoPagerAdapter(context, imageUrls);
        pagerPhoto.setAdapter(adapter);
        pagerPhoto.setCurrentItem(currentIndex);

        // The detector is passed to HackyViewPager so taps on the pager reach TapListener.
        gestureDetector = new GestureDetector(this, new TapListener());
        pagerPhoto.setGestureDetector(gestureDetector);
        pagerPhoto.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the index and title in step with swipes, so later share, delete or save
                // act on the visible image.
                currentIndex = position;
                String title = getString(R.string.viewpager_indicator, currentIndex + 1, imageUrls.size());
                setTitleWithBack(title);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    public void initListener() {
    }

    /**
     * onSingleTapConfirmed fires only after GestureDetector has ruled out a double tap, so a
     * double tap does not toggle the controls. Returning true marks the tap as handled.
     */
    private class TapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            toggleControls();
            return true;
        }

    }

    /**
     * Portrait clears full screen. Landscape sets it, and after 2000 ms hides the controls only if
     * mode is still white; if the user already hid them, the timer leaves them hidden. Other
     * orientation values do nothing. Both onConfigurationChanged and onResume call this, so each
     * landscape resume schedules another timer.
     */
    public void updateFullScreen(int orientation) {
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (mode == ViewColor.white) {
                            toggleControls();
                        }
                    }
                }, 2000);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateFullScreen(newConfig.orientation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateFullScreen(getResources().getConfiguration().orientation);
    }

    @OnClick({R.id.iv_file_photo_pager_share, R.id.iv_file_photo_pager_delete})
    public void onViewClicked(View view) {
        // ClickUtil.isFastClick drops a repeat tap on the same view id that comes too soon.
        if (ClickUtil.isFastClick(view.getId())) return;
        switch (view.getId()) {
            case R.id.iv_file_photo_pager_delete:
                // The bounds check skips the action when the list is empty or the index is out of
                // range.
                if (currentIndex >= 0 && currentIndex < imageUrls.size()) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.resure_delete)
                            .positiveText(R.string.ok)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // The path is read when the user confirms, not when the dialog
                                    // opens, using currentIndex at that moment.
                                    getPresenter().deleteFile(imageUrls.get(currentIndex).getPath());
                                }
                            })
                            .show();
                }
                break;
            case R.id.iv_file_photo_pager_share:
                if (currentIndex >= 0 && currentIndex < imageUrls.size()) {
                    // Builds an ACTION_SEND with a MIME type derived from the file path.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    File file = new File(imageUrls.get(currentIndex).getPath());
                    intent.setType(CommonUtil.getMimeType(file.getAbsolutePath()));
                    Uri uri = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(App.getInstance(), "com.dorbenix.eye.fileprovider", file);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // The share starts only when CommonUtil.isIntentResolvable accepts the intent;
                    // otherwise the tap does nothing.
                    if (CommonUtil.isIntentResolvable(getApplicationContext(), intent)) {
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    /**
     * The title shown in the title bar.
     */
    public String getCurrentTitle() {
        // The title view is looked up by id on every call rather than cached.
        return getViewText((TextView) findViewById(R.id.titlebar_title));
    }

    public void toggleControls() {
        // Does nothing while finishing or when any needed view is null, for example if the delayed
        // landscape timer fires after unbind has cleared the fields. Each call flips all three
        // views and the background together.
        if (!isFinishing() && rlGlobalView != null && llBottomMenu != null && mTitlebar != null) {
            if (mode == ViewColor.white) {
                mode = ViewColor.black;
                rlGlobalView.setBackgroundColor(Color.BLACK);
                llBottomMenu.setVisibility(View.GONE);
                mTitlebar.setVisibility(View.GONE);
            } else if (mode == ViewColor.black) {
                mode = ViewColor.white;
                rlGlobalView.setBackgroundColor(Color.WHITE);
                llBottomMenu.setVisibility(View.VISIBLE);
                mTitlebar.setVisibility(View.VISIBLE);
            }
        }
    }

}
