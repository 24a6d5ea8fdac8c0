/*
 * Prompts the user to download a micro app. show(item) builds its own AlertDialog rather than
 * displaying this Dialog, and does so only over a live AppCompatActivity. Choosing download
 * requests storage permissions. On grant it fires a statistics call in a coroutine and starts
 * SOADownloadService with the item's id, version and package file name. Denial or a settings
 * result ends the flow without a download.
 */
package com.landatix.dynamicRelease

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.talberel.pluginContainer.R
import app.permission.request.PermissionRequest
import app.permission.request.constant.PermissionConstant
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UpgradeDialog(context: Context) : Dialog(context) {
    /**
     * Holds the constructor's context, assigned in init, for building the AlertDialog and
     * requesting permissions.
     */
    private var mContext: Context

    /**
     * An application context or a finishing activity makes show skip the prompt without any
     * message.
     */
    private fun isContextValid(context: Context): Boolean {
        return context is AppCompatActivity && !context.isFinishing
    }

    private fun gotoApp(context: Context, item: MicroAppInfo.MicroAppItem) {
        // The statistics call is not awaited, so the service starts whatever it returns.
        GlobalScope.launch {
// 发生统计
            DHContainer.statisApp(item.id)
        }

        val i = Intent(context.applicationContext, SOADownloadService::class.java)
        i.putExtra("appId", item.id)
        i.putExtra("appVersion", item.version)
        i.putExtra("fileUrl", item.androidPackageFileName)
        context.startService(i)
    }

    private fun requestStoragePermissions(context: Context, item: MicroAppInfo.MicroAppItem) {
        val permissionRequest = PermissionRequest(object : PermissionRequest.PermissionListener {
            override fun onPermissionGranted() {
                // 权限获取成功
                gotoApp(context, item)
            }

            // Nothing runs here, so a denied permission means no download.
            override fun onPermissionDenied() {
                // 权限被拒绝
            }

            override fun onPermissionSetting(isAlwaysDenied: Boolean) {
                // 权限设置
            }
        })
        //传入一个或多个权限。
        val items: ArrayList<String> = ArrayList<String>()
        // Spreads the STORAGE array into the list.
        items.addAll(listOf(*PermissionConstant.STORAGE))

        permissionRequest.requestPermissions(context, items.toTypedArray())
    }

    /**
     * Overload that takes the item; the inherited no-argument show() is left as it is.
     */
    fun show(item: MicroAppInfo.MicroAppItem) {
        if (isContextValid(mContext)) {
            val builder = AlertDialog.Builder(mContext)
                .setTitle(R.string.android_auto_update_dialog_title)
                .setMessage("")
                .setPositiveButton(
                    R.string.android_auto_update_dialog_btn_download
                ) { dialog, id ->
                    requestStoragePermissions(mContext, item)
                }
                .setNegativeButton(
                    R.string.android_auto_update_dialog_btn_cancel
                ) { dialog, _ ->
                    dialog.dismiss()
                }
            // 使用Dialog的方式
            val dialog = builder.create()
            // Only touches outside are blocked; the buttons and the back key still close the
            // prompt.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
            Log.i("UpdateDialog", "show: ")
        }
    }

    init {
        mContext = context
    }
}
