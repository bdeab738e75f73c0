/*
 * Loads teams from a TeamRepository, either the ones matching a set of ids or all of them, maps
 * each to the presentation Team and emits the list once before completing. defer delays building
 * the Observable until subscription. The create block then does the repository work on the thread
 * that runs the subscription and closes the repository after each load.
 */
package app.teams2

import android.util.Log
import app.error2.UseCase
import app.events3.TeamRepository
import com.syvonex.player.core.presentation.model.mapper.TeamMapper
import com.syvonex.player.core.presentation.model.team.Team
import schedulers.BackgroundSchedulers
import inject.Provider2
import rx.Observable
import rx.Subscriber
import java.util.LinkedList

/**
 * Reads teams from the local repository only. Both schedulers come from BackgroundSchedulers, not
 * from the caller.
 */
class GetCachedTeamsUseCase(private val provider: Provider2<TeamRepository>,
                                         private val idList: Set<String>?
) : UseCase( BackgroundSchedulers.get(), BackgroundSchedulers.mainScheduler()) {

    override fun buildObservable(): Observable<List<Team>> {
        // Because of defer, each subscription calls deferLoad again and gets a new create block,
        // so every subscriber triggers its own repository read.
        return Observable.defer{ deferLoad(this) }
    }

    companion object {
        private val LOG_TAG = GetCachedTeamsUseCase::class.java.simpleName

        private fun deferLoad( useCase: GetCachedTeamsUseCase) : Observable<List<Team>>{
            Log.d(LOG_TAG, "Defer.Call. Thread: " + Thread.currentThread().id)

            return Observable.create {
                emitTeams(useCase, it)
            }
        }

        private fun emitTeams(useCase: GetCachedTeamsUseCase, subscriber: Subscriber<in List<Team>>) {
            Log.d(LOG_TAG, "Create.Call Thread: " + Thread.currentThread().id)
            val resultList = LinkedList<Team>()
            val repo = useCase.provider.get()
            try {
                // a null id list loads every cached team, an empty one loads none
                if( useCase.idList != null ) {
                    if (useCase.idList.isNotEmpty()) {
                        val teams = repo.findTeamsByIds(useCase.idList)
                        // orEmpty treats a null result from the repository as no teams, so the
                        // subscriber still receives a list, possibly empty.
                        for (c in teams.orEmpty()) {
                            resultList.add(TeamMapper.fromModel(c))
                        }
                    }
                } else {
                    val clips = repo.findAllTeams()
                    for (c in clips.orEmpty()) {
                        resultList.add(TeamMapper.fromModel(c))
                    }
                }
                subscriber.onNext(resultList)
                subscriber.onCompleted()
            } catch (ex : Exception) {
                subscriber.onError(ex)
            } finally {
                repo.close()
            }
        }
    }
}
