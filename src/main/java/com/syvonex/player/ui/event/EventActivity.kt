/*
 * Hosts one event's player screen: a player fragment in the content area and, in portrait, a list
 * fragment below it that depends on the kind of event. The companion factories build intents
 * carrying the event and navigation context, and onCreate reads them before the layout is set.
 * onStart then either shows a preview player (menu page 4) or applies the current orientation,
 * which emits analytics events. For regular events, emit queues analytics events until setClubName
 * turns queuing off, adds a club name and flushes the queue to the mixpanel tracker. Back
 * navigation restarts NavigationActivity as a fresh task when the screen came from a deep link or
 * is the task root.
 */
package com.syvonex.player.ui.event

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.google.firebase.crashlytics.FirebaseCrashlytics

import app.analytics.MixpanelEventHelper
import app.core.ResourceIds
import app.events3.EventStore
import app.player.control.ErrorView
import app.setup.PresenterFragment
import app.setup.Toggleable
import app.setup.ToolbarProvider
import app.setup.VideoDownloadActivity
import app.util.DownloadTypeHelper
import app.util.LocalStore

import analytics.Analytics
import analytics.EventBuilder

import app.clips.ClipsListFragment
import com.syvonex.player.R
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.ui.feed.BaseFeedListFragment
import com.syvonex.player.ui.feed.EventsListFragment
import com.syvonex.player.ui.main.NavigationActivity

import eventui.EventHighlightsFragment
import eventui.PersonalHighlightsFragment

import java.util.HashMap
import java.util.LinkedList

import kotlin.jvm.JvmField

import org.json.JSONObject
import events.ClipController

class EventActivity : VideoDownloadActivity(), ErrorView, ToolbarProvider, EventSink, ClipController {

    private var toolbar: Toolbar? = null
    /**
     * Read from the "extra_event_with_highlights" extra, not the "event" extra that lazyEvent
     * reads; only EventHighlightsFragment receives it.
     */
    private var event: Event? = null
    private var feedFragment: BaseFeedListFragment? = null
    /**
     * Copied from lazyEvent in onCreate and passed on to EventsListFragment.
     */
    private var uniqueId: String? = null
    private var deepLink: Boolean = false
    private var redirectedFromSinglePlayerHighlights: Boolean = false
    private var playerFragment: PresenterFragment? = null
    private var tabIndex: Int = 0
    /**
     * Set from the intent in onCreate, defaulting to -1 when absent; page 4 selects the preview
     * player.
     */
    private var navigationMenuPage: Int = 0

    private var searchWord: String? = null

    private var redirectedFromNotification = false

    /**
     * Memoizes findViewById results by id; see getCachedView.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Queued analytics event names in emit order, awaiting a club name before they are sent.
     */
    private val pendingEvents = LinkedList<String>()
    /**
     * Keyed by event name, so if a name is queued twice, both sends use the JSON stored last.
     */
    private val pendingJsonData: HashMap<String, JSONObject> = HashMap()

    /**
     * Stays true until setClubName runs; after that, emit sends events immediately.
     */
    private var queueEvents: Boolean = true
    /**
     * Deferred until first use so the activity's intent is available; throws later at the `!!`
     * uses if the "event" extra is missing.
     */
    private val eventLazy = lazy { intent.getParcelableExtra<Event>("event") }

    /**
     * Starts true, so the first portrait layout emits no "EnteredPortraitModePlayer"; only a
     * switch back from landscape does.
     */
    private var portraitMode = true

    private var mixpanelData: JSONObject = JSONObject()

    /**
     * Replaced with a new controller each time the preview player is shown.
     */
    private var fullscreenHelper = ImmersiveModeController()

    companion object {
        @JvmField val PREVIEW_TAG = "EventActivity_Preview"

        private val crashlyticsLazy = lazy { FirebaseCrashlytics.getInstance() }

        private val crashlytics: FirebaseCrashlytics get() = crashlyticsLazy.value

        fun createIntent(
            context: Context,
            event: Event?,
            tabIndex: Int,
            navigationMenuPage: Int,
            searchWord: String?
        ): Intent {
            // A null event is only reported to Crashlytics; the intent is still built, with a null
            // "event" extra.
            event ?: crashlytics.recordException(IllegalStateException("Event should be not null"))
            val intent = Intent(context, EventActivity::class.java)
            // These extra keys must match the ones onCreate reads.
            intent.putExtra("navigation_menu_page", navigationMenuPage)
            intent.putExtra("event", event)
            intent.putExtra("index", tabIndex)
            intent.putExtra("extra_search_word", searchWord)
            return intent
        }

        // Same as createIntent, but flags a notification origin instead of carrying a search word.
        fun createNotificationIntent(
            context: Context,
            event: Event?,
            tabIndex: Int,
            navigationMenuPage: Int,
            fromNotification: Boolean
        ): Intent {
            event ?: crashlytics.recordException(IllegalStateException("Event should be not null"))
            val intent = Intent(context, EventActivity::class.java)
            intent.putExtra("navigation_menu_page", navigationMenuPage)
            intent.putExtra("event", event)
            intent.putExtra("index", tabIndex)
            intent.putExtra("extra_redirected_from_notification", fromNotification)
            return intent
        }

        fun createDeepLinkIntent(
            context: Context,
            event: Event?,
            tabIndex: Int,
            deepLink: Boolean,
            navigationMenuPage: Int
        ): Intent {
            event ?: crashlytics.recordException(IllegalStateException("Event should be not null"))
            val intent = Intent(context, EventActivity::class.java)
            intent.putExtra("navigation_menu_page", navigationMenuPage)
            intent.putExtra("event", event)
            intent.putExtra("index", tabIndex)
            intent.putExtra("deep_link", deepLink)
            return intent
        }

        // eventWithHighlights becomes the `event` field, and fromSinglePlayerHighlightPage decides
        // which highlights list portrait mode shows.
        fun createHighlightsIntent(
            context: Context,
            event: Event?,
            eventWithHighlights: Event?,
            tabIndex: Int,
            navigationMenuPage: Int,
            deepLink: Boolean,
            fromSinglePlayerHighlightPage: Boolean
        ): Intent {
            event ?: crashlytics.recordException(IllegalStateException("Event should be not null"))
            val intent = Intent(context, EventActivity::class.java)
            intent.putExtra("navigation_menu_page", navigationMenuPage)
            intent.putExtra("event", event)
            intent.putExtra("index", tabIndex)
            intent.putExtra("deep_link", deepLink)
            intent.putExtra("extra_redirected_from_single_ph_page", fromSinglePlayerHighlightPage)
            intent.putExtra("extra_event_with_highlights", eventWithHighlights)
            return intent
        }
    }

    /**
     * Reuses a fragment already registered under tag, such as one the fragment manager restored,
     * so repeated orientation changes don't stack duplicate lists; otherwise it creates one and
     * replaces the contents of additional_items.
     */
    private fun <T : BaseFeedListFragment> showListFragment(tag: String, createFragment: () -> T) {
        feedFragment = supportFragmentManager.findFragmentByTag(tag) as T?
        if (feedFragment == null) {
            feedFragment = createFragment()
            supportFragmentManager.beginTransaction()
                .replace(R.id.additional_items, feedFragment!!, tag)
                .commit()
        }
    }

    private val lazyEvent get() = eventLazy.value

    /**
     * Restarts NavigationActivity in a clean task and closes this screen, so back never returns
     * here.
     */
    private fun openNavigation() {
        // maps the menu page this screen was opened from to the navigation start page
        val startPage =
            when (navigationMenuPage) {
                1 -> 8
                2 -> 10
                else -> 9
            }
        val openIntent =
            when (tabIndex) {
                // tabIndex 0 and 2 pass through unchanged; any other value, e.g. 5, opens tab 1.
                0 -> NavigationActivity.createIntentWithViewPager(this, startPage, 0)
                2 -> NavigationActivity.createIntentWithViewPager(this, startPage, 2)
                else -> NavigationActivity.createIntentWithViewPager(this, startPage, 1)
            }
        // CLEAR_TASK with NEW_TASK removes every activity in the task, leaving the navigation
        // screen as its only entry.
        openIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(openIntent)
        finish()
    }

    /**
     * Ensures a player fragment exists in the content area, then shows the portrait list or the
     * landscape layout and resizes the player frame for the orientation.
     */
    private fun applyConfiguration(newConfig: Configuration) {
        playerFragment = supportFragmentManager.findFragmentByTag(PlayerFragment.LOG_TAG) as PlayerFragment?
        if (playerFragment == null) {
            // The last argument is true only for menu page 4, the same page that triggers the
            // preview player.
            playerFragment = PlayerFragment.newInstance(lazyEvent, navigationMenuPage, tabIndex, navigationMenuPage == 4)
            supportFragmentManager.beginTransaction().replace(R.id.content, playerFragment!!, PlayerFragment.LOG_TAG)
                .commit()
        }

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            enterPortraitMode()
            supportActionBar?.show()
        } else {
            // The action bar is hidden before the landscape layout, and in portrait it is shown
            // after the list is set up.
            supportActionBar?.hide()
            enterLandscapeMode()
        }
        getCachedView(ResourceIds.playerFrame)?.run {
            layoutParams = LayoutParamsFactory.linearParamsForOrientation(
                this@EventActivity,
                newConfig
            )
        }
    }

    /**
     * Emits "EnteredLandscapeModePlayer" each time it runs, unlike portrait mode, which emits only
     * on a change from landscape.
     */
    private fun enterLandscapeMode() {
        findViewById<View>(R.id.additional_items).visibility = View.GONE
        portraitMode = false
        val builder = EventBuilder(exceptionLogger, mixpanelData)
        // Personal clips and player highlights get no SportType or EventType properties.
        if (!EventStore.isPersonalContent(lazyEvent) && !EventStore.isPlayerHighlight(lazyEvent)) {
            builder.withProperty("SportType", lazyEvent!!.sportType.toString())
                .withProperty("EventType", lazyEvent!!.eventType.toString())
        }
        val mixpanelProperties = MixpanelEventHelper(exceptionLogger)
                .buildProperties(navigationMenuPage, lazyEvent!!.eventLabel)
        builder.withProperties(mixpanelProperties)
        emit("EnteredLandscapeModePlayer", builder.build(), lazyEvent)
    }

    /**
     * Picks the list fragment: a clip list for personal content, one of two highlights lists for
     * player highlights, and the searchable events list otherwise.
     */
    private fun enterPortraitMode() {
        if (EventStore.isPersonalContent(lazyEvent)) {
            showListFragment("ClipsListFragment") {
                // Personal content is assumed to be a PersonalClip; any other type fails the cast.
                ClipsListFragment.newInstance((lazyEvent as PersonalClip?)!!.clipId)
            }
        } else if (EventStore.isPlayerHighlight(lazyEvent)) {
            // Arriving from the single-player highlights page shows that event's highlights;
            // otherwise the personal highlights list is shown.
            if(redirectedFromSinglePlayerHighlights)
            {
                showListFragment(EventHighlightsFragment.TAG) {
                    EventHighlightsFragment.newInstance(event, tabIndex, navigationMenuPage)
                }
            }
            else
            {
                showListFragment(PersonalHighlightsFragment.TAG) {
                    PersonalHighlightsFragment.newInstance(tabIndex, navigationMenuPage)
                }
            }
        }
        else {
            showListFragment(EventsListFragment.TAG) {
                EventsListFragment.newInstanceWithSearch(tabIndex, navigationMenuPage, uniqueId, DownloadTypeHelper.typeToString(lazyEvent!!.downloadType), searchWord)
            }
        }
        findViewById<View>(R.id.additional_items).visibility = View.VISIBLE
        // Only emits when the previous layout was landscape, then records portrait again.
        if (!portraitMode) {
            val builder = EventBuilder(exceptionLogger, mixpanelData)
            if (!EventStore.isPersonalContent(lazyEvent) && !EventStore.isPlayerHighlight(lazyEvent)) {
                builder.withProperty("SportType", lazyEvent!!.sportType.toString())
                    .withProperty("EventType", lazyEvent!!.eventType.toString())
            }

            val mixpanelProperties = MixpanelEventHelper(exceptionLogger)
                    .buildProperties(navigationMenuPage, lazyEvent!!.eventLabel)
            builder.withProperties(mixpanelProperties)
            emit("EnteredPortraitModePlayer", builder.build(), lazyEvent)
            portraitMode = true
        }
    }

    /**
     * Sends every queued event in FIFO order, each with the stored JSON for its name plus the
     * ClubName from mixpanelData when present, and then drops the stored JSON.
     */
    private fun flushPendingEvents(mixpanelData: JSONObject) {
        if (pendingEvents.size > 0) {
            // Queuing applies only to events that are neither personal content nor player
            // highlights, so a non-empty queue for those is rejected.
            if (EventStore.isPersonalContent(lazyEvent) || EventStore.isPlayerHighlight(lazyEvent))
                throw IllegalStateException("You shouldn't use this with clip")
            while (!pendingEvents.isEmpty()) {
                val name = pendingEvents.poll()
                // pendingJsonData has no entry when emit received a null JSON object; the builder
                // is then given null.
                val jObject = EventBuilder(exceptionLogger, pendingJsonData[name])
                val cn = mixpanelData.optString("ClubName", null)
                if (cn != null)
                    jObject.withProperty("ClubName", cn)

                val jsonObject = jObject.build()

                // Only these names go to the tracker; any other queued name is logged and
                // discarded.
                when(name) {
                    "OpenedPlayer",
                    "SwitchedPlayerMode",
                    "EnteredPortraitModePlayer",
                    "TagsVisibilityChanged",
                    "DownloadVideoFinished",
                    "PlaybackFailed",
                    "DownloadVideoStarted",
                    "TagsChanged",
                    "TagSelected",
                    "EnteredLandscapeModePlayer" -> {
                        mixpanel.track(name, jsonObject)
                    }
                    else ->
                        Log.e("EventActivity", " cant send event to mixpanel eventName = $name")
                }
            }
            pendingJsonData.clear()
        }
    }

    /**
     * Forces landscape and immersive mode, then puts the player on the back stack under
     * PREVIEW_TAG so a back press pops it.
     */
    private fun showPreviewPlayer(event: Event?) {
        fullscreenHelper = ImmersiveModeController()
        fullscreenHelper.attach(this, getCachedView(ResourceIds.playerFrame)!!.rootView)
        fullscreenHelper.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        supportActionBar?.hide()
        // An existing preview fragment is only logged; the replace below still runs.
        if (supportFragmentManager.findFragmentByTag(PREVIEW_TAG) != null) {
            Log.e("EventActivity", "Error occurs. Replacing existing fragment; TAG = $PREVIEW_TAG")
        }
        playerFragment = PlayerFragment.newInstance(event, navigationMenuPage, tabIndex, true)
        supportFragmentManager.beginTransaction().replace(R.id.content, playerFragment!!, PREVIEW_TAG).addToBackStack(PREVIEW_TAG)
            .commit()
    }

    /**
     * Events for regular content are held while queueEvents is true; personal content, player
     * highlights, demo events, and anything after setClubName are tracked immediately.
     */
    override fun emit(eventName: String, jsonObject: JSONObject?, event: Event?) {
        if (!EventStore.isPersonalContent(event) && !EventStore.isPlayerHighlight(event) && !EventStore.isDemoEvent(event) && queueEvents) {
            pendingEvents.add(eventName)
            jsonObject?.let { pendingJsonData.put(eventName, it) }
        } else {
            mixpanel.track(eventName, jsonObject)
        }
    }

    override fun showError(error: String) {
        messageDisplay.showTextOffset(error, 1, 1, 0.75f)
    }

    fun getCachedView(id: Int): View? {
        // A null lookup is not cached, so later calls search the view tree again.
        return viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }
    }

    override fun getToolbar(): Toolbar? = toolbar

    fun onClipChanged(clipId: String) { }

    override fun onBackPressed() {
        // A Toggleable fragment in the content area that consumes the back press handles it
        // itself.
        val fragment = supportFragmentManager.findFragmentById(R.id.content)
        // When an enabled Toggleable fragment fills the content area, the press is ignored here,
        // and neither navigation nor finishing happens.
        if (fragment is Toggleable && fragment.isEnabled()) {
            return
        }
        if (deepLink) {
            openNavigation()
        } else {
            // As the task root there is nothing to go back to, so the navigation screen is opened
            // instead.
            if (isTaskRoot) {
                Toast.makeText(this, "isTaskRoot", Toast.LENGTH_LONG).show()
                openNavigation()
            } else {
                super.onBackPressed()
                Toast.makeText(this, "onBackPressed", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Reapplies the layout for the new orientation and resets the toolbar title style.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyConfiguration(newConfig)
        toolbar?.setTitleTextAppearance(this, R.style.EventText)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Extras must be read before setContentView and the analytics setup, which both depend on
        // lazyEvent.
        intent?.let {
            navigationMenuPage = it.getIntExtra("navigation_menu_page", -1)
            searchWord = it.getStringExtra("extra_search_word")
            tabIndex = it.getIntExtra("index", 0)
            deepLink = it.getBooleanExtra("deep_link", false)
            redirectedFromNotification = it.getBooleanExtra("extra_redirected_from_notification", false)
            event = it.getParcelableExtra<Event>("extra_event_with_highlights")
            redirectedFromSinglePlayerHighlights = it.getBooleanExtra("extra_redirected_from_single_ph_page", false)
            // Throws if the "event" extra is missing.
            uniqueId = lazyEvent!!.uniqueId
            if (deepLink) {
                // A deep-link launch clears the LocalStore contents.
                LocalStore(this).clear()
            }
        }

        setContentView(R.layout.activity_event)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val builder = EventBuilder(exceptionLogger, mixpanelData)
        // Base analytics properties for this event; later orientation events and setClubName build
        // on them.
        mixpanelData = builder.withProperty(Analytics.nameKey(lazyEvent!!.eventLabel), lazyEvent!!.name)
                .withProperties(Analytics.eventProperties(exceptionLogger, lazyEvent!!))
                .build()
        val mixpanelProperties = MixpanelEventHelper(exceptionLogger)
                .buildProperties(navigationMenuPage, lazyEvent!!.eventLabel, mixpanelData)
        // Usually queued, since setClubName has not run yet this early.
        emit("OpenedPlayer", mixpanelProperties, lazyEvent)
        // page 4 shows the preview player
        if(navigationMenuPage == 4) {
            // Needs the layout set above, otherwise the player frame lookup returns null and `!!`
            // throws.
            fullscreenHelper.attach(this, getCachedView(ResourceIds.playerFrame)!!.rootView)
            fullscreenHelper.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the reference to the destroyed toolbar view.
        toolbar = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The Up button follows the same path as the system back button.
            onBackPressed()
            return true
        }
        return false
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards permission results to the save-cut-clip dialog while it is showing.
        supportFragmentManager.findFragmentByTag("save_cut_clip_dialog")?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Overrides the intent's deep_link value with the one saved before recreation.
        deepLink = savedInstanceState.getBoolean("bundle_deep_link", false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("bundle_deep_link", deepLink)
    }

    /**
     * Runs on every start, so returning to the screen re-applies the orientation and can emit the
     * landscape event again.
     */
    override fun onStart() {
        super.onStart()
        if(navigationMenuPage == 4) {
            // A preview fragment restored by the fragment manager is kept rather than shown twice.
            if (supportFragmentManager.findFragmentByTag(PREVIEW_TAG) == null) {
                showPreviewPlayer(lazyEvent)
            }
        } else {
            val configuration = resources.configuration
            applyConfiguration(configuration)
        }
    }

    /**
     * Opens the navigation screen after a deep link or when this is the task root, including
     * notification launches; otherwise it just finishes.
     */
    fun handleBackNavigation() {
        if (deepLink) {
            openNavigation()
        } else if (redirectedFromNotification && this.isTaskRoot) {
            openNavigation()
        } else if (isTaskRoot) {
            openNavigation()
        } else {
            finish()
        }
    }

    /**
     * Returns the current base properties, including ClubName once setClubName has added it.
     */
    fun getMixpanelData(): JSONObject {
        return mixpanelData
    }

    fun onEventClosed() { }

    /**
     * A cut clip is in progress while its save dialog, opened by the player, is showing.
     */
    override fun isClipInProgress(): Boolean =
        supportFragmentManager.findFragmentByTag("save_cut_clip_dialog") != null

    /**
     * Stops queuing for good and adds the club name unless the name is null or the event is
     * personal or demo content. It then sends the queued events. For example, "OpenedPlayer"
     * queued in onCreate is tracked here with ClubName "X" after setClubName("X").
     */
    fun setClubName(name: String?) : JSONObject {
        queueEvents = false
        if (name != null && !EventStore.isPersonalContent(lazyEvent) && !EventStore.isDemoEvent(lazyEvent)){
            mixpanelData = EventBuilder(exceptionLogger, mixpanelData).withProperty("ClubName", name)
                    .build()
        }
        // The flush runs even when no name was added, so queued events are never held back by a
        // null name.
        flushPendingEvents(mixpanelData)
        return mixpanelData
    }
}
