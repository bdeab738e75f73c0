/*
 * Presenter that loads camera types for a list of sport types and passes each result to a
 * CameraTypesView. init checks the dependencies and stores the view and the sport types. start
 * replaces any running CameraTypesLoader with a new one on the factory's background and main
 * schedulers. destroy cancels the loader and drops the view, so later results are ignored. Each
 * emission pairs one sport type with its camera types.
 */
package app.events

import android.util.Log
import androidx.core.util.Pair
import api.EventService
import app.error2.DefaultErrorSubscriber
import app.events2.CameraTypesLoader
import app.player.control.ErrorView
import app.player.control.Lifecycle
import app.util.AppUtils
import com.syvonex.player.core.presentation.model.CameraType
import com.syvonex.player.core.presentation.model.SportType
import di.CommonFactory

class CameraTypesPresenter(
    //====================== Data ===================
    private val eventService: EventService, private val factory: CommonFactory,
    sportTypes: List<String>, cameraTypesView: CameraTypesView?
) : Lifecycle {
    //====================== View ===================
    private var view: CameraTypesView?
    private val sportTypes: List<String?>
    /**
     * Null until the first start with a view present. Only the latest loader is kept.
     */
    private var loader: CameraTypesLoader? = null
    /**
     * start may be called repeatedly: the previous loader is unsubscribed first, so only one runs.
     * Nothing loads once destroy has cleared the view.
     */
    override fun start() {
        loader?.unsubscribe()
        if (view != null) {
            val schedulersFactory = factory.schedulersFactory
            val bgThread = schedulersFactory.backgroundScheduler()
            val mainThread = schedulersFactory.mainScheduler()
            loader = CameraTypesLoader(sportTypes, eventService, bgThread, mainThread)
            loader!!.execute(CameraTypesSubscriber(view!!))
        }
    }

    override fun destroy() {
        if (loader != null) {
            loader!!.unsubscribe()
        }
        view = null
    }

    /**
     * Inner class, so onNext reads the presenter's current view rather than the one it was built
     * with.
     */
    private inner class CameraTypesSubscriber(errorView: ErrorView) :
        DefaultErrorSubscriber<Pair<SportType, List<CameraType>>>(
            errorView, "CameraTypesPresenter", factory.exceptionProcessor,
            false
        ) {
        override fun onNext(stringCameraTypePair: Pair<SportType, List<CameraType>>) {
            if (view != null) {
                val sportType = stringCameraTypePair.first
                // An UNDEFINED sport type is only logged and is still passed to the view.
                if (SportType.UNDEFINED == sportType) {
                    Log.i("DefaultErrorSubscriber", "Can not parse such sport type:" + stringCameraTypePair.first.toString())
                }
                view!!.showCameraTypes(sportType!!, stringCameraTypePair.second!!)
            }
        }
    }

    companion object {}

//====================== Initialization ===================
    /**
     * @param eventService    - request service
     * @param cameraTypesView - view to write data
     * @param factory         - common factory for scheduler and e.t.c
     * @param sportTypes      - sport types to load camera types for
     */
    init {
        // These checks run before view and sportTypes are assigned below. An empty list is
        // accepted, but null is not.
        AppUtils.checkNotNull(eventService, "Event service can not be null")
        AppUtils.checkNotNull(factory, "Factory can not be null in constructor.")
        AppUtils.checkNotNull(sportTypes, "Event service can not be null. Send empty list instead..")
        this.view = cameraTypesView
        this.sportTypes = sportTypes
    }
}
