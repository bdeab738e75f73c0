/*
 * Combines the events in a PPHEventHolder with team logos from that holder and with club records
 * read from Realm, and emits them as one list of PPHEventItem. buildObservable defers the work, so
 * each subscription reads the clubs and merges again. Clubs come from the stored user info inside
 * a RealmResultTask: member clubs first, then admin clubs. Each event is then paired with the
 * first club whose clubID matches. The merge writes the logos into the holder's own event objects,
 * so the holder is changed as a side effect.
 */
package app.event.actions

import app.error2.UseCase
import app.events3.ClubRepository
import com.syvonex.player.core.presentation.model.Club
import com.syvonex.player.core.presentation.model.mapper.UserInfoMapper
import com.syvonex.player.core.presentation.model.player_highlight.PPHEventHolder
import com.syvonex.player.core.presentation.model.player_highlight.PPHEventItem
import com.syvonex.player.core.presentation.model.team.Team
import app.storage.RealmResultTask
import io.realm.Realm
import rx.Observable
import rx.Scheduler
import rx.Subscriber

class MergeEventsUseCase(
    private val pPHEventHolder: PPHEventHolder,
    scheduler: Scheduler,
    postExecutionThread: Scheduler
) : UseCase(scheduler, postExecutionThread) {

    override fun buildObservable(): Observable<List<PPHEventItem>> {
        return Observable.defer { deferMerge(this@MergeEventsUseCase) }
    }

    private fun findClubById(clubId: String, clubs: List<Club>): Club? {
        return clubs.find { it.clubID == clubId }
    }

    private fun findTeamById(id: String?, teams: List<Team>?): Team? {
        return teams?.find { it.id == id }
    }

    private fun buildEventItems(
        pphEventHolder: PPHEventHolder,
        clubs: List<Club>
    ): List<PPHEventItem> {
        val pphEventItems = mutableListOf<PPHEventItem>()
        // A null events list gives an empty result. Each event's team logos are overwritten on the
        // shared event objects. A team id not found in teams, or a null teams list, sets that logo
        // to null.
        pphEventHolder.events?.forEach { eventData ->
            eventData.firstTeam.logo = findTeamById(eventData.firstTeam.id, pphEventHolder.teams)?.logo
            eventData.secondTeam.logo = findTeamById(eventData.secondTeam.id, pphEventHolder.teams)?.logo
            // A club listed in both clubs and adminClubs appears twice, but find returns the first
            // match, so this is harmless. An event with no matching club gets a null club in its
            // item.
            val clubData = findClubById(eventData.clubId, clubs)
            pphEventItems.add(PPHEventItem(eventData, clubData))
        }
        return pphEventItems
    }

    companion object {

        private fun deferMerge(useCase: MergeEventsUseCase): Observable<List<PPHEventItem>> {
            return Observable.create { emitMergedEvents(useCase, it) }
        }

        private fun emitMergedEvents(
            useCase: MergeEventsUseCase,
            subscriber: Subscriber<in List<PPHEventItem>>
        ) {
            // Reads the user's clubs inside a RealmResultTask, and execute() returns the combined
            // list used by the merge below.
            val allAdminClubs = object : RealmResultTask<List<Club>>("MergeUseCase") {
                override fun doInRealm(realm: Realm): List<Club> {
                    val clubRepository = ClubRepository(realm)
                    val userInfo = UserInfoMapper.fromModel(clubRepository.userInfo)
                    val allAdminClubs = mutableListOf<Club>()
                    userInfo.clubs?.let { allAdminClubs.addAll(it) }
                    userInfo.adminClubs?.let { allAdminClubs.addAll(it) }
                    return allAdminClubs
                }
            }.execute()

            try {
                // onCompleted follows onNext only when building the items succeeds. Any exception
                // raised while merging goes to onError instead.
                subscriber.onNext(useCase.buildEventItems(useCase.pPHEventHolder, allAdminClubs))
                subscriber.onCompleted()
            } catch (ex: Exception) {
                subscriber.onError(ex)
            }
        }
    }

}
