// Stand-in for the TDialog library's TListDialog (not the library's own code): see the class comment.
package com.timmy.tdialog.list;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.timmy.tdialog.TDialog;
import com.timmy.tdialog.base.TBaseAdapter;

/**
 * Stand-in for the TDialog library's TListDialog: a TDialog holding a vertical RecyclerView built
 * in code over the builder's TBaseAdapter; item clicks go to the builder's listener.
 */
public class TListDialog extends TDialog {
    private TBaseAdapter<?> adapter;
    private TBaseAdapter.OnAdapterItemClickListener listener;

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter.setTDialog(this);
        adapter.setOnAdapterItemClickListener(listener);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int gravity;
        private TBaseAdapter<?> adapter;
        private TBaseAdapter.OnAdapterItemClickListener<?> listener;

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        /**
         * Width as a share of the screen width.
         */
        public Builder setScreenWidthAspect(Activity activity, float aspect) {
            width = (int) (activity.getResources().getDisplayMetrics().widthPixels * aspect);
            return this;
        }

        /**
         * Height as a share of the screen height.
         */
        public Builder setScreenHeightAspect(Activity activity, float aspect) {
            height = (int) (activity.getResources().getDisplayMetrics().heightPixels * aspect);
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setAdapter(TBaseAdapter<?> adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder setOnAdapterItemClickListener(TBaseAdapter.OnAdapterItemClickListener<?> listener) {
            this.listener = listener;
            return this;
        }

        public TListDialog create() {
            TListDialog dialog = new TListDialog();
            dialog.fragmentManager = fragmentManager;
            dialog.width = width;
            dialog.height = height;
            dialog.gravity = gravity;
            dialog.adapter = adapter;
            dialog.listener = listener;
            return dialog;
        }
    }
}
