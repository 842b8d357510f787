/*
 * Butter Knife binding for TypeBaseDialog: after the parent fragment's views are bound, it finds
 * the required RecyclerView in the inflated view and stores it in rvTypeList. unbind clears that
 * field before letting the parent clear its own.
 */
package com.taltalia.eye.publico.dialog;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.dorbenix.eye.R;
import com.taltalia.eye.publico.base.TitlebarBaseFragment_ViewBinding;

public class TypeBaseDialog_ViewBinding extends TitlebarBaseFragment_ViewBinding {

    private TypeBaseDialog target;

    @UiThread
    public TypeBaseDialog_ViewBinding(TypeBaseDialog target, View source) {
        super(target, source);
        this.target = target;
        // findRequiredViewAsType throws if the layout lacks this id or the view is not a
        // RecyclerView.
        target.rvTypeList = Utils.findRequiredViewAsType(source, R.id.publico_rv_type_list, "field 'rvTypeList'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        TypeBaseDialog target = this.target;
        // target is nulled on the first unbind, so a second call fails here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.rvTypeList = null;

        super.unbind();
    }
}
