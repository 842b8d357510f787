/*
 * Wires SelectChannelActivity's annotated views and click handlers. The constructor looks up each
 * required view by id and stores it on the activity. For the five clickable views it also adds a
 * debouncing listener that forwards to onViewClicked, and keeps the view in a private field.
 * unbind clears the activity's fields and detaches those listeners; it may run only once, since
 * target is nulled and a repeat call throws.
 */
package com.taltalia.eye.device.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorbenix.eye.R;

public class SelectChannelActivity_ViewBinding implements Unbinder {

    private SelectChannelActivity target;
    private View viewBack;
    private View viewAdd;
    private View viewConfirm;
    private View viewToPreview;
    private View viewShowMode;

    @UiThread
    public SelectChannelActivity_ViewBinding(final SelectChannelActivity target, View source) {
        this.target = target;

        View view;

        // findRequiredView and castView are used as separate steps because the raw view is also
        // needed to attach the click listener.
        view = Utils.findRequiredView(source, R.id.device_iv_back, "field 'ivBack' and method 'onViewClicked'");
        target.ivBack = Utils.castView(view, R.id.device_iv_back, "field 'ivBack'", ImageView.class);
        viewBack = view;
        // Butter Knife's DebouncingOnClickListener ignores repeated rapid clicks, so a quick
        // double tap does not call onViewClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.device_iv_add, "field 'ivAdd' and method 'onViewClicked'");
        target.ivAdd = Utils.castView(view, R.id.device_iv_add, "field 'ivAdd'", ImageView.class);
        viewAdd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.device_iv_confirm, "field 'ivConfirm' and method 'onViewClicked'");
        target.ivConfirm = Utils.castView(view, R.id.device_iv_confirm, "field 'ivConfirm'", ImageView.class);
        viewConfirm = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        // These views only need their fields set, so the one-step typed lookup is enough.
        target.rgOption = Utils.findRequiredViewAsType(source, R.id.device_rg_option, "field 'rgOption'", RadioGroup.class);
        target.rbOptionDevice = Utils.findRequiredViewAsType(source, R.id.device_rb_option_channel_list, "field 'rbOptionDevice'", RadioButton.class);
        target.rbOptionCollectChannel = Utils.findRequiredViewAsType(source, R.id.device_rb_option_collect_channel, "field 'rbOptionCollectChannel'", RadioButton.class);
        target.ivShowMode = Utils.findRequiredViewAsType(source, R.id.device_iv_show_mode, "field 'ivShowMode'", ImageView.class);
        target.elvChannelList = Utils.findRequiredViewAsType(source, R.id.device_elv_channel_list, "field 'elvChannelList'", ExpandableListView.class);

        view = Utils.findRequiredView(source, R.id.device_bt_to_preview, "field 'btToPreview' and method 'onViewClicked'");
        target.btToPreview = Utils.castView(view, R.id.device_bt_to_preview, "field 'btToPreview'", Button.class);
        viewToPreview = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        target.llParent = Utils.findRequiredViewAsType(source, R.id.device_ll_select_channel_parent, "field 'llParent'", LinearLayout.class);

        // The show-mode row has no field on the activity, so only the click binding is made and
        // the view is kept for unbind.
        view = Utils.findRequiredView(source, R.id.device_ll_show_mode, "method 'onViewClicked'");
        viewShowMode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Nulling target first makes a second call fail at the guard instead of clearing fields
        // again.
        SelectChannelActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.ivAdd = null;
        target.ivConfirm = null;
        target.rgOption = null;
        target.rbOptionDevice = null;
        target.rbOptionCollectChannel = null;
        target.ivShowMode = null;
        target.elvChannelList = null;
        target.btToPreview = null;
        target.llParent = null;

        // Removing each listener drops the reference the anonymous listener holds to the activity
        // through target.
        viewBack.setOnClickListener(null);
        viewBack = null;
        viewAdd.setOnClickListener(null);
        viewAdd = null;
        viewConfirm.setOnClickListener(null);
        viewConfirm = null;
        viewToPreview.setOnClickListener(null);
        viewToPreview = null;
        viewShowMode.setOnClickListener(null);
        viewShowMode = null;
    }
}
