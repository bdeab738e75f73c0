/*
 * View callback receiving camera types per sport type, plus error display from ErrorView.
 */
package app.events

import app.player.control.ErrorView
import com.syvonex.player.core.presentation.model.CameraType
import com.syvonex.player.core.presentation.model.SportType

interface CameraTypesView : ErrorView {
    fun showCameraTypes(sportType: SportType, cameraTypes: List<CameraType>)
}
