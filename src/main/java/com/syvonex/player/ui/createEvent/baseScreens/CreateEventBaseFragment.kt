package com.syvonex.player.ui.createEvent.baseScreens

import android.app.Activity
import app.setup.BaseFragment
import com.syvonex.player.core.presentation.model.EventData
import com.syvonex.player.ui.createEvent.CreateEventActivity
import ui.createevent.CreateEventStepper

abstract class CreateEventBaseFragment : BaseFragment(), CreateEventStepper {

    protected lateinit var eventData: EventData
    private var cameraTypeEditable: Boolean = false
    private var readOnly: Boolean = false

    protected val isReadOnly: Boolean
        get() = readOnly

    protected val isCameraTypeEditable: Boolean
        get() = cameraTypeEditable

    /**
     * The fields are set only for a CreateEventActivity; otherwise eventData stays uninitialized
     * and reading it throws.
     */
    protected open fun bindToActivity(activity: Activity) {
        if (activity is CreateEventActivity) {
            eventData = activity.bindFragmentToActivity(this)
            cameraTypeEditable = activity.isCameraTypeEditable()
            readOnly = activity.isReadOnly()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A host of another type makes this cast throw.
        val activity = this.activity as CreateEventActivity?
        if (activity != null) {
            activity.unbindFragmentFromActivity(this)
        }
    }

    companion object {
        private val LOG_TAG = CreateEventBaseFragment::class.java.simpleName
    }
}
