package com.talberel.pluginContainer

import androidx.annotation.Keep

import com.talberel.soa.android.base.SoaApplication

/**
 * The app's Application: SoaApplication loads the SOA modules and hands them the app's events.
 */
@Keep
class PluginContainerApplication : SoaApplication()
