/*
 * Robolectric tests of the micro-app update path against a local MicroAppServer. Preferences point
 * the update host at the server and hold the app key, project, secret and current version. answer
 * sets the version-check reply, and the server records every request as a hit. The tests cover the
 * signed check request, the upgrade dialog, and the download service that unzips into a
 * per-version cache and broadcasts the path. They also cover reuse of a cached version, a failed
 * download, and OkhttpFetcher's async download with progress and a cut-off transfer.
 */
package com.landatix.dynamicRelease

import android.Manifest
import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.widget.RelativeLayout
import org.robolectric.RuntimeEnvironment
import app.data.preference.PreferenceHelper
import com.landatix.dynamicRelease.MicroAppServer.Companion.waitFor
import com.landatix.launch.WebViewActivity
import com.landatix.upgrade.DeviceIDUtils
import com.talberel.pluginContainer.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class DynamicUpdateTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = MicroAppServer()
    /**
     * The action the download service broadcasts on, built from the package name.
     */
    private val receiverAction get() = app.packageName + WebViewActivity.INTENT_ACTION_RECEIVER

    @Before
    fun setUp() {
        val prefs = PreferenceHelper.getInstance(app)
        // Sending every update request to the local server lets the tests inspect hits.
        prefs.putString("updateHost", server.host)
        prefs.putString("currentAppKey", "key")
        prefs.putString("currentAppProjectKey", "proj")
        prefs.putString("currentAppSecret", "secret")
        prefs.putString("currentAppVersion", "1.0.0")
        // The package served at /app.zip: one zip holding a single dist/index.html.
        server.files["/app.zip"] = MicroAppServer.zip("dist/index.html" to "<p>v1.0.1</p>")
        // Grants storage and the app's own update permission, so code that checks them goes ahead.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            app.packageName + ".permission.UPDATE")
    }

    @After
    fun tearDown() = server.close()

    /**
     * Sets the check reply: one micro app, app1, at the given version, whose package URL points at
     * /app.zip. success = false models a failed answer.
     */
    private fun answer(version: String, success: Boolean = true) {
        server.mobileAppJson = """{"success":$success,"message":"m","data":{"microApplicationList":[
            {"id":"app1","version":"$version","androidPackageFileName":"${server.host}/app.zip"}]}}"""
    }

    /**
     * Returns the latest AlertDialog only when its title is the update title, otherwise null.
     */
    private fun upgradeDialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()
        ?.takeIf { shadowOf(it).title == app.getString(R.string.android_auto_update_dialog_title) }

    /**
     * Starts the download service directly with the appId, appVersion and fileUrl extras and
     * returns the instance.
     */
    private fun runService(appId: String, version: String, url: String) =
        Robolectric.buildService(SOADownloadService::class.java, Intent(app, SOADownloadService::class.java)
            .putExtra("appId", appId).putExtra("appVersion", version).putExtra("fileUrl", url))
            .create().startCommand(0, 1).get()

    @Test
    fun newVersionIsDownloadedUnzippedAndLoaded() {
        answer("v1.0.1")
        val activity = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        // Opening WebViewActivity triggers the version check; the test waits until the dialog
        // appears.
        waitFor("update dialog") { upgradeDialog() != null }

        // Exactly one check request is expected.
        val ask = server.hitsOf("/hot/product/getMobileApp").single()
        val ts = ask.headers.getValue("x-mccs-timestamp")
        val body = JSONObject(ask.body)
        // sign is the MD5 of "key&secret&" plus the timestamp sent in the header, as hex. %032x
        // pads to 32 digits because BigInteger drops leading zeros.
        val md5 = BigInteger(1, MessageDigest.getInstance("MD5").digest("key&secret&$ts".toByteArray()))
        assertEquals(String.format("%032x", md5), body.getString("sign"))
        assertEquals("key", body.getString("productKey"))
        assertEquals("secret", body.getString("productSecret"))
        assertEquals("proj", body.getString("projectKey"))
        assertEquals("android", body.getString("platform"))
        assertEquals(DeviceIDUtils.getDeviceId(app), body.getString("deviceId"))
        // No log message may contain the secret field name.
        assertTrue(ShadowLog.getLogs().none { "productSecret" in it.msg })

        // Confirming the dialog sends a statistics call with id app1 and starts the download
        // service.
        upgradeDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("statistics call") { server.hitsOf("/hot/microApp/downloadApp").isNotEmpty() }
        assertEquals("app1", JSONObject(server.hitsOf("/hot/microApp/downloadApp").single().body).getString("id"))

        val started = shadowOf(app).nextStartedService
        assertEquals(SOADownloadService::class.java.name, started.component!!.className)
        // Robolectric only records started services, so the test runs this one itself.
        Robolectric.buildService(SOADownloadService::class.java, started).create().startCommand(0, 1)

        val root = activity.findViewById<RelativeLayout>(R.id.layout_web_rootview)
        val web = (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<WebView>().single()
        // The package unzips under the cache path for proj/app1/v1.0.1, and the WebView loads
        // index.html from there as a file URL.
        val index = File(FilePathCompat.getCachePath(app, "proj", "app1", "v1.0.1"), "dist/index.html")
        val url = "file://" + index.absolutePath
        waitFor("unzipped index.html loaded") { shadowOf(web).lastLoadedUrl == url }
        assertEquals("<p>v1.0.1</p>", index.readText())
        // The downloaded zip is deleted after unzipping.
        assertFalse(File(FilePathCompat.getCachedPath(app), "app.zip").exists())
        val prefs = PreferenceHelper.getInstance(app)
        // The loaded URL and the new version are saved; the version is stored without its leading
        // "v".
        assertEquals(url, prefs.getString("urlPath"))
        assertEquals("1.0.1", prefs.getString("currentAppVersion"))

        // 重新下载：同一条目再次启动下载服务
        app.sendBroadcast(Intent(app.packageName + WebViewActivity.INTENT_ACTION_RE_DOWNLOAD))
        // Idling delivers the re-download broadcast, which starts the service again for the same
        // version.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("v1.0.1", shadowOf(app).nextStartedService.getStringExtra("appVersion"))
    }

    @Test
    fun sameVersionOrFailedAnswerShowsNoDialog() {
        // Two cases: the same version as stored (v1.0.0 against 1.0.0), and a reply with success
        // false.
        for ((version, success) in listOf("v1.0.0" to true, "v2.0.0" to false)) {
            answer(version, success)
            // Clearing hits makes the wait below see only this round's request.
            server.hits.clear()
            Robolectric.buildActivity(WebViewActivity::class.java).setup()
            waitFor("update check") { server.hitsOf("/hot/product/getMobileApp").isNotEmpty() }
            // Gives the reply time to be handled before checking that no dialog appeared.
            Thread.sleep(300)
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(upgradeDialog())
        }
    }

    @Test
    fun cachedVersionIsReusedWithoutDownload() {
        // Service tests set up the container themselves, with the same key, secret, project and
        // host.
        DHContainer.init(app, "key", "secret", "proj", server.host)
        // Pre-creates the cached index for v1.0.1.
        val cached = File(FilePathCompat.getCachePath(app, "proj", "app1", "v1.0.1"), "dist/index.html")
        cached.parentFile!!.mkdirs()
        cached.writeText("cached")

        runService("app1", "v1.0.1", server.host + "/app.zip")

        // The service broadcasts the cached directory's path and never requests /app.zip.
        val sent = shadowOf(app).broadcastIntents.single { it.action == receiverAction }
        assertEquals(cached.parent, sent.getStringExtra("path"))
        assertTrue(server.hitsOf("/app.zip").isEmpty())
    }

    @Test
    fun failedDownloadStopsWithoutBroadcast() {
        DHContainer.init(app, "key", "secret", "proj", server.host)
        // /missing.zip is not among the served files.
        val service = runService("app1", "v1.0.1", server.host + "/missing.zip")

        // A failed download stops the service with no broadcast and no dist directory.
        waitFor("service stopped") { shadowOf(service).isStoppedBySelf }
        assertTrue(shadowOf(app).broadcastIntents.none { it.action == receiverAction })
        assertFalse(File(FilePathCompat.getCachePath(app, "proj", "app1", "v1.0.1"), "dist").exists())
    }

    @Test
    fun downloadAppAsyncReportsProgressAndKeepsAnExistingFile() {
        // 10,000 patterned bytes, so the content comparison catches any misplaced byte.
        server.files["/big.bin"] = ByteArray(10_000) { it.toByte() }
        val target = File(app.cacheDir, "big.bin")
        val progress = CopyOnWriteArrayList<Int>()
        val done = CopyOnWriteArrayList<File>()
        val listener = object : ResourceFetch.DownloadListener {
            override fun onDownloadStart() {}
            override fun onDownloading(p: Int) { progress += p }
            override fun onDownloadSuccess(f: File) { done += f }
            // The base listener fails the test on any download failure.
            override fun onDownloadFail(errorMsg: String) = throw AssertionError(errorMsg)
        }
        val fetcher = OkhttpFetcher(server.host)
        val failed = CopyOnWriteArrayList<String>()
        // Cuts off the transfer of /big.bin. The delegating listener overrides only
        // onDownloadFail, to record the failure.
        server.cut += "/big.bin"
        fetcher.downloadAppAsync(server.host + "/big.bin", target, object : ResourceFetch.DownloadListener by listener {
            override fun onDownloadFail(errorMsg: String) { failed += errorMsg }
        })
        waitFor("broken download") { failed.size == 1 }
        // A broken transfer leaves no target file; the failure text is the assertion message.
        assertFalse(failed[0], target.exists())

        server.cut.clear()
        fetcher.downloadAppAsync(server.host + "/big.bin", target, listener)
        waitFor("download") { done.size == 1 }
        // The last progress report is 100.
        assertEquals(100, progress.last())
        assertTrue(server.files["/big.bin"]!!.contentEquals(target.readBytes()))

        // The server now serves 5 bytes, yet the second success still reports the existing
        // 10,000-byte file, so an existing target is kept.
        server.files["/big.bin"] = ByteArray(5)
        fetcher.downloadAppAsync(server.host + "/big.bin", target, listener)
        waitFor("second answer") { done.size == 2 }
        assertEquals(10_000L, done[1].length())
    }
}
