/*
 * Hosts one full-screen WebView that runs an H5 micro-app and checks for newer versions of it.
 * onCreate runs a fixed sequence: it reads the bundled asset config, shows the agreement dialog,
 * and builds the views and JavaScript bridge. It then loads the stored credentials and starts an
 * update check, configures the WebView and loads the first page, and finally registers the update
 * receiver. Pages reach native code through named bridge handlers, and configAppInfo stores
 * credentials and starts the same update check. The check runs on a worker thread and posts an
 * upgrade dialog to the UI thread. UpdateReceiver later switches the WebView to the downloaded
 * package and records its version.
 */
package com.landatix.launch;

import app.data.preference.PreferenceHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.business.common.BaseHandler;
import com.velvara.logmodule.LogUtil;
import com.talberel.pluginContainer.R;
import com.talberel.soa.android.base.RouteCallback;
import com.talberel.soa.android.base.SoaModuleManager;
import com.landatix.DHBridgeAsyncHandlerInterface;
import com.landatix.DHBridgeHandlerInterface;
import com.landatix.DHBridgeHandlerResponse;
import com.landatix.DHBridgeWebView;
import com.landatix.dynamicRelease.DHContainer;
import com.landatix.dynamicRelease.HttpsHelper;
import com.landatix.dynamicRelease.MccsResponse;
import com.landatix.dynamicRelease.MicroAppInfo;
import com.landatix.dynamicRelease.SOADownloadService;
import com.landatix.dynamicRelease.UpgradeDialog;
import com.landatix.upgrade.Configs;
import com.landatix.upgrade.UpdateDialog;
import com.landatix.upgrade.UpgradeManager;
import com.soa.agreement.SoaAgreement;

import okhttp3.OkHttpClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "WebViewActivity";
    /**
     * Appended to the package name to form the broadcast action that asks for the last offered
     * package to be downloaded again.
     */
    public static final String INTENT_ACTION_RE_DOWNLOAD = ".action.re.download";
    /**
     * Appended to the package name for the finished-download broadcast; UpdateReceiver treats
     * every action other than re-download this way.
     */
    public static final String INTENT_ACTION_RECEIVER = ".receiver.update";
    private RelativeLayout layout_web_rootview;
    private TextView tx_refresh;
    private WebView mWebView;
    private ProgressBar mProgressbar;
    /**
     * Start address resolved by loadH5OfflineResource and initData; the WebView client compares
     * finished URLs against it to trigger its single extra reload.
     */
    private String mURL = "";
    /**
     * Last URL ending in "apk" that was handed to a chooser; a second click on the same URL clears
     * it and lets the WebView load the URL itself.
     */
    private String mLastApkUrl;
    private DHBridgeWebView mDHBridgeWebView;
    SoaAgreement soaAgreement;
    private UpdateReceiver mUpdateReceiver;
    /**
     * First entry of the latest update response, set on the worker thread before the dialog is
     * posted; reDownload rebuilds its download request from it.
     */
    private MicroAppInfo.MicroAppItem microAppItem;

    /**
     * Version currently in use, taken from preferences, from configAppInfo or from a finished
     * download; while it is empty, configAppInfo stores the version the page reports.
     */
    public String updateVersion = "";
    /**
     * Server version with its first character removed; UpdateReceiver copies it into updateVersion
     * once a download finishes.
     */
    public String onLineVersion = "";
    /**
     * Application context kept statically for DHContainer.init and SOA module calls, which take it
     * instead of the activity.
     */
    private static Context mContext;

    /**
     * Default update-check host, replaced by the stored "updateHost" preference when that is
     * non-empty.
     */
    private static String URL_CHECK_MCCS_DYNAMIC = "https://app-update.example";
    /**
     * Intent extra key for a start URL that overrides the one from the asset config.
     */
    public static final String ROOT_URL = "ROOT_URL";

    /**
     * Copies each stored value into Configs only when it is non-empty, so a version set earlier by
     * loadH5OfflineResource survives an empty preference. Because this runs later, a stored
     * version replaces the bundled one. It ends by starting the update check.
     */
    private void initSpData() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HttpsHelper.setOkHttpSsl(builder);
        }
        // dealUpdate calls isEmpty on three of these values, so a missing key must come back from
        // PreferenceHelper as a non-null string.
        String CurrentAppVersion = PreferenceHelper.getInstance(this).getString("currentAppVersion");
        String currentAppKey = PreferenceHelper.getInstance(this).getString("currentAppKey");
        String currentAppProjectKey = PreferenceHelper.getInstance(this).getString("currentAppProjectKey");
        String currentAppSecret = PreferenceHelper.getInstance(this).getString("currentAppSecret");
        String updateHost = PreferenceHelper.getInstance(this).getString("updateHost");
        if (!TextUtils.isEmpty(updateHost)) {
            URL_CHECK_MCCS_DYNAMIC = updateHost;
        }

        if (!TextUtils.isEmpty(CurrentAppVersion)) {
            Configs.getInstance().setCurrentAppVersion(CurrentAppVersion);
            // A non-empty updateVersion makes configAppInfo leave the stored version alone later.
            updateVersion = CurrentAppVersion;
        }

        if (!TextUtils.isEmpty(currentAppKey)) {
            Configs.getInstance().setCurrentAppKey(currentAppKey);
        }

        if (!TextUtils.isEmpty(currentAppProjectKey)) {
            Configs.getInstance().setCurrentAppProjectKey(currentAppProjectKey);
        }

        if (!TextUtils.isEmpty(currentAppSecret)) {
            Configs.getInstance().setCurrentAppSecret(currentAppSecret);
        }

        dealUpdate(currentAppKey, currentAppProjectKey, currentAppSecret);
    }

    /**
     * Returns unless all three credentials are non-empty, and the arguments must be non-null.
     * Otherwise it initializes the container with the static context and the current host, then
     * fetches the app list on a new thread so the network call stays off the UI thread. It can run
     * twice per launch: once from initSpData and once from configAppInfo.
     */
    public void dealUpdate(String appKey, String appProjectKey, String appSecret) {
        if (appKey.isEmpty() || appProjectKey.isEmpty() || appSecret.isEmpty()) {
            return;
        }
        DHContainer.init(mContext, appKey, appSecret, appProjectKey, URL_CHECK_MCCS_DYNAMIC);
        new Thread(() -> {
            MccsResponse<MicroAppInfo> serverResp = DHContainer.getMobileApp();
            if (serverResp != null) {
                HandleCheckUpdateResponse(serverResp);
            }
        }).start();
    }

    /**
     * Runs on the worker thread and considers only the first list entry. Its version loses its
     * first character, so "V2.1" becomes "2.1". Any difference from Configs' current version,
     * older or newer, shows the dialog because the check uses equals rather than an ordering. An
     * empty entry version leaves onLineVersion at its previous value.
     */
    public void HandleCheckUpdateResponse(MccsResponse<MicroAppInfo> response) {
        if (response != null) {
            if (response.getSuccess()) {
                if (response.getData() != null && response.getData().getMicroApplicationList().size() > 0) {
                    String version = response.getData().getMicroApplicationList().get(0).getVersion();
                    if (!version.isEmpty()) {
                        onLineVersion = version.substring(1);
                    }
                    if (!onLineVersion.equals(Configs.getInstance().getCurrentAppVersion())) {
                        microAppItem = response.getData().getMicroApplicationList().get(0);
                        // UpgradeDialog is a view object, so it is created and shown on the UI
                        // thread.
                        runOnUiThread(() -> {
                            new UpgradeDialog(WebViewActivity.this).show(microAppItem);
                        });
                    }
                }
            } else {
                Log.i(TAG, "HandleCheckUpdateResponse: " + response.getMessage());
            }
        }
    }

    private long mExitTime = 0;

    /**
     * On the first press, or on any press more than 2000 ms after the recorded time, this shows a
     * toast and records the time. A press within 2000 ms finishes the activity and ends the
     * process. Presses at t=0 and t=1500 exit; presses at t=0 and t=2500 show the toast twice.
     * mExitTime starts at 0, so the first press always shows the toast.
     */
    private void exit() {
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();

        } else {
            finish();
            System.exit(0);
        }
    }

    /**
     * 展示升级对话框
     */
    private void checkUpdate(String Url) {
        // The handler acts only on msg.what == 1 and reads fileName, filePath and updateVersion in
        // that order. getString throws at the first missing key, so the fields before it keep
        // their values and the rest stay empty; the dialog is shown in either case.
        UpgradeManager.checkUpdateInfo(Url, new BaseHandler() {
            @Override
            public void handleBusiness(Message msg) {
                String download_file_txt = "";
                String download_file_url = "";
                if (msg.what == 1) {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    try {
                        download_file_txt = jsonObject.getString("fileName");
                        download_file_url = jsonObject.getString("filePath");
                        updateVersion = jsonObject.getString("updateVersion");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    UpdateDialog.show(WebViewActivity.this, download_file_txt, download_file_url);

                }
            }
        });
    }

    /**
     * The three view states toggle the WebView, the spinner and the refresh text. The failed state
     * leaves only the refresh text visible, which is the tap target handled in onClick.
     */
    private void onWebLoadFailed() {
        mWebView.setVisibility(View.GONE);
        mProgressbar.setVisibility(View.GONE);
        tx_refresh.setVisibility(View.VISIBLE);
    }

    private void onWebLoadSuccess() {
        mWebView.setVisibility(View.VISIBLE);
        mProgressbar.setVisibility(View.GONE);
        tx_refresh.setVisibility(View.GONE);
    }

    private void onWebLoading() {
        tx_refresh.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        mProgressbar.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing until an update has been offered during this activity's lifetime. Otherwise it
     * restarts the download service with the item's id, version and package file name.
     */
    private void reDownload() {
        if (microAppItem != null) {
            Intent intent = new Intent(getApplicationContext(), SOADownloadService.class);
            intent.putExtra("appId", microAppItem.getId());
            intent.putExtra("appVersion", microAppItem.getVersion());
            intent.putExtra("fileUrl", microAppItem.getAndroidPackageFileName());
            startService(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Reloads the current page and returns to the loading state; onPageFinished then chooses
        // success or failure.
        if (v.getId() == R.id.tx_refresh) {
            mWebView.reload();
            onWebLoading();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters. mContext must be set before initSpData reaches dealUpdate.
        // loadH5OfflineResource must run before initData so the intent extra and stored path can
        // override its URL. initView must create mWebView and the bridge before initData
        // configures and loads them. The receiver is registered only after mWebView exists.
        mContext = getApplicationContext();
        setContentView(R.layout.activity_webview);
        LogUtil.setEnabled(true);
        loadH5OfflineResource(); // 加载离线包
        initAgreement();// SOA声明
        initView();
        initSpData();// sp取数据
        initData();
        initBroadcastReceiver();
    }

    /**
     * 离线包
     */
    void loadH5OfflineResource() {
        // Expects a JSON array whose first object has "url" and "version". Both are read before
        // mURL is assigned, so a missing file, an empty array, a missing key or malformed JSON
        // leaves mURL and Configs unchanged.
        String configJson = getHostFromAssetJson(CONFIG_JSON_NAME);
        Log.i(TAG, "loadH5OfflineResource: " + configJson);
        if (configJson == null || configJson.isEmpty()) return;
        try {
            JSONArray jsonArray = new JSONArray(configJson);
            if (jsonArray.length() > 0) {
                String url = jsonArray.getJSONObject(0).getString("url");
                String version = jsonArray.getJSONObject(0).getString("version");
                Log.i(TAG, "loadH5OfflineResource url:" + url + " version:" + version);
                mURL = url;
                if (!version.isEmpty()) {
                    Configs.getInstance().setCurrentAppVersion(version);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static final String CONFIG_JSON_NAME = "MCCS-H5-Config.json";

    /**
     * 读取assets中的json配置文件
     */
    String getHostFromAssetJson(String fileName) {
        // Joins lines without separators, which keeps JSON valid. Any failure, such as a missing
        // asset, is logged, and the method returns what was read so far, usually an empty string;
        // it never returns null.
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = getAssets();
        BufferedReader bf = null;
        try {
            bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName), "utf-8"));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            bf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the bridge can complete requests it started; mDHBridgeWebView exists
        // from initView onward.
        mDHBridgeWebView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // 设置背景色
        getWindow().setBackgroundDrawableResource(android.R.color.white);
    }

    protected void initData() {
        // Later sources win. If the asset config gives A, the intent extra gives B and the stored
        // urlPath gives C, the result is C. Without a stored path the result is B; with neither it
        // is A; with nothing at all it is "about:blank".
        if (getIntent() != null && getIntent().getStringExtra(ROOT_URL) != null) {
            mURL = getIntent().getStringExtra(ROOT_URL);
        }
        if (TextUtils.isEmpty(mURL)) {
            mURL = "about:blank";
        }
        String urlPath = PreferenceHelper.getInstance(this).getString("urlPath");
        // urlPath is written by UpdateReceiver, so downloaded content takes over on later
        // launches.
        if (!urlPath.isEmpty()) {
            mURL = urlPath;
        }
        WebSettings webSetting = mWebView.getSettings();
        mWebView.setPadding(0, 0, 0, 0);
        // An initial scale of 1, together with the wide viewport and overview mode set below, lets
        // pages fit the screen width.
        mWebView.setInitialScale(1);
        // 支持缩放
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setDisplayZoomControls(false);

        // 启用JS
        webSetting.setJavaScriptEnabled(true);
        // 允许文件访问内容
        webSetting.setAllowFileAccess(true);
        // 密度分辨率
        webSetting.setUseWideViewPort(true);
        // 大视图加载模式
        webSetting.setLoadWithOverviewMode(true);
        // 支持localStorage
        webSetting.setDomStorageEnabled(true);

        // 移除系统注入的JS接口
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibilityTraversal");
        mWebView.removeJavascriptInterface("accessibility");
        // 设置允许JS打开新窗口
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

        // 不允许file协议页面跨域访问
        webSetting.setAllowUniversalAccessFromFileURLs(false);

        // Android 4.4以上，可调试的包才开启调试Debug WebView HTML
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging follows the debuggable flag of the installed app.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        // Android 5.0以上Mixed Content只允许图片等被动内容，不允许脚本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // The client is installed through the bridge wrapper, and each finished page calls
        // injectJS so the bridge script is present on every page.
        mDHBridgeWebView.setWebViewClient(new WebViewClient() {
            // The first time the start URL finishes loading, the page is reloaded once; later
            // finishes of that URL do not reload.
            boolean reloadPending = true;
            // Set by the legacy error callback and consumed by the next onPageFinished, which
            // shows the failed state and clears the flag.
            boolean loadFailed = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                if (WebViewActivity.this.isFinishing()) {
                    return;
                }
                // 加载完成
                LogUtil.log("mWebView", "onPageFinished－－" + url);
                // A finished URL starting with "data" also counts as a failure.
                if (url.startsWith("data") || loadFailed) {
                    onWebLoadFailed();
                } else {
                    onWebLoadSuccess();
                }
                loadFailed = false;
                // The comparison is an exact string match, so a redirect or a trailing-slash
                // difference means no extra reload happens.
                if (mURL.equals(url) && reloadPending) {
                    reloadPending = false;
                    mWebView.reload();
                }
                super.onPageFinished(view, url);
                mDHBridgeWebView.injectJS();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (WebViewActivity.this.isFinishing()) {
                    return;
                }
                LogUtil.log("mWebView", "onReceivedError---" + errorCode);
                // 加载出错
                loadFailed = true;
                onWebLoadFailed();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (WebViewActivity.this.isFinishing()) {
                    return;
                }
                LogUtil.log("mWebView", "onReceivedError---" + error.toString());
                // 加载出错
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every certificate error cancels the load, so the page is not shown.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (WebViewActivity.this.isFinishing()) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                LogUtil.log("mWebView", "shouldOverrideUrlLoading--" + url);
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    boolean directOpen = uri.getBooleanQueryParameter("redirectedToBrowser", false);
                    if (url.endsWith("apk")) {
                        if (TextUtils.equals(mLastApkUrl, url)) {
                            mLastApkUrl = "";
                            return super.shouldOverrideUrlLoading(view, url);
                        } else {
                            mLastApkUrl = url;
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(uri);
                            startActivity(Intent.createChooser(intent, getString(R.string.scan_code_url_apk)));
                            return true;
                        }
                    } else if (directOpen) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(uri);
                        startActivity(intent);
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Loading starts only after the client is installed, so the first page's callbacks reach
        // it.
        mWebView.loadUrl(mURL);
        onWebLoading();
    }

    @Override
    protected void onDestroy() {
        // The bridge is torn down before the WebView it wraps. The receiver registered in onCreate
        // is unregistered here.
        mDHBridgeWebView.destroy();
        destoryWebView();
        unregisterReceiver(mUpdateReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void initView() {
        layout_web_rootview = findViewById(R.id.layout_web_rootview);
        tx_refresh = findViewById(R.id.tx_refresh);
        tx_refresh.setOnClickListener(this);
        //创建WebView
        ViewGroup.LayoutParams webvieLp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The WebView uses the application context and is added to the root first. The spinner,
        // added afterward, draws above it and is centered in the root.
        mWebView = new WebView(getApplicationContext());
        mWebView.setLayoutParams(webvieLp);
        layout_web_rootview.addView(mWebView);
        mProgressbar = new ProgressBar(this);
        RelativeLayout.LayoutParams progressparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mProgressbar.setLayoutParams(progressparams);
        layout_web_rootview.addView(mProgressbar);

        mDHBridgeWebView = new DHBridgeWebView(mWebView, this);

        // Returns null for every message.
        mDHBridgeWebView.registerHandler("NativeHandle", new DHBridgeHandlerInterface() {
            @Override
            public String callback(String message) throws Exception {
                return null;
            }
        });
        // 展示协议
        mDHBridgeWebView.registerAsyncHandler("showProtocols", new DHBridgeAsyncHandlerInterface() {
            @Override
            public void callback(String message, DHBridgeHandlerResponse mCallBack) {
                Log.i(TAG, "callback: " + message);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean bFlagAgree = soaAgreement.isAgreed(WebViewActivity.this, SoaAgreement.agreementKey);
                        soaAgreement.show(bFlagAgree, true);
                    }
                });
            }
        });

        // 获取协议是否同意
        mDHBridgeWebView.registerAsyncHandler("getProtocolsStatus", new DHBridgeAsyncHandlerInterface() {
            @Override
            public void callback(String message, DHBridgeHandlerResponse mCallBack) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean bFlagAgree = soaAgreement.isAgreed(WebViewActivity.this, SoaAgreement.agreementKey);
                        mCallBack.callBack(bFlagAgree ? "1" : "0", null);
                    }
                });
            }
        });

        // Expects JSON with appKey, appVersion, appProjectKey and appSecret. The key, project key
        // and secret always go to preferences and Configs. The version is stored only while
        // updateVersion is empty, so a stored or downloaded version is not replaced by the page's.
        // appSecret is read last, so any parse failure leaves it empty, answers "false", and makes
        // the following dealUpdate return early.
        mDHBridgeWebView.registerAsyncHandler("configAppInfo", new DHBridgeAsyncHandlerInterface() {
            @Override
            public void callback(final String json, DHBridgeHandlerResponse mCallBack) {
                Log.i(TAG, "configAppInfo callback");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String appKey = "";
                        String appProjectKey = "";
                        String appSecret = "";
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            appKey = jsonObject.getString("appKey");
                            String appVersion = jsonObject.getString("appVersion");
                            appProjectKey = jsonObject.getString("appProjectKey");
                            appSecret = jsonObject.getString("appSecret");
                            PreferenceHelper.getInstance(WebViewActivity.this).putString("currentAppKey", appKey);
                            PreferenceHelper.getInstance(WebViewActivity.this).putString("currentAppProjectKey", appProjectKey);
                            PreferenceHelper.getInstance(WebViewActivity.this).putString("currentAppSecret", appSecret);
                            if (updateVersion.isEmpty()) {
                                PreferenceHelper.getInstance(WebViewActivity.this).putString("currentAppVersion", appVersion);
                                Configs.getInstance().setCurrentAppVersion(appVersion);
                                updateVersion = appVersion;
                            }
                            Configs.getInstance().setCurrentAppKey(appKey);
                            Configs.getInstance().setCurrentAppProjectKey(appProjectKey);
                            Configs.getInstance().setCurrentAppSecret(appSecret);
                            mCallBack.callBack("true", null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mCallBack.callBack("false", null);
                        }

                        Log.e("AAA", "=====> configAppInfo");

                        // Runs on the UI thread after the reply; dealUpdate starts its own worker
                        // thread.
                        dealUpdate(appKey, appProjectKey, appSecret);
                    }
                });
            }
        });

        mDHBridgeWebView.registerAsyncHandler("joinMeeting", new DHBridgeAsyncHandlerInterface() {
            @Override
            public void callback(final String json, DHBridgeHandlerResponse mCallBack) {
                Log.i(TAG, "callback: " + json);
                // Forwards the raw JSON to the SOA module with the static context; this handler
                // never answers mCallBack.
                SoaModuleManager.INSTANCE.callMethod(mContext, "joinMeeting", json, new RouteCallback() {

                });
            }
        });
    }

    /**
     * 销毁webview
     */
    private void destoryWebView() {
        // Loads a blank page to stop the current content, then detaches, clears and destroys the
        // view and nulls the field. It therefore runs after the bridge is destroyed, and nothing
        // may use mWebView afterward.
        mWebView.loadUrl("about:blank");
        // 从父布局中移除
        ViewParent viewParent = mWebView.getParent();
        if (null != viewParent) {
            ((ViewGroup) viewParent).removeView(mWebView);
        }
        mWebView.clearView();
        // 移除所有子view
        mWebView.removeAllViews();
        mWebView.destroy();
        mWebView = null;
    }

    class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((getPackageName() + INTENT_ACTION_RE_DOWNLOAD).equals(intent.getAction())) {
                reDownload();
            } else {
                String path = intent.getStringExtra("path");
                String url;
                if (path != null && path.contains("eduCloud")) {
                    url = "file:///sdcard/" + path.substring(path.indexOf("eduCloud")) + "/" + "index.html";
                } else {
                    url = "file://" + path + "/index.html";
                }
                Log.i(TAG, "onReceive url:" + url);
                mWebView.loadUrl(url);
                // The loaded URL becomes urlPath for the next launch. The online version becomes
                // the current version in preferences and Configs, and the next update comparison
                // uses it.
                updateVersion = onLineVersion;
                PreferenceHelper.getInstance(WebViewActivity.this).putString("urlPath", url);

                PreferenceHelper.getInstance(WebViewActivity.this).putString("currentAppVersion", updateVersion);
                Configs.getInstance().setCurrentAppVersion(updateVersion);
            }
        }
    }

    private void initAgreement() {
        // The static fields are set before construction and point to bundled license and privacy
        // pages. The dialog is shown at every launch with agreed=false, and the listener ignores
        // the result.
        SoaAgreement.licenseUrl = "file:///android_asset/DahuaSoftwareLicense.html";
        SoaAgreement.privacyUrl = "file:///android_asset/DahuaPrivacy.html";
        SoaAgreement.mode = SoaAgreement.Mode.unspecified;
        soaAgreement = new SoaAgreement(this, new SoaAgreement.Listener() {
            @Override
            public void onResult(SoaAgreement.Result result) {
            }
        });

        soaAgreement.show(false, true);
    }

    private void initBroadcastReceiver() {
        mUpdateReceiver = new UpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getPackageName() + INTENT_ACTION_RECEIVER);
        intentFilter.addAction(getPackageName() + INTENT_ACTION_RE_DOWNLOAD);
        // Both actions carry the package-name prefix. Only senders holding this package's
        // ".permission.UPDATE" permission are delivered, so only they can trigger a reload or a
        // re-download.
        registerReceiver(mUpdateReceiver, intentFilter, getPackageName() + ".permission.UPDATE", null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: it goes back in WebView history while there is any, and
        // otherwise starts the two-press exit. Other keys get the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true;
                } else {
                    exit();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
