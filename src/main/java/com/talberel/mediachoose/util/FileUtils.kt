package com.talberel.mediachoose.util

import java.io.File

/**
 * File helpers of the media screens.
 */
object FileUtils {

    /**
     * Deletes the file at path; true when it is gone afterwards.
     */
    @JvmStatic
    fun deleteFile(path: String?): Boolean {
        if (path.isNullOrEmpty()) {
            return false
        }
        val file = File(path)
        return !file.exists() || file.delete()
    }

    /**
     * True when file names an existing regular file.
     */
    @JvmStatic
    fun isFileExists(file: File?): Boolean {
        return file != null && file.isFile
    }
}
