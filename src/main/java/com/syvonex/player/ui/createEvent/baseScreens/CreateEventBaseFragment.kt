/*
 * Base for the create-event step fragments: bindToActivity registers the fragment with a
 * CreateEventActivity, which returns the shared EventData, and copies its edit-mode and few-fields
 * flags. onDestroyView unregisters it. Subclasses must call bindToActivity before reading
 * eventData.
 */
package com.syvonex.player.ui.createEvent.baseScreens

import android.app.Activity
import app.setup.BaseFragment
import com.syvonex.player.core.presentation.model.EventData
import com.syvonex.player.ui.createEvent.CreateEventActivity
import ui.createevent.CreateEventStepper

abstract class CreateEventBaseFragment : BaseFragment(), CreateEventStepper {

    lateinit var eventData: EventData
    private var cameraTypeEditable: Boolean = false
    private var readOnly: Boolean = false

    protected val onlyFewFields: Boolean
        get() = readOnly

    fun isCameraTypeEditable(): Boolean = cameraTypeEditable

    /**
     * Does nothing when the activity is not a CreateEventActivity, leaving eventData uninitialized
     * and both flags false.
     */
    protected open fun bindToActivity(activity: Activity) {
        if (activity is CreateEventActivity) {
            eventData = activity.registerStepper(this)
            cameraTypeEditable = activity.isEditMode()
            readOnly = activity.isOnlyFewFields()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val activity = this.activity as CreateEventActivity?
        if (activity != null) {
            activity.unregisterStepper(this)
        }
    }

    companion object {
        private val LOG_TAG = CreateEventBaseFragment::class.java.simpleName
    }
}
