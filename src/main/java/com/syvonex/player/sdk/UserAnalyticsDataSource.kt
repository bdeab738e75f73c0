/*
 * Marker type for per-user analytics data that can be passed as Parcelable.
 */
package com.syvonex.player.sdk

import android.os.Parcelable

interface UserAnalyticsDataSource : Parcelable
