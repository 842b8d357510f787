/*
 * Runs a form that adds a device by serial number (type 0) or by IP or domain address (type 1),
 * shows a saved device read-only, and modifies it. The mode field decides what save does. EDIT
 * validates, probes the device on a pool thread and posts the result to handler, after which
 * handleAddResult logs in and loadDeviceList reloads the node list. READONLY unlocks the form as
 * MODIFY. MODIFY runs modifyDevice, whose probe flows through SaveObserver and SaveListener back
 * to handler as what 0. The fields device, selectedType, realIndex and playbackIndex carry state
 * between these steps, and the index pair is saved as a streamAll code from 0 to 5.
 */
package com.taltalia.eye.device.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.AndPermissionUtils;
import com.velvelix.mvpart.util.ClickUtil;
import com.velvelix.mvpart.util.Logger;
import com.velvelix.mvpart.util.NetworkUtils;
import com.taltalia.eye.App;
import com.taltalia.eye.cache.ServerConfig;
import com.taltalia.eye.cache.SessionState;
import com.taltalia.eye.db.DeviceDao;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.model2.DeviceNodeHolder;
import com.taltalia.eye.handler.ResultHandler;
import com.taltalia.eye.node.NodeListManager;
import com.taltalia.eye.thread.ThreadPoolManager;
import com.taltalia.eye.device.adapter.ChoiceAdapter;
import com.taltalia.eye.packet.Packet;
import com.taltalia.eye.devicemodule.contract.DeviceView;
import com.taltalia.eye.presenter.ObjectPresenter;
import com.taltalia.eye.device.view.fragment.DeviceManageFragment;
import com.taltalia.eye.publico.base.TitlebarBaseActivity;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.util.EditTextUtil;
import com.taltalia.eye.publico.util.HandlerUtil;
import com.taltalia.eye.publico.util.LanguageUtil;
import com.taltalia.eye.playback.device.DeviceManager;
import com.zxing.activity.CaptureActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class AddDeviceActivity extends TitlebarBaseActivity<ObjectPresenter> implements DeviceView, View.OnClickListener {
    private EditText nameEdit, serialEdit, usernameEdit, passwordEdit, serverEdit, serverPortEdit;
    private TextView realPreviewView, playbackView, devTypeView, serialLabel, serverLabel, serverPortLabel;
    /**
     * Package-private so SaveListener can read the channel count from it. It is disabled in
     * initViews and is written only by code: from the device, from the selectDev extra, or from a
     * probed channel count.
     */
    EditText channelEdit;
    private Button previewButton;
    private String[] devTypes, realPreviewOptions, playbackOptions;
    private String deviceName;

    /**
     * Package-private because SaveObserver reads it. It stays null on a plain add until the
     * "device" or "selectDev" intent extra, a login result or a node-list refresh supplies one;
     * modifyDevice creates an empty one if it is still null.
     */
    Device device;

    private int selectedType = 0;//设备类型选择，0-直连，1-IP
    /**
     * refreshSelection splits this code into realIndex = code / 2 and playbackIndex = code % 2, so
     * 3 gives realIndex 1 and playbackIndex 1. modifyDevice and handleAddResult rebuild the code
     * from the two indexes.
     */
    private int selectedReal = 2;//设备的码流组合(streamAll)，0-5
    private int realIndex = 1;//实时预览档次下拉菜单选择
    private int playbackIndex = 1;//回放档次下拉菜单选择
    /**
     * Records which picker view opened the selection dialog, so the list click in setupOptionList
     * knows which index to update.
     */
    private TextView currentMenuView;
    /**
     * The latest selection dialog; the list click and the title view's click both dismiss this
     * field.
     */
    private Dialog dialog;
    private Mode mode = Mode.EDIT;//模式
    // device type index of devices added by serial number
    private int modeDirect = 0;
    // device type index of devices added by IP address or domain
    private int modeIp = 1;

    /**
     * The scanner is launched only from the grant callback, so a denied camera permission leaves
     * the form unchanged.
     */
    private void requestScanPermission() {
        AndPermissionUtils.requestCamera(getActivity(), new AndPermissionUtils.SimpleRequestPermission(getActivity()) {

            @Override
            public void onGranted() {
                startScan();
            }
        });
    }

    /**
     * Returns the shown device to the caller with result code 100 and the extras "preview" and
     * "device". The preview stream is the real-time half of streamAll: codes 0 and 1 give 0, 2 and
     * 3 give 1, 4 and 5 give 2. Any other code leaves the stored preview stream as it was.
     */
    private void saveAndReturn() {
        Intent it = new Intent();
        it.putExtra("preview", true);
        if (device.getStreamAll() == 0 ||
                device.getStreamAll() == 1) {
            device.setPreviewStream(0);
        } else if (device.getStreamAll() == 2 ||
                device.getStreamAll() == 3) {

            device.setPreviewStream(1);
        }else if( device.getStreamAll() == 4 ||
                device.getStreamAll() == 5){
            device.setPreviewStream(2);
        }
        // Both catch blocks rethrow, so any exception while adding the extra propagates and finish
        // is not reached.
        try {
            it.putExtra("device", device);
            this.setResult(100, it);
        } catch (ConcurrentModificationException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
        finish();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        devTypes = getResources().getStringArray(R.array.devType);
        getResources().getStringArray(R.array.chanelNum);
        realPreviewOptions = getResources().getStringArray(R.array.maliu);
        playbackOptions = getResources().getStringArray(R.array.maliu_playback);
        devTypeView = (TextView) findViewById(R.id.et_devtype);
        channelEdit = (EditText) findViewById(R.id.et_chanel);
        setViewDisabled(channelEdit);
        realPreviewView = (TextView) findViewById(R.id.et_real);
        playbackView = (TextView) findViewById(R.id.et_playback);
        TextView nameLabel = (TextView) findViewById(R.id.tv_devtype);
        serverLabel = (TextView) findViewById(R.id.tv_server);
        serverPortLabel = (TextView) findViewById(R.id.tv_server_port);
        serialLabel = (TextView) findViewById(R.id.tv_serial);
        nameEdit = (EditText) findViewById(R.id.et_name);
        serverEdit = (EditText) findViewById(R.id.et_server);
        serverPortEdit = (EditText) findViewById(R.id.et_server_port);
        serialEdit = (EditText) findViewById(R.id.et_serial);
        final ScrollView scrollView = (ScrollView) findViewById(R.id.sv);

        LanguageUtil.isTurkish();
        serialLabel.setText(R.string.serial_number);

        // Turns a tap on the serial field's right-hand drawable into a scan request. Index 2 of
        // getCompoundDrawables is the right drawable, and the check is skipped when none is set.
        serialEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (serialEdit.getCompoundDrawables()[2] != null) {
                        // 判断左右两点坐标是否在Drawable内
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        int height = serialEdit.getCompoundDrawables()[2].getBounds().height();
                        // The drawable is centred vertically, so its top sits at half the spare
                        // height. For example, a 120 px field with a 48 px icon gives a distance
                        // of 36, and only y between 36 and 84 counts.
                        int distance = (serialEdit.getHeight() - height) / 2;
                        // The horizontal band runs from the start of the right padding area, which
                        // holds the drawable, to where the plain padding begins, so taps on the
                        // text itself do not trigger a scan.
                        boolean isInnerHorizon = (x > serialEdit.getWidth() - serialEdit.getTotalPaddingRight()) && (x < serialEdit.getWidth() - serialEdit.getPaddingRight());
                        boolean isInnerVertical = (y > distance) && (y < distance + height);
                        if (isInnerHorizon && isInnerVertical) {
                            // 监听点击事件
                            requestScanPermission();
                            // Returning true consumes the down event, so the tap on the icon does
                            // not go on to the field's own touch handling.
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        usernameEdit = (EditText) findViewById(R.id.et_uname);
        // New devices start with the username "admin"; fillDeviceInfo or the selectDev extra
        // overwrite it when a device is known.
        usernameEdit.setText("admin");
        passwordEdit = (EditText) findViewById(R.id.et_pwd);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setText("");
        previewButton = (Button) findViewById(R.id.to_preview);
        previewButton.setOnClickListener(this);
        //进入修改页面，device不为空，判断是空
        Intent fromAdddevice = getIntent();
        // A "device" extra means an existing device is being shown. deviceName keeps its original
        // name, which modifyDevice later compares with the edited name to decide whether a
        // duplicate check is needed.
        if (fromAdddevice != null)
            if (fromAdddevice.getSerializableExtra("device") != null) {
                device = (Device) fromAdddevice.getSerializableExtra("device");
                if (device != null) {
                    deviceName = device.getDevicename();
                    nameEdit.setText(deviceName);
                    fillDeviceInfo();
                    Logger.info(new Object[]{"add selectedType=" + selectedType});
                }
            }
    }

    /**
     * Trims the name only when it starts or ends with a space. For example, "  cam1 " becomes
     * "cam1", while a name made only of spaces becomes "" and shows the input-name toast. An empty
     * field is returned as "" with no toast.
     */
    private String getTrimmedDeviceName() {
        String deviceName = getInputText(nameEdit);
        if (deviceName.startsWith(" ") || deviceName.endsWith(" ")) {
            deviceName = deviceName.trim();
            if (deviceName.length() == 0) {
                showToast(getString(R.string.input_device_name));
                deviceName = "";
            }
        }
        return deviceName;
    }

    /**
     * Must run after initViews, because it reads the device that initViews may have loaded and
     * redraws the type, stream pickers and address layout through refreshSelection.
     */
    private void initViewState() {
        devTypeView.setOnClickListener(this);
        realPreviewView.setOnClickListener(this);
        playbackView.setOnClickListener(this);

        Intent idevice = getIntent();
        if (idevice != null) {
            // A preselected device from the "selectDev" extra forces the IP type before
            // refreshSelection draws the layout. applyDeviceType then copies that device's fields
            // into the form.
            if (idevice.getSerializableExtra("selectDev") != null) {
                selectedType = modeIp;
            }
        }
        refreshSelection();

        devTypeView.setBackgroundColor(Color.WHITE);
        nameEdit.setBackgroundColor(Color.WHITE);
        serverEdit.setBackgroundColor(Color.WHITE);
        serverPortEdit.setBackgroundColor(Color.WHITE);
        serialEdit.setBackgroundColor(Color.WHITE);
        realPreviewView.setBackgroundColor(Color.WHITE);
        playbackView.setBackgroundColor(Color.WHITE);
        usernameEdit.setBackgroundColor(Color.WHITE);
        passwordEdit.setBackgroundColor(Color.WHITE);
        channelEdit.setBackgroundColor(Color.WHITE);
    }

    private boolean isAddressNotAllDigits() {
        if (device != null) {
            String[] stringOne = device.address.split("\\.");
            String test = "[0-9]*";
            Pattern p = Pattern.compile(test);
            for (int i = 0; i < stringOne.length; i++) {
                if (!p.matcher(stringOne[i]).matches()) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Request code 0. onActivityResult reads the scanned text from the "result" extra of any
     * RESULT_OK reply.
     */
    private void startScan() {
        Intent startScanIntent = new Intent(this, CaptureActivity.class);
        startActivityForResult(startScanIntent, 0);
    }

    /**
     * Redraws the type label and both stream pickers from selectedType and selectedReal, then
     * shows the layout for the type. A selectedReal outside 0 to 5 matches no case, so realIndex
     * and playbackIndex keep their earlier values.
     */
    private void refreshSelection() {
        devTypeView.setText(devTypes[selectedType]);
        switch (selectedReal) {
            case 0:
                realIndex = 0;
                playbackIndex = 0;
                if (device != null) {
                }
                break;
            case 1:
                realIndex = 0;
                playbackIndex = 1;
                if (device != null) {
                }
                break;
            case 2:
                realIndex = 1;
                playbackIndex = 0;
                if (device != null) {
                }
                break;
            case 3:
                realIndex = 1;
                playbackIndex = 1;
                if (device != null) {
                }
                break;
            case 4:
                realIndex = 2;
                playbackIndex = 0;
                if (device != null) {
                }
                break;
            case 5:
                realIndex = 2;
                playbackIndex = 1;
                if (device != null) {
                }
                break;
        }
        realPreviewView.setText(realPreviewOptions[realIndex]);
        playbackView.setText(playbackOptions[playbackIndex]);

        // A selectedType other than 0 or 1 changes the label only and leaves the field layout as
        // it was.
        if (selectedType == 0) {
            applyDeviceType(modeDirect);
        } else if (selectedType == 1) {
            applyDeviceType(modeIp);
        }
    }


    /**
     * EDIT is a fresh add with a save icon. READONLY disables every input and shows the preview
     * button. MODIFY re-enables the editable fields with clear icons; setMode handles each switch.
     */
    public enum Mode {EDIT, READONLY, MODIFY}//修改模式

    /**
     * Asks before discarding unsaved input. OK finishes with result code 300, cancel only closes
     * the dialog, and a touch outside does not close it.
     */
    private void showExitDialog() {
        final Dialog waittingdialog = new Dialog(this, R.style.MyDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.dialog_normal, null);
        TextView cancelTextView = (TextView) v.findViewById(R.id.tv_content);
        Button cancelButton = (Button) v.findViewById(R.id.negativeButton);
        Button okButton = (Button) v.findViewById(R.id.positiveButton);
        cancelTextView.setText(R.string.dev_ignore_save_prompt);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                waittingdialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                waittingdialog.dismiss();
                setResult(300);
                finish();
            }
        });

        waittingdialog.setCanceledOnTouchOutside(false);
        waittingdialog.setContentView(v);
        waittingdialog.show();
    }

    /**
     * In EDIT mode the fields are checked in order and only the first missing one is reported. The
     * network is checked after the fields, and only then is work started. In MODIFY mode the
     * checks run inside modifyDevice after the progress message has been sent, so each rejection
     * there sends -1 to the handler.
     */
    private void onSaveClick() {

        // 编辑模式。1.首次添加或者2.修改设备信息

        if (mode == Mode.EDIT) {
            if (selectedType == 0) {
                if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                    showToast(getString(R.string.input_device_name));
                } else if (TextUtils.isEmpty(serialEdit.getText().toString())) {
                    showToast(getString(R.string.input_serial));
                } else if (TextUtils.isEmpty(usernameEdit.getText().toString())) {
                    showToast(getString(R.string.input_username));
                } else {
                    // 直连
                    if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
                        showMessage(R.string.net_error);
                    } else {

                        ResultHandler handler = new ResultHandler(new LoadListenerImpl(AddDeviceActivity.this));
                        // Message 0 is sent to the new ResultHandler before the background work
                        // starts; the later paths of the add send -1 or 1 to the same handler.
                        HandlerUtil.sendMessage(handler, 0);
                        addDevice(handler);
                    }
                }
            } else if (selectedType == 1) {
                if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                    showToast(getString(R.string.input_device_name));
                } else if (TextUtils.isEmpty(serverEdit.getText().toString())
                        && selectedType == 1) {
                    showToast(getString(R.string.input_service_address));
                } else if (isInputEmpty(serverPortEdit)) {
                    showToast(getString(R.string.input_service_port));
                } else if (isInputEmpty(usernameEdit)) {
                    showToast(getString(R.string.input_username));
                } else if (this.isValidIpv4(getInputText(serverEdit)) || this.isValidDomain(getInputText(serverEdit))) {
                    if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
                        showMessage(R.string.net_error);
                    } else {

                        ResultHandler handler = new ResultHandler(new LoadListenerImpl(AddDeviceActivity.this));
                        HandlerUtil.sendMessage(handler, 0);
                        connectNewDevice(handler);
                    }
                } else {
                    showToast(getString(R.string.IP_DNSS_address_error));
                }
            }
        } else if (mode == Mode.READONLY) {
            // Leaving READONLY only unlocks the form; nothing is saved until save is pressed again
            // in MODIFY.
            setMode(Mode.MODIFY);
        } else if (mode == Mode.MODIFY) {
            ResultHandler handler = new ResultHandler(new LoadListenerImpl(AddDeviceActivity.this));
            HandlerUtil.sendMessage(handler, 0);
            modifyDevice(handler);
        }
    }

    /**
     * Switches to the address layout with domain labels. The address and port are cleared only in
     * EDIT mode, so values filled from a saved device survive when this runs in READONLY or
     * MODIFY.
     */
    protected void showDomainLayout() {
        devTypeView.setText(devTypes[1]);
        serverEdit.setVisibility(View.VISIBLE);
        serverPortEdit.setVisibility(View.VISIBLE);
        serverLabel.setVisibility(View.VISIBLE);
        serverPortLabel.setVisibility(View.VISIBLE);
        serialLabel.setVisibility(View.GONE);
        serialEdit.setVisibility(View.GONE);
        serverPortLabel.setText(getString(R.string.dev_port));
        serverLabel.setText(getString(R.string.device_domain));
        if (mode == Mode.EDIT){
            serverEdit.setText("");
            serverPortEdit.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                String result = bundle.getString("result");
                serialEdit.setText(result);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated fast clicks on the same view id are dropped, so a double tap cannot open two
        // pickers.
        if (ClickUtil.isFastClick(v.getId()))
            return;
        switch (v.getId()) {
            case R.id.et_devtype:
                currentMenuView = devTypeView;
                showSelectDialog(getString(R.string.dev_type), devTypes, selectedType);
                break;
            case R.id.et_real:
                currentMenuView = realPreviewView;
                showSelectDialog(getString(R.string.real_preview_menu), realPreviewOptions, realIndex);
                break;
            case R.id.et_playback:
                currentMenuView = playbackView;
                showSelectDialog(getString(R.string.playback_menu), playbackOptions, playbackIndex);
                break;
            case R.id.to_preview:
                // Preview needs a device, either one passed in or one obtained after a successful
                // add.
                if (device != null) {
                    saveAndReturn();
                }
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void setReadonlyMode() {
        setMode(Mode.READONLY);
    }

    /**
     * Disabling also strips the right-hand drawable through setViewDisabled, so no clear icon is
     * left on a locked field.
     */
    public void disableAddressFields() {
        setViewDisabled(serverEdit);
        setViewDisabled(serverPortEdit);
    }

    /**
     * Resolves the device's parameters before reading them, then copies them into the form. A
     * linktype of 1 shows the device's own address and port. A linktype of 0 shows the configured
     * server host and port, which the serial layout hides.
     */
    public void fillDeviceInfo() {
        DeviceManager.getInstance().resolveDeviceParams(device);
        previewButton.setVisibility(View.VISIBLE);

        String uname = device.username;
        setInputText(usernameEdit, uname);

        String initPwd = device.pwd;
        String deviceId = "";
        if (TextUtils.isEmpty(deviceId)) {
            setInputText(passwordEdit, initPwd);
        } else {
            passwordEdit.setText(initPwd);

        }
        String ch = "" + device.channels;
        setInputText(channelEdit, ch);
        if (device.linktype == modeIp) {
            setInputText(serverEdit, device.address);
            setInputText(serverPortEdit, "" + device.port);
        } else if (device.linktype == modeDirect) {
            setInputText(serverEdit, ServerConfig.serverHost);
            setInputText(serverPortEdit, "" + ServerConfig.serverPort);
        }

        String serial = device.serial;
        setInputText(serialEdit, serial);

        // Stores the streamAll code so the refreshSelection call at the end can split it into the
        // two picker indexes.
        selectedReal = device.streamAll;
        setChannelCount(device.getChannels());
        // selectedType takes the raw linktype, so it selects the serial or address layout only
        // when the linktype is 0 or 1.
        setSelectedType(device.linktype);

        Logger.info(new Object[]{"linktype=" + device.linktype + "selectedType=" + selectedType});
        // READONLY is set before refreshSelection so that showDomainLayout, reached through
        // applyDeviceType, sees a mode other than EDIT and keeps the address and port just filled
        // in.
        setMode(Mode.READONLY);
        Logger.info(new Object[]{"selectedType=" + selectedType});
        refreshSelection();
    }

    /**
     * Reloads the node list after a modification. Success hands the list to updateDeviceFromList,
     * and failure shows the modify-fail toast and sends -1 to the progress handler.
     */
    private void refreshDeviceList(final Handler h) {
        NodeListManager.getInstance().refreshNodes(false, new LoadListenerImpl() {
            @Override
            public void onFailure(Object o) {
                super.onFailure(o);
                showToast(getString(R.string.modify_fail));
                HandlerUtil.sendMessage(h, -1);
                Logger.error(new Object[]{"设备修改获取更新后的设备列表失败"});
            }

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                updateDeviceFromList((List<Device>) o, h);
            }
        });
    }

    private boolean isValidIpv4(String ipv4Address) {
        Pattern pattern = Pattern.compile("^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])((\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])){3}|(\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])){5})$");
        Matcher matcher = pattern.matcher(ipv4Address);
        if (!matcher.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Snapshot of the current inputs, used only to compare against the original device on back. An
     * empty or non-numeric port becomes 0.
     */
    @NonNull
    private Device buildDeviceFromInput(int type) {
        Device dev = new Device();
        String deviceName = getInputText(nameEdit);
        dev.setDevicename(deviceName);
        // Any type other than modeDirect takes the address branch, so only the fields of the
        // chosen type are compared by Device.isModify.
        if (type == modeDirect)
            dev.setSerial(getInputText(serialEdit).trim());
        else {
            dev.setIpAddress(getInputText(serverEdit));
            try {
                dev.setPort(Integer.parseInt(getInputText(serverPortEdit)));
            } catch (NumberFormatException exception) {
                dev.setPort(0);
            }
        }
        dev.setUsername(getInputText(usernameEdit));
        dev.setPwd(getInputText(passwordEdit));
        return dev;
    }

    /**
     * Writes the count into the disabled channel field, which handleAddResult and SaveListener
     * read back later.
     */
    private void setChannelCount(int channel) {
        Logger.info(new Object[]{"channels=" + channel});
        channelEdit.setText(String.valueOf(channel));
    }


    private void setSelectedType(int linktype) {
        selectedType = linktype;
    }

    @Override
    public void initListener() {
        // Filters the name field to ASCII input through EditTextUtil.
        EditTextUtil.applyAsciiFilter(nameEdit);
    }

    @Override
    public void initView() {
        // initViews must come first: initViewState attaches listeners to the views it binds and
        // reads the device it may load.
        initViews();
        initViewState();
    }

    /**
     * Shows the fields for one connection type. The serial type shows the serial row, and the
     * address type shows address and port rows with domain or IP labels. When a "selectDev" extra
     * exists, device is replaced by it and its fields are copied into the form.
     */
    public void applyDeviceType(int type) {
        Intent adddevice = getIntent();
        if (type == modeDirect) {
            serialLabel.setVisibility(View.VISIBLE);
            serialEdit.setVisibility(View.VISIBLE);
            // The hidden address fields are also disabled and lose their right icon, so switching
            // back to the address type needs setClearIcon to re-enable them.
            disableAddressFields();
            serverEdit.setVisibility(View.GONE);
            serverPortEdit.setVisibility(View.GONE);
            serverLabel.setVisibility(View.GONE);
            serverPortLabel.setVisibility(View.GONE);

            if (adddevice != null) {
                if (adddevice.getSerializableExtra("selectDev") != null) {
                    // Each call replaces device with the extra's device, so any device held before
                    // is dropped whenever this branch runs with the extra present.
                    device = (Device) adddevice.getSerializableExtra("selectDev");

                    serialEdit.setText(device.getSerial());
                    usernameEdit.setText(device.getUsername());
                    channelEdit.setText(String.valueOf(device.getChannels()));
                    setChannelCount(device.getChannels());
                }
            }
        } else if (type == modeIp) {
            // The test uses the device held before the selectDev copy below. With no device it
            // returns false, so a fresh add shows the IP layout.
            if (isAddressNotAllDigits()) {
                showDomainLayout();
            } else {
                serverEdit.setVisibility(View.VISIBLE);
                serverPortEdit.setVisibility(View.VISIBLE);
                serverLabel.setVisibility(View.VISIBLE);
                serverPortLabel.setVisibility(View.VISIBLE);
                serialLabel.setVisibility(View.GONE);
                serialEdit.setVisibility(View.GONE);
                serverPortLabel.setText(getString(R.string.dev_port));
                serverLabel.setText(getString(R.string.dev_address));
                if (adddevice != null) {
                    if (adddevice.getSerializableExtra("selectDev") != null) {
                        device = (Device) adddevice.getSerializableExtra("selectDev");

                        serverEdit.setText(device.getIpAddress());
                        serverPortEdit.setText(String.valueOf(device.getPort()));
                        usernameEdit.setText(device.getUsername());
                        channelEdit.setText(String.valueOf(device.getChannels()));

                        setChannelCount(device.getChannels());
                    }
                }
            }
        }
    }


    /**
     * Renames every entry equal to originalName in the name list shared with DeviceManageFragment,
     * so duplicates are all renamed. A missing name changes nothing.
     */
    private void renameDeviceInList(String originalName, String newName) {
        for (int i = 0; i < DeviceManageFragment.deviceNames.size(); i++) {
            if (DeviceManageFragment.deviceNames.get(i).equals(originalName)) {
                DeviceManageFragment.deviceNames.set(i, newName);
            }
        }
    }

    /**
     * Runs on the main thread and joins the background steps back to the UI. what 0 comes from
     * SaveListener after a modification, and what 1 and 2 come from addDevice and
     * connectNewDevice. In each message, arg1 is the probed channel count and obj is the progress
     * handler to notify.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    int channel = msg.arg1;
                    int newChan = msg.arg2;
                    final Handler h = (Handler) msg.obj;
                    // The channel count is updated on the server only when the probe gave a
                    // positive count that differs from the form. For example, arg1 8 with arg2 4
                    // calls modifyDevNum with 8, while arg1 0 from a missing probe goes straight
                    // to the list refresh.
                    if (channel > 0 && newChan != channel) {
                        final int finalChannel = channel;
                        //有数据协商返回，添加或修改协商结果后的设备
                        ClientCore.getInstance().modifyDevNum(String.valueOf(device.getPlaynode().node.dwNodeId), device.getDeviceId(), finalChannel, new android.os.Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                ResponseCommon response = (ResponseCommon) msg.obj;
                                if (response != null && response.h != null) {
                                    // Only a response whose header code e is 200 counts as
                                    // success. A missing response or header takes the same fail
                                    // path as any other code.
                                    if (response.h.e == 200) {
                                        channelEdit.setText(String.valueOf(finalChannel));
                                        refreshDeviceList(h);//修改完通道数后刷新列表
                                    } else {
                                        showToast(getString(R.string.modify_fail));
                                        HandlerUtil.sendMessage(h, -1);
                                    }
                                } else {
                                    showToast(getString(R.string.modify_fail));
                                    HandlerUtil.sendMessage(h, -1);
                                }
                                super.handleMessage(msg);
                            }
                        });
                    } else {
                        refreshDeviceList(h);
                    }
                    break;
                case 1:
                    handleAddResult(msg, 0);
                    break;
                case 2:
                    handleAddResult(msg, 1);
                    break;
            }
        }
    };

    /**
     * The duplicate-name check replies 1 and stops before any network work. Otherwise the serial
     * is probed on a cached pool thread. The packet type becomes the channel count and the result
     * of checkFlagBit(data, 16) becomes the zero-channel value. Both stay 0 when no packet comes
     * back.
     */
    private void addDevice(final Handler handler) {
        String devicename = getTrimmedDeviceName();
        if (isDeviceNameExists(devicename)) {
            HandlerUtil.sendMessage(handler, 1);
            return;
        }
        App.getInstance().getPlayerClient();

        final String serial = getInputText(serialEdit).trim();
        // The trimmed serial is written back so handleAddResult reads the same value later from
        // the field.
        setInputText(serialEdit, serial);
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                Device addDevice = new Device(serial, getInputText(usernameEdit), getInputText(passwordEdit));
                int channel = 0;
                int newChan = 0;
                Packet packet = DeviceManager.getInstance().createPlaybackSession(App.getInstance().getPlayerClient(), addDevice);
                if (packet != null) {
                    channel = packet.getType();
                    newChan = DeviceManager.getInstance().checkFlagBit(packet.getData(), 16);
                }
                Message message = new Message();
                message.what = 1;
                message.arg1 = channel;
                message.arg2 = newChan;
                message.obj = handler;
                // Posting to the activity's main-thread handler moves the result off the pool
                // thread before any view is touched.
                AddDeviceActivity.this.handler.sendMessage(message);
            }
        });
    }


    /**
     * Copies the form onto device: name, credentials, the connection mode (2 for serial, 0 for
     * address) and the streamAll code. It then validates the inputs for the current type, sending
     * -1 on any rejection. Last, it probes the device on the IO scheduler and passes the packet to
     * SaveObserver on the main thread.
     */
    private void modifyDevice(final Handler handler) {
        if (device == null) {
            device = new Device();
        }
        if (selectedType == 0) {
            device.getPlaynode().node.iConnMode = 2;
        } else if (selectedType == 1) {
            device.getPlaynode().node.iConnMode = 0;
        }
        final String devicename = getInputText(nameEdit);
        device.setDevicename(devicename);
        Logger.info(new Object[]{"device.devicename=" + device.devicename});
        device.setUsername(getInputText(usernameEdit));
        device.setPwd(getInputText(passwordEdit));

        // streamAll equals realIndex * 2 + playbackIndex. For example, realIndex 2 with
        // playbackIndex 0 gives 4; other index pairs leave the stored code unchanged.
        if (realIndex == 0 && playbackIndex == 0) {
            device.streamAll = 0;
        } else if (realIndex == 0 && playbackIndex == 1) {
            device.streamAll = 1;
        } else if (realIndex == 1 && playbackIndex == 0) {
            device.streamAll = 2;
        } else if (realIndex == 1 && playbackIndex == 1) {
            device.streamAll = 3;
        }
        else if (realIndex == 2 && playbackIndex == 0) {
            device.streamAll = 4;
        } else if (realIndex == 2 && playbackIndex == 1) {
            device.streamAll = 5;
        }
        Logger.info(new Object[]{"selectedReal=" + selectedReal});
        if (selectedType == 0) {
            if (isInputEmpty(nameEdit)) {
                showToast(getString(R.string.input_device_name));
                HandlerUtil.sendMessage(handler, -1);
                return;
            }
            if (isInputEmpty(serialEdit)) {
                showToast(getString(R.string.input_serial));
                HandlerUtil.sendMessage(handler, -1);
                return;
            }
            if (isInputEmpty(usernameEdit)) {
                showToast(getString(R.string.input_username));
                HandlerUtil.sendMessage(handler, -1);
                return;
            }

            if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
                showMessage(R.string.net_error);
                HandlerUtil.sendMessage(handler, -1);
                return;
            }

            String serial = getInputText(serialEdit).trim();
            device.setSerial(serial);
            setInputText(serialEdit, device.serial);
        } else if (selectedType == 1) {
            if (isInputEmpty(nameEdit)) {
                showToast(getString(R.string.input_device_name));
                HandlerUtil.sendMessage(handler, -1);
                return;
            }

            if (isInputEmpty(serverEdit)) {
                showToast(getString(R.string.input_service_address));
                HandlerUtil.sendMessage(handler, -1);
                return;
            }
            if (isInputEmpty(serverPortEdit)) {
                showToast(getString(R.string.input_service_port));
                HandlerUtil.sendMessage(handler, -1);
                return;
            }
            if (isInputEmpty(usernameEdit)) {
                showToast(getString(R.string.input_username));
                HandlerUtil.sendMessage(handler, -1);
                return;
            }
            if (this.isValidIpv4(getInputText(serverEdit)) || this.isValidDomain(getInputText(serverEdit))) {

                if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
                    showMessage(R.string.net_error);
                    HandlerUtil.sendMessage(handler, -1);
                    return;
                }

                device.setIpAddress(getInputText(serverEdit));
                // The port is parsed only after the address check, and a parse failure ends with
                // -1 without a toast.
                try {
                    int port = -1;
                    port = Integer.parseInt(getInputText(serverPortEdit));
                    device.setPort(port);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    HandlerUtil.sendMessage(handler, -1);
                    return;
                }

            } else {
                showToast(getString(R.string.IP_DNSS_address_error));
                HandlerUtil.sendMessage(handler, -1);
                return;
            }
        }
        // The duplicate check runs only when the name differs from the one the device had, so
        // saving under an unchanged name does not match its own entry.
        if (!deviceName.equals(devicename)) {
            if (isDeviceNameExists(devicename)) {
                HandlerUtil.sendMessage(handler, -1);
                return;
            }
        }

        // The probe runs on an IO thread, and SaveObserver receives the result on the main thread,
        // where its callbacks may touch the views.
        Observable.create(new ObservableOnSubscribe<Packet>() {
            @Override
            public void subscribe(ObservableEmitter<Packet> emitter) throws Exception {
                Packet packet = DeviceManager.getInstance().createPlaybackSession(App.getInstance().getPlayerClient(), device);
                if (packet != null) {
                    int hasZeroChannels = device.getHasZeroChannel();
                    int newZeroChannels = DeviceManager.getInstance().checkFlagBit(packet.getData(), 16);
                    // Only a new value of 1 or 2 that differs from the stored one is written to
                    // the "zeroChan" parameter; 0 or an unchanged value leaves the device as it
                    // was.
                    if ((newZeroChannels == 1 || newZeroChannels == 2) && newZeroChannels != hasZeroChannels) {
                        device.updateCustomParam("zeroChan", newZeroChannels);
                    }
                } else {
                    // RxJava 2 does not accept null in onNext, so a failed probe emits an empty
                    // packet of type 0. SaveListener then reports channel 0, and no channel change
                    // is made.
                    packet = new Packet(0, null);
                }
                emitter.onNext(packet);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()
                ).subscribe(new SaveObserver(this, handler));
    }

    /**
     * Requires 3 to 255 characters in total and at least two dot-separated labels. Each label
     * starts with a letter or digit, continues with letters, digits or hyphens, and is at most 127
     * characters. "cam.example.com" matches, while "localhost" (no dot) and "-a.com" do not.
     */
    private boolean isValidDomain(String domain) {
        Pattern patternDomain = Pattern.compile("^(?=^.{3,255}$)[a-zA-Z0-9][-a-zA-Z0-9]{0,126}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,126})+$");

        Matcher matcherDomain = patternDomain.matcher(domain);
        if (!matcherDomain.matches()) {
            return false;
        }
        return true;
    }

    private boolean isDeviceNameExists(String devicename) {
        // The match is exact and case-sensitive against the shared name list; on a hit the message
        // is shown here, so callers only stop.
        if (DeviceManageFragment.deviceNames.contains(devicename)) {
            showMessage(R.string.devicename_already_exist);
            return true;
        }
        return false;
    }

    public Drawable getScaledDrawable(int id) {
        // setCompoundDrawables draws a drawable at its bounds, so the intrinsic size is set here
        // to make the icon appear at its own size.
        Drawable db = getResources().getDrawable(id);
        db.setBounds(0, 0, db.getIntrinsicWidth(), db.getIntrinsicHeight());
        return db;
    }

    /**
     * This is the IP or domain version of addDevice and replies with what 2. The port is parsed
     * before the pool thread starts, and non-numeric port text is reported to the user.
     */
    private void connectNewDevice(final Handler handler) {
        String devicename = getTrimmedDeviceName();
        if (isDeviceNameExists(devicename)) {
            HandlerUtil.sendMessage(handler, 1);
            return;
        }
        // The port is checked on the calling thread, so bad text is reported with the input-port
        // toast and -1 before any pool work starts.
        App.getInstance().getPlayerClient();

        final int port;
        try {
            port = Integer.parseInt(getInputText(serverPortEdit));
        } catch (NumberFormatException exception) {
            showToast(getString(R.string.input_service_port));
            HandlerUtil.sendMessage(handler, -1);
            return;
        }
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                // Builds the probe device from the address, port and credentials rather than a
                // serial.
                Device addDevice = new Device(getInputText(serverEdit), port, getInputText(usernameEdit), getInputText(passwordEdit));
                int channel = 0;
                int newChan = 0;
                Packet packet = DeviceManager.getInstance().createPlaybackSession(App.getInstance().getPlayerClient(), addDevice);
                if (packet != null) {
                    channel = packet.getType();
                    newChan = DeviceManager.getInstance().checkFlagBit(packet.getData(), 16);
                }
                Message message = new Message();
                message.what = 2;
                message.arg1 = channel;
                message.arg2 = newChan;
                message.obj = handler;
                AddDeviceActivity.this.handler.sendMessage(message);
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            finish();
            return;
        }


        int colorInt = getResources().getColor(R.color.public_titlebar_bg);
        int titleBack = -1;
        if (colorInt == -1) {
            titleBack = R.drawable.publico_selector_btn_back;
        } else {
            titleBack = R.drawable.publico_selector_btn_back_white;
        }

        setupTitlebarWithIcon(getString(R.string.add_dev), titleBack, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back handling depends on the mode. MODIFY with an original device asks only when
                // the inputs differ from it, EDIT always asks, and READONLY leaves at once. Every
                // exit that is not cancelled finishes with result code 300.
                if (mode == Mode.MODIFY && getIntent() != null
                        && getIntent().getSerializableExtra("device") != null) {
                    Device prevDev = (Device) getIntent().getSerializableExtra("device");
                    Device newDev = buildDeviceFromInput(selectedType);
                    boolean isModify = Device.isModify(prevDev, newDev);
                    if (isModify) {
                        showExitDialog();
                    } else {
                        setResult(300);
                        finish();
                    }
                } else if (mode == Mode.EDIT) {
                    showExitDialog();
                } else {
                    setResult(300);
                    finish();
                }
            }
        });

        setRightButton(R.drawable.selector_devadd_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick();
            }
        });
    }

    @Override
    public ObjectPresenter createPresenter() {
        // No presenter is used; the screen talks to DeviceManager, NodeListManager and ClientCore
        // directly.
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.device_activity_adddev;
    }

    /**
     * The mode is stored before the switch, so code run later sees the new value. In MODIFY only
     * the fields given a clear icon are re-enabled; the type picker and channel field are not
     * touched, so they keep whatever state READONLY left.
     */
    public void setMode(Mode newMode) {
        mode = newMode;
        switch (mode) {
            case EDIT:
                setRightIcon(R.drawable.selector_devadd_save);
                previewButton.setVisibility(View.GONE);
                break;
            case READONLY:
                setRightIcon(R.drawable.selector_file_edit);
                previewButton.setVisibility(View.VISIBLE);
                setViewDisabled(devTypeView);
                setViewDisabled(nameEdit);
                setViewDisabled(serverEdit);
                setViewDisabled(serverPortEdit);
                setViewDisabled(serialEdit);
                setViewDisabled(usernameEdit);
                setViewDisabled(passwordEdit);
                setViewDisabled(channelEdit);
                setViewDisabled(realPreviewView);
                setViewDisabled(playbackView);
                break;
            case MODIFY:
                setTitleText(getString(R.string.modify_dev));
                setRightIcon(R.drawable.selector_devadd_save);
                previewButton.setVisibility(View.GONE);
                setClearIcon(nameEdit, R.drawable.deviceadd_btn_clear_n);
                if (selectedType == modeDirect) {
                    setClearIcon(serialEdit, R.drawable.deviceadd_btn_clear_n);
                } else if (selectedType == modeIp) {
                    setClearIcon(serverEdit, R.drawable.deviceadd_btn_clear_n);
                    setClearIcon(serverPortEdit, R.drawable.deviceadd_btn_clear_n);
                }

                setClearIcon(usernameEdit, R.drawable.deviceadd_btn_clear_n);
                setClearIcon(passwordEdit, R.drawable.deviceadd_btn_clear_n);
                setClearIcon(realPreviewView, R.drawable.icon_arrowlistright);
                setClearIcon(playbackView, R.drawable.icon_arrowlistright);
                break;
        }
    }

    /**
     * Both disabling the view and removing its right icon are needed, because an enabled field
     * with the icon would still respond to the scan-icon touch check.
     */
    public void setViewDisabled(TextView view) {
        view.setEnabled(false);
        setRightDrawable(view, null);
    }

    /**
     * The serial field always gets the scan icon instead of the given one, which matches its touch
     * listener that starts the scanner.
     */
    public void setClearIcon(TextView view, int id) {
        view.setEnabled(true);
        if (view == serialEdit) {
            setRightDrawable(view, this.getScaledDrawable(R.drawable.deviceadd_btn_code_n));
        } else {
            setRightDrawable(view, this.getScaledDrawable(id));
        }
    }

    public void setRightDrawable(TextView view, Drawable drawable) {
        // Replaces only the right drawable and keeps the left, top and bottom ones.
        view.setCompoundDrawables(view.getCompoundDrawables()[0], view.getCompoundDrawables()[1],
                drawable, view.getCompoundDrawables()[3]);
    }

    /**
     * Runs after a successful login. It reloads the node list, picks the device whose name equals
     * the trimmed name field and resolves its parameters. It records the name as taken, switches
     * to READONLY and sends 1. If no entry matches, device keeps the login result.
     */
    public void loadDeviceList(final Handler handler) {
        NodeListManager.getInstance().refreshNodes(false, new LoadListenerImpl() {
            @Override
            public void onFailure(Object o) {
                super.onFailure(o);
                showMessage(R.string.add_failed);

                HandlerUtil.sendMessage(handler, -1);
            }

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                List<Device> deviceList = (List<Device>) o;
                String name = getInputText(nameEdit).trim();
                for (Device d : deviceList) {
                    if (d.getDevicename().equals(name)) {
                        DeviceManager.getInstance().resolveDeviceParams(d);
                        device = d;
                        break;
                    }
                }
                showMessage(R.string.add_succeed);
                // Adding the name to the shared list makes later duplicate checks on this and
                // other screens see the new device.
                DeviceManageFragment.deviceNames.add(name);
                setReadonlyMode();
                deviceName = name;

                HandlerUtil.sendMessage(handler, 1);
            }
        });
    }

    /**
     * Matches the untrimmed name field against the refreshed list and keeps the match as device.
     * It then posts a DeviceNodeHolder event, stores the device through DeviceDao, updates the
     * shared name list, sends 1 and returns to READONLY.
     */
    private void updateDeviceFromList(List<Device> deviceList, Handler h) {
        String name = getInputText(nameEdit);
        for (Device d : deviceList) {
            if (d.getDevicename().equals(name)) {
                DeviceManager.getInstance().resolveDeviceParams(d);
                device = d;
                break;
            }
        }
        if (device != null) {
            EventBus.getDefault().post(new DeviceNodeHolder(device));
            DeviceDao.getInstance(getApplicationContext()).saveDeviceAll(device);
            // deviceName still holds the old name at this point, so the rename must happen before
            // deviceName is updated below it.
            renameDeviceInList(deviceName, device.getDevicename());
            deviceName = device.getDevicename();
            HandlerUtil.sendMessage(h, 1);
            showToast(getString(R.string.modify_success));
            setMode(Mode.READONLY);
        }

    }

    /**
     * Builds the device from the form plus the probe results and logs it in. A positive probed
     * channel count overrides the channel field. A non-numeric port sends -1 to the handler, which
     * releases the progress indicator.
     */
    private void handleAddResult(Message msg, int type) {
        int channel = msg.arg1;
        int newChan = msg.arg2;
        final Handler handler = (Handler) msg.obj;
        String devicename = getTrimmedDeviceName();
        String username = getInputText(usernameEdit);
        String pwd = getInputText(passwordEdit);
        String num = getInputText(channelEdit);
        // A positive probed count replaces the form value. For example, a field of "4" with a
        // probe of 16 yields "16", while a probe of 0 keeps "4".
        if (channel > 0) {
            num = String.valueOf(channel);
        }
        int streamAll = 0;
        // Same encoding as in modifyDevice: streamAll equals realIndex * 2 + playbackIndex.
        if (realIndex == 0 && playbackIndex == 0) {
            streamAll = 0;
        } else if (realIndex == 0 && playbackIndex == 1) {
            streamAll = 1;
        } else if (realIndex == 1 && playbackIndex == 0) {
            streamAll = 2;
        } else if (realIndex == 1 && playbackIndex == 1) {
            streamAll = 3;
        }
        else if (realIndex == 2 && playbackIndex == 0) {
            streamAll = 4;
        } else if (realIndex == 2 && playbackIndex == 1) {
            streamAll = 5;
        }

        // Writes the chosen count back so the form shows what is saved.
        channelEdit.setText(num);
        final Device newDev;
        if (type == 0) {
            String serial = getInputText(serialEdit).trim();
            newDev = new Device(false, null, devicename, serial, Integer.parseInt(num), username, pwd, streamAll);

        } else {
            String address = getInputText(serverEdit);
            String port = getInputText(serverPortEdit);
            int intPort;
            try {
                intPort = Integer.parseInt(port);
            } catch (Exception exception) {
                exception.printStackTrace();
                HandlerUtil.sendMessage(handler, -1);
                return;
            }
            newDev = new Device(false, null, devicename, address, intPort, 1009, Integer.parseInt(num), username, pwd, streamAll);
        }
        // The zero-channel value from the probe is stored as given, including 0 when no packet
        // came back.
        newDev.updateCustomParam("zeroChan", newChan);

        // The type argument is 0 for a serial device and 1 for an address device, the same value
        // handleAddResult received from the message.
        DeviceManager.getInstance().loginDevice(newDev, type, new LoadListenerImpl() {
            @Override
            public void onFailed(Object o) {
                super.onFailed(o);
                showMessage(R.string.add_failed);
                HandlerUtil.sendMessage(handler, 1);
            }

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                if (o != null) {
                    // A non-null login result becomes device; loadDeviceList may still replace it
                    // with the entry found by name.
                    device = (Device) o;
                }
                loadDeviceList(handler);
            }
        });

    }

    public void showSelectDialog(String menutitle, String[] menuitems, int selection) {
        // Shows a full-width dialog pinned to the bottom of the window with the given title and
        // options. The tv_adddev view closes it without changing anything.
        LinearLayout layout = (LinearLayout) getInflater().inflate(
                R.layout.adddev_dialog, null);
        TextView devDialogTextTitle = (TextView) layout
                .findViewById(R.id.tv_adddev);
        TextView devNameTextView = (TextView) layout
                .findViewById(R.id.tv_dialog_title);
        devNameTextView.setText(menutitle);
        devDialogTextTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ListView listView = (ListView) layout.findViewById(R.id.lv_adddev);
        setupOptionList(listView, menuitems, selection);
        dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.setContentView(layout);
        Window w = dialog.getWindow();
        w.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);
        dialog.show();
    }

    /**
     * Handles a pick by highlighting it, closing the dialog and writing the chosen text into the
     * view that opened the menu. It then updates the matching state. The new stream indexes take
     * effect only when streamAll is rebuilt at save time.
     */
    public void setupOptionList(ListView listView, String[] menuitems, int selection) {
        final ChoiceAdapter adapter = new ChoiceAdapter(
                AddDeviceActivity.this, menuitems, selection);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                adapter.selectedPosition = position;
                adapter.notifyDataSetChanged();
                dialog.dismiss();
                currentMenuView.setText(adapter.getItem(position));
                if (currentMenuView == devTypeView) {
                    selectedType = position;
                    if (selectedType == modeDirect) {
                        applyDeviceType(modeDirect);
                        disableAddressFields();
                    } else if (selectedType == modeIp) {

                        // Choosing the address type re-enables both address fields, which the
                        // serial layout had disabled.
                        setClearIcon(serverEdit, R.drawable.deviceadd_btn_clear_n);
                        setClearIcon(serverPortEdit, R.drawable.deviceadd_btn_clear_n);
                        if (device == null) {
                            serverEdit.setText("");
                        } else {
                            serverEdit.setText(device.address);
                        }
                        // Writes 5801 into the shared static default and into the port field,
                        // replacing any port typed before the switch.
                        SessionState.defaultPort = 5801;
                        serverPortEdit.setText("" + SessionState.defaultPort);
                        applyDeviceType(modeIp);
                    }
                } else if (currentMenuView == realPreviewView) {
                    realIndex = position;
                } else if (currentMenuView == playbackView) {
                    playbackIndex = position;
                }
            }
        });

    }
}
