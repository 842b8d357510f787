/*
 * Supplies the record types that the playback search screen lists, taken from the model.
 */
package com.taltalia.eye.playback.presenter;

import com.taltalia.eye.device.ChannelItem;
import com.taltalia.eye.devicelist.contract.ChannelListContract;
import com.taltalia.eye.playback.contract.ChannelListView;
import com.taltalia.eye.playback.contract.SelectSearchParamView;

import java.util.ArrayList;

import com.velvelix.mvpart.base.BasePresenter;

public class SelectSearchParamPresenter extends BasePresenter<ChannelListView, SelectSearchParamView> implements ChannelListContract {

    /**
     * One list is reused: each loadChannels call clears and refills it and returns the same
     * instance, so an earlier result changes too.
     */
    private ArrayList<ChannelItem> channels = new ArrayList<>();

    public SelectSearchParamPresenter(ChannelListView view, SelectSearchParamView model) {
        super(view, model);
    }

    public ArrayList<ChannelItem> loadChannels(boolean playBack) {
        channels.clear();
        // With playBack true the list stays empty; otherwise it gets every type the model returns.
        if (!playBack) channels.addAll(getModel().getChannelTypes());
        return channels;
    }
}
