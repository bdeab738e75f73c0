/*
 * Creates each queued team in three chained network steps: ask for a logo upload link, upload the
 * logo file to that link, then create the team using the returned file key, name and tenant. start
 * begins one chain for every container in the shared list, and each step's subscriber starts the
 * next step from onNext. A container leaves the list when its team is created or when a step
 * fails, and the view hears about it by the container's label. destroy unsubscribes everything in
 * flight and detaches the view, and after that no new step starts.
 */
package app.teams

import android.util.Log
import api.ServiceFactory
import api.TeamsApi
import api.TokenStore
import app.api.ApiHelper
import app.error2.DefaultErrorSubscriber
import app.error2.SchedulersFactory
import app.event.gson.EventGsonProvider
import app.events3.TeamRepository
import app.player.control.ErrorView
import app.player.control.Lifecycle
import app.teams2.CreateTeamUseCase
import app.teams2.GetTeamLogoUploadLinkUseCase
import app.teams2.UploadTeamImageUseCase
import app.util.ExceptionLogger
import com.syvonex.player.core.api.model.events.team.CreateTeamData
import com.syvonex.player.core.api.model.events.team.GetTeamLogoUploadLinkEntity
import com.syvonex.player.core.presentation.model.team.Team
import errorhandling.ExceptionProcessor
import java.util.concurrent.CopyOnWriteArrayList
import inject.Provider2
import di.CommonFactory

/**
 * createTeamContainer is held by reference, so this presenter removes entries from the caller's
 * own list as teams finish or fail, and hasContainers reports on that same list.
 */
class CreateTeamPresenter(
        createTeamView: CreateTeamView,
        private val tokenProvider: TokenStore,
        private val apiHelper: ApiHelper,
        private val exceptionLogger: ExceptionLogger,
        serviceGenerator: ServiceFactory,
        private val exceptionProcessor: ExceptionProcessor,
        private val schedulersFactory: SchedulersFactory,
        private val repoProvider: Provider2<TeamRepository>,
        private val createTeamContainer: MutableList<TeamDataContainer>
) : Lifecycle {


    /**
     * Built once in init; the link and create steps both call through it.
     */
    private val service: TeamsApi
    /**
     * Null after destroy; every step checks it before starting, so a callback that arrives late
     * cannot launch more work.
     */
    private var view: CreateTeamView? = null
    /**
     * In-flight use cases for each step, kept so destroy can unsubscribe them. Because the lists
     * are copy-on-write, destroy iterates a snapshot while subscriber callbacks remove entries.
     */
    private val uploadLinkUseCases = CopyOnWriteArrayList<GetTeamLogoUploadLinkUseCase>()
    private val createTeamUseCases = CopyOnWriteArrayList<CreateTeamUseCase>()
    private val uploadLogoUseCases = CopyOnWriteArrayList<UploadTeamImageUseCase>()
    /**
     * True while some queued team has been neither created nor dropped after a failure.
     */
    fun hasContainers(): Boolean {
        return !createTeamContainer.isEmpty()
    }

    /**
     * The upload key stored by applyUploadLink becomes the team's logo, so this step runs only
     * after the logo upload has emitted.
     */
    private fun createTeam(dataContainer: TeamDataContainer) {
        if (view != null) {
            val data = CreateTeamData()
            data.logo = dataContainer.imageUploadKey
            data.name = dataContainer.teamName
            data.tenant = dataContainer.tenant
            val useCase = CreateTeamUseCase(
                    service, schedulersFactory, data, repoProvider)
            createTeamUseCases.add(useCase)
            useCase.execute(CreateTeamSubscriber(view, useCase, dataContainer))
        }
    }

    /**
     * Copies the file key and URL from the link response into the container. It logs both values
     * and returns false when the response body or either field is missing, so the caller drops the
     * container instead of uploading.
     */
    private fun applyUploadLink(link: GetTeamLogoUploadLinkEntity, dataContainer: TeamDataContainer): Boolean {
        dataContainer.imageUploadKey = link.data?.fileKey
        dataContainer.imageUploadUrl = link.data?.url
        if (dataContainer.imageUploadKey == null || dataContainer.imageUploadUrl == null) {
            exceptionLogger.logToCrashlytics(IllegalStateException(
                    "Image upload error: imageUploadKey = " + dataContainer.imageUploadKey + " imageUploadUrl = " + dataContainer.imageUploadUrl))
            return false
        }
        return true
    }

    /**
     * Drops a team that cannot be finished and reports its label to the view. The list removal
     * still happens when the view is already detached.
     */
    private fun removeContainer(dataContainer: TeamDataContainer) {
        createTeamContainer.remove(dataContainer)
        if (view != null) {
            view!!.onContainerRemoved(dataContainer.label)
        }
    }

    /**
     * Precondition: the container has an image Uri with a non-null path, and applyUploadLink has
     * set the upload URL; otherwise the !! operators throw.
     */
    private fun uploadLogo(dataContainer: TeamDataContainer) {
        if (view != null) {
            val useCase = UploadTeamImageUseCase(
                    schedulersFactory, dataContainer.imagePath!!.path!!, dataContainer.imageUploadUrl!!)
            uploadLogoUseCases.add(useCase)
            useCase.execute(UploadTeamLogoSubscriber(view, useCase, dataContainer))
        }
    }

    /**
     * Pending containers stay in the shared list; only their subscriptions are dropped and the
     * view is detached.
     */
    override fun destroy() {
        for (useCase in uploadLinkUseCases) {
            useCase.unsubscribe()
        }
        uploadLinkUseCases.clear()
        for (useCase in createTeamUseCases) {
            useCase.unsubscribe()
        }
        createTeamUseCases.clear()
        for (useCase in uploadLogoUseCases) {
            useCase.unsubscribe()
        }
        uploadLogoUseCases.clear()
        view = null
    }

    /**
     * Starts one independent chain per container, and each chain requests a JPEG upload link.
     */
    override fun start() {
        if (view != null) {
            for (container in createTeamContainer) {
                val useCase = GetTeamLogoUploadLinkUseCase(
                        service, schedulersFactory, "image/jpeg")
                uploadLinkUseCases.add(useCase)
                useCase.execute(GetTeamUploadLinkSubscriber(view, useCase, container))
            }
        }
    }

    /**
     * Step one subscriber: the upload goes ahead only if both key and URL came back; otherwise the
     * container is dropped.
     */
    private inner class GetTeamUploadLinkSubscriber(view: ErrorView?, private val useCase: GetTeamLogoUploadLinkUseCase, private val dataContainer: TeamDataContainer) : DefaultErrorSubscriber<GetTeamLogoUploadLinkEntity>(view, "GetTeamUploadLinkSubscriber", exceptionProcessor) {
        override fun onNext(item: GetTeamLogoUploadLinkEntity) {
            Log.d("CreateTeamPresenter", "onNext")
            if (applyUploadLink(item, dataContainer)) {
                uploadLogo(dataContainer)
            } else {
                removeContainer(dataContainer)
                exceptionLogger.logToCrashlytics(IllegalStateException("Url for downloading team logo empty"))
            }
        }

        public override fun onCompleted() {
            super.onCompleted()
            uploadLinkUseCases.remove(useCase)
        }

        /**
         * A failed link request ends this container's chain: the use case is untracked, and the
         * container is removed and reported.
         */
        override fun onError(e: Throwable?) {
            super.onError(e)
            uploadLinkUseCases.remove(useCase)
            removeContainer(dataContainer)
        }
    }

    /**
     * Final step subscriber. On success the container is removed directly, without
     * onContainerRemoved, and the view gets the created team paired with the container's label.
     */
    private inner class CreateTeamSubscriber(view: ErrorView?, private val useCase: CreateTeamUseCase, private val dataContainer: TeamDataContainer) : DefaultErrorSubscriber<Team>(view, "CreateTeamSubscriber", exceptionProcessor, true) {
        public override fun onNext(item: Team) {
            Log.d("CreateTeamPresenter", "onNext")
            createTeamContainer.remove(dataContainer)
            val presenterView = this@CreateTeamPresenter.view
            if (presenterView != null) {
                presenterView.onTeamCreated(item, dataContainer.label)
            }
        }

        public override fun onCompleted() {
            super.onCompleted()
            createTeamUseCases.remove(useCase)
        }

        /**
         * A failed creation drops the container and reports its label as removed.
         */
        override fun onError(e: Throwable?) {
            super.onError(e)
            removeContainer(dataContainer)
        }
    }

    /**
     * Step two subscriber: any emitted item counts as a finished upload and triggers team creation
     * with the stored key.
     */
    private inner class UploadTeamLogoSubscriber(view: ErrorView?, private val useCase: UploadTeamImageUseCase, private val dataContainer: TeamDataContainer) : DefaultErrorSubscriber<Any>(view, "UploadTeamLogoSubscriber", exceptionProcessor) {
        public override fun onNext(item: Any) {
            Log.d("CreateTeamPresenter", "onNext")
            createTeam(dataContainer)
        }

        public override fun onCompleted() {
            super.onCompleted()
            uploadLogoUseCases.remove(useCase)
        }

        /**
         * A failed upload means the team is not created; the container is dropped instead.
         */
        override fun onError(e: Throwable?) {
            super.onError(e)
            uploadLogoUseCases.remove(useCase)
            removeContainer(dataContainer)
        }
    }

    /**
     * Takes the shared services from CommonFactory and forwards them to the primary constructor,
     * whose init block then runs.
     */
    constructor(
            createTeamView: CreateTeamView,
            commonFactory: CommonFactory,
            repoProvider: Provider2<TeamRepository>,
            createTeamContainer: MutableList<TeamDataContainer>
    ) : this(
            createTeamView,
            commonFactory.tokenStore,
            commonFactory.apiHelper,
            commonFactory.exceptionLogger,
            commonFactory.serviceFactory,
            commonFactory.exceptionProcessor,
            commonFactory.schedulersFactory,
            repoProvider,
            createTeamContainer
    ) {

    }


    /**
     * Runs for both constructors. It attaches the view and builds the API client with the access
     * token read once, here.
     */
    init {
        this.view = createTeamView
        service = serviceGenerator.getRxServiceWithConverter(
                apiHelper, TeamsApi::class.java, tokenProvider.getAccessToken(), EventGsonProvider.getGson()
        )
    }

    companion object
}
