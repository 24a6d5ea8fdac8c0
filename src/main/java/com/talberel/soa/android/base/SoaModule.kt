package com.talberel.soa.android.base

import android.app.Application
import android.content.Context

/**
 * 模块入口。每个模块实现此接口，并在 META-INF/services/com.talberel.soa.android.base.SoaModule 中登记，
 * 由 [SoaModuleManager] 通过 ServiceLoader 加载。
 */
interface SoaModule {

    /**
     * @param isUiProcess 当前是否是主进程
     */
    fun onCreate(application: Application, isUiProcess: Boolean)

    fun onLowMemory()

    fun onSystemNotice(method: String, content: String)

    fun onTerminate()

    fun onTrimMemory(level: Int)

    /**
     * @return true 表示本模块接受了该调用，不再交给其他模块
     */
    fun methodCall(obj: Context, url: String, payload: String, callback: RouteCallback): Boolean

    /**
     * @return true 表示本模块处理了该跳转
     */
    fun routerOther(obj: Context, url: String): Boolean
}
