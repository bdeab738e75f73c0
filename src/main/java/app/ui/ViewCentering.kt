/*
 * Gets or sets a view's horizontal centre as x plus width / 2, halving the width with integer
 * division.
 */
package app.ui

import android.view.View

var View.centerX: Float
    get() = x + width / 2
    set(value) {
        val newX = value
        val centerX: Float = x + width / 2
        if (newX != centerX) {
            x = newX - width / 2
        }
    }
