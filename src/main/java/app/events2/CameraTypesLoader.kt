/*
 * Loads camera types from the event service and turns each response into one (sport type, camera
 * types) pair per entry. buildObservable builds a query from the requested sport names, or passes
 * null when the list is empty. It then flat-maps every response through toCameraTypePairs in the
 * companion. The schedulers given to the constructor go to the ApiRequest base class.
 */
package app.events2

import androidx.core.util.Pair
import api.EventService
import app.error2.ApiRequest
import com.syvonex.player.core.api.model.events.CameraTypeEntity
import com.syvonex.player.core.presentation.model.CameraType
import com.syvonex.player.core.presentation.model.SportType
import com.syvonex.player.core.presentation.model.mapper.CameraTypeMapper
import rx.Observable
import rx.Scheduler

class CameraTypesLoader constructor(
    private val sportTypes: List<String?>, service: EventService,
    scheduler: Scheduler, postExecutionThread: Scheduler
) : ApiRequest<EventService>(scheduler, postExecutionThread, service) {
    override fun buildObservable(): Observable<Pair<SportType, List<CameraType>>> {
        val cameraTypeObservable: Observable<*>
        if (sportTypes.isNotEmpty()) {
            // sport types are sent as a single comma-separated value
            val queryParams = StringBuilder()
            for (i in sportTypes.indices) {
                queryParams.append(sportTypes[i])
                // No separator follows the last element, so ["a", "b"] becomes "a,b".
                if (i < sportTypes.size - 1) {
                    queryParams.append(SEPARATOR)
                }
            }
            cameraTypeObservable = service.getCameraTypeForSport(queryParams.toString())
        } else {
            cameraTypeObservable = service.getCameraTypeForSport(null)
        }
        // Each emitted response must be a non-null CameraTypeEntity, or the !! throws inside the
        // stream.
        return (cameraTypeObservable
                .flatMap{ types: CameraTypeEntity? -> toCameraTypePairs(types!!) } as Observable<Pair<SportType, List<CameraType>>>)
    }

    companion object {
        private val SEPARATOR = ','
        private fun toCameraTypePairs(types: CameraTypeEntity): Observable<Pair<SportType, List<CameraType>>> {
            val camerasBySports = ArrayList<Pair<SportType, List<CameraType>>>()
            // Null data throws here. Each entity yields its own pair, so repeated sport types give
            // separate pairs.
            for (entity in types.data!!) {
                val type = SportType.fromString(entity.sportType)
                camerasBySports.add(Pair(type, CameraTypeMapper.fromEntity(entity)))
            }
            return Observable.from(camerasBySports)
        }
    }
}
