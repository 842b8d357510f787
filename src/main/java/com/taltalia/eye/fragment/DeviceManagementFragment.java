/*
 * Lists the user's devices and lets them be added, edited, deleted and previewed. The list is the
 * static field devices, shared with the adapter and refreshed in place by loadDevices, so every
 * path that changes it also notifies the adapter. Adding and editing go through activities started
 * with request code 100. When one returns result code 100 with a true "preview" extra, the chosen
 * device's channels are sent to a PreviewFragment. Deleting asks for confirmation, asks
 * DeviceManager to remove the device, then removes its cached channel folders. The initialized and
 * returnedFromActivity flags decide whether a resume triggers a fresh load.
 */
package com.taltalia.eye.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dorbenix.eye.R;
import com.taltalia.eye.adapter.DeviceListAdapter;
import com.taltalia.eye.activity.AddDeviceActivity;
import com.taltalia.eye.activity.MainActivity;
import com.taltalia.eye.activity.SearchOnlineDevActivity;
import com.taltalia.eye.app.BaseFrg;
import com.taltalia.eye.config.AppConfig;
import com.taltalia.eye.model.DeviceInfo;
import com.taltalia.eye.model.LoginInfo;
import com.taltalia.eye.exception.DeviceException;
import com.taltalia.eye.callback.ConnectCallback;
import com.taltalia.eye.callback.impl.OperationCallback;
import com.taltalia.eye.utils.DeviceManager;
import com.taltalia.eye.utils.StorageManager;
import com.taltalia.eye.widget.XRefreshView.XRefreshView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeviceManagementFragment extends BaseFrg implements View.OnClickListener, AdapterView.OnItemClickListener,
        MainActivity.OnContentShowCompletedListener
{
    /**
     * Static, so the same list outlives any single instance of this fragment; loadDevices and the
     * delete callback change it in place rather than replacing it.
     */
    public static List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
    /**
     * Refilled with the current device names just before the add, search or edit activity is
     * started, so the list is current when that activity runs.
     */
    public static List<String> deviceNames = new ArrayList<String>();

    private MainActivity mainActivity;
    private View rootView;
    public ListView deviceListView;
    private LinearLayout manualAddLayout, onlineDevLayout;
    private Dialog addDeviceDialog;
    private XRefreshView refreshView;
    /**
     * Set true by initViews and cleared by every onResume, so only the first resume after the view
     * is built skips the manual refresh. Auto refresh, switched on in initViews, covers that first
     * load instead.
     */
    private boolean initialized = false;
    /**
     * Set by onActivityResult when an activity returns result code 100. onResume runs after it,
     * skips the reload once, then clears the flag.
     */
    private boolean returnedFromActivity = false;

    private DeviceListAdapter deviceAdapter;

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
    {
        super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
        rootView = paramLayoutInflater.inflate(R.layout.fragment_devmanagement, null);
        mainActivity = (MainActivity) this.getActivity();
        // setTitleBar runs before initViews, which attaches click listeners to the title-bar views
        // menuView and addDeviceView.
        setTitleBar(rootView, getString(R.string.devmmanager_menu), 5);
        initViews();
        mainActivity.setOnContentShowCompletedListener(this);

        deviceAdapter = new DeviceListAdapter(devices, getActivity());
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setLongClickable(true);
        deviceListView.setOnItemClickListener(this);
        deviceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                showDeleteDialog(arg2, getActivity());
                // Returning true consumes the long press, so it does not also fire onItemClick and
                // open the edit screen.
                return true;
            }
        });
        return rootView;
    }


    protected void showDeleteDialog(final int position, final Context context)
    {
        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.resure_delete)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                {

                    public void onClick(DialogInterface dialog, int which)
                    {
                        // position is the list index captured at the long press; the device is
                        // read from it only when the user confirms.
                        final DeviceInfo d = devices.get(position);
                        DeviceManager.getInstance().deleteDevice(d, context, new OperationCallback(context) {
                            @Override
                            public void onSuccess(final Object o) {
                                super.onSuccess(o);
                                showToast(getString(R.string.delete_succeed));
                                removeChannelFiles(d);
                                // Removal uses the same captured index, so it relies on the list
                                // being unchanged between the long press and the server's reply.
                                devices.remove(position);
                                deviceAdapter.setDevices(devices);
                                deviceAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure() {
                                super.onFailure();
                                showToast(getString(R.string.delete_failed));
                            }
                        });
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                }).create().show();

    }

    private void removeChannelFiles(final DeviceInfo d) {
        String sdPath = StorageManager.getInstance().getRootPath();
        String path = sdPath + "/" + getString(R.string.app_name) + "/.channels/";
        removeFileTree(new File(path), d);
    }
    /**
     * Walks the tree depth first. Inside a directory, subdirectories are entered only when the
     * text before their first space equals the device name. For example, "Cam1 ch01" is entered
     * for device "Cam1" and "Cam2 ch01" is skipped. Plain files are deleted wherever the walk
     * reaches them. Children are handled before their parent because File.delete does not remove a
     * directory that still has entries.
     */
    private void removeFileTree(File f, DeviceInfo d) {
        if (f.exists()) {
            if (f.isFile()) {
                f.delete();
            } else {
                File files[] = f.listFiles();
                for (File file : files) {
                    if (file.isDirectory()) {
                        String[] names = file.getName().toString().split(" ");
                        if (names[0].equals(d.getDevicename().toString())) {
                            removeFileTree(file, d);
                        }
                    } else {
                        removeFileTree(file, d);
                    }
                }
                // A visited directory is deleted after its contents unless its name is exactly
                // "channels".
                if (!f.getName().toString().equals("channels"))
                    f.delete();
            }
        }
    }

    /**
     * show is passed straight to DeviceManager.getDeviceList. stopRefresh is called on both
     * success and failure, so the pull-to-refresh indicator ends either way.
     */
    public void loadDevices(final boolean show) {
        DeviceManager.getInstance().getDeviceList(getActivity(), show, new OperationCallback() {
            @Override
            public void onFailure() {
                super.onFailure();
                refreshView.stopRefresh();
            }

            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                List<DeviceInfo> list = (List<DeviceInfo>) object;
                // clear plus addAll keeps the same list object that the adapter and the static
                // field hold, instead of swapping in the result list.
                devices.clear();
                devices.addAll(list);
                deviceAdapter.setDevices(devices);
                deviceAdapter.notifyDataSetChanged();
                refreshView.stopRefresh();
            }
        });
    }

    private void initViews()
    {
        menuView.setOnClickListener(this);
        addDeviceView.setOnClickListener(this);

        deviceListView = (ListView) rootView.findViewById(R.id.devlist);
        refreshView = (XRefreshView) rootView.findViewById(R.id.xrefreshview);
        refreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                loadDevices(true);
            }
        });
        // With auto refresh on, the first load starts here rather than in onResume, which the
        // initialized flag tells to skip.
        refreshView.setAutoRefresh(true);

        initialized = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A normal resume re-binds the shared list and starts a refresh. It is skipped right after
        // onCreateView and right after an activity returned result code 100.
        if (!initialized && !returnedFromActivity) {
            deviceAdapter.setDevices(devices);
            deviceAdapter.notifyDataSetChanged();
            refreshView.startRefresh();
        }
        returnedFromActivity = false;
        initialized = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing a fragment through a transaction does not call its onPause or
        // onResume, so they are called here. Showing the fragment again therefore refreshes the
        // list.
        if (hidden)
            onPause();
        else
            onResume();
    }

    @Override
    public void onClick(View v)
    {
        if (v == menuView)
        {
            mainActivity.toggleMenu();

        }
        else if (v == addDeviceView)
        {
            // The add menu is rebuilt on every tap, so manualAddLayout and onlineDevLayout always
            // refer to the latest dialog's views, which the branches below compare against.
            LinearLayout dialogView = (LinearLayout) getInflater().inflate(R.layout.add_device_dialog, null);
            manualAddLayout = (LinearLayout) dialogView.findViewById(R.id.ll_manual_add);
            manualAddLayout.setOnClickListener(this);
            onlineDevLayout = (LinearLayout) dialogView.findViewById(R.id.ll_online_dev);
            onlineDevLayout.setOnClickListener(this);

            addDeviceDialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
            addDeviceDialog.setContentView(dialogView);

            Window dialogWindow = addDeviceDialog.getWindow();
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Position and size are fractions of the screen in integer math, multiplying before
            // dividing. On a 1080x1920 screen this gives x = 226, y = -576, width = 594 and height
            // = 320.
            lp.x = 21 * screenWidth / 100;
            lp.y = -30 * screenHeight / 100;
            lp.width = 55 * screenWidth / 100;
            lp.height = screenHeight / 6;
            dialogWindow.setAttributes(lp);
            addDeviceDialog.show();

        }
        else if (v == manualAddLayout) {
            // The activity is started first and the menu dialog is then dismissed; both entries
            // use the dialog stored by the last tap on addDeviceView.
            openAddDevice();
            addDeviceDialog.dismiss();
        }
        else if (v == onlineDevLayout)
        {
            openOnlineSearch();
            addDeviceDialog.dismiss();
        }
    }

    private void openOnlineSearch() {
        deviceNames = (ArrayList<String>) getDeviceNames();
        startActivityForResult(new Intent(getActivity(), SearchOnlineDevActivity.class), 100);
    }

    private void openAddDevice() {
        deviceNames = (ArrayList<String>) getDeviceNames();
        startActivityForResult(new Intent(getActivity(), AddDeviceActivity.class), 100);
    }

    private List<String> getDeviceNames() {
        List<String> deviceNames = new ArrayList<String>();
        for (DeviceInfo d : devices) {
            deviceNames.add(d.getDevicename());
        }
        return deviceNames;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only answers to request code 100 that carry data are handled. Result code 100 also marks
        // the next resume to skip its reload, whether or not a preview follows.
        if (requestCode == 100 && data != null) {
            if (resultCode == 100) {
                returnedFromActivity = true;
                boolean toPreview = data.getBooleanExtra("preview", false);
                DeviceInfo deviceInfo = (DeviceInfo) data.getSerializableExtra("device");
                if (toPreview)
                    toPreview(deviceInfo);
            }
        }
    }

    private void toPreview(final DeviceInfo deviceInfo) {
        if (mainActivity == null)
            mainActivity = (MainActivity) getActivity();
        List<DeviceInfo> list = null;
        try {
            // getChannelList gets only the device and a new OperationCallback. A DeviceException
            // is printed and, like a null result, ends the method without opening the preview.
            list = DeviceManager.getInstance().getChannelList(deviceInfo, (LoginInfo) null, (DeviceInfo) null, (ConnectCallback) new OperationCallback());
        } catch (DeviceException e) {
            e.printStackTrace();
        }
        if (list == null)
            return;
        ArrayList<DeviceInfo> listTemp = new ArrayList<DeviceInfo>();
        // Preview is limited to the first 64 channels
        if (list.size() > 64) {
            for (int i = 0; i < 64; i++) {
                listTemp.add(list.get(i));
            }
            Toast.makeText(getActivity(), getString(R.string.max_preview_channel_num), Toast.LENGTH_SHORT).show();
        } else {
            listTemp = (ArrayList<DeviceInfo>) list;
        }
        // Each channel takes the parent's connection details. Link type 0 copies the serial number
        // and link type 1 copies the IP address and port; both copy the credentials. Any other
        // link type leaves the channels unchanged.
        for (DeviceInfo d : listTemp) {
            if (deviceInfo.linktype == 0) {
                d.setLinkType(deviceInfo.linktype);
                d.setSerial(deviceInfo.serial);
                d.setUsername(deviceInfo.username);
                d.setPwd(deviceInfo.pwd);
            } else if (deviceInfo.linktype == 1) {
                d.setLinkType(deviceInfo.linktype);
                d.setIpAddress(deviceInfo.address);
                d.setPort(deviceInfo.port);
                d.setUsername(deviceInfo.username);
                d.setPwd(deviceInfo.pwd);
            }
        }
        BaseFrg contentfragment = new PreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("devicelist", listTemp);
        contentfragment.setArguments(bundle);
        // The static flag is set before showPreviewFragment, so it is already true when the
        // preview fragment is shown.
        AppConfig.openPreviewFromDeviceList = true;
        mainActivity.showPreviewFragment(contentfragment);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // A tap opens AddDeviceActivity with the device in the "device" extra. It uses the same
        // request code 100, so a preview result is handled as it is for a new device.
        Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
        DeviceInfo d = devices.get(position);
        deviceNames = (ArrayList<String>) getDeviceNames();
        intent.putExtra("device", d);
        startActivityForResult(intent, 100);
    }

}
