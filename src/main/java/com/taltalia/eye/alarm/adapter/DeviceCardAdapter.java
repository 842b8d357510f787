/*
 * Shows devices as cards with a name, an icon and a background colour, with at most one card
 * highlighted. setSelectedPosition stores that position and forces the visible rows to rebind;
 * getView compares each row's position with it to choose the colour and picks the icon from the
 * device's PlayNode type and online flag.
 */
package com.taltalia.eye.alarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.device.PlayNode;

import java.util.List;

public class DeviceCardAdapter extends BaseAdapter{
	
	/**
	 * -1 matches no row, since positions start at 0, so no card is highlighted until a position is
	 * set; assigning this public field directly does not redraw the list.
	 */
	public int selectedPosition = -1;// 选中的位置  
    
	private List<Device> devices;
	private Context context;
	
	public DeviceCardAdapter(List<Device> devices, Context context){
		this.devices = devices;
		this.context = context;
	}
	
	/**
	 * notifyDataSetChanged rebinds all visible rows, which clears the old card's highlight as well
	 * as drawing the new one.
	 */
	public void setSelectedPosition(int position) {  
        selectedPosition = position;  
        notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_device_card, null);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_dev_name);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_dev_icon);
			viewHolder.cardLayout = (LinearLayout) convertView.findViewById(R.id.layout_dev_card);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if(selectedPosition == position){
			viewHolder.cardLayout.setBackgroundColor(context.getResources().getColor(R.color.dev_card_selected_bg));
		}else{
			viewHolder.cardLayout.setBackgroundColor(context.getResources().getColor(R.color.dev_card_unselected_bg));
		}
		
		viewHolder.nameView.setText(devices.get(position).getDevicename());
		Device device = devices.get(position);
		// getPlaynode() is dereferenced without a check, so every device needs a non-null play
		// node.
		PlayNode node = device.getPlaynode();
		// DVR, directory or camera nodes get the DVR icon; failing that, a Device that reports
		// itself as a directory gets the IPC icon; isShowOnLine picks the _on variant in both.
		// When neither test passes no icon is set and the ImageView keeps its current image.
		if(node.IsDvr() || node.IsDirectory() || node.isCamera()){
			if (node.isShowOnLine()) {
				viewHolder.iconView.setImageResource(R.drawable.devicelist_icon_devicdvr_on);
			} else {
				viewHolder.iconView.setImageResource(R.drawable.devicelist_icon_devicdvr);
			}
		}else if(device.isDirectory()){
			if(node.isShowOnLine()){
				viewHolder.iconView.setImageResource(R.drawable.devicelist_icon_deviceipc_on);
			}else{
				viewHolder.iconView.setImageResource(R.drawable.devicelist_icon_deviceipc);
			}
		}
		
		return convertView;
	}
	
	private class ViewHolder{
		private LinearLayout cardLayout;
		private TextView nameView;
		private ImageView iconView;
	}

}
