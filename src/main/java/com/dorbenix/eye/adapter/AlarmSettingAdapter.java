package com.dorbenix.eye.adapter;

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
import com.dorbenix.eye.entity.Child;
import com.dorbenix.eye.entity.Device;
import com.dorbenix.eye.entity.Group;
import com.dorbenix.eye.entity.PlayNode;
import com.dorbenix.eye.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class AlarmSettingAdapter extends BaseExpandableListAdapter{
	private List<Group> groups;
	private LayoutInflater mInflater;
	private Context context;
	public static final int ItemHeight=48;
	private int myPaddingLeft=0;
	private ArrayList<Child> collectDevices = null;
	private List<Group> collectGroups = null;
	public int PaddingLeft;
	
	public AlarmSettingAdapter(Context context,int paddingleft)
    {
		this.context=context;
		myPaddingLeft=paddingleft;
        mInflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        PaddingLeft=DensityUtil.dip2px(context, 30);
    }

	public List<Group> getTreeNode() {
		return groups;
	}
    
    public void updateGroups(List<Group> list)
    {
    	groups=list;
    }

	public void setCollectDevicesAndGroup(
			ArrayList<Child> devices,
			List<Group> groups) {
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
	public Child getChild(int groupPosition, int childPosition)
	{
		return (groups.get(groupPosition)).getChildItem(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent)
	{
		Child child = getChild(groupPosition, childPosition);
		if(convertView==null)
			convertView = getChildItemView(context);	
		convertView.setPadding(myPaddingLeft+PaddingLeft, 0, 0, 0);
		CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.cb_item_device);
		TextView textView = (TextView)convertView.findViewById(R.id.tv_item_device);
		textView.setText(child.getDevice().getDevicename());
		ImageView devTypeAndStatus = (ImageView) convertView.findViewById(R.id.iv_dev_type_status);
		Device device = child.getDevice();
		if (device.getPlaynode().isOnline()) {//在线
			if(device.getPlaynode().isDefence()){//设防
				devTypeAndStatus.setImageResource(R.drawable.devicelist_icon_channelonlinealarm);
			}else{
				devTypeAndStatus.setImageResource(R.drawable.devicelist_icon_channelonline);
			}
		} else if (hasCollectedDev() && collectDevices.contains(device)) { // 收藏的设备
			devTypeAndStatus.setImageResource(R.drawable.devicelist_icon_channelcollect);

		} else {
			devTypeAndStatus.setImageResource(R.drawable.devicelist_icon_channel);
		}
		checkBox.setChecked(child.getChecked());
		checkBox.setVisibility(View.GONE);
		checkBox.setOnClickListener(new ChildCheckBoxClick(groupPosition, childPosition));
		return convertView;
	}
	
	public boolean hasCollectedDev() {
		return collectDevices != null && collectDevices.size() > 0;
	}
	
	public void handleClick(int childPosition, int groupPosition){
		getChild(groupPosition, childPosition).toggle();
		notifyDataSetChanged();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return (groups.get(groupPosition)).getChildrenCount();
	}

	@Override
	public Group getGroup(int groupPosition)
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
		Group group = getGroup(groupPosition);
		if(convertView==null)
			convertView = getGroupItemView(context);
		RelativeLayout rlItemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_devlist_item);
		rlItemLayout.setPadding(myPaddingLeft, 0, 0, 0);
		CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.cb_item_device);
		TextView textView = (TextView)convertView.findViewById(R.id.tv_item_device);
		textView.setText(group.getTitle());
		ImageView indicator = (ImageView) convertView.findViewById(R.id.iv_groupindicator);
		ImageView devTypeAndStatus = (ImageView) convertView.findViewById(R.id.iv_dev_type_status);
		ImageView divider = (ImageView) convertView.findViewById(R.id.group_divider);
		if (groupPosition == 0) {
			divider.setVisibility(View.GONE);
		} else {
			divider.setVisibility(View.VISIBLE);
		}
		indicator.setVisibility(View.GONE);
		Device device = group.getDevice();
		if (device != null) {	//判断是DVR还是IPC
			PlayNode node = device.getPlaynode();
			if (node.IsDvr()) {
				if (node.isOnline()) {
					devTypeAndStatus.setImageResource(R.drawable.devicelist_icon_devicdvr_on);
				} else {
					devTypeAndStatus.setImageResource(R.drawable.devicelist_icon_devicdvr);
				}
			} else if (device.isIPC()) { // IPC
				if (node.isOnline()) {
					devTypeAndStatus.setImageResource(R.drawable.devicelist_icon_deviceipc_on);
				} else {
					devTypeAndStatus.setImageResource(R.drawable.devicelist_icon_deviceipc);
				}
			}
		} else {
			devTypeAndStatus.setImageResource(R.drawable.devicelist_icon_collectfile2);
		}
		checkBox.setChecked(group.getChecked());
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
			Group group = groups.get(groupPosition);
			group.toggle();	
			int count = groups.get(groupPosition).getChildrenCount();
			boolean checked = groups.get(groupPosition).getChecked();
			for (int i = 0; i < count; i++) {
				getChild(groupPosition, i).setChecked(checked, true);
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
