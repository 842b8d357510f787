/*
 * Builds the main screen's menu list and forwards taps to the hosting MainActivity as a content
 * index. Whether the stored login is local decides which label and icon arrays are used: the local
 * variant has no alarm entry. onCreateView fills the label arrays and sets the separator position
 * before initView builds the adapter and initMenu binds it, so those steps must run in that order.
 * Each list has one blank separator row. Taps on it are ignored, and taps below it are shifted up
 * by one so the activity gets indexes that skip the separator.
 */
package com.dorbenix.eye.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorbenix.eye.R;
import com.dorbenix.eye.activity.MainActivity;
import com.dorbenix.eye.adapter.MenuAdapter;
import com.dorbenix.eye.constants.Constants;
import com.dorbenix.eye.utils.SpUtil;

/**
 * 主界面的菜单
 * Fragment
 */
public class MenuFragment extends Fragment implements AdapterView.OnItemClickListener {


    private View mView;

    private MenuAdapter adapter;

    private MainActivity activity;


    /**
     * 菜单中空白分隔项的位置，点击时忽略
     */
    private static int specialPosition;

    private ListView lv;
    private String[] name;
    /**
     * Parallel to name entry by entry. The 0 at index 4 pairs with the blank label and marks the
     * separator row.
     */
    private int[] icon = new int[]{
            R.drawable.main_btn_liveview,
            R.drawable.main_btn_playback,
            R.drawable.main_btn_device,
            R.drawable.main_btn_alarm,
            0,
            R.drawable.main_btn_file,
            R.drawable.main_btn_setting,
            R.drawable.mian_btn_logout,
    };

    /**
     * Local-login variant without the alarm row, so its blank label and 0 icon sit at index 3
     * instead of 4.
     */
    private String[] nameFreeLog;
    private int[] iconFreeLog = new int[]{
            R.drawable.main_btn_liveview,
            R.drawable.main_btn_playback,
            R.drawable.main_btn_device,
            0,
            R.drawable.main_btn_file,
            R.drawable.main_btn_setting,
            R.drawable.mian_btn_logout,
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.menu_fragment, null);
        // The separator index must match the blank entry of whichever array pair initView picks.
        // It is 3 for nameFreeLog and 4 for name. The field is static, so the most recently
        // created instance sets it for all of them.
        specialPosition = SpUtil.getInstance(getActivity()).isLocalLogin() ? 3 : 4;
        name = new String[]{
                getString(R.string.real_preview_menu),
                getString(R.string.playback_menu),
                getString(R.string.devmmanager_menu),
                getString(R.string.alarmmanager_menu),
                "",
                getString(R.string.filemanager_menu),
                getString(R.string.localesetting_menu),
                getString(R.string.userlogout_menu),
        };
        nameFreeLog = new String[]{
                getString(R.string.real_preview_menu),
                getString(R.string.playback_menu),
                getString(R.string.devmmanager_menu),
                "",
                getString(R.string.filemanager_menu),
                getString(R.string.localesetting_menu),
                getString(R.string.userlogout_menu),
        };
        // initView needs name, nameFreeLog and specialPosition already set, and initMenu needs the
        // lv and adapter that initView assigns.
        initView();
        initMenu();
        return mView;
    }


    /**
     * 初始化菜单,绑定数据
     */
    private void initMenu() {
        lv.setAdapter(adapter);
    }

    /**
     * 初始化View
     */
    private void initView() {
        // The two branches find the same ListView and register the same click listener. They
        // differ only in the arrays given to the adapter.
        if (!SpUtil.getInstance(getActivity()).isLocalLogin()) {
            lv = (ListView) mView.findViewById(R.id.menu_list);
            adapter = new MenuAdapter(getActivity(), name, icon, specialPosition);
            lv.setOnItemClickListener(this);
        } else {
            lv = (ListView) mView.findViewById(R.id.menu_list);
            adapter = new MenuAdapter(getActivity(), nameFreeLog, iconFreeLog, specialPosition);
            lv.setOnItemClickListener(this);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The activity is fetched once, on the first tap, and reused after that.
        if (activity == null) {
            activity = (MainActivity) getActivity();
        }
        // This skips only the separator row. Example for a non-local login (separator 4): position
        // 2 becomes switchContent(2), position 4 does nothing, and position 5 (file manager)
        // becomes switchContent(4).
        if (position < specialPosition || position > specialPosition) {
            // This stores the raw list position, not the shifted index, before the list is
            // refreshed.
            Constants.rightMenuLastSelectedPosition = position;
            if (position > specialPosition) {
                activity.switchContent(position - 1);
            } else {
                activity.switchContent(position);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Null until onCreateView has run.
     */
    public MenuAdapter getAdapter() {
        return adapter;
    }
}
