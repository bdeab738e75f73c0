/*
 * Runs a two-step screen for building a highlight from personal clips: the user picks clips in the
 * embedded fragment, then a settings panel slides in to take a name and a sound choice. Submitting
 * turns the selection and settings into a HighlightFromClips request and starts a presenter. The
 * presenter reports back through showHighlight or showError. There is no separate step field: the
 * panel's alpha and visibility, read through isSettingsHidden, decide what the Next, back and
 * close actions do. All views are looked up once and memoised through getCachedView.
 */
package com.syvonex.player.ui.highlight.clip

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import analytics.AnalyticsEventType
import analytics.EventBuilder
import api.CutClipsApi
import com.syvonex.player.SyvonexApplication
import com.syvonex.player.R
import com.syvonex.player.core.api.model.events.HighlightFromClips
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.ui.event.HighlightSettingsLayout
import highlight.analytics.HighlightFromClipsCreateClicked
import highlight.analytics.HighlightFromClipsScreenDismissed
import highlight.analytics.HighlightGenerationFailure
import highlight.presenter.CreateHighlightFromClipsPresenter
import highlight.presenter.CreateHighlightFromClipsView
import app.event.gson.EventGsonProvider
import app.util.ValidationUtils
import java.util.LinkedList

class HighlightActivity : AppCompatActivity(), HighlightFragment.SelectionListener,
        CreateHighlightFromClipsView {

    //region Fields

    private var backCloseIcon: AnimatedVectorDrawableCompat? = null
    /**
     * Kept so the previous presenter can be destroyed before a resubmission replaces it, and again
     * in onDestroy.
     */
    private var highlightCreationTask: CreateHighlightFromClipsPresenter? = null
    /**
     * Holds the size of the previous selection, so onClipsSelected can tell a change from none to
     * one clip apart from other changes.
     */
    private var selectedClipCount: Int = 0
    private lateinit var highlightFragment: HighlightFragment
    /**
     * Starts empty, so Next, close and the tip text behave as "nothing selected" until the
     * fragment first reports a selection.
     */
    private var selectedClips: List<PersonalClip> = LinkedList()
    /**
     * Held so a toggle in mid-animation can cancel the panel animation still running.
     */
    private var settingsAnimator: AnimatorSet? = null

    //endregion

    //region LifeCycle methods

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_highlight)

        setSupportActionBar(getCachedView(R.id.toolbar) as Toolbar?)
        (getCachedView(R.id.back_close) as ImageView).setOnClickListener { handleBackClose() }

        // The lateinit field is assigned here, and handleBackClose depends on it being set before
        // any click.
        highlightFragment = supportFragmentManager
                .findFragmentById(R.id.highlight_fragment) as HighlightFragment
        (getCachedView(R.id.button_next) as Button).setOnClickListener { submitHighlight() }
    }

    override fun onDestroy() {
        // Destroys the running creation presenter and drops the reference, so no presenter
        // outlives the activity through this field.
        highlightCreationTask?.destroy()
        highlightCreationTask = null
        super.onDestroy()
    }

    override fun onBackPressed() {
        // On the clip step, back logs a dismissal and leaves the screen. On the stylize step it
        // only slides back to clip selection.
        if (isSettingsHidden) {
            HighlightFromClipsScreenDismissed().sendWithAutoAttach(mixpanel, EventBuilder(exceptionLogger))
            super.onBackPressed()
        } else {
            showSelectClipsStep()
        }
    }

    //endregion

    //region View crap

    fun getCachedView(id: Int): View? {
        // Found views are memoised by id. A null lookup is not stored, so a view missing now is
        // searched for again on the next call.
        var view: View? = this.viewCache[id]

        if (view == null) {
            view = findViewById(id)

            if (view != null) {
                this.viewCache.put(id, view)
            }
        }

        return view
    }

    //endregion

    //region Data loading

    override fun showError(errorMessage: String?) {
        appComponent.toastFacade.showText(errorMessage, 1, 1)
    }

    override fun onClipsSelected(selectedClips: List<PersonalClip>) {
        // The icon animates from back to cross only on a change from 0 to exactly 1 clip, and from
        // cross to back only when the list empties. For example, 2 to 1 or 0 to 2 plays no
        // animation.
        if (selectedClipCount == 0 && selectedClips.size == 1) {
            animateBackIcon(R.drawable.back_to_cross_animator)
        } else if (selectedClips.isEmpty()) {
            animateBackIcon(R.drawable.cross_to_back_animation)
        }

        this.selectedClips = selectedClips
        this.selectedClipCount = selectedClips.size
        (getCachedView(R.id.button_next) as Button).isEnabled = selectedClips.isNotEmpty()
    }

    //endregion

    //region Highlight creation

    fun onCreationStopped() {}

    override fun showHighlight(personalClip: PersonalClip) {
        appComponent.toastFacade.setGravity(R.string.message_creating_your_highlight, 0, 1)
        this.finish()
    }

    /**
     * Re-enables the Next button that submitHighlight disabled, so the user can retry, and logs
     * the failure.
     */
    override fun showError() {
        (getCachedView(R.id.button_next) as Button).isEnabled = true
        HighlightGenerationFailure(AnalyticsEventType.HIGHLIGHT_FROM_CLIPS)
                .sendWithAutoAttach(mixpanel, EventBuilder(exceptionLogger))
    }

    //endregion

    //region Logic

    private fun submitHighlight() {
        // Next is two-phase: on the clip step it only opens the stylize step, and on the stylize
        // step it validates and submits.
        if (isSettingsHidden) {
            showStylizeStep()
        } else {
            // Creation starts only when the name input has visible text. Otherwise the settings
            // layout shows its error indicator.
            if (ValidationUtils.hasVisibleText((getCachedView(R.id.highlight_settings) as HighlightSettingsLayout?)
                            ?.nameInput?.text)) {
                (getCachedView(R.id.highlight_settings) as HighlightSettingsLayout?)
                        ?.setEnableErrorIndicator(false)

                // Any earlier presenter is destroyed before a new one is built, so this field
                // refers to one creation at a time.
                highlightCreationTask?.destroy()

                with(appComponent) {
                    val api = serviceFactory
                            .getRxServiceWithConverter(apiHelper, CutClipsApi::class.java,
                                    tokenStore.getAccessToken(), EventGsonProvider.getGson())

                    // Clip ids are sent in the order the fragment supplied the selection.
                    val clips = selectedClips.map { it.clipId }
                    val title = (getCachedView(R.id.highlight_settings) as HighlightSettingsLayout)
                            .nameInputLayout.editText?.text.toString()

                    val withSound = (getCachedView(R.id.highlight_settings) as HighlightSettingsLayout)
                            .switchSound.isChecked

                    val highlightFromClips = HighlightFromClips(title, withSound, clips, "highlightFromClips", "cloud")
                    highlightCreationTask = CreateHighlightFromClipsPresenter(this@HighlightActivity, api, schedulersFactory,
                            timeoutHelper, exceptionProcessor,
                            highlightFromClips)
                    // The presenter does nothing until start is called, and the button is disabled
                    // right after to block double submission.
                    highlightCreationTask!!.start()

                    (getCachedView(R.id.button_next) as Button).isEnabled = false

                    // Logs the clip count, the sound flag and the title length, not the title
                    // itself.
                    HighlightFromClipsCreateClicked(selectedClips.size, withSound, title.length)
                            .sendWithAutoAttach(mixpanel, EventBuilder(exceptionLogger))
                }
            } else {
                (getCachedView(R.id.highlight_settings) as HighlightSettingsLayout?)
                        ?.setEnableErrorIndicator(true)
            }
        }
    }

    private fun animateSettingsPanel(showSettings: Boolean) {
        // Cancels a running panel animation so two sets never drive the same properties at once.
        settingsAnimator?.takeIf { it.isRunning }?.cancel()

        val animatorSet = AnimatorSet()
        // Places the panel one content-width to the right before it slides in.
        if (showSettings) {
            // Start the settings panel off-screen to the right
            (getCachedView(R.id.highlight_settings) as HighlightSettingsLayout).translationX =
                    getCachedView(R.id.content)!!.width.toFloat()
        }

        var xValues: FloatArray
        // Each animator gets only an end value, so it animates from the current property value.
        // With a content width of 1080, showing moves content 0→-1080, settings 1080→0 and alpha
        // →1. Hiding moves content →0, settings →1080 and alpha →0.
        xValues = floatArrayOf(if (showSettings) -(getCachedView(R.id.content)!!.width.toFloat()) else 0f)
        val contentAnimator = ObjectAnimator.ofFloat(getCachedView(R.id.content), View.TRANSLATION_X, *xValues)
        xValues = floatArrayOf(if (showSettings) 0f else (getCachedView(R.id.content)!!.width.toFloat()))
        val settingsTranslationAnimator = ObjectAnimator.ofFloat(getCachedView(R.id.highlight_settings) as HighlightSettingsLayout?, View.TRANSLATION_X, *xValues)
        xValues = floatArrayOf(if (showSettings) 1f else 0f)
        val settingsAlphaAnimator = ObjectAnimator.ofFloat(getCachedView(R.id.highlight_settings) as HighlightSettingsLayout?, View.ALPHA, *xValues)
        animatorSet.playTogether(contentAnimator, settingsTranslationAnimator, settingsAlphaAnimator)
        animatorSet.duration = CLIP_INFO_STEP_ANIM_TIME.toLong()
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // Marking the panel INVISIBLE at the end keeps isSettingsHidden true even though
                // its alpha is already 0.
                if (!showSettings) {
                    (getCachedView(R.id.highlight_settings) as HighlightSettingsLayout).visibility = View.INVISIBLE
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {
                // The panel becomes visible at alpha 0 so it fades in. isSettingsHidden stays true
                // until alpha passes 0.5, so the step flips midway through the animation.
                if (showSettings) {
                    (getCachedView(R.id.highlight_settings) as HighlightSettingsLayout).visibility = View.VISIBLE
                    (getCachedView(R.id.highlight_settings) as HighlightSettingsLayout).alpha = 0f
                }
            }
        })
        animatorSet.start()
        settingsAnimator = animatorSet
    }

    private fun animateBackIcon(resId: Int) {
        // Stops the current icon animation before replacing the drawable.
        backCloseIcon.takeIf { it?.isRunning == true }?.stop()
        backCloseIcon = AnimatedVectorDrawableCompat.create(this@HighlightActivity, resId)
        (getCachedView(R.id.back_close) as ImageView).setImageDrawable(backCloseIcon)
        // Relies on create returning a drawable for the given resource.
        backCloseIcon!!.start()
    }

    private fun showSelectClipsStep() {
        animateSettingsPanel(false)
        (getCachedView(R.id.button_next) as Button).setText(R.string.highlight_button_next)
        animateBackIcon(R.drawable.back_to_cross_animator)
        (getCachedView(R.id.highlight_toolbar_title) as TextView)
                .setText(R.string.highlight_label_select_clips)
    }

    private fun showStylizeStep() {
        animateSettingsPanel(true)
        (getCachedView(R.id.button_next) as Button).setText(R.string.highlight_button_create)
        animateBackIcon(R.drawable.cross_to_back_animation)
        (getCachedView(R.id.highlight_toolbar_title) as TextView)
                .setText(R.string.highlight_label_stylize_highlight)

        // Only when exactly one clip is selected, the add-more-clips text, formatted with a
        // newline, fills the default tip's placeholder. Otherwise the placeholder is empty.
        val tipSuffix = if (selectedClips.size == 1)
            getString(R.string.highlight_clip_tip_notification_add_more_clips, '\n')
        else
            ""
        (getCachedView(R.id.highlight_settings) as HighlightSettingsLayout)
                .tipTextMessage.text = getString(R.string.highlight_clip_tip_notification_default, tipSuffix)
    }

    /**
     * Close has three outcomes: the stylize step returns to selection, a non-empty selection is
     * cleared, and an empty selection logs a dismissal and finishes.
     */
    private fun handleBackClose() {
        if (!isSettingsHidden) {
            showSelectClipsStep()
        } else {
            if (selectedClips.isNotEmpty()) {
                highlightFragment.clearSelection()
            } else {
                HighlightFromClipsScreenDismissed()
                        .sendWithAutoAttach(mixpanel, EventBuilder(exceptionLogger))
                finish()
            }
        }
    }

    /**
     * Maps view ids to views and is filled only by getCachedView.
     */
    private val viewCache: MutableMap<Int, View?> by lazy { mutableMapOf<Int, View?>() }

    /**
     * Taken lazily from the application singleton, and both the analytics and logging fields below
     * come from it.
     */
    private val appComponent by lazy { SyvonexApplication.getInstance().commonFactory }
    private val mixpanel by lazy { appComponent.mixpanel }
    private val exceptionLogger by lazy { appComponent.exceptionLogger }

    /**
     * This is the only step flag: the panel counts as hidden if it is not VISIBLE or is more than
     * half transparent.
     */
    private val isSettingsHidden: Boolean
        get() =
            ((getCachedView(R.id.highlight_settings) as HighlightSettingsLayout).alpha < 0.5f ||
                    (getCachedView(R.id.highlight_settings) as HighlightSettingsLayout).visibility != View.VISIBLE)


    companion object {
        // Duration in milliseconds of the panel slide and fade.
        private const val CLIP_INFO_STEP_ANIM_TIME = 300
    }

    //endregion
}
