/*
 * Hosts a non-cancelable dialog that leads the user to a team logo through three screens: a start
 * screen run by SelectTeamLogoManager, a crop screen run by CropperImageManager and a
 * logo-generation screen run by TeamLogoGeneratorManager. The managers are created in onCreate,
 * bound to the inflated layout in onCreateView, unbound in onDestroyView and released in
 * onDestroy, and they call back into the fragment through the CropHost, CropCallback and
 * TeamLogoCallback methods. Each screen switch records currentScreen, hides the other views and
 * resizes the window; onResume reapplies the size for the recorded screen. A finished image goes
 * to the TeamLogoListener with an EventBuilder tagged by its source, then the dialog dismisses
 * itself, while Back and the cancel callbacks open an inline quit panel.
 */
package app.crop.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import analytics.EventBuilder
import analytics.ImageSource
import app.core.ResourceIds
import app.storage.ToastFacade
import app.teams.TeamLabel
import app.util.DialogSizeConverter
import app.util.ExceptionLogger
import com.syvonex.player.SyvonexApplication
import com.syvonex.player.R
import com.syvonex.player.ui.createEvent.picker.logopicker.CropperImageManager
import com.syvonex.player.ui.createEvent.picker.logopicker.SelectTeamLogoManager
import com.syvonex.player.ui.createEvent.picker.logopicker.TeamLogoGeneratorManager
import java.io.IOException
import di.CommonFactory

/**
 * Fragment that represents team logo dialog with image picker and cropper.
 * Should be created via [newInstance] factory method that provides [TeamLabel] that shows what image should be selected.
 * Clients should implement [TeamLogoListener] that will be notified on results of the logo selection.
 */
class TeamLogoDialogFragment : DialogFragment(), CropHost, CropCallback, TeamLogoCallback {

    companion object {
        private const val EXTRA_IMAGE_LABEL: String = "extra_image_label"
        private const val BUNDLE_CURRENT_SCREEN: String = "bundle_current_screen"
        /**
         * Shared by show and attachListener, so a fragment added by show can be found again after
         * the host is recreated.
         */
        private const val QUIT_DIALOG_FRAGMENT = "team_logo_dialog_fragment"

        /**
         * Applies the given size to the dialog window. Positive values are converted via
         * [DialogSizeConverter], other values are used as they are.
         */
        private fun applyDialogSize(dialog: Dialog?, size: Pair<Int, Int>) {
            // Starts from a copy of the current window attributes so that only width and height
            // change. For example, size (300, -2) gives a width of
            // DialogSizeConverter.convert(300) and keeps -2, which is WRAP_CONTENT, as the height.
            // Zero and negative values such as MATCH_PARENT pass through unchanged.
            val attributes: WindowManager.LayoutParams = WindowManager.LayoutParams()
            attributes.copyFrom(dialog?.getWindow()?.getAttributes())
            if (size.first > 0) {
                attributes.width =
                    DialogSizeConverter.convert(size.first)
            } else {
                attributes.width = size.first
            }
            if (size.second > 0) {
                attributes.height =
                    DialogSizeConverter.convert(size.second)
            } else {
                attributes.height = size.second
            }
            dialog?.getWindow()?.setAttributes(attributes)
        }

        /**
         * Creates an instance of [TeamLogoDialogFragment] by given [TeamLabel]
         */
        fun newInstance(label: TeamLabel): TeamLogoDialogFragment {
            val fragment = TeamLogoDialogFragment()
            val args = Bundle()
            // The label travels as a Serializable argument and is cast back to TeamLabel in
            // onCreate.
            args.putSerializable(EXTRA_IMAGE_LABEL, label)
            fragment.setArguments(args)
            return fragment
        }

        /**
         * Creates an [TeamLogoDialogFragment] by given [TeamLabel] and shows it via
         * given [FragmentManager].
         */
        fun show(
            label: TeamLabel,
            manager: FragmentManager
        ): TeamLogoDialogFragment {
            val fragment = newInstance(label)
            val fragmentTransaction = manager.beginTransaction()
            // Adds the fragment by tag with no container, the same way DialogFragment.show does.
            // Because commit is asynchronous, the returned fragment is not attached yet.
            fragmentTransaction.add(fragment, QUIT_DIALOG_FRAGMENT)
            fragmentTransaction.commit()
            return fragment
        }

        /**
         * Tries to look up for [TeamLogoDialogFragment] with QUIT_DIALOG_FRAGMENT tag within
         * the given [FragmentManager]. If exists, sets the given [TeamLogoListener].
         */
        fun attachListener(listener: TeamLogoListener, manager: FragmentManager): Boolean {
            (manager.findFragmentByTag(QUIT_DIALOG_FRAGMENT) as TeamLogoDialogFragment?)?.let {
                // The listener is not kept in saved state, so after recreation the client must
                // reattach it here. The method returns false when no fragment with the tag exists,
                // and the cast throws if another fragment type holds the tag.
                it.setListener(listener)
                return true
            }
            return false
        }
    }

    /**
     * Enum class that represents current screen inside dialog that is shown.
     */
    private enum class CurrentScreen constructor(private val screen: String) {
        /**
         * The value is saved with putSerializable in onSaveInstanceState, so onResume can restore
         * the matching window size after recreation.
         */
        START_SCREEN("start_screen"),
        CROP_SCREEN("crop_screen"),
        LOGO_GENERATION_SCREEN("logo_generation_screen")
    }

    /**
     * Object of [SelectTeamLogoManager] used to choose image source of logo.
     */
    private var selectTeamLogoManager: SelectTeamLogoManager? = null

    /**
     * Object of [CropperImageManager] used to crop selected image.
     */
    private var cropperImageManager: CropperImageManager? = null

    /**
     * Object that responsible for logo generation.
     */
    private var teamLogoGeneratorManager: TeamLogoGeneratorManager? = null

    /**
     * Set from the arguments in onCreate and passed back with every result and every error.
     */
    private lateinit var label: TeamLabel
    /**
     * Moved by showCroppedImage, showImagePicker and showQuitDialog. onResume reads it to choose
     * which manager supplies the window size.
     */
    private var currentScreen: CurrentScreen = CurrentScreen.START_SCREEN

    /**
     * Listener that created by client of [TeamLogoDialogFragment].
     */
    private var selectTeamLogoListener: TeamLogoListener? = null

    /**
     * Common factory to get dependencies
     */
    private val commonFactory: CommonFactory by lazy {
        // Resolved on first access, so the application instance must exist before any lazy
        // dependency is used.
        SyvonexApplication.getInstance().commonFactory
    }

    private val logoRepository: ToastFacade by lazy {
        commonFactory.toastFacade
    }

    /**
     * Exception logger
     */
    private val exceptionLogger: ExceptionLogger by lazy {
        commonFactory.exceptionLogger
    }

    /**
     * Delivers a generated logo to the listener and dismisses the dialog.
     */
    private fun deliverImage(context: Context) {
        // Builds a random logo instead of using a user-picked image, and tags the event with
        // IMAGE_SOURCE_RANDOM. Only an IOException is caught, and it is turned into onImageError.
        // The dialog is dismissed after either outcome.
        try {
            val newUri = TeamLogoGeneratorManager.createRandomLogo(context)
            val eventBuilder = EventBuilder(exceptionLogger)
                .withProperty(
                    "ImageSource",
                    ImageSource.IMAGE_SOURCE_RANDOM
                )
            selectTeamLogoListener?.onImageReady(
                newUri, label, eventBuilder
            )
        } catch (e: IOException) {
            exceptionLogger.logToCrashlytics(IllegalStateException("Uneble merge images.", e))
            selectTeamLogoListener?.onImageError(label)
        }
        dismissFragment()
    }

    /**
     * Shows quit dialog when called
     */
    private fun showQuitDialog() {
        val context = context
        if (context != null) {
            // The quit panel belongs to the start layout, so the screen and the window size are
            // reset to the start screen's values.
            currentScreen = CurrentScreen.START_SCREEN
            selectTeamLogoManager?.requestSize { applyDialogSize(dialog!!, it) }
            val mQuitDialogRout: ConstraintLayout =
                requireView().findViewById<ConstraintLayout>(ResourceIds.quit_team_logo_wizard_root)!!
            mQuitDialogRout.visibility = View.VISIBLE
            val negativeButton = requireView().findViewById<Button>(ResourceIds.quit_logo_wizard_negative_button)!!
            // The click handlers are set again each time the panel opens, which replaces the
            // earlier ones. The context captured here is the one the positive button later uses.
            negativeButton.setOnClickListener({ view -> onQuitNegativeClick(view) })
            val positiveButton = requireView().findViewById<Button>(ResourceIds.quit_logo_wizard_positive_button)!!
            positiveButton.setOnClickListener({ view -> onQuitPositiveClick(context, view) })
        } else {
            Log.e("TeamLogoDialogFragment", "Can't show quit wizard. Context = null")
        }
    }

    private fun onQuitNegativeClick(view: View?) {
        val mQuitDialogRout: ConstraintLayout =
            requireView().findViewById<ConstraintLayout>(ResourceIds.quit_team_logo_wizard_root)!!
        // Hides the panel and shows the start view again, whatever screen was open before.
        // currentScreen is already START_SCREEN at this point.
        mQuitDialogRout.visibility = View.GONE
        selectTeamLogoManager?.setVisibility(View.VISIBLE)
    }

    private fun onQuitPositiveClick(context: Context, view: View?) {
        // Confirming quit does not return an empty result. It delivers a randomly generated logo
        // and dismisses the dialog.
        deliverImage(context)
    }

    private fun dismissFragment() {
        dismiss()
    }

    /**
     * On dialog key listener, accept only [KeyEvent.KEYCODE_BACK] to deal with it
     */
    private fun onDialogKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Back hides all three managers' views and opens the quit panel. Returning true consumes
        // the key so the dialog stays open, and every other key returns false to get default
        // handling.
        var retVal = false
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            teamLogoGeneratorManager?.setViewVisibility(View.GONE)
            selectTeamLogoManager?.setVisibility(View.GONE)
            cropperImageManager?.setLayoutVisibility(View.GONE)
            showQuitDialog()
            retVal = true
        }
        return retVal
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle: Bundle? = arguments
        // Without arguments, the error is logged and dismissal is requested, but label stays
        // uninitialized.
        if (bundle != null){
            label = bundle.getSerializable(EXTRA_IMAGE_LABEL) as TeamLabel
        } else {
            exceptionLogger.logToCrashlytics(IllegalStateException("TeamLogoDialogFragment initialization failed. ImageLabel not provided"))
            dismissFragment()
        }
        // The screen is restored before the managers are built, so the first onResume sizes the
        // window for the restored screen.
        if (savedInstanceState != null) {
            currentScreen =
                savedInstanceState.getSerializable(BUNDLE_CURRENT_SCREEN) as CurrentScreen
        }
        // Each manager gets this fragment as its host and callback, plus the saved state to
        // restore its own values. context!! requires the fragment to be attached.
        selectTeamLogoManager = SelectTeamLogoManager(context!!, commonFactory, this, savedInstanceState)
        cropperImageManager = CropperImageManager(commonFactory, this, savedInstanceState)
        teamLogoGeneratorManager = TeamLogoGeneratorManager(commonFactory, this, savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        // A transparent window background lets the inflated layout supply the visible background.
        dialog.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { di, keyCode, event ->
            onDialogKey(
                di,
                keyCode,
                event
            )
        })
        // With cancel disabled, Back and outside touches cannot dismiss the dialog. Back reaches
        // onDialogKey instead.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView: View = inflater.inflate(R.layout.dialog_team_logo_core, container, false)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomView_CreateEvent_TeamLogoSelector)
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // The managers must already exist from onCreate, because they attach to views inside this
        // one inflated root.
        selectTeamLogoManager?.bindView(rootView)
        cropperImageManager?.bindView(rootView)
        teamLogoGeneratorManager?.onViewCreated(rootView)
        return rootView
    }

    fun setListener(listener: TeamLogoListener?) {
        selectTeamLogoListener = listener
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each manager is released and nulled, so any later callback that reaches it through ?.
        // does nothing.
        selectTeamLogoManager?.let {
            it.onDestroy()
            selectTeamLogoManager = null
        }
        cropperImageManager?.let {
            it.release()
            cropperImageManager = null
        }
        teamLogoGeneratorManager?.let {
            it.onDestroyView()
            teamLogoGeneratorManager = null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Views are dropped when the view hierarchy goes away, while the managers live on until
        // onDestroy.
        selectTeamLogoManager?.unbindViews()
        cropperImageManager?.unbindViews()
        teamLogoGeneratorManager?.unbindViews()
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the window size for whichever screen is current, for example after returning
        // from another activity or after recreation.
        when (currentScreen) {
            CurrentScreen.START_SCREEN -> selectTeamLogoManager?.requestSize { applyDialogSize(dialog!!, it) }
            CurrentScreen.CROP_SCREEN -> cropperImageManager?.withDefaultPair { applyDialogSize(dialog!!, it) }
            CurrentScreen.LOGO_GENERATION_SCREEN -> teamLogoGeneratorManager?.withDefaultSize { applyDialogSize(dialog!!, it) }
        }
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)

        // Only the start-screen manager writes state here, along with currentScreen.
        selectTeamLogoManager?.onSaveInstanceState(savedInstanceState)
        savedInstanceState.putSerializable(BUNDLE_CURRENT_SCREEN, currentScreen)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // SelectTeamLogoManager gets the first chance at the result. A false result, or a null
        // manager, falls through to the default handling.
        if (selectTeamLogoManager?.handleActivityResult(context, requestCode, resultCode, data) != true) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                   permissions: Array<String>,
                                   grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The !! makes this throw if a permission result arrives after onDestroy has nulled the
        // manager.
        selectTeamLogoManager!!.handlePermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onImageCropped(croppedImageUri: Uri) {
        // A cropped image comes from the crop screen, so it is reported with the
        // IMAGE_SOURCE_CAMERA_ROLL source before the dialog is dismissed.
        val eventBuilder = EventBuilder(exceptionLogger)
            .withProperty(
                "ImageSource",
                ImageSource.IMAGE_SOURCE_CAMERA_ROLL
            )
        selectTeamLogoListener?.onImageReady(
            croppedImageUri, label, eventBuilder
        )
        dismissFragment()
    }

    override fun onCancel() {
        // Cancelling the crop hides its layout and falls back to the quit panel rather than
        // closing the dialog.
        cropperImageManager?.setLayoutVisibility(View.GONE)
        showQuitDialog()
    }

    override fun onLogoGenerated(imageUri: Uri) {
        val eventBuilder = EventBuilder(exceptionLogger)
            .withProperty(
                "ImageSource",
                ImageSource.IMAGE_SOURCE_LOGO_GENERATOR
            )
        // Reports the generator's Uri with the IMAGE_SOURCE_LOGO_GENERATOR source, then dismisses
        // the dialog.
        selectTeamLogoListener?.onImageReady(imageUri, label, eventBuilder)
        dismissFragment()
    }

    override fun onLogoGeneratorCancel() {
        // Cancelling the generator follows the same path as cancelling the crop: hide its view,
        // then show the quit panel.
        teamLogoGeneratorManager?.setViewVisibility(View.GONE)
        showQuitDialog()
    }

    override fun getFragment(): Fragment = this

    /**
     * Opens no picker here. It hides the start view and shows the quit panel, like the cancel
     * paths.
     */
    override fun showColorPicker() {
        selectTeamLogoManager?.setVisibility(View.GONE)
        showQuitDialog()
    }

    override fun showCroppedImage(uri: Uri) {
        // The screen is recorded before resizing so that a later onResume keeps the crop size. The
        // Uri is handed over before the default size is applied.
        currentScreen = CurrentScreen.CROP_SCREEN
        selectTeamLogoManager?.setVisibility(View.GONE)
        cropperImageManager?.updateUri(uri)
        cropperImageManager?.withDefaultPair { applyDialogSize(dialog!!, it) }
    }

    override fun showImagePicker() {
        // Switches to the generator screen, shows its view and applies the generator's default
        // window size.
        currentScreen = CurrentScreen.LOGO_GENERATION_SCREEN
        selectTeamLogoManager?.setVisibility(View.GONE)
        teamLogoGeneratorManager?.setViewVisibility(View.VISIBLE)
        teamLogoGeneratorManager?.withDefaultSize { applyDialogSize(dialog!!, it) }
    }
}
