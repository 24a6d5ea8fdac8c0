/*
 * Contract for a micro-app container: a Fragment to display, a way to load content into it, and
 * teardown.
 */
package com.landatix.dynamicRelease

import androidx.fragment.app.Fragment

/**
 * 微应用盒子：承载内容的 Fragment、加载内容、销毁
 */
interface SOABoxInterface {
    val contentView: Fragment

    fun loadContent(info: SOABoxContentInfo)

    fun destroy()
}
