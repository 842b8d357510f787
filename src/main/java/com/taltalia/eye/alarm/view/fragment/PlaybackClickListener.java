/*
 * Handles the playback action of the alarm dialog. It ignores repeated taps, closes the fragment's
 * current dialog, then requests permissions through AndPermissionUtils. A
 * PlaybackPermissionRequest opens playback for the stored record once the permissions are granted.
 */
package com.taltalia.eye.alarm.view.fragment;

import android.view.View;

import com.velvelix.mvpart.util.AndPermissionUtils;
import com.velvelix.mvpart.util.ClickUtil;
import com.taltalia.eye.device.AlarmRecord;

class PlaybackClickListener implements View.OnClickListener {
    final AlarmFragment fragment;
    final AlarmRecord record;

    PlaybackClickListener(AlarmFragment alarmFragment, AlarmRecord record) {
        this.fragment = alarmFragment;
        this.record = record;
    }

    @Override
    public void onClick(View view) {
        if (ClickUtil.isRepeatClick(view.getId())) {
            return;
        }
        // Relies on fragment.dialog still being the dialog that showAlarmTypeDialog opened with
        // this listener.
        fragment.dialog.dismiss();
        AndPermissionUtils.requestPermission(fragment.getActivity(), new PlaybackPermissionRequest(this, fragment.getActivity()));
    }
}
