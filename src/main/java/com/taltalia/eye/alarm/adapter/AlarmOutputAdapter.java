/*
 * Binds a list of AlarmOutput objects to rows that show each output's name and, on a button, the
 * label of its current option. Labels come from a string array resource read once in the
 * constructor and are indexed directly by the option value. Tapping a row's button opens a popup
 * with three choices; choosing one writes option 0, 1 or 2 into the same AlarmOutput object held
 * in the list, redraws the list, closes the popup and then passes the changed object to the
 * AlarmOutputListener.
 */
package com.taltalia.eye.alarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.taltalia.eye.device.AlarmOutput;
import com.taltalia.eye.publico.listener.impl.AlarmOutputListener;

import java.util.List;

/**
 * 报警输出适配器
 */
public class AlarmOutputAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, and read on every getCount and getView call, so changes to it
     * only show after notifyDataSetChanged.
     */
    private List<AlarmOutput> alarmOutputs;
    private Context context;
    private LayoutInflater inflater;
    private AlarmOutputListener listener;
    private ViewHolder holder;
    /**
     * Indexed by AlarmOutput.getOption(); the popup reads entries 0, 1 and 2, so the array needs
     * at least three entries, and an option outside its range makes getView throw
     * ArrayIndexOutOfBoundsException.
     */
    private String[] optionLabels;

    public AlarmOutputAdapter(List<AlarmOutput> alarmOutputs, Context context, AlarmOutputListener listener) {
        this.alarmOutputs = alarmOutputs;
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        optionLabels = context.getResources().getStringArray(R.array.alarm_output_Set);
    }

    @Override
    public int getCount() {
        return alarmOutputs.size();
    }

    @Override
    public Object getItem(int position) {
        return alarmOutputs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        holder = null;
        final AlarmOutput alarmOutput = alarmOutputs.get(position);

        // A null convertView means a fresh row, whose child views are looked up once and cached in
        // a ViewHolder stored as the tag; recycled rows take that holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_alarmoutput, parent, false);
            holder = new ViewHolder();

            holder.deviceNameView = (TextView) convertView.findViewById(R.id.tv_alarm_device_name);
            holder.settingsButton = (Button) convertView.findViewById(R.id.btn_alarm_out_settings);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.deviceNameView.setText(alarmOutput.getName());
        holder.settingsButton.setText(optionLabels[alarmOutput.getOption()]);
        // Set again on each bind because a recycled row may now show another position; it captures
        // this bind's AlarmOutput and position.
        holder.settingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showOutputPopup(v, alarmOutput, position);
            }
        });

        return convertView;
    }

    /**
     * 弹出输出处理window
     * @param v
     */
    private void showOutputPopup(View v, final AlarmOutput alarmOutput, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.alarm_out_popwindows, null);
        Button btnSchedule = (Button) view.findViewById(R.id.btn_alarm_out_schedule);
        Button btnManual = (Button) view.findViewById(R.id.btn_alarm_out_manual);
        Button btnStop = (Button) view.findViewById(R.id.btn_alarm_out_stop);
        btnSchedule.setText(optionLabels[0]);
        btnManual.setText(optionLabels[1]);
        btnStop.setText(optionLabels[2]);

        // The last argument makes the popup focusable, so it takes input while shown.
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setTouchable(true);
        // 设置window里监听器（监听非popup
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the popup's normal handling instead of
                // consuming it here.
                return false;
            }
        });
        popup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pop_shape_out));

        // shift the popup upwards by at most three row heights
        if (position < 3) {
            // The popup opens below the button, moved up by (position + 1) button heights, capped
            // at three; with 100-pixel buttons, position 1 gives -200 and position 7 gives -300.
            int yoff = -(v.getHeight() * (position + 1));
            popup.showAsDropDown(v, 0, yoff);
        } else {
            int yoff = -(v.getHeight() * 3);
            popup.showAsDropDown(v, 0, yoff);
        }

        // Each of the three buttons runs the same sequence: store its option, redraw so the row's
        // button shows the new label, close the popup, and only then tell the listener, which gets
        // the already updated object.
        btnSchedule.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alarmOutput.setOption(0);
                notifyDataSetChanged();
                popup.dismiss();
                AlarmOutputAdapter.this.listener.onAlarmOutputChanged(alarmOutput);
            }

        });
        btnManual.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alarmOutput.setOption(1);
                notifyDataSetChanged();
                popup.dismiss();
                AlarmOutputAdapter.this.listener.onAlarmOutputChanged(alarmOutput);
            }
        });
        btnStop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alarmOutput.setOption(2);
                notifyDataSetChanged();
                popup.dismiss();
                AlarmOutputAdapter.this.listener.onAlarmOutputChanged(alarmOutput);
            }
        });
    }

    private class ViewHolder {
        private TextView deviceNameView;
        private Button settingsButton;
    }

}
