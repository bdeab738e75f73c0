/*
 * Collects the details of an event (name, club, recording system, teams, start and end time,
 * permission and, for existing games, the score), validates them and submits them either as a new
 * event or as an update to the event held by CreateEventActivity. onCreateView restores the saved
 * local status, binds the views, takes the event from the activity and fills every field from the
 * shared eventData. Choosing a club starts a ClubInfoPresenter, and its showClubInfo reply sets
 * the tenant, the system list and which team fields are enabled. Typing in a team field runs a
 * tenant-scoped team search whose results fill a drop-down. Submitting validates every field,
 * shows a progress dialog, creates any new teams first and then starts the create or update
 * presenter, whose callbacks close the screen.
 */
package com.syvonex.player.ui.createEvent.baseScreens

import analytics.Analytics
import analytics.EventBuilder
import analytics.UserType
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import app.highlights.presenter.ClubInfoPresenter
import app.highlights.presenter.ClubInfoView
import app.highlights.presenter.ClubTarget
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.syvonex.player.R
import com.syvonex.player.core.api.model.clubs.ClubEntity
import com.syvonex.player.core.api.model.events.ConnectedSystemData
import com.syvonex.player.core.api.model.events.CreateUpdateEventData
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.EventData
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.EventType
import com.syvonex.player.core.presentation.model.Payment
import com.syvonex.player.core.presentation.model.Permission
import com.syvonex.player.core.presentation.model.User
import com.syvonex.player.core.presentation.model.mapper.EventMapper
import com.syvonex.player.core.presentation.model.team.Team
import com.syvonex.player.ui.createEvent.CreateEventActivity
import com.syvonex.player.ui.createEvent.EventDurations
import com.syvonex.player.ui.createEvent.LocalStatusInfo
import com.syvonex.player.ui.createEvent.PermissionLabels
import com.syvonex.player.ui.createEvent.custom.CustomEditText
import com.syvonex.player.ui.createEvent.custom.single_selector.EventTypeItem
import com.syvonex.player.ui.createEvent.custom.single_selector.SportTypeItem
import com.syvonex.player.ui.createEvent.picker.clubpicker.ClubListItem
import com.syvonex.player.ui.createEvent.picker.date_time_picker.DateTimeDialogFragment
import com.syvonex.player.ui.event.SoftKeyboardWatcher
import app.storage.CacheTimeouts
import app.storage.RefreshIntervals
import app.storage.ToastFacade
import app.events.DeleteEventPresenter
import app.events.EventsView
import app.event.CreateEventPresenter
import app.event.EventSubmitCallback
import app.event.EventSubmitListener
import app.event.UpdateEventPresenter
import app.sharing.DrawableResources
import app.teams.CreateTeamPresenter
import app.teams.CreateTeamView
import app.teams.SearchTeamsPresenter
import app.teams.SearchTeamsView
import app.teams.TeamDataContainer
import app.teams.TeamLabel
import org.json.JSONObject
import app.ui.adapter.ClubListAdapter
import app.ui.adapter.ConnectedSystemAdapter
import app.ui.adapter.ListPopupMenu
import app.ui.adapter.PermissionAdapter
import realm.TeamRealmProvider
import app.events3.ClubRepository
import app.events3.EventStore
import rx.Subscription
import app.realm.RealmDbHelper
import app.team.NewTeamCreatedEvent
import app.team.TeamSelectedEvent
import app.crop.ui.TeamLogoDialogFragment
import app.crop.ui.TeamLogoListener
import cydatro.TeamLogoAdapter
import cydatro.TeamDropDownMenu
import app.api.TimeoutHelper
import app.api.TimeoutHelperImpl
import app.util.AppNavigator
import app.util.AppUtils
import app.util.ClickThrottle
import app.util.ValidationUtils
import app.ui.DelayedViewInvalidator
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.TimeZone

/**
 * The fragment passes itself as the view or callback to every presenter it starts, so one instance
 * receives club info, team search results, team creation, submit results, delete results and
 * keyboard show and hide events.
 */
class CreateEventDetailsFragment : CreateEventBaseFragment(), EventsView, ClubInfoView<ClubTarget>,
    EventSubmitListener, EventSubmitCallback, SoftKeyboardWatcher.KeyboardListener, SearchTeamsView, CreateTeamView {

    /**
     * Existing event taken from CreateEventActivity in bindToActivity. Every branch where
     * isCameraTypeEditable() is true dereferences it with !!, so it must be set on that path,
     * while the create path reads it only through safe calls.
     */
    private var event: Event? = null
    /**
     * One slot shared by the submit dialog and the delete dialog. showSubmitProgress dismisses any
     * earlier dialog before it replaces it, and dismissProgress closes whichever dialog is current
     * but keeps the reference.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Created in onCreateView. It is used only after the user confirms the delete dialog, and its
     * result arrives in showLabelEvents or showEvent2.
     */
    private var deleteEventTask: DeleteEventPresenter? = null

    @BindView(R.id.root_scroll_view)
    lateinit var rootScrollView: ScrollView

    @BindView(R.id.sport_type_icon)
    lateinit var sportTypeIcon: ImageView

    @BindView(R.id.sport_type_name)
    lateinit var sportTypeName: TextView

    @BindView(R.id.home_team_image)
    lateinit var homeTeamImage: ImageView

    @BindView(R.id.guest_team_image)
    lateinit var guestTeamImage: ImageView

    @BindView(R.id.field_event_name)
    lateinit var fieldEventName: EditText

    @BindView(R.id.field_select_club)
    lateinit var fieldSelectClub: CustomEditText

    @BindView(R.id.field_select_system)
    lateinit var fieldSelectSystem: CustomEditText

    @BindView(R.id.field_home_team)
    lateinit var fieldHomeTeam: CustomEditText

    @BindView(R.id.field_guest_team)
    lateinit var fieldGuestTeam: CustomEditText

    @BindView(R.id.label_vs)
    lateinit var labelVs: TextView

    @BindView(R.id.field_start_time)
    lateinit var fieldStartTime: CustomEditText

    @BindView(R.id.field_end_time)
    lateinit var fieldEndTime: CustomEditText

    @BindView(R.id.field_select_permission)
    lateinit var fieldSelectPermission: CustomEditText

    /**
     * Shown only when editing a game event; configureInputFields hides it on the create path.
     */
    @BindView(R.id.score_layout)
    lateinit var scoreLayout: View

    /**
     * Besides the score text, the two score fields show the team logos as compound drawables: the
     * home logo at the start and the guest logo at the end, set in bindToActivity.
     */
    @BindView(R.id.first_team_score)
    lateinit var firstTeamScore: CustomEditText

    @BindView(R.id.second_team_score)
    lateinit var secondTeamScore: CustomEditText

    /**
     * Its text reads as either adding a score or editing one, depending on whether the event
     * already has both scores.
     */
    @BindView(R.id.add_edit_score)
    lateinit var addEditScore: TextView

    @BindView(R.id.create_button)
    lateinit var createButton: Button

    /**
     * Its text shows ending the game for a live-ready event and deleting the event otherwise. It
     * is visible only when editing.
     */
    @BindView(R.id.delete_event_button)
    lateinit var deleteEventButton: TextView

    /**
     * The latest club info request. It is destroyed before a new one starts, so only the last
     * chosen club can report back to showClubInfo.
     */
    private var clubDetailsTask: ClubInfoPresenter? = null
    /**
     * Read from the arguments in onCreate. isStepValid accepts only this step.
     */
    private var currentStep = 0
    /**
     * Makes the end time fill itself from the start time only once per view. onCreateView resets
     * it to false, and onStartFieldClicked sets it to true on the first confirmed start time.
     */
    private var startTimeAutoSet = false
    var user: User? = null
    /**
     * Subscription to club and user info started in bindToActivity and unsubscribed in
     * onDestroyView.
     */
    private var subscription: Subscription? = null
    /**
     * Set in onCreateEvent just before the submit begins. onEventCreated and onEventUpdated
     * dereference it, so those callbacks depend on the submit having gone through onCreateEvent.
     */
    private var eventLabelUpdater: TimeoutHelper? = null
    private var updateEventTask: UpdateEventPresenter? = null
    private var createEventTask: CreateEventPresenter? = null
    private var teamSearchController: SearchTeamsPresenter? = null
    private var teamCreationTask: CreateTeamPresenter? = null
    private var messageHelper: ToastFacade? = null
    /**
     * Watches the window's decor view. It is started each time a list popup opens and cancelled in
     * onDestroyView.
     */
    private var keyboardObserver: DelayedViewInvalidator? = null
    /**
     * A single slot for the club, system and permission popups. Opening any of them dismisses the
     * one before, so at most one list popup is open at a time.
     */
    private var popupMenu: ListPopupMenu? = null
    /**
     * Shared by the delete confirmation and the public-permission confirmation. Each of them
     * dismisses a dialog that is still showing before it builds its own.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Tracks the soft keyboard for the two team fields. Its onShown and onDismissed callbacks open
     * and close the team picker.
     */
    private var teamFocusHandler: SoftKeyboardWatcher? = null
    /**
     * The team field the user is typing into. While it is non-null, text changes trigger team
     * searches and search results open the drop-down under it. Selection, keyboard dismissal and
     * onDestroyView clear it.
     */
    private var activeTeamField: CustomEditText? = null
    private var teamListAdapter: TeamLogoAdapter? = null
    private var teamDropDown: TeamDropDownMenu? = null
    private lateinit var glideRequestManager: RequestManager
    private lateinit var teamLogoPlaceholder: Drawable
    private lateinit var requestOptions: RequestOptions
    private lateinit var mixpanelAPI: MixpanelAPI
    /**
     * Stops a quick second tap on a date field from opening a second date picker.
     */
    private val clickThrottle = ClickThrottle()

    /**
     * Parcelable state saved in onSaveInstanceState and restored in onCreateView. isLocal and
     * isSynced exempt the home and guest team fields from validation. isPending turns on live
     * revalidation once a create has been attempted. connectedSystems holds the club's systems,
     * and settingsJson and statusJson hold analytics properties for new team logos.
     */
    private var localStatus: LocalStatusInfo = LocalStatusInfo()

    /**
     * configureClubChooser selects the club automatically when this list holds exactly one item.
     * showClubPopup opens nothing for fewer than two items.
     */
    val clubListItems = ArrayList<ClubListItem>()
    /**
     * Analytics properties for the submit. selectClub adds the club name, and the create and
     * update presenters receive the object.
     */
    val eventProperties: JSONObject = JSONObject()

    /**
     * Database access handed to CreateTeamPresenter when new teams must be created before
     * submitting.
     */
    private val realmSession: TeamRealmProvider =
        TeamRealmProvider(RealmDbHelper.realmConfig, "Realm")
    /**
     * The latest team search results. showTeams replaces the contents of this same list instead of
     * assigning a new one, because the adapter built in showTeamPicker was given this instance.
     */
    private val availableTeams: LinkedList<Team> = LinkedList()

    /**
     * Walks the whole view tree. Every view that is not an EditText, ViewGroups included, gets a
     * touch listener that moves focus to the create button and hides the keyboard, so tapping
     * outside an input closes the keyboard. The unbinder check avoids touching views after
     * ButterKnife has unbound them.
     */
    private fun attachHideKeyboardListeners(v: View) {
        if (v !is EditText) {
            v.setOnTouchListener { _, _ ->
                if (null != unbinder) {
                    createButton.requestFocus() // Takes focus away from the input fields
                    AppUtils.hideKeyboard(activity!!)
                } else {
                    Log.e(
                        "CreateEventDetailsFrag",
                        "Cant hide keyboard; Fields is unbinded by ButterKnife "
                    )
                }
                // Returning false leaves the touch unconsumed, so scrolling and clicks on the
                // touched view still work.
                false
            }
        }

        if (v is ViewGroup) {
            for (i in 0 until v.childCount) {
                val innerView = v.getChildAt(i)
                attachHideKeyboardListeners(innerView)
            }
        }
    }

    /**
     * Runs only when creating. With exactly one connected system it is chosen and the field stops
     * responding to clicks. With several, a click opens the system popup. With none, or no list at
     * all, a click shows a hint: choose a club first when no clubId is set, otherwise that no
     * system is available. Validation then runs again.
     */
    private fun configureSystemField() {
        if (!isCameraTypeEditable()) {
            val connectedSystemDatasList = localStatus.connectedSystems
            if (connectedSystemDatasList != null && connectedSystemDatasList.size == 1) {
                val first = connectedSystemDatasList[0]
                selectSystem(first)
                fieldSelectSystem.setOnClickListener(null)
                fieldSelectSystem.isSelected = true
            } else if (null != connectedSystemDatasList && connectedSystemDatasList.size != 0) {
                fieldSelectSystem.isSelected = false
                fieldSelectSystem.setOnClickListener { v ->
                    AppUtils.hideKeyboard(activity!!)
                    AppUtils.hideKeyboard(activity!!)
                    showSystemPopup(context!!, v, connectedSystemDatasList)
                }
            } else {
                fieldSelectSystem.isSelected = true//Click disabled
                fieldSelectSystem.setOnClickListener {
                    AppUtils.hideKeyboard(activity!!)
                    AppUtils.hideKeyboard(activity!!)
                    // A null clubId means no club has been chosen yet, so an empty system list is
                    // not a fault of the club.
                    if (null == eventData.clubId) {//If club is not selected
                        messageHelper!!.setGravityOffset(
                            R.string.create_event_select_club_first,
                            0,
                            0,
                            0.2.toFloat()
                        )
                    } else {
                        messageHelper!!.setGravityOffset(
                            R.string.create_event_no_one_system_available,
                            1,
                            0,
                            0.2.toFloat()
                        )
                    }
                }
            }
            refreshValidation()
        }
    }

    /**
     * Builds the request and starts one presenter. When creating, the start time is checked
     * against the clock again, because a time that met the picker's minimum can have passed while
     * the form was open. When updating, EventStore.buildUpdateRequest compares eventData with the
     * original event mapped back to data, limited by onlyFewFields.
     */
    private fun submitEventData() {
        val createEventPayload = CreateUpdateEventData(eventData)
        if (!isCameraTypeEditable()) {
            if (eventData.startTime!!.before(Date())) {//SUBMIT button was clicked, but startDate < currentDate
                messageHelper!!.showTextOffset(
                    context?.getString(R.string.error_create_event_start_date),
                    1, 0, 0.2.toFloat()
                )
                return
            }
            createEventTask = CreateEventPresenter(
                commonFactory,
                createEventPayload,
                eventProperties,
                this
            ).apply { start() }
        } else {
            val data = EventStore.buildUpdateRequest(
                eventData,
                EventMapper.fromEventToData(event!!),
                onlyFewFields
            )
            updateEventTask = UpdateEventPresenter(
                commonFactory,
                data,
                eventData,
                eventProperties,
                this
            ).apply { start() }
        }
    }

    /**
     * Replaces any earlier progress dialog with a spinner that cannot be cancelled. On the create
     * path a start time already in the past stops everything before the dialog appears. Otherwise
     * the dialog shows, and either team creation starts (the submit then continues from
     * onTeamCreated) or the event is submitted at once.
     */
    private fun showSubmitProgress() {
        progressDialog?.dismiss()

        val progressDialog = ProgressDialog(
            ContextThemeWrapper(
                activity,
                R.style.CustomView_CreateEvent_DateTimeDialogPicker
            )
        )
        this.progressDialog = progressDialog

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressDialog.setCancelable(false)

        // This repeats the past-start check from submitEventData, but here it returns before any
        // dialog is shown or any team is created.
        if (!isCameraTypeEditable()) {
            if (eventData.startTime!!.before(Date())) {//SUBMIT button was clicked, but startDate < currentDate
                messageHelper!!.showTextOffset(
                    progressDialog.context.getString(R.string.error_create_event_start_date),
                    1, 0, 0.2.toFloat()
                )
                return
            }
            progressDialog.setMessage(getString(R.string.create_event_executing_create_event))
            progressDialog.show()
        } else {
            progressDialog.setMessage(getString(R.string.create_event_executing_update_event))
            progressDialog.show()
        }

        // A true result means team creation is running, and onTeamCreated calls submitEventData
        // once every new team exists.
        if (!createNewTeams()) {
            submitEventData()
        }
    }


    /**
     * The getter builds a new listener on each read, and onCreateView registers one again on every
     * view creation. On a ready image the team's createTeamLogo is set to the image URI, which
     * createNewTeams later parses, and the preview reloads. The analytics properties for the home
     * team go to settingsJson and those for the guest team to statusJson.
     */
    private val createTeamCreationCallback: TeamLogoListener
        get() = object : TeamLogoListener {
            override fun onImageReady(uri: Uri, label: TeamLabel, mpPropertyBuilder: EventBuilder?) {
                if (label == TeamLabel.HOME_TEAM_LABEL) {
                    localStatus.settingsJson = mpPropertyBuilder?.build()
                    val homeTeam = eventData.firstTeam
                    homeTeam?.createTeamLogo(uri.toString())
                    // Clearing first cancels any earlier load into this view, so an older request
                    // cannot replace the new logo.
                    glideRequestManager.clear(homeTeamImage)
                    glideRequestManager
                        .load(uri)
                        .apply(requestOptions)
                        .into(homeTeamImage)
                    homeTeamImage.visibility = View.VISIBLE
                } else if (label == TeamLabel.GUEST_TEAM_LABEL) {
                    localStatus.statusJson = mpPropertyBuilder?.build()
                    val guestTeam = eventData.secondTeam
                    guestTeam?.createTeamLogo(uri.toString())
                    glideRequestManager.clear(guestTeamImage)
                    glideRequestManager
                        .load(uri)
                        .apply(requestOptions)
                        .into(guestTeamImage)
                    guestTeamImage.visibility = View.VISIBLE
                }
            }

            // INVISIBLE hides the preview but keeps its space, so the layout does not shift.
            override fun onImageError(label: TeamLabel) {
                if (label == TeamLabel.HOME_TEAM_LABEL) {
                    homeTeamImage.visibility = View.INVISIBLE
                } else if (label == TeamLabel.GUEST_TEAM_LABEL) {
                    guestTeamImage.visibility = View.INVISIBLE
                }
            }
        }

    /**
     * Error callback shared by the presenters. The spinner is closed first so the message is not
     * hidden behind a dialog that cannot be cancelled.
     */
    override fun showError(error: String) {
        dismissProgress()
        messageHelper!!.showTextOffset(
            error,
            1,
            1,
            0.2.toFloat()
        )
    }

    /**
     * @return true when all required fields are filled in
     */
    private fun validateRequiredFields(): Boolean {
        // Each field is checked even after one has failed, with the running result passed through,
        // so every empty field is highlighted in one pass. For example, a TRAINING event sets
        // isSynced, so the guest team field is marked valid and never required.
        var valid = true
        valid = validateField(fieldEventName, valid)
        valid = validateField(fieldSelectClub, valid)
        valid = validateField(fieldSelectSystem, valid)

        if (!localStatus.isLocal) {
            valid = validateField(fieldHomeTeam, valid)
        } else {
            markFieldValid(fieldHomeTeam)
        }
        if (!localStatus.isSynced) {
            valid = validateField(fieldGuestTeam, valid)
        } else {
            markFieldValid(fieldGuestTeam)
        }
        valid = validateField(fieldStartTime, valid)
        valid = validateField(fieldEndTime, valid)
        return validateField(fieldSelectPermission, valid)
    }

    /**
     * Collects one container for each team flagged as new, holding its logo URI, the tenant, its
     * name and its home or guest label. For example, an existing home team and a new guest team
     * give one container. Any earlier creation task is destroyed before the new one starts.
     * Returns true only when creation was started.
     */
    private fun createNewTeams(): Boolean {
        val createTeamsData = ArrayList<TeamDataContainer>()

        val homeTeam = eventData.firstTeam
        if (null != homeTeam && homeTeam.newTeamCreation) {
            createTeamsData.add(
                TeamDataContainer(
                    Uri.parse(homeTeam.createTeamLogo),
                    eventData.tenant,
                    homeTeam.name,
                    TeamLabel.HOME_TEAM_LABEL
                )
            )
        }

        val guestTeam = eventData.secondTeam
        if (null != guestTeam && guestTeam.newTeamCreation) {
            createTeamsData.add(
                TeamDataContainer(
                    Uri.parse(guestTeam.createTeamLogo),
                    eventData.tenant,
                    guestTeam.name,
                    TeamLabel.GUEST_TEAM_LABEL
                )
            )
        }

        if (!createTeamsData.isEmpty()) {
            if (null != teamCreationTask) {
                teamCreationTask!!.destroy()
            }
            teamCreationTask = CreateTeamPresenter(this, commonFactory, realmSession, createTeamsData)
            teamCreationTask!!.start()
            return true
        }
        return false
    }

    /**
     * Validate score fields.
     * If all fields are empty - valid.
     * If any field isn't empty - other field also should be filled in.
     *
     * @return true - score is valid, false - it's need to fill score in
     */
    private fun validateScoreFields(): Boolean {
        // Applies only to game events on an existing event; isGameEvent is false whenever event is
        // null. Trimming with it <= ' ' removes spaces and control characters. The nested call
        // validates the first field and then the second, so both are marked. For example, "3" and
        // a blank field give false, with only the second field flagged.
        if (isGameEvent) {
            val hasText =
                firstTeamScore.text!!.toString().trim { it <= ' ' }.isNotEmpty()
                        ||
                        secondTeamScore.text!!.toString().trim { it <= ' ' }.isNotEmpty()
            if (hasText) {
                return validateField(secondTeamScore, validateField(firstTeamScore, true))
            } else {
                markFieldValid(firstTeamScore)
                markFieldValid(secondTeamScore)
            }
        }
        return true
    }

    /**
     * Every watcher reruns refreshValidation, which does nothing until a create has been
     * attempted, and then passes the full new text to the optional callback.
     */
    private fun createTextWatcher(onTextChanged: ((String) -> Unit)?): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) = Unit

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) = Unit

            override fun afterTextChanged(s: Editable) {
                refreshValidation()
                onTextChanged?.invoke(s.toString())
            }
        }
    }

    /**
     * @return true for a game event that has a team label or is a favorite
     */
    private val isGameEvent: Boolean
        get() = (EventStore.isTeamLabel(event?.eventLabel) || event?.isFavorite == true)
                && event?.eventType == EventType.GAME


    /**
     * Writes the date both to the visible field and to eventData. Any other id is only logged and
     * changes nothing.
     */
    private fun applyPickedDate(fillDateField: Int, pickedDate: Date) {
        when (fillDateField) {
            R.id.field_start_time -> {
                fillDateField(fieldStartTime, pickedDate)
                eventData.startTime = pickedDate
            }

            R.id.field_end_time -> {
                fillDateField(fieldEndTime, pickedDate)
                eventData.endTime = pickedDate
            }

            else -> Log.e(
                "CreateEventDetailsFrag",
                "DatePickerFragment - not supported exception; Undefined Date or Time button id = $fillDateField"
            )
        }
    }

    /**
     * Clamps a confirmed date before storing it. Start is at least now plus fiveMinutesMillis, and
     * an existing end is then pulled into the range from start plus fifteenMinutesMillis to start
     * plus fiveHoursMillis. A new end is kept in that same range from the start. With no start,
     * the end must be at least now plus fifteenMinutesMillis. When onlyFewFields is set, the end
     * must be at least now plus oneMinuteMillis and at most start plus fiveHoursMillis.
     */
    private fun adjustDateBounds(clickedButtonId: Int, pickedDate: Date) {
        val currentTimeCalendar = Calendar.getInstance()
        currentTimeCalendar.timeZone = TimeZone.getDefault()
        // Both Dates are only holders; each branch overwrites their time. Setting endTime to null
        // means the end field and eventData.endTime are left as they are.
        val startTime = Date()//Transient value. After this, we use it as ready value.
        var endTime: Date? = Date()//Transient value. After this, we use it as ready value.
        when (clickedButtonId) {
            //////////////////////////START DATE / TIME/////////////////////////////////
            R.id.field_start_time -> {
                val minTime =
                    currentTimeCalendar.timeInMillis + RefreshIntervals.fiveMinutesMillis
                if (minTime > pickedDate.time) {
                    startTime.time = minTime
                    Log.i(
                        "CreateEventDetailsFrag",
                        " Start time outside bound; Setting start time = $pickedDate"
                    )
                } else {
                    startTime.time = pickedDate.time
                }
                val newMaxEndTime = startTime.time + CacheTimeouts.fiveHoursMillis
                val minDate = startTime.time + CacheTimeouts.fifteenMinutesMillis
                //SYNC with End Date/Time
                val currentEndDate = eventData.endTime
                // With no end chosen yet, only the start is written, and the end can later be
                // filled from the start by onStartFieldClicked.
                if (null != currentEndDate) {
                    // For example, if the start is moved later so that start plus fiveHoursMillis
                    // falls before the stored end, the end becomes exactly start plus
                    // fiveHoursMillis.
                    if (currentEndDate.time > newMaxEndTime) {
                        endTime!!.time = newMaxEndTime
                        Log.i(
                            "CreateEventDetailsFrag",
                            " Update end time according to start time; Max bound; Setting end time = $endTime"
                        )
                    } else if (minDate > currentEndDate.time) {
                        endTime!!.time = minDate
                        Log.i(
                            "CreateEventDetailsFrag",
                            " Update end time according to start time; Min bound; Setting end time = $endTime"
                        )
                    } else {
                        endTime!!.time = currentEndDate.time
                    }
                } else {
                    endTime = null
                }
                applyPickedDate(R.id.field_start_time, startTime)
                if (null != endTime) {
                    applyPickedDate(R.id.field_end_time, endTime)
                }
            }

            ///////////////////////////////END DATE / TIME//////////////////////////////////
            R.id.field_end_time -> {
                val localStartTime = eventData.startTime
                if (!onlyFewFields) {
                    //SYNC endTime with start time
                    if (null != localStartTime) {
                        val minEndTime =
                            localStartTime.time + CacheTimeouts.fifteenMinutesMillis
                        val maxEndTime = localStartTime.time + CacheTimeouts.fiveHoursMillis
                        // For example, picking an end before start plus fifteenMinutesMillis
                        // silently moves it up to that time, while picking one after start plus
                        // fiveHoursMillis caps it there and shows the maximum-length message.
                        if (minEndTime > pickedDate.time) {
                            endTime!!.time = minEndTime
                            Log.i(
                                "CreateEventDetailsFrag",
                                " End Time outside min bound; Setting end time = $endTime"
                            )
                        } else if (maxEndTime < pickedDate.time) {
                            Log.i(
                                "CreateEventDetailsFrag",
                                " End Time outside max bound; Setting end time = $endTime"
                            )
                            messageHelper!!.setGravityOffset(
                                R.string.error_event_event_max_length,
                                1,
                                1,
                                0.2.toFloat()
                            )
                            endTime!!.time = maxEndTime
                        } else {
                            endTime!!.time = pickedDate.time
                        }
                    } else {
                        val minEndTime =
                            currentTimeCalendar.timeInMillis + CacheTimeouts.fifteenMinutesMillis
                        if (minEndTime > pickedDate.time) {
                            endTime!!.time = minEndTime
                            Log.i(
                                "CreateEventDetailsFrag",
                                " End Time can't be less than current time; Setting end time = $endTime"
                            )
                        } else {
                            endTime!!.time = pickedDate.time
                        }
                    }
                } else {//SYNC endTime with START time for ALREADY CREATED EVENT
                    val minEndTime =
                        currentTimeCalendar.timeInMillis + RefreshIntervals.oneMinuteMillis
                    val maxEndTime =
                        localStartTime!!.time + CacheTimeouts.fiveHoursMillis
                    val maxValue = CacheTimeouts.fiveHoursMillis
                    if (minEndTime > pickedDate.time) {
                        // The earliest allowed end is already after the latest allowed end, so no
                        // end fits. The message is shown and the end field is skipped.
                        if (minEndTime > maxEndTime) {
                            messageHelper!!.setGravityOffset(
                                R.string.error_event_event_max_length,
                                1,
                                1,
                                0.2.toFloat()
                            )
                            Log.i(
                                "CreateEventDetailsFrag",
                                "Event can't" + "be longer; MAX duration = " + maxValue + " startTime = " + eventData.startTime + " endTime = " + eventData.endTime
                            )
                            endTime = null//Skip
                        } else if (minEndTime < maxEndTime) {
                            endTime!!.time = minEndTime
                        } else {
                            Log.i(
                                "CreateEventDetailsFrag",
                                "Event can't" + "be longer; MAX duration = " + maxValue + " startTime = " + eventData.startTime + " endTime = " + eventData.endTime
                            )
                            messageHelper!!.setGravityOffset(
                                R.string.error_event_event_max_length,
                                1,
                                1,
                                0.2.toFloat()
                            )
                        }
                        Log.i(
                            "CreateEventDetailsFrag",
                            " End Time can't be less than current time; Setting end time = $endTime"
                        )
                    } else if (maxEndTime < pickedDate.time) {
                        // For example, if the maximum end is start plus fiveHoursMillis and that
                        // still lies after now plus oneMinuteMillis, the end is capped to it with
                        // a message. If the maximum has already passed, the end is skipped.
                        val futureMaxDate = currentTimeCalendar.timeInMillis + RefreshIntervals.oneMinuteMillis
                        if (futureMaxDate < maxEndTime) {
                            messageHelper!!.setGravityOffset(
                                R.string.error_event_event_max_length,
                                1,
                                1,
                                0.2.toFloat()
                            )
                            endTime!!.time = maxEndTime
                            Log.i(
                                "CreateEventDetailsFrag",
                                " End Time can't be more than MAX time; Setting end time = $endTime"
                            )
                        } else {
                            messageHelper!!.setGravityOffset(
                                R.string.error_event_event_max_length,
                                1,
                                1,
                                0.2.toFloat()
                            )
                            Log.i(
                                "CreateEventDetailsFrag",
                                "Event can't" + "be longer; MAX duration = " + maxValue + " startTime = " + eventData.startTime + "  endTime = " + eventData.endTime
                            )
                            endTime = null//Skip
                        }
                    } else {
                        endTime!!.time = pickedDate.time
                    }
                }
                if (null != endTime) {
                    applyPickedDate(R.id.field_end_time, endTime)
                }
            }

            else -> Log.e(
                "CreateEventDetailsFrag",
                "DatePickerFragment - not supported exception; " + "Undefined Date or Time button id = " + clickedButtonId
            )
        }
    }

    /**
     * Dismisses the dialog but keeps the reference, so calling it again is harmless.
     */
    private fun dismissProgress() {
        if (null != progressDialog) {
            progressDialog!!.dismiss()
        }
    }

    /**
     * Called after adjustDateBounds on every confirmed date. Only the first confirmed start time
     * in a view fills the end from the start, and only when a start is stored.
     */
    private fun onStartFieldClicked(clickedButtonId: Int) {
        if (R.id.field_start_time == clickedButtonId && !startTimeAutoSet && null != eventData.startTime) {
            startTimeAutoSet = true
            updateEndTimeFromStart()
        }
    }

    /**
     * Any field other than the home field is treated as the guest field. A team flagged for
     * creation opens the logo dialog, whose callback stores its logo URI. An existing team only
     * records an analytics selection event with the home or guest type.
     */
    private fun triggerTeamSelected(teamField: CustomEditText, selectedTeam: Team) {
        val label: TeamLabel
        val mixpanelType: UserType
        if (teamField.id == R.id.field_home_team) {
            eventData.firstTeam = selectedTeam
            label = TeamLabel.HOME_TEAM_LABEL
            mixpanelType = UserType.HOME_TYPE
        } else {
            eventData.secondTeam = selectedTeam
            label = TeamLabel.GUEST_TEAM_LABEL
            mixpanelType = UserType.GUEST_TYPE
        }
        if (selectedTeam.newTeamCreation) {
            TeamLogoDialogFragment.show(
                label,
                (activity as AppCompatActivity).supportFragmentManager
            ).setListener(createTeamCreationCallback)
        } else {
            TeamSelectedEvent(
                selectedTeam.name, selectedTeam.id, mixpanelType
            ).sendWithAutoAttach(
                mixpanelAPI, EventBuilder(exceptionLogger)
            )
        }
    }

    /**
     * Text comes from DateTimeDialogFragment.formatDate, the same format that showEvent uses. A
     * null field is ignored, and a filled field loses its invalid mark.
     */
    private fun fillDateField(fieldDateOrTime: EditText?, date: Date) {
        val dateAsString = DateTimeDialogFragment.formatDate(date)
        if (null != fieldDateOrTime) {
            fieldDateOrTime.setText(dateAsString)
            markFieldValid(fieldDateOrTime)
        }
    }

    /**
     * A field without visible text is marked invalid and forces false. Otherwise it is marked
     * valid and the incoming result passes through, so once false the chain stays false.
     */
    private fun validateField(validatedField: EditText, valid: Boolean): Boolean {
        var valid = valid
        if (!ValidationUtils.hasVisibleText(validatedField.text.toString())) {
            markFieldInvalid(validatedField)
            valid = false
        } else {
            markFieldValid(validatedField)
        }
        return valid
    }

    /**
     * An empty list sends configureSystemField into its no-system branch, where a click shows a
     * hint instead of a popup.
     */
    private fun clearSystemsAndReconfigure() {
        localStatus.connectedSystems = ArrayList()
        configureSystemField()
    }

    /**
     * Navigates first and then finishes the activity, so the submit or delete flow always ends by
     * leaving this screen.
     */
    private fun closeScreen() {
        AppNavigator.instance.navigateAfterSubmit(context, exceptionLogger)
        activity!!.finish()
    }

    /**
     * Adds the club name to the analytics properties and cancels any earlier club info request.
     * When the club changes, the chosen system is cleared, because systems come from the club.
     * Then a ClubInfoPresenter starts, and its reply in showClubInfo sets the tenant and the
     * system list.
     */
    private fun selectClub(item: ClubListItem) {
        Analytics.putProperty(eventProperties, "ClubName", item.name)

        if (null != clubDetailsTask) {
            clubDetailsTask!!.destroy()
        }

        if (eventData != null) {
            if (item.id != eventData.clubId) {//Selected different club
                eventData.system = null
                fieldSelectSystem.setText("")
            }
            eventData.clubId = item.id
            eventData.clubName = item.name
            fieldSelectClub.setText(item.name)
            markFieldValid(fieldSelectClub)
        } else {
            fieldSelectSystem.setText("")
        }
        clubDetailsTask = ClubInfoPresenter(this, commonFactory, item.id)
        clubDetailsTask!!.start()
    }

    /**
     * Stores the system and shows its name, then revalidates so an earlier empty-field mark can
     * clear.
     */
    private fun selectSystem(systems: ConnectedSystemData) {
        eventData.system = systems
        fieldSelectSystem.setText(systems.name)

        refreshValidation()
    }

    /**
     * Fills the end only when the end field is empty: end equals start plus
     * EventDurations.getDurationMillis for the current sport and event type. The only caller first
     * checks that a start is stored, and the unbinder check skips views that are no longer bound.
     */
    private fun updateEndTimeFromStart() {
        if (null != unbinder) {
            if (!ValidationUtils.hasVisibleText(fieldEndTime.text)) { //If we want to auto-update end time
                val endTime = Date()
                endTime.time = (eventData.startTime!!.time
                        + EventDurations.getDurationMillis(
                    eventData.sportType,
                    eventData.eventType
                ))

                eventData.endTime = endTime
                fieldEndTime.setText(DateTimeDialogFragment.formatDate(endTime))
                markFieldValid(fieldEndTime)
            }
        } else {
            Log.e(
                "CreateEventDetailsFrag",
                "Can't update end time. fieldEndTime is unbinded by ButterKnife"
            )
        }
    }

    /**
     * Same handling as a delete result without a label: a message, then the screen closes.
     */
    override fun showEvent2(event: Event) {
        showLabelEvents(event, null)
    }

    /**
     * GAME enables and requires both teams. TRAINING keeps only the home team, clears and exempts
     * the guest team. OTHER clears and exempts both teams. Whatever the type, an empty tenant
     * disables both fields, because team search needs a tenant.
     */
    private fun configureTeamChooser(eventData: EventData) {
        when (eventData.eventType) {
            EventType.GAME -> {
                fieldHomeTeam.isEnabled = true
                fieldGuestTeam.isEnabled = true
                labelVs.isEnabled = true
                localStatus.isLocal = false
                localStatus.isSynced = false
            }
            EventType.TRAINING -> {
                fieldHomeTeam.isEnabled = true
                fieldGuestTeam.isEnabled = false
                labelVs.isEnabled = false
                localStatus.isLocal = false
                localStatus.isSynced = true
                eventData.secondTeam = null
                fieldGuestTeam.setText("")
            }
            EventType.OTHER -> {
                fieldHomeTeam.isEnabled = false
                fieldGuestTeam.isEnabled = false
                labelVs.isEnabled = false

                eventData.secondTeam = null
                eventData.firstTeam = null
                localStatus.isLocal = true
                localStatus.isSynced = true
                fieldHomeTeam.setText("")
                fieldGuestTeam.setText("")
            }
            else -> Log.e(
                "CreateEventDetailsFrag",
                "ConfigTeamChooser - not supported id. Fix BUG"
            )
        }
        //Disable team fields while the tenant is unknown
        if (ValidationUtils.isEmpty(eventData.tenant)) {
            fieldHomeTeam.isEnabled = false
            fieldGuestTeam.isEnabled = false
        }
    }

    /**
     * The picker opens here only if the keyboard is already up. Otherwise onShown opens it once
     * the keyboard appears, so focus alone never opens it.
     */
    private fun onHomeTeamFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus && null != teamFocusHandler) {
            if (teamFocusHandler!!.isKeyboardShown) {
                showTeamPicker(fieldHomeTeam)
            }
        }
    }

    private fun onGuestTeamFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus && null != teamFocusHandler) {
            if (teamFocusHandler!!.isKeyboardShown) {
                showTeamPicker(fieldGuestTeam)
            }
        }
    }

    /**
     * Builds a new adapter over availableTeams and a drop-down as wide as the guest field, used
     * for both team fields. The search presenter is created once and then reused. The drop-down
     * itself appears only when showTeams delivers results.
     */
    private fun showTeamPicker(activeField: CustomEditText) {
        activeTeamField = activeField
        val context = context!!

        teamListAdapter = TeamLogoAdapter(
            context,
            availableTeams
        )

        teamDropDown = TeamDropDownMenu(teamListAdapter!!, fieldGuestTeam.width)

        if (null == teamSearchController) {
            // configureTeamChooser disables both team fields while the tenant is empty. Reaching
            // here with no tenant throws.
            if (ValidationUtils.isEmpty(eventData.tenant)) {
                throw IllegalStateException("Tenant is empty. Can't select Team")
            }
            teamSearchController = SearchTeamsPresenter(this, commonFactory, eventData.tenant!!)
        }
    }

    /**
     * When the keyboard hides, the picker closes and both team fields are rebound from eventData,
     * so text that was typed but never turned into a selection is replaced by the stored team name
     * or cleared.
     */
    override fun onDismissed() {
        if (null != teamDropDown) {
            teamDropDown!!.dismissPopup()
        }
        teamDropDown = null
        activeTeamField = null
        updateClubDependentViews()
    }

    /**
     * Redraws every field from the current eventData.
     */
    override fun initialize(context: Context) {
        showEvent(context, eventData)
    }

    /**
     * The keyboard has appeared. The picker opens for whichever team field holds focus, if any.
     */
    override fun onShown(size: Int) {
        if (fieldHomeTeam.hasFocus()) {
            showTeamPicker(fieldHomeTeam)
        } else if (fieldGuestTeam.hasFocus()) {
            showTeamPicker(fieldGuestTeam)
        }
    }

    /**
     * The toast helper and the analytics client are taken from commonFactory here, before
     * onCreateView and the callbacks that use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            currentStep =
                arguments!!.getInt("argument_current_step")
        }
        messageHelper = commonFactory.toastFacade
        mixpanelAPI = commonFactory.mixpanel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val activity = activity as CreateEventActivity?
        val context = context!!
        // The local status is restored before any field is configured, so the saved system list
        // and team flags drive the setup below.
        if (savedInstanceState != null) {
            localStatus.copyFrom(
                savedInstanceState.getParcelable<Parcelable>("bundle_local_status_info") as LocalStatusInfo
            )
        }
        val view = inflater.inflate(R.layout.fragment_create_event_details, container, false)
        unbinder = ButterKnife.bind(this, view)

        teamLogoPlaceholder =
            DrawableResources.getVectorDrawable(activity, R.drawable.icv_team_name_placeholder)
        glideRequestManager = Glide.with(context)
        // Logos load square at the size of the club item's sport-type dimension and are centred
        // inside it, with a placeholder until they arrive.
        requestOptions = RequestOptions()
            .placeholder(teamLogoPlaceholder)
            .override(
                context.resources.getDimensionPixelSize(R.dimen.clubs_layout_item_sport_type),
                context.resources.getDimensionPixelSize(R.dimen.clubs_layout_item_sport_type)
            )
            .priority(Priority.NORMAL)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .centerInside()
        // Must come after glideRequestManager and requestOptions are set, because bindToActivity
        // loads the team logos with them.
        bindToActivity(activity!!)
        attachHideKeyboardListeners(view)
        startTimeAutoSet = false
        // Both team fields are tracked so that the keyboard callbacks onShown and onDismissed can
        // open and close the team picker.
        teamFocusHandler = SoftKeyboardWatcher(context as Activity, view, this)

        teamFocusHandler!!.trackView(fieldHomeTeam)
        teamFocusHandler!!.trackView(fieldGuestTeam)
        // Uses the second focus listener slot of CustomEditText. onDestroyView clears both
        // listeners again.
        fieldHomeTeam.setSecondFocusChangeListener { v, hasFocus ->
            onHomeTeamFocusChange(
                v,
                hasFocus
            )
        }
        fieldGuestTeam.setSecondFocusChangeListener { v, hasFocus ->
            onGuestTeamFocusChange(
                v,
                hasFocus
            )
        }
        // Sets the input filters and watchers, then calls showEvent, which fills the fields and,
        // when creating, sets up the club and system choosers.
        configureInputFields(context, eventData)
        keyboardObserver = DelayedViewInvalidator(getActivity()!!.window.decorView)

        deleteEventTask = DeleteEventPresenter(this, EventStore(activity.realm), commonFactory)
        // Gives TeamLogoDialogFragment a new creation callback through the activity's fragment
        // manager on every view creation, so logo results reach the current views.
        TeamLogoDialogFragment.attachListener(
            createTeamCreationCallback,
            (activity as AppCompatActivity).supportFragmentManager
        )

        return view
    }

    /**
     * A list row chooses an existing team at that position.
     */
    private fun onTeamDropDownItemClick(dropDown: TeamDropDownMenu, view: AdapterView<*>?, v: View?, i: Int, l: Long) {
        selectTeamFromDropDown(dropDown, i)
    }

    /**
     * The drop-down's button has no position, which makes a new team named after the typed text.
     */
    private fun onTeamDropDownButtonClick(dropDown: TeamDropDownMenu, v: View?) {
        selectTeamFromDropDown(dropDown, null)
    }

    /**
     * Without a position a new team is created from the trimmed text of the active field.
     * Otherwise the adapter item is used, but a missing item, a missing smallest logo or an empty
     * name is rejected with a message. After a selection the keyboard hides and the fields are
     * rebound. The drop-down is dismissed in every case, even with no active field.
     */
    private fun selectTeamFromDropDown(dropDownMenu: TeamDropDownMenu, position: Int?) {
        val selectedTeamField = activeTeamField

        if (selectedTeamField != null) {
            val team: Team
            if (position == null) {
                team = Team.createNewTeam()
                team.name = selectedTeamField.text.toString().trim()
            } else {
                val item = teamListAdapter?.getItem(position)
                if (item == null) {
                    messageHelper?.setGravity(
                        R.string.create_event_team_creation_failed,
                        1,
                        0
                    )
                    return
                }
                if (item.smallestLogo == null || ValidationUtils.isEmpty(item.name)) {
                    messageHelper?.setGravity(
                        R.string.create_event_team_selection_failed_entity_value_missing,
                        1,
                        0
                    )
                    return
                }
                team = item
            }

            triggerTeamSelected(selectedTeamField, team)
            AppUtils.hideKeyboard(selectedTeamField)
            activeTeamField = null
            updateClubDependentViews()
        }
        dropDownMenu.dismissPopup()
    }

    /**
     * Reply to a delete request. EventStore.isLiveReady decides whether the message reports that
     * the event was ended or that it was deleted. The progress dialog is closed first and the
     * screen always closes afterwards.
     */
    override fun showLabelEvents(event: Event, label: EventLabel?) {
        dismissProgress()
        val message: Toast? = if (EventStore.isLiveReady(event)) {
            messageHelper!!.makeToast(
                R.string.create_event_event_ended_successfully,
                0,
                0,
                0.18.toFloat()
            )
        } else {
            messageHelper!!.makeToast(
                R.string.event_successfully_deleted_part1,
                0,
                0,
                0.18.toFloat()
            )
        }
        message?.show()
        closeScreen()
    }

    /**
     * The activity must be a CreateEventActivity. Its event, which is null when creating, gives
     * the team logos shown beside the score fields. A subscription to the club repository's user
     * info is then opened and kept until onDestroyView.
     */
    override fun bindToActivity(activity: Activity) {
        super.bindToActivity(activity)
        val baseActivity = activity as CreateEventActivity
        event = baseActivity.event

        loadTeamLogo(
            event?.firstTeam
        ) {
            firstTeamScore.setCompoundDrawablesRelativeWithIntrinsicBounds(
                it,
                null,
                null,
                null
            )
        }

        loadTeamLogo(
            event?.secondTeam
        ) {
            secondTeamScore.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                it,
                null
            )
        }

        subscription =
            ClubRepository(baseActivity.realm).observeUserInfo()
                .subscribe(AdminClubsObserver(this, commonFactory.exceptionProcessor))
    }

    /**
     * Team creation reported a removed container. The home label marks the home field invalid, and
     * any other label, null included, marks the guest field. The spinner closes.
     */
    override fun onContainerRemoved(label: TeamLabel?) {
        if (label == TeamLabel.HOME_TEAM_LABEL) {
            markFieldInvalid(fieldHomeTeam)
        } else {
            markFieldInvalid(fieldGuestTeam)
        }
        dismissProgress()
    }

    /**
     * Loads only when the team has a smallest logo with visible text. The result goes to the
     * callback instead of an ImageView.
     */
    private fun loadTeamLogo(team: Team?, onUpdateImage: (Drawable) -> Unit) {
        if (null != team && ValidationUtils.hasVisibleText(team.smallestLogo)) {
            glideRequestManager
                .load(team.smallestLogo)
                .apply(requestOptions)
                .into(DrawableTarget(onUpdateImage))
        }
    }

    /**
     * Passes the loaded drawable to the callback. onLoadCleared ignores the placeholder, so the
     * drawable already set stays in place.
     */
    private class DrawableTarget(private val onUpdateImage: (Drawable) -> Unit) : CustomTarget<Drawable>() {
        override fun onResourceReady(
            resource: Drawable,
            transition: Transition<in Drawable>?
        ) {
            onUpdateImage(resource)
        }

        override fun onLoadCleared(placeholder: Drawable?) = Unit
    }

    /**
     * A team without a visible name clears the text. The previous logo load is cleared before the
     * new one starts, and without a logo the image becomes invisible but keeps its space.
     */
    private fun bindTeam(teamName: EditText, teamLogo: ImageView, team: Team?) {
        if (team != null) {
            if (ValidationUtils.hasVisibleText(team.name)) {
                teamName.setText(team.name)
            } else {
                teamName.setText("")
            }
            glideRequestManager.clear(teamLogo)
            if (ValidationUtils.hasVisibleText(team.smallestLogo)) {
                glideRequestManager
                    .load(team.smallestLogo)
                    .apply(requestOptions)
                    .into(teamLogo)
                teamLogo.visibility = View.VISIBLE
            } else {
                teamLogo.visibility = View.INVISIBLE
            }
        } else {
            teamName.setText("")
            teamLogo.visibility = View.INVISIBLE
        }
    }

    @OnClick(R.id.field_start_time, R.id.field_end_time)
    fun showDateTimePickerDialog(v: View) {
        if (!clickThrottle.isClickAllowed(System.currentTimeMillis())) {
            return
        }

        val currentTimeCalendar = Calendar.getInstance()
        currentTimeCalendar.timeZone = TimeZone.getDefault()
        currentTimeCalendar.timeInMillis = currentTimeCalendar.timeInMillis

        var selectedTime: Long
        var minDate: Long
        val maxDate: Long
        when (v.id) {
            R.id.field_start_time -> {
                selectedTime = currentTimeCalendar.timeInMillis + RefreshIntervals.fiveMinutesMillis
                minDate = selectedTime
                maxDate = -1
                // A previously chosen later start time is preselected
                val startDate = eventData.startTime
                if (null != startDate && minDate < startDate.time) {
                    selectedTime = startDate.time
                }
            }

            R.id.field_end_time -> {
                minDate = currentTimeCalendar.timeInMillis + CacheTimeouts.fifteenMinutesMillis
                val startTime =
                    eventData.startTime
                if (null != startTime) {
                    if (minDate < startTime.time + CacheTimeouts.fifteenMinutesMillis) {
                        minDate = startTime.time + CacheTimeouts.fifteenMinutesMillis
                    }
                    maxDate =
                        startTime.time + CacheTimeouts.fiveHoursMillis
                } else {
                    maxDate = -1
                }
                val prevEndTime =
                    eventData.endTime
                selectedTime = if (null != prevEndTime && minDate < prevEndTime.time) {//If min time < prev selected time - use prev selected time
                    prevEndTime.time
                } else {
                    minDate
                }
            }

            else -> {
                selectedTime = 0
                minDate = -1
                maxDate = -1
            }
        }

        val fixOffsetCalendar = Calendar.getInstance()
        fixOffsetCalendar.timeZone = TimeZone.getDefault()
        fixOffsetCalendar.timeInMillis = selectedTime
        // Only the seconds field is zeroed, so the preselected time starts on a whole minute.
        // Milliseconds are left unchanged.
        fixOffsetCalendar[Calendar.SECOND] = 0
        val selectedMillis = fixOffsetCalendar.timeInMillis

        val callback: DateTimeDialogFragment.OnDateTimeSetListener = object : DateTimeDialogFragment.OnDateTimeSetListener {
            // Order matters: adjustDateBounds stores the start first, and onStartFieldClicked then
            // computes the end from that stored start.
            override fun onConfirm(clickedId: Int, date: Date) {
                adjustDateBounds(clickedId, date)
                onStartFieldClicked(clickedId)
            }

            override fun onCancel(clickedId: Int, date: Date) {
                Log.d("CreateEventDetailsFrag", "onNegativeButtonClick clickedId=$clickedId")
            }
        }
        Log.d(
            "CreateEventDetailsFrag", " minTime = " + Date(minDate) + " maxTime = " + Date(
                maxDate
            ) + " selectedTime=" + Date(selectedMillis)
        )
        // The picker is placed in the activity's platform fragmentManager and reports back through
        // the callback above with the field id.
        DateTimeDialogFragment.newInstance(
            v.id,
            selectedMillis,
            minDate,
            maxDate,
            callback,
            true,
            activity!!.fragmentManager
        )
    }

    @OnClick(R.id.create_button)
    fun onCreateEvent() {
        if (null == context) {
            Log.e(
                "CreateEventDetailsFrag",
                " Can't perform request to server; Context == null"
            )
            return
        }

        // When editing, the score texts are trimmed and parsed, and a blank score becomes null.
        // When creating, isPending turns on revalidation after every later text change.
        if (isCameraTypeEditable()) {
            val firstScore = firstTeamScore.text!!.toString().trim { it <= ' ' }
            val secondScore = secondTeamScore.text!!.toString().trim { it <= ' ' }
            eventData.firstTeamScore =
                if (firstScore.isNotEmpty()) Integer.valueOf(firstScore) else null
            eventData.secondTeamScore =
                if (secondScore.isNotEmpty()) Integer.valueOf(secondScore) else null
        } else {
            localStatus.isPending = true
        }

        if (validateRequiredFields() && validateScoreFields()) {//We need to show FULL list of errors - so validation should be first
            // Reached only after validation passes. The name is stored trimmed, the payment is
            // always free, and the label timeout helper is taken before submitting.
            eventData.name = fieldEventName.text.toString().trim { it <= ' ' }
            eventData.payment = Payment.PAYMENT_FREE
            //VALIDATION passed; Send request to server
            eventLabelUpdater = TimeoutHelperImpl.getInstance(activity!!)
            showSubmitProgress()
            return
        }
        // Shown whenever validation fails; the invalid fields are already marked by then.
        messageHelper!!.setGravityOffset(
            R.string.create_event_validation_please_fill_in,
            1,
            1,
            0.2.toFloat()
        )
    }

    @OnClick(R.id.field_select_permission)
    fun onSelectPermission(view: View) {
        AppUtils.hideKeyboard(activity!!)
        showPermissionPopup(context, view)
    }

    /**
     * Closes any open confirmation, then prepares a spinner that is shown only after the user
     * confirms. The question names the event and asks either to end it or to delete it, depending
     * on EventStore.isLiveReady. Requires an existing event.
     */
    @OnClick(R.id.delete_event_button)
    fun deleteEvent(v: View) {
        if (null != alertDialog) {
            if (alertDialog!!.isShowing) {
                alertDialog!!.dismiss()
            }
        }
        progressDialog = ProgressDialog(
            ContextThemeWrapper(
                activity,
                R.style.CustomView_CreateEvent_DateTimeDialogPicker
            )
        )
        progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressDialog!!.setCancelable(false)

        val builder = AlertDialog.Builder(activity!!, R.style.AlertDialog)
            .setTitle(R.string.delete_event_popup_title)
        val messageRes = if (EventStore.isLiveReady(event!!)) {
            R.string.are_you_sure_end
        } else {
            R.string.are_you_sure_delete
        }
        alertDialog = builder
            .setMessage(getString(messageRes, event!!.name))
            .setPositiveButton(R.string.dialog_yes) { _, _ ->
                Log.d("CreateEventDetailsFrag", " deleteEvent name = " + event!!.name)
                progressDialog!!.setMessage(getString(R.string.feed_card_event_label_in_progress))
                progressDialog!!.show()
                deleteEventTask!!.deleteEvent(event!!)
            }
            .setNegativeButton(R.string.dialog_cancel) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            .create()
        alertDialog!!.show()
    }

    /**
     * With fewer than two clubs there is nothing to choose, and a single club is already selected
     * by configureClubChooser.
     */
    private fun showClubPopup(context: Context?, view: View) {
        if (null != popupMenu) {
            popupMenu!!.dismiss()
        }
        if (clubListItems.size < 2) { //Nothing to choose
            return
        }

        val adapter = ClubListAdapter(context!!, clubListItems)
        popupMenu = ListPopupMenu(
            adapter, getString(R.string.create_event_popup_header_club)
        )

        popupMenu!!.show(
            context, view
        ) { parent, view1, position, id -> this.onClubItemSelected(parent, view1, position, id) }
        keyboardObserver?.startInvalidating()
    }

    /**
     * The row item is cast to ClubListItem, passed to selectClub, and then the popup is closed and
     * its slot released.
     */
    private fun onClubItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        val item = parent.getItemAtPosition(position) as ClubListItem
        selectClub(item)
        if (null != popupMenu) {
            popupMenu!!.dismiss()
        }
        popupMenu = null
    }

    /**
     * Lists the given systems. Picking one stores it through selectSystem, then closes the popup
     * and releases the slot.
     */
    private fun showSystemPopup(
        context: Context,
        view: View,
        connectedSystemDataList: List<ConnectedSystemData>
    ) {
        if (null != popupMenu) {
            popupMenu!!.dismiss()
        }
        popupMenu = ListPopupMenu(
            ConnectedSystemAdapter(context, connectedSystemDataList),
            getString(R.string.create_event_popup_header_system)
        )

        popupMenu!!.show(
            context, view
        ) { parent, _, position, _ ->
            selectSystem(parent.getItemAtPosition(position) as ConnectedSystemData)
            if (null != popupMenu) {
                popupMenu!!.dismiss()
            }
            popupMenu = null
        }
        keyboardObserver?.startInvalidating()
    }

    private fun showPermissionPopup(context: Context?, view: View) {
        // The choices are always ADMIN, CLUB and ALL, in that order.
        val permissions = LinkedList<Permission>()
        permissions.add(Permission.ADMIN)
        permissions.add(Permission.CLUB)
        permissions.add(Permission.ALL)

        if (null != popupMenu) {
            popupMenu!!.dismiss()
        }
        val adapter = PermissionAdapter(context!!, permissions)
        popupMenu = ListPopupMenu(
            adapter, getString(R.string.create_event_popup_header_permission)
        )

        popupMenu!!.show(
            context, view
        ) { parent, view1, position, id ->
            this.onPermissionItemSelected(
                parent,
                view1,
                position,
                id
            )
        }
        // Scrolls to the bottom of the form, where the permission field sits, so the popup opens
        // in view.
        rootScrollView.fullScroll(ScrollView.FOCUS_DOWN)
        keyboardObserver?.startInvalidating()
    }

    /**
     * Applies the selected permission; public visibility asks for confirmation first
     */
    private fun onPermissionItemSelected(
        parent: AdapterView<*>,
        view: View?,
        position: Int,
        id: Long
    ) {
        // Choosing the current permission does nothing. ALL is stored only after the
        // public-visibility confirmation, while the other permissions are stored at once. A
        // permission with an unknownLabel is stored without changing the field text. The list
        // popup closes right away, even while the confirmation is open.
        val permission =
            parent.getItemAtPosition(position) as Permission
        if (permission != eventData.permission) {
            if (Permission.ALL == permission) {
                if (null != alertDialog) {
                    if (alertDialog!!.isShowing) {
                        alertDialog!!.dismiss()
                    }
                }
                alertDialog = AlertDialog.Builder(activity!!, R.style.AlertDialog)
                    .setTitle(R.string.create_event_select_permission_hint)
                    .setMessage(R.string.are_you_sure_add_to_public)
                    .setPositiveButton(R.string.dialog_yes) { dialogInterface, _ ->
                        val permissionText =
                            PermissionLabels.getPermissionLabel(permission)
                        if (permissionText != PermissionLabels.unknownLabel) {
                            fieldSelectPermission.setText(permissionText)
                        }
                        eventData.permission = permission
                        dialogInterface.dismiss()
                    }
                    .setNegativeButton(R.string.dialog_cancel) { dialogInterface, _ ->
                        dialogInterface.dismiss()
                    }
                    .create()

                alertDialog!!.show()
            } else {
                val permissionText = PermissionLabels.getPermissionLabel(permission)
                if (permissionText != PermissionLabels.unknownLabel) {
                    fieldSelectPermission.setText(permissionText)
                }
                eventData.permission = permission
            }
        }//Do nothing - same item selected

        if (null != popupMenu) {
            popupMenu!!.dismiss()
        }
        popupMenu = null
    }

    fun configureInputFields(context: Context, eventData: EventData) {
        // Event names are limited to 100 characters and pass ValidationUtils.surrogateFilter.
        fieldEventName.filters =
            arrayOf<InputFilter>(
                ValidationUtils.surrogateFilter,
                InputFilter.LengthFilter(100)
            )

        // One filter array is shared by both team fields, with the same limits as the name.
        val teamFields =
            arrayOf<InputFilter>(
                ValidationUtils.surrogateFilter,
                InputFilter.LengthFilter(100)
            )

        fieldHomeTeam.filters = teamFields
        fieldGuestTeam.filters = teamFields

        // Searches only while a team field is active. For example, "  Ab " searches for "Ab",
        // while a field reduced to spaces cancels pending requests and closes the drop-down.
        val teamValueWatcher = createTextWatcher { text ->
            if (null != activeTeamField) {
                val editable = text.trim()
                if (1 <= editable.length) {
                    teamSearchController?.search(editable)
                } else {
                    teamSearchController?.cancelRequests()
                    teamDropDown?.dismissPopup()
                }
            }
        }

        val scoreWatcher = createTextWatcher { validateScoreFields() }

        fieldHomeTeam.addTextChangedListener(teamValueWatcher)
        fieldGuestTeam.addTextChangedListener(teamValueWatcher)

        fieldEventName.addTextChangedListener(createTextWatcher(null))

        firstTeamScore.addTextChangedListener(scoreWatcher)
        secondTeamScore.addTextChangedListener(scoreWatcher)

        // With onlyFewFields the start time cannot be picked, so only the end can change, under
        // the stricter rules in adjustDateBounds.
        if (onlyFewFields) {
            fieldStartTime.isEnabled = false
        }
        if (isCameraTypeEditable()) {
            deleteEventButton.visibility = View.VISIBLE

            if (isGameEvent) {
                scoreLayout.visibility = View.VISIBLE
            } else {
                scoreLayout.visibility = View.GONE
            }

            val currentEvent = event!!
            if (EventStore.isLiveReady(currentEvent)) {
                deleteEventButton.setText(R.string.edit_event_end_game_now)
            } else {
                // Existing scores are shown only when both are present. Otherwise the label offers
                // to add a score.
                if (currentEvent.firstTeamScore != null && currentEvent.secondTeamScore != null) {
                    addEditScore.setText(R.string.edit_score_label)
                    firstTeamScore.setText(currentEvent.firstTeamScore.toString())
                    secondTeamScore.setText(currentEvent.secondTeamScore.toString())
                } else {
                    addEditScore.setText(R.string.edit_event_add_score)
                }
                deleteEventButton.setText(R.string.delete_event_popup_title)
            }

        } else {
            scoreLayout.visibility = View.GONE
            deleteEventButton.visibility = View.GONE
        }
        showEvent(context, eventData)
    }

    /**
     * Looks for the sport type matching eventData. Its icon is tinted with the primary colour, or
     * hidden when iconResId is -1. If the event type has no match, the sport label is kept and the
     * search goes on; otherwise the combined label is set and the search stops. Then the team
     * chooser, the text fields, the dates and the permission are filled, and edit or create rules
     * are applied.
     */
    fun showEvent(context: Context, eventData: EventData) {
        val sportType = eventData.sportType
        val eventType = eventData.eventType
        if (null != sportType && null != eventType) {
            if (null != sportType) {
                val sportTypes = SportTypeItem.buildSportTypes(commonFactory.stringProvider)
                val eventTypes = EventTypeItem.buildEventTypes(commonFactory.stringProvider)
                for (resource in sportTypes) {
                    if (resource.value == sportType) {//Show Sport Type
                        if (resource.iconResId != -1) {
                            val icon = DrawableResources.getTintedDrawable(
                                context, R.color.color_primary,
                                resource.iconResId
                            )
                            sportTypeIcon.setImageDrawable(icon)
                            sportTypeIcon.visibility = View.VISIBLE
                        } else {
                            sportTypeIcon.visibility = View.GONE
                        }
                        val eventTypeResource = eventTypes.firstOrNull { it.value == eventType }
                        if (eventTypeResource == null) {
                            // No matching event type; keep looking through the sport types
                            sportTypeName.setText(resource.label)
                            continue
                        }
                        setSportAndTypeLabel(eventData, resource, eventTypeResource)
                        break
                    }
                }
            } else {
                Log.d("CreateEventDetailsFrag", " Skipping SportType update; SportType == null")
            }
            configureTeamChooser(eventData)
        } else {
            Log.e(
                "CreateEventDetailsFrag", " EventData error; " +
                        "EventType & SportType should be selected; EventType = " + eventType + " SportType = " + sportType
            )
        }
        // Only non-blank values overwrite the fields, so blank data leaves earlier text in place.
        if (ValidationUtils.hasVisibleText(eventData.name)) {
            fieldEventName.setText(eventData.name)
        }
        if (ValidationUtils.hasVisibleText(eventData.clubName)) {
            fieldSelectClub.setText(eventData.clubName)
        }
        if (null != eventData.system) {
            fieldSelectSystem.setText(eventData.system!!.name)
        }

        // Team text and logos always come from eventData, whatever was typed earlier.
        updateClubDependentViews()
        //Initial date and time
        val startTime = eventData.startTime
        if (null != startTime) {
            fillDateField(fieldStartTime, startTime)
        }
        val endTime = eventData.endTime
        if (null != endTime) {
            fillDateField(fieldEndTime, endTime)
        }

        if (null != eventData.permission) {
            val permissionText =
                PermissionLabels.getPermissionLabel(eventData.permission!!)
            if (permissionText != PermissionLabels.unknownLabel) {
                fieldSelectPermission.setText(permissionText)
            }
        }
        if (isCameraTypeEditable()) {
            createButton.setText(R.string.create_event_button_update)
            val currentTimeCalendar = Calendar.getInstance()
            currentTimeCalendar.timeZone = TimeZone.getDefault()
            // Only an event with an upcoming label can count as not past, when its end is still
            // ahead. For example, a live event keeps timeInPast true, so with onlyFewFields its
            // end time is disabled.
            var timeInPast = true
            if (EventStore.isUpcomingLabel(eventData.eventLabel)) {
                timeInPast = eventData.endTime!!.time <= currentTimeCalendar.timeInMillis
            }
            if (onlyFewFields && timeInPast) {
                fieldEndTime.isEnabled = false
            }
            // While editing, the club, the system and the vs label cannot be changed.
            fieldSelectSystem.isEnabled = false
            labelVs.isEnabled = false
            fieldSelectClub.isEnabled = false
        } else {
            createButton.setText(R.string.create_event_button_create)
            configureSystemField()
            configureClubChooser()
        }
    }

    /**
     * Skipped while editing and when the views are unbound. Exactly one club is selected
     * automatically, which also starts the club info request, and its field stops responding to
     * clicks. Otherwise a click hides the keyboard and opens the club popup.
     */
    fun configureClubChooser() {
        if (isCameraTypeEditable()) { //Don't change the club while editing an event
            return
        }
        if (unbinder == null) {
            Log.i(
                "CreateEventDetailsFrag",
                "Can't configure ClubChooser; Fields is unbinded by ButterKnife"
            )
            return
        }
        if (clubListItems.size == 1) { //Auto-select

            val first =
                clubListItems[0]

            fieldSelectClub.setText(first.name)
            selectClub(first)
            if (null != eventData) {
                eventData.clubId = first.id
                eventData.clubName = first.name
            }
            fieldSelectClub.setOnClickListener(null)
            fieldSelectClub.isSelected = true
        } else {
            fieldSelectClub.isSelected = false
            fieldSelectClub.setOnClickListener { v ->
                AppUtils.hideKeyboard(activity!!)
                showClubPopup(context, v)
            }
        }
    }

    /**
     * Builds "sport / event type", followed by " / camera type" when a localized camera type
     * exists.
     */
    private fun setSportAndTypeLabel(
        eventData: EventData,
        resource: SportTypeItem,
        eventTypeResource: EventTypeItem
    ) {
        val value = StringBuilder()
        value.append(resource.label)
        value.append(" / ")
        value.append(eventTypeResource.label)
        if (eventData.cameraTypeLocalized != null) {
            value.append(" / ")
            value.append(eventData.cameraTypeLocalized)
        }

        sportTypeName.text = value.toString()
    }

    /**
     * The activated state is the invalid mark on CustomEditText. Other views are ignored.
     */
    private fun markFieldInvalid(input: View) {
        (input as? CustomEditText)?.isActivated = true
    }

    private fun markFieldValid(input: View) {
        (input as? CustomEditText)?.isActivated = false
    }

    /**
     * The target is not used; the reply is handled like an ordinary club info reply.
     */
    override fun showClubInfoForPurpose(information: ClubEntity?, options: ClubTarget) {
        showClubInfo(information)
    }

    /**
     * A null reply clears the systems. A reply without attributes changes nothing. A new,
     * different tenant clears both chosen teams when creating, because they belonged to the old
     * tenant, and moves the team search to that tenant. When creating, the club's venues become
     * the system list. Finally the team fields are set up again and rebound.
     */
    override fun showClubInfo(information: ClubEntity?) {
        if (information == null) {
            clearSystemsAndReconfigure()
        } else {
            val clubInfoData = information.attributes

            if (clubInfoData == null) {
                return
            }

            val fetchedClubTenant = clubInfoData.tenant
            if (fetchedClubTenant != null && eventData.tenant != fetchedClubTenant) {
                if (!isCameraTypeEditable()) {
                    eventData.firstTeam = null //Force avoid previous selected team;
                    eventData.secondTeam = null
                }

                teamSearchController?.setTenant(fetchedClubTenant)
            }

            // Assigned even when the fetched tenant is null, and configureTeamChooser then
            // disables the team fields.
            eventData.tenant = fetchedClubTenant
            if (!isCameraTypeEditable()) {//Show System Names
                val webProviderList = clubInfoData.venues

                // Without venues the method returns here, so the team fields are not set up again
                // for this reply.
                if (webProviderList == null) {
                    return
                }

                val systems = ArrayList<ConnectedSystemData>(webProviderList.size)
                for (i in webProviderList.indices) {
                    systems.add(ConnectedSystemData(webProviderList[i].id!!, webProviderList[i].name!!))
                }

                // Sorted by the natural ordering of ConnectedSystemData, so the popup order
                // follows that type.
                systems.sort()

                localStatus.connectedSystems = systems

                configureSystemField()
            }
            configureTeamChooser(eventData)
            updateClubDependentViews()
        }
    }

    /**
     * The new results always replace the old ones. The drop-down opens only while a team field is
     * active and a drop-down was built for it, and it is not opened twice. Its item count is
     * updated every time.
     */
    override fun showTeams(teamsList: List<Team>) {
        availableTeams.clear()
        availableTeams.addAll(teamsList)

        val activeField = activeTeamField
        if (activeField != null) {
            val dropDown = teamDropDown
            if (dropDown != null) {
                if (!dropDown.isShowing) {
                    dropDown.show(
                        context!!,
                        activeField,
                        { parent, view, position, id ->
                            onTeamDropDownItemClick(dropDown, parent, view, position, id)
                        },
                        { v -> onTeamDropDownButtonClick(dropDown, v) }
                    )
                }

                dropDown.onCountChanged(availableTeams.size)
            }
        }
    }

    /**
     * Stores the created team under its label and records the analytics event with the properties
     * saved when the logo was ready. For example, with two new teams the first reply finds the
     * task still holding containers and waits, and the second finds neither team flagged as new
     * and submits. A team still flagged as new after creation ends shows a failure message.
     */
    override fun onTeamCreated(team: Team?, label: TeamLabel?) {
        when (label) {
            TeamLabel.HOME_TEAM_LABEL -> {
                eventData.firstTeam = team

                NewTeamCreatedEvent(team!!.name, team.id, UserType.HOME_TYPE)
                    .sendWithAutoAttach(mixpanelAPI, EventBuilder(exceptionLogger, localStatus.settingsJson), true)
            }

            TeamLabel.GUEST_TEAM_LABEL -> {
                eventData.secondTeam = team

                NewTeamCreatedEvent(team!!.name, team.id, UserType.GUEST_TYPE)
                    .sendWithAutoAttach(mixpanelAPI, EventBuilder(exceptionLogger, localStatus.statusJson), true)
            }

            else -> exceptionLogger.logToCrashlytics(IllegalStateException("Undefined team created. Undefined CreateTeam label = $label"))
        }

        // Nothing happens here while the creation task still holds containers; the next
        // onTeamCreated call checks again.
        if (teamCreationTask != null && teamCreationTask!!.hasContainers()) {
            //Wait when all teams (for HOME and GUEST) will be created
        } else if ((eventData.firstTeam == null || !eventData.firstTeam!!.newTeamCreation)
                && (eventData.secondTeam == null || !eventData.secondTeam!!.newTeamCreation)
        ) {
            submitEventData() //Teams creation finished. Now - Send event data to Server.
        } else {
            Log.e("CreateEventDetailsFrag", "Teams creation failed.")
            messageHelper?.setGravity(
                R.string.create_event_team_creation_failed,
                1,
                0
            )
        }
    }

    /**
     * Drops the club's systems and closes any progress dialog.
     */
    fun onSessionReset() {
        clearSystemsAndReconfigure()
        dismissProgress()
    }

    /**
     * While editing, club info is fetched again on every resume, so the tenant stays current for
     * team search. In edit mode the reply does not build a system list.
     */
    override fun onResume() {
        super.onResume()
        if (isCameraTypeEditable()) {
            clubDetailsTask?.destroy()
            clubDetailsTask = ClubInfoPresenter(this, commonFactory, eventData.clubId)
            clubDetailsTask!!.start()
        }
    }

    override fun onEventCreated() {
        // Resets the label timeout for every EventLabel value before the screen closes.
        for (label in EventLabel.values()) {
            eventLabelUpdater!!.resetTimeout(label)
        }
        dismissProgress()
        val message = messageHelper!!.makeToast(
            R.string.create_event_event_created_successfully,
            0,
            1,
            0.2.toFloat()
        )
        message?.show()
        closeScreen()
    }

    override fun onEventUpdated() {
        // Same reset as after a create, for every EventLabel value.
        for (label in EventLabel.values()) {
            eventLabelUpdater!!.resetTimeout(label)
        }
        dismissProgress()
        val message = messageHelper!!.makeToast(
            R.string.create_event_event_updated_successfully,
            0,
            1,
            0.2.toFloat()
        )
        message?.show()
        closeScreen()
    }

    /**
     * Full validation runs on each change only after a create has been attempted, so a new form is
     * not covered in error marks.
     */
    private fun refreshValidation() {
        if (localStatus.isPending) {
            validateRequiredFields()
        }
    }

    /**
     * Redraws both team fields and logos from eventData. This discards unsaved team text.
     */
    private fun updateClubDependentViews() {
        bindTeam(fieldHomeTeam, homeTeamImage, eventData.firstTeam)
        bindTeam(fieldGuestTeam, guestTeamImage, eventData.secondTeam)
    }

    override fun onShowRequested() {}

    /**
     * Only the step given in the arguments counts as valid.
     */
    override fun isStepValid(selectedStep: Int): Boolean {
        return currentStep == selectedStep
    }

    /**
     * Stops the watchers and every presenter, then releases the keyboard tracker and the focus
     * listeners. teamSearchController is set to null so that showTeamPicker creates a new one
     * after the view is recreated. All of this runs before super.onDestroyView().
     */
    override fun onDestroyView() {
        if (null != keyboardObserver) {
            keyboardObserver!!.cancelInvalidate()
            keyboardObserver = null
        }

        if (null != subscription) {
            subscription!!.unsubscribe()
        }
        if (null != clubDetailsTask) {
            clubDetailsTask!!.destroy()
        }
        if (null != createEventTask) {
            createEventTask!!.destroy()
        }
        if (null != updateEventTask) {
            updateEventTask!!.destroy()
        }
        if (null != teamSearchController) {
            teamSearchController!!.destroy()
        }
        teamSearchController = null
        if (null != teamFocusHandler) {
            teamFocusHandler!!.release()
        }
        fieldHomeTeam.setSecondFocusChangeListener(null)
        fieldGuestTeam.setSecondFocusChangeListener(null)
        dismissProgress()

        if (null != teamCreationTask) {
            teamCreationTask!!.destroy()
        }

        activeTeamField = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the same key that onCreateView reads when it restores the state.
        outState.putParcelable("bundle_local_status_info", localStatus)
    }

    override fun provideFragmentTag(): String {
        return "CreateEventDetailsFrag"
    }

    companion object {
        /**
         * The step is passed through the arguments, so onCreate reads it back after the fragment
         * is recreated.
         */
        fun newInstance(currentStep: Int): CreateEventDetailsFragment {
            val fragment =
                CreateEventDetailsFragment()
            val args = Bundle()
            args.putInt("argument_current_step", currentStep)
            fragment.arguments = args
            return fragment
        }
    }
}
