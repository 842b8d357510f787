/*
 * Shows a list of OnlineDevice entries, one row each, using the view-holder pattern: the first
 * bind of a row inflates it and caches its views in the tag, and later binds reuse them. Each row
 * shows the device's IP address, an empty model line and a fixed online-DVR icon.
 */
package com.taltalia.eye.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.taltalia.eye.device.OnlineDevice;

import java.util.List;

public class OnlineSearchAdapter extends BaseAdapter {
    /**
     * Shared by reference with the caller; getCount reads its size, so it must not be null.
     */
    private List<OnlineDevice> devices;
    private Context context;

    public OnlineSearchAdapter(List<OnlineDevice> devices, Context context) {
        this.devices = devices;
        this.context = context;
    }

    public void setDevices(List<OnlineDevice> devices) {
        // Replaces the list without calling notifyDataSetChanged, so the caller must do that to
        // redraw.
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OnlineDeviceHolder deviceHolder = null;
        if (convertView == null) {
            deviceHolder = new OnlineDeviceHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_onlinesearchactivity_devlist, null);
            deviceHolder.ipText = (TextView) convertView.findViewById(R.id.tv_ipaddress);
            deviceHolder.modelText = (TextView) convertView.findViewById(R.id.tv_devmodel);
            deviceHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            convertView.setTag(deviceHolder);
        } else {
            deviceHolder = (OnlineDeviceHolder) convertView.getTag();
        }
        OnlineDevice onlineDev = devices.get(position);
        deviceHolder.ipText.setText(onlineDev.ipAddress);
        // Cleared on every bind so a recycled row never keeps text from its previous use.
        deviceHolder.modelText.setText("");
        // Every row gets the same icon, whatever the device.
        deviceHolder.iconView.setImageResource(R.drawable.devicelist_icon_devicdvr_on);
        return convertView;
    }

    private class OnlineDeviceHolder {
        private TextView ipText;
        private TextView modelText;
        private ImageView iconView;
    }
}
