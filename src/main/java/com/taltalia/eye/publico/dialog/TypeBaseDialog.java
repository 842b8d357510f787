/*
 * Base fragment for a titled list screen. initData reads a "title" argument and shows it with a
 * back button, or presses back on the activity when no arguments were given. initView gives the
 * bound RecyclerView a vertical linear layout and an adapter over the types list, which starts
 * empty.
 */
package com.taltalia.eye.publico.dialog;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.velvelix.mvpart.base.ActivityConfig;

import butterknife.BindView;

import com.dorbenix.eye.R;
import com.taltalia.eye.device.ChannelItem;
import com.taltalia.eye.publico.adapter.TypeBaseAdapter;
import com.taltalia.eye.publico.base.TitlebarBaseFragment;

import java.util.ArrayList;

public class TypeBaseDialog extends TitlebarBaseFragment {

    @BindView(R.id.publico_rv_type_list)
    protected RecyclerView rvTypeList;

    /**
     * Handed to the adapter in initView and empty at construction, so the list shows no rows until
     * items are added to it.
     */
    protected ArrayList<ChannelItem> types = new ArrayList<>();
    protected TypeBaseAdapter adapter;

    @Override
    public ActivityConfig createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.publico_dialog_type_select;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (getArguments() != null){
            String title = getArguments().getString("title");
            getArguments().getInt("type", -1);
            setTitleWithBack(title);
        } else {
            // getActivity returns null once the fragment is detached; in that case nothing is done
            // and the screen simply stays without a title.
            if (getActivity() != null){
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public void initView() {
        rvTypeList.setLayoutManager(new LinearLayoutManager(context));
        adapter = new TypeBaseAdapter<>(R.layout.publico_list_item_type, types);
        rvTypeList.setAdapter(adapter);
    }

    @Override
    public void initListener() {

    }

}
