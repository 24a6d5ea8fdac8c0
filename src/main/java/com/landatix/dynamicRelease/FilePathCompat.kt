/*
 * Builds the directory paths for micro-app files in external app storage, falling back to internal
 * storage when that is unavailable, and creates files together with their parent directories.
 */
package com.landatix.dynamicRelease

import android.content.Context
import java.io.File

/**
 * 微应用文件路径
 */
object FilePathCompat {

    private fun rootPath(context: Context): String {
        return (context.getExternalFilesDir(null) ?: context.filesDir).absolutePath
    }

    fun getBasePath(context: Context): String {
        return rootPath(context) + "/microApp"
    }

    // 各版本解压后的目录
    fun getCachePath(context: Context, projectId: String, appId: String, version: String): String {
        // Example: projectId p1, appId a2 and version v1.0.1 give
        // <root>/microAppCache/p1/a2/v1.0.1.
        return rootPath(context) + "/microAppCache/" + projectId + "/" + appId + "/" + version
    }

    // 下载的压缩包存放目录
    fun getCachedPath(context: Context): String {
        return (context.externalCacheDir ?: context.cacheDir).absolutePath + "/microAppZip"
    }

    fun getZipFileNameFromUrl(url: String): String {
        return url.substringBefore('?').substringAfterLast('/')
    }

    fun createOrExistsFile(file: File): Boolean {
        if (file.exists()) {
            return file.isFile
        }
        val parent = file.parentFile
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false
        }
        return file.createNewFile()
    }
}
