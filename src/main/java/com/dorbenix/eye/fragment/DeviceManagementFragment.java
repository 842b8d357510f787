/*
 * Shows the user's devices in a pull-to-refresh list and fetches them through DeviceHelper
 * whenever the fragment resumes or is pulled. A long press asks for confirmation and then deletes
 * the device. Tapping a device or the add icon opens AddDeviceActivity with the names of all
 * listed devices. When that activity returns result code 100 with "preview" set, the fragment
 * fetches the returned device's channels and hands at most 16 of them to a PreviewFragment through
 * MainActivity. devList is the one list read by the adapter, the delete dialog and the name list,
 * so loads change it in place instead of replacing it.
 */
package com.dorbenix.eye.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.dorbenix.eye.R;
import com.dorbenix.eye.activity.AddDeviceActivity;
import com.dorbenix.eye.activity.MainActivity;
import com.dorbenix.eye.adapter.DeviceListAdapter;
import com.dorbenix.eye.app.BaseFrg;
import com.dorbenix.eye.entity.Device;
import com.dorbenix.eye.exception.DeviceException;
import com.dorbenix.eye.listener.impl.LoadListenerImpl;
import com.dorbenix.eye.utils.DeviceHelper;
import com.dorbenix.eye.widget.XRefreshView.XRefreshView;

import java.util.ArrayList;
import java.util.List;

public class DeviceManagementFragment extends BaseFrg implements AdapterView.OnItemClickListener,
        View.OnClickListener, MainActivity.OnContentShowCompletedListener {

    /**
     * Extra key under which the names of all listed devices are passed to AddDeviceActivity.
     */
    public static final String DEVICE_NAME_LIST = "devNameList";
    /**
     * Backing list for the adapter and for position lookups in the click handlers, so it must stay
     * the same object while its contents change.
     */
    private List<Device> devList = new ArrayList<Device>();
    public ListView listView;
    private DeviceListAdapter adapter;
    public Button btAddCloudDev;
    private MainActivity activity;
    private View mView;
    private XRefreshView mXRefreshView;
    /**
     * The same request code is used for both adding and editing; onActivityResult ignores it and
     * checks the result code instead.
     */
    private int requestCode = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_devmanagement, null);
        // The cast requires the host to be MainActivity, which is later used for the menu toggle
        // and the preview switch.
        activity = (MainActivity) getActivity();
        initAppTitle(mView, getString(R.string.devmmanager_menu),
                5);

        initView();
        // MainActivity calls back when its content is shown, but onShowCompleted does nothing in
        // this fragment.
        activity.setOnContentShowCompletedListener(this);
        // The adapter is built after initView because listView is only found there.
        adapter = new DeviceListAdapter(devList, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Returning true consumes the long press, so the ordinary item click does not also
                // open the edit screen.
                deleteDevice(position, getActivity());
                return true;
            }
        });
        return mView;
    }

    /**
     * pos is read only when OK is pressed, so it indexes devList as it is at that moment. The
     * local entry is removed and the list redrawn only after DeviceHelper reports success; a
     * failure just shows a toast and leaves the list unchanged.
     */
    protected void deleteDevice(final int pos, final Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.resure_delete))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Device device = devList.get(pos);
                        DeviceHelper.getInstance().deleteDevice(device, context, new LoadListenerImpl(context) {

                            @Override
                            public void onSuccess(Object result) {
                                super.onSuccess(result);
                                toast(getString(R.string.delete_succeed));
                                devList.remove(pos);
                                adapter.setData(devList);
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFail() {
                                super.onFail();
                                toast(getString(R.string.delete_failed));
                            }
                        });
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        alertDialog.show();
    }

    @Override
    public void onShowCompleted() {
    }

    /**
     * Asks DeviceHelper for device info and passes isGetAll through unchanged. Both the success
     * and the failure branch stop the refresh indicator, so the pull spinner is always cleared.
     */
    public void loadData(final boolean isGetAll) {
        DeviceHelper.getInstance().getDeviceListAllInfo(getActivity(), isGetAll,
                new LoadListenerImpl() {

                    @Override
                    public void onFail() {
                        super.onFail();
                        mXRefreshView.stopRefresh();
                    }

                    @Override
                    public void onSuccess(Object result) {
                        super.onSuccess(result);
                        // This local variable shadows the field, so the field below is reached
                        // through DeviceManagementFragment.this.
                        List<Device> devList = (List<Device>) result;
                        // Clearing and refilling the list, rather than assigning a new one, keeps
                        // the adapter and the click handlers pointing at the same list.
                        DeviceManagementFragment.this.devList.clear();
                        DeviceManagementFragment.this.devList.addAll(devList);
                        adapter.setData(DeviceManagementFragment.this.devList);
                        adapter.notifyDataSetChanged();
                        mXRefreshView.stopRefresh();
                    }
                });
    }

    private void initView() {
        ivMenu.setOnClickListener(this);
        ivAddDev.setOnClickListener(this);

        listView = (ListView) mView.findViewById(R.id.devlist);
        mXRefreshView = (XRefreshView) mView.findViewById(R.id.xrefreshview);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(false);
            }
        });
        // Auto refresh runs onRefresh, and so loadData(false), without a user pull.
        mXRefreshView.setAutoRefresh(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment becomes visible, including when onHiddenChanged unhides
        // it.
        loadData(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragment hide and show do not run the lifecycle callbacks, so they are forwarded here by
        // hand; showing the fragment again therefore reloads the list.
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == ivMenu) {
            activity.toggle();
        } else if (v == ivAddDev) {
            addDevice();
        }
    }

    private void addDevice() {
        Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
        // The cast holds because getDiviceNameList always builds an ArrayList.
        intent.putStringArrayListExtra(DEVICE_NAME_LIST,
                (ArrayList<String>) getDiviceNameList());
        startActivityForResult(intent, requestCode);
    }

    /**
     * Names come out in devList order; with no devices the result is an empty list, not null.
     */
    private List<String> getDiviceNameList() {
        List<String> deviceNameList = new ArrayList<String>();
        for (Device device : devList) {
            deviceNameList.add(device.getDevicename());
        }
        return deviceNameList;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 100 with a non-null intent is handled, and the "preview" flag defaults
        // to false, so a missing flag opens nothing.
        if (data != null && resultCode == 100) {
            boolean isLogin = data.getBooleanExtra("preview", false);
            Device device = (Device) data.getSerializableExtra("device");
            if (isLogin) {
                toPreview(device);
            }
        }
    }

    /**
     * Fetches the device's channel list; on DeviceException it prints the trace and returns
     * without switching fragments. With 20 channels, only the first 16 are copied and a toast is
     * shown. With 16 or fewer, the fetched list is passed on as it is.
     */
    private void toPreview(Device device) {
        // Falls back to the host activity when the field has not been set yet.
        if (activity == null) {
            activity = (MainActivity) getActivity();
        }
        ArrayList<Device> deviceList = null;
        try {
            deviceList = DeviceHelper.getInstance().getChanelList(device,
                    null, null, new LoadListenerImpl());
        } catch (DeviceException e) {
            e.printStackTrace();
            return;
        }
        ArrayList<Device> devList = new ArrayList<Device>();
        if (deviceList.size() > 16) {
            for (int i = 0; i < 16; i++) {
                devList.add(deviceList.get(i));
            }
            Toast.makeText(getActivity(),
                    getString(R.string.max_preview_channel_num), Toast.LENGTH_SHORT)
                    .show();
        } else {
            devList = deviceList;
        }
        BaseFrg frg = new PreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("devicelist", devList);
        frg.setArguments(bundle);
        activity.switchPreviewFragment(frg);
    }

    /**
     * Edits the tapped device by passing it as the "device" extra along with all names. It uses
     * the same request code as adding, so its result also goes through onActivityResult.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
        Device device = devList.get(position);
        intent.putStringArrayListExtra(DEVICE_NAME_LIST,
                (ArrayList<String>) getDiviceNameList());
        intent.putExtra("device", device);
        startActivityForResult(intent, requestCode);
    }
}
