/*
 * Base activity with one reusable modal spinner dialog. The dialog is created lazily on first
 * show, cannot be dismissed with back, and is dismissed in onDestroy.
 */
package com.mm.android.commonlib.base;

import android.app.Dialog;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 通用基类：提供加载进度框
 */
public class BaseActivity extends AppCompatActivity {

    private Dialog progressDialog;

    public void showProgressDialog() {
        // A finishing activity cannot show a new window, so the request is ignored.
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new Dialog(this);
            progressDialog.setContentView(new ProgressBar(this));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void dissmissProgressDialog() {
        // Calling this when nothing is showing does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity's window.
        dissmissProgressDialog();
        super.onDestroy();
    }
}
