/*
 * Hosts a content box whose kind comes from the SOABoxContentInfo passed in the intent. onCreate
 * builds the box with SOABoxFactory, adds its contentView fragment and registers fragment
 * lifecycle callbacks. When a fragment's view is created, web-app content loads straight away.
 * Other kinds are fetched through DHContainer.loadApp, whose listener drives a progress dialog
 * and, on success, finds the entry file in the downloaded tree, points info.bundleURL at it and
 * loads it. onDestroy closes the dialog and unregisters the callbacks.
 */
package com.landatix.dynamicRelease

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.talberel.pluginContainer.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SOABoxViewActivity : AppCompatActivity() {
    /**
     * Stays null until the factory call in onCreate succeeds; if creation throws, every ?. call on
     * it does nothing.
     */
    private var boxInterface: SOABoxInterface? = null

    /**
     * Set in onCreate before any fragment callback can fire, since those callbacks read info.type.
     */
    lateinit var info: SOABoxContentInfo
    /**
     * Copy of the intent's bundleURL taken before a successful download replaces info.bundleURL
     * with a local path, so loadApp always receives the original address.
     */
    var downloadUrl = ""

    private var progressDialog: AlertDialog? = null
    private var progressBar: ProgressBar? = null

    private fun dismissProgress() {
        progressDialog?.dismiss()
    }

    private fun downloadAndLoadContent() {
        // Every callback moves to the UI thread with runOnUiThread before it touches the dialog or
        // views.
        val listener = object : ResourceFetch.DownloadListener {
            override fun onDownloadStart() {
                runOnUiThread {
                    showProgress()
                }
            }

            override fun onDownloading(progress: Int) {
                runOnUiThread {
                    // The bar's max is set to 100 in showProgress, so progress is read as a
                    // percentage.
                    progressBar?.progress = progress
                }
            }

            override fun onDownloadSuccess(f: File) {
                runOnUiThread {
                    dismissProgress()
                    GlobalScope.launch(Dispatchers.Main) {
                        if (info.type == SOABoxContentInfo.SOABoxType.kHybrid) {
                            // Walks at most three levels below f and matches the name
                            // case-insensitively, so f/a/b/INDEX.HTML (depth 3) is found but
                            // f/a/b/c/index.html (depth 4) is not; the first match wins.
                            val target = f
                                .walk()
                                .maxDepth(3)
                                .filter { it.isFile }
                                .filter { it.name.equals("index.html", true) }
                                .firstOrNull() ?: return@launch onDownloadFail("index.html not found")

                            info.bundleURL = "file://${target.absolutePath}"
                            boxInterface?.loadContent(info)
                        } else if (info.type == SOABoxContentInfo.SOABoxType.kReactNative) {
                            val target = f
                                .walk()
                                .maxDepth(3)
                                .filter { it.isFile }
                                .filter { it.name.equals("index.bundle", true) }
                                .firstOrNull() ?: return@launch onDownloadFail("index.bundle not found")

                            info.bundleURL = target.absolutePath
                            boxInterface?.loadContent(info)
                        }
                    }
                }

            }

            override fun onDownloadFail(errorMsg: String) {
                runOnUiThread {
                    Toast.makeText(this@SOABoxViewActivity, "应用加载失败", Toast.LENGTH_SHORT).show()
                    dismissProgress()
                }
            }
        }
        DHContainer.loadApp(info.appId, info.version, downloadUrl, listener)
    }

    private val fragmentCallback = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentAttached(
            fm: FragmentManager,
            fragment: Fragment,
            context: Context
        ) {
            super.onFragmentAttached(fm, fragment, context)
        }

        override fun onFragmentDetached(fm: FragmentManager, fragment: Fragment) {
            super.onFragmentDetached(fm, fragment)
        }

        override fun onFragmentDestroyed(fm: FragmentManager, fragment: Fragment) {
            super.onFragmentDestroyed(fm, fragment)
            // The callbacks are registered non-recursively, so this runs when any fragment
            // directly under supportFragmentManager is destroyed.
            boxInterface!!.destroy()
        }

        override fun onFragmentViewCreated(
            fm: FragmentManager,
            f: Fragment,
            v: View,
            savedInstanceState: Bundle?
        ) {
            super.onFragmentViewCreated(fm, f, v, savedInstanceState)

            // kWebApp loads its URL directly, and every other type downloads first.
            if (info.type == SOABoxContentInfo.SOABoxType.kWebApp) {
                boxInterface?.loadContent(info)
            } else {
                downloadAndLoadContent()
            }
        }

        override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
            super.onFragmentViewDestroyed(fm, f)
        }
    }


    private fun showProgress() {
        // Closes an earlier dialog before replacing the reference, so a repeated start does not
        // leave one open.
        dismissProgress()
        progressBar = ProgressBar(this, null, 0, R.style.Widget_AppCompat_ProgressBar_Horizontal)
        progressBar?.max = 100

        progressDialog = AlertDialog.Builder(this)
            .setTitle("请稍候")
            .setMessage("正在努力加载页面")
            .setView(progressBar)
            .create()
        progressDialog!!.show()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_soabox_view)

        // A missing extra throws here and ends onCreate.
        info = intent.getParcelableExtra(SOABoxViewActivity.INFO)!!
        downloadUrl = info.bundleURL
        // A failing factory or transaction is only logged, and the activity stays open with an
        // empty container.
        try {
            boxInterface = SOABoxFactory.create(info.type)
            supportFragmentManager
                .beginTransaction()
                .add(
                    R.id.nav_host_fragment_content_soabox_view, boxInterface!!.contentView
                )
                .commit()

            // commit() runs the transaction later on the main thread, so callbacks registered here
            // still see the added fragment's view creation.
            supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentCallback, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissProgress()
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentCallback)
    }

    companion object {
        const val INFO = "info"
    }
}
