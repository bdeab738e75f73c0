/*
 * Runs the team-logo source panel. Its buttons start a gallery pick or a camera capture, or switch
 * the host to the colour picker or the image picker. Both photo presenters share one callback that
 * passes the resulting Uri to the host's showCroppedImage. The owner must call bindView before the
 * buttons work, forward activity and permission results here, and save state so a pending camera
 * file survives recreation. It must also call onDestroy to release the presenters and drop the
 * host.
 */
package com.syvonex.player.ui.createEvent.picker.logopicker

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.avatar.AvatarSelector
import app.avatar.MakePhotoPresenter
import app.avatar.PickPhotoPresenter
import app.crop.ui.CropHost
import app.storage.ToastFacade
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.syvonex.player.R
import java.io.File
import kotlin.Pair
import di.CommonFactory

class SelectTeamLogoManager(
    context: Context,
    private val commonFactory: CommonFactory,
    selectTeamLogoManagerView: CropHost,
    savedInstanceState: Bundle?

) {
    /**
     * The toast facade is fetched from the factory only when an error is first shown.
     */
    private val lazyPresenter = lazy { commonFactory.toastFacade }
    private val presenter: ToastFacade
        get() = lazyPresenter.value

    /**
     * Nullable so that onDestroy can drop the host; after that, every call through it does
     * nothing.
     */
    private var view: CropHost? = selectTeamLogoManagerView

    private var unbinder: Unbinder? = null

    private var selectPhotoPresenter: PickPhotoPresenter?

    private var makePhotoPresenter: MakePhotoPresenter?

    private var layout: ConstraintLayout? = null

    /**
     * Shared by both presenters, so a result from either source reaches the host the same way.
     */
    private var photoUriCallback: (Uri) -> Unit = { uri -> view?.showCroppedImage(uri) }

    /**
     * Sends permission requests and activity launches through the host's fragment. Their results
     * therefore arrive at that fragment and have to be passed back to handleActivityResult and
     * handlePermissionsResult.
     */
    private val photoListener = object : AvatarSelector {
        override fun showAvatar(avatarStream: Bitmap) {

        }

        override fun requestPermissions(permissions: Array<String>, reqPermCode: Int) {
            view?.getFragment()?.requestPermissions(permissions, reqPermCode)
        }

        override fun startActivityForResult(intent: Intent, code: Int) {
            view?.getFragment()?.startActivityForResult(intent, code)
        }

        override fun showError(message: Int?) {
            presenter.setGravity(
                message!!, 0, 1
            )
        }

        override fun hideProgress() {}

    }

    /**
     * Reads back, under the same key, the camera file path that onSaveInstanceState wrote. This
     * lets a capture started before recreation still be delivered.
     */
    init {
        val restoredFile =
            savedInstanceState?.getSerializable("bundle_save_image_path") as File?

        makePhotoPresenter = MakePhotoPresenter(
            context, commonFactory, photoListener,
            restoredFile
        )
            .apply { callback = photoUriCallback }

        selectPhotoPresenter = PickPhotoPresenter(
            context, photoListener
        )
            .apply { callback = photoUriCallback }
    }

    @OnClick(R.id.select_team_logo_cancel)
    fun cancel() {
        view?.showColorPicker()
    }

    /**
     * Releases any earlier binding first, so binding a new view does not leave the old one bound.
     * The select_team_logo_layout id must exist inside the given view.
     */
    fun bindView(view: View) {
        unbindViews()
        layout = view.findViewById(R.id.select_team_logo_layout)

        unbinder = ButterKnife.bind(this, layout!!)

    }

    fun onDestroy() {
        unbindViews()
        makePhotoPresenter?.destroy()
        selectPhotoPresenter?.destroy()
        view = null
    }

    fun unbindViews() {
        unbinder?.unbind()
        unbinder = null
        layout = null
    }

    /**
     * The gallery presenter gets the first chance at the result; the camera presenter is asked
     * only if the gallery presenter does not handle it. The return value is false on every path,
     * even when a presenter consumed the result.
     */
    fun handleActivityResult(context: Context?, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (context != null && selectPhotoPresenter != null && makePhotoPresenter != null) {
            if (!selectPhotoPresenter!!.handleActivityResult(
                    context, requestCode, resultCode, data
                )
            ) {
                makePhotoPresenter!!.handleActivityResult(
                    context, requestCode, resultCode, data
                )
            }
        } else {
            Log.e(
                "SelectTeamLogoManager",
                " Can't handle photo selection. Objects destroyed; context = $context selectPhotoPresenter = $selectPhotoPresenter makePhotoPresenter = $makePhotoPresenter"
            )
            return false
        }
        return false
    }

    /**
     * Uses the same order as activity results: gallery first, and camera only when the gallery
     * presenter does not handle the request code.
     */
    fun handlePermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (selectPhotoPresenter != null) {
            if (!selectPhotoPresenter!!.handlePermissionResult(
                    requestCode, permissions, grantResults
                )
            ) {
                if (makePhotoPresenter != null) {
                    makePhotoPresenter!!.handlePermissionResult(
                        requestCode, permissions, grantResults
                    )
                }
            }
        }
    }

    /**
     * Stores the camera file, which may be null, under the key the constructor reads.
     */
    fun onSaveInstanceState(savedInstanceState: Bundle) {
        val makePhotoPresenterSaveValue: File? = makePhotoPresenter?.photoFile

        savedInstanceState.putSerializable(
            "bundle_save_image_path",
            makePhotoPresenterSaveValue
        )
    }

    /**
     * Calls back at once, on the same call stack, with the fixed 300 by 300 size.
     */
    fun requestSize(func: (Pair<Int, Int>) -> Unit) {
        func.invoke(defaultSize)
    }

    fun setVisibility(visibility: Int)
    {
        layout?.visibility = visibility
    }

    @OnClick(R.id.select_team_logo_select_from_gallery)
    fun selectFromGallery() {
        selectPhotoPresenter?.start()
    }

    @OnClick(R.id.select_team_logo_take_photo)
    fun takePhoto() {
        makePhotoPresenter?.start()
    }

    @OnClick(R.id.select_team_logo_create)
    fun createLogo() {
        view?.showImagePicker()
    }

    companion object {
        private val defaultSize = Pair(300, 300)
    }
}
