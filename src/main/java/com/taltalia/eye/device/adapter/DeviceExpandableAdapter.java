/*
 * Drives a two-level expandable list in which each group is an ItemCursor and each child is a
 * DeviceLink channel. In multi-window mode the user can tick channels one by one or a whole group
 * at once. setGroups must be called before the list asks for counts, since groups starts out null.
 * A child click flips that link, and a group click sets every child through setOpened. Both then
 * call notifyDataSetChanged, so getGroupView runs again, rebuilds the group box from the cursor
 * and stores it with setPaused for the next group click to read.
 */
package com.taltalia.eye.device.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.g;
import com.velvelix.mvpart.util.p;
import com.taltalia.eye.App;
import com.taltalia.eye.device.choice.PlayWindowMode;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.device.DeviceLink;
import com.taltalia.eye.device.ItemCursor;
import com.taltalia.eye.device.PlayNode;
import com.taltalia.eye.publico.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Deprecated
@SuppressLint("InflateParams")
public class DeviceExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Null until setGroups. Every count and lookup method reads this list directly, so positions
     * refer to whichever list was set last.
     */
    private List<ItemCursor> groups;
    public int indent;// 縮進,
    /**
     * Left padding for group rows. Child rows add indent on top of it, so they sit further right.
     */
    private int paddingLevel = 0;
    private String rootPath;
    private String currentPath;
    private LayoutInflater inflater;
    private PlayWindowMode mode;
    /**
     * Channels drawn with the collected status icons. Null or an empty list means none are marked.
     */
    private ArrayList<DeviceLink> checkedChannels = null;

    public DeviceExpandableAdapter(Context context, int paddingLevel, PlayWindowMode mode) {
        this.context = context;
        this.paddingLevel = paddingLevel;
        this.mode = mode;
        rootPath = p.d(context);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        indent = g.a(context, 30.0F);
    }


    @Override
    public DeviceLink getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).itemAt(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Both factory methods inflate with the inflater built in the constructor and with no parent
     * view.
     */
    public RelativeLayout createGroupView(Context context) {
        RelativeLayout view = (RelativeLayout) inflater.inflate(
                R.layout.item_alarm_device_group, null);
        return view;
    }

    public RelativeLayout createChildView(Context context) {
        RelativeLayout view = (RelativeLayout) inflater.inflate(
                R.layout.item_alarm_child_device, null);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        DeviceLink child = getChild(groupPosition, childPosition);
        ItemCursor ds = getGroup(groupPosition);
        if (convertView == null) {
            convertView = createChildView(context);
        }

        // Set on every bind, so a recycled row always gets paddingLevel plus indent, wherever it
        // was used before.
        convertView.setPadding(paddingLevel + indent, 0, 0, 0);

        final CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_item_device);
        final TextView tv = (TextView) convertView.findViewById(R.id.tv_item_device);
        final TextView tvSub = (TextView) convertView.findViewById(R.id.tv_sub_item_device);
        final TextView tvIfOnLine = (TextView) convertView.findViewById(R.id.tvIfOnLine);
        final ImageView ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
        final ImageView ivDevType = (ImageView) convertView.findViewById(R.id.iv_dev_type_status);
        Device device = child.getDevice();
        // The group's mode device lends its ucDevState to this channel's PlayNode, modifying the
        // shared Device, before isShowOnLine is asked below.
        if (ds.getMode() != null) {
            device.getPlaynode().node.ucDevState = ds.getMode().getPlaynode().node.ucDevState;
        }
        // The album folder is rootPath plus the device name and a slash, so a file name can be
        // appended directly. The field is overwritten on each child bind and is only read inside
        // this method.
        currentPath = rootPath + device.getDevicename().toString()
                + "/";

        if (device.getPlaynode().isShowOnLine()) {
            if (hasCheckedChannels() && checkedChannels.contains(child)) {
                ivDevType.setImageResource(R.drawable.devicelist_icon_channelcollectonline);
            } else {
                ivDevType.setImageResource(R.drawable.devicelist_icon_channelonline);
            }

            // Takes the first name File.list reports, whose order is unspecified, decodes it at
            // half size and centre-crops it to 100 by 100.
            if (!PathUtil.isEmptyDir(currentPath)) {
                File f = new File(currentPath);
                String[] str = f.list();
                File f1 = new File(currentPath + str[0]);
                String pic1Path = currentPath + f1.getName();
                Bitmap pic1Bitmap = BitmapFactory.decodeFile(pic1Path,
                        this.createThumbnailOptions(2));
                Bitmap pic1Bm = ThumbnailUtils.extractThumbnail(pic1Bitmap, 100,
                        100);
                ivPic.setImageBitmap(pic1Bm);
            }else{
                ivPic.setImageResource(R.drawable.dev_adapter_online);
            }

            tvIfOnLine.setText(R.string.online_device);
        } else {
            if (hasCheckedChannels() && checkedChannels.contains(child)) {
                ivDevType.setImageResource(R.drawable.device_btn_collect_channel_list);
            } else {
                ivDevType.setImageResource(R.drawable.devicelist_icon_channel);
            }
            tvIfOnLine.setText(R.string.offline_dev);
            ivPic.setImageResource(R.drawable.dev_adapter_offline);
        }

        // Groups with a mode device show just the channel name. Groups without one, drawn with the
        // collect-file icon, mix channels from several devices. For those, the parent device's
        // name becomes the title and the channel name the subtitle. The parent name is found in
        // App.sessionMap by parentDevId, so that id must be present there, because the lookup
        // result is used without a null check.
        if (ds.getMode() != null) {
            tvSub.setVisibility(View.GONE);
            tv.setText(child.getDevice().getDevicename());
        } else {
            String parentDevId = device.getParentDevId();
            Device parentDevice = App.sessionMap.get(parentDevId);
            String grandparentName = parentDevice.getDevicename();
            tvSub.setVisibility(View.VISIBLE);
            tvSub.setText(child.getDevice().getDevicename());
            tv.setText(grandparentName);
        }

        if (mode == PlayWindowMode.SINGLE) {
            cb.setVisibility(View.GONE);
        } else {
            cb.setVisibility(View.VISIBLE);
            cb.setChecked(child.isActive());
            // The listener is replaced on each bind, so it carries this row's current positions
            // rather than those of the view's earlier use.
            cb.setOnClickListener(new ChildCheckListener(groupPosition,
                    childPosition));
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).count();
    }

    @Override
    public ItemCursor getGroup(int groupPosition) {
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
        ItemCursor ds = getGroup(groupPosition);
        if (convertView == null) {
            convertView = createGroupView(context);
        }
        RelativeLayout rlDevListItem = (RelativeLayout) convertView
                .findViewById(R.id.rl_devlist_item);
        rlDevListItem.setPadding(paddingLevel, 0, 0, 0);
        CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_item_device);
        TextView group_txt = (TextView) convertView
                .findViewById(R.id.tv_item_device);
        group_txt.setText(ds.getTag());

        ImageView img = (ImageView) convertView
                .findViewById(R.id.iv_groupindicator);
        ImageView img_dvr = (ImageView) convertView
                .findViewById(R.id.iv_dev_type_status);
        if (isExpanded) {
            img.setImageResource(R.drawable.icon_arrowlistdown);
        } else {
            img.setImageResource(R.drawable.icon_arrowlistright);
        }
        // A DVR or camera node gets the DVR icons; otherwise a directory device gets the IPC
        // icons, each in an online or offline form. No mode device means a collected group. When
        // none of these match, img_dvr keeps the image it already had.
        Device group = ds.getMode();
        if (group != null) {
            PlayNode node = group.getPlaynode();
            if (node.IsDvr() || node.isCamera()) {
                if (node.isShowOnLine()) {
                    img_dvr.setImageResource(R.drawable.devicelist_icon_devicdvr_on);
                } else {
                    img_dvr.setImageResource(R.drawable.devicelist_icon_devicdvr);
                }
            } else if (group.isDirectory()) {
                if (node.isShowOnLine()) {
                    img_dvr.setImageResource(R.drawable.devicelist_icon_deviceipc_on);
                } else {
                    img_dvr.setImageResource(R.drawable.devicelist_icon_deviceipc);
                }
            }
        } else {
            img_dvr.setImageResource(R.drawable.devicelist_icon_collectfile2);
        }


        if (mode == PlayWindowMode.SINGLE) {
            cb.setVisibility(View.GONE);
        } else {
            cb.setVisibility(View.VISIBLE);
            Drawable drawable = null;
            // The group box compares getIndex with count. With a count of 4, an index of 4 gives
            // the all drawable and a tick, 2 gives the partial drawable and still a tick, and 0
            // gives the empty drawable and no tick. An empty group (0 and 0) falls to the last
            // case. An index below 0 or above count matches none of them, so the drawable is null
            // and the tick is left as it was.
            int ns = ds.getIndex();
            int count = ds.count();
            boolean paused = false;
            if (ns == count && count != 0) {
                drawable = context.getResources().getDrawable(R.drawable.btn_singlebox_all);
                cb.setChecked(true);
                paused = true;
            } else if (ns > 0 && ns < count) {
                cb.setChecked(true);
                drawable = context.getResources().getDrawable(R.drawable.btn_singlebox_notall);
                paused = true;
            } else if (ns == 0) {
                cb.setChecked(false);
                drawable = context.getResources().getDrawable(R.drawable.btn_singlebox_n);
            }

            // Stores whether the box counts as ticked. GroupCheckListener flips this value and
            // pushes it to every child, so a group click depends on this row having been bound
            // first.
            ds.setPaused(paused);
            cb.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            cb.setOnClickListener(new GroupCheckListener(groupPosition));
        }

        return convertView;
    }

    public List<ItemCursor> getGroups() {
        return groups;
    }

    public void setGroups(List<ItemCursor> groups) {
        this.groups = groups;
    }

    public boolean hasCheckedChannels() {
        return checkedChannels != null && checkedChannels.size() > 0;
    }

    /**
     * The list is stored by reference, not copied, so later changes made by the caller show on the
     * next redraw. Pass null to clear all marks.
     */
    public void setCheckedChannels(ArrayList<DeviceLink> channels, List<ItemCursor> devices) {
        this.checkedChannels = channels;
    }

    private BitmapFactory.Options createThumbnailOptions(int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = sampleSize;
        return options;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Takes the child position first, the reverse of getChild. The redraw also refreshes the group
     * row, so its box follows the change.
     */
    public void toggleChildCheck(int childPosition, int groupPosition) {
        DeviceLink child = getChild(groupPosition, childPosition);
        child.toggle();
        this.notifyDataSetChanged();
    }

    class GroupCheckListener implements View.OnClickListener {

        private int groupPosition;

        GroupCheckListener(int groupPosition) {
            this.groupPosition = groupPosition;
        }

        @Override
        public void onClick(View v) {
            // Flip first, then read. A group drawn as all or some ticked (paused true) becomes
            // false, so every child gets setOpened(false, true). An unticked group becomes true,
            // and every child is opened.
            groups.get(groupPosition).togglePaused();
            int count = groups.get(groupPosition).count();
            boolean check = groups.get(groupPosition).isPaused();
            for (int i = 0; i < count; i++) {
                getChild(groupPosition, i).setOpened(check, true);
            }
            notifyDataSetChanged();
        }

    }

    class ChildCheckListener implements View.OnClickListener {

        private int childPosition;
        private int groupPosition;

        ChildCheckListener(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        public void onClick(View v) {
            toggleChildCheck(childPosition, groupPosition);
        }

    }
}
