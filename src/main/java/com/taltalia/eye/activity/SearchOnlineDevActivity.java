/*
 * Lists devices found by a DeviceManager search, filtered against AppConfig addresses, and lets
 * the user pick one to add. Each refresh of the pull-to-refresh view runs refreshDevices, whose
 * callback refills the devices list in place and notifies the adapter. Choosing a row opens
 * AddDeviceActivity with that device as a DeviceInfo. When that activity returns result 100, its
 * data is passed back to this activity's caller and this activity closes.
 */
package com.taltalia.eye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorbenix.eye.R;
import com.taltalia.eye.adapter.DeviceListAdapter2;
import com.taltalia.eye.app.BaseActivity;
import com.taltalia.eye.config.AppConfig;
import com.taltalia.eye.model.DeviceInfo;
import com.taltalia.eye.model.OnlineDevice;
import com.taltalia.eye.task.callback.OperationCallback;
import com.taltalia.eye.utils.DeviceManager;
import com.taltalia.eye.widget.XRefreshView.XRefreshView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;

public class SearchOnlineDevActivity extends BaseActivity implements View.OnClickListener,
AdapterView.OnItemClickListener {


    public ListView listView;
    private DeviceListAdapter2 adapter;
    /**
     * The same list instance the adapter is built with and is handed again after each search;
     * onItemClick indexes it by row position.
     */
    private List<OnlineDevice> devices = new ArrayList<>();
    private ImageView addButton;
    private XRefreshView refreshView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_online);
        setTitleBar(getString(R.string.online_device), 1);
        initViews();
        listView.setAdapter(adapter);
    }

    private void initViews() {
        addButton = (ImageView) findViewById(R.id.iv_add_dev_online);
        addButton.setVisibility(View.VISIBLE);
        refreshView = (XRefreshView) findViewById(R.id.xrefreshview);
        listView = (ListView) findViewById(R.id.devlist_online_search);
        adapter = new DeviceListAdapter2(devices, this);
        listView.setOnItemClickListener(this);
        addButton.setOnClickListener(this);
        // The listener's a() callback is the only place a search starts.
        refreshView.setXRefreshViewListener(new XRefreshView.a() {
            @Override
            public void a() {
                refreshDevices();
            }
        });
        refreshView.setAutoRefresh(true);
    }

    public void refreshDevices() {
        DeviceManager.getInstance().searchDevices(this, new OperationCallback() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                // The result is cast to a list of OnlineDevice, and filterDevices clears and
                // refills devices before the adapter is notified.
                filterDevices((List<OnlineDevice>) result);
                adapter.setDevices(devices);
                adapter.notifyDataSetChanged();
                // refreshView.b() is called on both the success and failure paths, after the list
                // update.
                refreshView.b();
            }

            @Override
            public void onFailure() {
                super.onFailure();
                // A failed search empties the list instead of keeping the previous results.
                devices.clear();
                adapter.setDevices(devices);
                adapter.notifyDataSetChanged();
                refreshView.b();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_add_dev_online) {
            // The add icon goes through refreshView's a() rather than calling refreshDevices
            // directly.
            refreshView.a();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OnlineDevice onlineDevice = devices.get(position);
        // Copies id, type, name, port and serial number; the IP address is not carried into
        // DeviceInfo.
        DeviceInfo deviceInfo = new DeviceInfo(
                onlineDevice.deviceId, onlineDevice.deviceType,
                onlineDevice.deviceName, onlineDevice.port, onlineDevice.serialNumber
        );
        Intent intent = new Intent(this, AddDeviceActivity.class);
        intent.putExtra("selectDev", deviceInfo);
        // Request code 100 pairs with the check in onActivityResult.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code, result code and non-null data must all match; otherwise this activity
        // stays open.
        if (requestCode == 100 && data != null && resultCode == 100) {
            try {
                setResult(100, data);
            } catch (ConcurrentModificationException excp) {
                throw excp;
            } catch (RuntimeException excp) {
                throw excp;
            }
            finish();
        }
    }

    /**
     * An empty allow list keeps every result. Otherwise a device is kept only if it has no usable
     * address or its address is in the list. For example, with one allowed address A, a device at
     * A and a device with a null address are kept, and a device at any other address is dropped.
     */
    private void filterDevices(List<OnlineDevice> results) {
        devices.clear();
        if (AppConfig.allowedAddresses.length == 0) {
            devices.addAll(results);
        } else {
            for (int i = 0; i < results.size(); i++) {
                OnlineDevice device = results.get(i);
                // A null or empty address, or one equal to AppConfig.emptyAddress, keeps the
                // device regardless of the allow list.
                if (device.ipAddress == null || device.ipAddress.equals(AppConfig.emptyAddress) || device.ipAddress.isEmpty()) {
                    devices.add(device);
                    continue;
                }
                if (AppConfig.allowedAddresses.length > 0 && isInArray(AppConfig.allowedAddresses, device.ipAddress)) {
                    devices.add(device);
                }
            }
        }
    }

    /**
     * Uses exact equals on each array element, so there is no prefix or case-insensitive matching.
     */
    private boolean isInArray(String[] array, String ipAddress) {
        return Arrays.asList(array).contains(ipAddress);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
