package com.landatix;

import android.app.Activity;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * What a plugin sees of the bridge: the host activity, the WebView, and script evaluation.
 */
public interface DHBridgeEngine {

    Activity getActivity();

    WebView getWebView();

    /**
     * Evaluates the script in the page. Safe to call from any thread: the work is posted to the
     * main thread, and the callback (may be null) arrives there.
     */
    void evaluateJavaScript(String script, ValueCallback<String> callback);
}
