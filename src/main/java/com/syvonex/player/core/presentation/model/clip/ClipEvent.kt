/*
 * Parcelable pair of clip and event identifiers, for passing through bundles.
 */
package com.syvonex.player.core.presentation.model.clip

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
class ClipEvent(val clipId: String, val eventId: String) : Parcelable
