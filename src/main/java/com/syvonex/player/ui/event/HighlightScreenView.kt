/*
 * Hosts the highlight-creation screen. It inflates a layout containing a HighlightSettingsLayout
 * and fades itself in and out when its visibility changes. It reports back, create and
 * immersive-mode events to a single HighlightScreenInteractionListener, which must be set before
 * the view is shown or clicked. Clicks on the back and create buttons pass through a
 * ClickThrottle, then either notify the listener and clear the name or enable the name field's
 * error indicator. The view consumes every touch itself and forwards it to an optional listener
 * supplied by the caller.
 */
package com.syvonex.player.ui.event

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import butterknife.BindView
import butterknife.ButterKnife
import com.syvonex.player.SyvonexApplication
import com.syvonex.player.R
import app.util.AppUtils
import app.util.ClickThrottle
import app.util.ValidationUtils

class HighlightScreenView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    @BindView(R.id.left_guideline)
    lateinit var leftGuideline: Guideline

    @BindView(R.id.right_guideline)
    lateinit var rightGuideline: Guideline

    @BindView(R.id.back_button_image)
    lateinit var backButtonImage: ImageView

    @BindView(R.id.title_text)
    lateinit var titleText: TextView

    @BindView(R.id.create_button)
    lateinit var createButton: TextView

    @BindView(R.id.highlight_settings_view)
    lateinit var highlightSettingsView: HighlightSettingsLayout

    private val clickThrottle = ClickThrottle()
    /**
     * Caller's listener from setOnTouchListener; it is only invoked from handleTouch and never
     * installed on the view directly.
     */
    private var userTouchListener: OnTouchListener? = null
    private var interactionListener: HighlightScreenInteractionListener? = null
    /**
     * The fade that is currently running, kept so that a new visibility change can cancel it
     * before starting its own.
     */
    private var animator: ObjectAnimator? = null

    private val clickListener: OnClickListener =
        OnClickListener {
            handleClick(
                it
            )
        }

    private val touchListener: OnTouchListener = OnTouchListener { v, motionEvent ->
        handleTouch(
            v,
            motionEvent
        )
    }

    /**
     * Callbacks the host must provide; setVisibility and both button handlers depend on this being
     * non-null.
     */
    interface HighlightScreenInteractionListener {

        fun onImmersiveModeChanged(immersiveEnabled: Boolean)

        fun onBackClicked()

        fun onCreateClicked(highlightData: HighlightData2)
    }

    init {
        setupViews(context)
    }

    /**
     * Sets visibility with animation
     */
    override fun setVisibility(visibility: Int) {
        // Outside release builds, changing visibility before a listener is set fails at once.
        if (AppUtils.isNotReleaseBuild(SyvonexApplication.getInstance().buildType) && interactionListener == null) {
            throw IllegalStateException("Provide first onHighlightScreenInteractionListener before using view")
        }
        // Cancelling fires the old animator's onAnimationCancel, which applies that earlier
        // visibility immediately; for example, hiding and then showing within 150 ms first commits
        // GONE, and then the show branch commits VISIBLE.
        if (animator != null) {
            animator!!.cancel()
        }
        if (visibility != VISIBLE) {
            interactionListener?.onImmersiveModeChanged(true)
            (parent as FrameLayout).setOnSystemUiVisibilityChangeListener { uiVisibility: Int -> }
            animator = ObjectAnimator.ofFloat(this, ALPHA, 1f, 0f)
                .setDuration(animationDuration)
        } else {
            interactionListener?.onImmersiveModeChanged(false)
            animator = ObjectAnimator.ofFloat(this, ALPHA, 0f, 1f)
                .setDuration(animationDuration)
            // Showing commits VISIBLE before the fade-in so that the alpha animation is drawn; the
            // end callback later applies the same value again.
            applyVisibility(visibility)

            // Focus the name input
            highlightSettingsView.nameInput.requestFocus()
        }
        // When hiding, the real visibility changes only when the fade ends or is cancelled, so
        // getVisibility() keeps reporting the old value for up to 150 ms.
        animator!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                applyVisibility(visibility)
            }

            override fun onAnimationCancel(animation: Animator) {
                applyVisibility(visibility)
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator!!.start()
    }

    /**
     * Calls the framework setter directly so that the animation callbacks do not re-enter the
     * overridden setVisibility.
     */
    private fun applyVisibility(visibility: Int) {
        super.setVisibility(visibility)
    }

    fun setOnHighlightScreenInteractionListener(onHighlightScreenInteractionListener: HighlightScreenInteractionListener?) {
        interactionListener = onHighlightScreenInteractionListener
    }

    /**
     * Copies the name text as typed, without trimming, together with the two switch states.
     */
    private fun buildHighlightData(highlightSettingsLayout: HighlightSettingsLayout): HighlightData2 {
        return HighlightData2(
            highlightSettingsLayout.nameInput.text.toString(),
            highlightSettingsLayout.switchSound.isChecked,
            highlightSettingsLayout.switchGraphics.isChecked
        )
    }

    /**
     * Clears the form and hides the view, then throws the exception outside release builds or only
     * logs it to Crashlytics in release builds.
     */
    private fun showMissingListenerError() {
        resetForm()

        visibility = GONE
        val e: Throwable = IllegalStateException(
            " OnHighlightScreenInteractionListener == null; Please set listener before changing visibility"
        )
        if (AppUtils.isNotReleaseBuild(SyvonexApplication.getInstance().buildType)) {
            throw e
        } else {
            SyvonexApplication.getInstance().commonFactory.exceptionLogger.logToCrashlytics(e)
        }
    }

    private fun setupViews(context: Context) {
        // Inflating and binding must come before every other step here because ButterKnife.bind
        // fills the lateinit fields.
        View.inflate(context, R.layout.layout_clips_from_tags, this)
        ButterKnife.bind(this)
        // Keeps the IME from switching to its full-screen extract editor, for example in
        // landscape.
        highlightSettingsView.nameInput.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
        backButtonImage.setOnClickListener(clickListener)
        createButton.setOnClickListener(clickListener)
        highlightSettingsView.nameInput.setOnEditorActionListener { view: TextView, action: Int, event: KeyEvent? ->
            handleEditorAction(
                view,
                action,
                event
            )
        }
        // The internal listener is installed through super so callers cannot replace it; the
        // override below only records their listener.
        super.setOnTouchListener(touchListener)
    }

    override fun setOnTouchListener(listener: OnTouchListener) {
        userTouchListener = listener
    }

    /**
     * The user listener's return value is ignored, and consumeTouch is always true, so every touch
     * stops here and never reaches views behind this screen.
     */
    private fun handleTouch(
        view: View,
        motionEvent: MotionEvent
    ): Boolean {
        if (userTouchListener != null) {
            userTouchListener!!.onTouch(view, motionEvent)
        }
        return consumeTouch
    }

    private fun handleEditorAction(
        view: TextView,
        action: Int,
        keyEvent: KeyEvent?
    ): Boolean {
        // Because && binds tighter than ||, this matches an Enter key event, or a DONE or NEXT
        // action even when keyEvent is null.
        if (keyEvent != null && (keyEvent.keyCode == KeyEvent.KEYCODE_ENTER) ||
            action == EditorInfo.IME_ACTION_DONE ||
            action == EditorInfo.IME_ACTION_NEXT
        ) {
            AppUtils.hideKeyboard(view)

            // Once user try to dismiss keyboard show error indicator list if was typed wrong input
            highlightSettingsView.setEnableErrorIndicator(true)
            return true
        }
        return false
    }

    private fun handleClick(view: View) {
        if (!clickThrottle.isClickAllowed()) {
            return
        }
        when (view.id) {
            R.id.back_button_image -> {
                if (interactionListener != null) {
                    interactionListener?.onBackClicked()
                    // Clearing the text fires the settings layout's text watcher, which turns the
                    // error indicator back on, so the next call must follow it to remove the
                    // empty-name error.
                    highlightSettingsView.nameInput.setText("")

                    // Once user try to dismiss back button or create button hide error indicator list if was typed wrong input
                    highlightSettingsView.setEnableErrorIndicator(false)
                } else {
                    showMissingListenerError()
                }
            }
            R.id.create_button -> if (interactionListener != null) {
                // Create proceeds only when ValidationUtils reports visible text in the name;
                // otherwise nothing is sent and the error indicator is enabled.
                if (ValidationUtils.hasVisibleText(highlightSettingsView.nameInput.text)) {
                    // The data is built before the field is cleared below, so the listener
                    // receives the typed name.
                    interactionListener?.onCreateClicked(buildHighlightData(highlightSettingsView))
                    // Clear input name on success create
                    highlightSettingsView.nameInput.setText("")

                    // Once user try to dismiss back button or create button hide error indicator list if was typed wrong input
                    highlightSettingsView.setEnableErrorIndicator(false)
                } else {
                    // Show error indicator once user typed wrong name input
                    highlightSettingsView.setEnableErrorIndicator(true)
                }
            } else {
                showMissingListenerError()
            }
            else -> throw IllegalStateException("View id is not defined; id = " + view.id)
        }
    }

    /**
     * Restores the defaults: an empty name with both switches on.
     */
    fun resetForm() {
        highlightSettingsView.nameInput.setText("")
        highlightSettingsView.switchGraphics.isChecked = true
        highlightSettingsView.switchSound.isChecked = true
    }

    @SuppressLint("SetTextI18n")
    fun updateTipMessage(tagsNumber: Int) {
        var extraMessage = ""
        // With a threshold of 2, a count of 0 or 1 adds the extra tip, passing a newline character
        // as its format argument; a count of 2 or more leaves extraMessage empty.
        if (tagsNumber < TAGS_NUMBER_THRESHOLD) {
            extraMessage = resources.getString(R.string.highlight_clip_tip_notification_add_more_tags, '\n')
        }

        highlightSettingsView.tipTextMessage
            .setText(resources.getString(R.string.highlight_clip_tip_notification_default, extraMessage))
    }

    companion object {
        private const val consumeTouch = true
        private const val animationDuration: Long = 150
        private const val TAGS_NUMBER_THRESHOLD = 2
    }

    /**
     * Immutable values handed to onCreateClicked: the name text and the sound and graphics switch
     * states.
     */
    class HighlightData2(
        val name: String,
        val useMusic: Boolean,
        val addGraphics: Boolean
    )
}
