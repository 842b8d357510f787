/*
 * Expandable list adapter for the device list. Each group is an ItemCursor, either with a device
 * or without one, and its children are the DeviceLink entries it exposes through itemAt and count.
 * Rows are inflated from the alarm item layouts and filled with a name and with an icon chosen
 * from the device's type and online state. Each row's hidden check box carries a listener that
 * toggles the group's paused state or the child, then refreshes the list. The groups come from
 * setItems and the collected devices from setCollectDevicesAndGroup; both are kept by reference.
 */
package com.taltalia.eye.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.device.DeviceLink;
import com.taltalia.eye.device.ItemCursor;
import com.taltalia.eye.device.PlayNode;
import com.velvelix.mvpart.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class DeviceListAdapter extends BaseExpandableListAdapter{
	private List<ItemCursor> groups;
	private LayoutInflater mInflater;
	private Context context;
	public static final int ItemHeight=48;
	private int myPaddingLeft=0;
	private ArrayList<DeviceLink> collectDevices = null;
	private List<ItemCursor> collectGroups = null;
	/**
	 * Extra indent for children, 30 dp in pixels, added to the indent passed to the constructor.
	 */
	public int PaddingLeft;
	
	public DeviceListAdapter(Context context,int paddingleft)
    {
		this.context=context;
		myPaddingLeft=paddingleft;
        mInflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        PaddingLeft=ByteUtils.dip2px(context, 30);
    }

	public List<ItemCursor> getTreeNode() {
		return groups;
	}
    
    public void setItems(List<ItemCursor> list)
    {
    	// Stored as given, not copied, so removeAll clears the caller's list. groups starts null,
    	// so this must be called before the list asks for counts.
    	groups=list;
    }

	public void setCollectDevicesAndGroup(
			ArrayList<DeviceLink> devices,
			List<ItemCursor> groups) {
		this.collectDevices = devices;
		this.collectGroups = groups;
	}
	
	public void removeAll() {
		groups.clear();
	}

    public RelativeLayout getChildItemView(Context context) {
		RelativeLayout rl = (RelativeLayout)mInflater.inflate(R.layout.item_alarm_child, null);
		return rl;
    }
    
    public RelativeLayout getGroupItemView(Context context) {
		RelativeLayout rl = (RelativeLayout)mInflater.inflate(R.layout.item_alarm_group, null);
		return rl;
    }
    
	@Override
	public DeviceLink getChild(int groupPosition, int childPosition)
	{
		return (groups.get(groupPosition)).itemAt(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Ids are the positions themselves.
		return childPosition;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent)
	{
		DeviceLink child = getChild(groupPosition, childPosition);
		if(convertView==null)
			convertView = getChildItemView(context);	
		// Children sit myPaddingLeft plus 30 dp in, groups only myPaddingLeft, which sets child
		// rows off under their group.
		convertView.setPadding(myPaddingLeft+PaddingLeft, 0, 0, 0);
		CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.cb_item_device);
		TextView textView = (TextView)convertView.findViewById(R.id.tv_item_device);
		textView.setText(child.getDevice().getDevicename());
		ImageView devTypeAndStatus = (ImageView) convertView.findViewById(R.id.iv_dev_type_status);
		Device device = child.getDevice();
		if (device.getPlaynode().isShowOnLine()) {//在线
			devTypeAndStatus.setImageResource(R.drawable.devicelist_icon_channelonline);
		} else if (hasCollectedDev() && collectDevices.contains(child)) { // 收藏的设备
			devTypeAndStatus.setImageResource(R.drawable.devicelist_icon_channelcollect);

		} else {
			devTypeAndStatus.setImageResource(R.drawable.devicelist_icon_channel);
		}
		checkBox.setChecked(child.isActive());
		// The box reflects and toggles state but is hidden from view. A new listener is attached
		// on every bind, so a recycled view acts on the row it now shows.
		checkBox.setVisibility(View.GONE);
		checkBox.setOnClickListener(new ChildCheckBoxClick(groupPosition, childPosition));
		return convertView;
	}
	
	public boolean hasCollectedDev() {
		return collectDevices != null && collectDevices.size() > 0;
	}
	
	public void handleClick(int childPosition, int groupPosition){
		// Toggles the child, then notifyDataSetChanged rebinds every visible row with the new
		// state.
		getChild(groupPosition, childPosition).toggle();
		notifyDataSetChanged();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return (groups.get(groupPosition)).count();
	}

	@Override
	public ItemCursor getGroup(int groupPosition)
	{
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ItemCursor group = getGroup(groupPosition);
		if(convertView==null)
			convertView = getGroupItemView(context);
		RelativeLayout rlItemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_devlist_item);
		rlItemLayout.setPadding(myPaddingLeft, 0, 0, 0);
		CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.cb_item_device);
		TextView textView = (TextView)convertView.findViewById(R.id.tv_item_device);
		textView.setText(group.getTag());
		ImageView indicator = (ImageView) convertView.findViewById(R.id.iv_groupindicator);
		ImageView devTypeAndStatus = (ImageView) convertView.findViewById(R.id.iv_dev_type_status);
		ImageView divider = (ImageView) convertView.findViewById(R.id.group_divider);
		// Only the first group has no divider above it.
		if (groupPosition == 0) {
			divider.setVisibility(View.GONE);
		} else {
			divider.setVisibility(View.VISIBLE);
		}
		indicator.setVisibility(View.GONE);
		Device device = group.getMode();
		// A group with a device shows a DVR or camera icon, the lit one when online; a group with
		// no device gets the folder icon.
		if (device != null) {	//判断是DVR还是IPC
			PlayNode node = device.getPlaynode();
			if (node.IsDvr()) {
				if (node.isShowOnLine()) {
					devTypeAndStatus.setImageResource(R.drawable.devicelist_icon_devicdvr_on);
				} else {
					devTypeAndStatus.setImageResource(R.drawable.devicelist_icon_devicdvr);
				}
			} else if (device.isCamera()) { // IPC
				if (node.isShowOnLine()) {
					devTypeAndStatus.setImageResource(R.drawable.devicelist_icon_deviceipc_on);
				} else {
					devTypeAndStatus.setImageResource(R.drawable.devicelist_icon_deviceipc);
				}
			}
		} else {
			devTypeAndStatus.setImageResource(R.drawable.devicelist_icon_collectfile2);
		}
		checkBox.setChecked(group.isPaused());
		checkBox.setVisibility(View.GONE);
		checkBox.setOnClickListener(new GroupCheckBoxClick(groupPosition));
		return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
	
	class GroupCheckBoxClick implements View.OnClickListener{
    	private int groupPosition;
    	GroupCheckBoxClick(int groupPosition){
    		this.groupPosition = groupPosition;
    	}
    	
		@Override
		public void onClick(View v) {
			ItemCursor group = groups.get(groupPosition);
			group.togglePaused();	
			int count = groups.get(groupPosition).count();
			boolean checked = groups.get(groupPosition).isPaused();
			for (int i = 0; i < count; i++) {
				// After toggling, every child is set to the group's new paused state, so one tap
				// switches the whole group.
				getChild(groupPosition, i).setOpened(checked, true);
			}	
			notifyDataSetChanged();			
		}
    }
    
    class ChildCheckBoxClick implements View.OnClickListener{
    	private int childPosition;
    	private int groupPosition;
    	ChildCheckBoxClick(int groupPosition, int childPosition){
    		this.groupPosition = groupPosition;
    		this.childPosition = childPosition;
    	}
	
		@Override
		public void onClick(View v){
			handleClick(childPosition, groupPosition);
		}
    }

}
