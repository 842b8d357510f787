/*
 * Binds the views that AlarmSettingDetailActivity uses to pick alarm types: five check boxes and
 * one layout. The superclass binds the title-bar views first. Each field is then looked up with
 * findRequiredViewAsType, which throws if the id is missing or the view has a different type; the
 * quoted field name is used in that error message. unbind later clears the same fields.
 */
package com.taltalia.eye.alarm.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import com.dorbenix.eye.R;
import com.taltalia.eye.publico.base.TitlebarBaseActivity_ViewBinding;

public class AlarmSettingDetailActivity_ViewBinding extends TitlebarBaseActivity_ViewBinding {
  /**
   * Holds the activity only between construction and unbind; null here means the bindings were
   * already released.
   */
  private AlarmSettingDetailActivity target;

  @UiThread
  public AlarmSettingDetailActivity_ViewBinding(AlarmSettingDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    target.cbTypeAll = Utils.findRequiredViewAsType(source, R.id.alarm_cb_type_all, "field 'cbTypeAll'", CheckBox.class);
    target.rlSmartAlarms = Utils.findRequiredViewAsType(source, R.id.alarm_rl_smart_alarms, "field 'rlSmartAlarms'", RelativeLayout.class);
    target.cbAlarmIn = Utils.findRequiredViewAsType(source, R.id.alarm_cb_alarm_in, "field 'cbAlarmIn'", CheckBox.class);
    target.cbHumanoid = Utils.findRequiredViewAsType(source, R.id.alarm_cb_type_humanoid, "field 'cbHumanoid'", CheckBox.class);
    target.cbVehicle = Utils.findRequiredViewAsType(source, R.id.alarm_cb_type_vehicle, "field 'cbVehicle'", CheckBox.class);
    target.cbLicensePlate = Utils.findRequiredViewAsType(source, R.id.alarm_cb_type_license_plate, "field 'cbLicensePlate'", CheckBox.class);
  }

  @Override
  public void unbind() {
    AlarmSettingDetailActivity target = this.target;
    // A second unbind call fails at once instead of silently clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cbTypeAll = null;
    target.rlSmartAlarms = null;
    target.cbAlarmIn = null;
    target.cbHumanoid = null;
    target.cbVehicle = null;
    target.cbLicensePlate = null;

    // The subclass fields are cleared first and the title-bar bindings last, mirroring the
    // constructor's order in reverse.
    super.unbind();
  }
}
