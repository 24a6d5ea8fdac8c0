/*
 * Carries one micro-app's type, id, version and bundle address through a Parcel: writeToParcel
 * writes the four values as strings in a fixed order, and CREATOR rebuilds the object through the
 * private constructor, which reads them back in that same order.
 */
package com.landatix.dynamicRelease

import android.os.Parcel
import android.os.Parcelable

/**
 * 微应用盒子的内容：类型、应用 id、版本、包地址
 */
class SOABoxContentInfo(
    val type: SOABoxType,
    val appId: String,
    val version: String,
    var bundleURL: String
) : Parcelable {

    enum class SOABoxType {
        kWebApp, kHybrid, kReactNative
    }

    /**
     * The reads must match the write order. valueOf throws on a name that is not in SOABoxType,
     * and each !! throws on a null string.
     */
    private constructor(parcel: Parcel) : this(
        SOABoxType.valueOf(parcel.readString()!!),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type.name)
        dest.writeString(appId)
        dest.writeString(version)
        dest.writeString(bundleURL)
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SOABoxContentInfo> {
            override fun createFromParcel(parcel: Parcel): SOABoxContentInfo = SOABoxContentInfo(parcel)

            override fun newArray(size: Int): Array<SOABoxContentInfo?> = arrayOfNulls(size)
        }
    }
}
