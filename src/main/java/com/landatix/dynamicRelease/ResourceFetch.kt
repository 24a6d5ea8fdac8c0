/*
 * Contract for fetching micro-app resources: querying the app list with a key, secret and project,
 * reporting an app's use, and downloading a package while a DownloadListener receives start,
 * progress, success or failure.
 */
package com.landatix.dynamicRelease

import android.content.Context
import java.io.File

/**
 * 微应用资源获取：查询、统计、下载
 */
interface ResourceFetch {

    fun downloadAppAsync(url: String, downloadFile: File, listener: DownloadListener?)

    fun loadApp(context: Context, appId: String, appVersion: String, url: String, listener: DownloadListener?)

    fun getMobileApp(context: Context, key: String, secret: String, projectKey: String): MccsResponse<MicroAppInfo>?

    fun statisApp(appid: String)

    interface DownloadListener {
        fun onDownloadStart()

        fun onDownloading(progress: Int)

        fun onDownloadSuccess(f: File)

        fun onDownloadFail(errorMsg: String)
    }
}
