/*
 * Edit-clip screen overlay: it inflates the edit layout into itself, maps child views to ViewType
 * keys, and sends their clicks and the toolbar menu clicks to an InteractionListener. Player
 * controls fade in and out through an AnimatorSet that writes playerState.mode, while the toolbar
 * and name input follow only in landscape. The name input is laid out by ConstraintSet rules for
 * landscape or portrait and switches between edit mode and rename mode. The orientation field is
 * set by configureToolbar, and nameInputActive decides when the clear button shows. playerState
 * and playerControlsViewModel must be assigned before toggling, animating or showing the name
 * input.
 */
package com.syvonex.player.ui.event.editclipdialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat

import app.core.ResourceIds
import app.util.AppUtils
import app.util.ValidationUtils
import app.dortatia.EditClipControlsBinder

import com.syvonex.player.SyvonexApplication
import com.syvonex.player.R
import com.syvonex.player.ui.createEvent.custom.CustomEditText
import com.syvonex.player.ui.event.player.ControlVisibility

/**
 * Both constructors run initialize, so the layout is inflated and bound as soon as the view is
 * built; there is no constructor without an AttributeSet.
 */
class DortaTiaControls : ConstraintLayout {

    /**
     * Read only inside the delayed showEditTitle and showRenameTitle calls, so it must be assigned
     * before showNameInput or startRename fire them.
     */
    lateinit var playerControlsViewModel: EditClipControlsBinder

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initialize()
    }

    /**
     * Filled only by getChildView; nothing in this class removes entries, so a view found once is
     * returned from here afterwards, even after release.
     */
    val viewCache = mutableMapOf<Int, View>()

    // Looks up a child view by id and caches it
    fun getChildView(id: Int): View? {
        // Only non-null results are cached, so an id that is not in the layout is searched again
        // on every call.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    /**
     * These values are the keys of viewsByType and the type passed to
     * InteractionListener.onItemClick.
     */
    enum class ViewType {
        /**
         * Type of view which responsible for video play in pause
         */
        PLAY_PAUSE,
        /**
         * Type of view which responsible for mini screen and full screen mode
         */
        MIN_MAX,
        /**
         * Type of view, which contains read-only event name
         */
        EVENT_NAME,
        /**
         * Type of view, which represents proportion of currentTime and maxTime
         * Like this 7:00/23:35
         */
        EXECUTION_PROGRESS,
        /**
         * Type of view, which represents default toolbar button BACK
         */
        BACK_BUTTON,

        /**
         * Type of view, which represents default toolbar button CLOSE_EDIT_SCREEN
         */
        CLOSE_EDIT_SCREEN,

        /**
         * Type of view, which represents default toolbar button DELETE
         */
        DELETE_BUTTON,

        /**
         * Type of view, which represents default toolbar button SHARE
         */
        SHARE_BUTTON,
        /**
         * Tap on any other places, not defined in this class
         */
        CONTROLS
    }

    /**
     * Receives clicks from the children that bindChildViews wires and from the toolbar menu
     * through onMenuItemSelected.
     */
    interface InteractionListener {
        fun onItemClick(view: View?, viewType: ViewType)
    }

    /**
     * Both callbacks get the target visibility passed to setControlsVisibility, and they fire only
     * on its animated path.
     */
    interface PlayerControlsStateListener {
        fun onControlsAnimationStart(finalVisibility: Int)
        fun onControlsAnimationEnd(finalVisibility: Int)
    }

    private val root: ConstraintLayout = this
    /**
     * Filled by bindChildViews and by the action-view lookups in initialize; a later entry for the
     * same type replaces the earlier one, and release empties it.
     */
    private val viewsByType = HashMap<ViewType, View>()
    /**
     * Its mode is written by setControlsVisibility and read by toggleControls; isPlaying picks the
     * shown or hidden callback.
     */
    lateinit var playerState: EditClipPlayerState

    /**
     * Holds the running fade so that a new call to setControlsVisibility, or release, can cancel
     * it.
     */
    private var animatorSet: AnimatorSet? = null

    var interactionListener: InteractionListener? = null
    var playerControlsStateListener: PlayerControlsStateListener? = null

    private lateinit var menuShareClip: MenuItem
    private lateinit var menuDeleteClip: MenuItem
    private lateinit var menuOkClip: MenuItem

    // True while the name input is in rename mode
    var nameInputActive = false

    /**
     * An empty string is blank, so the textWatcher then hides the clear button.
     */
    private fun clearNameText() {
        (getChildView(ResourceIds.name_input) as CustomEditText?)?.setText("")
    }

    /**
     * Walks only the direct children of the group and descends only into the R.id.controls group.
     * Click listeners are attached only to play_pause and min_max; for example, a tap on
     * play_pause calls notifyInteraction(PLAY_PAUSE, view). controls, name_input and
     * time_label_progress are registered by type without a click listener.
     */
    private fun bindChildViews(cl: ViewGroup) {
        for (idx in 0 until cl.childCount) {
            cl.getChildAt(idx).run {
                var assignNotifyListener = true
                val type = when (id) {
                    R.id.controls -> {
                        assignNotifyListener = false
                        if (this is ViewGroup)
                            bindChildViews(this)
                        ViewType.CONTROLS
                    }
                    R.id.play_pause -> ViewType.PLAY_PAUSE
                    R.id.min_max -> ViewType.MIN_MAX
                    R.id.name_input -> {
                        assignNotifyListener = false
                        ViewType.EVENT_NAME
                    }
                    R.id.time_label_progress -> {
                        assignNotifyListener = false
                        ViewType.EXECUTION_PROGRESS
                    }
                    else -> null
                }
                // Children with ids not listed above give null and are neither registered nor
                // wired.
                type?.let { viewType ->
                    if (assignNotifyListener) {
                        setOnClickListener { v ->
                            notifyInteraction(viewType, v)
                        }
                    }
                    viewsByType[viewType] = this
                }
            }
        }
    }

    private fun notifyInteraction(viewType: ViewType, v: View?) {
        interactionListener?.onItemClick(v, viewType)
    }

    /**
     * Installed through super.setOnTouchListener in initialize, because the overridden
     * setOnTouchListener only stores the caller's listener, which dispatchTouch then calls.
     */
    private val touchInterceptor = View.OnTouchListener { v, event -> dispatchTouch(v, event) }

    /**
     * Scales by screen density and truncates; at density 2.0, dpToPx(16) is 32, and at 1.5,
     * dpToPx(4) is 6.
     */
    private fun dpToPx(dp: Int): Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp.toFloat(),
        resources.displayMetrics
    ).toInt()

    /**
     * Starts from the current constraints, drops every rule on the name input wrapper, and pins
     * both player and toolbar to the top so the toolbar overlays the player. The name input sits
     * on the player's bottom edge to the right of the time label, with 4dp start and bottom
     * margins and 56dp at the end.
     */
    private fun applyLandscapeConstraints() {
        ConstraintSet().run {
            clone(root)
            clear(ResourceIds.name_input_wrapper)

            connect(ResourceIds.player_wrapper, ConstraintSet.TOP, ResourceIds.root_constraint_layout, ConstraintSet.TOP)
            connect(ResourceIds.toolbar, ConstraintSet.TOP, ResourceIds.root_constraint_layout, ConstraintSet.TOP)
            connect(ResourceIds.toolbar, ConstraintSet.START, ResourceIds.root_constraint_layout, ConstraintSet.START)
            connect(ResourceIds.toolbar, ConstraintSet.END, ResourceIds.root_constraint_layout, ConstraintSet.END)

            // Align name input with the bottom of the player, next to time_label_progress
            connect(ResourceIds.name_input_wrapper, ConstraintSet.BOTTOM, ResourceIds.player_wrapper, ConstraintSet.BOTTOM)
            setMargin(ResourceIds.name_input_wrapper, ConstraintSet.BOTTOM, dpToPx(4))
            connect(ResourceIds.name_input_wrapper, ConstraintSet.START, ResourceIds.time_label_progress, ConstraintSet.END)
            connect(ResourceIds.name_input_wrapper, ConstraintSet.END, ResourceIds.root_constraint_layout, ConstraintSet.END)
            setMargin(ResourceIds.name_input_wrapper, ConstraintSet.START, dpToPx(4))
            setMargin(ResourceIds.name_input_wrapper, ConstraintSet.END, dpToPx(56))

            applyTo(root)
        }
    }

    /**
     * Stacks the views vertically, with the player under the toolbar and the name input under the
     * player. The name input spans the width with 16dp side margins; clearing first drops the
     * landscape rules, including the time-label anchor.
     */
    private fun applyPortraitConstraints() {
        ConstraintSet().run {
            clone(root)
            clear(ResourceIds.name_input_wrapper)

            connect(ResourceIds.name_input_wrapper, ConstraintSet.TOP, ResourceIds.player_wrapper, ConstraintSet.BOTTOM)
            connect(ResourceIds.player_wrapper, ConstraintSet.TOP, ResourceIds.toolbar, ConstraintSet.BOTTOM)
            setMargin(ResourceIds.name_input_wrapper, ConstraintSet.BOTTOM, dpToPx(4))
            connect(ResourceIds.name_input_wrapper, ConstraintSet.START, ResourceIds.root_constraint_layout, ConstraintSet.START)
            connect(ResourceIds.name_input_wrapper, ConstraintSet.END, ResourceIds.root_constraint_layout, ConstraintSet.END)
            setMargin(ResourceIds.name_input_wrapper, ConstraintSet.START, dpToPx(16))
            setMargin(ResourceIds.name_input_wrapper, ConstraintSet.END, dpToPx(16))

            applyTo(root)
        }
    }

    /**
     * Shows or hides every item in the edit_clip_menu group at once; the toolbar cast is non-null,
     * so a missing toolbar throws.
     */
    fun setMenuVisible(visibility: Boolean) {
        (getChildView(ResourceIds.toolbar) as Toolbar).menu.setGroupVisible(R.id.edit_clip_menu, visibility)
    }

    /**
     * Only View.VISIBLE counts as showing; INVISIBLE and GONE both fade to alpha 0. On the
     * animated path the alpha fades first and the visibility is set when the fade ends.
     */
    fun setControlsVisibility(c: Int, animated: Boolean) {
        if (animated) {
            val toVisible = c == View.VISIBLE

            val a1 = ObjectAnimator.ofFloat(
                getChildView(ResourceIds.controls) as RelativeLayout?,
                View.ALPHA,
                if (toVisible) 1f else 0f
            ).setDuration(ANIMATION_DURATION)

            // These stay null in portrait, so only the controls group fades there.
            var a2: ObjectAnimator? = null
            var a3: ObjectAnimator? = null
            // Uses the orientation stored by the last configureToolbar call, not the live
            // configuration.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                a2 = ObjectAnimator.ofFloat(
                    getChildView(ResourceIds.toolbar) as Toolbar?,
                    View.ALPHA,
                    if (toVisible) 1f else 0f
                ).setDuration(ANIMATION_DURATION)

                a3 = ObjectAnimator.ofFloat(
                    getChildView(ResourceIds.name_input_wrapper) as FrameLayout?,
                    View.ALPHA,
                    if (toVisible) 1f else 0f
                ).setDuration(ANIMATION_DURATION)
            }
            // Cancelling an Animator also calls its listener's onAnimationEnd, so the old set's
            // end handler still writes its own final mode and visibility before the new set is
            // built.
            animatorSet?.run { if (isRunning) cancel() }
            animatorSet = AnimatorSet().apply {
                playTogether(a1)
                playTogether(a2)
                playTogether(a3)
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    // Sets the final mode first, then touches views only while attached. In
                    // portrait the toolbar and name input are forced VISIBLE whatever c is.
                    override fun onAnimationEnd(animation: Animator) {
                        playerState.mode = if (toVisible) ControlVisibility.VISIBLE else ControlVisibility.HIDDEN
                        if(isAttachedToWindow) {
                            (getChildView(ResourceIds.controls) as RelativeLayout).visibility = c
                            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                (getChildView(ResourceIds.toolbar) as Toolbar).visibility = c
                                (getChildView(ResourceIds.name_input_wrapper) as FrameLayout?)?.visibility = c
                            } else {
                                (getChildView(ResourceIds.toolbar) as Toolbar).visibility = View.VISIBLE
                                (getChildView(ResourceIds.name_input_wrapper) as FrameLayout?)?.visibility = View.VISIBLE
                            }
                        }
                        // Showing while paused also leads to onControlsHidden, because both
                        // toVisible and isPlaying must hold for onControlsShown.
                        if (toVisible && playerState.isPlaying)
                            onControlsShown()
                        else
                            onControlsHidden()

                        playerControlsStateListener?.onControlsAnimationEnd(c)
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                        playerControlsStateListener?.onControlsAnimationStart(c)
                    }
                })
                start()
            }

            // The mode stays APPEARING or HIDING until the end handler writes VISIBLE or HIDDEN.
            playerState.mode = if (toVisible) ControlVisibility.APPEARING else ControlVisibility.HIDING
        } else {
            // The instant path sets visibility only: it leaves alpha as the last fade set it, does
            // not change playerState.mode and calls no state listener.
            if (isAttachedToWindow) {
                (getChildView(ResourceIds.controls) as RelativeLayout).visibility = c
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    (getChildView(ResourceIds.toolbar) as Toolbar).visibility = c
                    (getChildView(ResourceIds.name_input_wrapper) as FrameLayout).visibility = c
                } else {
                    (getChildView(ResourceIds.toolbar) as Toolbar).visibility = View.VISIBLE
                    (getChildView(ResourceIds.name_input_wrapper) as FrameLayout).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Defines visibility for appropriate view, identified by itemType argument
     * @param itemType Type of view for that visibility should be changed
     * @param visibility New state for the view
     * @see applyViewVisibility
     */
    fun setViewVisibility(itemType: ViewType, visibility: Int) {
        // Always passes animated = false.
        applyViewVisibility(itemType, visibility, false)
    }

    /**
     * Changes view visibility; the animated flag currently makes no difference
     * @param itemType Type of view for that visibility should be changed
     * @param visibility New state for the view
     * @param animated Indicates that this changes should be applied with some effects/animation or not
     * @see setViewVisibility
     */
    fun applyViewVisibility(itemType: ViewType, visibility: Int, animated: Boolean) {
        if (animated) {
            // getView returns null for types never registered or after release, so the call then
            // only logs.
            val view = getView(itemType)
            Log.d("DortaTiaControls", "changeVisibility: $itemType visibility:$visibility")
            view?.visibility = visibility
        } else {
            val view = getView(itemType)
            Log.d("DortaTiaControls", "changeVisibility: $itemType visibility:$visibility")
            view?.visibility = visibility
        }
    }

    /**
     * Refreshes controls visibility based on current state
     * by calling the matching callback method
     *
     * @see onControlsShown to react on controls shown state
     * @see onControlsHidden to react on controls hidden state
     **/
    fun refreshControlsVisibility() {
        // Decides by isPlaying alone, ignoring the current mode.
        if (playerState.isPlaying)
            onControlsShown()
        else
            onControlsHidden()
    }

    /**
     * Focuses the name input in landscape mode, clears its focus in portrait mode
     */
    fun focusNameInput() {
        // Posting defers the focus and keyboard work to a later pass of the view's message queue.
        // It uses the stored orientation: landscape focuses the field and hides the soft keyboard,
        // portrait clears focus and shows it.
        post {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                (getChildView(ResourceIds.name_input) as CustomEditText).requestFocus()
                AppUtils.hideKeyboard(this)
            } else {
                (getChildView(ResourceIds.name_input) as CustomEditText).clearFocus()
                AppUtils.showKeyboard(this)
            }
        }
    }

    /**
     * The cancel runs the old set's end handler, which reads playerState and calls the state
     * listener. After the clear, getView returns null for every type, while viewCache still holds
     * its views.
     */
    fun release() {
        onControlsHidden()
        animatorSet?.cancel()
        (getChildView(ResourceIds.name_input) as CustomEditText).removeTextChangedListener(textWatcher)
        viewsByType.clear()
    }

    /**
     * Returns null for a type that was never registered.
     */
    fun getView(viewType: ViewType): View? {
        return viewsByType[viewType]
    }

    /**
     * Called when UI controls became visible while playing.
     * This method is empty.
     */
    fun onControlsShown() {
    }

    /**
     * Shows name input field in edit mode
     */
    fun showNameInput() {
        // Leaves rename mode, so the textWatcher keeps the clear button hidden; 200 ms after the
        // constraints change, showEditTitle also hides it and shows the player controls again.
        nameInputActive = false
        // Prefers the live configuration, which can differ from the stored orientation field if
        // the configuration changed after configureToolbar.
        val currentOrientation = context?.resources?.configuration?.orientation ?: orientation

        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyLandscapeConstraints()
        } else {
            applyPortraitConstraints()
        }
        (getChildView(ResourceIds.name_input_wrapper) as FrameLayout).postDelayed({ showEditTitle() }, 200)
    }

    /**
     * The layout is inflated first so that every later lookup finds its view; configureToolbar
     * runs last, after the menu is set up, and stores the orientation.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun initialize() {
        View.inflate(context, R.layout.layout_edit_clip, this)
        // Calls the superclass method because the overridden setOnTouchListener would only store
        // the interceptor.
        super.setOnTouchListener(touchInterceptor)
        (getChildView(ResourceIds.clear_name) as ImageView).setOnClickListener { v -> onClearNameClick(v) }
        bindChildViews(this)

        // Initialize TextView
        val nameInputFilters = arrayOf<InputFilter>(
            ValidationUtils.surrogateFilter,
            InputFilter.LengthFilter(100)
        )
        (getChildView(ResourceIds.name_input) as CustomEditText).run {
            // The surrogate filter runs first, then the length limit of 100 chars; pasting 120
            // characters keeps the first 100.
            filters = nameInputFilters
            // Removed again in release.
            addTextChangedListener(textWatcher)
            setOnEditorActionListener(editorActionListener)
        }


        (getChildView(ResourceIds.toolbar) as Toolbar).run {
            setTitle(R.string.cut_clip_edit_screen_title)

            // Inflate the menu resource
            inflateMenu(R.menu.edit_clip_menu)
            // Every menu click goes to onMenuItemSelected, which returns whether it was handled.
            setOnMenuItemClickListener { item ->
                onMenuItemSelected(item)
            }
        }

        // Get the MenuItem and find its associated ActionView
        val shareItem = (getChildView(ResourceIds.toolbar) as Toolbar).run {
            // findViewById here is the Toolbar's, searching for a view that shares the menu item's
            // id. If one is found it becomes the item's action view and is registered under
            // SHARE_BUTTON; if not, nothing is registered.
            menu.findItem(R.id.action_share_clip).apply {
                val actionView = findViewById<View>(R.id.action_share_clip)
                actionView?.let {
                    setActionView(it)
                    viewsByType[ViewType.SHARE_BUTTON] = actionView
                }
            }
        }
        menuShareClip = shareItem

        val deleteItem = (getChildView(ResourceIds.toolbar) as Toolbar).run {
            menu.findItem(R.id.action_delete_clip).apply {
                val actionView = findViewById<View>(R.id.action_delete_clip)
                actionView?.let {
                    setActionView(actionView)
                    viewsByType[ViewType.DELETE_BUTTON] = actionView
                }
            }
        }
        menuDeleteClip = deleteItem

        val okItem = (getChildView(ResourceIds.toolbar) as Toolbar).run {
            menu.findItem(R.id.action_ok).apply {
                val actionView = findViewById<View>(R.id.action_ok)
                actionView?.let {
                    setActionView(actionView)
                    // The ok item is registered and reported as BACK_BUTTON.
                    viewsByType[ViewType.BACK_BUTTON] = actionView
                }
            }
        }
        menuOkClip = okItem
        // Sets the orientation field and the matching constraints for the current configuration.
        configureToolbar(context)
    }

    /**
     * In landscape the wrapper is hidden and size is used as a raw pixel bottom margin, with no dp
     * conversion; in portrait size is ignored and the portrait rules are applied again.
     */
    fun setNameInputMargin(size: Int) {
        val currentOrientation = context?.resources?.configuration?.orientation ?: orientation
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            (getChildView(ResourceIds.name_input_wrapper) as FrameLayout).visibility = View.INVISIBLE
            ConstraintSet().run {
                clone(root)
                setMargin(ResourceIds.name_input_wrapper, ConstraintSet.BOTTOM, size)
                applyTo(root)
            }
        } else {
            applyPortraitConstraints()
        }
    }

    /**
     * Reads the live orientation and stores it in the orientation field that setControlsVisibility
     * and focusNameInput use, so it must be called again after a configuration change. Landscape
     * makes the toolbar transparent and the input single-line, while portrait colours the toolbar
     * and allows up to 5 lines.
     */
    fun configureToolbar(context: Context): Boolean {
        val currentOrientation = context.resources.configuration.orientation
        orientation = if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            (getChildView(ResourceIds.toolbar) as Toolbar?)?.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
            (getChildView(ResourceIds.toolbar) as Toolbar?)?.visibility = View.VISIBLE
            (getChildView(ResourceIds.name_input) as CustomEditText).maxLines = 1
            (getChildView(ResourceIds.name_input) as CustomEditText).inputType = InputType.TYPE_CLASS_TEXT
            applyLandscapeConstraints()
            Configuration.ORIENTATION_LANDSCAPE
        } else {
            (getChildView(ResourceIds.toolbar) as Toolbar).setBackgroundColor(ContextCompat.getColor(context, R.color.clips_edit_screen_background))
            (getChildView(ResourceIds.name_input) as CustomEditText).inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_CLASS_TEXT
            (getChildView(ResourceIds.name_input) as CustomEditText).maxLines = 5
            applyPortraitConstraints()
            Configuration.ORIENTATION_PORTRAIT
        }

        // Place the cursor at the end of the text
        (getChildView(ResourceIds.name_input) as CustomEditText).setSelection((getChildView(ResourceIds.name_input) as CustomEditText).length())

        // The result is always true.
        return true
    }

    /**
     * Only SHARE_BUTTON and DELETE_BUTTON map to menu items; any other type is only logged,
     * whereas setViewText throws.
     */
    fun setMenuItemVisible(viewType: ViewType, visibility: Boolean) {
        when (viewType) {
            ViewType.SHARE_BUTTON -> menuShareClip.isVisible = visibility
            ViewType.DELETE_BUTTON -> menuDeleteClip.isVisible = visibility
            else -> Log.e("DortaTiaControls", "Undefined toolbar viewType = $viewType")
        }
    }

    /**
     * Stays portrait until configureToolbar runs at the end of initialize.
     */
    private var orientation = Configuration.ORIENTATION_PORTRAIT
    /**
     * Setting the name text triggers the textWatcher before the cursor moves to the end.
     * EXECUTION_PROGRESS takes a preformatted string such as "7:00/23:35", and any other type
     * throws.
     */
    fun setViewText(viewType: ViewType, text: String) {
        when (viewType) {
            ViewType.EVENT_NAME -> {
                (getChildView(ResourceIds.name_input) as CustomEditText?)?.setText(text)
                // Place the cursor at the end of the text
                (getChildView(ResourceIds.name_input) as CustomEditText).setSelection((getChildView(ResourceIds.name_input) as CustomEditText).length())
            }
            ViewType.EXECUTION_PROGRESS -> (getChildView(ResourceIds.time_label_progress) as TextView?)?.text = text
            else -> throw IllegalStateException("This ViewType doesn't support text changes")
        }
    }

    /**
     * Called every time when controls became hidden
     * This method is empty.
     */
    fun onControlsHidden() {
    }

    /**
     * Switches the name input to rename mode;
     * in landscape mode size is used as the bottom margin of the name input
     */
    fun startRename(size: Int) {
        // Turning rename mode on lets the textWatcher show the clear button whenever the text is
        // not blank. In landscape the bottom margin becomes size in pixels, and the start anchor
        // moves from the time label to the layout edge with 16dp side margins. 50 ms later the
        // rename title is shown.
        nameInputActive = true
        val currentOrientation = context?.resources?.configuration?.orientation ?: orientation
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            ConstraintSet().run {
                clone(root)
                setMargin(ResourceIds.name_input_wrapper, ConstraintSet.BOTTOM, size)
                connect(ResourceIds.name_input_wrapper, ConstraintSet.START, ResourceIds.root_constraint_layout, ConstraintSet.START)
                connect(ResourceIds.name_input_wrapper, ConstraintSet.END, ResourceIds.root_constraint_layout, ConstraintSet.END)
                setMargin(ResourceIds.name_input_wrapper, ConstraintSet.START, dpToPx(16))
                setMargin(ResourceIds.name_input_wrapper, ConstraintSet.END, dpToPx(16))
                applyTo(root)
            }
            (getChildView(ResourceIds.name_input_wrapper) as FrameLayout).postDelayed({
                showRenameTitle()
            }, 50)
        } else {
            applyPortraitConstraints()
            (getChildView(ResourceIds.name_input_wrapper) as FrameLayout).postDelayed({
                showNameInputOnly()
            }, 50)
        }
    }


    /**
     * Sets the clear button and toolbar title back to edit mode and asks the binder to show the
     * player controls.
     */
    private fun showEditTitle() {
        (getChildView(ResourceIds.clear_name) as ImageView).visibility = View.INVISIBLE
        (getChildView(ResourceIds.name_input_wrapper) as FrameLayout).visibility = View.VISIBLE
        (getChildView(ResourceIds.toolbar) as Toolbar?)?.setTitle(R.string.cut_clip_edit_screen_title)

        // Show player controls
        playerControlsViewModel.setControlsVisible(true)
    }


    /**
     * Shows the clear button and the rename title and hides the player controls through the
     * binder.
     */
    private fun showRenameTitle() {
        (getChildView(ResourceIds.clear_name) as ImageView).visibility = View.VISIBLE
        (getChildView(ResourceIds.name_input_wrapper) as FrameLayout).visibility = View.VISIBLE
        (getChildView(ResourceIds.toolbar) as Toolbar).setTitle(R.string.rename_clip_title)
        playerControlsViewModel.setControlsVisible(false)
    }

    private fun showNameInputOnly() {
        // Used in portrait mode: only makes the name input elements visible
        (getChildView(ResourceIds.clear_name) as ImageView).visibility = View.VISIBLE
        (getChildView(ResourceIds.name_input_wrapper) as FrameLayout).visibility = View.VISIBLE
    }

    /**
     * Only a VISIBLE mode hides. HIDDEN, APPEARING and HIDING all show, but only when showControls
     * is true, so a tap during a fade-in restarts a show instead of hiding.
     */
    fun toggleControls() {
        if (playerState.mode == ControlVisibility.VISIBLE)
            setControlsVisibility(View.INVISIBLE, true)
        else if (playerState.showControls)
            setControlsVisibility(View.VISIBLE, true)
    }

    /**
     * Stores the listener instead of installing it, so it is reached only through touchInterceptor
     * and dispatchTouch.
     */
    override fun setOnTouchListener(listener: View.OnTouchListener) {
        touchListener = listener
    }

    private var touchListener: View.OnTouchListener? = null

    private fun onClearNameClick(v: View) {
        clearNameText()
    }

    /**
     * Returns true whether or not a listener is set and ignores the listener's own result, so this
     * layout consumes every touch it receives directly.
     */
    private fun dispatchTouch(v: View, event: MotionEvent): Boolean {
        touchListener?.onTouch(v, event)
        return true
    }

    /**
     * Prefers the clicked item's action view and falls back to the stored item's, so the listener
     * can get a null view. Unknown ids throw in non-release builds and return false in release
     * builds.
     */
    private fun onMenuItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_share_clip -> {
                interactionListener?.onItemClick(item.actionView ?: menuShareClip.actionView, ViewType.SHARE_BUTTON)
                true
            }
            R.id.action_ok -> {
                interactionListener?.onItemClick(item.actionView ?: menuOkClip.actionView, ViewType.BACK_BUTTON)
                true
            }
            R.id.action_delete_clip -> {
                interactionListener?.onItemClick(
                    item.actionView ?: menuDeleteClip.actionView,
                    ViewType.DELETE_BUTTON
                )
                true
            }
            else -> {
                if (AppUtils.isNotReleaseBuild(SyvonexApplication.getInstance().buildType)) {
                    throw IllegalStateException("Unknown menu id")
                } else {
                    false
                }
            }
        }
    }

    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        // Reads the text from the view rather than from s, and shows the clear button only in
        // rename mode with non-blank text; for example, "   " keeps it INVISIBLE.
        override fun afterTextChanged(s: Editable?) {
            val nameText = (getChildView(ResourceIds.name_input) as? TextView)?.text?.toString() ?: ""
            (getChildView(ResourceIds.clear_name) as? ImageView)?.visibility =
                if (nameInputActive && !nameText.isBlank())
                    View.VISIBLE
                else
                    View.INVISIBLE
        }
    }

    /**
     * The && binds before the ||, so any Enter key event, whether down or up, or a Done or Next
     * action hides the keyboard and is consumed; anything else returns false for default handling.
     */
    private val editorActionListener = TextView.OnEditorActionListener { v, actionId, event ->
        if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
            || actionId == EditorInfo.IME_ACTION_DONE
            || actionId == EditorInfo.IME_ACTION_NEXT
        ) {
            AppUtils.hideKeyboard(v)
            return@OnEditorActionListener true
        }
        return@OnEditorActionListener false
    }

    /**
     * Shared by all three fades in setControlsVisibility.
     */
    companion object {
        /**
         * Duration of the controls fade animation, in milliseconds
         */
        private const val ANIMATION_DURATION = 150L
    }
}
