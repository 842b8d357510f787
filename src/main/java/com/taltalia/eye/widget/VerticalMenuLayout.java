/*
 * A vertical menu that, once inflated, wires its child views to a PreviewFragment: a radio group
 * picks 1, 4, 9 or 16 windows, play-all and close-all buttons start or stop the players, and four
 * check boxes each open a popup of hold-to-act buttons or preset controls. setPreviewFragment must
 * be called before the user touches anything, because each handler calls previewFragment without a
 * null check. Outside code keeps the menu in step through the MenuCallback from
 * getOperationListener or through setWindowCount. Each popup is rebuilt from its layout every time
 * it opens, and dismissing it unchecks all four boxes.
 */
package com.taltalia.eye.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorbenix.eye.R;
import com.taltalia.eye.callback.menu.MenuCallback;
import com.taltalia.eye.config.AppConfig;
import com.taltalia.eye.fragment.PreviewFragment;
import com.taltalia.eye.utils.ClickUtils;
import com.taltalia.eye.widget.picker.PresetNumberPicker;
import com.taltalia.eye.widget.picker.PresetPicker;

public class VerticalMenuLayout extends LinearLayout implements View.OnClickListener, View.OnTouchListener, PresetNumberPicker.OnNumberChangedListener {
    public static int defaultWindowCount = 4;
    /**
     * Target of every menu action; it is read without a null check, so it must be set before any
     * tap.
     */
    private PreviewFragment previewFragment;
    private LinearLayout homeMenu, directionMenu;
    private ImageView playAllButton, closeAllButton;
    private RadioButton oneWindowButton, fourWindowButton,
            nineWindowButton, sixteenWindowButton;
    /**
     * Act as one exclusive group: checking one opens its popup and unchecks the other three.
     */
    private CheckBox focalLengthBox, apertureBox, nearFocusBox, presetBox;
    RadioGroup windowGroup;
    private MenuCallback operationListener;
    private ImageView addButton, reduceButton;
    private PresetPicker presetPicker;
    private Button presetSetButton, presetDeleteButton, presetGotoButton;
    /**
     * Replaced by a new window and content view each time a popup opens.
     */
    private PopupWindow popupWindow;
    View popupContent;

    public void setPreviewFragment(PreviewFragment previewFragment) {
        this.previewFragment = previewFragment;
    }

    /**
     * Maps the checked radio id to a window count and asks previewFragment to switch to it; any
     * other id does nothing.
     */
    public RadioGroup.OnCheckedChangeListener windowCheckedListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.bt_one:
                    if (oneWindowButton.isChecked()) {
                        previewFragment.switchPage(1);
                    }
                    break;
                case R.id.bt_four:
                    if (fourWindowButton.isChecked()) {
                        previewFragment.switchPage(4);
                    }
                    break;
                case R.id.bt_nine:
                    if (nineWindowButton.isChecked()) {
                        previewFragment.switchPage(9);
                    }
                    break;
                case R.id.bt_sixteen:
                    if (sixteenWindowButton.isChecked()) {
                        previewFragment.switchPage(16);
                    }
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Only a check opens a popup; the setChecked(false) calls on the other boxes re-enter this
     * listener with isChecked false and are ignored, which keeps them from reopening anything.
     */
    public CompoundButton.OnCheckedChangeListener functionCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            if (buttonView == focalLengthBox) {
                if (focalLengthBox.isChecked()) {
                    showPopup(R.layout.pop_focus_length);
                    nearFocusBox.setChecked(false);
                    apertureBox.setChecked(false);
                    presetBox.setChecked(false);
                }
            } else if (buttonView == nearFocusBox) {
                if (nearFocusBox.isChecked()) {
                    showPopup(R.layout.pop_nearfocus);
                    focalLengthBox.setChecked(false);
                    apertureBox.setChecked(false);
                    presetBox.setChecked(false);
                }
            } else if (buttonView == apertureBox) {
                if (apertureBox.isChecked()) {
                    showPopup(R.layout.pop_aperture);
                    focalLengthBox.setChecked(false);
                    nearFocusBox.setChecked(false);
                    presetBox.setChecked(false);
                }
            } else if (buttonView == presetBox) {
                if (presetBox.isChecked()) {
                    showPopup(R.layout.pop_preset);
                    focalLengthBox.setChecked(false);
                    nearFocusBox.setChecked(false);
                    apertureBox.setChecked(false);
                }
            } else {
                return;
            }
        }
    };
    /**
     * Returns the callback created in bindViews, so it is null until inflation has finished.
     */
    public MenuCallback getOperationListener() {
        return operationListener;
    }

    public VerticalMenuLayout(Context context) {
        super(context);
    }

    /**
     * The home and direction menus are shown one at a time; this one hides the home menu.
     */
    public void showDirectionMenu() {
        directionMenu.setVisibility(View.VISIBLE);
        homeMenu.setVisibility(View.GONE);
    }

    ;

    public void showHomeMenu() {
        homeMenu.setVisibility(View.VISIBLE);
        directionMenu.setVisibility(View.GONE);
    }

    ;

    public void hideMenus() {
        homeMenu.setVisibility(View.GONE);
        directionMenu.setVisibility(View.GONE);
    }

    ;

    public VerticalMenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binding waits for inflation because the child views do not exist in any constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * Preset number sent by the preset buttons; refreshed when the preset popup is built and
     * whenever the picker stops scrolling.
     */
    private int presetNumber = 0;

    private void bindViews() {
        homeMenu = (LinearLayout) findViewById(R.id.menu_second_home);
        directionMenu = (LinearLayout) findViewById(R.id.menu_second_direction);
        directionMenu.setVisibility(View.GONE);
        windowGroup = (RadioGroup) findViewById(R.id.window_group);
        playAllButton = (ImageView) findViewById(R.id.bt_all_play);
        playAllButton.setVisibility(View.GONE);
        closeAllButton = (ImageView) findViewById(R.id.bt_all_close);
        playAllButton.setOnClickListener(this);
        closeAllButton.setOnClickListener(this);
        oneWindowButton = (RadioButton) findViewById(R.id.bt_one);
        fourWindowButton = (RadioButton) findViewById(R.id.bt_four);
        // The four-window button is checked before the group listener is attached, so inflation
        // does not trigger switchPage.
        fourWindowButton.setChecked(true);
        nineWindowButton = (RadioButton) findViewById(R.id.bt_nine);
        sixteenWindowButton = (RadioButton) findViewById(R.id.bt_sixteen);
        windowGroup.setOnCheckedChangeListener(windowCheckedListener);
        // Lets outside code mirror player state: a playing state shows close-all and hides
        // play-all, a stopped state does the reverse.
        operationListener = new MenuCallback() {

            @Override
            public void onPlayStateChanged(boolean isPlay) {
                if (isPlay) {
                    closeAllButton.setVisibility(View.VISIBLE);
                    playAllButton.setVisibility(View.GONE);
                } else {
                    playAllButton.setVisibility(View.VISIBLE);
                    closeAllButton.setVisibility(View.GONE);
                }
            }

            // The group listener stays attached here, so checking a radio also calls switchPage,
            // unlike setWindowCount.
            @Override
            public void onWindowCountChanged(int wdsize) {
                switch (wdsize) {
                    case 1:
                        oneWindowButton.setChecked(true);
                        break;
                    case 4:
                        fourWindowButton.setChecked(true);
                        break;
                    case 9:
                        nineWindowButton.setChecked(true);
                        break;
                    case 16:
                        sixteenWindowButton.setChecked(true);
                        break;
                    default:
                        break;
                }
            }
        };

        focalLengthBox = (CheckBox) findViewById(R.id.bt_focal_length);
        focalLengthBox
                .setOnCheckedChangeListener(functionCheckListener);
        nearFocusBox = (CheckBox) findViewById(R.id.bt_nearfocus);
        nearFocusBox.setOnCheckedChangeListener(functionCheckListener);
        apertureBox = (CheckBox) findViewById(R.id.bt_large_aperture);
        apertureBox.setOnCheckedChangeListener(functionCheckListener);
        presetBox = (CheckBox) findViewById(R.id.bt_preset);
        presetBox.setOnCheckedChangeListener(functionCheckListener);
    }

    /**
     * Popups sit at the top gravity with a y offset of screen height minus two menu heights, or
     * three for the preset popup; with a 1920 pixel screen and 120 pixel menus that is 1680 or
     * 1560.
     */
    public void showPopup(int popupID) {
        inflatePopup(popupID);
        if (isPopupShowing()) {
            popupWindow.dismiss();
        }
        if (popupID == R.layout.pop_preset) {
            // Background alpha 100 out of 255 leaves the popup partly see-through.
            popupContent.getBackground().setAlpha(100);
            int height = (int) getResources().getDimension(
                    R.dimen.first_menu_height);
            popupWindow.showAtLocation(previewFragment.getActivity().getWindow().getDecorView(), Gravity.TOP, 0,
                    AppConfig.screenHeight - 3 * height);
        } else {
            popupContent.getBackground().setAlpha(100);
            int height = (int) getResources().getDimension(R.dimen.first_menu_height);
            popupWindow.showAtLocation(previewFragment.getActivity().getWindow().getDecorView(), Gravity.TOP, 0,
                    AppConfig.screenHeight - 2 * height);
        }
    }

    public void dismissPopup() {
        if (isPopupShowing()) {
            popupWindow.dismiss();
        }
    }

    private boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Must run only after popupWindow has been created; inflatePopup calls it right after
     * construction.
     */
    public void setupPopupWindow() {
        // 设置可触摸
        popupWindow.setTouchable(true);
        // 设置点击弹出框其他区域后自动消失
        popupWindow.setOutsideTouchable(true);
        // 设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Inflates a fresh view for the given layout and looks up its buttons by resource id; layouts
     * outside the four handled ones only get a window with no listeners added.
     */
    private void inflatePopup(int resourceID) {
        LayoutInflater inflater = LayoutInflater.from(previewFragment.getActivity());
        popupContent = inflater.inflate(resourceID, null);
        switch (resourceID) {
            case R.layout.pop_focus_length:
                addButton = (ImageView) popupContent
                        .findViewById(R.id.add_focal_length);
                reduceButton = (ImageView) popupContent
                        .findViewById(R.id.reduce_focal_length);
                break;
            case R.layout.pop_nearfocus:
                addButton = (ImageView) popupContent
                        .findViewById(R.id.add_focus);
                reduceButton = (ImageView) popupContent
                        .findViewById(R.id.reduce_focus);
                break;
            case R.layout.pop_aperture:
                addButton = (ImageView) popupContent
                        .findViewById(R.id.add_aperture);
                reduceButton = (ImageView) popupContent
                        .findViewById(R.id.reduce_aperture);
                break;
            case R.layout.pop_preset:
                presetPicker = (PresetPicker) popupContent
                        .findViewById(R.id.presetPicker);
                presetDeleteButton = (Button) popupContent
                        .findViewById(R.id.btn_presetDete);
                presetSetButton = (Button) popupContent
                        .findViewById(R.id.btn_presetSet);
                presetGotoButton = (Button) popupContent
                        .findViewById(R.id.btn_presetGoto);
                break;
            default:
                break;
        }
        // Hold buttons report through onTouch so that press and release can be sent separately.
        if (addButton != null && reduceButton != null) {
            addButton.setOnTouchListener(this);
            reduceButton.setOnTouchListener(this);
        }
        if (presetPicker != null && presetDeleteButton != null
                && presetGotoButton != null && presetSetButton != null) {
            presetPicker.setOnScrollListener(this);
            // setNumber("000") shows 001, and presetNumber is read back from the picker to match.
            presetPicker.setNumber("000");
            presetNumber = Integer.valueOf(presetPicker.getNumber());
            presetSetButton.setOnClickListener(this);
            presetDeleteButton.setOnClickListener(this);
            presetGotoButton.setOnClickListener(this);
        }

        // 如果之前已经创建过popupwindow,清除以前所作的改动，重新设置为初始化时的状态
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        // On a 1080 pixel wide screen these give 675 pixels for the three adjustment popups and
        // 405 for the preset popup.
        final int width = (int) ((AppConfig.screenWidth) * 5 / 8f);
        final int width1 = (int) ((AppConfig.screenWidth) * 3 / 8f);
        // 创建popupWindow
        if (resourceID == R.layout.pop_preset) {
            popupWindow = new PopupWindow(popupContent, width1,
                    LayoutParams.WRAP_CONTENT);
        } else {
            popupWindow = new PopupWindow(popupContent, width,
                    LayoutParams.WRAP_CONTENT);
        }
        setupPopupWindow();
        // Clearing all four boxes on dismiss keeps the toggles in step with the closed popup; the
        // unchecks reach functionCheckListener, which ignores them.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                nearFocusBox.setChecked(false);
                apertureBox.setChecked(false);
                focalLengthBox.setChecked(false);
                presetBox.setChecked(false);
            }

        });
    }

    /**
     * Repeated fast taps are dropped; each preset button passes its own fixed command code
     * together with presetNumber.
     */
    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.bt_all_play:
                previewFragment.setRestoreInProgress(false);
                previewFragment.reconnectVisibleWindows();
                break;
            case R.id.bt_all_close:
                previewFragment.setRestoreInProgress(true);
                previewFragment.stopAllPlayers(true, false);
                break;
            case R.id.btn_presetSet:
                previewFragment.setPtzPosition(8, presetNumber);
                break;
            case R.id.btn_presetDete:
                previewFragment.setPtzPosition(9, presetNumber);
                break;
            case R.id.btn_presetGoto:
                previewFragment.setPtzPosition(39, presetNumber);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Down and move send the press state repeatedly; up and cancel send release.
                previewFragment.onPtzButtonTouch(v, false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                previewFragment.onPtzButtonTouch(v, true);
                break;
            default:
                break;
        }
        // Consuming the event, ACTION_DOWN included, keeps the later move, up and cancel events
        // coming to this listener so the release is always sent.
        return true;
    }

    @Override
    public void onNumberChanged(PresetNumberPicker presetPicker, int newVal) {
    }

    /**
     * Reads the value the picker shows once scrolling stops; Integer.valueOf throws if that text
     * is not a whole number.
     */
    @Override
    public void onScrollFinished() {
        presetNumber = Integer.valueOf(presetPicker.getNumber());
    }

    /**
     * The listener is detached while checking, so a count set from code does not call switchPage
     * back; values other than 1, 4, 9 and 16 leave the selection unchanged.
     */
    public void setWindowCount(int windowCount) {
        windowGroup.setOnCheckedChangeListener(null);
        switch (windowCount) {
            case 1:
                oneWindowButton.setChecked(true);
                break;
            case 4:
                fourWindowButton.setChecked(true);
                break;
            case 9:
                nineWindowButton.setChecked(true);
                break;
            case 16:
                sixteenWindowButton.setChecked(true);
                break;
            default:
                break;
        }
        windowGroup.setOnCheckedChangeListener(windowCheckedListener);
    }

}
