/*
 * Runs a visible countdown by recursion. Each call shows the current number with a half-second
 * shrink animation and posts the next call one second later. At zero the view is hidden and the
 * callback fires.
 */
package com.landatix.personalcamera.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

/**
 * 拍照倒计时：在 TextView 上每秒显示 n..1，结束后隐藏并回调
 */
public class CountTimerUtil {

    public interface AnimEndCallback {
        void callback();
    }

    public static void start(final TextView textView, final int seconds, final AnimEndCallback callback) {
        // Zero or a negative start skips the countdown and calls back at once. With seconds = 3,
        // the view shows 3, 2, 1 and calls back about three seconds later.
        if (seconds <= 0) {
            textView.setVisibility(View.GONE);
            callback.callback();
            return;
        }
        textView.setVisibility(View.VISIBLE);
        textView.setText(String.valueOf(seconds));
        ScaleAnimation scale = new ScaleAnimation(1.5f, 1f, 1.5f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(500);
        textView.startAnimation(scale);
        textView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 页面已关闭则不再继续
                if (textView.isAttachedToWindow()) {
                    // Once the view is detached the chain stops here, and the callback is never
                    // called.
                    start(textView, seconds - 1, callback);
                }
            }
        }, 1000);
    }
}
