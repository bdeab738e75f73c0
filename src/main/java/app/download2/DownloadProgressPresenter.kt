/*
 * Polls Android's DownloadManager on a Timer and reports the combined byte progress for each
 * registered id to DownloadCallback views on the main thread. registerView adds a callback, marks
 * the Realm for reopening and starts a fixed-rate task if none is running. Each tick of
 * updateProgress rebuilds a map of DownloadingEvent from the Realm event and personal clip records
 * for every registered id. applyDownloadStatus then adds each download's bytes and status to that
 * map, the views are notified, and ids whose downloads have all finished are dropped. Once no
 * views remain, destroy stops the task and closes the Realm and the timer after delays, while the
 * shared running flag lets a tick stop partway.
 */
package app.download2

import android.app.DownloadManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.events3.EventStore
import app.events3.PersonalClipRealmRepository
import app.model.EventModel
import app.player.control.Lifecycle
import realm.ClipRealmStore
import android.os.Trace
import com.syvonex.player.core.presentation.model.DownloadingEvent
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.mapper.EventMapper
import com.syvonex.player.core.presentation.model.mapper.PersonalClipMapper
import io.realm.Realm
import io.realm.RealmResults
import java.io.File
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

class DownloadProgressPresenter @JvmOverloads constructor(
    private val downloadManager: DownloadManager,
    private val timer: Timer,
    private val updateInterval: Long = 1000
) : Lifecycle {

    /**
     * The current periodic task; start cancels it before scheduling a new one.
     */
    private var task: TimerTask? = null
    /**
     * Opened lazily inside updateProgress on the timer thread and reused across ticks until a
     * reopen is requested or closeTask runs.
     */
    private var realm: Realm? = null
    /**
     * Touched only inside updateProgress and rebuilt from scratch each tick. Keys are event
     * uniqueIds or registered clip ids.
     */
    private val downloadingEvents: HashMap<String, DownloadingEvent> = HashMap()
    /**
     * Set to true by every tick and to false by destroy; the event loop checks it so a tick in
     * progress can stop early.
     */
    private val running = AtomicBoolean(false)
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Concurrent map, because registerView and unregisterView change it while the timer thread
     * iterates its keys.
     */
    private val views = ConcurrentHashMap<String, DownloadCallback>()

    /**
     * Runs on the timer thread, the same thread that opens the Realm in updateProgress, so the
     * instance is closed where it was obtained.
     */
    private val closeTask : TimerTask = object : TimerTask() {
        override fun run() {
            closeRealm()
        }
    }

    private fun closeRealm() {
        realm?.takeIf { !it.isClosed }?.close()
    }

    /**
     * Set by registerView so that the next tick closes the old instance and obtains a new default
     * instance before it queries.
     */
    private val needsRealmReopen = AtomicBoolean(false)

    private fun updateProgress() {
        Trace.beginSection(TAG)
        running.set(true)

        if (needsRealmReopen.get()) {
            needsRealmReopen.set(false)
            closeRealm()
            realm = null
        }

        if (realm == null) {
            realm = Realm.getDefaultInstance()
        }
        val eventStore = EventStore(realm!!)

        // Clearing the map matters because applyDownloadStatus adds to the downloaded and total
        // counts. Without it, every tick would pile onto the sums from earlier ticks.
        downloadingEvents.clear()
        for (key in views.keys) {
            val events: RealmResults<EventModel> = eventStore.findDownloadsById(key)
            Log.d(TAG, "run: Events from DB. Key:$key .Events:${events.size}")
            for (eventModel in events) {
                //break execution if not running
                if(!running.get()) {
                    Log.d(
                        TAG,
                        "run: Exiting.."
                    )
                    Trace.endSection()
                    return
                }
                val event = EventMapper.fromModel(eventModel)
                if (event == null) {
                    Log.w(
                        TAG,
                        "run: Can not map event from this model: $eventModel"
                    )
                    continue
                }
                Log.d(
                    TAG,
                    "run: ${event.name}. ID:${event.uniqueId}. File size:${event.fileSize}" +
                            "Type:${event.downloadType} DownloadId: ${event.downloadId}"
                )
                // Several event models with the same uniqueId merge into one DownloadingEvent.
                // Example: downloads at 30/100 and 50/200 bytes give downloaded 80 and total 300.
                var downloadingEvent = downloadingEvents[event.uniqueId]
                if (downloadingEvent == null) {
                    downloadingEvent = DownloadingEvent()
                    downloadingEvents[event.uniqueId] = downloadingEvent
                }
                downloadingEvent.addOrReplaceEvent(event)
                applyDownloadStatus(event, downloadingEvent)
            }

            // After the event records, the same id is also looked up as a personal clip, and any
            // match merges into the map entry stored under that id.
            val clipRealmStore = ClipRealmStore(realm!!, TAG)
            Log.d(TAG, "update: size: ${clipRealmStore.findAll2().size}")
            val downloadClip = clipRealmStore.findClip(key)
            if (downloadClip != null) {
                val personalClipRealmRepository = PersonalClipRealmRepository(realm!!, TAG)
                val clipModel = personalClipRealmRepository.findById(key)
                if (clipModel != null) {
                    val event = PersonalClipMapper.toPersonalClip(clipModel)
                    // The clip record's readTimestamp value becomes the download id that
                    // applyDownloadStatus queries, and readSubtitle becomes hdLocalPath.
                    event.setDownloadId(downloadClip.readTimestamp())
                    event.setHdLocalPath(downloadClip.readSubtitle())
                    var downloadingEvent: DownloadingEvent? = downloadingEvents[key]
                    if (downloadingEvent == null) {
                        downloadingEvent = DownloadingEvent()
                        downloadingEvents[key] = downloadingEvent
                    }
                    downloadingEvent.addOrReplaceEvent(event)
                    applyDownloadStatus(event, downloadingEvent)
                } else {
                    Log.d(TAG, "update: clip is null")
                }
            } else {
                Log.d(TAG, "update: Download clip is null")
            }
        }
        Log.d(TAG, "update: $downloadingEvents")
        // An explicit iterator lets finished entries be removed safely while the loop walks the
        // map.
        val iterator: MutableIterator<String> = downloadingEvents.keys.iterator()
        while (iterator.hasNext()) {
            val key = iterator.next()
            val downloadingEvent = downloadingEvents[key] ?: run { Trace.endSection(); return }
            Log.d(
                TAG,
                "run: key:$key . CurrentProgress:${downloadingEvent.downloaded}. Total:${downloadingEvent.total}"
            )
            val view = views[key]
            // The view is read before a possible removal below, so the last update still reaches
            // its callback. It is null when the key is a uniqueId with no registered view, and
            // notifyView then does nothing.
            mainHandler.post { notifyView(view, key, downloadingEvent) }
            if (downloadingEvent.allDownloaded()) {
                Log.d(
                    TAG,
                    "update: All is downloaded. Removing item:$key"
                )
                // Dropping the view stops later ticks from querying this id; once views is empty,
                // the task posts destroy.
                views.remove(key)
                iterator.remove()
            }
        }
        Trace.endSection()
    }

    private fun notifyView(view: DownloadCallback?, key: String, downloadingEvent: DownloadingEvent) {
        view?.onProgressUpdated(key, downloadingEvent)
    }

    /**
     * Queries the single DownloadManager row for event.downloadId and adds its byte counts to the
     * aggregate. When the status is successful or failed it also updates the Event object. If the
     * query returns no row, nothing is added.
     */
    private fun applyDownloadStatus(event: Event, downloadingEvent: DownloadingEvent) {
        val query = DownloadManager.Query()
        query.setFilterById(event.downloadId)
        val cursor = downloadManager.query(query)
        if (cursor != null && cursor.moveToFirst()) {
            val progressIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
            val progress = cursor.getLong(progressIndex)
            val totalIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
            val total = cursor.getLong(totalIndex)

            //Event progress
            downloadingEvent.downloaded = downloadingEvent.downloaded + progress
            downloadingEvent.total = downloadingEvent.total + total

            // Event status
            val statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
            // Statuses other than successful and failed change only the progress sums above.
            when (cursor.getInt(statusIndex)) {
                DownloadManager.STATUS_SUCCESSFUL -> {
                    // On success the download id is cleared and fileSize is read from the local
                    // file chosen by downloadType; any other type leaves fileSize unchanged.
                    event.downloadId = 0
                    when (event.downloadType) {
                        1 -> {
                            event.fileSize = File(event.panoLocalPath).length()
                        }
                        2 -> {
                            event.fileSize = File(event.highlightLocalPath).length()
                        }
                        // The null check avoids File(null), which throws a NullPointerException.
                        0 -> if(event.hdLocalPath != null) {
                            event.fileSize = File(event.hdLocalPath).length()
                        }
                    }
                }

                DownloadManager.STATUS_FAILED -> {
                    event.downloadId = 0
                    event.setDownloaded(false)
                }
            }
            cursor.close()
        } else {
            if (cursor != null) {
                cursor.close()
            } else {
                Log.w(
                    TAG,
                    " No processing downloads. Stopping update UI."
                )
            }
        }
    }

    /**
     * Acts only while running, so repeated calls do nothing. The Realm closes on the timer thread
     * after CLOSE_REALM_DELAY ms, and the timer is cancelled five times later on the main thread,
     * so the close task runs first.
     */
    override fun destroy() {
        if (running.get()) {
            Log.d(TAG, "destroy: ")
            running.set(false)
            task?.cancel()
            views.clear()
            timer.schedule(closeTask, CLOSE_REALM_DELAY)
            mainHandler.postDelayed({ timer.cancel() }, CLOSE_REALM_DELAY * 5L)
        }
    }

    /**
     * If another callback is stored under eventId, this view is removed from whatever id it is
     * stored under instead, and only the first such entry is removed. When no views remain, the
     * presenter is destroyed.
     */
    fun unregisterView(eventId: String, view: DownloadCallback) {
        Log.d(TAG, "enoughForMe: $eventId .View:$view")
        if (view != views[eventId]) {
            //remove by iterator
            val iterator = views.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                if (entry.value == view) {
                    Log.d(
                        TAG,
                        "enoughForMe: Remove from iterator: " + eventId + " .View: " + view
                    )
                    iterator.remove()
                    break
                }
            }
        } else {
            Log.d(TAG, "enoughForMe: Remove$view")
            views.remove(eventId)
        }
        if (views.isEmpty()) {
            destroy()
        }
        Log.d(TAG, "enoughForMe: $eventId")
    }

    val isRunning: Boolean
        get() = running.get()

    /**
     * A second registration under the same id replaces the earlier callback.
     */
    fun registerView(eventId: String, view: DownloadCallback) {
        views[eventId] = view
        needsRealmReopen.set(true)
        if (!isRunning) {
            start()
        }
    }

    override fun start() {
        Log.d(TAG, "start: ")
        // Cancelling the previous task keeps one periodic task at a time on the shared timer.
        task?.cancel()
        val newTask = object : TimerTask() {
            override fun run() {
                updateProgress()
                if (views.isEmpty()) {
                    mainHandler.post { destroy() }
                }
            }
        }
        task = newTask
        // A zero delay runs the first tick at once, and later ticks follow every updateInterval
        // ms.
        timer.scheduleAtFixedRate(newTask, 0, updateInterval)
    }

    companion object {
        /**
         * Milliseconds, the unit Timer.schedule uses.
         */
        const val CLOSE_REALM_DELAY = 10L
        private const val TAG = "LoadProgressShowingPresenter"
    }
}
