/*
 * ListView adapter over three parallel arrays indexed by row. The row count comes from titles
 * alone, so iconIds and statusTexts must be at least as long or getView throws
 * ArrayIndexOutOfBounds. Each row is inflated once and then reused through a ViewHolder kept as
 * the view's tag.
 */
package com.taltalia.eye.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbenix.eye.R;

/**
 * Rows of the about screen: a title, a status text and an icon; icon 0 shows none.
 */
public class FeatureAdapter extends BaseAdapter {
    private Context context;
    private String[] titles;
    private int[] iconIds;
    private String[] statusTexts;

    public FeatureAdapter(Context context, String[] titles, int[] iconIds, String[] statusTexts) {
        this.context = context;
        this.titles = titles;
        this.iconIds = iconIds;
        this.statusTexts = statusTexts;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public String getItem(int i) {
        // Returns the title only; a row's status and icon are reachable only through the arrays.
        return titles[i];
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids follow array order and shift if the arrays
        // are reordered.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup root) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflates against the parent for its layout params but without attaching, because the
            // ListView adds the returned row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.about_list_item_feature, root, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_feature_title);
            holder.status = (TextView) convertView.findViewById(R.id.tv_feature_status);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_feature_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(titles[position]);
        holder.status.setText(statusTexts[position]);
        // A recycled row may still show another row's icon, so an id of 0 must clear the image
        // explicitly rather than leave it untouched.
        if (iconIds[position] != 0) {
            holder.icon.setImageResource(iconIds[position]);
        } else {
            holder.icon.setImageDrawable(null);
        }
        return convertView;
    }

    /**
     * Holds the three child views found once per inflated row, so reuse skips findViewById.
     */
    private class ViewHolder {
        private TextView title;
        private TextView status;
        private ImageView icon;
    }
}
