/*
 * Sends each application lifecycle callback on to every module registered in SoaModuleManager, so
 * modules can react to creation, memory pressure, termination and notices without their own
 * Application. Modules are loaded in attachBaseContext, which runs before onCreate, so the map is
 * already filled when onCreate passes the call on. Each forwarding loop walks the HashMap in its
 * own iteration order.
 */
package com.talberel.soa.android.base

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Process
import android.text.TextUtils

import androidx.annotation.Keep

/**
 * Application 基类，需要在项目中新建的 Application 中继承。在继承的类中加入 @Keep 注解，防止被 proguard 混淆
 */
@Keep
abstract class SoaApplication : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        SoaModuleManager.init(this)
    }

    /**
     * 判断当前是否是主进程
     *
     * @param context 上下文
     * @return 当前进程名是否与包名一致
     */
    open fun isCurProcessName(context: Context): Boolean {
        // Finds this process's entry by pid and compares its name with the package name; a null
        // list or a missing pid gives false.
        val pid = Process.myPid()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appProcesses = activityManager.runningAppProcesses
        if (appProcesses != null) {
            for (appProcess in appProcesses) {
                if (appProcess != null && appProcess.pid == pid) {
                    return TextUtils.equals(packageName, appProcess.processName)
                }
            }
        }
        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate() {
        super.onCreate()
        // The process check runs once, and the same flag is passed to every module.
        val isUiProcess: Boolean = isCurProcessName(this)
        for ((_, module) in SoaModuleManager.modules) {
            module.onCreate(this, isUiProcess)
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        for ((_, module) in SoaModuleManager.modules) {
            module.onLowMemory()
        }
    }

    /**
     * Passes a method and content pair to each module's onSystemNotice; unlike the routing calls,
     * it does not stop at the first module.
     */
    open fun onMessageReceive(method: String, content: String) {
        for ((_, module) in SoaModuleManager.modules) {
            module.onSystemNotice(method, content)
        }
    }

    override fun onTerminate() {
        super.onTerminate()
        for ((_, module) in SoaModuleManager.modules) {
            module.onTerminate()
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        for ((_, module) in SoaModuleManager.modules) {
            module.onTrimMemory(level)
        }
    }
}
