package com.android.business.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A Handler on the main looper that hands each message to {@link #handleBusiness(Message)}.
 */
public abstract class BaseHandler extends Handler {

    public BaseHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        handleBusiness(msg);
    }

    public abstract void handleBusiness(Message msg);
}
