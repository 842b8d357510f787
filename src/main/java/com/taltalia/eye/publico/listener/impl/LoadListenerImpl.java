/*
 * Shows a spinner progress dialog while a request runs: onStart shows it, and each of the six end
 * callbacks dismisses it. The dialog is built once, in the Context constructor. With the
 * no-argument constructor or a null context, no dialog exists, so every callback does nothing.
 */
package com.taltalia.eye.publico.listener.impl;

import android.app.ProgressDialog;
import android.content.Context;

import com.dorbenix.eye.R;
import com.taltalia.eye.callback.ResultCallback;

public class LoadListenerImpl implements ResultCallback {
    private ProgressDialog progressDialog;
    private Context context;

    public LoadListenerImpl(Context context) {
        this.context = context;
        if (this.context != null) {
            createDialog(null);
        }
    }

    public LoadListenerImpl() {
    }

    private void createDialog(String message) {
        if (this.progressDialog == null && this.context != null) {
            // Cancelable by the back key but not by touches outside the dialog, so a stray tap
            // cannot hide it mid-request.
            this.progressDialog = new ProgressDialog(this.context, R.style.public_dialog_load);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setCancelable(true);
        }
    }

    private void showDialog() {
        // The isShowing check keeps repeated onStart calls from showing the dialog again.
        if (this.progressDialog != null && !this.progressDialog.isShowing()) {
            this.progressDialog.show();
            // Called after show because the dialog builds its default progress layout when it is
            // first shown; setting the custom layout afterwards replaces it.
            this.progressDialog.setContentView(R.layout.publico_load_dialog);
        }
    }

    private void dismissDialog() {
        // dismiss can throw once the window the dialog belongs to is gone. The exception is only
        // printed, so callbacks never pass it on.
        try {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        showDialog();
    }

    @Override
    public void onFinish() {
        dismissDialog();
    }

    @Override
    public void onComplete(Object result) {
        dismissDialog();
    }

    @Override
    public void onSuccess(Object result) {
        dismissDialog();
    }

    @Override
    public void onFailure(Object result) {
        dismissDialog();
    }

    @Override
    public void onError(Object result) {
        dismissDialog();
    }

    @Override
    public void onCancel(Object result) {
        dismissDialog();
    }
}
