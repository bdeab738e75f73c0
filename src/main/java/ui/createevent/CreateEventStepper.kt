/*
 * Contract for create-event steps: checking whether a step index is valid, and initializing with a
 * Context.
 */
package ui.createevent

import android.content.Context

interface CreateEventStepper {
    fun isStepValid(selectedStep: Int): Boolean
    fun initialize(context: Context)
}
