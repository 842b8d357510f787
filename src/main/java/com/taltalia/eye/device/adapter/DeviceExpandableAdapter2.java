/*
 * Binds groups of device channels (each group an ItemCursor of DeviceLink entries) to an
 * expandable list, in one of two layouts chosen by mode. In mode 0 each channel is its own child
 * row with a status icon, a name and a checkbox. In any other mode each group has one child
 * holding a GridView, filled by a ChannelGridAdapter built from that group. Group rows show the
 * device type and online state, an expand arrow, and a tri-state checkbox derived from the group's
 * index and count. Clicks toggle DeviceLink state and call notifyDataSetChanged to rebind, except
 * that a grid tap in SINGLE mode returns the device to the calling Activity and finishes it.
 */
package com.taltalia.eye.device.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.device.DeviceLink;
import com.taltalia.eye.device.ItemCursor;
import com.taltalia.eye.device.PlayNode;
import com.taltalia.eye.device.choice.PlayWindowMode;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class DeviceExpandableAdapter2 extends BaseExpandableListAdapter {
    /**
     * Used to inflate rows, to load the group checkbox drawables and, when it is an Activity, to
     * post the selection result and finish.
     */
    private Context context;
    /**
     * Group rows are indented by this value alone; child rows by this plus indentPx.
     */
    private int leftPadding = 0;// 根据层次设置缩进
    /**
     * Extra indent applied only to mode-0 child rows; computed once in the constructor.
     */
    public int indentPx;
    /**
     * Starts empty, so getGroupCount returns 0 until setGroups supplies real data.
     */
    private List<ItemCursor> groups = new ArrayList<>();

    /**
     * Stays null until setCollectedChannels is called; it only decides whether a channel row gets
     * the collected variant of its icon.
     */
    private ArrayList<DeviceLink> collectedChannels = null;
    /** 标记集合是显示通道还是分组(mode)*/
    private int mode = 0;
    // 为0时,全选分组会跳过类型为4的通道
    private int selectMode = 0;
    private LayoutInflater inflater;
    /**
     * SINGLE hides every checkbox and makes a grid tap return the device at once; any other value
     * shows checkboxes that toggle selection.
     */
    private PlayWindowMode selectType;

    public DeviceExpandableAdapter2(Context context, int leftPadding, PlayWindowMode selectType, int selectMode) {
        this.context = context;
        this.leftPadding = leftPadding;
        this.selectType = selectType;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        indentPx = com.velvelix.mvpart.util.g.a(context, 30.0F);
        this.selectMode = selectMode;
    }

    public boolean hasCollectedChannels() {
        return collectedChannels != null && collectedChannels.size() > 0;
    }

    @Override
    public DeviceLink getChild(int groupPosition, int childPosition) {
        // Delegates to the group's cursor; in grid mode childPosition is also used as a grid cell
        // index.
        return groups.get(groupPosition).itemAt(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is just the position inside the group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final DeviceLink child = getChild(groupPosition, childPosition);
        final ItemCursor groupItem = getGroup(groupPosition);
        DeviceItemHolder itemHolder = null;
        ChannelGridHolder gridHolder = null;
        // The child layout depends on mode, so the holder type stored in the view's tag records
        // which layout a view was built for.
        if (convertView == null) {	// holder也随之变化
            convertView = createChildView();
            if (mode != 0) {
                gridHolder = new ChannelGridHolder();
                gridHolder.grid = (GridView) convertView.findViewById(R.id.device_gv_channel_grid);
                convertView.setTag(gridHolder);
            } else {
                itemHolder = new DeviceItemHolder();
                itemHolder.icon = (ImageView) convertView.findViewById(R.id.iv_dev_type_status);
                itemHolder.nameText = (TextView) convertView.findViewById(R.id.tv_item_device);
                itemHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_item_device);
                convertView.setPadding(leftPadding + indentPx, 0, 0, 0);
                convertView.setTag(itemHolder);
            }
        } else {
            // A recycled view may have been inflated under the other mode before changeMode, so
            // its tag type is checked and a mismatched view is replaced by a fresh one.
            if (mode != 0) {
                if (convertView.getTag() instanceof ChannelGridHolder) {
                    gridHolder = (ChannelGridHolder) convertView.getTag();
                } else {
                    convertView = createChildView();
                    gridHolder = new ChannelGridHolder();
                    gridHolder.grid = (GridView) convertView.findViewById(R.id.device_gv_channel_grid);
                    convertView.setTag(gridHolder);
                }
            } else {
                if (convertView.getTag() instanceof DeviceItemHolder) {
                    itemHolder = (DeviceItemHolder) convertView.getTag();
                } else {
                    convertView = createChildView();
                    itemHolder = new DeviceItemHolder();
                    itemHolder.icon = (ImageView) convertView.findViewById(R.id.iv_dev_type_status);
                    itemHolder.nameText = (TextView) convertView.findViewById(R.id.tv_item_device);
                    itemHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_item_device);
                    convertView.setPadding(leftPadding + indentPx, 0, 0, 0);
                    convertView.setTag(itemHolder);
                }
            }
        }
        // If the cursor yields no link, the view is returned without binding.
        if (child == null) {
            return convertView;
        }

        if (mode == 0) {
            if (itemHolder == null) {
                return convertView;
            }
            Device dev = child.getDevice();
            // 通道沿用所属设备的状态值
            if (groupItem.getMode() != null) {
                // This writes into the channel's shared play node before isShowOnLine is read
                // below; groups with no device keep the channel's own state.
                dev.getPlaynode().node.ucDevState = groupItem.getMode().getPlaynode().node.ucDevState;
            }

            // The icon is one of four: online or offline, each with a collected variant when the
            // link is in collectedChannels.
            if (dev.getPlaynode().isShowOnLine()) {	// 在线
                if (hasCollectedChannels() && collectedChannels.contains(child)) {// 收藏
                    // 如果收藏夹(默认收藏夹)收藏图标,修改图标
                    itemHolder.icon.setImageResource(R.drawable.devicelist_icon_channelcollectonline);
                } else {
                    itemHolder.icon.setImageResource(R.drawable.devicelist_icon_channelonline);
                }
            } else {
                if (hasCollectedChannels() && collectedChannels.contains(child)) {// 收藏
                    itemHolder.icon.setImageResource(R.drawable.device_btn_collect_channel_list);
                } else {
                    itemHolder.icon.setImageResource(R.drawable.devicelist_icon_channel);
                }
            }
            itemHolder.nameText.setText(child.getDevice().getDevicename());
            if (selectType == PlayWindowMode.SINGLE) {
                itemHolder.checkBox.setVisibility(View.GONE);
            } else {
                itemHolder.checkBox.setVisibility(View.VISIBLE);
                itemHolder.checkBox.setChecked(child.isActive());
                // A new listener is attached on every bind because recycled rows are reused for
                // other positions.
                itemHolder.checkBox.setOnClickListener(new ChildCheckListener(groupPosition, childPosition));
            }
        } else {
            if (gridHolder == null) {
                return convertView;
            }
            // A new grid adapter is built on every bind, taking the group and this adapter.
            ChannelGridAdapter gridAdapter = new ChannelGridAdapter(context, groupItem, this);
            gridHolder.grid.setAdapter(gridAdapter);
            gridHolder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View parentView, int childPos, long id) {
                    // childPos is the tapped cell index, used directly as the channel index in the
                    // group; in SINGLE mode the channel is toggled, then its device is handed back
                    // and the screen closes.
                    if (selectType == PlayWindowMode.SINGLE) {
                        DeviceLink dl = getChild(groupPosition, childPos);
                        dl.toggle();
                        returnSelectedDevice(getChild(groupPosition, childPos).getDevice());
                    } else {
                        toggleChannel(childPos, groupPosition);
                    }
                }
            });
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int childCount = 0;
        if (mode == 0) {
            // In mode 0 the group has one child per channel; in grid mode the single child is the
            // whole grid.
            childCount = groups.get(groupPosition).count();
        } else {
            childCount = 1;
        }
        return childCount;
    }

    @Override
    public ItemCursor getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    public ArrayList<DeviceLink> getCollectedChannels() {
        return collectedChannels;
    }

    /**
     * 设置分组控件
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ItemCursor groupItem = getGroup(groupPosition);
        if (convertView == null) {
            // Group rows keep no holder, so their views are looked up on every bind.
            convertView = createGroupView(context);
        }

        // 设置分组界面的缩进量
        RelativeLayout relayout = (RelativeLayout) convertView.findViewById(R.id.rl_devlist_item);
        relayout.setPadding(leftPadding, 0, 0, 0);

        CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_item_device);
        TextView textView = (TextView) convertView.findViewById(R.id.tv_item_device);
        textView.setText(groupItem.getTag());
        ImageView indicator = (ImageView) convertView.findViewById(R.id.iv_groupindicator);
        ImageView typeIcon = (ImageView) convertView.findViewById(R.id.iv_dev_type_status);
        if (isExpanded) {
            indicator.setImageResource(R.drawable.icon_arrowlistdown);
        } else {
            indicator.setImageResource(R.drawable.icon_arrowlistright);
        }

        // Groups with no device get the collection-folder icon; DVR or camera nodes get the DVR
        // icons and directories the IPC icons, each in an online or offline form. Other device
        // kinds set no icon here.
        Device device = groupItem.getMode();
        if (device != null) {
            PlayNode plNode = device.getPlaynode();
            if (plNode.IsDvr() || plNode.isCamera()) {
                if (plNode.isShowOnLine()) {
                    typeIcon.setImageResource(R.drawable.devicelist_icon_devicdvr_on);
                } else {
                    typeIcon.setImageResource(R.drawable.devicelist_icon_devicdvr);
                }
            } else if (device.isDirectory()) {
                if (plNode.isShowOnLine()) {
                    typeIcon.setImageResource(R.drawable.devicelist_icon_deviceipc_on);
                } else {
                    typeIcon.setImageResource(R.drawable.devicelist_icon_deviceipc);
                }
            }
        } else {
            typeIcon.setImageResource(R.drawable.devicelist_icon_collectfile);
        }
        // 通道选择处理
        if (selectType == PlayWindowMode.SINGLE) {
            cb.setVisibility(View.GONE);
        } else {
            cb.setVisibility(View.VISIBLE);
            // The checkbox state comes from index against count. Example: count 4 and index 4
            // gives the full drawable, checked; index 2 gives the half-selected drawable, still
            // checked; index 0 gives unchecked. A value outside 0..count leaves drawable null and
            // the checked state untouched.
            int index = groupItem.getIndex();
            int count = groupItem.count();
            boolean paused = false;
            Drawable   drawable = null;

            if (index == count && count != 0) {
                drawable = context.getResources().getDrawable(R.drawable.btn_singlebox_all);
                cb.setChecked(true);
                paused = true;
            } else if (index > 0 && index < count) {
                cb.setChecked(true);
                drawable = context.getResources().getDrawable(R.drawable.btn_singlebox_notall);// 半选
                paused = true;
            } else if (index == 0) {
                cb.setChecked(false);
                drawable = context.getResources().getDrawable(R.drawable.btn_singlebox_n);// 未选中
            }

            // Stored on the group so GroupCheckListener flips the state that was last shown: any
            // selection sets paused true, and the next click turns it false.
            groupItem.setPaused(paused);
            // The state drawable is drawn on the right side of the checkbox.
            cb.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            cb.setOnClickListener(new GroupCheckListener(groupPosition));
        }
        return convertView;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public PlayWindowMode getSelectType() {
        return selectType;
    }

    private void setMode(int mode) {
        this.mode = mode;
    }

    public void setGroups(List<ItemCursor> groups) {
        // Does not refresh the list; the caller must call notifyDataSetChanged after replacing
        // groups.
        this.groups = groups;
    }

    /**
     * 切换显示模式：通道列表or子设备树
     *
     * @param mode
     *          0为子设备列表,其他为通道网格
     */
    public void changeMode(int mode) {
        // Redraws only when the mode actually changes; recycled child views are then rebuilt
        // through the tag check in getChildView.
        if (this.mode != mode) {
            setMode(mode);
            notifyDataSetChanged();
        }
    }

    public void setCollectedChannels(ArrayList<DeviceLink> channels, List<ItemCursor>
            childCount) {
        // Keeps the caller's list reference and does not redraw.
        this.collectedChannels = channels;
    }

    public View createChildView() {
        View childView = null;
        // Uses the current mode, so after changeMode new child views get the matching layout.
        if (mode == 0) {
            childView = inflater.inflate(R.layout.item_child_device, null);
        } else {
            childView = inflater.inflate(R.layout.device_explist_item_channel_grid, null);
        }
        return childView;
    }

    public RelativeLayout createGroupView(Context context) {
        // Inflates with a null parent, so the root's layout params come from the list.
        return (RelativeLayout) inflater.inflate(R.layout.item_device_group, null);
    }

    /**
     * 返回选中的设备并关闭界面
     *
     * @param dev 选中的设备
     */
    private void returnSelectedDevice(Device dev) {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        ArrayList<Device> devices = new ArrayList<Device>();
        devices.add(dev);
        // The single device is wrapped in a list under "selectedDevices" and posted with result
        // code 201. Nothing happens when the context is not an Activity.
        bundle.putSerializable("selectedDevices", devices);

        intent.putExtras(bundle);
        Context context1 = this.context;
        if (context1 instanceof Activity) {
            ((Activity) context).setResult(201, intent);
            ((Activity) context).finish();
        }
    }

    /**
     * Applies one select-all or deselect-all decision to every channel of a group.
     */
    class GroupCheckListener implements View.OnClickListener {
        private int groupIndex;

        GroupCheckListener(int groupIndex) {
            this.groupIndex = groupIndex;
        }

        /**
         * The toggle runs before paused is read, so paused now means "select all". Example: with 3
         * of 5 channels selected, getGroupView set paused true; this click turns it false, and all
         * 5 channels are deselected.
         */
        @Override
        public void onClick(View v) {
            // 取反切换是否选中
            groups.get(groupIndex).togglePaused();
            int count = groups.get(groupIndex).count();
            // 取选中状态,决定是否全选
            boolean paused = groups.get(groupIndex).isPaused();

            // The type-4 skip applies only when selecting, so deselecting clears those channels
            // too; a nonzero selectMode includes them both ways.
            for (int i = 0; i < count; i++) {// 当前组
                DeviceLink channel = getChild(groupIndex, i);
                // selectMode为0时,全选分组不改变类型为4的通道
                if (!(paused && channel.getDevice().channelType == 4 && selectMode == 0)) {
                    channel.setOpened(paused, true);
                }
            }
            // Rebinds both the group checkbox and the child rows to the new channel states.
            notifyDataSetChanged();
        }
    }

    /**
     * The group and child positions are captured at bind time; a rebind after the data changes
     * replaces the listener.
     */
    public class ChildCheckListener implements View.OnClickListener {
        private int groupIndex;
        private int childIndex;

        ChildCheckListener(int groupIndex, int childIndex) {
            this.groupIndex = groupIndex;
            this.childIndex = childIndex;
        }

        @Override
        public void onClick(View v) {
            toggleChannel(childIndex, groupIndex);
        }
    }

    /**
     * Tag holder for grid-mode child views; its type marks a view as built from the grid layout.
     */
    static class ChannelGridHolder {
        GridView grid;
    }

    /**
     * Tag holder for mode-0 child rows; its type marks a view as built from the row layout.
     */
    static class DeviceItemHolder {
        CheckBox checkBox;
        ImageView icon;
        TextView nameText;
    }

    /**
     * The argument order is child then group, the reverse of getChild; every caller here passes
     * them in that order.
     */
    public void toggleChannel(int childPos, int groupPos) {
        DeviceLink p = getChild(groupPos, childPos);
        p.toggle();
        notifyDataSetChanged();
    }

    public void setSelectMode(int selectMode) {
        // Needs no redraw; the value is read on the next group checkbox click.
        this.selectMode = selectMode;
    }

}
