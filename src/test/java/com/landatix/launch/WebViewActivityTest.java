/*
 * Robolectric tests of WebViewActivity that reach its page-facing API through the JavaScript
 * interface object it registers on the WebView. Handlers are called directly, and each answer is
 * read as the last evaluated script, of the form dhb._answer(id, value, null). Page events are
 * driven by calling the WebViewClient by hand. Values saved through PreferenceHelper outlive a
 * launch within one test, so a second launch sees the first one's saved URL, agreement or app
 * settings.
 */
package com.landatix.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.data.preference.PreferenceHelper;

import com.landatix.DHBridgeWebView;
import com.landatix.upgrade.Configs;
import com.soa.agreement.SoaAgreement;
import com.talberel.pluginContainer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private WebViewActivity activity;
    private WebView webView;
    private DHBridgeWebView.JsInterface bridge;

    /**
     * Reassigns all three fields, so after a second launch they refer to the new activity; if the
     * root holds several WebViews, the last one wins.
     */
    private void launch(Intent intent) {
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ViewGroup root = activity.findViewById(R.id.layout_web_rootview);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof WebView) {
                webView = (WebView) root.getChildAt(i);
            }
        }
        // The bridge object is fetched from the shadow's registered interfaces under the same name
        // the page would use.
        bridge = (DHBridgeWebView.JsInterface) shadowOf(webView).getJavascriptInterface(DHBridgeWebView.JS_INTERFACE_NAME);
    }

    private void launch() {
        launch(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class));
    }

    private PreferenceHelper prefs() {
        return PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Looks only at direct children of the root layout and fails the test if none is a
     * ProgressBar.
     */
    private View progressBar() {
        ViewGroup root = activity.findViewById(R.id.layout_web_rootview);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof ProgressBar) {
                return root.getChildAt(i);
            }
        }
        throw new AssertionError("no progress bar");
    }

    @Test
    public void launchLoadsConfiguredPageAndInjectsBridgeWhenItFinishes() {
        launch();
        // With no extra and nothing saved, the configured page is loaded.
        assertEquals("https://h5.example/index.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("1.0.0", Configs.getInstance().getCurrentAppVersion());
        assertEquals(View.VISIBLE, progressBar().getVisibility());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());

        // The test reports the page finish itself through the client the activity set.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://h5.example/index.html");
        // Finishing a page injects the script that defines window.dhb and hides the progress bar.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("window.dhb = {"));
        assertEquals(View.GONE, progressBar().getVisibility());
        // NativeHandle, called with empty JSON and no callback id, returns null.
        assertNull(bridge.callHandler("NativeHandle", "{}", null));

        // a page that ends as data: (the WebView's error page) offers a refresh; a tap reloads
        View refresh = activity.findViewById(R.id.tx_refresh);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "data:text/html,error");
        assertEquals(View.VISIBLE, refresh.getVisibility());
        // Counted first, so the check below sees exactly one reload per tap.
        int reloads = shadowOf(webView).getReloadInvocations();
        refresh.performClick();
        assertEquals(reloads + 1, shadowOf(webView).getReloadInvocations());
        // The tap hides the refresh again and shows the progress bar while reloading.
        assertEquals(View.GONE, refresh.getVisibility());
        assertEquals(View.VISIBLE, progressBar().getVisibility());

        // a load that fails (network down) offers the refresh too, though the page then finishes
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP,
                "net::ERR_INTERNET_DISCONNECTED", "https://h5.example/index.html");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://h5.example/index.html");
        // The error from onReceivedError keeps the refresh shown even though this URL is not
        // data:.
        assertEquals(View.VISIBLE, refresh.getVisibility());
    }

    @Test
    public void savedUrlWinsOverIntentUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.ROOT_URL, "https://other.example/");
        launch(intent);
        // The ROOT_URL extra replaces the configured page when nothing is saved.
        assertEquals("https://other.example/", shadowOf(webView).getLastLoadedUrl());

        prefs().putString("urlPath", "file:///data/app/index.html");
        launch(intent);
        // Once urlPath is saved, the same intent loads the saved URL instead.
        assertEquals("file:///data/app/index.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void agreementIsAskedUntilAgreedAndShownAgainFromBridge() {
        launch();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // With no agreement stored, the first launch asks at once.
        assertTrue(ask.isShowing());
        bridge.callHandler("getProtocolsStatus", null, "cb1");
        // The status is answered as '0' before agreeing and '1' after.
        assertEquals("dhb._answer('cb1','0',null);", shadowOf(webView).getLastEvaluatedJavascript());

        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work before the stored agreement is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new SoaAgreement(activity, null).isAgreed(activity, SoaAgreement.agreementKey));
        bridge.callHandler("getProtocolsStatus", null, "cb2");
        assertEquals("dhb._answer('cb2','1',null);", shadowOf(webView).getLastEvaluatedJavascript());

        // once agreed, a new start does not ask; the page can still show the documents
        launch();
        // The latest dialog is still the first one, so the new launch created none.
        assertEquals(ask, ShadowAlertDialog.getLatestAlertDialog());
        bridge.callHandler("showProtocols", "", "cb3");
        AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(ask, review);
        assertTrue(review.isShowing());
        // The review dialog offers no visible negative button.
        assertFalse(review.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
    }

    @Test
    public void configAppInfoStoresTheAppAndKeepsAKnownVersion() throws Exception {
        // Binding port 0 and closing the socket at once leaves a port number with nothing
        // listening.
        try (ServerSocket closed = new ServerSocket(0)) {
            // the update check that follows goes to a closed port on this machine
            prefs().putString("updateHost", "http://127.0.0.1:" + closed.getLocalPort());
        }
        launch();
        // A complete config answers 'true' and is saved under the currentApp keys and in Configs.
        bridge.callHandler("configAppInfo",
                "{\"appKey\":\"k1\",\"appVersion\":\"2.0.0\",\"appProjectKey\":\"p1\",\"appSecret\":\"s1\"}", "cb1");
        assertEquals("dhb._answer('cb1','true',null);", shadowOf(webView).getLastEvaluatedJavascript());
        assertEquals("k1", prefs().getString("currentAppKey"));
        assertEquals("p1", prefs().getString("currentAppProjectKey"));
        assertEquals("s1", prefs().getString("currentAppSecret"));
        assertEquals("2.0.0", prefs().getString("currentAppVersion"));
        assertEquals("2.0.0", Configs.getInstance().getCurrentAppVersion());
        assertEquals("p1", Configs.getInstance().getCurrentAppProjectKey());

        // A second config with another version: Configs takes the new key, while both stores keep
        // version 2.0.0.
        bridge.callHandler("configAppInfo",
                "{\"appKey\":\"k2\",\"appVersion\":\"3.0.0\",\"appProjectKey\":\"p2\",\"appSecret\":\"s2\"}", "cb2");
        assertEquals("k2", Configs.getInstance().getCurrentAppKey());
        assertEquals("2.0.0", prefs().getString("currentAppVersion"));
        assertEquals("2.0.0", Configs.getInstance().getCurrentAppVersion());
    }

    @Test
    public void configAppInfoWithBadJsonAnswersFalseAndStoresNothing() {
        launch();
        // Truncated JSON and null data both answer 'false'.
        bridge.callHandler("configAppInfo", "{\"appKey\":\"k1\"", "cb1");
        assertEquals("dhb._answer('cb1','false',null);", shadowOf(webView).getLastEvaluatedJavascript());
        bridge.callHandler("configAppInfo", null, "cb2");
        assertEquals("dhb._answer('cb2','false',null);", shadowOf(webView).getLastEvaluatedJavascript());
        // Nothing was saved, and a missing key reads back as the empty string.
        assertEquals("", prefs().getString("currentAppKey"));
    }

    @Test
    public void joinMeetingReachesTheModuleThatAcceptsIt() {
        launch();
        bridge.callHandler("joinMeeting", "{\"room\":\"42\"}", "cb1");
        // The toast appears only after queued main-looper work runs.
        shadowOf(Looper.getMainLooper()).idle();
        // The toast echoes the handler name and its JSON.
        assertEquals("joinMeeting: {\"room\":\"42\"}", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backGoesBackInHistoryThenExitNeedsTwoPresses() {
        launch();
        // History and canGoBack are set by hand, so the first back press has a page to return to.
        shadowOf(webView).pushEntryToHistory("https://h5.example/second.html");
        shadowOf(webView).setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With history, back calls goBack once and shows no toast.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertNull(ShadowToast.getLatestToast());

        shadowOf(webView).setCanGoBack(false);
        // Without history, the first press only warns with a toast and keeps the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // the second press finishes and ends the process: keep the test JVM alive and see the exit
        SecurityManager previous = System.getSecurityManager();
        // Allows every permission check but turns System.exit into an exception carrying the
        // status, so the JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Reached only if the press did not try to exit.
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally, so the replacement never outlives this test.
            System.setSecurityManager(previous);
        }
        // The activity had finished before the exit call.
        assertTrue(activity.isFinishing());
    }
}
