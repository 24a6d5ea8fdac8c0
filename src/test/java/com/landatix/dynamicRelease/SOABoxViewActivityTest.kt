/*
 * Robolectric tests that start SOABoxViewActivity with a SOABoxContentInfo for each box type and
 * inspect the view in its nav host fragment. setUp points DHContainer at a local MicroAppServer
 * and serves two zips from it. Hybrid and React Native boxes download and unpack these
 * asynchronously, so those tests block in waitFor until the view changes.
 */
package com.landatix.dynamicRelease

import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.landatix.dynamicRelease.MicroAppServer.Companion.waitFor
import com.landatix.dynamicRelease.SOABoxContentInfo.SOABoxType
import com.talberel.pluginContainer.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SOABoxViewActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = MicroAppServer()

    @Before
    fun setUp() {
        // "proj" here, with "app7" and "v2.0" from start, are the values the tests later pass to
        // getCachePath to find unpacked files.
        DHContainer.init(app, "key", "secret", "proj", server.host)
        server.files["/hybrid.zip"] = MicroAppServer.zip("dist/index.html" to "<p>hybrid</p>", "dist/js/a.js" to "")
        server.files["/rn.zip"] = MicroAppServer.zip("rn/main/index.bundle" to "bundle")
    }

    @After
    fun tearDown() = server.close()

    /**
     * setup() takes the activity through create, start and resume, so the box has already begun
     * loading when this returns.
     */
    private fun start(type: SOABoxType, url: String): ActivityController<SOABoxViewActivity> {
        val intent = Intent(app, SOABoxViewActivity::class.java)
            .putExtra(SOABoxViewActivity.INFO, SOABoxContentInfo(type, "app7", "v2.0", url))
        return Robolectric.buildActivity(SOABoxViewActivity::class.java, intent).setup()
    }

    private fun content(c: ActivityController<SOABoxViewActivity>) =
        c.get().supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_soabox_view)!!.requireView()

    private fun progressBarOf(v: View): ProgressBar? = when (v) {
        is ProgressBar -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { progressBarOf(v.getChildAt(it)) }
        else -> null
    }

    @Test
    fun webAppLoadsBundleUrlSurvivesStopAndIsDestroyedWithActivity() {
        val c = start(SOABoxType.kWebApp, "https://webapp.example/index.html")
        val web = content(c) as WebView
        assertEquals("https://webapp.example/index.html", shadowOf(web).lastLoadedUrl)

        // A stop and restart must leave the WebView alive; only destroying the activity destroys
        // it.
        c.pause().stop().start().resume()
        assertFalse(shadowOf(web).wasDestroyCalled())
        c.pause().stop().destroy()
        assertTrue(shadowOf(web).wasDestroyCalled())
    }

    @Test
    fun hybridDownloadsUnzipsAndLoadsIndexHtml() {
        val c = start(SOABoxType.kHybrid, server.host + "/hybrid.zip")
        val web = content(c) as WebView
        // The zip is fetched and unpacked asynchronously; the load is seen once waitFor has run
        // the looper.
        waitFor("index.html loaded") { shadowOf(web).lastLoadedUrl != null }

        val index = File(FilePathCompat.getCachePath(app, "proj", "app7", "v2.0"), "dist/index.html")
        assertEquals("file://" + index.absolutePath, shadowOf(web).lastLoadedUrl)
        assertEquals("<p>hybrid</p>", index.readText())
        // 进度框显示过，完成后关闭；压缩包已删除
        val progress = ShadowDialog.getLatestDialog()
        assertFalse(progress.isShowing)
        // The progress bar inside the latest dialog ended at 100.
        assertEquals(100, progressBarOf(progress.window!!.decorView)?.progress)
        // No file named after the URL's last segment remains under getCachedPath, which is a
        // different folder from getCachePath.
        assertTrue(File(FilePathCompat.getCachedPath(app), "hybrid.zip").let { !it.exists() })
    }

    @Test
    fun reactNativeBoxGetsIndexBundle() {
        val c = start(SOABoxType.kReactNative, server.host + "/rn.zip")
        // A React Native box shows a TextView, and its text becomes the unpacked bundle's absolute
        // path.
        val text = content(c) as TextView
        waitFor("bundle handed to the box") { text.text.isNotEmpty() }

        val bundle = File(FilePathCompat.getCachePath(app, "proj", "app7", "v2.0"), "rn/main/index.bundle")
        assertEquals(bundle.absolutePath, text.text.toString())
    }

    @Test
    fun failedDownloadOrPackageWithoutIndexToastsAndClosesProgress() {
        // Unpacks fine but holds no dist/index.html.
        server.files["/noindex.zip"] = MicroAppServer.zip("dist/main.html" to "")
        // /missing.zip has no entry in files, so the server answers 404; both cases must end in
        // the same toast.
        for (zip in listOf("/missing.zip", "/noindex.zip")) {
            // Cleared per case so waitFor sees only this run's toast.
            ShadowToast.reset()
            val c = start(SOABoxType.kHybrid, server.host + zip)
            waitFor("failure toast") { ShadowToast.getTextOfLatestToast() != null }

            assertEquals("应用加载失败", ShadowToast.getTextOfLatestToast())
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
            assertEquals(null, shadowOf(content(c) as WebView).lastLoadedUrl)
        }
    }
}
