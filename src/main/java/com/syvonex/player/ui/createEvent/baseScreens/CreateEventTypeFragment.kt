/*
 * Builds the event-type step of event creation inside holderLayout as a column of selectable card
 * regions: one for game type and one for camera type. onCreateView binds to the activity, reads
 * the two localized region labels and calls updateUi, which builds or refreshes each region from
 * the shared EventData. Each region pairs a Region2 model in regionsByName with a view whose tag
 * is a RegionInfo, and every lookup goes by the region name. A card click runs selectOption, which
 * stores the choice in EventData and restyles the cards. Once both regions have a selection, it
 * advances the stepper to the details step.
 */
package com.syvonex.player.ui.createEvent.baseScreens

import android.content.Context
import android.os.Bundle
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.util.AppUtils
import app.util.ValidationUtils
import butterknife.BindView
import butterknife.ButterKnife
import com.syvonex.player.R
import com.syvonex.player.core.api.model.events.EventsLabelStatus
import com.syvonex.player.core.presentation.model.CameraType
import com.syvonex.player.core.presentation.model.EventData
import com.syvonex.player.core.presentation.model.EventType
import com.syvonex.player.core.presentation.model.SportType
import com.syvonex.player.ui.createEvent.CreateEventActivity
import com.syvonex.player.ui.createEvent.custom.CustomStepperHandler
import com.syvonex.player.ui.createEvent.custom.single_selector.EventTypeItem
import com.syvonex.player.ui.createEvent.custom.single_selector.SelectionItem
import com.syvonex.player.ui.createEvent.custom.single_selector.TextSelectionItem

class CreateEventTypeFragment : CreateEventBaseFragment() {

    /**
     * Holds one region's items and selected position; selectedIndex is -1 when nothing is
     * selected. The constructor matches selectedItem against the list with ==, and because the
     * loop does not stop at a hit, the last equal item wins. A null selectedItem, or one with a
     * null value, leaves -1.
     */
    inner class Region2<K : SelectionItem<*>> @JvmOverloads constructor(localizedName: String, buttonResourceList: List<K>, selectedItem: K?) {
        val name: String
        val items: List<K>
        @Volatile
        var selectedIndex : Int
        init {
            name = localizedName
            selectedIndex = -1
            items = buttonResourceList
            if (selectedItem?.value != null) {
                for (i in buttonResourceList.indices) {
                    if (items[i] == selectedItem) {
                        selectedIndex = i
                    }
                }
            }
        }
    }

    /**
     * Tag stored on region containers and cards. position is the card's item index, or -1 on the
     * region's container, and sportType is the sport the region was built or last refreshed for.
     */
    inner class RegionInfo(val regionName: String, val position : Int, val sportType: SportType?)

    @BindView(R.id.holder)
    lateinit var holderLayout: ViewGroup

    private var layoutInflater : LayoutInflater? = null

    /**
     * Keyed by the localized region label, so gameTypeString and cameraTypeString must be set
     * before any region is built or looked up.
     */
    private val regionsByName = HashMap<String, Region2<out SelectionItem<*>>>()
    /**
     * Names that allRegionsSelected requires; filled in onCreateView.
     */
    private val regionNames = ArrayList<String>()
    /**
     * Shared by every card; the clicked card's RegionInfo tag says which region and item was
     * chosen.
     */
    private val regionClickListener = View.OnClickListener { v ->
        val regionInfo = v.tag as RegionInfo
        selectOption(regionInfo.regionName, regionInfo.position)
    }

    private var currentStep : Int = 0
    private lateinit var gameTypeString : String
    private lateinit var cameraTypeString: String

    override fun provideFragmentTag(): String {
        return TAG
    }

    /**
     * Re-runs the same update as onCreateView; regions whose sport type is unchanged are kept
     * rather than rebuilt.
     */
    override fun initialize(context: Context) {
        updateUi(context, eventData)
    }

    protected fun setupUi(context: Context, eventData: EventData) {
        updateUi(context, eventData)
    }

    /**
     * Valid only for the step number this fragment was created with.
     */
    override fun isStepValid(selectedStep: Int): Boolean {
        return currentStep == selectedStep
    }

    /**
     * Scans holderLayout's direct children for a container tagged with this region name. Children
     * whose tag is of another type are logged and skipped, and null is returned when none matches.
     */
    private fun findRegionView(name: String): ViewGroup? {
        var regionView: ViewGroup? = null
        for (i in 0 until holderLayout.childCount) {
            val view = holderLayout.getChildAt(i)
            try {
                val regionName = (view.tag as RegionInfo).regionName
                if (name == regionName) {
                    regionView = view as ViewGroup
                    break
                }
            } catch (ex: ClassCastException) {
                Log.e(TAG, "invalidateRegion: ", ex)
            }

        }
        return regionView
    }

    /**
     * Wraps each camera type in a TextSelectionItem, enabled only when canEditCameraType is true,
     * and remembers the one whose value equals selectedValue. If a value is given but no type
     * matches, the list is emptied, so addRegion will not draw the region and its selectedIndex
     * stays -1.
     */
    private fun createRegion(name: String, types: List<CameraType>, selectedValue: String?,
                             canEditCameraType: Boolean): Region2<*> {
        var selectedItem: SelectionItem<String>? = null
        val list = ArrayList<SelectionItem<String>>()
        for (item in types) {
            val camType: String = item.value
            val localizedName: String = item.localizedName

            val res: SelectionItem<String> = TextSelectionItem(camType, localizedName)
            res.isEnabled = canEditCameraType
            if (selectedValue != null && selectedValue == item.value) {
                selectedItem = res
            }
            list.add(res)
        }

        if (selectedValue != null && selectedItem == null) {
            list.clear()
        }

        return Region2(name, list, selectedItem)
    }

    /**
     * Restyles an existing region in place from its model. Card i of the container is item i - 1
     * because child 0 is the header. Cards are retagged with the current sport type. The selection
     * elevation (4 when selected, 8 otherwise) is applied after setButtonEnabled, so selection
     * decides the final elevation.
     */
    private fun refreshRegion(region: Region2<*>) {
        val regionView = findRegionView(region.name)
        if (regionView != null) {
            for (i in 0 until regionView.childCount) {
                val boxView = regionView.getChildAt(i)
                if (boxView is CardView) {
                    val index = i - 1//-1 means header
                    val oldRegionInfo = boxView.tag as RegionInfo
                    val newRegionInfo = RegionInfo(oldRegionInfo.regionName, oldRegionInfo.position, eventData.sportType)
                    boxView.setTag(newRegionInfo)
                    boxView.setSelected(region.selectedIndex == index)
                    setButtonEnabled(boxView, region.items[index].isEnabled)
                    boxView.setCardElevation((if (region.selectedIndex == index) 4 else 8).toFloat())
                }
            }
        }
    }

    /**
     * Records item pos of the named region, restyles the region, and writes the choice into
     * eventData according to which label the name equals. Names with no region are only logged.
     */
    private fun selectOption(name: String, pos: Int) {
        val optionSelectedRegion = regionsByName[name]

        if (optionSelectedRegion != null) {
            optionSelectedRegion.selectedIndex = pos
            refreshRegion(optionSelectedRegion)

            if (gameTypeString == name) {
                eventData.eventType = optionSelectedRegion.items[pos].value as EventType
            } else if (cameraTypeString == name) {
                val selectedResource = optionSelectedRegion.items[pos]
                eventData.cameraType =  selectedResource.value as String
                eventData.cameraTypeLocalized = selectedResource.label
            }

            // Once both regions hold a choice, the activity is moved to STEP_DETAILS; it must
            // implement StepListener or the cast throws.
            if (allRegionsSelected()) {
                val activity = this.activity
                if (activity != null) {
                    (activity as CustomStepperHandler.StepListener).onStepSelected(CustomStepperHandler.StepperButton.STEP_DETAILS)
                } else Log.e(TAG, "Can't change step; Activity == null ")
            }
        } else Log.i(TAG, "view selected: no region found with name:" + name)
    }

    /**
     * True only when every name in regionNames maps to a region with a selection; a name with no
     * region counts as unselected.
     */
    private fun allRegionsSelected(): Boolean {
        for (name in regionNames) {
            val region = regionsByName[name]
            if (region == null || region.selectedIndex == -1) {
                return false
            }
        }
        return true
    }

    /**
     * Adds a vertical container tagged with position -1, then a header with the region name, then
     * one card per item tagged with its index. Here setButtonEnabled runs last, so a card starts
     * at elevation 8 if enabled and 2 if not, whatever its selection.
     */
    private fun addRegion(region: Region2<*>, sportType: SportType?) {
        if (region.items.isEmpty()) {
            // An empty region is only logged and skipped, whether or not a sport is set.
            Log.d(TAG, "addRegion: Nothing to add. List is empty.${sportType}")
            return
        }

        val regionLayout = LinearLayout(context)
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        regionLayout.layoutParams = lp
        regionLayout.orientation = LinearLayout.VERTICAL
        regionLayout.tag = RegionInfo(region.name, -1, sportType)
        val header = layoutInflater!!.inflate(R.layout.layout_region_header, holderLayout, false) as TextView
        header.text = region.name
        // Animates the bounds change caused when the container is added to holderLayout below.
        TransitionManager.beginDelayedTransition(holderLayout, ChangeBounds())
        regionLayout.addView(header)

        for (i in region.items.indices) {
            val resource = region.items[i]
            val customButton = layoutInflater!!.inflate(R.layout.layout_create_event_sport_type_button, holderLayout, false) as CardView
            customButton.tag = RegionInfo(region.name, i, sportType)
            customButton.isSelected = i == region.selectedIndex

            val buttonName = customButton.findViewById<TextView>(R.id.custom_button_name)
            val buttonIcon = customButton.findViewById<ImageView>(R.id.custom_button_icon)

            buttonName.text = resource.label
            buttonIcon.visibility = View.GONE

            customButton.cardElevation = (if (region.selectedIndex == i) 4 else 8).toFloat()
            setButtonEnabled(customButton, resource.isEnabled)
            customButton.setOnClickListener(regionClickListener)
            regionLayout.addView(customButton)
        }

        holderLayout.addView(regionLayout)
    }

    /**
     * When the camera region already has a view built for the same sport type (compared by
     * reference), only its cards are restyled. Otherwise any old view is removed and the region is
     * rebuilt from typeStrings. A region in the map with no view, such as an empty one that
     * addRegion skipped, is rebuilt too.
     */
    private fun updateCameraTypes(eventData: EventData, typeStrings: List<CameraType>) {
        var region: Region2<*>?
        if (regionsByName.containsKey(cameraTypeString)) {
            val regionView = findRegionView(cameraTypeString)
            if (regionView != null) {
                val tagInfo = regionView.tag as RegionInfo
                if (tagInfo.sportType === eventData.sportType) {
                    //type of sport is same update ui only;
                    region = regionsByName[cameraTypeString]
                    refreshRegion(region!!)
                    return
                } else {
                    TransitionManager.beginDelayedTransition(holderLayout, ChangeBounds())
                    holderLayout.removeView(regionView)
                }
            }
        }

        //create ui elements (if sport type is different)
        val canEditCameraType: Boolean = eventData.status == null || eventData.status === EventsLabelStatus.UPCOMING
        region = createRegion(cameraTypeString, typeStrings, eventData.cameraType,
                typeStrings.size > 1 && canEditCameraType)
        regionsByName[cameraTypeString] = region
        addRegion(region!!, eventData.sportType)
        // With no camera type chosen yet, the first option is picked automatically, which fills
        // eventData and may advance the stepper.
        if (ValidationUtils.isEmpty(eventData.cameraType)) {
            selectOption(region.name, 0)
        }
    }

    /**
     * Game types are filtered by sport and by the edit-mode flag set in bindToActivity. The new
     * region replaces the shown one only when the sport type changed or no view exists. With the
     * same sport, the existing view and its selection stay as they are.
     */
    private fun updateGameTypes(eventData: EventData) {
        var newRegion: Region2<*>

        val regionView = findRegionView(gameTypeString)

        val eventTypeResources = EventTypeItem.buildFilteredEventTypes(commonFactory.stringProvider, eventData.sportType, isCameraTypeEditable())
        // The current event type is wrapped so Region2 can find it with == in the filtered list.
        val selectedItem = EventTypeItem(eventData.eventType, null)
        newRegion = Region2(gameTypeString, eventTypeResources, selectedItem)
        if (regionsByName.containsKey(gameTypeString) && regionView != null) {
            val oldRegionInfo = regionView.tag as RegionInfo
            if (oldRegionInfo.sportType !== eventData.sportType) {
                //sport type changed, so the new region replaces the old one
                // The old cards are removed and rebuilt so labels and positions match the new
                // event types.
                TransitionManager.beginDelayedTransition(holderLayout, ChangeBounds())
                holderLayout.removeView(regionView)
                regionsByName[gameTypeString] = newRegion
                addRegion(newRegion, eventData.sportType)
            }
        } else {
            regionsByName[gameTypeString] = newRegion
            addRegion(newRegion, eventData.sportType)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            // getInt returns 0 when the key is absent.
            currentStep = args.getInt("argument_current_step")
        }
    }

    protected fun updateUi(context: Context, eventData: EventData) {
        AppUtils.checkNotNull(eventData, "Failed update UI; EventData == null")

        updateGameTypes(eventData)
        // The context must be a CreateEventActivity or the cast throws; camera types are skipped
        // when the activity returns none for this sport.
        val cameraTypes = (context as CreateEventActivity).getCameraTypes(eventData.sportType)
        if (cameraTypes != null) {
            updateCameraTypes(eventData, cameraTypes)
        }
    }

    /**
     * Enables or disables the card together with its name and icon views, and sets elevation 8
     * when enabled and 2 when disabled; callers may override the elevation afterwards.
     */
    private fun setButtonEnabled(customButton: CardView, isEnabled: Boolean) {
        customButton.isEnabled = isEnabled
        customButton.findViewById<View>(R.id.custom_button_name).isEnabled = isEnabled
        customButton.findViewById<View>(R.id.custom_button_icon).isEnabled = isEnabled
        customButton.cardElevation = (if (isEnabled) 8 else 2).toFloat()
    }

    /**
     * Order matters: bindToActivity sets eventData, ButterKnife binds holderLayout and the
     * inflater is saved before setupUi adds any region, and the two labels are read before the
     * regions keyed by them are built.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        layoutInflater = inflater
        val activity = this.activity!!
        bindToActivity(activity)
        val view = inflater.inflate(R.layout.fragment_create_event_type, container, false)
        unbinder = ButterKnife.bind(this@CreateEventTypeFragment, view)

        val context = this.context!!
        gameTypeString = context.getString(R.string.game_type_label)
        cameraTypeString = context.getString(R.string.camera_type_label)

        // These are appended on every view creation; a repeated name only checks the same region
        // twice and does not change allRegionsSelected.
        regionNames.add(gameTypeString)
        regionNames.add(cameraTypeString)

        setupUi(context, eventData)
        return view
    }

    /**
     * Unregistering from the activity happens in the base class's onDestroyView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val TAG = CreateEventTypeFragment::class.java.simpleName
        /**
         * Stores the step under the key that onCreate reads back.
         */
        fun newInstance(currentStep: Int): CreateEventTypeFragment {
            val fragment = CreateEventTypeFragment()
            val args = Bundle()
            args.putInt("argument_current_step", currentStep)
            fragment.arguments = args
            return fragment
        }
    }
}
