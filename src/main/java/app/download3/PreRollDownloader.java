/*
 * Downloads an event's pre-roll video into a private directory with FileDownloader and keeps a
 * Realm record of each download. start either reuses an earlier file for the same URL, checks an
 * existing record, or begins a new download. startDownload binds the service with a
 * PreRollDownloadTask, whose listener reports back through updateDatabase. resumeAll passes
 * retryable records through the same status check. The foreground notification is taken again on
 * each startDownload and dropped by updateDatabase once no record is downloading.
 */
package app.download3;

import android.app.Notification;
import android.util.Log;

import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;

import app.player.control.Lifecycle;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloader;
import app.model.PersistedSession;
import app.events3.PreRollCache;
import app.util.ValidationUtils;

public class PreRollDownloader implements Lifecycle {
    final static String TAG = "g";
    /**
     * resolvePath puts this folder in front of every pre-roll file name.
     */
    private final String directory;
    final FileDownloader fileDownloader;
    private Event event;
    private NotificationProvider notificationProvider;
    /**
     * Read by the connect listener and by PreRollDownloadTask when entering the foreground.
     */
    Notification notification;
    PreRollCache repository;
    /**
     * Registered once and reused by later downloads until destroy removes it.
     */
    private FileDownloadConnectListener connectListener;

    public PreRollDownloader(NotificationProvider notificationProvider,
                             String directory, PreRollCache repository, Event event) {
        this(notificationProvider, directory, repository, event, FileDownloader.getImpl());
    }

    public PreRollDownloader(NotificationProvider notificationProvider,
                             String directory, PreRollCache repository, Event event,
                             FileDownloader fileDownloader) {
        this.event = event;
        this.repository = repository;
        this.directory = directory;
        this.fileDownloader = fileDownloader;
        this.notificationProvider = notificationProvider;
    }

    /**
     * Without an event, this downloader can only work on stored records, as resumeAll does.
     */
    public PreRollDownloader(NotificationProvider notificationProvider,
                             String directory, PreRollCache repository) {
        this(notificationProvider, directory, repository, null);
    }

    private Notification currentNotification() {
        if (notificationProvider == null) return null;
        return notificationProvider.getNotification();
    }

    // Status values are the downloader's raw status codes; -3 is "completed".
    private void handleExistingTask(PersistedSession preRollModel) {
        // Uses the downloader's live status for the recorded id and path, not the stored status.
        final byte status = fileDownloader.getStatus(
                preRollModel.getDownloadId(), preRollModel.getLocalPath());

        switch (status) {
            case -3:
                Log.d(TAG, "Skipping downloading; PreRoll " + preRollModel.getPreRollUrl() + " already exists; FileDownloadStatus.completed; ");
                break;
            // These codes leave the record untouched, as the log says.
            case 1:
            case 2:
            case 3:
            case 6:
            case 10:
                Log.d(TAG, "PreRoll " + preRollModel.getPreRollUrl() + " already exists; Skipping download;");
                break;
            case -1:
            case 0:
                // For -1 or 0, the download restarts under the old file name with one more retry,
                // so a record with 3 retries restarts with 4.
                String path = preRollModel.getLocalPath();
                String fileName = path.substring(path.lastIndexOf('/') + 1);
                Log.d(TAG, " restart downloading path = " + preRollModel.getLocalPath() + " fileName=" + fileName);
                startDownload(preRollModel.getPreRollUrl(), fileName, 1,
                        preRollModel.getRetryTimes() + 1);
                break;
            default:
                Log.w(TAG, "Skipping downloading; Undefined status = " + status);
                break;
        }
    }

    /**
     * Stops when there is no notification, since both the connect listener and the task need one
     * to enter the foreground. The task runs once the service is bound.
     */
    private void startDownload(final String url, String fileName, int status, int retryTimes) {
        notification = currentNotification();
        if (notification == null) {
            Log.e(TAG, " Can't start loading; downloaderNotification == null");
            return;
        }
        final String path = resolvePath(fileName);
        if (connectListener == null) {
            connectListener = new FileDownloadConnectListener() {
                @Override
                public void connected() {
                    Log.d(TAG, " connected ");
                    // Uses id 100, the same id as PreRollDownloadTask, so both calls refer to one
                    // notification.
                    fileDownloader.startForeground(100, notification);
                }

                @Override
                public void disconnected() {
                    Log.d(TAG, " disconnected ");
                }
            };
            fileDownloader.addServiceConnectListener(connectListener);
        }
        fileDownloader.bindService(new PreRollDownloadTask(this, url, path, retryTimes, status));
    }

    /**
     * Opens and closes its own default Realm on each call rather than using repository, because a
     * Realm instance is tied to the thread that opened it.
     */
    final void updateDatabase(BaseDownloadTask task, String url, String path, int status, int retryTimes) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            Log.d("Realm", "Realm opened in:" + this + ". Thread:" + Thread.currentThread().getId());
            PreRollCache preRollCache = new PreRollCache(realm);
            RealmResults<PersistedSession> preRollInProcess = preRollCache.findDownloading();
            if (preRollInProcess != null) {
                int taskId = task.getId();
                for (int i = 0; i < preRollInProcess.size(); i++) {
                    PersistedSession model = preRollInProcess.get(i);
                    if (model.getDownloadId() == taskId) {
                        Log.d(TAG, " UpdateDatabase retryTimes = " + retryTimes + " task.getId()=" + task.getId());
                        preRollCache.savePreRoll(new PersistedSession(url, path, task.getId(), status, retryTimes));
                    } else {
                        Log.d(TAG, " UpdateDatabase skipped retryTimes = " + retryTimes + " task.getId()=" + task.getId());
                    }
                }
                // Queries again after the writes and drops the foreground state only when no
                // downloading record is left.
                RealmResults<PersistedSession> preRollLeft = preRollCache.findDownloading();
                if (preRollLeft == null || preRollLeft.size() == 0) {
                    Log.d(TAG, " fileDownloader.stopForeground(true); ");
                    fileDownloader.stopForeground(true);
                }
            } else {
                Log.d(TAG, "preRollInProcess == null; fileDownloader.stopForeground(true); ");
                fileDownloader.stopForeground(true);
            }
        } finally {
            if (realm != null && !realm.isClosed()) {
                realm.close();
                Log.d("Realm", "Realm closed in:" + this + ". Thread:" + Thread.currentThread().getId());
            }
        }

    }


    @Override
    public void destroy() {
        if (connectListener != null) {
            fileDownloader.removeServiceConnectListener(connectListener);
            connectListener = null;
        }
    }

    /**
     * For example, directory /dir and name 12345.mp4 give /dir/12345.mp4.
     */
    public String resolvePath(String fileName) {
        return directory + File.separator + fileName;
    }

    public void resumeAll() {
        // Only records whose live status is -1 or 0 are restarted.
        RealmResults<PersistedSession> resultPendings = repository.findRetryable();
        if (resultPendings != null && resultPendings.size() > 0) {
            for (PersistedSession preRollModel : resultPendings)
                handleExistingTask(preRollModel);
        }
    }

    /**
     * Needs an event. A blank or missing pre-roll URL ends here.
     */
    @Override
    public void start() {
        String preRoll = PreRollCache.getPreRollPath(event, EventLabel.DOWNLOADED_VIDEOS);
        if (!ValidationUtils.hasVisibleText(preRoll)) {
            Log.i(TAG, "Nothing to download; Url == null");
            return;
        }
        // The new name is the current time in milliseconds plus the URL's extension. For example,
        // a URL ending in .mp4 gives 12345.mp4.
        StringBuilder fileSquash = new StringBuilder();
        long currentTimeMillis = System.currentTimeMillis();
        fileSquash.append(currentTimeMillis);
        String extension = preRoll.substring(preRoll.lastIndexOf('.'));
        fileSquash.append(extension);
        // Branches on how many records findLocalByUrl returns: none, exactly one, or more than
        // one.
        RealmResults<PersistedSession> prevSameFileDownload = repository.findLocalByUrl(preRoll);
        if (prevSameFileDownload == null || prevSameFileDownload.size() == 0) {
            Realm realm = null;
            try {
                realm = Realm.getDefaultInstance();
                Log.d("Realm", "Realm opened in:" + this + ". Thread:" + Thread.currentThread().getId());
                // A second lookup on a fresh Realm uses findByUrl rather than findLocalByUrl.
                PreRollCache repository = new PreRollCache(realm);
                RealmResults<PersistedSession> resultPendings = repository.findByUrl(preRoll);
                if (resultPendings != null && !resultPendings.isEmpty()) {
                    // Reuse the file of an earlier download of the same URL under a new name.
                    PersistedSession preRollModel = resultPendings.get(0);
                    // Copies the fields into a new object so the path can be changed without
                    // editing the managed object from the query.
                    PersistedSession detachedPreRollModel = new PersistedSession(preRollModel.getPreRollUrl(),
                            preRollModel.getLocalPath(), preRollModel.getDownloadId(), preRollModel.getDownloadStatus(), preRollModel.getRetryTimes());
                    final File preRollOldFileName = new File(detachedPreRollModel.getLocalPath());
                    final File preRollNewFileName = new File(resolvePath(fileSquash.toString()));
                    preRollOldFileName.renameTo(preRollNewFileName);
                    detachedPreRollModel.setLocalPath(preRollNewFileName.getAbsolutePath());
                    repository.deleteFile(preRollOldFileName, fileDownloader);
                    repository.savePreRoll(detachedPreRollModel);
                    return;
                }
            } finally {
                if (realm != null && !realm.isClosed()) {
                    realm.close();
                    Log.d("Realm", "Realm closed in:" + this + ". Thread:" + Thread.currentThread().getId());
                }
            }
            // With no earlier record, a new download starts with status 1 and zero retries.
            startDownload(preRoll, fileSquash.toString(), 1, 0);
        } else if (prevSameFileDownload.size() == 1) {
            PersistedSession preRollModel = prevSameFileDownload.get(0);
            // A stored -1 starts over from zero retries under a new name. Any other stored status
            // goes to the live status check.
            if (preRollModel.getDownloadStatus() == -1) {
                Log.w(TAG, "Download status error; Trying reload pre roll again");
                startDownload(preRoll, fileSquash.toString(), 1, 0);
            } else
                handleExistingTask(preRollModel);
        } else {
            Log.i(TAG, "PreRoll " + preRoll + " already exists; Skipping download");
            // Throws rather than choosing one of several records for the same URL.
            throw new IllegalStateException("Multiple entries PreRollModel in database for one URL");
        }
    }

    /**
     * A null notification stops startDownload.
     */
    public interface NotificationProvider {
        Notification getNotification();
    }
}
