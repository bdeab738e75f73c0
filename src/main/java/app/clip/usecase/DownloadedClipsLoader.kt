/*
 * Reads personal clip models from the local repository and turns each into a PersonalClip, adding
 * download details where a matching downloaded record exists. The query runs at subscription time.
 * It matches either the label values and statuses, or the single id in excludeId. Download records
 * come from a second repository, keyed by title and matched against each clip's clipId. The
 * personal clip repository is opened lazily and closed after each mapping pass, then its holder is
 * replaced, so a later subscription opens a new one.
 */
package app.clip.usecase

import app.error2.UseCase
import app.events3.ClipRepository
import app.events3.PersonalClipRepository
import inject.Provider2
import app.model.ClipModel
import app.model.ClipRecord
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.presentation.model.mapper.PersonalClipMapper
import rx.Observable
import rx.Scheduler

class DownloadedClipsLoader(
    private val provider: Provider2<PersonalClipRepository>,
    private val downloadClipRepositoryProvider: Provider2<ClipRepository>,
    scheduler: Scheduler,
    postExecutionThread: Scheduler,
    private val excludeId: String?,
    labels: List<EventLabel>,
    private val statuses: List<String>
) : UseCase(scheduler, postExecutionThread) {

    /**
     * This is a var so the finally block can swap in a new lazy holder after closing the current
     * repository.
     */
    private var repository: Lazy<PersonalClipRepository> = lazy { provider.get() }
    private val repo: PersonalClipRepository get() = repository.value
    private val labelValues:Array<String> = labels.map { it.value }.toTypedArray()

    override fun buildObservable(): Observable<List<PersonalClip>> {
        // defer delays the repository query until subscription and repeats it for each subscriber.
        return Observable.defer {
            loadClips()
        }
        .map { clips ->
            attachDownloadState(clips)
        }
    }

    private fun loadClips(): Observable<List<ClipModel>> {
        // When excludeId is set, the lookup uses findByClipId with it, and the label and status
        // filters are not applied.
        return if (excludeId == null) {
            Observable.just(repo.findByLabelsAndStatuses(labelValues, statuses.toTypedArray()))
        } else {
            Observable.just(repo.findByClipId(excludeId))
        }
    }

    private fun attachDownloadState(clips: List<ClipModel>): List<PersonalClip> {
        val result = ArrayList<PersonalClip>()
        val downloadClipRepository = downloadClipRepositoryProvider.get()
        try {
            val downloadStateById = buildDownloadStateMap(downloadClipRepository)
            clips.forEach { model ->
                val personal = PersonalClipMapper.toPersonalClip(model)
                // A clip without a matching record keeps the hdLocalPath and downloadId values the
                // mapper gave it.
                val downloadedClip = downloadStateById[personal.clipId]
                if (downloadedClip != null) {
                    personal.hdLocalPath = downloadedClip.readSubtitle()
                    personal.downloadId = downloadedClip.readTimestamp()
                }
                result.add(personal)
            }
        } finally {
            // Both repositories are closed even if mapping throws; the personal one is opened in
            // loadClips, so this pass is where it gets released.
            repo.close()
            repository = lazy { provider.get() }
            downloadClipRepository.close()
        }
        return result
    }

    private fun buildDownloadStateMap(repository: ClipRepository): Map<String, ClipRecord> =
        repository.findAll2().associateBy { it.readTitle()!! }
}
