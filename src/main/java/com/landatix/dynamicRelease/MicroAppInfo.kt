/*
 * Reply data listing micro apps, each with an id, a version and a package download address.
 */
package com.landatix.dynamicRelease

/**
 * 微应用列表
 */
class MicroAppInfo {
    var microApplicationList: List<MicroAppItem> = ArrayList()

    class MicroAppItem {
        var id: String = ""
        // 版本号，首字母为前缀（如 v1.0.1）
        var version: String = ""
        // 安卓包下载地址
        var androidPackageFileName: String = ""
    }
}
