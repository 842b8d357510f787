/*
 * Feeds an expandable list of device groups and their child channels, drawing each row's online
 * status, favourite marker and checkbox state. The group list is handed in through updateGroups
 * and read by every getter, so it has to be set before the list asks for counts. In any mode other
 * than SINGLE, clicks on the checkboxes write the selection into the Group and Child objects and
 * then call notifyDataSetChanged. The group checkbox is then recomputed from its children's
 * selection when it is next drawn. Favourite children, set through setCollectDevicesAndGroup, are
 * matched with contains to pick the favourite icons.
 */
package com.dorbenix.eye.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.dorbenix.eye.app.AndroidApplication;
import com.dorbenix.eye.constants.ChoiceMode;
import com.dorbenix.eye.entity.Child;
import com.dorbenix.eye.entity.Device;
import com.dorbenix.eye.entity.Group;
import com.dorbenix.eye.entity.PlayNode;
import com.dorbenix.eye.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表
 * 
 */

@SuppressLint("InflateParams")
public class DevicesAdapter extends BaseExpandableListAdapter {

	/**
	 * Holds the list passed to updateGroups, not a copy. Every getter dereferences it, so it must
	 * be set before the list queries the adapter.
	 */
	private List<Group> groups;
	/**
	 * Extra indent for child rows, set in the constructor from DensityUtil.dip2px(context, 30).
	 * getChildView adds it to myPaddingLeft.
	 */
	public int PaddingLeft;
	/**
	 * Base left padding: group rows get it alone, and child rows get it plus PaddingLeft.
	 */
	private int myPaddingLeft = 0;
	/**
	 * Favourite children, looked up with contains, so a match depends on Child's equality.
	 */
	private ArrayList<Child> collectDevices = null;
	private List<Group> collectGroups = null;
	private LayoutInflater mInflater;
	private Context context;
	public static final int ItemHeight = 48;
	/**
	 * SINGLE hides every checkbox. Any other mode shows them and attaches click listeners.
	 */
	private ChoiceMode mode;

	public DevicesAdapter(Context context, int paddingLeft, ChoiceMode mode) {
		super();
		this.context = context;
		this.myPaddingLeft = paddingLeft;
		this.mode = mode;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 子级缩进偏移30dp
		this.PaddingLeft = DensityUtil.dip2px(context, 30);
	}

	public List<Group> getTreeNode() {
		return groups;
	}

	public void updateGroups(List<Group> groups) {
		this.groups = groups;
	}

	/**
	 * Replaces both references. Passing null or an empty list makes hasCollectedDev false, so no
	 * favourite icons are drawn.
	 */
	public void setCollectDevicesAndGroup(ArrayList<Child> devices,
			List<Group> groups) {
		this.collectDevices = devices;
		this.collectGroups = groups;
	}

	/**
	 * Empties the same list object the caller passed to updateGroups, which also empties the
	 * caller's list. Rows change only after notifyDataSetChanged.
	 */
	public void removeAll() {
		groups.clear();
	}

	/**
	 * Inflates with no parent, so the XML root's layout parameters are not applied.
	 */
	public RelativeLayout getChildItemView(Context context) {
		RelativeLayout rl = (RelativeLayout) mInflater.inflate(
				R.layout.item_child_device, null);
		return rl;
	}

	public RelativeLayout getGroupItemView(Context context) {
		RelativeLayout rl = (RelativeLayout) mInflater.inflate(
				R.layout.item_device_group, null);
		return rl;
	}

	@Override
	public Child getChild(int groupPosition, int childPosition) {

		return groups.get(groupPosition).getChildItem(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		return groups.get(groupPosition).getChildrenCount();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		Child child = getChild(groupPosition, childPosition);
		Group group = getGroup(groupPosition);
		// Recycled views are reused, and every widget below is set again on each call so a reused
		// row shows no state left from a previous row.
		if (convertView == null) {
			convertView = getChildItemView(context);
		}
		convertView.setPadding(myPaddingLeft + PaddingLeft, 0, 0, 0);
		CheckBox checkBox = (CheckBox) convertView
				.findViewById(R.id.cb_item_device);
		TextView textView = (TextView) convertView
				.findViewById(R.id.tv_item_device);
		TextView subTextView = (TextView) convertView
				.findViewById(R.id.tv_sub_item_device);
		ImageView devTypeAndStatus = (ImageView) convertView
				.findViewById(R.id.iv_dev_type_status);

		Device device = child.getDevice();
		// The icon depends on two flags. For example, online and favourite gives
		// channelcollectonline, while offline and not favourite gives the plain channel icon.
		if (device.getPlaynode().isOnline()) {// 在线
			if (hasCollectedDev() && collectDevices.contains(child)) {
				devTypeAndStatus
						.setImageResource(R.drawable.devicelist_icon_channelcollectonline);
			} else {
				devTypeAndStatus
						.setImageResource(R.drawable.devicelist_icon_channelonline);
			}
		} else {// 不在线
			if (hasCollectedDev() && collectDevices.contains(child)) {
				devTypeAndStatus
						.setImageResource(R.drawable.devicelist_icon_channelcollect);
			} else {
				devTypeAndStatus
						.setImageResource(R.drawable.devicelist_icon_channel);
			}
		}
		// A group backed by a device shows only the channel name. Otherwise the main text is the
		// parent device's name, looked up by parentDevId in AndroidApplication.deviceMap, and the
		// channel name moves to the subtext. The map needs an entry for each such parent id,
		// because the lookup result is dereferenced directly.
		Device groupDevice = group.getDevice();
		if (groupDevice != null) {
			subTextView.setVisibility(View.GONE);
			textView.setText(child.getDevice().getDevicename());
		} else {
			String parentDevId = device.getParentDevId();
			String parentName = AndroidApplication.deviceMap.get(parentDevId)
					.getDevicename();
			subTextView.setVisibility(View.VISIBLE);
			subTextView.setText(child.getDevice().getDevicename());
			textView.setText(parentName);
		}

		if (mode == ChoiceMode.SINGLE) {
			checkBox.setVisibility(View.GONE);
		} else {
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setChecked(child.getChecked());
			// A new listener is attached on every bind so that it carries this row's current
			// positions, even when the view is recycled.
			checkBox.setOnClickListener(new ChildCheckBoxClick(groupPosition,
					childPosition));
		}
		return convertView;
	}

	/**
	 * True only when a non-empty favourites list has been set.
	 */
	public boolean hasCollectedDev() {
		return collectDevices != null && collectDevices.size() > 0;
	}

	/**
	 * Takes the child position first, the reverse of getChild. The redraw lets the group checkbox
	 * pick up the new selected count.
	 */
	public void handleClick(int childPosition, int groupPosition) {
		getChild(groupPosition, childPosition).toggle();
		notifyDataSetChanged();
	}

	@Override
	public Group getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		Group group = getGroup(groupPosition);
		if (convertView == null) {
			convertView = getGroupItemView(context);
		}

		RelativeLayout rlItemLayout = (RelativeLayout) convertView
				.findViewById(R.id.rl_devlist_item);
		// Padding goes on the inner rl_devlist_item layout, not on the root view.
		rlItemLayout.setPadding(myPaddingLeft, 0, 0, 0);
		CheckBox CheckBox1 = (CheckBox) convertView
				.findViewById(R.id.cb_item_device);
		TextView textView = (TextView) convertView
				.findViewById(R.id.tv_item_device);
		textView.setText(group.getTitle());
		ImageView indicator = (ImageView) convertView
				.findViewById(R.id.iv_groupindicator);
		ImageView devTypeAndStatus = (ImageView) convertView
				.findViewById(R.id.iv_dev_type_status);

		if (isExpanded) { // ture is Expanded or false is not isExpanded
			indicator.setImageResource(R.drawable.icon_arrowlistdown);
		} else {
			indicator.setImageResource(R.drawable.icon_arrowlistright);
		}

		// For a device group, IsDvr is checked before isIPC, so a DVR node gets the DVR icon
		// whatever isIPC returns. A group with no device gets the favourite folder icon.
		Device device = group.getDevice();
		if (device != null) {
			PlayNode node = device.getPlaynode();
			if (node.IsDvr()) {// DVR设备
				if (node.isOnline()) {// 在线
					devTypeAndStatus
							.setImageResource(R.drawable.devicelist_icon_devicdvr_on);
				} else {// 不在线
					devTypeAndStatus
							.setImageResource(R.drawable.devicelist_icon_devicdvr);
				}
			} else if (device.isIPC()) {// IPC设备
				if (node.isOnline()) {
					devTypeAndStatus
							.setImageResource(R.drawable.devicelist_icon_deviceipc_on);
				} else {
					devTypeAndStatus
							.setImageResource(R.drawable.devicelist_icon_deviceipc);
				}
			}
		} else {
			devTypeAndStatus
					.setImageResource(R.drawable.devicelist_icon_collectfile2);
		}

		if (mode == ChoiceMode.SINGLE) {
			CheckBox1.setVisibility(View.GONE);
		} else {
			CheckBox1.setVisibility(View.VISIBLE);
				int selected = group.getSelectedChildCount();
				int count = group.getChildrenCount();

				Drawable checkboxStatus = null;
				boolean checked = false;// checkbox是否选中
				// Three states. For example, with count 4: selecting 4 gives the "all" drawable
				// and checked; selecting 2 gives "notall" and still checked; selecting 0 gives "n"
				// and unchecked. An empty group (0 of 0) falls into the last branch.
				if (selected == count && count != 0) {
					checkboxStatus = context.getResources().getDrawable(
							R.drawable.btn_singlebox_all);
					checked = true;
					CheckBox1.setChecked(true);
				} else if (selected > 0 && selected < count) {
					checked = true;
					CheckBox1.setChecked(true);
					checkboxStatus = context.getResources().getDrawable(
							R.drawable.btn_singlebox_notall);
				} else if (selected == 0) {
					CheckBox1.setChecked(false);
					checkboxStatus = context.getResources().getDrawable(
							R.drawable.btn_singlebox_n);
				}
				// The group's own flag is rewritten from its children on every draw, so
				// GroupCheckBoxClick's toggle starts from the state the user sees.
				group.setChecked(checked);
				CheckBox1.setCompoundDrawablesWithIntrinsicBounds(null, null,
						checkboxStatus, null);
				CheckBox1.setOnClickListener(new GroupCheckBoxClick(
						groupPosition));
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class GroupCheckBoxClick implements View.OnClickListener {
		private int groupPosition;

		GroupCheckBoxClick(int groupPosition) {
			this.groupPosition = groupPosition;
		}

		@Override
		public void onClick(View v) {
			// After the toggle, the group's resulting getChecked value is copied to every child,
			// and the redraw then recomputes the group's tri-state icon.
			groups.get(groupPosition).toggle();
			int count = groups.get(groupPosition).getChildrenCount();
			boolean isChecked = groups.get(groupPosition).getChecked();
			for (int i = 0; i < count; ++i) {
				getChild(groupPosition, i).setChecked(isChecked, true);
			}
			notifyDataSetChanged();
		}

	}

	/**
	 * Delegates to handleClick, passing the child position first to match that method's parameter
	 * order.
	 */
	class ChildCheckBoxClick implements View.OnClickListener {
		private int childPosition;
		private int groupPosition;

		ChildCheckBoxClick(int groupPosition, int childPosition) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}

		@Override
		public void onClick(View v) {
			DevicesAdapter.this.handleClick(childPosition, groupPosition);
		}
	}
}
