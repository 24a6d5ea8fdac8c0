/*
 * Started service that takes an app id, version and archive address from the Intent extras and
 * hands them to DHContainer.loadApp. On success it broadcasts the folder holding the first
 * index.html found within three levels of the result. Download progress and failures are only
 * logged. Every path ends with stopSelf for that request's own startId, so one finished request
 * does not stop another that is still running.
 */
package com.landatix.dynamicRelease

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.landatix.launch.WebViewActivity
import java.io.File

/**
 * 下载并解压微应用，完成后广播 index.html 所在目录
 */
class SOADownloadService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val appId = intent?.getStringExtra("appId")
        val appVersion = intent?.getStringExtra("appVersion")
        val fileUrl = intent?.getStringExtra("fileUrl")
        // If any extra is missing, this request ends at once. START_NOT_STICKY means the system
        // does not restart the service with a null intent after killing it.
        if (appId == null || appVersion == null || fileUrl == null) {
            stopSelf(startId)
            return START_NOT_STICKY
        }

        DHContainer.loadApp(appId, appVersion, fileUrl, object : ResourceFetch.DownloadListener {
            override fun onDownloadStart() {
                Log.i(TAG, "onDownloadStart: $fileUrl")
            }

            override fun onDownloading(progress: Int) {
                Log.d(TAG, "onDownloading: $progress%")
            }

            override fun onDownloadSuccess(f: File) {
                // The name match ignores case, and files nested deeper than three levels are not
                // searched. When no index.html is found, the downloaded file or folder itself is
                // sent.
                val index = f.walk().maxDepth(3)
                    .firstOrNull { it.isFile && it.name.equals("index.html", true) }
                // The action is the package name plus the receiver constant, so only receivers
                // registered for that exact string get the path.
                val i = Intent(packageName + WebViewActivity.INTENT_ACTION_RECEIVER)
                i.putExtra("path", (index?.parentFile ?: f).absolutePath)
                sendBroadcast(i)
                stopSelf(startId)
            }

            override fun onDownloadFail(errorMsg: String) {
                Log.e(TAG, "onDownloadFail: $errorMsg")
                stopSelf(startId)
            }
        })
        return START_NOT_STICKY
    }

    companion object {
        private const val TAG = "SOADownloadService"
    }
}
