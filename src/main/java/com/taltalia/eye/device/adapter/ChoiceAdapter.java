/*
 * Backs a single-choice list of text rows in which only the row at selectedPosition shows its
 * right-hand icon. Labels come from the items array, and the row count is its length.
 */
package com.taltalia.eye.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbenix.eye.R;

public class ChoiceAdapter extends BaseAdapter {
    private String[] items;
    private int[] values;
    private Context context;
    private ChoiceViewHolder holder;
    /**
     * Public so the choice can be moved after construction. A value outside the row range leaves
     * every icon hidden, and a change shows when rows are next bound.
     */
    public int selectedPosition;
    private class ChoiceViewHolder {
        private TextView text;
        private ImageView icon;
    }

    public ChoiceAdapter(Context context, String[] items, int selectedPosition) {
        this.context = context;
        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public String getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder field is reset and refilled on every call, so it only ever refers to the row
        // being bound.
        holder = null;
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adddev_dialog_item,
                    parent, false);
			holder = new ChoiceViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.tv_left);
			holder.icon = (ImageView)convertView.findViewById(R.id.iv_right);
            convertView.setTag(holder);
        } else {
            holder = (ChoiceViewHolder)convertView.getTag();
        }

        if(items == null) {
            holder.text.setText(values[position] + "");
        } else {
			holder.text.setText(items[position]);
		}

        // 選中值用視圖中的img來標識
        if (selectedPosition == position) {
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        return convertView;
    }


}
