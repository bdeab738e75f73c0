/*
 * Shows sport types as a two-column single-choice grid for one step of event creation. The step
 * index arrives through the fragment arguments, and isStepValid accepts only that index. Picking a
 * sport writes it into the shared eventData and clears or auto-fills the camera type. It then asks
 * the hosting CreateEventActivity to go to the type step or the details step. On resume, the
 * adapter's current selection is copied back into eventData.
 */
package com.syvonex.player.ui.createEvent.baseScreens

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import butterknife.BindView
import butterknife.ButterKnife
import com.syvonex.player.R
import com.syvonex.player.core.presentation.model.EventData
import com.syvonex.player.core.presentation.model.EventType
import com.syvonex.player.core.presentation.model.SportType
import com.syvonex.player.ui.createEvent.CreateEventActivity
import com.syvonex.player.ui.createEvent.custom.CustomStepperHandler
import com.syvonex.player.ui.createEvent.custom.single_selector.SingleSelectedRecyclerViewAdapter
import com.syvonex.player.ui.createEvent.custom.single_selector.SportTypeItem

class CreateEventSportFragment : CreateEventBaseFragment() {

    private var sportTypeAdapter: SingleSelectedRecyclerViewAdapter<SportTypeItem>? = null
    /**
     * This is the step index this fragment stands for, read in onCreate. It stays 0 when no
     * arguments were supplied.
     */
    private var currentStep: Int = 0

    @BindView(R.id.sport_type_buttons_list)
    lateinit var sportTypeButtonsRecyclerView: RecyclerView

    override fun provideFragmentTag(): String {
        return TAG
    }

    /**
     * The adapter must already exist from onCreateView, otherwise the !! in updateUi throws.
     */
    override fun initialize(context: Context) {
        updateUi(context, eventData)
    }

    override fun isStepValid(selectedStep: Int): Boolean {
        return currentStep == selectedStep
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            currentStep = arguments!!.getInt("argument_current_step")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState);
        bindToActivity(activity!!)

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_create_event_sport, container, false)
        // Binding has to come before setupSportButtons, which uses the bound RecyclerView.
        unbinder = ButterKnife.bind(this, view)

        // Set up the sport type buttons and adapter.
        val context = context!!
        setupSportButtons(context, eventData)

        return view
    }

    override fun onResume() {
        super.onResume()
        saveSelectedSport()
    }

    protected fun setupSportButtons(context: Context, eventData: EventData) {
        val layoutManager = GridLayoutManager(context, 2)

        sportTypeButtonsRecyclerView.setHasFixedSize(true)
        sportTypeButtonsRecyclerView.layoutManager = layoutManager

        val sportTypeItems = SportTypeItem.buildFilteredSportTypes(commonFactory.stringProvider, isCameraTypeEditable())
        sportTypeAdapter = SingleSelectedRecyclerViewAdapter(context, sportTypeItems, R.layout.layout_create_event_sport_type_button)
        sportTypeAdapter!!.setOnItemSelectedListener { item: SportTypeItem ->
            if (eventData.sportType != item.value) {
                eventData.cameraType = null
            }
            eventData.sportType = item.value
            // The OTHER sport forces the OTHER event type, so only the camera type may still be
            // missing afterwards.
            if (eventData.sportType === SportType.OTHER) {
                eventData.eventType = EventType.OTHER
            }
            val activity = activity as CreateEventActivity?
            if (activity != null) {
                val availableCameraTypes = activity.getCameraTypes(eventData.sportType)
                // A camera type is auto-chosen only when exactly one is available and none is set.
                // For example, a sport with two options leaves cameraType null and routes to the
                // type step.
                if (eventData.cameraType == null && availableCameraTypes != null && availableCameraTypes.size == 1) {
                    eventData.cameraType = availableCameraTypes[0].value
                    eventData.cameraTypeLocalized = availableCameraTypes[0].localizedName

                }

                // The flow moves to the details step only when both the event type and the camera
                // type are filled in; otherwise it goes to the type step.
                if (eventData.eventType == null || eventData.cameraType == null) {
                    activity.onStepSelected(CustomStepperHandler.StepperButton.STEP_TYPE)
                } else {
                    activity.onStepSelected(CustomStepperHandler.StepperButton.STEP_DETAILS)
                }
            } else {
                Log.e(TAG, "Can't change step; Activity == null ")
            }
        }

        sportTypeButtonsRecyclerView.adapter = sportTypeAdapter

        updateUi(context, eventData)
    }

    protected fun updateUi(context: Context, eventData: EventData) {
        AppUtils.checkNotNull(eventData, "Failed update UI; EventData == null")
        // When eventData has no sport yet, no item is selected.
        if (eventData.sportType != null) {
            sportTypeAdapter!!.selectItem(SportTypeItem(eventData.sportType!!, "", -1))
        }
    }

    private fun saveSelectedSport() {
        // If the adapter has no selection, the sport already stored in eventData is kept and only
        // a debug line is logged.
        val sportTypeResource = sportTypeAdapter!!.selectedItem
        if (sportTypeResource != null) {
            eventData.sportType = sportTypeResource.value
        } else {
            Log.d(TAG, " sportTypeResource == null")
        }
    }

    companion object {
        private val TAG = CreateEventSportFragment::class.java.simpleName

        /**
         * Stores the step index under the same key that onCreate reads back.
         */
        fun newInstance(currentStep: Int): CreateEventSportFragment {
            val createEventSportFragment = CreateEventSportFragment()
            val args = Bundle()
            args.putInt("argument_current_step", currentStep)
            createEventSportFragment.arguments = args
            return createEventSportFragment
        }
    }
}
