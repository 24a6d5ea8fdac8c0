package com.landatix;

import android.content.Intent;

/**
 * A native plugin reached from the page: its public methods taking one String are called by name
 * through the bridge (dhb.callPlugin in the bridge script).
 */
public abstract class DHBridgePlugin {

    /** Set by DHBridgeWebView when it creates the plugin. */
    public DHBridgeEngine engine;

    /** Runs off the main thread after the bridge script is injected. */
    public abstract void pluginInitialize(String params);

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
