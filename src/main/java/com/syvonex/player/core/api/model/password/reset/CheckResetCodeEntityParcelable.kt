/*
 * Parcelable user summary. Parcelize generates the Parcelable code, so instances can be passed in
 * a Bundle or Intent; the null defaults allow an empty constructor call.
 */
package com.syvonex.player.core.api.model.password.reset

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class CheckResetCodeEntityParcelable(
    var photoUrl: String?=null,
    var fullName: String?=null,
    var country: String?=null,
    var email: String?=null,
    var userId:String? = null
) : Parcelable
