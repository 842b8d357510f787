/*
 * Provides one screen for adding a new camera device, or for viewing and then editing a device
 * passed in through the "device" intent extra. Setup runs from onCreate through getData, which
 * binds the views and may load a device, and then initView, which wires the clicks. The title-bar
 * right icon drives the mode field as a small state machine: in EDIT it validates and adds, in
 * READONLY it switches to MODIFY, and in MODIFY it saves. Choices made in bottom dialogs are kept
 * as indices into the devType, chanelNum and maliu arrays. Those indices, plus device and
 * lastName, are the state shared by the dialog, add, modify and preview paths.
 */
package com.dorbenix.eye.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.dorbenix.eye.adapter.AddDevDialogAdapter;
import com.dorbenix.eye.app.BaseActivity;
import com.dorbenix.eye.constants.Constants;
import com.dorbenix.eye.entity.Device;
import com.dorbenix.eye.listener.impl.LoadListenerImpl;
import com.dorbenix.eye.sqlite.DbService;
import com.dorbenix.eye.utils.DeviceHelper;
import com.dorbenix.eye.utils.LogUtils;
import com.dorbenix.eye.utils.SpUtil;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceActivity extends BaseActivity implements OnClickListener {

	private Button btPreview;
	private TextView tvDevType;
	private TextView tvChanelNum;
	private TextView tvReal;
	private TextView tvTypeRight;

	private Dialog alertDialog;
	private TextView currentTv;
	private String[] devType;
	private String[] chanelNum;
	private String[] maliu;

	/**
	 * Index into devType: 0 shows the serial field, 1 shows the address and port fields.
	 */
	private int selectedType = 0;
	/**
	 * Index into chanelNum, used unless selectedChanelStr is set.
	 */
	private int selectedChanelNum = 2;
	/**
	 * Holds a channel count that has no entry in chanelNum; when non-empty, setView shows it in
	 * place of the indexed label.
	 */
	private String selectedChanelStr;
	/**
	 * Index into maliu.
	 */
	private int selectedReal = 1;

	private EditText etName;
	private EditText etServerAddress;
	private EditText etServerPort;
	private EditText etSerial;
	private EditText etUname;
	private EditText etPwd;
	private TextView tvServerAddr;
	private TextView tvServerPort;
	private TextView tvSerial;
	private ScrollView sv;

	private boolean isAllWrited = false;

	/**
	 * Controls what a tap on the right title icon does; changed only through setMode.
	 */
	private EditMode mode = EditMode.EDIT;

	private List<Device> devlist = new ArrayList<Device>();

	public static enum EditMode {
		EDIT, READONLY, MODIFY,
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance is closed, not rebuilt, so no fields need saving across recreation.
		if (savedInstanceState != null) {
			finish();
		} else {
			setContentView(R.layout.activity_adddev);
			initAppTitle(getString(R.string.add_dev), 7);
			getData();
			initView();
		}
	}

	private Device device;

	private void getData() {

		devType = getResources().getStringArray(R.array.devType);
		chanelNum = getResources().getStringArray(R.array.chanelNum);
		maliu = getResources().getStringArray(R.array.maliu);

		tvDevType = (TextView) findViewById(R.id.et_devtype);
		tvChanelNum = (TextView) findViewById(R.id.et_chanel);
		tvReal = (TextView) findViewById(R.id.et_real);

		tvTypeRight = (TextView) findViewById(R.id.tv_devtype);
		tvServerAddr = (TextView) findViewById(R.id.tv_server);
		tvServerPort = (TextView) findViewById(R.id.tv_server_port);
		tvSerial = (TextView) findViewById(R.id.tv_serial);

		etName = (EditText) findViewById(R.id.et_name);
		etServerAddress = (EditText) findViewById(R.id.et_server);
		etServerPort = (EditText) findViewById(R.id.et_server_port);
		etSerial = (EditText) findViewById(R.id.et_serial);
		sv = (ScrollView) findViewById(R.id.sv);

		// Handles taps on the serial field's right drawable, which setEnable sets to the scan
		// icon.
		etSerial.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The hit test runs only while a right drawable is present; READONLY mode
					// removes it through setDisAbled.
					if (etSerial.getCompoundDrawables()[2] != null) {

						// A tap on the right-hand drawable opens the QR scanner
						boolean touchable = (int) event.getX() > (etSerial.getWidth()
								- etSerial.getTotalPaddingRight())
								&& ((int) event.getX() < ((etSerial.getWidth() - etSerial
										.getPaddingRight())));

						// Vertical hit band is the drawable's height centred in the field: for a
						// field 100 high with a 40-high drawable, y must lie strictly between 30
						// and 70.
						boolean touchable1 = (int) event.getY() > ((etSerial
								.getHeight() - etSerial.getCompoundDrawables()[2]
								.getBounds().height()) / 2)
								&& ((int) event.getY() < (((etSerial.getHeight() + etSerial
										.getCompoundDrawables()[2].getBounds()
										.height()) / 2)));

						if (touchable && touchable1) {
							Intent openCameraIntent = new Intent(
									AddDeviceActivity.this,
									CaptureActivity.class);
							// Request code 0; the scan result comes back through onActivityResult.
							startActivityForResult(openCameraIntent, 0);
							return true;
						}
					}
				}
				return false;
			}
		});

		etUname = (EditText) findViewById(R.id.et_uname);
		etUname.setText("admin");
		etPwd = (EditText) findViewById(R.id.et_pwd);
		etPwd.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		btPreview = (Button) findViewById(R.id.to_preview);
		btPreview.setOnClickListener(this);

		Intent intent = getIntent();
		// A passed-in device means view mode: the title changes and the form stays hidden until
		// getDeviceAllInfos succeeds.
		if (intent != null && intent.getSerializableExtra("device") != null) {
			device = (Device) intent.getSerializableExtra("device");
			if (device != null) {
				getDeviceAllInfos();
				initAppTitle(getString(R.string.info_dev), 7);
				// lastName is the saved name, which the modify path uses to allow saving without
				// renaming.
				lastName = device.getDevicename();
				setText(etName, lastName);
				sv.setVisibility(View.GONE);
				LogUtils.i("add selectedType=" + selectedType);
			}
		}
	}

	public void getDeviceAllInfos() {

		// Fetches the device's full details asynchronously and then fills the form. The false flag
		// is passed as given.
		DeviceHelper.getInstance().getDeviceAllInfo(device, false,
				new LoadListenerImpl(this) {
					@Override
					public void onSuccess(Object result) {
						super.onSuccess(result);
						sv.setVisibility(View.VISIBLE);
						btPreview.setVisibility(View.VISIBLE);
						String uname = device.username;
						setText(etUname, uname);
						String pwd = device.pwd;
						setText(etPwd, pwd);
						// linktype 1 shows the device's own address and port; linktype 0 shows the
						// Constants server defaults.
						if (device.linktype == 1) {
							setText(etServerAddress, device.address);
							setText(etServerPort, device.port + "");
						} else if (device.linktype == 0) {
							setText(etServerAddress, Constants.server);
							setText(etServerPort, Constants.port + "");
						}
						String serial = device.serial;
						setText(etSerial, serial);
						selectedReal = device.streamtype;
						// sureChannels and sureConType convert stored values into the dialog
						// indices, and setView then turns those indices into labels.
						sureChannels(device.getChannels());
						sureConType(device.linktype);
						LogUtils.i("linktype=" + device.linktype
								+ "selectedType=" + selectedType);
						// Sets READONLY before setView so the fields are already disabled when
						// showSerial changes their visibility.
						setMode(EditMode.READONLY);
						LogUtils.i("selectedType=" + selectedType);
						setView();
					}

					@Override
					public void onFail() {
						super.onFail();
						LogUtils.i("onFail");
						toast(R.string.networkerro);
						AddDeviceActivity.this.finish();
						sv.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * Syncs the three picker labels and the serial/address visibility with the current selection
	 * indices. An index outside its array's range throws.
	 */
	private void setView() {
		tvDevType.setText(devType[selectedType]);
		if (!TextUtils.isEmpty(selectedChanelStr)) {
			tvChanelNum.setText(selectedChanelStr);
		} else {
			tvChanelNum.setText(chanelNum[selectedChanelNum]);
		}
		tvReal.setText(maliu[selectedReal]);
		// Only types 0 and 1 change visibility; any other value leaves the fields as they are.
		if (selectedType == 0) {
			showSerial(true);
		} else if (selectedType == 1) {
			showSerial(false);
		}
	}

	/**
	 * Applies the icons, preview button and field enabling for the given mode. Each case sets only
	 * the views it lists, so views not named keep their previous state.
	 */
	public void setMode(EditMode mode) {
		this.mode = mode;
		switch (mode) {
		case EDIT:
			ivRight.setImageResource(R.drawable.selector_devadd_save);
			btPreview.setVisibility(View.GONE);
			break;
		case READONLY:
			ivRight.setImageResource(R.drawable.selector_file_edit);
			btPreview.setVisibility(View.VISIBLE);
			setDisAbled(tvDevType);
			setDisAbled(etName);
			setDisAbled(etServerAddress);
			setDisAbled(etServerPort);
			setDisAbled(etSerial);
			setDisAbled(etUname);
			setDisAbled(etPwd);
			setDisAbled(tvChanelNum);
			setDisAbled(tvReal);
			break;
		case MODIFY:
			initAppTitle(getString(R.string.modify_dev), 7);
			ivRight.setImageResource(R.drawable.selector_devadd_save);
			btPreview.setVisibility(View.GONE);
			setEnable(etName, R.drawable.deviceadd_btn_clear_n);
			// In MODIFY only the fields of the current connection type are re-enabled, so the
			// serial and the address/port cannot both become editable.
			if (selectedType == 0) {
				setEnable(etSerial, R.drawable.deviceadd_btn_clear_n);
			} else if (selectedType == 1) {
				setEnable(etServerAddress, R.drawable.deviceadd_btn_clear_n);
				setEnable(etServerPort, R.drawable.deviceadd_btn_clear_n);
			}
			setEnable(etUname, R.drawable.deviceadd_btn_clear_n);
			setEnable(etPwd, R.drawable.deviceadd_btn_clear_n);
			// The channel count can be changed only when no device has been loaded.
			if (device == null) {
				setEnable(tvChanelNum, R.drawable.icon_arrowlistright);
			}

			setEnable(tvReal, R.drawable.icon_arrowlistright);
			break;
		}
	}

	public void disAbleServerAndPort() {
		setDisAbled(etServerAddress);
		setDisAbled(etServerPort);
	}

	/**
	 * Removing the right drawable also disables the serial field's scan hit test.
	 */
	public void setDisAbled(TextView tv) {
		tv.setEnabled(false);
		drawRight(tv, null);
	}

	public void setEnable(TextView tv, int id) {
		tv.setEnabled(true);
		// The serial field always gets the scan icon, whatever id is passed.
		if (tv == etSerial) {
			drawRight(tv, getRightDrawable(R.drawable.deviceadd_btn_code_n));
		} else {
			drawRight(tv, getRightDrawable(id));
		}
	}

	/**
	 * Keeps the left, top and bottom drawables and replaces only the right one; null clears it.
	 */
	public void drawRight(TextView tv, Drawable right) {
		tv.setCompoundDrawables(tv.getCompoundDrawables()[0],
				tv.getCompoundDrawables()[1], right,
				tv.getCompoundDrawables()[3]);
	}

	public Drawable getRightDrawable(int id) {
		// setCompoundDrawables draws with the drawable's existing bounds, so the bounds are set to
		// its intrinsic size here.
		Drawable rightDrawable = getResources().getDrawable(id);
		rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(),
				rightDrawable.getIntrinsicHeight());
		return rightDrawable;
	}

	private void sureMaliu(int real) {
		int i = real;
		if (i > 1) {
			i = 1;
		}
		tvReal.setText(maliu[i]);
	}

	/**
	 * 0：p2p 1：ip
	 * 
	 * @param linktype
	 */
	private void sureConType(int linktype) {
		selectedType = linktype;

	}

	/**
	 * Maps a stored channel count to a chanelNum index: for example 8 gives index 2 and 1 gives
	 * index 0, while 12 matches no case and is kept as the string "12". The index is left
	 * unchanged in that last case.
	 */
	private void sureChannels(int channels) {
		LogUtils.i("channels=" + channels);
		switch (channels) {
		case 0:
			selectedChanelNum = 0;
			break;
		case 1:
			selectedChanelNum = 0;
			break;
		case 4:
			selectedChanelNum = 1;
			break;
		case 8:
			selectedChanelNum = 2;
			break;
		case 16:
			selectedChanelNum = 3;
			break;
		case 32:
			selectedChanelNum = 4;
			break;
		default:
			selectedChanelStr = channels + "";
			break;
		}
	}

	private void initView() {
		// The back icon closes the screen without saving.
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AddDeviceActivity.this.finish();
			}
		});
		ivRight.setOnClickListener(this);
		tvDevType.setOnClickListener(this);
		tvChanelNum.setOnClickListener(this);
		tvReal.setOnClickListener(this);
		setView();
	}

	@Override
	public void onClick(View v) {
		// Each picker stores its target view in currentTv before opening the dialog, because the
		// item click handler writes to whichever view currentTv points to.
		switch (v.getId()) {
		case R.id.et_devtype:
			currentTv = tvDevType;
			showDialog(getString(R.string.dev_type), devType, selectedType);
			break;
		case R.id.et_chanel:
			currentTv = tvChanelNum;
			showDialog(getString(R.string.chanel_num), chanelNum,
					selectedChanelNum);
			break;
		case R.id.et_real:
			currentTv = tvReal;
			showDialog(getString(R.string.real_preview_menu), maliu,
					selectedReal);
			break;
		case R.id.to_preview:
			// When no device object is held, the full list is fetched and the device whose name
			// equals the name field is chosen. If no name matches, device stays null and is still
			// passed on.
			if (device == null) {
				DeviceHelper.getInstance().getDeviceListAllInfo(
						AddDeviceActivity.this, false, new LoadListenerImpl() {
							@Override
							public void onFail() {
								super.onFail();
							}

							@Override
							public void onSuccess(Object result) {
								super.onSuccess(result);
								List<Device> devList = (List<Device>) result;
								String devName = getText(etName);
								for (Device device : devList) {
									if (device.getDevicename().equals(devName)) {
										AddDeviceActivity.this.device = device;
										break;
									}
								}

								finishAndPreview();
							}
						});
			} else {
				finishAndPreview();
			}
			break;
		// EDIT validates the fields of the current type and adds a device. READONLY switches to
		// MODIFY. MODIFY switches back to READONLY and then saves.
		case R.id.iv_right:
			if (mode == EditMode.EDIT) {
				// A failed check shows its message and breaks out of the switch, so nothing is
				// added.
				if (selectedType == 0) {
					if (isEmpty(etName)) {
						toast(getString(R.string.input_device_name));
						break;
					} else if (isEmpty(etSerial)) {
						toast(getString(R.string.input_serial));
						break;
					} else if (isEmpty(etUname)) {
						toast(getString(R.string.input_username));
						break;
					} else {
						addP2P();
					}
				} else if (selectedType == 1) {
					if (isEmpty(etName)) {
						toast(getString(R.string.input_device_name));
						break;
					} else if (isEmpty(etServerAddress)) {
						toast(getString(R.string.input_service_address));
						break;
					} else if (isEmpty(etServerPort)) {
						toast(getString(R.string.input_service_port));
						break;
					} else if (isEmpty(etUname)) {
						toast(getString(R.string.input_username));
						break;
					} else {
						addIP();
					}
				}
			} else if (mode == EditMode.READONLY) {
				setMode(EditMode.MODIFY);
			} else if (mode == EditMode.MODIFY) {
				setMode(EditMode.READONLY);
				modifyDevice();
			}
			break;
		}
	}

	/**
	 * Returns result code 100 with the "preview" flag and the current device, which may be null,
	 * to the calling screen.
	 */
	private void finishAndPreview() {
		Intent intent = new Intent();
		intent.putExtra("preview", true);
		intent.putExtra("device", device);
		setResult(100, intent);
		finish();
	}

	/**
	 * Copies the form into device, creating one if none is held, then checks the fields required
	 * by the current type and, when they pass, sends the change.
	 */
	private void modifyDevice() {
		int type = selectedType;
		final String nowName = getText(etName);
		if (device == null) {
			device = new Device();
		}
		device.setDevicename(nowName);

		LogUtils.i("device.devicename=" + device.devicename);
		device.username = getText(etUname);
		device.pwd = getText(etPwd);
		device.streamtype = selectedReal;

		LogUtils.i("selectedReal=" + selectedReal);

		// Name, username, password and stream type are written into device before these checks, so
		// a failed check returns with those fields already changed.
		if (type == 0) {
			if (isEmpty(etName)) {
				toast(getString(R.string.input_device_name));
				return;
			} else if (isEmpty(etSerial)) {
				toast(getString(R.string.input_serial));
				return;
			} else if (isEmpty(etUname)) {
				toast(getString(R.string.input_username));
				return;
			}
			device.serial = getText(etSerial);
		} else if (type == 1) {
			if (isEmpty(etName)) {
				toast(getString(R.string.input_device_name));
				return;
			} else if (isEmpty(etServerAddress)) {
				toast(getString(R.string.input_service_address));
				return;
			} else if (isEmpty(etServerPort)) {
				toast(getString(R.string.input_service_port));
				return;
			} else if (isEmpty(etUname)) {
				toast(getString(R.string.input_username));
				return;
			} else {
				device.address = getText(etServerAddress);
				try {
					// A port that does not parse as an integer ends the method silently, with no
					// message shown.
					device.port = Integer.parseInt(getText(etServerPort));
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
		}

		// Saving goes ahead when the name is unchanged or is not in the caller's name list;
		// otherwise isExistSameDeviceName has already shown its message. lastName must be set by
		// this point.
		if (lastName.equals(nowName) || !isExistSameDeviceName(nowName)) {
			DeviceHelper.getInstance().modifyDevice(device,
					new LoadListenerImpl(AddDeviceActivity.this) {
						@Override
						public void onSuccess(Object result) {
							super.onSuccess(result);
							toast(getString(R.string.modify_success));
							// On success the modified device is stored in the local database and
							// the name list is updated from the old name to the new one.
							DbService
									.getInstance(getApplicationContext())
									.addDeviceAll(
											AddDeviceActivity.this.device);
							removeFristLastName(lastName);
							lastName = nowName;
						}

						@Override
						public void onFail() {
							super.onFail();
							toast(getString(R.string.modify_fail));
						}
					}, type + 1, getApplicationContext());
		}
	}

	/**
	 * Removes every entry equal to the field lastName from the "devNameList" extra. The name
	 * argument is not read.
	 */
	private void removeFristLastName(String name) {
		List<String> list = getIntent().getStringArrayListExtra("devNameList");
		Log.i("move", "1=" + list.size());
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).equals(lastName)) {
				list.remove(i);
			}
		}
	}

	/**
	 * Shows the duplicate-name message as a side effect when it returns true. The caller must
	 * supply the "devNameList" extra.
	 */
	private boolean isExistSameDeviceName(String name) {
		List<String> list = getIntent().getStringArrayListExtra("devNameList");
		if (list.contains(name)) {
			toast(R.string.devicename_already_exist);
			return true;
		}
		return false;
	}

	String lastName;

	/**
	 * Adds a device by address and port. The entry chosen in chanelNum must parse as an integer,
	 * and 1009 is passed as given.
	 */
	private void addIP() {
		final String name = getText(etName);
		if (!isExistSameDeviceName(name)) {
			String serverAddr = getText(etServerAddress);
			String text = getText(etServerPort);
			int port;
			try {
				port = Integer.parseInt(text);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			String uname = getText(etUname);
			String pwd = getText(etPwd);
			String chanels = chanelNum[selectedChanelNum];
			int real = selectedReal;
			// The channel count is taken from the chanelNum entry itself, not from
			// selectedChanelStr.
			Device bean = new Device(false, null, name, serverAddr, port, 1009,
					Integer.parseInt(chanels), uname, pwd, real);
			DeviceHelper.getInstance().addDevice(bean,
					new LoadListenerImpl(AddDeviceActivity.this) {
						@Override
						public void onSuccess(Object result) {
							super.onSuccess(result);
							if (result != null) {
								device = (Device) result;
							}
							toast(R.string.add_succeed);
							// After a successful add the screen stays open in READONLY, holding
							// the returned device so that preview and modify can use it.
							backAndRefreshData();
							lastName = name;
						}

						@Override
						public void onFail() {
							super.onFail();
							toast(R.string.add_failed);
						}
					}, getApplicationContext(), 1);
		}
	}

	/**
	 * Adds a device by serial number, using the same flow as addIP but a different Device
	 * constructor and a final argument of 0 instead of 1.
	 */
	private void addP2P() {
		final String name = getText(etName);
		if (!isExistSameDeviceName(name)) {
			String serial = getText(etSerial);
			String uname = getText(etUname);
			String pwd = getText(etPwd);
			String chanels = chanelNum[selectedChanelNum];
			int real = selectedReal;
			Device bean = new Device(false, null, name, serial,
					Integer.parseInt(chanels), uname, pwd, real);
			DeviceHelper.getInstance().addDevice(bean,
					new LoadListenerImpl(AddDeviceActivity.this) {
						@Override
						public void onSuccess(Object result) {
							super.onSuccess(result);
							if (result != null) {
								device = (Device) result;
							}
							toast(R.string.add_succeed);
							backAndRefreshData();
							lastName = name;
						}

						@Override
						public void onFail() {
							super.onFail();
							toast(R.string.add_failed);
						}
					}, getApplicationContext(), 0);
		}
	}

	public void backAndRefreshData() {
		setMode(EditMode.READONLY);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Opens a dialog docked at the bottom, full width and wrap-content height, with the options
	 * shown as a list. The list starts with selectedPos marked.
	 */
	public void showDialog(String title, final String[] strings,
			int selectedPos) {

		LinearLayout dialogView = (LinearLayout) getInflater().inflate(
				R.layout.adddev_dialog, null);

		TextView tvCancel = (TextView) dialogView.findViewById(R.id.tv_adddev);
		TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_dialog_title);

		tvTitle.setText(title);

		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses whichever dialog alertDialog points to, which is the latest one
				// created.
				alertDialog.dismiss();
			}
		});

		ListView lv = (ListView) dialogView.findViewById(R.id.lv_adddev);

		setDialogList(lv, strings, selectedPos);

		alertDialog = new Dialog(this, R.style.CustomDialogTheme);
		alertDialog.setContentView(dialogView);
		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		alertDialog.show();
	}

	public void setDialogList(ListView lv, final String[] strings,
			int selectedPosition) {
		// The adapter's selectedPosition marks the highlighted row and is updated on every click
		// before the redraw.
		final AddDevDialogAdapter adapter = new AddDevDialogAdapter(this,
				strings, selectedPosition);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.selectedPosition = position;
				adapter.notifyDataSetChanged();
				alertDialog.dismiss();
				// currentTv decides which selection index the chosen position is stored in.
				currentTv.setText(adapter.getItem(position));
				if (currentTv == tvDevType) {
					selectedType = position;
					// Choosing type 0 shows the serial field and locks the address and port
					// fields.
					if (position == 0) {
						// 0显示设备序列号
						showSerial(true);
						disAbleServerAndPort();
					} else if (position == 1) {
						setEnable(etServerAddress,
								R.drawable.deviceadd_btn_clear_n);
						setEnable(etServerPort,
								R.drawable.deviceadd_btn_clear_n);
						// Choosing type 1 clears the address and puts Constants.ip_port in the
						// port field, replacing the server defaults that showSerial(true) wrote.
						etServerAddress.setText("");
						etServerPort.setText(Constants.ip_port + "");

						// 1隐藏设备序列号,显示设备地址和端口号
						showSerial(false);
					}
				} else if (currentTv == tvChanelNum) {
					selectedChanelNum = position;
				} else if (currentTv == tvReal) {
					selectedReal = position;
				}
			}
		});
	}

	/**
	 * 设置地址序列号端口的显示隐藏
	 * 
	 * @param isShow
	 *           true为P2P
	 */
	public void showSerial(boolean isShow) {
		if (isShow) {
			// A stored address or port of length 0 falls back to Constants.server or
			// Constants.port. The values are written to fields that are then hidden, so
			// modifyDevice does not read them for type 0.
			String addressInput = SpUtil.getInstance(this).getServerAddress();
			etServerAddress
					.setText(addressInput.length() == 0 ? Constants.server
							: addressInput);
			String str = SpUtil.getInstance(this).getServerPort();
			etServerPort.setText(String.valueOf((str.length() == 0 ? Constants.port
					: str)));
			tvSerial.setVisibility(View.VISIBLE);
			etSerial.setVisibility(View.VISIBLE);
			disAbleServerAndPort();
			tvServerPort.setText(getString(R.string.server_port));
			tvServerAddr.setText(getString(R.string.server_address));
			etServerAddress.setVisibility(View.GONE);
			etServerPort.setVisibility(View.GONE);
			tvServerAddr.setVisibility(View.GONE);
			tvServerPort.setVisibility(View.GONE);
		} else {
			etServerAddress.setVisibility(View.VISIBLE);
			etServerPort.setVisibility(View.VISIBLE);
			tvServerAddr.setVisibility(View.VISIBLE);
			tvServerPort.setVisibility(View.VISIBLE);
			tvSerial.setVisibility(View.GONE);
			etSerial.setVisibility(View.GONE);
			// The labels switch from server wording to device wording when the address fields are
			// shown.
			tvServerPort.setText(getString(R.string.dev_port));
			tvServerAddr.setText(getString(R.string.dev_address));
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request that returns RESULT_OK is taken as a scan, and its "result" extra is copied
		// into the serial field.
		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			etSerial.setText(scanResult);
		}
	}
}
