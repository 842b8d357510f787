// Stand-in for the PopWindow library's PopWindow (not the library's own code): see the class comment.
package com.hmy.popwindow;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the PopWindow library's PopWindow: a bottom pop-up Dialog built in code with a
 * title, the caller's content view and one button per item action, each of which dismisses it.
 */
public class PopWindow {
    public enum PopWindowStyle {
        PopUp
    }

    private final Dialog dialog;

    private PopWindow(Builder builder) {
        Activity activity = builder.activity;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        if (builder.titleRes != 0) {
            TextView title = new TextView(activity);
            title.setText(builder.titleRes);
            title.setGravity(Gravity.CENTER);
            int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
            title.setPadding(pad, pad, pad, pad);
            root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (builder.contentView != null) {
            root.addView(builder.contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        for (PopItemAction action : builder.actions) {
            Button button = new Button(activity);
            button.setText(action.getText());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public static class Builder {
        private final Activity activity;
        private int titleRes;
        private View contentView;
        private final List<PopItemAction> actions = new ArrayList<>();

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Only the pop-up (bottom) style exists here.
         */
        public Builder setStyle(PopWindowStyle style) {
            // Ignored here, unlike the library, where the style picks the layout; this dialog
            // always sits at the bottom.
            return this;
        }

        public Builder setTitle(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public Builder addContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder addItemAction(PopItemAction action) {
            actions.add(action);
            return this;
        }

        public PopWindow create() {
            return new PopWindow(this);
        }
    }
}
