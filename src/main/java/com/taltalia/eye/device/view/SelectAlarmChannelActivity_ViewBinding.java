/*
 * Binds the smart-alarm container and the three alarm-type check boxes of
 * SelectAlarmChannelActivity to their layout views, after the title-bar base binding has bound its
 * own views. unbind clears these four fields and then hands over to the base unbind.
 */
package com.taltalia.eye.device.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.dorbenix.eye.R;
import com.taltalia.eye.publico.base.TitlebarBaseActivity_ViewBinding;

public class SelectAlarmChannelActivity_ViewBinding extends TitlebarBaseActivity_ViewBinding {

    private SelectAlarmChannelActivity target;

    @UiThread
    public SelectAlarmChannelActivity_ViewBinding(SelectAlarmChannelActivity target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup fails with the quoted field description if the id is missing or the view has
        // another type.
        target.llSmartAlarms = Utils.findRequiredViewAsType(source, R.id.alarm_ll_smart_alarms, "field 'llSmartAlarms'", LinearLayout.class);
        target.cbHumanoid = Utils.findRequiredViewAsType(source, R.id.alarm_cb_type_humanoid, "field 'cbHumanoid'", CheckBox.class);
        target.cbVehicle = Utils.findRequiredViewAsType(source, R.id.alarm_cb_type_vehicle, "field 'cbVehicle'", CheckBox.class);
        target.cbLicensePlate = Utils.findRequiredViewAsType(source, R.id.alarm_cb_type_license_plate, "field 'cbLicensePlate'", CheckBox.class);
    }

    @Override
    public void unbind() {
        SelectAlarmChannelActivity target = this.target;
        // target is nulled on the first call, so a second unbind throws instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llSmartAlarms = null;
        target.cbHumanoid = null;
        target.cbVehicle = null;
        target.cbLicensePlate = null;

        super.unbind();
    }

}
