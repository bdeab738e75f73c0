/*
 * Loads the personal highlights stored for one event from a HighlightRepository, maps each one to
 * a PlayerPersonalHighlight and emits them as a single list. buildObservable defers creation, so a
 * fresh repository comes from the provider on each subscription. The two log calls record the
 * thread at defer time and at emission time, which shows where the work actually runs. The
 * repository is closed after every emission attempt, whether it succeeded or failed.
 */
package app.event.actions

import android.util.Log
import app.error2.UseCase
import app.events3.HighlightRepository
import com.syvonex.player.core.presentation.model.mapper.PlayerPersonalHighlightMapper
import com.syvonex.player.core.presentation.model.player_highlight.PlayerPersonalHighlight
import inject.Provider2
import rx.Observable
import rx.Subscriber
import schedulers.BackgroundSchedulers

class PlayerPersonalHighlightsUseCase(
    private val provider: Provider2<HighlightRepository>, private val eventId: String?
) : UseCase(BackgroundSchedulers.get(), BackgroundSchedulers.mainScheduler()) {

    override fun buildObservable(): Observable<List<PlayerPersonalHighlight>> {
        return Observable.defer { deferFetch(this) }
    }

    companion object {
        private fun deferFetch(useCase: PlayerPersonalHighlightsUseCase): Observable<List<PlayerPersonalHighlight>> {
            val thisId = Thread.currentThread().id
            Log.d("GetPPHUseCase", "Defer.Call. Thread: $thisId")

            return Observable.create { emitHighlights(useCase, it) }
        }

        private fun emitHighlights(
            useCase: PlayerPersonalHighlightsUseCase,
            subscriber: Subscriber<in List<PlayerPersonalHighlight>>
        ) {
            val thisId = Thread.currentThread().id
            Log.d("GetPPHUseCase", "Create.Call Thread: $thisId")

            val playerPersonalHighlights = ArrayList<PlayerPersonalHighlight>()
            val highlightRepository = useCase.provider.get()
            try {
                // A null eventId skips the query, so the subscriber still receives an empty list
                // followed by completion.
                useCase.eventId?.let {
                    for (matchDetails in highlightRepository.findByEventId(it)) {
                        playerPersonalHighlights.add(
                            PlayerPersonalHighlightMapper.fromModelToPersonalHighlight(matchDetails)
                        )
                    }
                }
                subscriber.onNext(playerPersonalHighlights)
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                // Closing in finally releases the repository obtained for this subscription on
                // both success and error.
                highlightRepository.close()
            }
        }
    }
}
