/*
 * Decides whether the player's highlights section is shown. start() loads one personal-highlights
 * event and the user; the user's club ids then start a clubs request, whose result is written to
 * Realm. Each request lives in its own nullable field, which its subscriber clears when the
 * request ends. The success paths, and the clubs and user error paths, update the view only when
 * hasActiveRequests() is false.
 */
package app.highlights.presenter

import api.Api
import api.EventService
import app.clubs.GetClubsUseCase
import app.error2.DefaultErrorSubscriber
import app.error2.LoadMode
import app.error2.UseCase
import app.event.gson.EventGsonProvider
import app.events2.EventsPageLoader
import app.events3.ClubRepository
import app.player.control.ErrorView
import app.player.control.Lifecycle
import app.storage.RealmTask
import auth.login.UserFetcher
import com.syvonex.player.core.api.model.events.GetEventsEntity
import com.syvonex.player.core.presentation.model.Club
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.MappedResponse
import com.syvonex.player.core.presentation.model.User
import errorhandling.ExceptionProcessor
import io.realm.Realm
import di.CommonFactory

class HighlightsPresenter(
        playerHighlightsView: HighlightsView?,
        private val eventService: EventService,
        private val clubsService: Api,
        private val exceptionProcessor: ExceptionProcessor
) : Lifecycle {
    private var view: HighlightsView? = playerHighlightsView
    private var clubsSubscription: UseCase? = null
    private var userSubscription: UseCase? = null
    private var eventsSubscription: EventsPageLoader? = null
    private val scheduler = LoadMode.DEFAULT

    /**
     * Stays false until an events result arrives; the clubs and user callbacks report this value
     * when they finish last.
     */
    private var hasHighlights: Boolean = false

    /**
     * The use case is stored in clubsSubscription before execute, so hasActiveRequests() already
     * counts it. An empty id set still sends a request. Nothing runs once destroy() has cleared
     * the view.
     */
    private fun fetchClubs(clubsIds: HashSet<String>) {
        view?.let {
            clubsSubscription = GetClubsUseCase(clubsService, requestPurpose = scheduler, limit = 0, clubsIdList = clubsIds.toList())
            clubsSubscription?.execute(ClubsSubscriber(it))
        }
    }

    private fun saveClubs(allClubs: List<Club>) {
        SaveClubsTransaction(allClubs).run()
    }

    private fun fetchUser() {
        view?.let {
            userSubscription = UserFetcher()
            userSubscription?.execute(UserSubscriber(it))
        }
    }

    /**
     * Asks for EVENT_COUNT events only, since any returned item is enough to mark highlights as
     * present.
     */
    private fun fetchEvents() {
        view?.let {
            eventsSubscription = EventsPageLoader(EventLabel.PLAYER_PERSONAL_HIGHLIGHTS_EVENTS,
                    0,
                    EVENT_COUNT,
                    true,
                    eventService
            )
            eventsSubscription?.execute(EventsSubscriber(it))
        }
    }

    /**
     * The view is cleared first, so any callback that arrives during or after unsubscribing skips
     * its view update. Nulling the fields makes hasActiveRequests() false from then on.
     */
    override fun destroy() {
        this.view = null
        eventsSubscription?.unsubscribe()
        clubsSubscription?.unsubscribe()
        userSubscription?.unsubscribe()

        eventsSubscription = null
        clubsSubscription = null
        userSubscription = null
    }

    /**
     * The events and user requests run side by side; the clubs request is started from
     * UserSubscriber.onNext.
     */
    override fun start() {
        fetchEvents()
        fetchUser()
    }

    fun hasActiveRequests() = clubsSubscription != null || userSubscription != null || eventsSubscription != null

    private inner class EventsSubscriber(errorView: ErrorView) :
            DefaultErrorSubscriber<GetEventsEntity>(errorView, "GetClubInfoSubscriber", exceptionProcessor) {


        /**
         * Clears its own field before the check so this request does not count itself. Example:
         * data with one event sets hasHighlights to true, but while the user is still loading the
         * view is not touched yet. A null or empty list gives false.
         */
        override fun onNext(item: GetEventsEntity) {
            super.onNext(item)
            val eventsList = item.data
            eventsSubscription = null
            hasHighlights = eventsList != null && eventsList.isNotEmpty()

            // The view is updated only once every pending request has finished
            if (!hasActiveRequests()) {
                view?.setHighlightsVisible(hasHighlights)
            }
        }

        override fun onCompleted() {
            super.onCompleted()
            eventsSubscription = null
        }

        /**
         * Unlike the other error paths, this hides the section at once without waiting for the
         * other requests.
         */
        override fun onError(e: Throwable?) {
            super.onError(e)
            eventsSubscription = null
            view?.setHighlightsVisible(false)
        }
    }

    private inner class ClubsSubscriber(errorView: ErrorView) : DefaultErrorSubscriber<MappedResponse<List<Club>>>(errorView, "GetClubInfoSubscriber", exceptionProcessor) {

        /**
         * Writes the clubs to Realm before clearing the field, then reports if the events and user
         * requests have already finished.
         */
        override fun onNext(item: MappedResponse<List<Club>>) {
            super.onNext(item)
            val allClubs = item.mappedObject
            saveClubs(allClubs)
            clubsSubscription = null

            if (!hasActiveRequests()) {
                view?.setHighlightsVisible(hasHighlights)
            }
        }

        override fun onCompleted() {
            super.onCompleted()
            clubsSubscription = null

        }

        override fun onError(e: Throwable?) {
            super.onError(e)
            clubsSubscription = null
            // A clubs failure must not leave the splash waiting for this result.
            if (!hasActiveRequests()) {
                view?.setHighlightsVisible(hasHighlights)
            }
        }
    }

    private inner class UserSubscriber(errorView: ErrorView) : DefaultErrorSubscriber<User>(errorView, "GetMeLocalSubscriber", exceptionProcessor) {

        /**
         * Collects ids from both clubs and adminClubs into a set, so a club in both lists is
         * requested once; null lists are skipped. userSubscription is still set here, so the clubs
         * request is registered before the user request stops counting as active.
         */
        override fun onNext(user: User) {
            val clubsIds = HashSet<String>()
            if (user.clubs != null) {
                for (teamChild in user.clubs) {
                    clubsIds.add(teamChild.clubID)
                }
            }

            if (user.adminClubs != null) {
                for (teamChild in user.adminClubs) {
                    clubsIds.add(teamChild.clubID)
                }
            }

            fetchClubs(clubsIds)
        }

        override fun onCompleted() {
            super.onCompleted()
            userSubscription = null
        }

        override fun onError(e: Throwable?) {
            super.onError(e)
            userSubscription = null
            if (!hasActiveRequests()) {
                view?.setHighlightsVisible(hasHighlights)
            }
        }
    }

    /**
     * Reads the current user once, then files each admin club under its teams and every other club
     * under its leagues.
     */
    class SaveClubsTransaction(private val clubs: List<Club>) : RealmTask("ShowPlayerHighlightsPresenter") {
        override fun doInRealm(realm: Realm) {
            val repository = ClubRepository(realm)
            val currentUser = repository.getUserInfo()

            for (club in clubs) {
                if (club.isAdmin) {
                    repository.addClubToTeams(currentUser, club)
                } else {
                    repository.addClubToLeagues(currentUser, club)
                }
            }
        }
    }

    /**
     * Builds both services from the factory, using the access token read once here and the same
     * Gson from EventGsonProvider.
     */
    constructor(view: HighlightsView?, factory: CommonFactory) : this(
            view,
            factory.serviceFactory.getRxServiceWithConverter(factory.apiHelper, EventService::class.java, factory.tokenStore.getAccessToken(), EventGsonProvider.getGson()),
            factory.serviceFactory.getRxServiceWithConverter(factory.apiHelper, Api::class.java, factory.tokenStore.getAccessToken(), EventGsonProvider.getGson()),
            factory.exceptionProcessor
    )

    companion object {
        private const val EVENT_COUNT = 1
    }

}
