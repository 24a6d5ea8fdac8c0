package com.landatix;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landatix.plugin.DHBPluginFaceTakeScan;
import com.landatix.plugin.DHBPluginFile;
import com.landatix.plugin.DHBPluginImagePicker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The JS bridge of a WebView: one @JavascriptInterface object ({@link #JS_INTERFACE_NAME}) through
 * which the page calls the registered handlers and the plugins' public method(String); answers of
 * asynchronous handlers and plugin notices come back as script (see assets/dhbridge.js).
 */
public class DHBridgeWebView implements DHBridgeEngine {

    private static final String TAG = "DHBridgeWebView";
    /** Name of the interface object in the page (window.dhbNative). */
    public static final String JS_INTERFACE_NAME = "dhbNative";
    /** The bridge script in assets. */
    public static final String BRIDGE_SCRIPT = "dhbridge.js";

    private final WebView webView;
    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, DHBridgeHandlerInterface> handlers = new ConcurrentHashMap<>();
    private final Map<String, DHBridgeAsyncHandlerInterface> asyncHandlers = new ConcurrentHashMap<>();
    /** Plugins by the name the page uses (module dhb/plugin/&lt;name&gt;). */
    private final Map<String, DHBridgePlugin> plugins = new LinkedHashMap<>();

    public DHBridgeWebView(WebView webView, Activity activity) {
        this.webView = webView;
        this.activity = activity;
        plugins.put("faceTakeScan", new DHBPluginFaceTakeScan());
        plugins.put("file", new DHBPluginFile());
        plugins.put("imagePicker", new DHBPluginImagePicker());
        for (DHBridgePlugin plugin : plugins.values()) {
            plugin.engine = this;
        }
        webView.addJavascriptInterface(new JsInterface(), JS_INTERFACE_NAME);
    }

    public void registerHandler(String name, DHBridgeHandlerInterface handler) {
        handlers.put(name, handler);
    }

    public void registerAsyncHandler(String name, DHBridgeAsyncHandlerInterface handler) {
        asyncHandlers.put(name, handler);
    }

    public void setWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    /**
     * Evaluates the bridge script in the page, then lets each plugin add its own script, off the
     * main thread (a plugin waits there for its script's evaluation, which is answered on the main
     * thread). Called each time a page finishes loading.
     */
    public void injectJS() {
        evaluateJavaScript(readAsset(BRIDGE_SCRIPT), null);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (DHBridgePlugin plugin : plugins.values()) {
                    plugin.pluginInitialize(null);
                }
            }
        }, "DHBridge-plugins");
        thread.setDaemon(true);
        thread.start();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (DHBridgePlugin plugin : plugins.values()) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void destroy() {
        webView.removeJavascriptInterface(JS_INTERFACE_NAME);
        handlers.clear();
        asyncHandlers.clear();
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void evaluateJavaScript(final String script, final ValueCallback<String> callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(script, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(script, callback);
                }
            });
        }
    }

    private String readAsset(String name) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getAssets().open(name), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            Log.e(TAG, "readAsset " + name, e);
        }
        return sb.toString();
    }

    private static String jsString(String text) {
        return text == null ? "null" : "'" + DHBUtil.jsURLEncoder(text) + "'";
    }

    /** The object the page sees as window.dhbNative; its methods run on the WebView's bridge thread. */
    public class JsInterface {

        /**
         * Calls handler {@code name} with {@code data}. A sync handler's value is returned; an async
         * handler answers later by {@code dhb._answer(callbackId, data, error)}.
         */
        @JavascriptInterface
        public String callHandler(String name, String data, final String callbackId) {
            data = data == null ? "" : data;
            DHBridgeHandlerInterface handler = handlers.get(name);
            if (handler != null) {
                try {
                    return handler.callback(data);
                } catch (Exception e) {
                    Log.e(TAG, "handler " + name, e);
                    return null;
                }
            }
            DHBridgeAsyncHandlerInterface asyncHandler = asyncHandlers.get(name);
            if (asyncHandler != null) {
                asyncHandler.callback(data, new DHBridgeHandlerResponse() {
                    @Override
                    public void callBack(String result, String error) {
                        evaluateJavaScript("dhb._answer(" + jsString(callbackId) + "," + jsString(result)
                                + "," + jsString(error) + ");", null);
                    }
                });
            } else {
                Log.w(TAG, "no handler " + name);
            }
            return null;
        }

        /** Calls the public method {@code method(String)} of plugin {@code plugin}; returns its String value, if any. */
        @JavascriptInterface
        public String callPlugin(String plugin, String method, String data) {
            data = data == null ? "" : data;
            DHBridgePlugin target = plugins.get(plugin);
            if (target == null) {
                Log.w(TAG, "no plugin " + plugin);
                return null;
            }
            try {
                Method m = target.getClass().getMethod(method, String.class);
                Object value = m.invoke(target, data);
                return value instanceof String ? (String) value : null;
            } catch (NoSuchMethodException | IllegalAccessException e) {
                Log.w(TAG, "no method " + plugin + "." + method, e);
            } catch (InvocationTargetException e) {
                Log.e(TAG, plugin + "." + method, e.getCause());
            }
            return null;
        }
    }
}
