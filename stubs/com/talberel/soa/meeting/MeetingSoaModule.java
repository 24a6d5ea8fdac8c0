/*
 * Stand-in for the meeting service's SOA module (the meeting service itself is not rebuilt here):
 * it accepts the "joinMeeting" call and shows the payload it got.
 */
package com.talberel.soa.meeting;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talberel.soa.android.base.RouteCallback;
import com.talberel.soa.android.base.SoaModule;

public class MeetingSoaModule implements SoaModule {

    public static final String METHOD_JOIN_MEETING = "joinMeeting";

    @Override
    public void onCreate(Application application, boolean isUiProcess) {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onSystemNotice(String method, String content) {
    }

    @Override
    public void onTerminate() {
    }

    @Override
    public void onTrimMemory(int level) {
    }

    @Override
    public boolean methodCall(final Context obj, String url, final String payload, RouteCallback callback) {
        if (!METHOD_JOIN_MEETING.equals(url)) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(obj, METHOD_JOIN_MEETING + ": " + payload, Toast.LENGTH_LONG).show();
            }
        });
        return true;
    }

    @Override
    public boolean routerOther(Context obj, String url) {
        return false;
    }
}
