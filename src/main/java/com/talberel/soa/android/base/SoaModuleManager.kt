package com.talberel.soa.android.base

import android.app.Application
import android.content.Context

import java.util.ServiceLoader

/**
 * 这是所有模块统一的入口，只需要通过 [callMethod] 即可调用所有模块功能
 */
object SoaModuleManager {
    val modules = HashMap<String, SoaModule>()
    private var application: Application? = null

    /**
     * 初始化所有模块，会在应用启动时调用
     *
     * @param app 当前 Application
     */
    fun init(app: Application) {
        this.application = app
        // Clearing first means a repeated init replaces the module set instead of adding to it.
        modules.clear()
        // 通过  ServiceLoader 来获取所有模块
        val serviceLoader = ServiceLoader.load(
            SoaModule::class.java, SoaModuleManager::class.java.getClassLoader()
        )
        for (module in serviceLoader.toList()) {
            // The map is keyed by simple class name. Two modules with the same simple name keep
            // only the one loaded last.
            module.javaClass.simpleName.let { modules.put(it, module) }
        }
    }

    /**
     * 统一调用方法，是所有 Android 与 SOA 之间的统一入口
     *
     * @param obj      调用时的上下文
     * @param url      调用的 url
     * @param payload  请求的数据
     * @param callback 回调
     */

    fun callMethod(obj: Context, url: String, payload: String, callback: RouteCallback) {
        // Modules are tried in HashMap order, which is unspecified. The first module that returns
        // true stops the loop. If none accepts, nothing happens.
        for ((_, module) in modules) {
            val accept = module.methodCall(obj, url, payload, callback)
            if (accept) {
                break
            }
        }
    }

    /**
     * 功能是页面的跳转
     *
     * @param obj 调用时的上下文
     * @param url 跳转的 url
     */
    fun routeOther(obj: Context, url: String) {
        // Same dispatch rule as callMethod: the first module that returns true handles the route.
        for ((_, module) in modules) {
            val accept = module.routerOther(obj, url)
            if (accept) {
                break
            }
        }
    }

}
