/*
 * Fingerprint dialog fragment whose layout holds a title, a tip line and a hidden row of fallback
 * choices. The caller sets first and the listener, shows the dialog, and writes recognition text
 * into tipTv. After a failed match the caller calls showFailLayout to reveal the account choice
 * and, optionally, the gesture choice. Clicks on those choices go to the listener.
 */
package com.landatix.dhappunlockplugin.certify.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.talberel.pluginContainer.R;

/**
 * 指纹识别弹框：tipTv 显示识别提示，识别不通过后可改用账号或手势验证
 */
public class FingerIdentifyDialog extends DialogFragment implements View.OnClickListener {

    /** 识别提示，调用方在识别回调中设置其文字 */
    public TextView tipTv;
    /** 首次登录时提示开启指纹解锁，否则提示验证指纹 */
    private boolean first;
    private View failLayout;
    private View gestureTv;
    private FingerIdentifyFailListener listener;

    public interface FingerIdentifyFailListener {
        void onAccountClick();

        void onGestureClick();
    }

    public boolean getFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public void setListener(FingerIdentifyFailListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_finger_identify, container, false);
        TextView titleTv = view.findViewById(R.id.finger_dialog_title);
        // first is read only here, so setFirst must be called before the view is created for it to
        // change the title.
        titleTv.setText(first ? R.string.finger_open_title : R.string.finger_verify_title);
        // tipTv stays null until this runs, so callers can use it only after the view exists.
        tipTv = view.findViewById(R.id.finger_dialog_tip);
        failLayout = view.findViewById(R.id.finger_dialog_fail_ll);
        gestureTv = view.findViewById(R.id.finger_dialog_gesture);
        view.findViewById(R.id.finger_dialog_account).setOnClickListener(this);
        gestureTv.setOnClickListener(this);
        return view;
    }

    /**
     * 显示识别失败后的其他验证方式，showGesture 为 true 时可切换为手势验证
     */
    public void showFailLayout(boolean showGesture) {
        // Uses the views found in onCreateView, so it must be called after the dialog's view is
        // created.
        failLayout.setVisibility(View.VISIBLE);
        gestureTv.setVisibility(showGesture ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.finger_dialog_account) {
            listener.onAccountClick();
        } else if (v.getId() == R.id.finger_dialog_gesture) {
            listener.onGestureClick();
        }
    }
}
