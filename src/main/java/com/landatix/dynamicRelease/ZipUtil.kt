/*
 * Extracts every entry of a zip archive under a destination folder, keeping each entry's relative
 * path.
 */
package com.landatix.dynamicRelease

import java.io.File
import java.util.zip.ZipFile

/**
 * 解压 zip 包
 */
object ZipUtil {

    fun unzip(zipPath: String, destDir: String) {
        ZipFile(zipPath).use { zip ->
            for (entry in zip.entries()) {
                val target = File(destDir, entry.name)
                if (entry.isDirectory) {
                    target.mkdirs()
                    continue
                }
                // Parent folders are created first because the archive may have no entry for a
                // file's folder, or may list that folder after the file. A file that already
                // exists is overwritten.
                target.parentFile?.mkdirs()
                zip.getInputStream(entry).use { input ->
                    target.outputStream().use { output -> input.copyTo(output) }
                }
            }
        }
    }
}
