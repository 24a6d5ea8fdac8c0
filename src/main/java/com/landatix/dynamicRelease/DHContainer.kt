/*
 * Singleton that keeps the context, app credentials and project id set by init, and forwards
 * micro-app queries, usage reports and downloads to an OkhttpFetcher built for the given host.
 */
package com.landatix.dynamicRelease

import android.content.Context

/**
 * 动态发布容器：保存应用的 key/secret/项目，并把请求交给 OkhttpFetcher
 */
object DHContainer {
    private lateinit var mContext: Context
    private lateinit var mFetcher: ResourceFetch
    private var mAppKey = ""
    private var mAppSecret = ""

    // 项目 key
    var mProjectId = ""

    /**
     * init must run before any other call, because the lateinit context and fetcher stay unset
     * until then and reading them throws.
     */
    @JvmStatic
    fun init(context: Context, appKey: String, appSecret: String, projectKey: String, host: String) {
        mContext = context.applicationContext
        mAppKey = appKey
        mAppSecret = appSecret
        mProjectId = projectKey
        mFetcher = OkhttpFetcher(host)
    }

    @JvmStatic
    fun getMobileApp(): MccsResponse<MicroAppInfo>? {
        return mFetcher.getMobileApp(mContext, mAppKey, mAppSecret, mProjectId)
    }

    @JvmStatic
    fun statisApp(id: String) {
        mFetcher.statisApp(id)
    }

    @JvmStatic
    fun loadApp(appId: String, version: String, url: String, listener: ResourceFetch.DownloadListener?) {
        mFetcher.loadApp(mContext, appId, version, url, listener)
    }
}
