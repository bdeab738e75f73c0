/*
 * Marker type for analytics payloads that can be passed between components as Parcelable extras.
 */
package com.syvonex.player.sdk

import android.os.Parcelable

interface AnalyticsDataSource : Parcelable
