/*
 * Stores the screen width in pixels at each onCreate so subclasses can size their dialogs.
 */
package com.mm.android.commonlib.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * 对话框基类：dialogWidth 为屏幕宽度，子类用它撑满底部对话框。
 */
public class BaseDialogFragment extends DialogFragment {

    protected int dialogWidth;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, when the fragment is attached and getResources works.
        dialogWidth = getResources().getDisplayMetrics().widthPixels;
    }
}
