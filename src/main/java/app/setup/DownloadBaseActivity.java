/*
 * Base activity that keeps a Realm open for its lifetime and reacts to system download-complete
 * broadcasts. onCreate opens the Realm, subscribes to the default EventBus and registers a
 * receiver, and onDestroy undoes all three. For each completed download, the receiver reads the
 * status from DownloadManager. It then either reports an event download through EventStore with a
 * toast or, when no event matches the id, updates or deletes the matching ClipRecord. Failed
 * downloads, and successful ones that reach the database step, post EventLabel.DOWNLOADED_VIDEOS
 * on the bus.
 */
package app.setup;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.R;
import com.syvonex.player.core.presentation.model.EventLabel;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.Realm;

import app.events3.ClipRepository;
import app.events3.EventStore;
import app.model.ClipRecord;
import app.model.EventModel;
import app.util.Preferences;
import errorhandling.ErrorEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import realm.ClipRealmStore;

@SuppressLint("Registered")
public class DownloadBaseActivity extends NetworkAwareActivity {

    /**
     * Used as the log tag and also handed to every ClipRealmStore this class creates.
     */
    private static final String TAG = "d";

    /**
     * System download service, looked up in onCreate; the receiver reads it through
     * getDownloadManager.
     */
    private DownloadManager downloadManager;
    private BroadcastReceiver downloadReceiver;

    /**
     * Static accessor through which the anonymous receiver reaches the private download manager.
     */
    static DownloadManager getDownloadManager(DownloadBaseActivity downloadBaseActivity) {
        return downloadBaseActivity.downloadManager;
    }


    /**
     * Static bridge used by the receiver on a failed download that matches no event with a name.
     */
    static void onDownloadFailed(DownloadBaseActivity downloadBaseActivity, long downloadId) {
        downloadBaseActivity.removeDownloadEntry(downloadId);
    }

    /**
     * Static bridge used by the receiver on a successful download that matches no event; path may
     * be null if the local URI could not be read.
     */
    static void onDownloadFinished(DownloadBaseActivity downloadBaseActivity, long downloadId, String path1) {
        downloadBaseActivity.saveDownloadedPath(downloadId, path1);
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Opened in onCreate and closed in onDestroy; the receiver checks isClosed before each use.
     */
    protected Realm realm;

    /**
     * Deletes the clip whose download id matches; an unknown id leaves the store unchanged.
     */
    private void removeDownloadEntry(long downloadId) {
        ClipRepository repository = new ClipRealmStore(realm, TAG);
        ClipRecord clipRecord = repository.findByDownloadId(downloadId);

        if (clipRecord != null) {
            repository.delete(clipRecord);
        }
    }

    /**
     * For a known download id, builds a new ClipRecord with the local path as subtitle, a
     * timestamp of 0 and the title copied from the stored clip. It replaces the stored clip with
     * it and posts it on the bus. Only the title is carried over from the stored record, and an
     * unknown id does nothing.
     */
    private void saveDownloadedPath(long downloadId, String localPath) {

        ClipRepository repository = new ClipRealmStore(realm, TAG);
        ClipRecord clip = repository.findByDownloadId(downloadId);

        if (clip != null) {

            ClipRecord clipDownload = new ClipRecord();
            clipDownload.assignSubtitle(localPath);
            clipDownload.assignTimestamp(0L);
            clipDownload.assignTitle(clip.readTitle());

            repository.replace(clipDownload);
            EventBus.getDefault().post(clipDownload);
        }
    }

    public Realm getRealm() {
        return realm;
    }

    /**
     * Any ErrorEvent posted on the default bus closes this activity; it only arrives while
     * registered, between onCreate and onDestroy.
     */
    @Subscribe
    public void logOut(ErrorEvent error) {
        Log.d(TAG, "LogOut. Class:" + getClass().getSimpleName());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called first because it sets commonFactory, exceptionLogger and messageDisplay, which
        // the migration handler and the receiver use.
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

        // On a migration failure, the Realm file is deleted, the stored tokens are cleared and the
        // Realm is opened again. A second failure is not caught.
        try {
            realm = Realm.getDefaultInstance();
            Log.d("Realm", "Realm opened in:" + this + ". Thread:" + Thread.currentThread().getId());
        } catch (RealmMigrationNeededException e) {
            Log.e(TAG, "Realm need migration");
            Realm.deleteRealm(SyvonexApplication.getInstance().getRealm());
            commonFactory.getTokenStore().clearAccessToken();
            commonFactory.getTokenStore().clearSdkTokens();
            realm = Realm.getDefaultInstance();
            Log.d("Realm", "Realm opened in:" + this + ". Thread:" + Thread.currentThread().getId());
        }
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // Handles every download-complete broadcast; ids whose query returns no row are ignored.
        downloadReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {

                    // A missing extra falls back to 0.
                    long downloadId = intent.getLongExtra(
                            DownloadManager.EXTRA_DOWNLOAD_ID, 0);

                    // Null unless the download succeeded; a null URI skips the whole success
                    // branch, including the bus post.
                    Uri uri = getDownloadManager(DownloadBaseActivity.this).getUriForDownloadedFile(downloadId);
                    String path = null;
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);

                    Cursor cursor = getDownloadManager(DownloadBaseActivity.this).query(query);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            int status = cursor.getInt(columnIndex);
                            String toastMessage = null;
                            // Paused, pending and running states fall through without a toast or
                            // bus post.
                            switch (status) {
                                case DownloadManager.STATUS_PAUSED:
                                case DownloadManager.STATUS_PENDING:
                                case DownloadManager.STATUS_RUNNING:
                                    break;
                                case DownloadManager.STATUS_SUCCESSFUL:

                                    if (uri != null) {

                                        if (realm != null && !realm.isClosed()) {

                                            try {
                                                String localUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                                                path = Uri.parse(localUri).getPath();
                                            } catch (IllegalArgumentException ex) {
                                                ex.printStackTrace();
                                            }

                                            EventStore iEventAdapter = new EventStore(realm);
                                            Preferences preferences = commonFactory.getPreferences();
                                            iEventAdapter.trackDownloadFinished(commonFactory.getMixpanel(), exceptionLogger, downloadId, preferences);
                                            // A matching event gets a completion toast with its
                                            // name; otherwise the download is treated as a clip
                                            // and its path is saved.
                                            EventModel eventModel = iEventAdapter.findDownloadById(downloadId);
                                            if (eventModel != null) {
                                                toastMessage = context.getString(R.string.message_event_downloading_completed, eventModel.getName());
                                                messageDisplay.showText(toastMessage, Toast.LENGTH_SHORT, 0);
                                            } else {
                                                onDownloadFinished(DownloadBaseActivity.this, downloadId, path);
                                            }
                                            EventBus.getDefault().post(EventLabel.DOWNLOADED_VIDEOS);

                                        }
                                    }

                                    break;
                                case DownloadManager.STATUS_FAILED:
                                    if (realm != null && !realm.isClosed()) {
                                        EventModel event = new EventStore(realm).findDownloadById(downloadId);

                                        // An event with a name yields a named error; otherwise,
                                        // including an event whose name is null, the clip record
                                        // for this id is deleted.
                                        if (event != null && event.getName() != null) {
                                            toastMessage = getString(R.string.error_event_downloading_failed_name, event.getName());
                                        } else {
                                            onDownloadFailed(DownloadBaseActivity.this, downloadId);
                                        }
                                    }

                                    // Generic message used when the Realm was closed or no named
                                    // event matched.
                                    if (toastMessage == null) {
                                        toastMessage = getString(R.string.error_event_downloading_failed);
                                    }
                                    EventBus.getDefault().post(EventLabel.DOWNLOADED_VIDEOS);
                                    // Failures always end with a toast and a bus post, even when
                                    // the Realm is closed.
                                    messageDisplay.showText(toastMessage, Toast.LENGTH_SHORT, 1);
                                    break;
                                default:
                                    Log.e(TAG, "Unsupported state occures. DownloadManger.state=" + cursor.getInt(columnIndex));
                            }
                        }
                        // Closed whether or not a row was found.
                        cursor.close();
                    }

                }
            }
        };

        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Unregisters the bus and the receiver before closing the Realm, so no later callback from
     * either reaches a closed Realm.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(downloadReceiver);
        messageDisplay.cancel();

        if (!realm.isClosed()) {
            Log.d("Realm", "Realm closed in:" + this + ". Thread:" + Thread.currentThread().getId());
            realm.close();
        }
    }
}
