/*
 * Maps a box type to a newly built box: web apps and hybrid apps both get SOAWebBox, and React
 * Native gets SOAReactNativeBox.
 */
package com.landatix.dynamicRelease

/**
 * 按类型创建微应用盒子
 */
object SOABoxFactory {

    fun create(type: SOABoxContentInfo.SOABoxType): SOABoxInterface {
        return when (type) {
            SOABoxContentInfo.SOABoxType.kWebApp, SOABoxContentInfo.SOABoxType.kHybrid -> SOAWebBox()
            SOABoxContentInfo.SOABoxType.kReactNative -> SOAReactNativeBox()
        }
    }
}
