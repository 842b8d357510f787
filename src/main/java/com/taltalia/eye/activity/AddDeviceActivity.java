/*
 * Screen for adding a camera device, showing a saved one and editing it, run as a three-state form
 * (EDIT, READONLY, MODIFY) whose right title-bar button drives each flow. Adding validates the
 * fields, probes the device's channel count on a background executor and posts the result to
 * deviceHandler, which builds a DeviceInfo and sends it through DeviceManager before re-fetching
 * the list. Saving an edit calls modifyDevice, probes the channel count again, pushes a changed
 * count to the server, then refreshes caches and preview selections. Shared fields (selectedType,
 * realStream, playbackStream, device, originalName) and the static name list in
 * DeviceManagementFragment carry state between these steps, and each flow reports progress to a
 * caller handler as 0 at start, then 1 or -1.
 */
package com.taltalia.eye.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.dorbenix.eye.R;
import com.taltalia.eye.adapter.OptionListAdapter;
import com.taltalia.eye.app.AndroidApplication;
import com.taltalia.eye.app.BaseActivity;
import com.taltalia.eye.bean.DeviceInfo;
import com.taltalia.eye.cache.CacheManager;
import com.taltalia.eye.config.AppConfig;
import com.taltalia.eye.executor.AppExecutors;
import com.taltalia.eye.fragment.DeviceManagementFragment;
import com.taltalia.eye.fragment.PreviewFragment;
import com.taltalia.eye.handler.MainLooperHandler;
import com.taltalia.eye.request.callback.OperationCallback;
import com.taltalia.eye.utils.ClickUtils;
import com.taltalia.eye.utils.DeviceManager;
import com.taltalia.eye.utils.HandlerUtils;
import com.taltalia.eye.utils.Logger;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddDeviceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * States of the form: EDIT is a new, fully editable device; READONLY shows a saved device with
     * inputs disabled and the preview button visible; MODIFY re-enables the fields of a saved
     * device so the right button saves changes.
     */
    public enum DeviceFormMode {
        EDIT,
        READONLY,
        MODIFY
    }

    /**
     * Device being shown or edited; comes from the "device" or "selectDev" intent extra, is
     * created in saveDevice when absent, and is replaced by the fetched copy after an add or a
     * modify.
     */
    private DeviceInfo device;
    /**
     * Read by the right-button handler to pick between add, switching to MODIFY, and save; changed
     * only through setMode.
     */
    private DeviceFormMode mode = DeviceFormMode.EDIT;
    private EditText nameEdit, serverEdit, serverPortEdit, serialEdit, usernameEdit, passwordEdit, channelEdit;
    private String[] deviceTypes, channelNumOptions, playbackOptions, realPreviewOptions;
    private Button previewButton;
    private TextView serverView, serverPortView, serialLabelView, deviceTypeLabel;
    /**
     * Name as last loaded or saved; saveDevice checks for duplicates only when the typed name
     * differs from it, and replaceDeviceName uses it to find the entry to rename.
     */
    String originalName;
    private ScrollView scrollView;
    private TextView deviceTypeView, channelNumView, realPreviewView, playbackView, selectedView;
    /**
     * Option dialog currently shown; kept in a field so the cancel text and the list item click
     * can dismiss it.
     */
    private Dialog dialog;
    // selectedType: 0 = device ID, 1 = IP address / domain
    private int selectedType = 0, defaultStreamAll = 2, streamAll = 2, realStream = 1, playbackStream = 1;
    private List<DeviceInfo> deviceList = new ArrayList<>();
    /**
     * Index values for the device type options, matching positions in the devType string array and
     * the values of selectedType.
     */
    private int TYPE_DEVICE_ID = 0;
    private int TYPE_DOMAIN_ID = 1;
    private boolean modified = false;

    /**
     * A recreated instance (saved state present) is closed at once instead of rebuilding the form,
     * so the form is only ever built from the launching intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            finish();
        } else {
            setContentView(R.layout.activity_adddev);
            setTitleBar(getString(R.string.add_dev), 7);
            initViews();
            bindListeners();
        }
    }

    private void initViews() {
        // The four option arrays are indexed directly by selectedType, realStream and
        // playbackStream, so those values must stay within each array's length.
        deviceTypes = getResources().getStringArray(R.array.devType);
        channelNumOptions = getResources().getStringArray(R.array.chanelNum);
        realPreviewOptions = getResources().getStringArray(R.array.maliu);
        playbackOptions = getResources().getStringArray(R.array.maliu_playback);

        deviceTypeView = (TextView) findViewById(R.id.et_devtype);
        channelEdit = (EditText) findViewById(R.id.et_chanel);
        // The channel count is never typed by the user; it comes from the device record or from
        // the channel probe done before add and save.
        disableView(channelEdit);

        realPreviewView = (TextView) findViewById(R.id.et_real);
        playbackView = (TextView) findViewById(R.id.et_playback);

        deviceTypeLabel = (TextView) findViewById(R.id.tv_devtype);
        serverView = (TextView) findViewById(R.id.tv_server);
        serverPortView = (TextView) findViewById(R.id.tv_server_port);
        serialLabelView = (TextView) findViewById(R.id.tv_serial);

        nameEdit = (EditText) findViewById(R.id.et_name);
        serverEdit = (EditText) findViewById(R.id.et_server);
        serverPortEdit = (EditText) findViewById(R.id.et_server_port);
        serialEdit = (EditText) findViewById(R.id.et_serial);
        scrollView = (ScrollView) findViewById(R.id.sv);
        // Treats a touch-down on the serial field's right drawable as a tap on the scan icon and
        // opens the code scanner; touches elsewhere fall through to normal text editing.
        serialEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Index 2 of the compound drawables is the right one; disableView removes it
                    // in READONLY mode, so the listener then returns false and no scan starts.
                    Drawable drawable = serialEdit.getCompoundDrawables()[2];
                    if (drawable == null) {
                        return false;
                    }
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    int bound = drawable.getBounds().height();
                    // The icon's vertical band is centered in the field: for a 100 px tall field
                    // and a 40 px icon, top is 30 and the hit band is y between 30 and 70.
                    int top = (serialEdit.getHeight() - bound) / 2;
                    // Horizontally the hit area lies between the start of the right padding block
                    // and the inner padding: width 600, total right padding 80 and padding 10 give
                    // x between 520 and 590.
                    boolean isInnerWidth = x > serialEdit.getWidth()
                        - serialEdit.getTotalPaddingRight() && x < serialEdit.getWidth()
                        - serialEdit.getPaddingRight();
                    boolean isInnerHeight = y > top && y < top + bound;
                    if (isInnerWidth && isInnerHeight) {
                        Intent intent = new Intent(AddDeviceActivity.this, CaptureActivity.class);
                        // Request code 0; onActivityResult copies the scanned text into the serial
                        // field.
                        startActivityForResult(intent, 0);
                        return true;
                    }
                }
                return false;
            }
        });

        usernameEdit = (EditText) findViewById(R.id.et_uname);
        // Default user name, overwritten by fillForm or a "selectDev" device when those are
        // present.
        usernameEdit.setText("admin");
        passwordEdit = (EditText) findViewById(R.id.et_pwd);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        previewButton = (Button) findViewById(R.id.to_preview);
        previewButton.setOnClickListener(this);

        Intent intent = getIntent();
        // A "device" extra means an existing device is opened for viewing, so the form is filled
        // and put into READONLY mode; without it the form stays in EDIT for a new device.
        if (null != intent && null != intent.getSerializableExtra("device")) {
            device = (DeviceInfo) intent.getSerializableExtra("device");
            if (null != device) {
                originalName = device.getDevicename();
                setTextValue(nameEdit, originalName);
                fillForm();

                Logger.debug("add selectedType=" + selectedType);
            }
        }
    }

    public void fillForm() {
        // Replaces the passed device with the copy returned by cacheDevice, so later edits act on
        // that returned instance.
        device = DeviceManager.getInstance().cacheDevice(device);
        previewButton.setVisibility(View.VISIBLE);
        String username = device.username;
        setTextValue(usernameEdit, username);
        String pwd = device.pwd;
        setTextValue(passwordEdit, pwd);
        String channelText = device.channels + "";
        setTextValue(channelEdit, channelText);
        // Link type 1 shows the device's own address and port; link type 0 (device ID) shows the
        // configured default server instead.
        if (device.linktype == 1) {
            setTextValue(serverEdit, device.address);
            setTextValue(serverPortEdit, device.port + "");
        } else if (device.linktype == 0) {
            setTextValue(serverEdit, AppConfig.DEFAULT_SERVER_ADDRESS);
            setTextValue(serverPortEdit, AppConfig.DEFAULT_SERVER_PORT + "");
        }
        String serial = device.serial;
        setTextValue(serialEdit, serial);
        // Stored stream code later split into realStream and playbackStream by updateTypeViews.
        streamAll = device.streamAll;
        setChannels(device.getChannels());
        // The link type is used directly as the device type index, so 0 selects the device ID
        // layout and 1 the address layout.
        setSelectedType(device.linktype);

        Logger.debug("linktype=" + device.linktype + "selectedType=" + selectedType);
        // Switches to READONLY before updateTypeViews runs, so showDomainLayout does not clear the
        // server fields it would clear in EDIT mode.
        setMode(DeviceFormMode.READONLY);

        Logger.debug("selectedType=" + selectedType);

        updateTypeViews();
    }

    private void updateTypeViews() {
        // Shows the type label and splits streamAll into the preview and playback choices, then
        // lays out the fields for the type; also run from bindListeners after initViews, so a
        // loaded device passes through it twice.
        deviceTypeView.setText(deviceTypes[selectedType]);
        // streamAll encodes both choices as realStream * 2 + playbackStream: 3 gives realStream 1
        // and playbackStream 1, and 4 gives 2 and 0. A value outside 0 to 5 leaves both choices as
        // they were.
        switch (streamAll) {
            case 0:
                realStream = 0;
                playbackStream = 0;
                if (null != device) {
                }
                break;
            case 1:
                realStream = 0;
                playbackStream = 1;
                if (null != device) {
                }
                break;
            case 2:
                realStream = 1;
                playbackStream = 0;
                if (null != device) {
                }
                break;
            case 3:
                realStream = 1;
                playbackStream = 1;
                if (null != device) {
                }
                break;
            case 4:
                realStream = 2;
                playbackStream = 0;
                if (null != device) {
                }
                break;
            case 5:
                realStream = 2;
                playbackStream = 1;
                if (null != device) {
                }
                break;
        }
        // realStream indexes the preview options (0 to 2) and playbackStream the playback options
        // (0 or 1).
        realPreviewView.setText(realPreviewOptions[realStream]);
        playbackView.setText(playbackOptions[playbackStream]);

        // Any selectedType other than 0 or 1 leaves the field visibility unchanged.
        if (selectedType == 0) {
            updateFieldsForType(TYPE_DEVICE_ID);
        } else if (selectedType == 1) {
            updateFieldsForType(TYPE_DOMAIN_ID);
        }
    }

    /**
     * Applies a form state: the right button icon, preview button visibility and which inputs are
     * enabled. READONLY disables every input; MODIFY re-enables them one by one through
     * setClearIcon.
     */
    public void setMode(DeviceFormMode mode) {
        this.mode = mode;
        switch (mode) {
            case EDIT:
                rightView.setImageResource(R.drawable.selector_devadd_save);
                previewButton.setVisibility(View.GONE);
                break;
            case READONLY:
                rightView.setImageResource(R.drawable.selector_file_edit);
                previewButton.setVisibility(View.VISIBLE);
                disableView(deviceTypeView);
                disableView(nameEdit);
                disableView(serverEdit);
                disableView(serverPortEdit);
                disableView(serialEdit);
                disableView(usernameEdit);
                disableView(passwordEdit);
                disableView(channelEdit);
                disableView(realPreviewView);
                disableView(playbackView);
                break;
            // Only the fields that belong to the current type get re-enabled, so hidden fields of
            // the other type stay disabled; the channel and device type fields are not re-enabled
            // here and stay disabled after READONLY.
            case MODIFY:
                setTitleBar(getString(R.string.modify_dev), 7);
                rightView.setImageResource(R.drawable.selector_devadd_save);
                previewButton.setVisibility(View.GONE);
                setClearIcon(nameEdit, R.drawable.deviceadd_btn_clear_n);
                // 设置clear只针对设备类型
                if (selectedType == 0) {
                    setClearIcon(serialEdit, R.drawable.deviceadd_btn_clear_n);
                } else if (selectedType == 1) {
                    setClearIcon(serverEdit, R.drawable.deviceadd_btn_clear_n);
                    setClearIcon(serverPortEdit, R.drawable.deviceadd_btn_clear_n);
                }
                setClearIcon(usernameEdit, R.drawable.deviceadd_btn_clear_n);
                setClearIcon(passwordEdit, R.drawable.deviceadd_btn_clear_n);
                // The two stream selectors get an arrow icon instead of a clear icon because they
                // open option dialogs rather than take text.
                setClearIcon(realPreviewView, R.drawable.icon_arrowlistright);
                setClearIcon(playbackView, R.drawable.icon_arrowlistright);
                break;
            default:
                break;
        }
    }

    public void disableServerFields() {
        disableView(serverEdit);
        disableView(serverPortEdit);
    }

    /**
     * Disabling also removes the right drawable, which hides both clear icons and the serial scan
     * icon.
     */
    public void disableView(TextView view) {
        view.setEnabled(false);
        setRightDrawable(view, null);
    }

    /**
     * Enables a field and sets its right icon; the serial field gets the scan icon whatever resId
     * is passed, which keeps its touch listener working.
     */
    public void setClearIcon(TextView view, int resId) {
        view.setEnabled(true);
        if (view == serialEdit) {
            setRightDrawable(view, loadDrawable(R.drawable.deviceadd_btn_code_n));
        } else {
            setRightDrawable(view, loadDrawable(resId));
        }
    }

    /**
     * Only the right drawable changes; left, top and bottom are kept. setCompoundDrawables draws
     * nothing without bounds, which is why loadDrawable sets them.
     */
    public void setRightDrawable(TextView view, Drawable drawable) {
        view.setCompoundDrawables(view.getCompoundDrawables()[0],
            view.getCompoundDrawables()[1],
            drawable,
            view.getCompoundDrawables()[3]);
    }

    public Drawable loadDrawable(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        // Bounds use the drawable's intrinsic size, and the serial touch listener reads this
        // height to compute its hit band.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    private void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
    }

    private void setChannels(int channels) {
        Logger.debug("channels=" + channels);
        //在这个地方 赋值通道数
        setTextValue(channelEdit, String.valueOf(channels));

    }

    private void bindListeners() {
        // The back button sets result code 300 with an empty intent before closing.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                setResult(300, intent);
                finish();
            }
        });

        // The right button and the three selector fields share this activity's onClick, which
        // tells them apart by view id.
        rightView.setOnClickListener(this);
        deviceTypeView.setOnClickListener(this);
        realPreviewView.setOnClickListener(this);
        playbackView.setOnClickListener(this);

        Intent intent = getIntent();
        // A "selectDev" extra switches the form to the address type before the first layout pass;
        // updateFieldsForType then fills the fields from that device.
        if (null != intent && null != intent.getSerializableExtra("selectDev")) {
            selectedType = TYPE_DOMAIN_ID;
        }
        updateTypeViews();
    }

    @Override
    public void onClick(View view) {
        // Quick repeated taps are ignored, which keeps a double tap from opening two dialogs or
        // starting two add or save requests.
        if (ClickUtils.isFastClick()) {
            return;
        }
        // selectedView is set before each dialog opens because the item click listener uses it to
        // decide which choice to update.
        switch (view.getId()) {
            case R.id.et_devtype:
                selectedView = deviceTypeView;
                showSelectDialog(getString(R.string.dev_type), deviceTypes, selectedType);
                break;
            case R.id.et_real:
                selectedView = realPreviewView;
                showSelectDialog(getString(R.string.real_preview_menu), realPreviewOptions, realStream);
                break;
            case R.id.et_playback:
                selectedView = playbackView;
                showSelectDialog(getString(R.string.playback_menu), playbackOptions, playbackStream);
                break;
            case R.id.to_preview:
                if (device != null) {
                    previewDevice();
                }
                break;
            case R.id.iv_right:
                // In EDIT the right button adds a new device, in READONLY it only switches to
                // MODIFY, and in MODIFY it saves the changes.
                if (mode == DeviceFormMode.EDIT) {
                    if (selectedType == 0) { // 控制设备ID输入
                        if (isEmptyText(nameEdit)) {
                            showToast(getString(R.string.input_device_name));
                            return;
                        }
                        if (isEmptyText(serialEdit)) {
                            showToast(getString(R.string.input_serial));
                            return;
                        }

                        if (isEmptyText(usernameEdit)) {
                            showToast(getString(R.string.input_username));
                            return;
                        }
                        // The result handler wraps an OperationCallback on this activity; sending
                        // 0 first marks the start of the operation, and the later steps send 1 or
                        // -1 to the same handler.
                        MainLooperHandler resultHandler = new MainLooperHandler(new OperationCallback(this));
                        HandlerUtils.sendResult(resultHandler, 0);
                        // Duplicate name check and channel probe; the rest of the add flow
                        // continues in deviceHandler case 1.
                        checkByDeviceId(resultHandler);
                    } else if (selectedType == 1) {
                        // 控制域名输入
                        if (isEmptyText(nameEdit)) {
                            showToast(getString(R.string.input_device_name));
                            return;
                        } else if (isEmptyText(serverEdit) && selectedType == 1) {
                            showToast(getString(R.string.input_service_address));
                            return;
                        } else if (isEmptyText(serverPortEdit)) {
                            showToast(getString(R.string.input_service_port));
                            return;
                        } else if (isEmptyText(usernameEdit)) {
                            showToast(getString(R.string.input_username));
                            return;
                        } else {
                            String address = getTextValue(serverEdit);
                            // The address must match either the IP pattern or the domain pattern;
                            // the port is only checked for being non-empty here and is parsed
                            // later.
                            if (!isIpAddress(address) && !isDomainName(address)) {
                                showToast(getString(R.string.IP_DNSS_address_error));
                                return;
                            }
                        }
                        MainLooperHandler resultHandler = new MainLooperHandler(new OperationCallback(this));
                        HandlerUtils.sendResult(resultHandler, 0);
                        checkByIp(resultHandler);
                    }
                } else if (mode == DeviceFormMode.READONLY) {
                    // 设置为编辑状态
                    setMode(DeviceFormMode.MODIFY);
                } else if (mode == DeviceFormMode.MODIFY) {
                    // Saving runs field checks again inside saveDevice, so a failed check there
                    // sends -1 to this handler.
                    MainLooperHandler resultHandler = new MainLooperHandler(new OperationCallback(this));
                    HandlerUtils.sendResult(resultHandler, 0);
                    saveDevice(resultHandler);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Finishes a successful add: re-fetches the device list from the server, finds the new entry
     * by name and makes it the shown device, then switches the form to READONLY and reports 1.
     */
    public void refreshDevices(final Handler resultHandler) {
        DeviceManager.getInstance().fetchDevices(this, false, new OperationCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Object data) {
                super.onSuccess(data);
                List<DeviceInfo> deviceInfos = (List<DeviceInfo>) data;
                // The match uses the untrimmed field text and stops at the first device with that
                // exact name; if none matches, device keeps the object returned by addDevice.
                String name = getTextValue(nameEdit);
                for (DeviceInfo deviceInfo : deviceInfos) {
                    if (deviceInfo.getDevicename().equals(name)) {
                        DeviceManager.getInstance().cacheDevice(deviceInfo);
                        device = deviceInfo;
                        break;
                    }
                }
                showToastRes(R.string.add_succeed);
                // Registers the name so later duplicate checks in isNameDuplicate reject it.
                DeviceManagementFragment.deviceNames.add(name);
                switchToReadOnly();
                originalName = name;
                // Sent after the form is in READONLY, so the callback sees the finished state.
                HandlerUtils.sendResult(resultHandler, 1);
            }

            @Override
            public void onFailure() {
                super.onFailure();
                // A failed list fetch reports the add as failed even though the add request itself
                // succeeded.
                showToastRes(R.string.add_failed);
                HandlerUtils.sendResult(resultHandler, -1);
            }
        });
    }

    /**
     * Main-side handler that receives the background channel probe results and continues the right
     * flow: what 0 comes from saveDevice, what 1 from checkByDeviceId and what 2 from checkByIp.
     * arg1 holds the probed channel count and obj the caller's result handler.
     */
    Handler deviceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int devNum;
            Handler handler;
            // In case 0, arg2 is the channel count read from the channel field before the probe,
            // and obj is the handler that receives the final 1 or -1.
            switch (msg.what) {
                case 0:
                    devNum = msg.arg1;
                    int channels = msg.arg2;
                    handler = (Handler) msg.obj;
                    //设备通道数和保存到设备的通道数不一样的时候
                    if (devNum > 0 && channels != devNum) {
                        // The server count is updated only when the probe returned a positive
                        // number that differs from the stored one: a probe of 8 against a stored 4
                        // asks the server for 8 and then shows 8; a probe of 0 or less skips this
                        // step.
                        ClientCore.getInstance().modifyDevNum(String.valueOf(device.getPlaynode().node.dwNodeId), device.getDeviceId(),
                                                                devNum, new Handler() {
                                    @Override
                                    public void handleMessage(Message msgPrams) {
                                        ResponseCommon rc = (ResponseCommon) msgPrams.obj;
                                        if ((null != rc) && (null != rc.h)) {
                                            // A header code of 200 counts as success; any other
                                            // code, or a reply with no header, reports -1.
                                            if (rc.h.e == 200) {
                                                channelEdit.setText(String.valueOf(devNum));
                                                // The device list is re-fetched only after the
                                                // server accepted the new count, so the refreshed
                                                // record carries it.
                                                fetchDeviceList(handler);
                                            } else {
                                                showToast(getString(R.string.modify_fail));
                                                HandlerUtils.sendResult(handler, -1);
                                            }
                                        }else {
                                            showToast(getString(R.string.modify_fail));
                                            HandlerUtils.sendResult(handler, -1);
                                        }
                                        super.handleMessage(msgPrams);
                                    }
                                });
                    } else {
                        fetchDeviceList(handler);
                    }
                    break;
                // Case 1 adds by serial (link type 0) and case 2 by address (link type 1), both
                // using the probed count in arg1.
                case 1:
                    addDevice(msg, 0);
                    break;
                case 2:
                    addDevice(msg, 1);
                    break;
            }
        }
    };

    /**
     * Returns the device to the caller with result code 100 and a "preview" flag, after choosing
     * the preview stream from streamAll.
     */
    private void previewDevice() {
        Intent data = new Intent();
        data.putExtra("preview", true);
        // The preview stream is streamAll / 2: codes 0 and 1 give 0, 2 and 3 give 1, 4 and 5 give
        // 2. Other codes leave the current preview stream.
        switch (device.getStreamAll()) {
            case 0:
                device.setPreviewStream(0);
                break;
            case 1:
                device.setPreviewStream(0);
                break;
            case 2:
                device.setPreviewStream(1);
                break;
            case 3:
                device.setPreviewStream(1);
                break;
            case 4:
                device.setPreviewStream(2);
                break;
            case 5:
                device.setPreviewStream(2);
                break;
        }
        try {
            data.putExtra("device", device);
            // Both catch blocks rethrow the same exception, so an error while packing the device
            // propagates and finish is not reached.
            setResult(100, data);
        } catch (ConcurrentModificationException e1) {
            throw e1;
        } catch (RuntimeException e) {
            throw e;
        }
        finish();
    }

    /**
     * Saves edits to an existing device: copies the form into device, re-checks the fields for the
     * current type, blocks a rename to a name already in use, then calls modifyDevice. On success
     * a background channel probe follows and its result goes to deviceHandler case 0.
     */
    private void saveDevice(final Handler resultHandler) {
        // The type is copied into a final local because the background task reads it after the
        // user may have changed selectedType.
        final int type = selectedType;
        final String name = getTextValue(nameEdit);
        if (device == null) {
            device = new DeviceInfo();
        }
        device.setDevicename(name);
        Logger.debug("device.devicename=" + device.devicename);
        device.username = getTextValue(usernameEdit);
        device.pwd = getTextValue(passwordEdit);

        // Same encoding as addDevice: streamAll = realStream * 2 + playbackStream, so preview 2
        // with playback 1 stores 5.
        if (realStream == 0 && playbackStream == 0) {
            device.streamAll = 0;
        } else if (realStream == 0 && playbackStream == 1) {
            device.streamAll = 1;
        } else if (realStream == 1 && playbackStream == 0) {
            device.streamAll = 2;
        } else if (realStream == 1 && playbackStream == 1) {
            device.streamAll = 3;
        } else if (realStream == 2 && playbackStream == 0) {
            device.streamAll = 4;
        } else if (realStream == 2 && playbackStream == 1) {
            device.streamAll = 5;
        }
        Logger.debug("selectedReal=" + streamAll);
        // Each failed check shows a message and sends -1 so the caller's progress state ends.
        if (type == 0) {
            if (isEmptyText(nameEdit)) {
                showToast(getString(R.string.input_device_name));
                HandlerUtils.sendResult(resultHandler, -1);
                return;
            }
            if (isEmptyText(serialEdit)) {
                showToast(getString(R.string.input_serial));
                HandlerUtils.sendResult(resultHandler, -1);
                return;
            }

            if (isEmptyText(usernameEdit)) {
                showToast(getString(R.string.input_username));
                HandlerUtils.sendResult(resultHandler, -1);
                return;
            }
            // Only the field for the chosen type is copied: the serial for type 0, the address and
            // port for type 1.
            device.serial = getTextValue(serialEdit);
        } else if (type == 1) {
            if (isEmptyText(nameEdit)) {
                showToast(getString(R.string.input_device_name));
                HandlerUtils.sendResult(resultHandler, -1);
                return;
            } else if (isEmptyText(serverEdit)) {
                showToast(getString(R.string.input_service_address));
                HandlerUtils.sendResult(resultHandler, -1);
                return;
            } else if (isEmptyText(serverPortEdit)) {
                showToast(getString(R.string.input_service_port));
                HandlerUtils.sendResult(resultHandler, -1);
                return;
            } else if (isEmptyText(usernameEdit)) {
                showToast(getString(R.string.input_username));
                HandlerUtils.sendResult(resultHandler, -1);
                return;
            } else if (!isIpAddress(getTextValue(serverEdit)) && !isDomainName(getTextValue(serverEdit))) {
                showToast(getString(R.string.IP_DNSS_address_error));
                HandlerUtils.sendResult(resultHandler, -1);
                return;
            } else {
                String address = getTextValue(serverEdit);
                device.address = address;

                String portStr = getTextValue(serverPortEdit);
                try {
                    // A port that is not a number ends the save with -1 and no message.
                    int port = Integer.parseInt(portStr);
                    device.port = port;
                } catch (Exception e) {
                    e.printStackTrace();
                    HandlerUtils.sendResult(resultHandler, -1);
                    return;
                }
            }
        }

        // An unchanged name skips the duplicate check, because the device's own name is already in
        // the list.
        if (!originalName.equals(name)) {
            if (isNameDuplicate(name)) {
                HandlerUtils.sendResult(resultHandler, -1);
                return;
            }
        }
        // The player client is read on the calling thread and then used inside the background
        // task.
        final PlayerClient playerClient = AndroidApplication.getInstance().getPlayerClient();
        DeviceManager.getInstance().modifyDevice(device, new OperationCallback() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                // The stored channel count is read before switching threads and sent as arg2, so
                // deviceHandler compares the probe against the value shown when the save
                // succeeded; text that is not a number makes parseInt throw in the task.
                final String channelText = getTextValue(channelEdit);
                AppExecutors.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        int devNum = 0;
                        // The probe uses the same call forms as the add flow: serial with
                        // credentials for type 0, and address type 1009 with address and port for
                        // type 1.
                        if (type == 0) {
                            String serial = getTextValue(serialEdit);
                            String username = getTextValue(usernameEdit);
                            String pwd = getTextValue(passwordEdit);
                            devNum = playerClient.CameraGetDevChNum(serial, username, pwd);
                        }
                        else if (type == 1) {
                            String addr = getTextValue(serverEdit);
                            int addrType = 1009;
                            int port = Integer.parseInt(getTextValue(serverPortEdit));
                            String username = getTextValue(usernameEdit);
                            String pwd = getTextValue(passwordEdit);
                            devNum = playerClient.CameraGetDevChNum(addrType, addr, port, username, pwd);
                        }
                        Message msg = new Message();
                        msg.what = 0;
                        msg.arg1 = devNum;
                        msg.arg2 = Integer.parseInt(channelText);
                        msg.obj = resultHandler;
                        // The probe runs off the main thread, and this message brings its result
                        // back to deviceHandler, where views are touched.
                        deviceHandler.sendMessage(msg);
                    }
                });
            }

            @Override
            public void onFailure() {
                super.onFailure();
                showToast(getString(R.string.modify_fail));
                HandlerUtils.sendResult(resultHandler, -1);
            }
        }, type, getApplicationContext());
    }

    /**
     * Re-fetches the server's device list after a modify and hands it to updateDeviceList; on
     * failure reports -1 to the handler that was passed in.
     */
    private void fetchDeviceList(final Handler deviceHandler) {
        DeviceManager.getInstance().fetchDevices(this, false, new OperationCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Object data) {
                super.onSuccess(data);
                List<DeviceInfo> deviceInfos = (List<DeviceInfo>) data;
                updateDeviceList(deviceInfos, deviceHandler);
            }

            @Override
            public void onFailure() {
                super.onFailure();
                showToast(getString(R.string.modify_fail));
                HandlerUtils.sendResult(deviceHandler, -1);
                Logger.error("设备修改获取更新后的设备列表失败");
            }
        });
    }

    /**
     * Finishes a modify: picks the fetched device whose name matches the field, swaps matching
     * children into the preview selections, stores the device in the cache, renames it in the
     * shared name list, reports 1 and returns the form to READONLY.
     */
    @SuppressWarnings("unchecked")
    private void updateDeviceList(List<DeviceInfo> deviceInfos, Handler deviceHandler) {
        String name = getTextValue(nameEdit);

        // Matches on exact name text and stops at the first hit; with no hit the previous device
        // object is kept.
        for (DeviceInfo deviceInfo : deviceInfos) {
            if (deviceInfo.getDevicename().equals(name)) {
                DeviceManager.getInstance().cacheDevice(deviceInfo);
                device = deviceInfo;
                break;
            }
        }
        if (null != device) {
            // Each preview selection whose device ID equals the ID of one of this device's
            // children is replaced by the fresh child, so preview uses the updated record;
            // selections without an ID or a match are left alone.
            ArrayList<DeviceInfo> deivcelist = device.getChild();
            ConcurrentHashMap selectedDevices = PreviewFragment.selectedDevices;
            Iterator<Map.Entry> iterator = selectedDevices.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry next = iterator.next();
                DeviceInfo deviceInfo = (DeviceInfo) selectedDevices.get(next.getKey());
                for (int i = 0; i < deivcelist.size(); i++) {
                    DeviceInfo info = deivcelist.get(i);
                    if ((info.getDeviceId() != null) && (deviceInfo.getDeviceId() != null) && (info.getDeviceId().equals( deviceInfo.getDeviceId()))) {
                        DeviceManager.getInstance().cacheDevice(info);
                        // Replacing the value of an existing key while iterating is allowed here
                        // because ConcurrentHashMap iterators are weakly consistent and do not
                        // throw ConcurrentModificationException.
                        selectedDevices.put(next.getKey(), info);
                        break;
                    }
                }
            }

            CacheManager.getInstance(getApplicationContext()).updateDevice(device);
            // Renames the old entry in the shared name list and then moves originalName forward,
            // so the next rename compares against the saved name.
            replaceDeviceName(originalName, device.getDevicename());
            originalName = device.getDevicename();
            HandlerUtils.sendResult(deviceHandler, 1);
            showToast(getString(R.string.modify_success));
            setMode(DeviceFormMode.READONLY);
        }
    }

    /**
     * Builds and sends a new device after the channel probe. linkType 0 uses the serial, any other
     * value the address and port; a positive probed count replaces the channel text, so a probe of
     * 16 stores and shows 16.
     */
    private void addDevice(Message msg, int linkType) {
        int channel = msg.arg1;
        Handler deviceHandler = (Handler) msg.obj;

        String name = getNameTrimmed();
        String username = getTextValue(usernameEdit);
        String pwd = getTextValue(passwordEdit);
        String chanel = getTextValue(channelEdit);

        // When the probe returns 0 or less, the count typed into the channel field is used
        // instead.
        if (channel > 0) {
            chanel = String.valueOf(channel);
        }

        // Stream code is realStream * 2 + playbackStream, the same encoding updateTypeViews
        // decodes: preview 1 with playback 0 gives 2.
        int streamType = 0;
        if (realStream == 0 && playbackStream == 0) {
            streamType = 0;
        } else if (realStream == 0 && playbackStream == 1) {
            streamType = 1;
        } else if (realStream == 1 && playbackStream == 0) {
            streamType = 2;
        } else if (realStream == 1 && playbackStream == 1) {
            streamType = 3;
        } else if (realStream == 2 && playbackStream == 0) {
            streamType = 4;
        } else if (realStream == 2 && playbackStream == 1) {
            streamType = 5;
        }

        channelEdit.setText(chanel);
        int chanNum;
        try {
            // Channel text that is not a number fails the add with -1 before anything is sent.
            chanNum = Integer.parseInt(chanel);
        } catch (NumberFormatException e) {
            showToastRes(R.string.add_failed);
            HandlerUtils.sendResult(deviceHandler, -1);
            return;
        }
        DeviceInfo deviceInfo;
        if (linkType == 0) {
            String serial = getTextValue(serialEdit);
            deviceInfo = new DeviceInfo(false, null, name, serial, chanNum, username, pwd, streamType);
        } else {
            String address = getTextValue(serverEdit);
            String portStr = getTextValue(serverPortEdit);
            int port;
            try {
                port = Integer.parseInt(portStr);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Address devices are created with address type 1009, the same value passed to the
            // channel probe.
            deviceInfo = new DeviceInfo(false, null, name, address, port, 1009,
                chanNum, username, pwd, streamType);
        }

        DeviceManager.getInstance().addDevice(deviceInfo, new OperationCallback() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                // The returned device is kept when present; refreshDevices may then replace it
                // with the entry found by name in the fetched list.
                if (o != null) {
                    device = (DeviceInfo) o;
                }
                refreshDevices(deviceHandler);
            }

            @Override
            public void onFailure() {
                super.onFailure();
                showToastRes(R.string.add_failed);
                HandlerUtils.sendResult(deviceHandler, 1);
            }
        }, getApplicationContext(), linkType);
    }

    /**
     * Replaces every entry equal to oldName, so duplicated old names are all renamed.
     */
    private void replaceDeviceName(String oldName, String newName) {
        for (int i = 0; i < DeviceManagementFragment.deviceNames.size(); i++) {
            if (DeviceManagementFragment.deviceNames.get(i).equals(oldName)) {
                DeviceManagementFragment.deviceNames.set(i, newName);
            }
        }
    }

    /**
     * Exact-match check against the shared name list; on a hit it also shows the "already exists"
     * message, so callers only need to stop.
     */
    private boolean isNameDuplicate(String name) {
        if (DeviceManagementFragment.deviceNames.contains(name)) {
            showToastRes(R.string.devicename_already_exist);
            return true;
        }
        return false;
    }

    /**
     * Starts the add for an address device: rejects a duplicate trimmed name, then probes the
     * channel count in the background and posts it to deviceHandler as what 2.
     */
    private void checkByIp(final Handler deviceHandler) {
        if (isNameDuplicate(getNameTrimmed())) {
            HandlerUtils.sendResult(deviceHandler, 1);
            return;
        }

        final PlayerClient playerClient = AndroidApplication.getInstance().getPlayerClient();
        AppExecutors.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String addr = getTextValue(serverEdit);
                int addrType = 1009;
                int port;
                try {
                    // A port that is not a number ends the flow with -1 before any network call.
                    port = Integer.parseInt(getTextValue(serverPortEdit));
                } catch (NumberFormatException e) {
                    HandlerUtils.sendResult(deviceHandler, -1);
                    return;
                }
                String username = getTextValue(usernameEdit);
                String pwd = getTextValue(passwordEdit);
                int channel = playerClient.CameraGetDevChNum(addrType, addr, port, username, pwd);
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = channel;
                msg.obj = deviceHandler;
                // The parameter shadows the field of the same name, so the activity's
                // deviceHandler is reached through the outer instance here.
                AddDeviceActivity.this.deviceHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Starts the add for a device ID: rejects a duplicate trimmed name, then probes the channel
     * count by serial in the background and posts it as what 1.
     */
    private void checkByDeviceId(final Handler deviceHandler) {
        if (isNameDuplicate(getNameTrimmed())) {
            HandlerUtils.sendResult(deviceHandler, 1);
            return;
        }

        final PlayerClient playerClient = AndroidApplication.getInstance().getPlayerClient();
        AppExecutors.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String serial = getTextValue(serialEdit);
                String username = getTextValue(usernameEdit);
                String pwd = getTextValue(passwordEdit);
                int channel = playerClient.CameraGetDevChNum(serial, username, pwd);

                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = channel;
                msg.obj = deviceHandler;
                AddDeviceActivity.this.deviceHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Trims the name only when it starts or ends with a space: " cam1 " gives "cam1", and a name
     * of only spaces gives "" with the "enter a name" message. Names without such spaces are
     * returned as typed.
     */
    private String getNameTrimmed() {
        String name = getTextValue(nameEdit);
        if (name.startsWith(" ") || name.endsWith(" ")) {
            name = name.trim();
            if (name.length() == 0) {
                showToast(getString(R.string.input_device_name));
                name = "";
            }
        }
        return name;
    }

    public void switchToReadOnly() {
        setMode(DeviceFormMode.READONLY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens a bottom sheet of options for the field in selectedView, with the current choice
     * marked; the sheet spans the screen width and fits its content height.
     */
    public void showSelectDialog(String title, String[] options, int selected) {
        LayoutInflater inflater = getInflater();
        LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.adddev_dialog, null);

        TextView cancelText = (TextView) dialogLayout.findViewById(R.id.tv_adddev);
        TextView titleText = (TextView) dialogLayout.findViewById(R.id.tv_dialog_title);
        titleText.setText(title);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ListView listView = (ListView) dialogLayout.findViewById(R.id.lv_adddev);
        setupOptionList(listView, options, selected);

        // The new dialog replaces the field before it is shown, and the cancel listener above
        // reads the field when clicked, so it dismisses this dialog.
        dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.setContentView(dialogLayout);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        dialog.show();
    }

    /**
     * Handles a choice: marks it in the adapter, closes the dialog, writes the text into
     * selectedView and stores the index in the matching state field.
     */
    public void setupOptionList(ListView listView, String[] options, int selected) {
        final OptionListAdapter adapter = new OptionListAdapter(this, options, selected);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int arg2,
                                    long arg3) {
                adapter.selectedPosition = arg2;
                adapter.notifyDataSetChanged();
                dialog.dismiss();
                selectedView.setText(adapter.getItemText(arg2));

                // Picking type 0 shows the serial field and disables the server fields; picking
                // type 1 enables them, shows the device's saved address (empty for a new device)
                // and the default domain port.
                if (selectedView == deviceTypeView) {
                    selectedType = arg2;
                    if (arg2 == TYPE_DEVICE_ID) {
                        updateFieldsForType(TYPE_DEVICE_ID);
                        disableServerFields();
                    } else if (arg2 == TYPE_DOMAIN_ID) {
                        setClearIcon(serverEdit, R.drawable.deviceadd_btn_clear_n);
                        setClearIcon(serverPortEdit, R.drawable.deviceadd_btn_clear_n);
                        if (device == null) {
                            serverEdit.setText("");
                        } else {
                            serverEdit.setText(device.address);
                        }
                        serverPortEdit.setText(AppConfig.DEFAULT_DOMAIN_PORT + "");
                        // For a device whose address has a non-numeric part, this leads to
                        // showDomainLayout, which in EDIT mode clears the address and port just
                        // set.
                        updateFieldsForType(TYPE_DOMAIN_ID);
                    }

                } else if (selectedView == realPreviewView) {
                    // Stream choices are only kept in fields here; saveDevice and addDevice turn
                    // them into the stream code.
                    realStream = arg2;
                } else if (selectedView == playbackView) {
                    playbackStream = arg2;
                }
            }
        });
    }

    /**
     * Layout for a device whose address is a host name: server fields visible, serial hidden, and
     * the address label set to the domain text.
     */
    protected void showDomainLayout() {
        deviceTypeView.setText(deviceTypes[1]);
        serverEdit.setVisibility(View.VISIBLE);
        serverPortEdit.setVisibility(View.VISIBLE);
        serverView.setVisibility(View.VISIBLE);
        serverPortView.setVisibility(View.VISIBLE);
        serialLabelView.setVisibility(View.GONE);
        serialEdit.setVisibility(View.GONE);
        serverPortView.setText(getString(R.string.dev_port));
        serverView.setText(getString(R.string.device_domain));

        // Only a new device gets empty server fields; READONLY and MODIFY keep the loaded address
        // and port.
        if (mode == DeviceFormMode.EDIT) {
            serverEdit.setText("");
            serverPortEdit.setText("");
        }
    }

    /**
     * Switches visible fields between the serial layout (type 0) and the address layout (type 1).
     * When a "selectDev" extra exists, each call reloads that device into device and the fields,
     * overwriting what was typed.
     */
    public void updateFieldsForType(int type) {
        Intent intent = getIntent();
        if (type == TYPE_DEVICE_ID) {
            serialLabelView.setVisibility(View.VISIBLE);
            serialEdit.setVisibility(View.VISIBLE);
            disableServerFields();
            serverEdit.setVisibility(View.GONE);
            serverPortEdit.setVisibility(View.GONE);
            serverView.setVisibility(View.GONE);
            serverPortView.setVisibility(View.GONE);
            // The serial layout also disables the hidden server fields, so switching back to type
            // 1 must re-enable them, which setupOptionList does with setClearIcon.
            if ((intent != null) && (null != intent.getSerializableExtra("selectDev"))) {
                device = (DeviceInfo) intent.getSerializableExtra("selectDev");
                serialEdit.setText(device.getSerial());
                usernameEdit.setText(device.getUsername());
                channelEdit.setText(String.valueOf(device.getChannels()));
                setChannels(device.getChannels());
            }
        } else if (type == TYPE_DOMAIN_ID) {
            // An address with a non-numeric part uses the domain labels; a numeric address, or no
            // device, uses the plain address labels.
            if (isDomainAddress()) {
                showDomainLayout();
            } else {
                serverEdit.setVisibility(View.VISIBLE);
                serverPortEdit.setVisibility(View.VISIBLE);
                serverView.setVisibility(View.VISIBLE);
                serverPortView.setVisibility(View.VISIBLE);
                serialLabelView.setVisibility(View.GONE);
                serialEdit.setVisibility(View.GONE);
                serverPortView.setText(getString(R.string.dev_port));
                serverView.setText(getString(R.string.dev_address));
                if ((intent != null) && (null != intent.getSerializableExtra("selectDev"))) {
                    device = (DeviceInfo) intent.getSerializableExtra("selectDev");
                    serverEdit.setText(device.getIpAddress());
                    serverPortEdit.setText(String.valueOf(device.getPort()));
                    usernameEdit.setText(device.getUsername());
                    channelEdit.setText(String.valueOf(device.getChannels()));
                    setChannels(device.getChannels());
                }
            }
        }
    }

    private boolean isDomainAddress() {
        boolean isDomain = false;
        if (null != device) {
            String[] split = device.address.split("\\.");
            // "[0-9]*" also matches an empty part, so "1..2" is still treated as numeric.
            Pattern pattern = Pattern.compile("[0-9]*");
            for (int i = 0; i < split.length; i++) {
                //它如果是IP它每一位(即4位)应该都是纯数字，这里我们验证如果4个都是数字那么我们认为它是IP
                boolean matches = pattern.matcher(split[i]).matches();
                if (!matches) {
                    isDomain = true;
                    break;
                }
            }
        }

        return isDomain;
    }

    /**
     * if is ip address
     *
     * @param addr
     * @return boolean
     */
    private boolean isIpAddress(String addr) {
        String IPV4_RULE = "^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])((\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])){3}|(\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])){5})$";
        Pattern p = Pattern.compile(IPV4_RULE);
        Matcher m = p.matcher(addr);
        return m.matches();
    }

    /**
     * if is domain name
     *
     * @param addr
     * @return boolean
     */
    private boolean isDomainName(String addr) {
        // The lookahead limits the whole string to 3 to 255 characters; at least two dot-separated
        // labels are required, each starting with a letter or digit followed by up to 126 letters,
        // digits or hyphens, so "cam.local" passes and "localhost" fails.
        String DOMAIN_NAME = "^(?=^.{3,255}$)[a-zA-Z0-9][-a-zA-Z0-9]{0,126}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,126})+$";
        Pattern p = Pattern.compile(DOMAIN_NAME);
        Matcher m = p.matcher(addr);
        return m.matches();
    }

    /**
     * Any successful result fills the serial field; the scanner launched from the serial field's
     * icon is the only activity started for a result here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果（在界面上显示）
        if (resultCode == RESULT_OK) {
            // The scanner returns the decoded text under the "result" key.
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            serialEdit.setText(scanResult);
        }
    }
}
