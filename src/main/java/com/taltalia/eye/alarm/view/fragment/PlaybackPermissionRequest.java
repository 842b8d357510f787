/*
 * Callback for the playback permission request. When the permissions are granted, it calls
 * openPlayback on the fragment with the record held by the originating PlaybackClickListener. Only
 * the granted case is overridden here.
 */
package com.taltalia.eye.alarm.view.fragment;

import android.content.Context;

import com.velvelix.mvpart.util.AndPermissionUtils;

class PlaybackPermissionRequest extends AndPermissionUtils.SimpleRequestPermission {
    final PlaybackClickListener clickListener;

    PlaybackPermissionRequest(PlaybackClickListener clickListener, Context context) {
        super(context);
        this.clickListener = clickListener;
    }

    @Override
    public void onGranted() {
        clickListener.fragment.openPlayback(clickListener.record);
    }
}
