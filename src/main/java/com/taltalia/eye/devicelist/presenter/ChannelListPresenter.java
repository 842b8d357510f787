package com.taltalia.eye.devicelist.presenter;

import com.taltalia.eye.device.ChannelItem;
import com.taltalia.eye.devicelist.contract.ChannelListContract;
import com.taltalia.eye.devicelist.contract.ChannelListModel;
import com.taltalia.eye.devicelist.contract.ChannelListView;

import java.util.ArrayList;

import mvp.base.core.presenter.BasePresenter;

public class ChannelListPresenter extends BasePresenter<ChannelListView, ChannelListModel> implements ChannelListContract {

    private ArrayList<ChannelItem> channels = new ArrayList<>();

    public ChannelListPresenter(ChannelListView view, ChannelListModel model) {
        super(view, model);
    }

    /**
     * Reuses and returns the same list instance on every call, so a caller holding an earlier
     * result sees it cleared; in playback mode the result is always empty.
     */
    public ArrayList<ChannelItem> loadChannels(boolean playBack) {
        channels.clear();
        if (!playBack) channels.addAll(getView().getChannelList());
        return channels;
    }
}
