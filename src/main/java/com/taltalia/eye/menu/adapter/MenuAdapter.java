/*
 * Renders the side menu list and highlights the row whose fragment tag matches the current tag.
 * The current tag and the alarm badge flag are static, so every adapter instance shares them.
 * setCurrentTag changes the highlight and redraws, while resetCurrentTag and setPushBadgeShown
 * only store state until the next redraw. getView tints each row's icon and adds a badge to the
 * right of the alarm row when alarm push is off and the badge flag is set.
 */
package com.taltalia.eye.menu.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorbenix.eye.R;
import com.taltalia.eye.App;
import com.taltalia.eye.menu.model.MenuItem;
import com.taltalia.eye.preview.view.fragment.PreviewFragment;
import com.taltalia.eye.publico.util.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter {
    /**
     * Starts as the preview fragment's tag, so that row is highlighted until another tag is set.
     */
    private static String fragmentTag = PreviewFragment.class.getSimpleName();//当前menu的fragmenttag
    public static boolean isAlarmNotification = false;


    private Context context;
    private List<MenuItem> list = new ArrayList<>();

    public MenuAdapter(Context context, List<MenuItem> list) {
        this.context = context;
        this.list = list;
    }

    public void setCurrentTag(String tag) {
        // A null or empty tag is ignored and the previous highlight stays.
        if (TextUtils.isEmpty(tag))
            return;
        fragmentTag = tag;
        notifyDataSetChanged();
    }

    public String getFragmentTag() {
        // A null tag, for example after resetCurrentTag(null), falls back to the preview
        // fragment's name.
        fragmentTag = fragmentTag == null ? PreviewFragment.class.getSimpleName() : fragmentTag;
        return fragmentTag;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MenuItem getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup root) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.main_list_item_menu, root, false);
            holder = new ViewHolder();
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_main_menu_item);
            holder.title = (CheckBox) convertView.findViewById(R.id.main_cb_menu_title);
            holder.badge = (ImageView) convertView.findViewById(R.id.iv_main_menu_version_new);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MenuItem item = getItem(position);
        // A null entry is left unbound and its recycled view is returned as it is.
        if (item == null)
            return convertView;


        // Falls back to the application context when none was given.
        if (context == null)
            context = App.getInstance();

        Drawable drawable = context.getResources().getDrawable(item.getIconRes());

        // This is checked on every bind, so changing the static tag moves the highlight at the
        // next redraw. For example, after setCurrentTag("AlarmFragment"), only the row whose item
        // tag is AlarmFragment is checked and gets white text and a white icon tint.
        if (getFragmentTag().equals(item.getFragmentTag())) {
            holder.container.setBackgroundResource(R.color.main_menu_bg_selected);
            holder.title.setTextColor(context.getResources().getColor(R.color.white));
            holder.title.setChecked(true);
            drawable.setColorFilter(context.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.container.setBackgroundResource(R.drawable.publico_selector_main_menu_bg);
            holder.title.setTextColor(context.getResources().getColor(R.color.main_menu_text));
            holder.title.setChecked(false);
            drawable.setColorFilter(context.getResources().getColor(R.color.transparent), PorterDuff.Mode.SRC_ATOP);
        }

        // 报警推送未开启时，报警菜单显示new小红点
        if (!(AppSettings.getInstance().isAlarmPushEnabled()) && "AlarmFragment".equals(item.getFragmentTag())) {
            // The badge needs both conditions: alarm push turned off in AppSettings and the flag
            // set by setPushBadgeShown(true).
            if (isAlarmNotification) {
                Drawable drawable1 = context.getResources().getDrawable(R.drawable.main_icon_new_alarm_push);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                holder.title.setCompoundDrawablesWithIntrinsicBounds(drawable, null, drawable1, null);
            } else {
                holder.title.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }

        } else {
            // Every other row, and the alarm row when push is on, is reset to the icon alone, so a
            // recycled view loses any badge left from an earlier row.
            holder.title.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        holder.title.setText(item.getTitle());
        return convertView;
    }

    /**
     * Unlike setCurrentTag, this accepts null or empty and does not redraw; callers must
     * refresh the list themselves.
     */
    public static void resetCurrentTag(String s) {
        fragmentTag = s;
    }

    //设置是否显示new小红点
    public static void setPushBadgeShown(boolean isNew) {
        // This does not redraw; the badge appears or disappears at the next getView.
        isAlarmNotification = isNew;
    }

    private class ViewHolder {
        private LinearLayout container;
        private CheckBox title;
        private ImageView badge;
    }
}
