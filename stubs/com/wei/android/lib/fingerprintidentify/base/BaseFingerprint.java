/*
 * Stand-in for the fingerprint library's base.BaseFingerprint (com.wei.android.lib.fingerprintidentify,
 * not served by Maven Central): holds the identify callbacks that FingerprintIdentify reports to.
 */
package com.wei.android.lib.fingerprintidentify.base;

public class BaseFingerprint {

    public interface IdentifyListener {
        void onSucceed();

        /** A print was read and not matched; availableTimes tries are left. */
        void onNotMatch(int availableTimes);

        /** Identifying ended without a match: tries used up, or the device locked the reader. */
        void onFailed(boolean isDeviceLocked);

        /** The reader was locked before any print was read. */
        void onStartFailedByDeviceLocked();
    }
}
