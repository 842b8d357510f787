/*
 * Drives a vertical preview menu. Radio groups choose the window count, the stream and the smart
 * light mode, and each choice is passed to the presenter that the fragment supplies. Four check
 * boxes work as mutually exclusive toggles. Each one opens a popup, either a lens popup with add
 * and reduce buttons or a preset picker, and any listener that reaches the presenter needs
 * setPreviewFragment to have been called first. The set methods show outside state with the group
 * listener detached. Dismissing the popup unchecks all four boxes.
 */
package com.taltalia.eye.preview.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorbenix.eye.R;
import com.taltalia.eye.cache.RuntimeConfig;
import com.taltalia.eye.cache.SessionState;
import com.taltalia.eye.player.contract.PreviewMenuView;
import com.taltalia.eye.preview.presenter2.MultiPreviewPresenter;
import com.taltalia.eye.preview.view.fragment.PreviewFragment;
import com.taltalia.eye.publico.listener.impl.AlarmOutputListener;
import com.taltalia.eye.publico.widget.picker.PresetNumberPicker;
import com.taltalia.eye.publico.widget.picker.PresetPicker;

/**
 * 多画面预览菜单布局
 */

public class VerticalMenuLayout extends LinearLayout implements PreviewMenuView,View.OnClickListener,View.OnTouchListener,PresetNumberPicker.OnScrollListener{
    private RadioButton one;
    private RadioButton four;
    private RadioButton nine;
    private RadioButton sixteen;
    /**
     * Holds the 1, 4, 9 and 16 window buttons; its listener turns a checked button into a
     * switchWindowNum call.
     */
    RadioGroup windowGroup;
    private ImageView allPlayButton;
    private ImageView allCloseButton;

    private RadioGroup streamGroup;
    private RadioButton mainStream;
    private RadioButton subStream;
    private RadioButton thirdStream;

    private RadioGroup smartLightGroup;
    private RadioButton autoLight;
    private RadioButton openLight;
    private RadioButton closeLight;

    private LinearLayout secondHomeLayout;
    private LinearLayout secondDirectionLayout;

    private LinearLayout streamMenuLayout;
    private LinearLayout smartLightLayout;

    private CheckBox largeApertureCheck;
    private CheckBox nearFocusCheck;
    private CheckBox focalLengthCheck;
    private CheckBox presetCheck;

    private PreviewFragment previewFragment;

    /**
     * At most one popup is held. createPopup dismisses the old one and builds a new window each
     * time a popup is requested.
     */
    private PopupWindow popupWindow;
    /**
     * Built in initMainViews, so it is null until the layout has been inflated.
     */
    private AlarmOutputListener operationListener;

    View popupView;
    /**
     * Assigned by createPopup only for the aperture, focal length and near focus layouts, and
     * otherwise keep their last values.
     */
    private ImageView addImage;
    private ImageView reduceImage;

    /**
     * Assigned only when the preset layout is created, so onScrollFinished depends on that popup
     * having been built.
     */
    private PresetPicker presetPicker;

    private Button presetSpeedButton;
    private Button presetDeleteButton;
    private Button presetGotoButton;

    /**
     * Preset number sent with the set, delete and goto commands. Stays 0 until onScrollFinished
     * reads the picker.
     */
    private int presetNumber = 0;


    public VerticalMenuLayout(Context context) {
        super(context);
    }

    /**
     * Dereferences previewFragment with no null check, so every listener below that reaches the
     * presenter fails until setPreviewFragment has been called.
     */
    private MultiPreviewPresenter getParentP(){
        return previewFragment.getPresenter();
    }

    /**
     * Other code can call this to push play-all and window-count changes into the menu.
     */
    public AlarmOutputListener getOperationListener() {
        return operationListener;
    }

    /**
     * Maps the checked button id to a window count. For example, bt_nine leads to
     * switchWindowNum(9), and an unknown id is ignored.
     */
    public RadioGroup.OnCheckedChangeListener windowCountListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId){
                case R.id.bt_one:
                    getParentP().switchWindowNum(1);
                    break;
                case R.id.bt_four:
                    getParentP().switchWindowNum(4);
                    break;
                case R.id.bt_nine:
                    getParentP().switchWindowNum(9);
                    break;
                case R.id.bt_sixteen:
                    getParentP().switchWindowNum(16);
                    break;
            }
        }
    };

    /**
     * Repeated fast clicks on the same view id are dropped before any dispatch. The three preset
     * buttons each send their own fixed command code to the fragment, together with the current
     * presetNumber.
     */
    @Override
    public void onClick(View view) {
        if (com.velvelix.mvpart.util.ClickUtil.isFastClick(view.getId()))return;
        switch (view.getId()){
            case R.id.bt_all_play:
                getParentP().restartAllWindows();
                break;
            case R.id.bt_all_close:
                getParentP().stopAll(true, false);
                break;
            case R.id.btn_presetSet:
                previewFragment.sendPresetCommand(8,presetNumber);
                break;
            case R.id.btn_presetDete:
                previewFragment.sendPresetCommand(9,presetNumber);
                break;
            case R.id.btn_presetGoto:
                previewFragment.sendPresetCommand(39,presetNumber);
                break;
        }
    }

    /**
     * Sends the stream index to the presenter: main is 0, sub is 1 and third is 2, the same
     * mapping setStreamMode uses in reverse.
     */
    public RadioGroup.OnCheckedChangeListener streamListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId){
                case R.id.preview_rb_main_stream:
                    getParentP().switchStream(0);
                    break;
                case R.id.preview_rb_sub_stream:
                    getParentP().switchStream(1);
                    break;
                case R.id.preview_rb_third_stream:
                    getParentP().switchStream(2);
                    break;

            }
        }
    };

    /**
     * Sends the light mode to the presenter: auto is 2, open is 1 and close is 0, matching the
     * values setSmartLightMode accepts.
     */
    public RadioGroup.OnCheckedChangeListener smartLightListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId){
                case R.id.preview_rb_auto_light:
                    getParentP().applyDeviceSetting(2);
                    break;
                case R.id.preview_rb_open_light:
                    getParentP().applyDeviceSetting(1);
                    break;
                case R.id.preview_rb_close_light:
                    getParentP().applyDeviceSetting(0);
                    break;

            }
        }
    };

    /**
     * Stream and light views are found first, and main views are then set up so the stream
     * listener can be bound. The smart light group gets its listener only in setSmartLightMode.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initStreamAndLightViews();
        initMainViews();
        bindStreamListener();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // DOWN and MOVE both send the "pressed" state, and UP or CANCEL sends "released".
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                previewFragment.handleLensTouch(v, false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                previewFragment.handleLensTouch(v, true);
                break;
        }
        // Returning true consumes the gesture, so the same view keeps receiving MOVE, UP and
        // CANCEL events.
        return true;
    }

    private void initMainViews() {
        //init second menu view
        secondHomeLayout = (LinearLayout) findViewById(R.id.menu_second_home);
        secondDirectionLayout = (LinearLayout)findViewById(R.id.menu_second_direction);
        // The direction section starts hidden; showMenuSection(2) reveals it.
        secondDirectionLayout.setVisibility(View.GONE);
        //init allcheck button view
        windowGroup = (RadioGroup) findViewById(R.id.window_group);
        allPlayButton = (ImageView) findViewById(R.id.bt_all_play);
        // Only the close-all button shows at first, until onPlayAllStateChanged chooses between
        // the two.
        allPlayButton.setVisibility(View.GONE);
        allCloseButton = (ImageView) findViewById(R.id.bt_all_close);
        allPlayButton.setOnClickListener(this);
        allCloseButton.setOnClickListener(this);
        //init window view
        one = (RadioButton) findViewById(R.id.bt_one);
        four = (RadioButton) findViewById(R.id.bt_four);
        // Checked before the group listener is attached, so this default does not trigger
        // switchWindowNum.
        four.setChecked(true);
        nine = (RadioButton) findViewById(R.id.bt_nine);
        sixteen = (RadioButton) findViewById(R.id.bt_sixteen);
        //add listeners
        windowGroup.setOnCheckedChangeListener(windowCountListener);
        // onPlayAllStateChanged always shows exactly one of the play-all and close-all buttons.
        // onWindowCountChanged keeps the group listener attached, unlike setWindowCount, so
        // checking a different button also calls switchWindowNum.
        operationListener = new AlarmOutputListener(){

            @Override
            public void onPlayAllStateChanged(boolean allChecked) {
                if (allChecked){
                    allCloseButton.setVisibility(View.VISIBLE);
                    allPlayButton.setVisibility(View.GONE);
                }else {
                    allPlayButton.setVisibility(View.VISIBLE);
                    allCloseButton.setVisibility(View.GONE);
                }

            }

            @Override
            public void onWindowCountChanged(int windowCount) {
                switch (windowCount){
                    case 1:
                        one.setChecked(true);
                        break;
                    case 4:
                        four.setChecked(true);
                        break;
                    case 9:
                        nine.setChecked(true);
                        break;
                    case 16:
                        sixteen.setChecked(true);
                        break;
                }
            }
        };
        // All four lens and preset boxes share one listener, which keeps at most one of them
        // checked.
        focalLengthCheck = (CheckBox) findViewById(R.id.bt_focal_length);
        focalLengthCheck.setOnCheckedChangeListener(focusModeListener);
        nearFocusCheck = (CheckBox) findViewById(R.id.bt_nearfocus);
        nearFocusCheck.setOnCheckedChangeListener(focusModeListener);
        largeApertureCheck = (CheckBox) findViewById(R.id.bt_large_aperture);
        largeApertureCheck.setOnCheckedChangeListener(focusModeListener);
        presetCheck = (CheckBox) findViewById(R.id.bt_preset);
        presetCheck.setOnCheckedChangeListener(focusModeListener);
        largeApertureCheck.setVisibility(VISIBLE);

    }

    private void initStreamAndLightViews() {
        //init stream view
        streamMenuLayout = (LinearLayout) findViewById(R.id.preview_ll_menu_vertical_stream);
        streamGroup = (RadioGroup) findViewById(R.id.preview_rg_stream_group);
        mainStream = (RadioButton) findViewById(R.id.preview_rb_main_stream);
        subStream = (RadioButton) findViewById(R.id.preview_rb_sub_stream);
        thirdStream = (RadioButton) findViewById(R.id.preview_rb_third_stream);
        //init smart light view
        smartLightLayout = (LinearLayout) findViewById(R.id.preview_ll_menu_vertical_smart_light);
        smartLightGroup = (RadioGroup) findViewById(R.id.preview_rg_smart_light_group);
        autoLight = (RadioButton) findViewById(R.id.preview_rb_auto_light);
        openLight = (RadioButton) findViewById(R.id.preview_rb_open_light);
        closeLight = (RadioButton) findViewById(R.id.preview_rb_close_light);
    }

    /**
     * False when no popup has been created yet.
     */
    private boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    private void bindStreamListener() {
        streamGroup.setOnCheckedChangeListener(streamListener);
    }

    public void setPreviewFragment(PreviewFragment fragment) {
        this.previewFragment = fragment;
    }

    /**
     * Acts only when a box becomes checked: it opens that box's popup and then unchecks the other
     * three. For example, checking nearFocusCheck shows pop_nearfocus and clears the focal length,
     * aperture and preset boxes. Those unchecks come back into this listener with isChecked false
     * and do nothing.
     */
    public CheckBox.OnCheckedChangeListener focusModeListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (buttonView == focalLengthCheck){
                if (focalLengthCheck.isChecked()){
                    showPopup(R.layout.pop_focus_length);
                    nearFocusCheck.setChecked(false);
                    largeApertureCheck.setChecked(false);
                    presetCheck.setChecked(false);
                }
            }else if (buttonView == nearFocusCheck){
                if (nearFocusCheck.isChecked()){
                    showPopup(R.layout.pop_nearfocus);
                    focalLengthCheck.setChecked(false);
                    largeApertureCheck.setChecked(false);
                    presetCheck.setChecked(false);
                }
            }else if (buttonView == largeApertureCheck){
                if (largeApertureCheck.isChecked()){
                    showPopup(R.layout.pop_aperture);
                    focalLengthCheck.setChecked(false);
                    nearFocusCheck.setChecked(false);
                    presetCheck.setChecked(false);
                }
            }else if (buttonView == presetCheck){
                if (presetCheck.isChecked()){
                    showPopup(R.layout.pop_preset);
                    focalLengthCheck.setChecked(false);
                    nearFocusCheck.setChecked(false);
                    largeApertureCheck.setChecked(false);
                }
            }
        }

    };


    /**
     * Must run after popupWindow is assigned. The background drawable lets outside touches dismiss
     * the popup.
     */
    public void configurePopup() {
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Parses the picker's text as an integer, so "012" gives 12. Non-numeric text would make
     * Integer.valueOf throw.
     */
    @Override
    public void onScrollFinished(){
        presetNumber = Integer.valueOf(presetPicker.getNumber());
    }

    /**
     * Inflates the layout with the fragment's activity and picks up the controls for that layout.
     * It then wires them, replaces any previous popup and sizes the new one from the screen width.
     */
    private void createPopup(int layoutId){
        popupView = LayoutInflater.from(previewFragment.getActivity()).inflate(layoutId, null);

        switch (layoutId){
            case R.layout.pop_aperture:
                addImage = (ImageView) popupView.findViewById(R.id.add_aperture);
                reduceImage = (ImageView) popupView.findViewById(R.id.reduce_aperture);
                break;
            case R.layout.pop_focus_length:
                addImage = (ImageView) popupView.findViewById(R.id.add_focal_length);
                reduceImage = (ImageView) popupView.findViewById(R.id.reduce_focal_length);
                break;
            case R.layout.pop_nearfocus:
                addImage = (ImageView) popupView.findViewById(R.id.add_focus);
                reduceImage = (ImageView) popupView.findViewById(R.id.reduce_focus);
                break;

            case R.layout.pop_preset:
                presetPicker = (PresetPicker) popupView.findViewById(R.id.presetPicker);
                presetDeleteButton = (Button)popupView.findViewById(R.id.btn_presetDete);
                presetSpeedButton = (Button) popupView.findViewById(R.id.btn_presetSet);
                presetGotoButton = (Button) popupView.findViewById(R.id.btn_presetGoto);


                break;
        }
        int screenWidth, popupWidth;

        // Lens buttons go through onTouch, so holding a button sends a pressed state and lifting
        // it sends a released state.
        if (addImage != null && reduceImage != null){
            addImage.setOnTouchListener(this);
            reduceImage.setOnTouchListener(this);
        }
        if (presetPicker != null && presetDeleteButton != null && presetGotoButton != null && presetSpeedButton != null){
            presetPicker.setOnScrollListener(this);
            // The picker display resets to "000", but presetNumber is not reset here and keeps its
            // last value until the next onScrollFinished.
            presetPicker.setNumber("000");
            presetSpeedButton.setOnClickListener(this);
            presetDeleteButton.setOnClickListener(this);
            presetGotoButton.setOnClickListener(this);
        }
        // The old window is dismissed before its reference is overwritten, so it is not left on
        // screen with no way to close it.
        if (popupWindow != null){
            popupWindow.dismiss();
        }
        // The preset popup is 3/8 of the screen width and the lens popups are 5/8. With a width of
        // 1080, that gives 3240 / 8 = 405 and 5400 / 8 = 675.
        screenWidth = RuntimeConfig.screenWidth;
        if (layoutId == R.layout.pop_preset){
            screenWidth *= 3;
        }else {
            screenWidth *= 5;
        }
        popupWidth = (int)(screenWidth / 8f);
        popupWindow = new PopupWindow(popupView, popupWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        configurePopup();

        // Unchecks all four boxes whenever this popup closes, including by an outside touch, so
        // the toggles match what is on screen.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                nearFocusCheck.setChecked(false);
                largeApertureCheck.setChecked(false);
                focalLengthCheck.setChecked(false);
                presetCheck.setChecked(false);
            }
        });

    }

    /**
     * Does nothing if no popup exists or it is already hidden.
     */
    public void dismissPopup() {
        if (isPopupShowing()){
            popupWindow.dismiss();
        }
    }

    /**
     * Shows only the section matching tag: 0 is home, 1 is stream, 2 is direction and 3 is smart
     * light. Any other value hides all four, and tag 1, for example, leaves only the stream
     * section visible.
     */
    public void showMenuSection(int tag) {
        secondHomeLayout.setVisibility(tag == 0 ? VISIBLE : GONE);
        streamMenuLayout.setVisibility(tag == 1 ? VISIBLE : GONE);
        secondDirectionLayout.setVisibility(tag == 2 ? VISIBLE : GONE);
        smartLightLayout.setVisibility(tag == 3 ? VISIBLE : GONE);
    }

    public void setSmartLightMode(int smartLightMode) {
        // The listener is detached so that reflecting the device state does not send a command
        // back through applyDeviceSetting. An unknown mode leaves the selection unchanged.
        smartLightGroup.setOnCheckedChangeListener(null);
        switch (smartLightMode) {
            case 2:
                autoLight.setChecked(true);
                break;
            case 1:
                openLight.setChecked(true);
                break;
            case 0:
                closeLight.setChecked(true);
                break;
            default:
                break;
        }
        smartLightGroup.setOnCheckedChangeListener(smartLightListener);
    }

    /**
     * The listener is detached so that showing the device's stream does not call switchStream
     * back. Values other than 0, 1 and 2 leave the selection unchanged.
     */
    public void setStreamMode(int streamType) {
        streamGroup.setOnCheckedChangeListener(null);
        switch (streamType) {
            case 0:
                mainStream.setChecked(true);
                break;
            case 1:
                subStream.setChecked(true);
                break;
            case 2:
                thirdStream.setChecked(true);
                break;
        }
        streamGroup.setOnCheckedChangeListener(streamListener);
    }

    public void setWindowCount(int windowCount) {
        // The UI reflects the window count without calling switchWindowNum. Values other than 1,
        // 4, 9 and 16 are ignored.
        windowGroup.setOnCheckedChangeListener(null);
        switch (windowCount){
            case 1:
                one.setChecked(true);
                break;
            case 4:
                four.setChecked(true);
                break;
            case 9:
                nine.setChecked(true);
                break;
            case 16:
                sixteen.setChecked(true);
                break;
        }
        windowGroup.setOnCheckedChangeListener(windowCountListener);
    }

    /**
     * The constructor used when the layout is inflated from XML. Child views are looked up later,
     * in onFinishInflate.
     */
    public VerticalMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The popup layout root must have a background, which is set to an alpha of 100 out of 255.
     * The popup is anchored at the top of the activity's decor view, and its y offset is
     * SessionState.selectedIndex minus three menu heights for presets or two otherwise. With
     * selectedIndex 900 and a menu height of 60, that gives 720 or 780.
     */
    public void showPopup(int layout){
        createPopup(layout);
        if (isPopupShowing())
            popupWindow.dismiss();
        if (layout == R.layout.pop_preset){
            popupView.getBackground().setAlpha(100);

            int foot = (int) getResources().getDimension(R.dimen.first_menu_height);
            popupWindow.showAtLocation(previewFragment.getActivity().getWindow().getDecorView(),Gravity.TOP,0,SessionState.selectedIndex - foot*3);
        }else {
            popupView.getBackground().setAlpha(100);
            int foot = (int) getResources().getDimension(R.dimen.first_menu_height);
            popupWindow.showAtLocation(previewFragment.getActivity().getWindow().getDecorView(),Gravity.TOP,0,SessionState.selectedIndex - foot * 2);
        }

    }


    /**
     * Nothing happens on scroll state changes, because the preset number is read only in
     * onScrollFinished.
     */
    @Override
    public void onScrollStateChange(PresetNumberPicker presetNumberPicker, int newVal) {

    }
}
