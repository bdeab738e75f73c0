/*
 * Downloads one stream of an event through the system DownloadManager and reports the start to
 * analytics. start resolves the URL for the play mode. enqueueDownload then enqueues the request,
 * stores the destination file and download id, and builds the tracking payload. With an
 * InfoProvider, tracking happens at once. Without one, the task looks up the club through
 * ClubInfoPresenter and finishes in showClubInfo or onClubInfoFailed, which pass the payload to
 * the controller's listener or track it directly. setPlayMode must be called before start.
 */
package app.download3;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import analytics.Analytics;
import analytics.EventBuilder;

import app.player.control.Lifecycle;
import app.highlights.presenter.ClubInfoPresenter;
import app.highlights.presenter.ClubInfoView;
import app.events.presenter.EventHandler;
import di.CommonFactory;
import app.events3.EventStore;
import app.util.AppUtils;
import app.util.ExceptionLogger;
import app.util.Preferences;

import com.syvonex.player.core.SyvonexApplicationCore;
import com.syvonex.player.core.api.model.clubs.ClubEntity;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.sdk.StreamType;

import io.realm.Realm;

import java.io.File;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTask implements Lifecycle, ClubInfoView {


    private final String tag = DownloadTask.class.getSimpleName();

    private final FileNamer fileNamer;

    private final Event event;
    private final DownloadManager downloadManager;
    private final Preferences fileStore;
    private final Realm realm;
    private InfoProvider infoProvider;
    private EventHandler<Event> urlResolver;
    private String url;
    /**
     * Payload built by enqueueDownload when there is no InfoProvider. recordClubName completes it
     * with the club name.
     */
    private JSONObject clubInfo;

    private ExceptionLogger exceptionLogger;
    private StreamType playMode;

    public DownloadTask(CommonFactory commonFactory, Event event, FileNamer fileNamer,
                        InfoProvider infoProvider, Preferences fileStore, Realm realm, EventHandler<Event> urlResolver) {
        this.fileStore = fileStore;
        this.realm = realm;
        this.commonFactory = commonFactory;

        exceptionLogger = commonFactory.getExceptionLogger();
        this.infoProvider = infoProvider;
        this.downloadManager = commonFactory.getDownloadManager();

        this.event = event;
        this.fileNamer = fileNamer;
        this.urlResolver = urlResolver;
    }

    /**
     * Returned by enqueue. It is saved with the file and used as the key for the stored club name.
     */
    private long downloadId;

    private CommonFactory commonFactory;

    private DownloadController.TaskListener taskListener;

    private void startFromUrl(String url) {
        enqueueDownload();
    }

    /**
     * A null name becomes Undefined. The name is saved under downloadId and added to the payload,
     * which goes to the shared listener if one is attached and is tracked here otherwise.
     */
    private void recordClubName(String name) {
        if (name == null) name = "Undefined";

        Analytics.INSTANCE.saveClubName(fileStore, name, downloadId);
        clubInfo = new EventBuilder(exceptionLogger, clubInfo)
                .withProperty("ClubName", name)
                .build();
        if (taskListener != null) taskListener.onTaskStarted(playMode, clubInfo);
        else commonFactory.getMixpanel().track("DownloadVideoStarted", clubInfo);
    }

    // Reads the destination URI the request resolved to from its private field.
    private File getDestinationFile(DownloadManager.Request request) {
        // If the field holds null, uri.getPath throws NullPointerException, which enqueueDownload
        // reports as a failed task. The two reflection errors return null instead.
        try {

            Field field = DownloadManager.Request.class.getDeclaredField("mDestinationUri");

            field.setAccessible(true);

            Uri uri = (Uri) field.get(request);

            return new File(uri.getPath());

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The request is enqueued first, so downloadId is set before the store record and the club
     * name are saved.
     */
    private void enqueueDownload() {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // A URL string that Uri.parse accepted can still fail here with MalformedURLException,
            // which goes to the catch below.
            String fileName = fileNamer.fileNameFor(new URL(url));
            AppUtils.getStorageDirectory().mkdirs();
            request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_MOVIES, AppUtils.getStorageDirectory().getName() + File.separator
                            + event.getUniqueId() + File.separator + fileName);
            request.setVisibleInDownloadsUi(false);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            downloadId = downloadManager.enqueue(request);
            File file;
            // The destination is read back from the request only up to O_MR1. Later versions, or a
            // failed read, use a path under the storage directory with the same event id and file
            // name.
            if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                file = getDestinationFile(request);
            } else {
                file = null;
            }
            if (file == null) {
                file = new File(AppUtils.getStorageDirectory(), event.getUniqueId() + File.separator + fileName);
            }
            file.getParentFile().mkdirs();
            new EventStore(realm).saveDownloadCompleted(event, file, downloadId, playMode);

            // This branch tracks the event immediately and does not call taskListener. The club
            // name is taken from the payload, or stays Undefined if it is absent.
            if (infoProvider != null) {
                JSONObject info = infoProvider.createInfo();
                info = new EventBuilder(exceptionLogger, info)
                        .withProperty("SportType", event.getSportType().getName())
                        .withProperty("EventType", event.getEventType().getName())
                        .withProperty("Permission", event.getPermission().getName())
                        .build();
                info = Analytics.INSTANCE.buildEventData(playMode, new EventBuilder(exceptionLogger, info));
                commonFactory.getMixpanel().track("DownloadVideoStarted", info);
                String name = "Undefined";
                try {
                    name = info.getString("ClubName");
                } catch (JSONException ignored) {
                }
                Analytics.INSTANCE.saveClubName(fileStore, name, downloadId);
            } else {
                // Builds the payload from the event itself. Tracking waits until the club lookup
                // answers.
                clubInfo = new EventBuilder(exceptionLogger)
                        .withProperty("EventName", event.getName())
                        .withProperties(Analytics.INSTANCE.eventProperties(exceptionLogger, event))
                        .withProperty("SportType", event.getSportType().getName())
                        .withProperty("EventType", event.getEventType().getName())
                        .withProperty("Permission", event.getPermission().getName())
                        .build();
                clubInfo = Analytics.INSTANCE.buildEventData(playMode, new EventBuilder(exceptionLogger, clubInfo));
                CommonFactory navigator = SyvonexApplicationCore.getInstance().getCommonFactory();
                new ClubInfoPresenter(this, navigator, event.getClubId()).start();
            }
            // Posted after either branch, once the download is recorded.
            EventBus.getDefault().post(EventLabel.DOWNLOADED_VIDEOS);
        } catch (MalformedURLException | RuntimeException e) {
            e.printStackTrace();
            // Failure reaches the controller only when a listener is attached.
            if (taskListener != null) taskListener.onTaskFailed(playMode);
        }
    }

    @Override
    public void showError(String error) {
        Log.e(tag, error);
    }


    @Override
    public void destroy() {
    }

    public void setPlayMode(StreamType playMode) {
        this.playMode = playMode;
    }

    public void setTaskListener(DownloadController.TaskListener taskListener) {
        this.taskListener = taskListener;
    }

    @Override
    public void showClubInfoForPurpose(ClubEntity clubEntity, Object data) {

    }

    @Override
    public void showClubInfo(ClubEntity clubEntity) {
        // A missing club, or a club without attributes, is recorded as Undefined.
        if (clubEntity == null || clubEntity.getAttributes() == null) recordClubName(null);
        else recordClubName(clubEntity.getAttributes().getName());
    }

    public void onClubInfoFailed() {
        recordClubName(null);
    }

    @Override
    public void start() {
        // The resolved URL is assigned to the field here because enqueueDownload reads the field,
        // not the argument.
        startFromUrl(url = urlResolver.describe(playMode));
    }


    /**
     * Maps the resolved URL to the file name used inside the event's folder.
     */
    public interface FileNamer {
        String fileNameFor(URL url);
    }


    /**
     * Supplies a base payload. Having one skips the club lookup.
     */
    public interface InfoProvider {
        JSONObject createInfo();
    }

}
