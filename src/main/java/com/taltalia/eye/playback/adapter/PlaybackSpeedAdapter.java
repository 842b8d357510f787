/*
 * Turns an array of playback speeds into list rows, one text row per speed. The row whose speed
 * matches the selected one is drawn in blue. Rows are recycled through a holder kept in each
 * view's tag, so inflating the layout and looking up the text view happen only when a row is
 * created.
 */
package com.taltalia.eye.playback.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.taltalia.eye.playback.model2.PlaybackSpeed;

public class PlaybackSpeedAdapter extends BaseAdapter {
    private Context context;
    private PlaybackSpeed[] speeds;
    //当前选中的倍速
    private PlaybackSpeed selected;

    public PlaybackSpeedAdapter(Context context, PlaybackSpeed[] speeds, PlaybackSpeed selected) {
        this.context = context;
        this.speeds = speeds;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return speeds.length;
    }

    @Override
    public PlaybackSpeed getItem(int position) {
        if (speeds == null) {
            return PlaybackSpeed.NORMAL;
        }
        return speeds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new row must be built; otherwise the holder saved in its tag
        // is reused, so findViewById is not run again on scroll.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.playback_list_item_speed, null);
            holder.speedText = (TextView) convertView.findViewById(R.id.playback_tv_speed_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PlaybackSpeed speed = getItem(position);
        holder.speedText.setText(speed.getLabel());
        //选中的倍速用蓝色
        boolean isSelected = speed.matches(selected);
        int resColor = isSelected ? R.color.public_text_blue : R.color.public_text;
        int color = context.getResources().getColor(resColor);
        holder.speedText.setTextColor(color);
        return convertView;
    }


    static class ViewHolder {
        TextView speedText;
    }

}
