/*
 * Searches the local network for online devices and lets the user pick one to add. initViews wires
 * a pull-to-refresh view whose onRefresh runs searchDevices, and the title bar button starts a
 * refresh unless one is running. Search callbacks replace onlineDevices, hand it to the adapter
 * and stop the refresh indicator. A tap builds a Device from the chosen entry and opens
 * AddDeviceActivity with request code 100; a result of code 100 with data is passed on to this
 * screen's caller before it finishes.
 */
package com.taltalia.eye.device.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.ToastUtil;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.device.OnlineDevice;
import com.taltalia.eye.device.adapter.OnlineSearchAdapter;
import com.taltalia.eye.presenter.PresenterImpl;
import com.taltalia.eye.publico.base.TitlebarBaseActivity;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.widget.XRefreshView.XRefreshView;
import com.taltalia.eye.playback.device.DeviceManager;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

/**
 * Activity of search online devices.
 *
 */
public class SearchOnlineDevActivity extends TitlebarBaseActivity<PresenterImpl> implements AdapterView.OnItemClickListener {
    /**
     * List of online devices
     */
    public ListView deviceListView;
    private OnlineSearchAdapter adapter; // 落地设备适配器
    private XRefreshView refreshView;
    /**
     * Shared with the adapter and refilled in place by the search callbacks; item clicks index
     * straight into it.
     */
    private List<OnlineDevice> onlineDevices = new ArrayList<OnlineDevice>(); // 落地设备列表


    /**
     * initialize views.
     */
    private void initViews() {
        // init views
        refreshView = (XRefreshView) findViewById(R.id.xrefreshview);
        deviceListView = (ListView) findViewById(R.id.devlist_online_search);
        adapter = new OnlineSearchAdapter(onlineDevices, this);

        // set listener for click/refresh action
        deviceListView.setOnItemClickListener(this);
        // 设置下拉刷新的监听
        refreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {

            @Override
            public void onRefresh() {
                // 进行搜索操作
                searchDevices();
            }
        });
        // Auto refresh is turned on so a search can begin without the user pulling the list.
        refreshView.setAutoRefresh(true);
    }

    @Override
    public void initView() {
        initViews();
        // Set here because initViews has just created the adapter.
        deviceListView.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.device_activity_search_online;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 100 with data from request 100 is passed on; any other result keeps
        // this screen open.
        if (requestCode == 100 && data != null && resultCode == 100) {
            try {
                setResult(100, data);
            } catch (ConcurrentModificationException e) {
                throw e;
            } catch (RuntimeException e) {
                throw e;
            }
            finish();
        }
    }

    /**
     * ListView item click listener.
     *
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
        // Position indexes onlineDevices directly, so it must match the list last given to the
        // adapter.
        OnlineDevice device = onlineDevices.get(position);
        // Only id, ip, user name, channel count and port are copied into the new Device.
        Device dev = new Device(device.deviceId, device.ip, device.userName, device.channelCount,
                device.port);

        Intent intent = new Intent(this, AddDeviceActivity.class);
        intent.putExtra("selectDev", dev);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Search online devices.
     */
    public void searchDevices() {
        // 1. 热点处理
        DeviceManager.getInstance().searchDevices(new LoadListenerImpl() {
            @Override
            public void onFailure(Object data) {
                super.onFailure(data);
                // On failure the list is emptied, the refresh stops and a no-Wi-Fi toast is shown.
                onlineDevices.clear();
                adapter.setDevices(onlineDevices);
                adapter.notifyDataSetChanged();
                // 停止刷新
                refreshView.stopRefresh();
                // 热点提示
                ToastUtil.show(getString(R.string.device_search_lan_dev_no_wifi));

            }

            @Override
            public void onError(Object data) {
                super.onError(data);
                onlineDevices.clear();
                // Here the callback data is cast to a list of OnlineDevice and replaces the old
                // entries.
                onlineDevices.addAll((List<OnlineDevice>) data);
                adapter.setDevices(onlineDevices);
                adapter.notifyDataSetChanged();
                // 停止刷新
                refreshView.stopRefresh();
            }
        });
    }

    /**
     * Initialize title and refresh button.
     *
     * @param savedInstanceState
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        setTitleWithBack(getString(R.string.online_device));
        // 右上角刷新按钮
        setRightButton(R.drawable.selector_add_dev_online, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 手动刷新列表
                if (!refreshView.isRefreshing()) {
                    refreshView.startRefresh();
                }
            }
        });
    }

    @Override
    public PresenterImpl createPresenter() {
        return null;
    }

    @Override
    public void initListener() {
    }
}
