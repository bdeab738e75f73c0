/*
 * Holds a request purpose that outside code can change only through changePurpose, which logs the
 * old and new value.
 */
package com.syvonex.player.core.presentation.model.player_highlight

import android.util.Log

open class RequestHolder<P>(purpose: P) {

    var purpose: P = purpose
        private set

    fun changePurpose(purpose: P) {
        Log.i("RequestHolder", "requestPurpose changed from ${this.purpose} to $purpose")
        this.purpose = purpose
    }
}
