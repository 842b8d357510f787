/*
 * Backs an alarm list grouped under sticky section headers. Each row shows an AlarmRecord's time,
 * parent device name, channel or port text and an event label, and each header shows the record's
 * YM text. Rows are grouped by the record's section value, which both getHeaderId and
 * getSectionForPosition return. The list passed in is kept by reference, so clearAlarms and
 * removeAlarms change the caller's list as well as deleting from DeviceDao. A tap on a row's
 * select icon goes to the registered ItemSelectorListener with that row's label and record.
 */
package com.taltalia.eye.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.ClickUtil;
import com.taltalia.eye.callback.ItemSelectorListener;
import com.taltalia.eye.db.DeviceDao;
import com.taltalia.eye.device.AlarmRecord;
import com.taltalia.eye.device.ListMode;
import com.taltalia.eye.publico.widget.stickygridheaders.StickyHeaderAdapter;

import java.util.ArrayList;
import java.util.List;

public class AlarmListAdapter extends BaseAdapter implements StickyHeaderAdapter, SectionIndexer {

    private Context context;
    private LayoutInflater inflater;
    private List<AlarmRecord> alarms = new ArrayList<>();
    /**
     * Emptied by clearSelection, which removeAlarms also calls.
     */
    private SparseArray<Object> selectedAlarms = new SparseArray<>();
    private ItemSelectorListener itemSelectorListener;
    /**
     * Shared across getView calls and reassigned on each one, so it holds the holder of the row
     * bound last.
     */
    private ItemHolder viewHolder;

    public AlarmListAdapter(Context context, List<AlarmRecord> alarms, ListMode listMode) {
        this.context = context;
        this.alarms = alarms;
        inflater = LayoutInflater.from(context);
    }

    public void clearSelection() {
        selectedAlarms.clear();
    }

    public void clearAlarms() {
        // Empties the list in place rather than replacing it, so the caller's list is emptied too,
        // then calls DeviceDao.clearAlarms before refreshing.
        alarms.removeAll(alarms);
        DeviceDao deviceDao = DeviceDao.getInstance(context);
        deviceDao.clearAlarms();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return alarms.size();
    }

    @Override
    public int getSectionForPosition(int position) {
        // A position past the end maps to section 0 instead of throwing.
        if (position < getCount())
            return getItem(position).getSection();
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row reuses the ItemHolder stored in its view tag; a new row inflates the
        // layout and stores a fresh holder.
        viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_alarmlist, parent, false);

            viewHolder = new ItemHolder();

            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.devNameText = (TextView) convertView.findViewById(R.id.tv_devname);
            viewHolder.channelNameText = (TextView) convertView.findViewById(R.id.tv_channelname);
            viewHolder.alarmTypeText = (TextView) convertView.findViewById(R.id.tv_alarmtype);
            viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.img_item_alarm_select);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemHolder) convertView.getTag();
        }

        final AlarmRecord record = getItem(position);

        int event = record.getAlarm_event();
        // Event codes map to string resources, and codes 5 and 33 share one label. Any code not
        // listed leaves the label empty.
        String action = "";
        if (event == 2) action = context.getString(R.string.channel_type3);
        else if (event == 3) action = context.getString(R.string.ALARM_TYPE_VIDEO_BLIND);
        else if (event == 4) action = context.getString(R.string.ALARM_TYPE_VIDEO_LOSS);
        else if (event == 10) action = context.getString(R.string.ALARM_TYPE_VIDEO_CROSS);
        else if (event == 11) action = context.getString(R.string.ALARM_TYPE_VIDEO_AREA);
        else if (event == 5) action = context.getString(R.string.channel_type4);
        else if (event == 12) action = context.getString(R.string.alarm_type_in);
        else if (event == 13) action = context.getString(R.string.alarm_type_out);
        else if (event == 14) action = context.getString(R.string.alarm_type_foget);
        else if (event == 15) action = context.getString(R.string.alarm_type_pickup);
        else if (event == 16) action = context.getString(R.string.alarm_type_move);
        else if (event == 17) action = context.getString(R.string.alarm_type_face);
        else if (event == 19) action = context.getString(R.string.alarm_type_loitering);
        else if (event == 20) action = context.getString(R.string.alarm_type_forbidden_parking);
        else if (event == 21) action = context.getString(R.string.alarm_type_gathering);
        else if (event == 33) action = context.getString(R.string.channel_type4);
        else if (event == 34) action = context.getString(R.string.alarm_type_human);
        else if (event == 36) action = context.getString(R.string.alarm_type_vehicle);
        else if (event == 35) action = context.getString(R.string.alarm_type_license_plate);

        final String alarmType = action;

        viewHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps for which ClickUtil.isFastClick returns true are ignored. The listener is
                // called without a null check, so setOnItemSelectorListener must be called before
                // any tap.
                if (ClickUtil.isFastClick(v.getId())) return;
                itemSelectorListener.onItemSelected(alarmType, record);
            }
        });

        String time = record.getAlarm_id();
        // The row uses the first color and select icon only when DeviceDao.getAlarm returns
        // exactly the record's alarm id. A null or different value gives the second color and
        // icon. Every text view in the row takes the chosen color.
        String red = DeviceDao.getInstance(context).getAlarm(time);
        int color;
        if (null != red) {
            if (red.equals(time)) {
                color = Color.parseColor("#767575");
                viewHolder.selectIcon.setBackgroundResource(R.drawable.ico_alarminfor_select);
            } else {
                color = Color.parseColor("#ee1d24");
                viewHolder.selectIcon.setBackgroundResource(R.drawable.ico_alarminfor_select_pre);
            }
        } else {
            color = Color.parseColor("#ee1d24");
            viewHolder.selectIcon.setBackgroundResource(R.drawable.ico_alarminfor_select_pre);
        }

        // For event 33 the channel column shows the port label plus the number extracted from the
        // alarm info, instead of the device name.
        boolean isNVR = event == 33;
        viewHolder.timeText.setText(record.getTime());
        viewHolder.timeText.setTextColor(color);
        viewHolder.devNameText.setText(record.getDev_parent_name());
        viewHolder.devNameText.setTextColor(color);
        String alarmInfo = isNVR ? context.getString(R.string.dev_port) + " : " + extractAlarmNumber(record.getAlarm_info()) : record.getDev_name();
        viewHolder.channelNameText.setText(alarmInfo);
        viewHolder.channelNameText.setTextColor(color);
        viewHolder.alarmTypeText.setText(action);
        viewHolder.alarmTypeText.setTextColor(color);
        return convertView;

    }

    public void setOnItemSelectorListener(ItemSelectorListener itemSelectorListener) {
        this.itemSelectorListener = itemSelectorListener;
    }

    /**
     * Replaces the list reference without notifying, so the caller has to call
     * notifyDataSetChanged afterwards.
     */
    public void setAlarms(List<AlarmRecord> alarms) {
        this.alarms = alarms;
    }

    @Override
    public AlarmRecord getItem(int position) {
        return alarms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each selected record removes at most one list entry: the first one whose time, device name
     * and event code all match. That entry is also deleted from DeviceDao by its alarm id. The
     * passed SparseArray and the selection are then cleared and the list is refreshed.
     */
    public void removeAlarms(SparseArray<AlarmRecord> array) {
        int size = array.size();
        for (int j = 0; j < size; j++) {
            AlarmRecord record = array.valueAt(j);
            String time = record.getTime();
            String record_devname = record.getDev_name();
            int event = record.getAlarm_event();
            for (int i = 0; i < alarms.size(); i++) {
                AlarmRecord ar = alarms.get(i);
                // The loop breaks right after the removal, so the index shift that remove causes
                // never affects the rest of this scan.
                if (ar.getTime().equals(time) && ar.getDev_name().equals(record_devname) && ar.getAlarm_event() == event) {
                    alarms.remove(ar);
                    DeviceDao deviceDao = DeviceDao.getInstance(context);
                    deviceDao.deleteAlarm(ar.getAlarm_id());
                    break;
                }
            }
        }
        clearSelection();
        array.clear();
        notifyDataSetChanged();
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return 0;
    }

    static class HeaderHolder {
        TextView headerText;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = inflater.inflate(R.layout.item_alarm_header, parent, false);
            holder.headerText = (TextView) convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        AlarmRecord record = getItem(position);
        // The header text is read straight from the record's YM field rather than derived from its
        // section value.
        String headerText = record.YM;
        holder.headerText.setText(headerText);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        if (position < getCount())
            return getItem(position).getSection();
        return 0;
    }

    public static class ItemHolder {
        private TextView timeText;
        private TextView devNameText;
        private TextView channelNameText;
        private TextView alarmTypeText;
        private ImageView selectIcon;
    }

    /**
     * Returns the text after num= in the first ';'-separated part that contains it, so
     * a=1;num=3;b=2 gives 3. Every num= in that part is removed, so xnum=5 gives x5. Empty or
     * unmatched input gives an empty result.
     */
    private String extractAlarmNumber(String alarmInfo) {
        String result = "";
        if (!TextUtils.isEmpty(alarmInfo)) {
            String[] splits = alarmInfo.split(";");
            for (int i = 0; i < splits.length; i++) {
                String split = splits[i];
                if (split.contains("num=")) {
                    result = split.replace("num=", "");
                    break;
                }
            }
        }
        return result;
    }
}
