/*
 * Downloads an event's videos. startDownload builds one DownloadTask for each stream type the
 * handler accepts, optionally builds a PreRollDownloader, and then requests storage permission.
 * Tasks wait in a queue until startAll runs, either at once when permission is not needed or from
 * onPermissionResult. startAll attaches a shared counting listener when several tasks are
 * expected, then starts and removes every queued task. The event field is set by startDownload and
 * read by addTask and startAll, so startDownload must come first.
 */
package app.download3;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import permissions.ActivityListener;
import analytics.EventBuilder;
import app.events.presenter.EventHandler;
import di.CommonFactory;
import app.events3.PreRollCache;
import app.util.Preferences;

import com.syvonex.player.R;
import com.syvonex.player.core.SyvonexApplicationCore;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.sdk.StreamType;

import io.realm.Realm;

import java.net.URL;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public class DownloadController {
    private static final String TAG = "e";

    /**
     * onPermissionResult ignores any callback that carries a different code.
     */
    private final int requestCode = 101;

    private final Realm realm;
    private final Preferences fileStore;
    /**
     * Tasks still expected. startDownload sets it to 1 or 3, addTask lowers it for each rejected
     * stream type, and cancelAll sets it to 0.
     */
    private volatile int pendingCount;
    private Event event;
    private Fragment fragment;
    /**
     * startAll and cancelAll both empty this queue by polling, so each task is either started or
     * destroyed once.
     */
    private Queue<DownloadTask> tasks = new ConcurrentLinkedQueue<>();
    private Context context;
    private String permission;
    private ActivityListener permissionRequester;
    private DownloadTask.InfoProvider infoProvider;
    private PreRollDownloader preRollDownloader;
    private PreRollDownloader.NotificationProvider notificationProvider;
    private CommonFactory commonFactory;
    private EventDownloadListener listener;
    private JSONObject clubInfo;

    public DownloadController(CommonFactory commonFactory,
                              Fragment fragment,
                              Realm realm,
                              Preferences fileStore,
                              DownloadTask.InfoProvider infoProvider,
                              PreRollDownloader.NotificationProvider notificationProvider) {
        // requireContext throws if the fragment is not attached when the controller is built. Only
        // the application context is kept.
        this.context = fragment.requireContext().getApplicationContext();
        this.fragment = fragment;
        this.realm = realm;
        this.fileStore = fileStore;
        this.infoProvider = infoProvider;
        this.notificationProvider = notificationProvider;
        this.commonFactory = commonFactory;
    }

    /**
     * A stream type the handler rejects lowers pendingCount, so startAll counts only the tasks
     * that exist. For example, with null playMode and one type rejected, the count goes from 3 to
     * 2.
     */
    private void addTask(CommonFactory commonFactory, StreamType streamType,
                         EventHandler<Event> handler) {
        if (handler.accepts(streamType)) {
            DownloadTask task = new DownloadTask(
                    commonFactory,
                    event,
                    new DownloadTask.FileNamer() {
                        @Override
                        public String fileNameFor(URL url) {
                            String path = url.getPath();
                            // For the URL path /media/42/clip.mp4 this returns clip.mp4.
                            return path.substring(path.lastIndexOf('/') + 1);
                        }
                    },
                    infoProvider,
                    fileStore,
                    realm,
                    handler
            );
            task.setPlayMode(streamType);
            tasks.add(task);
        } else pendingCount--;
    }

    /**
     * Tasks that startAll already started have left the queue, so this does not reach them.
     */
    private void cancelAll() {
        pendingCount = 0;
        while (!tasks.isEmpty()) {
            tasks.poll().destroy();
        }
    }

    /**
     * Remembers the permission so onPermissionResult can find its index. On TIRAMISU and later, or
     * when the permission is already granted, it starts everything and returns true. Otherwise it
     * asks through permissionRequester, or through the fragment if there is none, and returns
     * false.
     */
    private boolean requestPermission(Context context, String permission) {
        this.permission = permission;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            if (permissionRequester != null)
                permissionRequester.requestPermissions(new String[]{permission}, requestCode);
            else if (fragment != null) fragment.requestPermissions(new String[]{permission}, requestCode);
            return false;
        }
        startAll();
        return true;
    }

    public void release() {
        cancelAll();
        permissionRequester = null;
    }


    public void startAll() {
        if (context != null) {
            String message = context.getString(
                    R.string.message_event_downloading_started, event.getName());
            SyvonexApplicationCore
                    .getInstance()
                    .getCommonFactory()
                    .getToastFacade()
                    .showText(message, Toast.LENGTH_SHORT, 0);
        }
        // When two or three tasks remain, one listener is shared by all of them, so the event is
        // tracked once. A single task gets no listener and tracks the event itself.
        if (pendingCount > 1) {
            clubInfo = null;

            // Reports the download start once every task has answered.
            DownloadController.TaskListener taskListener = new DownloadController.TaskListener() {

                // A snapshot taken when startAll runs. With three tasks, the third answer, whether
                // success or failure, brings it to 0.
                private int remaining = pendingCount;

                @Override
                public void onTaskStarted(StreamType streamType, JSONObject streamInfo) {
                    remaining--;
                    // Each success overwrites the payload, so the tracked properties come from the
                    // last task that started successfully.
                    clubInfo = streamInfo;
                    if (remaining == 0 && clubInfo != null) {
                        clubInfo = new EventBuilder(commonFactory.getExceptionLogger(), clubInfo)
                                .withProperty("StreamType",
                                        analytics.StreamType.ALL.toString())
                                .build();
                        commonFactory.getMixpanel().track("DownloadVideoStarted", clubInfo);
                    }
                }

                @Override
                public void onTaskFailed(StreamType type) {
                    if (listener != null) listener.onEventFileReady(event);
                    remaining--;
                    // If the last answer is a failure, an earlier success's payload is tracked
                    // without the ALL stream type. If no task succeeded, nothing is tracked.
                    if (remaining == 0 && clubInfo != null) {
                        commonFactory.getMixpanel().track("DownloadVideoStarted", clubInfo);
                    }
                }
            };

            for (DownloadTask task : tasks) task.setTaskListener(taskListener);
        }
        // The pre-roll download starts only when at least one task was queued.
        if (!tasks.isEmpty()) {
            while (!tasks.isEmpty()) tasks.poll().start();
            if (preRollDownloader != null) preRollDownloader.start();
        }
        if (listener != null) listener.onEventDownloadStarted(event);
    }

    /**
     * Returns true only for a matching code whose results include the remembered permission. A
     * grant starts every queued task and a denial drops them.
     */
    public boolean onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != this.requestCode) return false;
        int loc = Arrays.asList(permissions).indexOf(permission);
        if (loc != -1) {
            if (grantResults[loc] == PackageManager.PERMISSION_GRANTED) startAll();
            else cancelAll();
            return true;
        }
        return false;
    }

    public void setListener(EventDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * The event is set before any task is added because addTask hands it to each task. Calling
     * this again adds more tasks to the same queue.
     */
    public void startDownload(Event event, StreamType playMode,
                              EventHandler<Event> urlResolver) {
        if (context == null) {
            Log.e(TAG, " Context == null; Cant start downloading");
            return;
        }
        this.event = event;
        if (playMode != null) {
            pendingCount = 1;
            switch (playMode) {
                case HD:
                    addTask(commonFactory, StreamType.HD, urlResolver);
                    break;
                case PANORAMIC:
                    addTask(commonFactory, StreamType.PANORAMIC, urlResolver);
                    break;
                case HIGHLIGHT:
                    addTask(commonFactory, StreamType.HIGHLIGHT, urlResolver);
                    break;
                default:
                    Log.e(TAG, "Unknown  PlayMode; PlayMode = " + playMode.name());
                    break;
            }
        } else {
            pendingCount = 3;
            addTask(commonFactory, StreamType.HD, urlResolver);
            addTask(commonFactory, StreamType.PANORAMIC, urlResolver);
            addTask(commonFactory, StreamType.HIGHLIGHT, urlResolver);
        }
        if (notificationProvider != null) {
            String preRollPath = context.getDir("pre_roll_video", Context.MODE_PRIVATE).getPath();
            preRollDownloader = new PreRollDownloader(notificationProvider,
                    preRollPath, new PreRollCache(realm), event);
        }
        requestPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Implemented by the counting listener in startAll. onTaskStarted carries the task's analytics
     * payload.
     */
    public interface TaskListener {
        void onTaskStarted(StreamType streamType, JSONObject streamInfo);

        void onTaskFailed(StreamType type);
    }

}
