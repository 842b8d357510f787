/*
 * A LinearLayout menu that, once inflated, wires up its children: a radio group that picks a 1, 4,
 * 9 or 16 window grid, play-all and stop-all buttons, and three check boxes that each open a popup
 * with add and reduce buttons. Checking one box unchecks the other two. User actions go to the
 * PreviewFragment set by attachFragment, so that call must come before any input. Outside code
 * pushes state back through the listener from getOperationListener.
 */
package com.dorbenix.eye.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorbenix.eye.R;
import com.dorbenix.eye.constants.Constants;
import com.dorbenix.eye.fragment.PreviewFragment;
import com.dorbenix.eye.listener.impl.SimpleOperationListener;
import com.dorbenix.eye.utils.DensityUtil;

/**
 * 二级菜单
 */
public class VerticalMenuLayout extends LinearLayout implements View.OnClickListener, View.OnTouchListener{

	/**
	 * Two alternative panels; showDirection, showWindows and hiddenRight each leave at most one of
	 * them visible.
	 */
	private LinearLayout windowGroup, rgCloud;
	private ImageView tvAllPlay, tvAllStop, ivAdd, ivReduce;
	private PreviewFragment parent;
	/**
	 * Replaced on each initPopupWindow call, after the previous popup is dismissed.
	 */
	private PopupWindow mPopWindow;
	View popView;
	RadioGroup rgWindow;
	private RadioButton rbOne, rbFour, rbNine, rbSixteen;
	private CheckBox ivFocalLength, ivNearfocus, ivAperture;
	private SimpleOperationListener operationListener;
	/**
	 * Only a box becoming checked acts, so the setChecked(false) calls here and in the dismiss
	 * listener do not recurse.
	 */
	public CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (buttonView == ivFocalLength) {
				if (ivFocalLength.isChecked()) {
					showPopupWindow(R.layout.pop_focus_length);
					ivNearfocus.setChecked(false);
					ivAperture.setChecked(false);
				}
			} else if (buttonView == ivNearfocus) {
				if (ivNearfocus.isChecked()) {
					showPopupWindow(R.layout.pop_nearfocus);
					ivFocalLength.setChecked(false);
					ivAperture.setChecked(false);
				}
			} else if (buttonView == ivAperture) {
				if (ivAperture.isChecked()) {
					showPopupWindow(R.layout.pop_aperture);
					ivFocalLength.setChecked(false);
					ivNearfocus.setChecked(false);
				}
			}

		}
	};

	public void attachFragment(PreviewFragment fragment) {
		parent = fragment;
	}

	public SimpleOperationListener getOperationListener() {
		return operationListener;
	}

	public VerticalMenuLayout(Context context) {
		super(context);
	}

	public void showDirection() {
		rgCloud.setVisibility(VISIBLE);
		windowGroup.setVisibility(GONE);
	}

	public void showWindows() {
		windowGroup.setVisibility(VISIBLE);
		rgCloud.setVisibility(GONE);
	}

	public void hiddenRight() {
		windowGroup.setVisibility(GONE);
		rgCloud.setVisibility(GONE);
	}

	public VerticalMenuLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VerticalMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Children exist only after inflation, so init runs here; a view built in code without
	 * inflation never runs init.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}

	private void init() {
		windowGroup = (LinearLayout) this.findViewById(R.id.menu_second_home);
		rgCloud = (LinearLayout) this.findViewById(R.id.menu_second_direction);
		rgCloud.setVisibility(View.GONE);
		rgWindow = (RadioGroup) this.findViewById(R.id.window_group);
		tvAllPlay = (ImageView) this.findViewById(R.id.bt_all_play);
		tvAllPlay.setVisibility(GONE);
		tvAllStop = (ImageView) this.findViewById(R.id.bt_all_close);
		tvAllPlay.setOnClickListener(this);
		tvAllStop.setOnClickListener(this);

		rbOne = (RadioButton) this.findViewById(R.id.bt_one);
		rbFour = (RadioButton) this.findViewById(R.id.bt_four);
		// Checked before the group listener is attached, so this default does not call
		// parent.selectWindow while parent is still unset.
		rbFour.setChecked(true);
		rbNine = (RadioButton) this.findViewById(R.id.bt_nine);
		rbSixteen = (RadioButton) this.findViewById(R.id.bt_sixteen);

		rgWindow.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkId) {
				switch (checkId) {
				case R.id.bt_one:
					if (rbOne.isChecked()) {
						parent.selectWindow(1);
					}
					break;
				case R.id.bt_four:
					if (rbFour.isChecked()) {
						parent.selectWindow(4);
					}
					break;
				case R.id.bt_nine:
					if (rbNine.isChecked()) {
						parent.selectWindow(9);
					}
					break;
				case R.id.bt_sixteen:
					if (rbSixteen.isChecked()) {
						parent.selectWindow(16);
					}
					break;
				}
			}
		});

		operationListener = new SimpleOperationListener() {
			@Override
			public void operateCloseOrPlay(boolean isPlay) {
				// After each call exactly one of the two buttons is visible: stop while playing,
				// play otherwise.
				if (isPlay) {
					tvAllStop.setVisibility(VISIBLE);
					tvAllPlay.setVisibility(GONE);
				} else {
					tvAllPlay.setVisibility(VISIBLE);
					tvAllStop.setVisibility(GONE);
				}
			}

			@Override
			public void operateWhichCheck(int checkNum) {
				// When this changes the selection it also fires the group listener above, which
				// calls parent.selectWindow with the same count; other values are ignored.
				switch (checkNum) {
				case 1:
					rbOne.setChecked(true);
					break;
				case 4:
					rbFour.setChecked(true);
					break;
				case 9:
					rbNine.setChecked(true);
					break;
				case 16:
					rbSixteen.setChecked(true);
					break;
				}

			}
		};

		ivFocalLength = (CheckBox) findViewById(R.id.bt_focal_length);
		ivFocalLength.setOnCheckedChangeListener(changeListener);
		ivNearfocus = (CheckBox) findViewById(R.id.bt_nearfocus);
		ivNearfocus.setOnCheckedChangeListener(changeListener);
		ivAperture = (CheckBox) findViewById(R.id.bt_large_aperture);
		ivAperture.setOnCheckedChangeListener(changeListener);
	}

	/**
	 * Sets the root background alpha to 100 of 255, about 39% opaque, so the inflated layout needs
	 * a background. The popup is shown at the top of the window, lifted 80 from
	 * Constants.gridBottomPos through dip2px.
	 */
	public void showPopupWindow(int layoutId) {
		initPopupWindow(layoutId);
		if (isShowPopWindow()) {
			mPopWindow.dismiss();
		}
		popView.getBackground().setAlpha(100);
		mPopWindow.showAtLocation(parent.getActivity().getWindow()
				.getDecorView(), Gravity.TOP, 0, Constants.gridBottomPos - DensityUtil.dip2px(getContext(), 80f));
	}

	public void dimissPopupWindow() {
		if (isShowPopWindow()) {
			mPopWindow.dismiss();
		}
	}

	private boolean isShowPopWindow() {
		return mPopWindow != null && mPopWindow.isShowing();
	}

	/**
	 * Must run after mPopWindow exists; a background is set because on older platform versions a
	 * popup without one ignores outside touches.
	 */
	public void setOutSideDimiss() {
		mPopWindow.setTouchable(true);
		mPopWindow.setOutsideTouchable(true);
		BitmapDrawable bitmapDrawable = new BitmapDrawable();
		mPopWindow.setBackgroundDrawable(bitmapDrawable);
	}

	/**
	 * A layout id other than the three handled leaves ivAdd and ivReduce at the previous popup's
	 * buttons, or null on first use.
	 */
	private void initPopupWindow(int layoutId) {
		popView = LayoutInflater.from(parent.getActivity()).inflate(layoutId,
				null);
		switch (layoutId) {
		case R.layout.pop_aperture:
			ivAdd = (ImageView) popView.findViewById(R.id.add_aperture);
			ivReduce = (ImageView) popView.findViewById(R.id.reduce_aperture);
			break;
		case R.layout.pop_focus_length:
			ivAdd = (ImageView) popView.findViewById(R.id.add_focal_length);
			ivReduce = (ImageView) popView.findViewById(R.id.reduce_focal_length);
			break;
		case R.layout.pop_nearfocus:
			ivAdd = (ImageView) popView.findViewById(R.id.add_focus);
			ivReduce = (ImageView) popView.findViewById(R.id.reduce_focus);
			break;
		}
		ivAdd.setOnTouchListener(this);
		ivReduce.setOnTouchListener(this);
		if(mPopWindow != null){
			mPopWindow.dismiss();
		}
		// Five eighths of Constants.sWidth, truncated: 1080 gives 675, and 1079 gives 674.375,
		// cast to 674.
		int dimencity = (int) (Constants.sWidth * 5 / 8f);
		mPopWindow = new PopupWindow(popView, dimencity, LayoutParams.WRAP_CONTENT);
		setOutSideDimiss();
		// However the popup closes, all three check boxes are unchecked.
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				ivNearfocus.setChecked(false);
				ivAperture.setChecked(false);
				ivFocalLength.setChecked(false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The visible play or stop button is swapped only through operateCloseOrPlay.
		switch (v.getId()) {
		case R.id.bt_all_play:
			parent.setIsAllStop(false);
			parent.playAll();
			break;
		case R.id.bt_all_close:
			parent.setIsAllStop(true);
			parent.stopAll(true, false);
			break;
		}
	}

	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Press and drag send false, release or cancel send true, so each gesture ends with a true
		// call.
		int eventAction = event.getAction();
		switch (eventAction) {  
		case MotionEvent.ACTION_DOWN: 
			parent.excuteCommand(v, false);
			break;  
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
        	parent.excuteCommand(v, true);
            break;  
        case MotionEvent.ACTION_MOVE:  
        	parent.excuteCommand(v, false);
            break;
		}
		// Consuming ACTION_DOWN keeps the rest of the gesture coming to this listener.
		return true;
	}
}
