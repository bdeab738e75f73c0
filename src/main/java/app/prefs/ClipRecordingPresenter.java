/*
 * Runs the player's clip-cutting flow as a small state machine and shares one PlayerRecordingState
 * with the controls view model. prepareRecording(), also reached through start(), shows the
 * controls. startRecording() notes the start position, resumes playback and runs a countdown from
 * CLIP_MAX_DURATION once per second. stopRecording(), or the countdown running out, notes the end
 * position and sends a CreateCutClipUseCase request. RemoteCutClipSubscriber passes the new clip
 * id to the CutClipView, and updateClip() then renames the clip through RenameClipPresenter, whose
 * outcome returns through playerControlsListener. destroy() nulls the player and every view, which
 * is why each callback null-checks them.
 */
package app.prefs;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;

import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.R;
import com.syvonex.player.core.api.model.events.ClipEntity;
import com.syvonex.player.core.api.model.events.CutClipData;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.PersonalClip;
import com.syvonex.player.sdk.SyvonexPlayerController;
import com.syvonex.player.sdk.StreamType;
import com.syvonex.player.ui.event.player.PlayerControlsViewModel;
import com.syvonex.player.ui.event.player.PlayerRecordingState;
import com.syvonex.player.ui.event.player.PlayerRecordingState.RecordingProcessState;

import java.util.concurrent.TimeUnit;

import api.CutClipsApi;

import app.api.TimeoutHelper;
import app.clip.usecase.CreateCutClipUseCase;
import app.alletor.PlaybackCallbacks;
import actions.RenameClipPresenter;
import actions.RenameListener;
import app.alletor.StatusListener;
import app.error2.DefaultErrorSubscriber;
import app.error2.SchedulersFactory;
import app.error2.UseCase;
import app.event.gson.EventGsonProvider;
import app.events3.PersonalClipRepository;
import app.player.control.ErrorView;
import permissions.PermissionHandler;
import app.util.AppUtils;
import app.util.CameraTypeUtils;
import app.util.ExceptionLogger;
import app.events.presenter.EventMediaSource;

import errorhandling.ExceptionProcessor;

import inject.Provider2;

import di.CommonFactory;

/**
 * Records a cut clip from the player and creates it remotely once recording stops.
 */
public class ClipRecordingPresenter implements CutClipPresenter {

    private static final String TAG = "e";
    /**
     * new Handler() binds to the Looper of the thread that constructs the presenter, so the
     * countdown runs on that thread; constructing it on a thread without a Looper throws
     * RuntimeException.
     */
    private final Handler handler = new Handler();
    /**
     * Receives the outcome of RenameClipPresenter. Each view is null-checked because destroy()
     * sets them to null. onClipId and onRenamed end the busy state that
     * RemoteCutClipSubscriber.onNext turns on.
     */
    private final RenameListener playerControlsListener = new RenameListener() {

        @Override
        public void showError(String error) {

            if (clipCallback != null) {

                clipCallback.showError(error);
            }
        }

        @Override
        public void onClipId(String error) {

            if (recordingView != null) {

                recordingView.setExecutionInProgress(false);
            }

            if (clipCallback != null) {

                clipCallback.onSaveError(error);
            }
        }

        @Override
        public void onRenamed(PersonalClip personalClip) {

            if (recordingView != null) {

                recordingView.setExecutionInProgress(false);
            }

            if (clipCallback != null) {

                clipCallback.onClipSaved(personalClip);
            }
        }

        public void onCancelled() {

            if (clipCallback != null) {

                clipCallback.onCancelled();
            }
        }
    };
    private final Context context;
    private final SchedulersFactory schedulersFactory;
    private final ExceptionLogger logger;
    /**
     * Given to both RemoteCutClipSubscriber and RenameClipPresenter for their error handling.
     */
    private final ExceptionProcessor clipsRepository;
    private final TimeoutHelper timeoutHelper;
    private final Provider2<PersonalClipRepository> clipsLoader;
    private Event event;
    private SyvonexPlayerController player;
    private PlaybackCallbacks clipListener;
    private PlayerControlsViewModel recordingView;
    private PlayerRecordingState recordingState;
    private StatusListener controlsView;
    /**
     * Start and end of the clip in player milliseconds; startCutClipUseCase() sends them truncated
     * to whole seconds, and restoreState() can set them from a saved state.
     */
    private int clipStartPosition;
    private int clipEndPosition;
    /**
     * The latest create request; it is unsubscribed before a new one starts and in destroy(), so
     * only one request at a time reports back.
     */
    private UseCase createCutClipSubscription;
    /**
     * The latest rename; it is destroyed before a new rename starts and in destroy().
     */
    private RenameClipPresenter remoteCutClipSubscription;
    private CutClipView clipCallback;
    /**
     * Player position when recording began, read by the countdown and by the minimum-length check;
     * clipStartPosition is read again after resume() and may differ from it.
     */
    private int recordingStartPosition = 0;
    /**
     * Set only after resume() succeeds and cleared by stopRecordingInternal(); the countdown ends
     * on its first run that finds it false.
     */
    private boolean isRecordingActive = false;
    private boolean isPreparing = false;
    private boolean ticking = true;
    /**
     * Each run works out the time left from the player position instead of counting ticks, so a
     * paused or seeking player shows the real remainder. Example: CLIP_MAX_DURATION of 120000 ms,
     * a start of 10000 and a position of 70000 give a delta of 60000, shown as 01:00.
     */
    private final Runnable tickRunnable = new Runnable() {

        @Override
        public void run() {

            if (player != null && isRecordingActive) {

                long delta = CLIP_MAX_DURATION - (player.getCurrentPosition() - recordingStartPosition);

                if (controlsView != null) {

                    String timerText = DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(
                            delta));
                    controlsView.setTimerText(timerText);
                }

                // Once more than CLIP_MAX_DURATION has been recorded, the clip is stopped and
                // sent. stopRecordingInternal() removes pending ticks, but the post below queues
                // this runnable again, and that next run finds isRecordingActive false and ends
                // the chain.
                if (delta < 0L) {

                    stopRecording();

                    if (controlsView != null) {

                        controlsView.onTimeout();
                    }
                }

                ticking = !ticking;
                handler.postDelayed(this, 1000L);
            } else {

                handler.removeCallbacks(tickRunnable);
            }
        }
    };
    /**
     * Built once in the constructor and shared by the create request and every
     * RenameClipPresenter.
     */
    private CutClipsApi cutClipsApi;

    /**
     * Only stores collaborators and builds the API; nothing is shown or started until
     * prepareRecording() or start() is called.
     */
    public ClipRecordingPresenter(Context context, CommonFactory factory, SyvonexPlayerController player,
                                  Event event, StatusListener controlsView, PlaybackCallbacks playbackCallbacks,
                                  PlayerControlsViewModel viewModel, CutClipView clipCallback,
                                  Provider2<PersonalClipRepository> clipsLoader) {
        this.context = context;
        this.schedulersFactory = factory.getSchedulersFactory();

        this.player = player;
        this.event = event;
        this.controlsView = controlsView;
        this.clipListener = playbackCallbacks;
        this.clipCallback = clipCallback;
        this.clipsLoader = clipsLoader;
        this.recordingView = viewModel;

        this.recordingState = new PlayerRecordingState();

        timeoutHelper = factory.getTimeoutHelper();
        logger = factory.getExceptionLogger();

        clipsRepository = factory.getExceptionProcessor();

        // The access token is fetched once, here at construction.
        cutClipsApi = factory.getServiceFactory()
                .getRxServiceWithConverter(factory.getApiHelper(), CutClipsApi.class, factory.getTokenStore()
                                   .getAccessToken(), EventGsonProvider.INSTANCE.selectGson(false));
    }

    /**
     * Removing before posting keeps a single tick chain even if recording is started twice.
     */
    private void startTicker() {

        handler.removeCallbacks(tickRunnable);
        handler.post(tickRunnable);
    }

    private void stopTicker() {

        handler.removeCallbacks(tickRunnable);
    }

    /**
     * Milliseconds since recordingStartPosition; negative if the player moved back before the
     * start.
     */
    private int getRecordedDuration(SyvonexPlayerController player, int recordingStartPosition) {

        return player.getCurrentPosition() - recordingStartPosition;
    }

    /**
     * Only logs when recordingView is null. Otherwise it publishes RECORDING first, so the view
     * shows the new state even if the start then fails and resets it.
     */
    private void startRecordingInternal(final StreamType mode) {

        if (recordingView != null) {

            recordingState.setRecordingProcessState(RecordingProcessState.RECORDING);
            recordingState.setRecordMode(mode);
            recordingView.onRecordingStateChanged(recordingState);

            if (player != null) {

                // Keeps at least MIN_CLIP_DURATION plus one second of playback after the start.
                // Example: a duration of 600000 ms gives a limit of 597000, so from position
                // 598500 the player jumps back to 597000.
                boolean tooFarMatters = player.getCurrentPosition() >= player.getDuration() - MIN_CLIP_DURATION - 1000L;

                if (tooFarMatters) {

                    player.jumpToTimestamp(player.getDuration() - MIN_CLIP_DURATION - 1000L);
                }

                // Started before isRecordingActive is set. handler.post queues the first tick,
                // which runs after this method returns when it is called on the handler's thread,
                // and the failure path below removes it.
                startTicker();

                try {

                    recordingStartPosition = player.getCurrentPosition();
                    player.resume();

                    isRecordingActive = true;
                } catch (Exception ex) {

                    ex.printStackTrace();

                    if (controlsView != null) {

                        controlsView.showError(context.getString(R.string.error_cut_clipping));
                    }

                    player.pause();
                    stopTicker();
                    this.isPreparing = false;
                    resetState();
                    return;
                }

                clipStartPosition = player.getCurrentPosition();

                // Stored in the shared state that the view model receives.
                recordingState.setStartTime(clipStartPosition);

                StatusListener uiController = controlsView;

                if (uiController != null) {

                    uiController.setMessage(context.getString(R.string.message_stop_recording));
                    uiController.setIndicatorState(View.INVISIBLE);
                    uiController.setTimerVisibility(View.VISIBLE);

                    // The timer first shows the full allowance, 120000 ms formatted as 02:00.
                    String timerText = DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(
                            CLIP_MAX_DURATION));
                    uiController.setTimerText(timerText);
                    uiController.setRecordButtonVisibility(View.VISIBLE);
                }
            } else {

                // With no player, resetState() resets the RECORDING state already pushed to the
                // view and pushes it again.
                stopTicker();
                resetState();
            }
        } else {

            Log.e(TAG, " Can't start recording clip; playerControlsViewModel = null; playMode = " + mode);
        }
    }

    /**
     * suppressError is true only when called from destroy(): it skips the minimum-length check,
     * does not pause the player and keeps the save button hidden. Returns true only after a create
     * request has been started.
     */
    private boolean stopRecordingInternal(boolean suppressError) {

        Log.d(TAG, "stopRecording");

        if (player != null) {

            // Near the end a shorter clip is allowed. Example: a start of 10000 and a position of
            // 11500 give 1500 ms, below the 2000 ms minimum, so unless playback is within 2000 ms
            // of the end the method returns false and recording goes on with the countdown
            // running.
            boolean nearEnd = player.getCurrentPosition() >= player.getDuration() - MIN_CLIP_DURATION;

            if (getRecordedDuration(player,
                                    recordingStartPosition) < MIN_CLIP_DURATION && !nearEnd && !suppressError) {

                String msg = "Record time should at least " + TimeUnit.MILLISECONDS.toSeconds(MIN_CLIP_DURATION) + " seconds long.";
                Log.w(TAG, msg);

                return false;
            }

            // A second stop returns here, after the length check, without sending another request.
            if (!isRecordingActive) {

                Log.d(TAG, "Already stopped.. Exiting");

                return false;
            }

            clipEndPosition = player.getCurrentPosition();

            try {

                Log.d(TAG, "stopRecordingInternal: stopRecording");

                // Cleared before pausing so the countdown stops on its next run even if pause()
                // throws.
                isRecordingActive = false;

                if (!suppressError) {
                    player.pause();
                    recordingState.setRecordingProcessState(RecordingProcessState.SAVING);
                }

                recordingState.setEndTime(clipEndPosition);
            } catch (Exception ex) {

                ex.printStackTrace();

                StatusListener controls = controlsView;

                if (controls != null) {

                    controls.showError(context.getString(R.string.error_cut_clipping));
                }

                // Both resetState() and recordingState.reset() run so the shared state is cleared
                // whether or not controlsView is set, because resetRecording() resets it only when
                // a view is present.
                stopTicker();
                this.isPreparing = false;
                resetState();
                recordingState.reset();

                return false;
            }

            stopTicker();
        }

        isPreparing = false;
        StatusListener uiController = controlsView;

        if (uiController != null) {

            uiController.setMessage(context.getString(R.string.message_start_recording));
            uiController.setRecordButtonVisibility(View.GONE);
            uiController.setTimerVisibility(View.VISIBLE);
            uiController.setCancelVisibility(View.GONE);
        }

        if (!suppressError) {

            uiController = controlsView;

            if (uiController != null) {

                uiController.setSaveVisibility(View.VISIBLE);
            }
        }

        startCutClipUseCase();

        return true;
    }

    /**
     * Reads the record mode and builds the request before calling cancel(), because cancel()
     * resets recordingState and returns the controls to their start state.
     */
    private void startCutClipUseCase() {

        if (createCutClipSubscription != null) {

            Log.w(TAG, "Unsubscribe from CreateAlleTorUseCase; UseCase in progress;");
            createCutClipSubscription.unsubscribe();
        }

        // The mode falls back from the one saved at start to the player's current mode, and to HD
        // with a logged exception when there is no player.
        StreamType playerMode = null;

        if (recordingState.getRecordMode() != null) {

            playerMode = recordingState.getRecordMode();
        } else {

            if (player != null) {

                playerMode = player.getMode();
            } else {

                logger.logToCrashlytics(new IllegalStateException(" Undefined PlayMode during clipping; Default HD"));
                playerMode = StreamType.HD;
            }
        }

        // Start and end are sent as whole seconds, truncated, so 12999 ms becomes 12. The quality
        // string is fixed whatever playerMode is; playerMode only selects the media source
        // description.
        final CutClipData cutClipResponse = new CutClipData(CameraTypeUtils.buildClipName(event,
                                                                     clipStartPosition,
                                                                     clipEndPosition),
                                                            event.getUniqueId(),
                                                            TimeUnit.MILLISECONDS.toSeconds(clipStartPosition),
                                                            TimeUnit.MILLISECONDS.toSeconds(clipEndPosition),
                                                            "hd",
                                                            new EventMediaSource(event).describe(playerMode));

        recordingState.setRecordingProcessState(RecordingProcessState.SAVING);

        cancel();

        CreateCutClipUseCase localCutUseCase = new CreateCutClipUseCase(schedulersFactory.backgroundScheduler(),
                                                                                     schedulersFactory.mainScheduler(),
                                                                                     cutClipsApi,
                                                                                     cutClipResponse);
        // Kept so the next call or destroy() can unsubscribe it.
        createCutClipSubscription = localCutUseCase;
        // clipCallback also serves as the subscriber's error view.
        localCutUseCase.execute(new RemoteCutClipSubscriber(clipCallback));
    }

    @Override
    public void startRecording(StreamType mode) {

        startRecordingInternal(mode);
    }

    /**
     * Setting null makes isRecording() false, and the countdown stops on its next run.
     */
    @Override
    public void setPlayer(SyvonexPlayerController player) {

        this.player = player;
    }

    /**
     * resetState() first clears any earlier recording so PREPARE starts clean; isPreparing stays
     * true until a stop, a reset or a failed start clears it.
     */
    @Override
    public void prepareRecording() {
        resetState();

        isPreparing = true;
        recordingState.setRecordingProcessState(PlayerRecordingState.RecordingProcessState.PREPARE);

        if (recordingView != null) {

            recordingView.onRecordingStateChanged(recordingState);
        }

        if (controlsView != null) {

            controlsView.setCancelVisibility(View.VISIBLE);
            controlsView.setTimerVisibility(View.VISIBLE);
            controlsView.setRecordButtonVisibility(View.VISIBLE);
            controlsView.setLabelStyle(11);

            controlsView.setMessage(context.getString(R.string.message_start_recording));
        }
    }

    @Override
    public void showThumbnail(Bitmap bitmap, View loadingView) {
    }

    @Override
    public void hideThumbnail(Bitmap bitmap, View loadingView) {
    }

    /**
     * Hides the save button; SAVING is set and the clip shown only when a clipListener is
     * attached.
     */
    @Override
    public void onThumbnailsCreated(PersonalClip clip) {

        if (controlsView != null) {

            controlsView.setSaveVisibility(View.GONE);
        }

        if (clipListener != null) {

            Log.d(TAG, "onThumbnailsCreated");
            recordingState.setRecordingProcessState(RecordingProcessState.SAVING);
            clipListener.updateClipState(View.VISIBLE, clip);
        }
    }

    @Override
    public boolean isPreparing() {

        return isPreparing;
    }

    /**
     * With controlsView null, only the clip listener and isPreparing are touched; with
     * suppressError false the state is kept but still pushed to the view.
     */
    @Override
    public void resetRecording(boolean suppressError) {

        if (controlsView != null) {

            if (suppressError) {

                recordingState.reset();
            }

            if (recordingView != null) {

                recordingView.onRecordingStateChanged(recordingState);
            }

            controlsView.setCancelVisibility(View.GONE);
            controlsView.setSaveVisibility(View.GONE);
        }

        if (clipListener != null) {

            clipListener.updateClipState(View.GONE, null);
        }

        isPreparing = false;

        if (controlsView != null) {

            controlsView.setIndicatorState(View.VISIBLE);
        }
    }

    /**
     * Full reset: resetRecording(true) also clears recordingState.
     */
    @Override
    public void resetState() {

        resetRecording(true);
    }

    /**
     * With no player, only the shared state is cleared and pushed; isRecordingActive and the
     * countdown are left as they are.
     */
    @Override
    public void cancel() {

        if (player != null) {

            Log.d(TAG, "cancel: stopRecording");

            resetState();

            if (controlsView != null) {

                controlsView.setMessage(context.getString(R.string.message_start_recording));
                controlsView.setSaveVisibility(View.GONE);
                controlsView.resetControls();
            }
        }

        recordingState.reset();

        if (recordingView != null) {

            recordingView.onRecordingStateChanged(recordingState);
        }
    }

    /**
     * Stops with suppressError, so a too-short recording is not rejected and the player is not
     * paused, then releases the rename and create work. Nulling the views afterwards makes later
     * callbacks do nothing.
     */
    @Override
    public void destroy() {

        Log.d(TAG, "destroy");
        stopRecordingInternal(true);

        if (remoteCutClipSubscription != null) {

            remoteCutClipSubscription.destroy();
        }

        if (createCutClipSubscription != null) {

            // This also unsubscribes a request that stopRecordingInternal(true) may have just
            // started.
            createCutClipSubscription.unsubscribe();
        }

        player = null;
        controlsView = null;
        clipListener = null;
        recordingView = null;
        clipCallback = null;
    }

    @Override
    public void updateClip(String currentName, PersonalClip currentClip) {

        PersonalClip clip;

        // A null clip throws in non-release builds and is logged and cancelled in release builds.
        if (currentClip == null) {

            IllegalStateException throwable = new IllegalStateException("RemoteAlleTorPresenter can't update clip; clip == null");

            if (AppUtils.isNotReleaseBuild(SyvonexApplication.getInstance().getBuildType())) {

                throw throwable;
            } else {

                logger.logToCrashlytics(throwable);
                Log.e(TAG, throwable.getMessage());
                cancel();
                return;
            }
        } else {

            clip = currentClip;
        }

        if (remoteCutClipSubscription != null) {

            Log.w(TAG, "Unsubscribe from CreateAlleTorUseCase; UseCase in progress;");
            remoteCutClipSubscription.destroy();
        }

        // The new name is set on the clip before the rename starts, so clipListener below receives
        // the clip with its new name right after start() returns.
        clip.setName(currentName);

        remoteCutClipSubscription = new RenameClipPresenter(clip,
                                                             clipsLoader,
                                                             schedulersFactory,
                                                             cutClipsApi,
                                                             playerControlsListener,
                                                             clipsRepository,
                                                             timeoutHelper);
        // Results come back through playerControlsListener, which clears the busy flag.
        remoteCutClipSubscription.start();

        if (clipListener != null) {

            clipListener.onClipUpdated(clip, null);
        }

        cancel();
    }

    @Override
    public PermissionHandler getUseCase() {

        // Always null here; callers must handle a null handler.
        return null;
    }

    @Override
    public boolean isRecording() {

        // setPlayer(null) clears player without touching isRecordingActive, so both are checked.
        return player != null && isRecordingActive;
    }

    @Override
    public void start() {

        prepareRecording();
    }

    /**
     * The parameter shadows the recordingState field, so only the controls and the two positions
     * are restored and the field keeps its own state. In portrait nothing is restored and the
     * presenter is reset.
     */
    @Override
    public void restoreState(PlayerRecordingState recordingState) {

        Log.d(TAG, "restoreState:" + recordingState);

        if (AppUtils.isPortrait(context.getResources())) {

            Log.d(TAG, "Can't restore recording mode because device is in portrait orientation");
            resetState();

            return;
        }

        switch (recordingState.getRecordingProcessState()) {

            case RECORDING:
            case SAVING:

                if (controlsView != null) {

                    if (recordingState.getRecordingProcessState() == RecordingProcessState.RECORDING) {

                        controlsView.setCancelVisibility(View.VISIBLE);
                    }

                    controlsView.setTimerVisibility(View.VISIBLE);
                    controlsView.setRecordButtonVisibility(View.GONE);
                    controlsView.setRecordButtonVisibility(View.GONE);
                    controlsView.setTimerVisibility(
                            View.VISIBLE);
                    controlsView.setCancelVisibility(
                            recordingState.getRecordingProcessState() == RecordingProcessState.RECORDING ? View.VISIBLE : View.GONE);
                }

                this.clipStartPosition = recordingState.getStartTime();
                this.clipEndPosition = recordingState.getEndTime();

                if (controlsView != null) {

                    controlsView.setIndicatorState(View.GONE);
                }

                break;

            default:

                Log.d(TAG,
                      "Can't restore state" + recordingState.getRecordingProcessState() + " Please restore it by yourself.");
                break;
        }

        // Resets the caller's object, not this presenter's field.
        recordingState.reset();
    }

    /**
     * The end time is worked out again on each call. Example: clipStartPosition 30000 and
     * getPlayerTime() 5000 give 35000.
     */
    @Override
    public PlayerRecordingState getRecordingState() {

        if (player != null) {

            recordingState.setEndTime(clipStartPosition + player.getPlayerTime());
        }

        return recordingState;
    }

    /**
     * The user-facing stop: it enforces the minimum length and pauses the player.
     */
    @Override
    public boolean stopRecording() {

        return stopRecordingInternal(false);
    }

    /**
     * Reports the create request's result. onNext turns the busy flag on and passes the new clip
     * id on, and the flag stays on until playerControlsListener gets the rename outcome. Both
     * paths reset the REMOTE_CLIPS timeout.
     */
    private final class RemoteCutClipSubscriber extends DefaultErrorSubscriber<ClipEntity> {

        RemoteCutClipSubscriber(ErrorView errorView) {

            super(errorView,
                  RemoteCutClipSubscriber.class.getSimpleName(),
                  clipsRepository,
                  true);
        }

        @Override
        public void onNext(ClipEntity clipResponse) {

            super.onNext(clipResponse);
            timeoutHelper.resetTimeout(EventLabel.REMOTE_CLIPS);

            String extras = clipResponse.getId();

            if (recordingView != null) {

                recordingView.setExecutionInProgress(true);
            }

            if (clipCallback != null) {

                clipCallback.onClipLoaded(extras);
            }
        }

        @Override
        public void onError(Throwable e) {

            // super.onError runs first, then the busy flag is cleared so the controls can be used
            // again.
            super.onError(e);

            timeoutHelper.resetTimeout(EventLabel.REMOTE_CLIPS);

            if (recordingView != null) {

                recordingView.setExecutionInProgress(false);
            }

            if (clipCallback != null) {

                clipCallback.onClipLoadFailed();
            }
        }
    }
}
