/*
 * Turns a Permission into the string resource for its label. Null or unmapped values get
 * unknownLabel, which is -1.
 */
package com.syvonex.player.ui.createEvent

import android.util.Log
import androidx.annotation.StringRes
import com.syvonex.player.R
import com.syvonex.player.core.presentation.model.Permission
import app.util.AppUtils.isNotReleaseBuild

/**
 * Maps permissions to their label string resources
 */
object PermissionLabels {
    private val tag = PermissionLabels::class.java.simpleName
    val unknownLabel = -1

    @StringRes
    fun getPermissionLabel(p: Permission?): Int {
        return when (p) {
            Permission.ADMIN -> R.string.create_event_permission_label_admin_only
            Permission.CLUB -> R.string.create_event_permission_label_club_only
            Permission.ALL -> R.string.create_event_permission_label_public

            else -> {
                // Null lands here too. When isNotReleaseBuild("release") is true this throws.
                // Otherwise callers get -1 and must check for unknownLabel before resolving it as
                // a resource.
                val message1 = "Unknown permission"
                Log.e(tag, message1)
                if (isNotReleaseBuild("release")) {
                    throw IllegalStateException(message1)
                }
                unknownLabel
            }
        }
    }
}
