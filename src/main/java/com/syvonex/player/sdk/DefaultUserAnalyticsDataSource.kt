package com.syvonex.player.sdk

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * [UserAnalyticsDataSource] with prepared param types and names for default integration
 *
 * Classes used in this data class must be [Keep] annotated to avoid possible obfuscation
 */
@Keep
data class DefaultUserAnalyticsDataSource constructor(
    val userId: String? = null,
    val userType: UserType? = null) : UserAnalyticsDataSource {

    /**
     * Reads in write order: userId, then userType by constant name. A null userType stays null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()?.let { UserType.valueOf(it) }
    )

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(userType?.toString())
    }

    /**
     * Naming the companion CREATOR makes it the static CREATOR field that Parcelable lookup
     * expects.
     */
    companion object CREATOR : Parcelable.Creator<DefaultUserAnalyticsDataSource> {
        override fun createFromParcel(parcel: Parcel): DefaultUserAnalyticsDataSource {
            return DefaultUserAnalyticsDataSource(parcel)
        }

        override fun newArray(size: Int): Array<DefaultUserAnalyticsDataSource?> {
            return arrayOfNulls(size)
        }
    }
}
