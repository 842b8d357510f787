/*
 * Serializable wrapper that holds one alarm setting object from the player library in a public
 * field.
 */
package com.dorbenix.eye.entity;

import com.Player.Source.TAlarmSetInfor;

import java.io.Serializable;

public final class AlarmSettingInfo implements Serializable {

    private static final long serialVersionUID = 1580769906916869502L;
    public TAlarmSetInfor TAlarmSetInfor;

}
