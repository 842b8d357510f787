/*
 * Shows each device as a row with its name and an icon chosen by device kind and online state.
 * getView inflates a row only when no recycled view is given and keeps the views in a holder
 * stored in the row's tag.
 */
package com.dorbenix.eye.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.dorbenix.eye.entity.Device;
import com.dorbenix.eye.entity.PlayNode;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference; setData swaps it without calling notifyDataSetChanged.
	 */
	private List<Device> devList;

	public DeviceListAdapter(List<Device> devList, Context context) {
		this.devList = devList;
		this.context = context;
	}

	public int getCount() {
		return devList.size();
	}
	
	public void setData(List<Device> list) {
		devList = list;
	}
	
	public Object getItem(int position) {
		return devList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		private TextView tvDevName;
		private ImageView ivDevice;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			// Inflated with a null parent, so the row's layout parameters from its XML root are
			// not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_devicemanager_devlist, null);
			holder.tvDevName = (TextView) convertView.findViewById(R.id.tv_dev_name);
			holder.ivDevice = (ImageView) convertView.findViewById(R.id.iv_icon);
			convertView.setTag(holder);
		}
		// Read after the null check so both new and recycled rows take the same path.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.tvDevName.setText(devList.get(position).getDevicename());
		Device device = devList.get(position);
		PlayNode node= device.getPlaynode();
		// The DVR check on the play node runs before the device's IPC check; a device that is
		// neither keeps whatever icon its recycled row last showed.
		if(node.IsDvr()){
			if(node.isOnline()){
				holder.ivDevice.setImageResource(R.drawable.devicelist_icon_devicdvr_on);
			}else{
				holder.ivDevice.setImageResource(R.drawable.devicelist_icon_devicdvr);
			}
		} else if (device.isIPC()) { // IPC
			if (node.isOnline()) {
				holder.ivDevice.setImageResource(R.drawable.devicelist_icon_deviceipc_on);
			} else {
				holder.ivDevice.setImageResource(R.drawable.devicelist_icon_deviceipc);
			}
		}
		return convertView;
	}

}
