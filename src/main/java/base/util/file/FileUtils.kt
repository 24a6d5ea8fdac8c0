/*
 * Checks and deletes paths; delete removes a whole directory tree and returns false if anything is
 * left.
 */
package base.util.file

import java.io.File

/**
 * 文件工具
 */
object FileUtils {

    fun exists(path: String): Boolean {
        return File(path).exists()
    }

    // 删除文件，或目录及其下所有内容
    fun delete(path: String): Boolean {
        return File(path).deleteRecursively()
    }
}
