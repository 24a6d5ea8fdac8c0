/*
 * Stand-in for the fingerprint library's FingerprintIdentify (com.wei.android.lib.fingerprintidentify,
 * not served by Maven Central; the reader is a device): hands on to the platform FingerprintManager,
 * counting the prints not matched against the tries allowed.
 */
package com.wei.android.lib.fingerprintidentify;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

@SuppressWarnings("deprecation")
public class FingerprintIdentify {

    private final Context context;
    private FingerprintManager manager;
    private CancellationSignal cancellationSignal;
    private BaseFingerprint.IdentifyListener listener;
    private int maxAvailableTimes;
    private int failedTimes;

    public FingerprintIdentify(Activity activity) {
        context = activity;
    }

    /** Looks up the platform's fingerprint service (null where the device has none). */
    public void init() {
        manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    /** Whether identifying can run: a reader and at least one enrolled print. */
    public boolean isFingerprintEnable() {
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    /** Whether the user has enrolled a print. */
    public boolean isRegisteredFingerprint() {
        return manager != null && manager.hasEnrolledFingerprints();
    }

    /** Cancels identifying. */
    public void cancelIdentify() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    /** Resumes identifying after a cancel, while tries are left. */
    public void resumeIdentify() {
        if (listener != null && cancellationSignal == null && failedTimes < maxAvailableTimes) {
            authenticate();
        }
    }

    public void startIdentify(int maxAvailableTimes, BaseFingerprint.IdentifyListener listener) {
        this.maxAvailableTimes = maxAvailableTimes;
        this.listener = listener;
        failedTimes = 0;
        cancelIdentify();
        if (manager == null) {
            listener.onFailed(false);
            return;
        }
        authenticate();
    }

    private void authenticate() {
        cancellationSignal = new CancellationSignal();
        manager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                cancellationSignal = null;
                listener.onSucceed();
            }

            @Override
            public void onAuthenticationFailed() {
                failedTimes++;
                if (failedTimes < maxAvailableTimes) {
                    listener.onNotMatch(maxAvailableTimes - failedTimes);
                } else {
                    cancelIdentify();
                    listener.onFailed(false);
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    return;
                }
                cancellationSignal = null;
                boolean locked = errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                        || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT;
                if (locked && failedTimes == 0) {
                    listener.onStartFailedByDeviceLocked();
                } else {
                    listener.onFailed(locked);
                }
            }
        }, null);
    }
}
