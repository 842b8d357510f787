/*
 * Shows devices as rows with a name and a type-and-status icon, and lets callers insert or remove
 * rows by index. The list passed in is kept by reference, so addDevice and removeDevice change the
 * caller's list too, and each one refreshes the view itself.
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
import com.taltalia.eye.device.Device;
import com.taltalia.eye.device.PlayNode;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    private List<Device> devices;
    private Context context;
    private class DeviceViewHolder {
        private TextView nameText;
        private ImageView iconView;
        private ImageView dragHandle;
    }

    public DeviceListAdapter(List<Device> devices, Context context) {
        this.devices = devices;
        this.context = context;
    }

    /**
     * Replaces the list without notifying, so the caller must call notifyDataSetChanged for the
     * new list to show.
     */
    public void setDevices(List<Device> devices) {
        this.devices = devices;
    }

    /**
     * idx must lie within 0 to size minus 1. Because it is an int, it selects List.remove by index
     * rather than by object.
     */
    public void removeDevice(int idx) {
        devices.remove(idx);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            DeviceViewHolder viewHolder = new DeviceViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_devicemanager_devlist, null);
            viewHolder.nameText = (TextView) view.findViewById(R.id.tv_dev_name);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.iv_icon);
            viewHolder.dragHandle = (ImageView) view.findViewById(R.id.drag_handle);
            view.setTag(viewHolder);
        }

        // Read back from the tag on both paths, since the holder created above exists only inside
        // the if block.
        DeviceViewHolder viewHolder = (DeviceViewHolder) view.getTag();
        viewHolder.nameText.setText(devices.get(i).getDevicename());

        Device device = devices.get(i);
        // Unlike DeviceExpandableAdapter's group rows, a directory node also counts as DVR-type
        // here. A device that matches neither test keeps the icon its recycled row already shows.
        PlayNode node = device.getPlaynode();
        // DVR类型
        if (node.IsDvr() || node.IsDirectory() || node.isCamera()) {
            if (node.isShowOnLine()) {
                viewHolder.iconView.setImageResource(R.drawable.devicelist_icon_devicdvr_on);
            } else {
                viewHolder.iconView.setImageResource(R.drawable.devicelist_icon_devicdvr);
            }
        } else if (device.isDirectory()) {
            if (node.isShowOnLine()) {
                viewHolder.iconView.setImageResource(R.drawable.devicelist_icon_deviceipc_on);
            } else{
                viewHolder.iconView.setImageResource(R.drawable.devicelist_icon_deviceipc);
            }
        }
        // Hidden on every bind, so this list never offers dragging, whatever the layout holds.
        viewHolder.dragHandle.setVisibility(View.GONE);
        return view;
    }

    /**
     * idx may range from 0 to size, and passing size appends the device at the end.
     */
    public void addDevice(Device device, int idx) {
        devices.add(idx, device);
        notifyDataSetChanged();
    }

}
