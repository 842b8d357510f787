/*
 * Presenter binding a settings entity to the channel selection view, adding nothing beyond the
 * base presenter's constructor.
 */
package com.taltalia.eye.presenter;

import com.taltalia.eye.devicemodule.contract.SelectChannelView;
import com.taltalia.eye.devicemodule.contract.SettingsEntity;

import com.velvelix.mvpart.base.BasePresenter;

public class SelectChannelPresenter extends BasePresenter<SettingsEntity, SelectChannelView> {

    public SelectChannelPresenter(SettingsEntity settingsEntity, SelectChannelView selectChannelView) {
        super(settingsEntity, selectChannelView);
    }
}
