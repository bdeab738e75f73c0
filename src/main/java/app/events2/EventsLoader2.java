/*
 * Loads the events for one label from the local Realm store as an RxJava observable, repairing
 * stored download records before it reads them. Each subscription opens a Realm and walks the
 * downloaded or My Clips records, checking local file paths or the DownloadManager status. Records
 * whose files are gone are deleted or retyped. handleDownloadStatus, resolveDownload and
 * removeMissingFiles report any change through the shared reloadRequired field, and each change
 * makes the loop run another pass. When a pass changes nothing, the label is queried, and the
 * mapped list is emitted once and completed. The Realm is then closed.
 */
package app.events2;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import app.error2.UseCase;
import app.events3.EventStore;
import app.model.EventModel;
import app.storage.RefreshIntervals;

import rx.functions.Func0;

import com.syvonex.player.core.presentation.model.DownloadType;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.mapper.EventMapper;
import com.syvonex.player.sdk.StreamType;

import di.CommonFactory;
import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import schedulers.BackgroundSchedulers;

public class EventsLoader2 extends UseCase {


    public static final String TAG = "g";
    private final DownloadManager downloadManager;
    public final EventLabel label;
    public final String fallbackId;
    /**
     * Public and not final, and it is only read inside queryEvents, so a value set before
     * subscribing decides whether the query is filtered by club.
     */
    public String filterId;

    /**
     * Written by the repair helpers and read by the loop in buildObservable. True means the store
     * changed during this pass, so the collected list is dropped and the whole pass runs again.
     */
    private boolean reloadRequired = false;

    /**
     * Kept in a field so the finally block can close it. It is reassigned on every subscription.
     */
    private Realm realm;

    private CommonFactory provider;

    public EventsLoader2(EventLabel label, CommonFactory provider, String filterId, String fallbackId) {
        super(BackgroundSchedulers.get(), BackgroundSchedulers.mainScheduler());
        this.label = label;
        this.filterId = filterId;
        this.fallbackId = fallbackId;
        downloadManager = provider.getDownloadManager();
        this.provider = provider;
    }


    @Override
    public Observable<List<Event>> buildObservable() {

        // defer builds a fresh OnSubscribe for each subscriber, so every subscription opens its
        // own Realm on the thread it runs on. Realm instances can't be shared across threads.
        return
                Observable.defer(new Func0<Observable<List<Event>>>() {
                    @Override
                    public Observable<List<Event>> call() {
                        Log.d(TAG,"Defer.Call. Thread: " +  Thread.currentThread().getId());
                        return Observable.create(new Observable.OnSubscribe<List<Event>>() {
                            @Override
                            public void call(Subscriber<? super List<Event>> subscriber) {

                                Log.d(TAG, "Create.Call Thread: " + Thread.currentThread().getId());
                                List<Event> events = new ArrayList<>();

                                try {
                                    // A Realm from getDefaultInstance must be closed on the thread
                                    // that opened it, and the finally block below does that
                                    // whatever way the pass ends.
                                    realm = Realm.getDefaultInstance();
                                    Log.d("Realm", "Realm opened in:" + EventsLoader2.this + ". Thread:" + Thread.currentThread().getId());

                                    EventStore eventStore = new EventStore(realm);
                                    // Set by the first record that fails, so a failure forces one
                                    // fresh pass only.
                                    boolean failedBefore = false;
                                    // Passes are repeated until no stored download had to be repaired
                                    while (true) {
                                        RealmResults<EventModel> models = null;
                                        // Makes a repeated pass start from an empty list, so no
                                        // event is collected twice.
                                        if (reloadRequired) {
                                            reloadRequired = false;
                                            events.clear();
                                        }

                                        // Picks the records to repair. My Clips labels check
                                        // MY_CLIPS records, other non-upcoming labels check
                                        // DOWNLOADED_VIDEOS records, and upcoming labels check
                                        // nothing because models stays null.
                                        if (EventStore.isMyClipsLabel(label)) {
                                            models = eventStore.eventsForLabel(EventLabel.MY_CLIPS);
                                        } else if (!EventStore.isUpcomingLabel(label)) {
                                            models = eventStore.eventsForLabel(EventLabel.DOWNLOADED_VIDEOS);
                                        }


                                        if (models != null && models.size() > 0) {
                                            // The size is read again on every iteration. After
                                            // deleteDownload, the i-- reads the same index again,
                                            // on the expectation that the deleted record drops out
                                            // of models and the next one moves into its place.
                                            for (int i = 0; i < models.size(); i++) {
                                                EventModel eventModel = models.get(i);
                                                try {
                                                    // Records with a downloaded label are checked
                                                    // through DownloadManager or their files. Any other
                                                    // record is only checked for its HD and panoramic
                                                    // files, and losing either one deletes it.
                                                    if (EventStore.isDownloadedLabel(EventLabel.Companion.fromString(eventModel.getEventLabel()))) {
                                                        long downloadId = eventModel.getDownloadId();
                                                        // A zero download id sends the record straight to
                                                        // the file check, with no DownloadManager query.
                                                        if (downloadId != 0) {
                                                            // A false result only means the DownloadManager
                                                            // status was not one of the handled cases. It is
                                                            // logged, and the pass goes on.
                                                            if (!handleDownloadStatus(eventModel, eventStore, downloadId, downloadManager)) {
                                                                Log.e(TAG, "Unexpected issue. Cant proper handle event downloading ");
                                                            }
                                                        } else {
                                                            // When nothing changes, removeMissingFiles returns
                                                            // the current reloadRequired. So a true set by an
                                                            // earlier record in this pass survives this
                                                            // assignment.
                                                            reloadRequired = removeMissingFiles(eventStore, eventModel);
                                                        }
                                                    } else {
                                                        if (eventModel.getHdLocalPath() != null) {
                                                            if (!new File(eventModel.getHdLocalPath()).exists()) {
                                                                eventStore.deleteDownload(eventModel);
                                                                i--;
                                                                continue;
                                                            }
                                                        }
                                                        if (eventModel.getPanoLocalPath() != null) {
                                                            if (!new File(eventModel.getPanoLocalPath()).exists()) {
                                                                eventStore.deleteDownload(eventModel);
                                                                i--;
                                                                continue;
                                                            }
                                                        }

                                                    }
                                                } catch (IllegalStateException e) {
                                                    e.printStackTrace();
                                                    // A failure on one record forces a fresh pass
                                                    // instead of failing the whole load. A failure
                                                    // in a later pass skips the record, so a record
                                                    // that always fails can't repeat the passes.
                                                    if (!failedBefore) {
                                                        failedBefore = true;
                                                        reloadRequired = true;
                                                    }
                                                }

                                            }
                                        }

                                        // The final query runs only on a pass that made no
                                        // repairs, so events are built from the store after every
                                        // fix has been written.
                                        if (!reloadRequired) {
                                            for (EventModel model : queryEvents(eventStore)) {
                                                Event event = EventMapper.INSTANCE.fromModel(model);
                                                if (event != null) {
                                                    if (event.getEventLabel() == EventLabel.DOWNLOADED_VIDEOS) {
                                                        // Looks up the HD, panoramic and highlight download
                                                        // records that share this event's unique id, using
                                                        // the same key scheme the store uses.
                                                        EventModel hdDownload = eventStore.findDownloadByKey(EventModel.createKey(EventLabel.DOWNLOADED_VIDEOS, model.getUniqueId(), StreamType.HD));
                                                        EventModel panoDownload = eventStore.findDownloadByKey(EventModel.createKey(EventLabel.DOWNLOADED_VIDEOS, model.getUniqueId(), StreamType.PANORAMIC));
                                                        EventModel highlightDownload = eventStore.findDownloadByKey(EventModel.createKey(EventLabel.DOWNLOADED_VIDEOS, model.getUniqueId(), StreamType.HIGHLIGHT));
                                                        if (event.getDownloadId() != 0) {
                                                            // An event that has a download id is left out when
                                                            // any of its per-stream records exists with a zero
                                                            // download id.
                                                            if ((hdDownload != null && hdDownload.getDownloadId() == 0) || (panoDownload != null && panoDownload.getDownloadId() == 0) || (highlightDownload != null && highlightDownload.getDownloadId() == 0)) {
                                                                continue;
                                                            }
                                                        }
                                                        // File.length returns 0 for a path with no file. For
                                                        // example, a 100 MB HD file plus a missing panoramic
                                                        // file reports 100 MB.
                                                        event.setDownloaded(true);

                                                        //set event size in output
                                                        long size = 0;
                                                        if (event.getHdLocalPath() != null) {
                                                            size += new File(event.getHdLocalPath()).length();
                                                        }
                                                        if (event.getPanoLocalPath() != null) {
                                                            size += new File(event.getPanoLocalPath()).length();
                                                        }
                                                        if (event.getHighlightLocalPath() != null) {
                                                            size += new File(event.getHighlightLocalPath()).length();
                                                        }
                                                        event.setFileSize(size);


                                                    } else {
                                                        // Upcoming and My Clips events are added as they
                                                        // are. Events for other labels first get their local
                                                        // download data merged in by the store.
                                                        if (!EventStore.isUpcomingLabel(label) && !EventStore.isMyClipsLabel(label)) {
                                                            eventStore.mergeLocalDownloads(event);
                                                        }
                                                    }
                                                    events.add(event);
                                                }
                                            }
                                        }

                                        // Goes back to the top of the loop, where the flag is
                                        // cleared and the list emptied before the next pass.
                                        if (reloadRequired) {
                                            continue;
                                        }

                                        // Emits exactly one list and completes. The break ends the
                                        // loop so the finally block can close the Realm.
                                        subscriber.onNext(events);
                                        subscriber.onCompleted();
                                        break;
                                    }

                                } catch (Exception e) {
                                    // Any exception other than the per-record
                                    // IllegalStateException ends the subscription with onError,
                                    // and no list is emitted.
                                    subscriber.onError(e);

                                } finally {
                                    if (realm != null && !realm.isClosed()) {
                                        realm.close();
                                        Log.d("Realm", "Realm closed in:" + EventsLoader2.this + ". Thread:" + Thread.currentThread().getId());
                                    }
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Every known download type hands off to removeMissingFiles, and its result becomes the
     * caller's new reloadRequired. An unknown type returns false, which clears reloadRequired in
     * the callers that assign it.
     */
    private boolean resolveDownload(EventStore eventStore, EventModel eventModel) {
        switch (eventModel.getDownloadType()) {
            case DownloadType.HD_DOWNLOAD:
                if (eventModel.getHdLocalPath() == null) {
                    return removeMissingFiles(eventStore, eventModel);
                }

                return removeMissingFiles(eventStore, eventModel);
            case DownloadType.PANO_DOWNLOAD:
                if (eventModel.getPanoLocalPath() == null) {
                    return removeMissingFiles(eventStore, eventModel);
                }

                return removeMissingFiles(eventStore, eventModel);
            case DownloadType.HIGHLIGHT_DOWNLOAD:
                if (eventModel.getHighlightLocalPath() == null) {
                    return removeMissingFiles(eventStore, eventModel);
                }
                return removeMissingFiles(eventStore, eventModel);
            default:
                Log.e(TAG, "Wrong download type = " + eventModel.getDownloadType());
                return false;
        }
    }

    private RealmResults<EventModel> queryEvents(EventStore eventStore) {
        // For upcoming and live-game labels, events that started before the current time minus
        // RefreshIntervals.threeHoursMillis are deleted before the query.
        if (EventLabel.UPCOMING == label || EventLabel.DISCOVER_LIVE_GAMES == label) {
            eventStore.deleteEndedEvents(label, new Date(System.currentTimeMillis() - RefreshIntervals.threeHoursMillis));
        }
        RealmResults<EventModel> models;
        // filterId wins over fallbackId. The plain label query is used only when both are null.
        if (null != filterId) {
            models = eventStore.eventsForLabelAndClub(label, filterId);
        } else if (null != fallbackId) {
            models = eventStore.searchEvents(label, fallbackId);
        } else {
            models = eventStore.eventsForLabel(label);
        }

        return models;
    }

    // Download types: 0 = HD, 1 = panoramic, 2 = highlight
    private boolean removeMissingFiles(EventStore eventStore, EventModel eventModel) {
        boolean removeHdPart = false;
        boolean removePanoPart = false;
        boolean removeHighlightPart = false;
        int downType = DownloadType.UNDEFINED_DOWNLOAD;
        boolean notExistedHdPath = false;
        boolean notExistedPanoPath = false;
        boolean notExistedHighlightPath = false;

        if (eventModel.getHdLocalPath() != null) {
            if (!new File(eventModel.getHdLocalPath()).exists()) {
                removeHdPart = true;
            } else {
                downType = DownloadType.HD_DOWNLOAD;
            }
        } else {
            notExistedHdPath = true;
        }

        if (eventModel.getPanoLocalPath() != null) {
            if (!new File(eventModel.getPanoLocalPath()).exists()) {
                removePanoPart = true;
            } else {
                downType = DownloadType.PANO_DOWNLOAD;
            }
        } else {
            notExistedPanoPath = true;
        }

        if (eventModel.getHighlightLocalPath() != null) {
            if (!new File(eventModel.getHighlightLocalPath()).exists()) {
                removeHighlightPart = true;
            } else {
                downType = DownloadType.HIGHLIGHT_DOWNLOAD;
            }
        } else {
            notExistedHighlightPath = true;
        }

        Log.d(TAG, " removeNonExistedFiles removeHdPart=" + removeHdPart + " removePanoPart=" + removePanoPart + " notExistedHdPath=" + notExistedHdPath + " notExistedPanoPath=" + notExistedPanoPath);
        // Worked example: HD file present, panoramic path set but its file missing, highlight path
        // null. removePanoPart is true and downType is HD_DOWNLOAD, so the record is retyped from
        // panoramic to HD and true is returned.
        if (removeHdPart && removePanoPart && removeHighlightPart) {
            eventStore.deleteDownload(eventModel);
        } else if (removePanoPart) {
            eventStore.changeDownloadType(eventModel, DownloadType.PANO_DOWNLOAD, downType);
        } else if (removeHdPart) {
            eventStore.changeDownloadType(eventModel, DownloadType.HD_DOWNLOAD, downType);
        } else if (removeHighlightPart) {
            eventStore.changeDownloadType(eventModel, DownloadType.HIGHLIGHT_DOWNLOAD, downType);
        } else if (!(notExistedHdPath && notExistedPanoPath && notExistedHighlightPath)) {
            return reloadRequired;
        } else {
            // All three paths are null, so the record points at no file and is deleted.
            eventStore.deleteDownload(eventModel);
        }

        return true;
    }

    /**
     * Reads the DownloadManager status for one download id and repairs the record to match it.
     * Changes are reported through reloadRequired. The return value is false only for a status
     * this method does not handle.
     */
    private boolean handleDownloadStatus(EventModel eventModel, EventStore eventStore, long eventDownloadId, DownloadManager downloadManager) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(eventDownloadId);
        Cursor cursor = downloadManager.query(query);
        try {
        if (cursor != null && cursor.getCount() > 0) {
            // Only the first row is read, because the query filters on a single id.
            cursor.moveToFirst();
            int columnStatus = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int state = cursor.getInt(columnStatus);
            switch (state) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    Uri uri = downloadManager.getUriForDownloadedFile(eventDownloadId);
                    if (uri != null) {
                        try {
                            // openDownloadedFile throws FileNotFoundException when the file is
                            // gone. Opening and closing the descriptor at once is used purely as a
                            // check that the file can still be read.
                            ParcelFileDescriptor fileDescriptor = downloadManager.openDownloadedFile(eventDownloadId);
                            try {
                                fileDescriptor.close();
                            } catch (IOException ignored) {
                            }
                            // A readable finished download is recorded through
                            // trackDownloadFinished. Setting the flag makes the loop reread the
                            // store afterwards.
                            eventStore.trackDownloadFinished(provider.getMixpanel(), provider.getExceptionLogger(), eventDownloadId, provider.getPreferences());
                            reloadRequired = true;
                        } catch (FileNotFoundException e) {
                            reloadRequired = resolveDownload(eventStore, eventModel);
                            Log.i(TAG, "File with eventDownloadId = " + eventDownloadId + " was deleted");
                        } catch (SecurityException e) {
                            // When a SecurityException blocks the check, the record is repaired
                            // from its file paths. If no repair was needed, the download is still
                            // recorded as finished.
                            reloadRequired = resolveDownload(eventStore, eventModel);
                            if (!reloadRequired) {
                                eventStore.trackDownloadFinished(provider.getMixpanel(), provider.getExceptionLogger(), eventDownloadId, provider.getPreferences());
                            }

                            Log.i(TAG, "Unexpected SecurityException occurred = " + eventDownloadId);
                        }
                    } else {
                        reloadRequired = resolveDownload(eventStore, eventModel);
                    }
                    break;
                case DownloadManager.STATUS_RUNNING:
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_PAUSED:
                    // Downloads that are still running, pending or paused are left as stored, and
                    // the flag is not changed.
                    break;
                case DownloadManager.STATUS_FAILED:
                    reloadRequired = resolveDownload(eventStore, eventModel);
                    break;
                default:
                    Log.e(TAG, "Unsupported state occures. DownloadManger.state=" + state);
                    return false;
            }

            cursor.close();
        } else {
            // A query that returns no row for the id is repaired from the file paths alone.
            reloadRequired = resolveDownload(eventStore, eventModel);
        }
        } finally {
            // Closes the cursor on every exit, including the early false return for an unknown
            // status.
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }


}
