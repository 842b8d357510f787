// Stand-in for the TDialog library's TDialog (not the library's own code): see the class comment.
package com.timmy.tdialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Stand-in for the TDialog library's TDialog: a support DialogFragment shown on the
 * FragmentManager its builder was given, with the window size and gravity set by the builder.
 */
public class TDialog extends DialogFragment {
    protected FragmentManager fragmentManager;
    protected int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    protected int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    protected int gravity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setLayout(width, height);
            if (gravity != 0) {
                window.setGravity(gravity);
            }
        }
    }

    public TDialog show() {
        show(fragmentManager, getClass().getSimpleName());
        return this;
    }
}
