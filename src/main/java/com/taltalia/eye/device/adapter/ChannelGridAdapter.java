/*
 * Fills a grid of channel cells from one ItemCursor, each with a thumbnail, a status icon, the
 * device name and, outside single-window mode, a checkbox. Rows come from the cursor's count and
 * itemAt. The collected-channel list and the window mode are read from the
 * DeviceExpandableAdapter2 passed in, so each redraw reflects that adapter's current state.
 */
package com.taltalia.eye.device.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.taltalia.eye.device.choice.PlayWindowMode;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.device.DeviceLink;
import com.taltalia.eye.device.ItemCursor;
import com.taltalia.eye.playback.device.PlayerControl;
import com.taltalia.eye.publico.util.FileUtil;

import java.io.File;

public class ChannelGridAdapter extends BaseAdapter {

    private Context context;
    /**
     * The cells' source. getCount and getItem read it on every call, so the grid shows changes to
     * it the next time it redraws.
     */
    private ItemCursor deviceGroup;
    private DeviceExpandableAdapter2 selection;

    public ChannelGridAdapter(Context context, ItemCursor deviceGroup, DeviceExpandableAdapter2 selection) {
        this.context = context;
        this.deviceGroup = deviceGroup;
        this.selection = selection;
    }

    @Override
    public int getCount() {
        return deviceGroup.count();
    }

    @Override
    public DeviceLink getItem(int position) {
        return deviceGroup.itemAt(position);
    }

    /**
     * Options for a reduced decode. An inSampleSize of 2 halves width and height, so a 1280 by 720
     * image decodes as 640 by 360, a quarter of the pixels, before it is cut down to the
     * thumbnail.
     */
    private BitmapFactory.Options createThumbnailOptions(int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = sampleSize;
        return options;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelViewHolder holder;
        // Holder reuse: a new cell is inflated and its four child views are looked up once, then
        // kept in the tag so recycled cells skip findViewById.
        if (convertView == null) {
            holder = new ChannelViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.device_grid_item_channel, null);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.device_iv_channel_thumbnail);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.device_cb_channel);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.device_iv_type_status);
            holder.nameView = (TextView) convertView.findViewById(R.id.device_tv_channel_name);
            convertView.setTag(holder);
        } else {
            holder = (ChannelViewHolder) convertView.getTag();
        }

        Device device = getItem(position).getDevice();
        // When the group has a mode device, its ucDevState is written into this channel's
        // PlayNode, changing the Device object itself. This happens before the online test that
        // follows.
        if (deviceGroup.getMode() != null) {
            device.getPlaynode().node.ucDevState = deviceGroup.getMode().getPlaynode().node.ucDevState;
        }
        String currentPath = PlayerControl.getAlbumDir(context, device.getDevicename());
        if (device.getPlaynode().isShowOnLine()) {
            // The collected icon is used only when the selection adapter has collected channels
            // and that list contains this DeviceLink, as judged by contains.
            if (selection.hasCollectedChannels() && selection.getCollectedChannels().contains(getItem(position))) {
                holder.statusIcon.setImageResource(R.drawable.devicelist_icon_channelcollectonline);
            } else {
                holder.statusIcon.setImageResource(R.drawable.devicelist_icon_channelonline);
            }
            // str[0] is whichever entry File.list returns first, and that order is unspecified, so
            // the picture shown is not fixed when the folder holds several. extractThumbnail
            // centre-crops and scales the half-size decode to 100 by 100.
            if (!FileUtil.isDirectoryEmpty(currentPath)) {
                File f = new File(currentPath);
                String[] str = f.list();
                File f1 = new File(currentPath + str[0]);
                String pic1Path = currentPath + f1.getName();
                Bitmap pic1Bitmap = BitmapFactory.decodeFile(pic1Path, createThumbnailOptions(2));
                Bitmap pic1Bm = ThumbnailUtils.extractThumbnail(pic1Bitmap, 100, 100);
                holder.thumbnail.setImageBitmap(pic1Bm);
            } else {
                holder.thumbnail.setImageResource(R.drawable.dev_adapter_online);
            }
        } else {
            if (selection.hasCollectedChannels() && selection.getCollectedChannels().contains(getItem(position))) {
                holder.statusIcon.setImageResource(R.drawable.device_btn_collect_channel_list);
            } else {
                holder.statusIcon.setImageResource(R.drawable.devicelist_icon_channel);
            }
            holder.thumbnail.setImageResource(R.drawable.dev_adapter_offline);
        }
        holder.nameView.setText(device.getDevicename());

        // Outside single-window mode the box mirrors the link's isActive flag. It is set on every
        // bind, so a recycled cell never keeps an old tick.
        if (selection.getSelectType() == PlayWindowMode.SINGLE) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(getItem(position).isActive());
        }
        return convertView;
    }

    static class ChannelViewHolder {
        ImageView thumbnail;
        CheckBox checkBox;
        ImageView statusIcon;
        TextView nameView;
    }

}
