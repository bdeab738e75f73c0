/*
 * Records a clip from a playing stream and turns it into a saved personal clip. prepareRecording
 * shows the mode buttons in PREPARE state. startRecording picks a stream type, creates a
 * timestamped output file under a per-event directory and resumes the controller. It also starts a
 * once-per-second timer that stops the recording once the time limit is passed. stopRecording
 * stores the end offset and moves to SAVING; restoreState rebuilds offsets and the file, then
 * generates thumbnails, and onThumbnails shows a preview. updateClip then saves the clip directly,
 * or first merges a cached or freshly downloaded pre-roll in front of it. outputFile, the offsets
 * and recordingState are shared by every step, and background download and merge callbacks post
 * their UI work through the handler.
 */
package app.prefs;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.R;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.PersonalClip;
import com.syvonex.player.core.presentation.model.mapper.PersonalClipMapper;
import com.syvonex.player.sdk.SyvonexPlayerController;
import com.syvonex.player.ui.event.player.PlayerControlsViewModel;
import com.syvonex.player.ui.event.player.PlayerRecordingState;

import io.realm.RealmResults;
import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import analytics.EventBuilder;
import analytics.StreamType;
import analytics2.ClipRecordingFailedEvent;

import app.alletor.PlaybackCallbacks;
import app.alletor.StatusListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import app.events.presenter.ThumbnailGenerator;
import app.events.presenter.ThumbnailItem;
import app.events3.PersonalClipRepository;
import app.events3.PreRollCache;
import app.model.PersistedSession;
import app.storage.BitmapCache;
import app.storage.ToastFacade;
import app.util.AppUtils;
import app.util.CameraTypeUtils;
import app.util.ExceptionLogger;

import app.merge.MergeListener;
import app.merge.MergeTask;

import permissions.ActivityListener;
import permissions.PermissionHelper;

import inject.Provider2;

import org.json.JSONObject;

import di.CommonFactory;

/**
 * Acts as both thumbnail listener and callback, so the thumbnail generator it creates reports back
 * to this same object.
 */
public class ClipRecorder implements ThumbnailGenerator.ThumbnailListener, ThumbnailGenerator.ThumbnailCallback,
        CutClipPresenter {

    /**
     * Log tag for this class's messages; the Realm open and close messages use their own "Realm"
     * tag instead.
     */
    public static final String TAG = "c";
    /**
     * Built with no arguments, so it posts to the looper of the thread that constructs the
     * recorder. The download and merge callbacks go through it to touch the listener and views
     * there.
     */
    private final Handler handler = new Handler();
    /**
     * Holds each overlay id returned by addLogoOverlay, so resetRecording can remove every overlay
     * from the controller before clearing the list.
     */
    private final List<LogoOverlay> overlays = new ArrayList<>();

    private final Context context;
    private final PlayerControlsViewModel recordingController;
    private final Provider2<PersonalClipRepository> realmProvider;
    private final ToastFacade toastFacade;
    private final MixpanelAPI analytics;
    private final ExceptionLogger exceptionLogger;
    private final JSONObject params;
    private final PlayerRecordingState recordingState;
    private final Event event;
    private final PermissionHelper permissionHelper;
    private final FileDownloader downloader;
    /**
     * Player position in milliseconds when recording began. endOffset is this value plus the
     * player time elapsed at stop.
     */
    private int startOffset;
    private SyvonexPlayerController recorder;
    /**
     * Stays set after a failed attempt so retryRecording reuses the same file; only startRecording
     * clears it.
     */
    private File outputFile;
    private int endOffset;
    private PlaybackCallbacks listener;
    private com.syvonex.player.sdk.StreamType mode;
    private StatusListener overlayView;
    private ThumbnailGenerator thumbnailer;
    /**
     * Set true by a cancelled merge so that a later onComplete skips saving; onStart sets it back
     * to false.
     */
    private boolean mergeFinished;
    private MergeTask mergeTask;
    private boolean preparing = false;
    private boolean timerEnabled = true;
    private boolean stopRequested = false;
    /**
     * Download id from the FileDownloader library for the pre-roll. cancel clears that download
     * only when the id is positive and preRollFile is still set.
     */
    private int downloadId;
    private File preRollFile;
    /**
     * Ticks once per second while the controller plays. Each tick shows the remaining time and
     * stops the recording once the time limit is passed.
     */
    private final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Ends the loop once the controller is gone or paused; removeCallbacks also drops any
            // copy still queued.
            if (recorder == null || !recorder.isPlaying()) {
                handler.removeCallbacks(timerTask);
                return;
            }
            // Example: with a limit of 60000 ms and 45500 ms of player time, 14500 ms remain,
            // shown as 00:14 because toSeconds truncates.
            long remainingTimMS = CLIP_MAX_DURATION - recorder.getPlayerTime();

            if (overlayView != null) {
                overlayView.setTimerText(DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(remainingTimMS)));
            }

            // The check only fires once the remaining time is below zero, and ticks are a second
            // apart. A clip can therefore run up to about a second past the limit before it stops.
            if (remainingTimMS < 0) {
                stopRecording();
                if (overlayView != null) {
                    overlayView.onRecordTimeExpired();
                }
                return;
            }
            timerEnabled = !timerEnabled;

            // Reposts itself. startTimerUpdates removes pending copies before posting, so only one
            // loop runs at a time.
            handler.postDelayed(this, 1000);
        }
    };


    /**
     * Takes the toast, analytics and exception-logging helpers from the factory and builds a
     * permission helper for external-storage writes. The downloader is the library's shared
     * instance.
     */
    private ClipRecorder(Event event, Context context,
                         SyvonexPlayerController recorder,
                         StatusListener overlayView,
                         PlaybackCallbacks listener,
                         ActivityListener activityListener,
                         PlayerControlsViewModel recordingController,
                         Provider2<PersonalClipRepository> realmProvider,
                         CommonFactory commonFactory, JSONObject params,
                         PlayerRecordingState recordingState) {
        this.event = event;
        this.context = context;
        this.recorder = recorder;
        this.overlayView = overlayView;
        this.listener = listener;
        this.recordingController = recordingController;
        this.realmProvider = realmProvider;
        this.toastFacade = commonFactory.getToastFacade();
        this.analytics = commonFactory.getMixpanel();
        this.exceptionLogger = commonFactory.getExceptionLogger();
        this.recordingState = recordingState;
        this.params = params;
        this.permissionHelper = new PermissionHelper(context, activityListener,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, 103);


        this.downloader = FileDownloader.getImpl();
    }

    /**
     * Wraps the fragment in an ActivityListener so permission requests go through
     * Fragment.requestPermissions, and the result comes back to that fragment.
     */
    public ClipRecorder(Event event, final Fragment fragment,
                        SyvonexPlayerController recorder,
                        StatusListener overlayView,
                        PlaybackCallbacks listener,
                        PlayerControlsViewModel recordingController,
                        Provider2<PersonalClipRepository> realmProvider,
                        CommonFactory commonFactory, JSONObject params, PlayerRecordingState recordingState) {
        // The fragment's context is read once here, so the fragment must be attached at this
        // point.
        this(event, fragment.getContext(), recorder,
                overlayView,
                listener,
                new ActivityListener() {
                    @Override
                    public void requestPermissions(String[] permissions, int requestCode) {
                        fragment.requestPermissions(permissions, requestCode);
                    }
                },
                recordingController, realmProvider, commonFactory, params, recordingState);
    }


    /**
     * Downloads the pre-roll to the event's cache file. On success it records the file in the
     * cache and merges it ahead of the recording; on error the recording is saved without a
     * pre-roll.
     */
    private void downloadPreRoll(final String name, final String preRollUrl, final String outputPath) {
        Log.d(TAG, "downloadPreRoll: preRoll:" + preRollUrl);
        preRollFile = PreRollCache.getPreRollFile(context, event);
        Realm realm = null;
        //noinspection TryFinallyCanBeTryWithResources
        try {
            realm = Realm.getDefaultInstance();
            PreRollCache cache = new PreRollCache(realm);
            // A file already at the target path is deleted through the cache before downloading.
            // Otherwise the cache is trimmed instead.
            if (preRollFile.exists()) {
                cache.deleteFile(preRollFile, downloader);
            } else {
                cache.trimCache(downloader);
            }
        } finally {
            // Closing in finally releases this thread's Realm instance even when a cache call
            // throws.
            if (realm != null && !realm.isClosed()) {
                Log.d("Realm", "Realm closed in:" + this + ". Thread:" + Thread.currentThread().getId());
                realm.close();
            }
        }

        downloadId = downloader.create(preRollUrl).setPath(preRollFile.getAbsolutePath()).setListener(new FileDownloadListener() {
            @Override
            protected void completed(BaseDownloadTask task) {
                Realm realm = null;
                //noinspection TryFinallyCanBeTryWithResources
                try {
                    Log.d("Realm", "Realm opened in:" + ClipRecorder.this + ". Thread:" + Thread.currentThread().getId());
                    realm = Realm.getDefaultInstance();
                    // Stores the url, local path and download id, so the next updateClip can find
                    // this file with findByUrl instead of downloading again.
                    new PreRollCache(realm).savePreRoll(
                            new PersistedSession(preRollUrl, task.getTargetFilePath(), task.getId(), 0, 1));
                } finally {
                    if (realm != null && !realm.isClosed()) {
                        Log.d("Realm", "Realm closed in:" + this + ". Thread:" + Thread.currentThread().getId());
                        realm.close();
                    }
                }

                // Merges the downloaded file from its actual target path into outputPath under the
                // clip name.
                mergePreRoll(task.getTargetFilePath(), outputPath, name);
            }

            @Override
            protected void pending(BaseDownloadTask task, int position, int length) {
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable error) {
                Log.d(TAG, "error: ");

                // Falls back to saving the plain recording under the requested name, then hides
                // the progress dialog on the handler thread.
                saveClip(outputFile.getAbsolutePath(), name);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.hideProgressDialog();
                        }
                    }
                });
            }

            @Override
            protected void paused(BaseDownloadTask task, int position, int length) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int currentProgress, int maxProgress) {
                Log.d(TAG, "progress: downloaded " + currentProgress + " of " + maxProgress);
            }


            @Override
            protected void warn(BaseDownloadTask task) {
            }
        }).start();


    }

    /**
     * Generates thumbnails for the recorded file over the range 0 to the clip length in whole
     * seconds; the results arrive in onThumbnails. Example: offsets 12000 and 42500 give
     * toSeconds(30500) = 30.
     */
    private void generateThumbnails() {
        Log.d(TAG, "generateThumbnails for file:" + outputFile.getAbsolutePath());
        BitmapCache bitmapCache = SyvonexApplication.getInstance().getMemoryMonitor();
        thumbnailer = new ThumbnailGenerator(bitmapCache, outputFile, 0, TimeUnit.MILLISECONDS.
                toSeconds(endOffset - startOffset), this);
        // This recorder is also registered as the callback, next to being the listener passed to
        // the constructor.
        thumbnailer.setCallback(this);

        thumbnailer.start();
    }

    /**
     * Cancels any merge still running, then starts a MergeTask that writes the pre-roll followed
     * by the recording to resultPath. The listener below decides which file gets saved.
     */
    private void mergePreRoll(final String preRoll, final String resultPath, final String name) {
        Log.d(TAG, "mergePreRoll. preRoll: " + preRoll + ".resultPath:" + resultPath);
        if (mergeTask != null) {
            mergeTask.cancel(true);
        }
        mergeTask = new MergeTask(new MergeListener() {
            @Override
            public void onStart() {
                mergeFinished = false;
                // false makes the dialog determinate, because the merge reports progress through
                // onProgress.
                showProcessingMessage(false);
            }

            @Override
            public void onProgress(final int progress) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.updateProgressDialog(progress);
                        }
                    }
                });
            }

            @Override
            public void onCancelled() {
                // A cancelled merge may have left a partial result, so it is deleted if present.
                File resultFile = new File(resultPath);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.hideProgressDialog();
                        }
                    }
                });
                if (resultFile.exists()) {
                    if (!resultFile.delete()) {
                        Log.i(TAG, "Result Cut clip was not deleted");
                    }
                }
                mergeFinished = true;
            }

            @Override
            public void onError(Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.hideProgressDialog();
                        }
                    }
                });
                Log.e(TAG, "Error while merging", e);
                // A failed merge saves the original recording under the name, then removes any
                // partial merged output.
                saveClip(outputFile.getAbsolutePath(), name);

                File resultFile = new File(resultPath);
                if (resultFile.exists()) {
                    if (!resultFile.delete()) {
                        Log.i(TAG, "Result Cut clip was not deleted");
                    }
                }
            }

            @Override
            public void onComplete(String result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.hideProgressDialog();
                        }
                    }
                });
                // Skipped when onCancelled already ran for this task, so a cancelled merge is not
                // saved.
                if (!mergeFinished) {
                    saveClip(resultPath, name);
                }
                // The unmerged recording is deleted after completion whether or not saving ran,
                // because the merged file replaces it.
                if (!outputFile.delete()) {
                    Log.w(TAG, "Origin file wasn't deleted..");
                }
            }
        }, resultPath);
        Log.d(TAG, "mergePreRoll: execute");
        // Inputs in order: the pre-roll path, then the recorded file.
        mergeTask.execute(preRoll, outputFile.getAbsolutePath());
    }


    /**
     * Returns true only when storage permission is granted, both directories exist or can be made,
     * a mode is set and the output file exists. Without permission it just returns false and asks
     * for nothing here.
     */
    private boolean prepareRecordingFile() {
        if (permissionHelper.isGranted()) {
            Log.d(TAG, "Permission was granted..Check file accessibility");

            File externalStorageDirectory = AppUtils.getStorageDirectory();
            if (!externalStorageDirectory.exists()) {
                if (!externalStorageDirectory.mkdirs()) {
                    Log.e(TAG, "Can't create directory" + externalStorageDirectory.getAbsolutePath());
                    return false;
                }
            }
            // Per-event subdirectory named after the event's unique id.
            File storageDirectory = new File(externalStorageDirectory.getAbsolutePath(), event.getUniqueId());
            if (!storageDirectory.exists()) {
                if (!storageDirectory.mkdir()) {
                    Log.e(TAG, "Can't create directory" + storageDirectory.getAbsolutePath());
                    return false;
                }
            }

            Log.d(TAG, "prepareToRecording: " + recordingState);
            Log.d(TAG, "prepareToRecording: " + (mode == null ? "NULL" : mode) + "SyvonexProcessor:" + recorder);
            // With no stream type chosen there is nothing to record, so cancel resets the UI and
            // the recording state.
            if (mode == null) {
                cancel();
                return false;
            }

            // This local suffix shadows the field. Stream types other than HD and PANORAMIC leave
            // it empty.
            String mode = "";
            switch (this.mode) {
                case HD:
                    mode = "hd";
                    break;
                case PANORAMIC:
                    mode = "pano";
                    break;
                default:
                    break;
            }
            // Slashes and percent signs become underscores so the event name can be used as a file
            // name, e.g. "A/B 50%" becomes "A_B 50_".
            String filename = event.getName().replaceAll("[/%]", "_");

            //In case of retry recording process, we should not create new file.
            if (outputFile == null) {
                // Produces a name such as <name>_<currentMillis>_pano.mp4 inside the event
                // directory.
                outputFile = new File(storageDirectory, filename + "_" + System.currentTimeMillis() + "_" + mode + ".mp4");
                // Saved in the recording state so restoreState can reopen the same file later.
                recordingState.setFilename(outputFile.getAbsolutePath());
            }
            // A file that survives from a retry is kept as it is; a new one is created empty.
            if (!outputFile.exists()) {
                try {

                    if (!outputFile.createNewFile()) {
                        Log.e(TAG, "Can't create file" + outputFile.getAbsolutePath());
                        return false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            Log.d(TAG, "Pano clipping. file: " + outputFile.getAbsolutePath());
            return true;
        } else {
            Log.d(TAG, "Permission wasn't granted.. Trying to retrieve");
            return false;
        }
    }

    /**
     * Maps the event, offsets, path and name to a PersonalClip and stores it through the
     * repository, which is closed in every case. After that it resets the UI on the handler thread
     * and reports the clip to the listener. Any exception goes to onError and ends the method.
     */
    private void saveClip(String path, String name) {
        final File file = new File(path);
        PersonalClipRepository repository = realmProvider.get();
        PersonalClip savedClip = null;
        //noinspection TryFinallyCanBeTryWithResources
        try {
            final PersonalClip rxPersonalClip = PersonalClipMapper.INSTANCE.toPersonalClip(event, startOffset, endOffset, path, name);
            // savedClip is set before add(); a failed mapping or add returns before the check below.
            savedClip = rxPersonalClip;
            repository.add(PersonalClipMapper.INSTANCE.toModel(rxPersonalClip));
        } catch (Exception e) {
            e.printStackTrace();
            onError();
            return;
        } finally {
            repository.close();
        }
        AppUtils.checkNotNull(savedClip, "Clip is null during clipping for eventId:" + event.getUniqueId());
        // Clears the recording state on the calling thread, before the posted UI reset runs.
        recordingState.reset();
        final PersonalClip finalSavedClip = savedClip;
        handler.post(new Runnable() {
            @Override
            public void run() {
                resetState();
                if (listener != null) {
                    listener.onClipCreated(finalSavedClip, file.getAbsolutePath());
                }
                if (overlayView != null) {
                    overlayView.onRecordingFinished();
                }
            }
        });
    }

    /**
     * Shows the processing dialog on the handler thread if a listener and context are still
     * present. The updateClip download path passes true because it has no progress to show; the
     * merge passes false.
     */
    private void showProcessingMessage(final boolean indeterminate) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    if (ClipRecorder.this.context != null) {
                        String title = ClipRecorder.this.context.getString(R.string.cut_clip_message_processing);
                        String message = ClipRecorder.this.context.getString(R.string.cut_clip_message_please_wait);
                        listener.showProgressDialog(title, message, indeterminate);
                    }
                }
            }
        });
    }

    /**
     * Removing first keeps a single timer loop even if recording starts again while a tick is
     * queued.
     */
    private void startTimerUpdates() {
        handler.removeCallbacks(timerTask);
        handler.post(timerTask);
    }

    @Override
    public void setPlayer(SyvonexPlayerController controller) {
        this.recorder = controller;
    }

    /**
     * Enters PREPARE and shows the mode buttons; recording itself starts only when a mode is
     * chosen through startRecording. A mode from an earlier run is kept.
     */
    @Override
    public void prepareRecording() {
        resetState();
        preparing = true;
        recordingState.setRecordingProcessState(PlayerRecordingState.RecordingProcessState.PREPARE);
        // Tells the view model about the PREPARE state before the overlay is changed.
        recordingController.onRecordingStateChanged(recordingState);
        if (mode == null) {
            mode = recordingState.getRecordMode();
        }
        if (overlayView != null) {
            overlayView.setRecordingFrameVisibility(View.VISIBLE);
            overlayView.setModeButtonsVisibility(View.VISIBLE);
            overlayView.setTimerVisibility(View.GONE);
            overlayView.setRequestedOrientation(11);
            overlayView.setRecordButtonText(context.getString(R.string.message_start_recording));
        }
    }

    @Override
    public void startRecording(com.syvonex.player.sdk.StreamType streamType) {
        // Clearing the file makes prepareRecordingFile create a new timestamped one;
        // retryRecording goes straight to startRecordingInternal and keeps the old file.
        outputFile = null;
        startRecordingInternal(streamType);
    }

    private void startRecordingInternal(com.syvonex.player.sdk.StreamType streamType) {
        mode = streamType;
        recordingState.setRecordMode(streamType);
        if (prepareRecordingFile()) {
            recordingState.setRecordingProcessState(PlayerRecordingState.RecordingProcessState.RECORDING);
            recordingController.onRecordingStateChanged(recordingState);
            if (recorder != null) {

                // If fewer than the minimum clip length plus one second remain, playback jumps
                // back to exactly that margin so a minimum-length clip fits. Example with a 10000
                // ms minimum and a 600000 ms stream: the threshold is 589000, so a position of
                // 595000 jumps to 589000.
                boolean nearEndOfStream = recorder.getCurrentPosition() >= (recorder.getDuration() - MIN_CLIP_DURATION - 1000);
                if (nearEndOfStream) {
                    recorder.jumpToTimestamp(recorder.getDuration() - MIN_CLIP_DURATION - 1000);
                }
                startTimerUpdates();

                // If resume throws, the error is shown, a failure analytics event is sent, the
                // controller is paused, the timer stops and the UI is reset without recording.
                try {
                    recorder.resume();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (overlayView != null) {
                        overlayView.showError(context.getString(R.string.error_cut_clipping));
                    }
                    startPanoProcessing();
                    recorder.pause();
                    stopTimer();
                    preparing = false;
                    resetState();
                    return;
                }
                // Read after the jump and resume, so the start offset matches where the clip
                // actually begins.
                startOffset = recorder.getCurrentPosition();
                recordingState.setStartTime(startOffset);
                if (overlayView != null) {
                    overlayView.setRecordButtonText(context.getString(R.string.message_stop_recording));
                    overlayView.setPlayerControlsVisibility(View.INVISIBLE);
                    overlayView.setModeButtonsVisibility(View.GONE);
                    // The timer first shows the full limit; timerTask counts down from there.
                    overlayView.setTimerText(DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(CLIP_MAX_DURATION)));
                    overlayView.setTimerVisibility(View.VISIBLE);
                }
            } else {
                // With no controller there is nothing to record, so the failure event is sent and
                // the state reset.
                startPanoProcessing();
                stopTimer();
                resetState();
            }

        } else {
            Log.e(TAG, " Recording cut clip failed;  prepareToRecording == false ");
        }
    }

    private void stopTimer() {
        handler.removeCallbacks(timerTask);
    }

    /**
     * Adds the bitmap as a logo overlay that is right-aligned with the view, but only while
     * recording. Position and size are given to the controller as fractions of the real screen
     * size.
     */
    @Override
    public void showThumbnail(Bitmap bitmap, View view) {


        if (!isRecording()) {
            Log.w(TAG, "addLogoOverlay: recording is not started.. Overlay cannot be added..");

            return;
        }
        DisplayMetrics realMetrics = new DisplayMetrics();

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(realMetrics);
        float scrWidth = realMetrics.widthPixels;
        float scrHeight = realMetrics.heightPixels;
        boolean isPortrait = AppUtils.isPortrait(context.getResources());
        float reverseFactor;
        // reverseFactor is the long side over the short side, e.g. 1920x1080 in landscape gives
        // 1.778.
        if (isPortrait) {
            reverseFactor = scrHeight / scrWidth;
        } else {
            reverseFactor = scrWidth / scrHeight;
        }
        // Example: a 200x100 bitmap with reverseFactor 1.778 gives 200 / (100 * 1.778) = 1.125.
        float aspectRatio = bitmap.getWidth() / ((float) bitmap.getHeight() * (reverseFactor));
        Log.d(TAG, "addLogoOverlay: aspectRatio:" + aspectRatio + "scrWidth: " + scrWidth + "scrHeight:" + scrHeight);

        // Example: a 108 px tall view on a 1080 px screen gives 0.1, and the width is 0.1 * 1.125
        // = 0.1125.
        float adjustedHeightNormalized = view.getHeight() / (scrHeight);
        if (!(aspectRatio <= 0)) {
            float adjustedWidthNormalized = adjustedHeightNormalized * aspectRatio;
            Log.d(TAG, "addLogoOverlay: width:" + adjustedWidthNormalized + ". height:" + adjustedHeightNormalized);
            try {

                // The right edge as a fraction minus the overlay width, e.g. 1900 / 1920 - 0.1125
                // = 0.877.
                float left = (view.getRight() / (scrWidth)) - adjustedWidthNormalized;
                float top = view.getTop() / (scrHeight);
                // The point's y is top plus height, meaning the overlay's lower edge in normalized
                // units. The id is kept so resetRecording can remove the overlay.
                int overlayId = recorder.addLogoOverlay(bitmap, new PointF(left, top + adjustedHeightNormalized),
                        new PointF(adjustedWidthNormalized, adjustedHeightNormalized));
                overlays.add(new LogoOverlay(bitmap, overlayId));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "addLogoOverlay: wrong aspectRatio:" + aspectRatio + "scrWidth: " + scrWidth + "scrHeight:" + scrHeight);
            Log.w(TAG, "addLogoOverlay:  logoWidth:" + bitmap.getWidth() + ". Height:" + bitmap.getHeight());
        }
    }

    /**
     * Uses the same size calculation as showThumbnail and also adds an overlay. Here it is
     * anchored at the view's left edge, with top divided by screen height times reverseFactor.
     */
    @Override
    public void hideThumbnail(Bitmap bitmap, View view) {

        if (!isRecording()) {
            Log.w(TAG, "addLogoOverlay: recording is not started.. Overlay cannot be added..");

            return;
        }
        DisplayMetrics realMetrics = new DisplayMetrics();

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(realMetrics);
        float scrWidth = realMetrics.widthPixels;
        float scrHeight = realMetrics.heightPixels;
        boolean isPortrait = AppUtils.isPortrait(context.getResources());
        float reverseFactor;
        if (isPortrait) {
            reverseFactor = scrHeight / scrWidth;
        } else {
            reverseFactor = scrWidth / scrHeight;
        }
        float aspectRatio = bitmap.getWidth() / ((float) bitmap.getHeight() * (reverseFactor));
        Log.d(TAG, "addLogoOverlay: aspectRatio:" + aspectRatio + "scrWidth: " + scrWidth + "scrHeight:" + scrHeight);

        float adjustedHeightNormalized = view.getHeight() / (scrHeight);
        if (!(aspectRatio <= 0)) {
            float adjustedWidthNormalized = adjustedHeightNormalized * aspectRatio;
            Log.d(TAG, "addLogoOverlay: width:" + adjustedWidthNormalized + ". height:" + adjustedHeightNormalized);
            try {

                float left = view.getLeft() / (scrWidth);
                // Example: top 54 px on a 1080 px tall landscape screen with reverseFactor 1.778
                // gives 54 / 1920 = 0.028.
                float top = view.getTop() / (scrHeight * reverseFactor);
                int overlayId = recorder.addLogoOverlay(bitmap, new PointF(left, top + adjustedHeightNormalized),
                        new PointF(adjustedWidthNormalized, adjustedHeightNormalized));
                overlays.add(new LogoOverlay(bitmap, overlayId));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "addLogoOverlay: wrong aspectRatio:" + aspectRatio + "scrWidth: " + scrWidth + "scrHeight:" + scrHeight);
            Log.w(TAG, "addLogoOverlay:  logoWidth:" + bitmap.getWidth() + ". Height:" + bitmap.getHeight());
        }

    }

    /**
     * Recording is judged only by whether the controller is present and playing.
     */
    @Override
    public boolean isRecording() {
        return recorder != null && recorder.isPlaying();
    }

    @Override
    public void start() {
        prepareRecording();
    }

    /**
     * Refreshes the end time from the current player time before returning, so callers saving
     * state get a current value.
     */
    @Override
    public PlayerRecordingState getRecordingState() {
        if (recorder != null) {
            recordingState.setEndTime(startOffset + recorder.getPlayerTime());
        }
        return recordingState;
    }

    @Override
    public boolean stopRecording() {
        return stopRecordingInternal(false);
    }

    /**
     * When destroying is true, the minimum-length check is skipped and the state never moves to
     * SAVING, so teardown can stop a clip of any length.
     */
    private boolean stopRecordingInternal(boolean destroying) {
        Log.d(TAG, "stopRecording");
        stopRequested = destroying;
        if (recorder != null) {
            boolean nearEndOfStream = recorder.getCurrentPosition() >= (recorder.getDuration() - MIN_CLIP_DURATION);
            // A clip shorter than the minimum is refused with false and keeps recording, unless
            // the stream is near its end or teardown is under way.
            if (recorder.getPlayerTime() < MIN_CLIP_DURATION && !nearEndOfStream && !stopRequested) {
                Log.w(TAG, "Record time should at least " + TimeUnit.MILLISECONDS.toSeconds(MIN_CLIP_DURATION) + " seconds long.");
                return false;
            }
            if (!recorder.isPlaying()) {
                Log.d(TAG, "Already stopped.. Exiting");
                return false;
            }
            // Example: a start of 12000 and 30500 ms of player time give an endOffset of 42500.
            endOffset = startOffset + recorder.getPlayerTime();
            try {
                Log.d(TAG, "stopRecordingInternal: stopRecording");
                if (!destroying) {
                    recordingState.setRecordingProcessState(PlayerRecordingState.RecordingProcessState.SAVING);
                }
                recordingState.setEndTime(endOffset);

            } catch (Exception e) {
                e.printStackTrace();
                if (overlayView != null) {
                    overlayView.showError(context.getString(R.string.error_cut_clipping));
                }
                stopTimer();
                preparing = false;
                resetState();
                recordingState.reset();
                return false;
            }
            stopTimer();
        }
        preparing = false;
        if (overlayView != null) {
            overlayView.setRecordButtonText(context.getString(R.string.message_start_recording));
            overlayView.setTimerVisibility(View.GONE);
            overlayView.setModeButtonsVisibility(View.VISIBLE);
            overlayView.setRecordingFrameVisibility(View.GONE);
        }
        // The progress indicator stays visible until onThumbnails hides it, and it is not shown
        // during teardown.
        if (!destroying && overlayView != null) {
            overlayView.setProgressVisibility(android.view.View.VISIBLE);
        }
        return true;
    }

    /**
     * Stops the timer and cancels any merge. It deletes the output file when permitted and clears
     * a pending pre-roll download. Then it resets the UI and state and notifies the view model.
     */
    @Override
    public void cancel() {
        if (recorder != null) {
            Log.d(TAG, "cancel: stopRecording");
            stopTimer();
            if (mergeTask != null) {
                mergeTask.cancel(true);
            }
            if (outputFile != null && outputFile.exists()) {
                // Deletion is attempted only while storage permission is still granted.
                if (permissionHelper.isGranted()) {
                    boolean delete = outputFile.delete();
                    if (delete) {
                        Log.d(TAG, "File was deleted");
                    }
                } else {
                    Log.d(TAG, "Can't delete file after cancelling");
                }
            } else {
                Log.d(TAG, "Cancel Cut clipping. File is null or doesn't exists.");
            }
            if (downloadId > 0 && preRollFile != null) {
                downloader.clear(downloadId, preRollFile.getAbsolutePath());
                // Cleared so a second cancel does not clear the same download again.
                preRollFile = null;
            }
        }
        resetState();
        if (overlayView != null) {
            overlayView.setRecordButtonText(context.getString(R.string.message_start_recording));
            overlayView.setProgressVisibility(View.GONE);
            overlayView.onRecordingFinished();
        }
        recordingState.reset();
        recordingController.onRecordingStateChanged(recordingState);

    }

    public void onStopped() {

    }

    @Override
    public boolean isPreparing() {
        return preparing;
    }

    /**
     * Returns the UI to its idle layout and optionally clears the recording state. Overlays are
     * removed, and their list cleared, only while a controller is present.
     */
    @Override
    public void resetRecording(boolean resetState) {

        if (overlayView != null) {
            if (resetState) {
                recordingState.reset();
            }
            recordingController.onRecordingStateChanged(recordingState);
            overlayView.setRecordingFrameVisibility(View.GONE);
            overlayView.setProgressVisibility(View.GONE);
        }
        if (listener != null) {
            listener.setClipPreview(View.GONE, null);
        }
        if (recorder != null) {
            for (LogoOverlay overlay : overlays) {
                recorder.removeOverlay(overlay.overlayId);
            }
            overlays.clear();
        }
        preparing = false;
        if (overlayView != null) {
            overlayView.setPlayerControlsVisibility(View.VISIBLE);
        }

    }

    /**
     * Reuses the existing output file and mode. startRecordingInternal checks the file again,
     * finds it present and resumes recording into it.
     */
    public void retryRecording() {
        if (prepareRecordingFile()) {
            startRecordingInternal(mode);
        }

    }

    public void discardRecording() {
        recordingState.reset();
        resetState();
    }

    @Override
    public void resetState() {
        resetRecording(true);
    }

    /**
     * Runs on the handler thread: it sends the failure event, deletes the recording, shows the
     * failure message and resets the UI.
     */
    @Override
    public void onError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                startPanoProcessing();
                if (outputFile != null) {
                    if (!outputFile.delete()) {
                        Log.w(TAG, "Origin file wasn't deleted");
                    }
                }
                toastFacade.setGravity(R.string.cut_clip_failed, 1, Toast.LENGTH_SHORT);
                resetState();
                if (overlayView != null) {
                    overlayView.onRecordingFinished();
                }
            }
        });

    }

    /**
     * Sends a clip-recording-failed analytics event for this event, tagged with the PANO stream
     * type and with params attached through EventBuilder.
     */
    private void startPanoProcessing() {
        EventBuilder builder = new EventBuilder(exceptionLogger, params);
        new ClipRecordingFailedEvent(event, StreamType.PANO).sendWithAutoAttach(analytics, builder);
    }


    /**
     * Stops recording in teardown mode and cancels any merge. It then detaches the thumbnail
     * generator and drops the view and listener references.
     */
    @Override
    public void destroy() {
        Log.d(TAG, "destroy");
        stopRecordingInternal(true);
        if (mergeTask != null) {
            mergeTask.cancel(true);
        }
        if (thumbnailer != null) {
            thumbnailer.setListener(null);
            thumbnailer = null;
        }
        overlayView = null;
        // Queued handler runnables null-check these fields, so after destroy they skip the
        // listener and view calls.
        listener = null;
    }

    @Override
    public PermissionHelper getUseCase() {
        return permissionHelper;
    }

    /**
     * On the handler thread, the first thumbnail becomes the event's thumbnail and the progress
     * indicator is hidden. The listener is shown an unsaved preview clip with a generated name,
     * which only updateClip persists.
     */
    @Override
    public void onThumbnails(final List<ThumbnailItem> thumbnails) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (thumbnails.size() > 0) {
                    event.setThumbnailPath(thumbnails.get(0).file.getAbsolutePath());
                }
                if (overlayView != null) {
                    overlayView.setProgressVisibility(android.view.View.GONE);
                }
                if (listener != null) {
                    Log.d(TAG, "onThumbnailsCreated");


                    PersonalClip rxPersonalClip = PersonalClipMapper.INSTANCE.toPersonalClip(event, startOffset, endOffset, outputFile.getAbsolutePath(),
                            CameraTypeUtils.buildClipName(event, startOffset, endOffset));
                    listener.setClipPreview(android.view.View.VISIBLE, rxPersonalClip);
                }
            }
        });
    }

    /**
     * Saves directly when the event has no pre-roll. Otherwise it merges a cached pre-roll whose
     * file still exists, or downloads it and merges afterwards. The merged path replaces ".mp4"
     * with "_wpr.mp4", e.g. a_1_hd.mp4 becomes a_1_hd_wpr.mp4.
     */
    @Override
    public void updateClip(final String name, PersonalClip clip) {
        String preRoll = PreRollCache.getPreRollPath(event, EventLabel.MY_CLIPS);
        Realm realm = Realm.getDefaultInstance();
        Log.d("Realm", "Realm opened in:" + this + ". Thread:" + Thread.currentThread().getId());
        //noinspection TryFinallyCanBeTryWithResources
        try {
            if (preRoll == null) {
                saveClip(outputFile.getAbsolutePath(), name);
            } else {
                PreRollCache cache = new PreRollCache(realm);
                RealmResults<PersistedSession> preRolls = cache.findByUrl(preRoll);
                String resultPath = outputFile.getAbsolutePath().replace(".mp4", "_wpr.mp4");
                if (!preRolls.isEmpty()) {
                    String preRollPath = preRolls.get(0).getLocalPath();
                    File file = new File(preRollPath);
                    if (file.exists()) {
                        mergePreRoll(file.getAbsolutePath(), resultPath, name);
                    } else {
                        // The cache entry points at a missing file, so it is removed before
                        // downloading again.
                        cache.deleteByUrl(downloader, preRoll);
                        downloadPreRoll(name, preRoll, resultPath);
                        // true makes the dialog indeterminate, since the download reports no
                        // progress to it.
                        showProcessingMessage(true);

                    }
                } else {
                    downloadPreRoll(name, preRoll, resultPath);
                    showProcessingMessage(true);
                }
            }
        } finally {
            if (!realm.isClosed()) {
                Log.d("Realm", "Realm closed in:" + this + ". Thread:" + Thread.currentThread().getId());
                realm.close();
            }
        }
    }

    @Override
    public void onThumbnailsCreated(PersonalClip clip) {
    }

    /**
     * Rebuilds a clip after recreation in landscape only. RECORDING and SAVING both continue at
     * the thumbnail step from the saved file and offsets; PREPARE is left to the caller.
     */
    @Override
    public void restoreState(PlayerRecordingState state) {
        Log.d(TAG, "restoreState:" + state);
        if (AppUtils.isPortrait(context.getResources())) {
            Log.d(TAG, "Can't restore recording mode because device is in portrait orientation");
            resetState();
            return;
        }
        switch (state.getRecordingProcessState()) {
            // Falls through to SAVING: recording is not resumed, and both states go on to
            // thumbnail generation.
            case RECORDING:

            case SAVING:
                if (overlayView != null) {
                    if (state.getRecordingProcessState() == PlayerRecordingState.RecordingProcessState.RECORDING) {
                        overlayView.setRecordingFrameVisibility(android.view.View.VISIBLE);
                    }
                    overlayView.setModeButtonsVisibility(android.view.View.VISIBLE);
                    overlayView.setTimerVisibility(android.view.View.GONE);
                    overlayView.setTimerVisibility(android.view.View.GONE);
                    overlayView.setModeButtonsVisibility(android.view.View.VISIBLE);
                    overlayView.setRecordingFrameVisibility(android.view.View.GONE);
                }
                // The mode is restored first because prepareRecordingFile cancels when it is null.
                mode = state.getRecordMode();
                if (state.getFilename() == null) {
                    //can't restore state. Mandatory data is missed;
                    resetState();
                    return;
                }
                outputFile = new File(state.getFilename());
                startOffset = state.getStartTime();
                endOffset = state.getEndTime();

                if (overlayView != null) {
                    overlayView.setPlayerControlsVisibility(android.view.View.GONE);
                }
                // Recreates the directories or an empty file if they are missing, and generates
                // thumbnails only when that succeeds.
                if (prepareRecordingFile()) {
                    generateThumbnails();
                }

                break;

            case PREPARE:
            default:
                Log.d(TAG, "Can't restore state" + state.getRecordingProcessState() + " Please restore it by yourself.");
                break;
        }

        // Clears the passed state on every path that reaches here; the early returns above skip
        // this.
        state.reset();
    }

    /**
     * Pairs a bitmap with the overlay id the controller returned for it; resetRecording reads only
     * the id.
     */
    private class LogoOverlay {
        final Bitmap bitmap;
        final int overlayId;

        LogoOverlay(Bitmap bitmap, int overlayId) {
            this.bitmap = bitmap;
            this.overlayId = overlayId;
        }
    }
}
