package com.syvonex.player.ui.event;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.syvonex.annotations.data.api.AnnotationsServiceWrapper;
import com.syvonex.annotations.data.drawable.ShapeParams;
import com.syvonex.annotations.presentation.ui.SurfaceAnnotationsView;
import com.syvonex.player.R;
import com.syvonex.player.core.api.model.application.AppInfoEntity;
import com.syvonex.player.core.api.model.clubs.ClubEntity;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.PersonalClip;
import com.syvonex.player.core.presentation.model.Tag;
import com.syvonex.player.core.presentation.model.ad.Ad;
import com.syvonex.player.sdk.SyvonexPlayer;
import com.syvonex.player.sdk.SyvonexPlayerController;
import com.syvonex.player.sdk.StreamType;
import com.syvonex.player.ui.event.menu.AdminOperationsAdapter;
import com.syvonex.player.ui.event.player.PlaybackState;
import com.syvonex.player.ui.event.player.PlayerClipSavingState;
import com.syvonex.player.ui.event.player.PlayerControls;
import com.syvonex.player.ui.event.player.PlayerControlsViewModel;
import com.syvonex.player.ui.event.player.PlayerEndState;
import com.syvonex.player.ui.event.player.PlayerRecordingState;
import com.syvonex.player.ui.event.player.PlayerState;
import com.syvonex.player.ui.event.pre_roll.PreRollPlayer;
import com.syvonex.player.ui.event.pre_roll.PreRollState;
import com.syvonex.player.view.InterceptableConstraintLayout;
import com.syvonex.player.view.timeline.SeekBarWithTimelineTags;

import app.tagedit.controller.EditTagPresenter;
import app.highlights.presenter.ClubInfoPresenter;
import app.highlights.presenter.ClubInfoView;
import app.highlights.presenter.ClubTarget;
import app.dortatia.DortaTiaDialogFragment;
import app.events.presenter.EventHandler;
import app.events.presenter.EventPlayerView;
import app.events.presenter.PanoStateListener;
import app.events.presenter.TimestampView;
import app.setup.DefaultAppConfig;
import app.setup.PresenterFragment;
import app.setup.Toggleable;
import app.userprofile.UserDataView;
import app.tags.TagsView;
import app.alletor.CreateAlleTorView;
import app.alletor.PlayerBridge;
import app.alletor.PlaybackCallbacks;
import app.alletor.PlaybackEventsListener;
import app.alletor.StatusListener;
import app.prefs.AlleTorPresenter;
import app.prefs.AlleTorView;
import app.storage.ToastFacade;
import app.util.ClickThrottle;
import util.MediaMonitor;
import app.util.Preferences;
import app.annotations.AnnotationsDownloader;
import app.annotations2.AnnotationsDispatcher;
import app.annotations2.AnnotationsPresenter;
import app.annotations2.AnnotationsView;
import annotations.menu.AnnotationsControlMenu;
import app.download3.DownloadController;
import app.walkthrough.conditions.ConditionRegistry;
import app.walkthrough.conditions.TagClickedCondition;
import analytics.EventBuilder;
import analytics.ChangeType;
import analytics.PlayerProperties;
import analytics.tagging.AddTagButtonClickedEvent;
import deeplink2.SharedHighlightLinkView;
import timeline.AnnotationTimelineTag;
import highlight.presenter.CreateHighlightView;
import ads.AdListener;
import lifecycle.ActivityListener;
import metrics.PlayerMetrics;
import eventinfo.EventInfo;
import bus.Subscribe;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PlayerFragment extends PresenterFragment
    implements SyvonexPlayer.SurfaceListener, SeekBarWithTimelineTags.TagInteractionListener,
    ActivityListener, CompoundButton.OnCheckedChangeListener, EventPlayerView, UserDataView, Toggleable,
    ClubInfoView<ClubTarget>, StatusListener, PlaybackCallbacks, AdminOperationsAdapter.OnTagAddedListener, TagsView,
    PanoStateListener, PreRollPlayer.PreRollListener, TimestampView, AdListener, PlayerControls.PlayerControlsListener,
    AlleTorView, PlaybackEventsListener, CreateHighlightView, EventSink, CreateAlleTorView, AnnotationsView, SharedHighlightLinkView {

  public static final String TAG = PlayerFragment.class.getSimpleName();

  private static final String BUNDLE_PLAYER_STATE = "bundle_player_state";
  private static final String BUNDLE_PRE_ROLL_STATE = "bundle_pre_roll_state";
  private static final String BUNDLE_CLIP_SAVING_STATE = "bundle_clip_saving_state";

  /**
   * Field initializers run in textual order, and currentMode reads appConfig, so appConfig must
   * stay declared above it.
   */
  DefaultAppConfig appConfig = new DefaultAppConfig();

  @BindView(R.id.annotation_menu_root)
  InterceptableConstraintLayout annotationsMenuRoot;

  private ShapeParams shapeParams;

  /**
   * pendingRunnable is removed from handler and cleared on stop and surface teardown.
   */
  private Handler handler;
  private Runnable pendingRunnable;

  private AnnotationsControlMenu annotationModeController;

  @BindView(R.id.surface_annotations)
  SurfaceAnnotationsView surfaceAnnotations;

  @BindView(R.id.name)
  TextView name;

  @BindView(R.id.live)
  View liveImage;

  private JSONObject analyticsProperties = new JSONObject();

  private Event event;

  private boolean isAlleTorBlocked = false;

  @BindView(R.id.player)
  SyvonexPlayer syvonexPlayer;

  @BindView(R.id.playback_controls)
  PlayerControls playerControls;

  @BindView(R.id.label_cut_clip)
  TextView labelAlleTor;

  private Preferences eventLogoLoader;

  /**
   * Provides the SDK interface for controlling the player.
   */
  private SyvonexPlayerController syvonexProcessor;

  private ConditionRegistry conditionRegistry;
  private com.mixpanel.android.mpmetrics.l_2 analyticsTracker;

  private boolean isPlayerStarted;
  private boolean isPaused;
  /**
   * Starts true and is cleared only in onStart. Size-change position restore is skipped while it
   * is set.
   */
  private boolean inBackground = true;
  /**
   * True while a surface texture is available. onStart, onStop and onResume act on the player only
   * when it is set.
   */
  private boolean isClipping = false;
  private StreamType currentMode = appConfig.getDefaultPlayMode();

  /**
   * -1 means no saved position. Set on surface teardown and onStop, applied on surface
   * availability, size change and onStart.
   */
  private int savedPosition = -1;

  private ProgressDialog progressDialog;
  private EventHandler<Event> eventLoader;
  private PlayerMetrics eventMenuController;

  private DownloadController permissionRequester;
  private ToastFacade toaster;

  private DortaTiaDialogFragment castController;

  private PlayerBridge clipPuller;
  private EditTagPresenter clipEditor;

  private AlleTorPresenter adController2;
  private final Queue<Ad> adQueue = new LinkedList<>();

  private PreRollPlayer preRollPlayer;
  private ClubInfoPresenter clubInfoLoader;

  private ClickThrottle clickThrottle = new ClickThrottle();

  private PlayerControlsViewModel controlsState;
  private PlayerState playerState;
  /**
   * Starts non-null so onSaveInstanceState has a clip saving state to write.
   */
  private PlayerClipSavingState clipSavingState = new PlayerClipSavingState(null);
  private PreRollState preRollState;

  private AnnotationsPresenter annotationsController;
  private AnnotationsDispatcher annotationsController2;

  private boolean isAnnotationsLocked = false;

  private MediaMonitor mediaMonitor;

  private boolean isFlagged;
  private boolean isProcessed = false;
  private int counter = 1;

  private com.syvonex.player.ui.event.ImmersiveModeController orientationHelper = new com.syvonex.player.ui.event.ImmersiveModeController();

  /**
   * Orientation is applied here only while no edit-clip dialog is open. The clip editor and
   * annotations dispatcher receive every change regardless.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    Log.d(TAG, "onConfigurationChanged: " + newConfig + ". InBackground:" + inBackground);

    if (castController == null) {
      applyOrientation(newConfig.orientation);
    }

    if (clipEditor != null) {
      clipEditor.onOrientationChanged(newConfig.orientation);
    }

    if (annotationsController2 != null) {
      annotationsController2.updateOrientation(newConfig.orientation);
    }
  }

  /**
   * Moves the recording to SAVING. The player is restored only while cut clips are unblocked and
   * the fragment is attached, since restoring touches views.
   */
  @Subscribe public void onEventPreviewFinished(PlayerEventStub clip) {
    if (playerState != null) {
      PlayerRecordingState recording = playerState.getPlayerRecordingState();
      Log.d(TAG, "onEventPreviewFinished: " + this + ". Event:" + clip + " State:" + recording);
      if (recording != null) {
        recording.setRecordingProcessState(PlayerRecordingState.RecordingProcessState.SAVING);
        if (!isAlleTorBlocked && isAdded()) {
          restorePlayerState();
        }
      }
    }
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    Log.d(TAG, "onSurfaceTextureAvailable" + surface);

    if (isAnnotationsLocked) {
      getPanoListener().retryPano();
      return;
    }

    if (syvonexProcessor == null) {
      initPlayer();
    }
    if (syvonexProcessor != null) {
      syvonexProcessor.setTexture(surface);
      syvonexProcessor.setSurfaceSize(width, height);
    }
    isClipping = true;
    // don't start stream while menu is visible
    if (annotationModeController == null || annotationModeController.isMenuVisible()) {
      stopAndHideUi();
      controlsState.setControlsVisible(false);
      resetPlaybackUi();
    } else {
      Log.d(TAG, "startPlaying. onSurfaceTextureAvailable");
      startPlaying();
    }

    // The seek runs after the start or stop branch, so a recreated surface resumes from the
    // position saved when the previous one was destroyed or the fragment stopped. A value of -1
    // means nothing was saved.
    if (savedPosition != -1 && syvonexProcessor != null) {
      syvonexProcessor.jumpToTimestamp(savedPosition);
    }
  }

  /**
   * Playback is torn down here, not just paused. The position is read before stopPlayback so a
   * later surface or onStart can seek back to it. A recording in preparation or in progress is
   * reset before its presenter is destroyed. Cancelling a pending runnable sets
   * isAnnotationsLocked, which later makes surface availability and onStart call retryPano instead
   * of starting playback.
   */
  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    Log.d(TAG, "onSurfaceTextureDestroyed. Start..");
    isClipping = false;
    if (syvonexProcessor != null) {
      savedPosition = syvonexProcessor.getCurrentPosition();
    }
    inBackground = true;

    if (adController2 != null) {
      if (adController2.isPreparing() || adController2.isRecording()) {
        adController2.resetRecording(false);
      }
      adController2.destroy();
      adController2 = null;
    }

    if (pendingRunnable != null) {
      isAnnotationsLocked = true;
      handler.removeCallbacks(pendingRunnable);
      pendingRunnable = null;
    }

    stopPlayback(PlayerEndState.CLOSED);
    Log.d(TAG, "onSurfaceTextureDestroyed. Finished");
    return true;
  }

  /**
   * Ignored once the activity is finishing or before the player exists.
   */
  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    Log.d(TAG, "onSurfaceTextureSizeChanged: Width=" + width + ". Height=" + height);

    if (syvonexProcessor != null && getActivity() != null && !getActivity().isFinishing()) {
      syvonexProcessor.setTexture(texture);
      syvonexProcessor.setSurfaceSize(width, height);
      // Only restores position for a started or paused player while in the foreground. If the seek
      // is refused, the position is parked in playerState with the restore flag set, so it can be
      // applied later. With no saved position but a stored playerState position, only the flag is
      // raised.
      if (playerState != null && (isPlayerStarted || playerState.isPaused()) && !inBackground) {
        if (savedPosition != -1 && !playerState.getNeedProgressRestore()) {
          if (!syvonexProcessor.jumpToTimestamp(savedPosition)) {
            playerState.setPosition(savedPosition);
            playerState.setNeedProgressRestore(true);
          } else {
            playerState.setNeedProgressRestore(false);
          }
        } else if (playerState.getPosition() != -1) {
          playerState.setNeedProgressRestore(true);
        }
      }
    }
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {
  }

  /**
   * When the current event is downloaded, its local paths are copied onto the incoming event so
   * the replacement keeps the offline files. This reads this.event, so a previous event must exist
   * whenever a non-null one arrives. A null argument keeps the old event but still rebinds views
   * and recreates the ad presenter.
   */
  @Override
  public void showEvent(Event event) {
    if (event != null) {
      if (this.event.isDownloaded()) {
        event.setDownloaded(true);
        event.setHighlightLocalPath(this.event.getHighlightLocalPath());
        event.setHdLocalPath(this.event.getHdLocalPath());
        event.setPanoLocalPath(this.event.getPanoLocalPath());
      }
      this.event = event;
      eventLoader.handle(this.event);
    }
    updateEventViews();
    bindEvent(this.event);

    createAdPresenter();
  }

  @Override public void onClipUpdateSuccessful(PersonalClip clip) {
    Log.d(TAG, "clipUpdateSuccessful: ");
  }

  /**
   * Sensor orientation is re-enabled only when a dialog was actually showing and the loader
   * accepts HD.
   */
  @Override public void hideProgress() {
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
      if (eventLoader.accepts(StreamType.HD) && getActivity() != null) {
        orientationHelper.allowSensorOrientation();
      }
    }
  }

  /**
   * Only action 0 is handled, and at most one edit dialog is shown at a time. The request is
   * dropped after state is saved, because DialogFragment.show commits a fragment transaction,
   * which throws IllegalStateException at that point.
   */
  @Override
  public void onAlleTorRequested(int action, PersonalClip personalClip) {
    if (action == 0) {
      if (castController == null) {
        if (!getActivity().getSupportFragmentManager().isStateSaved()) {
          castController = DortaTiaDialogFragment.Companion.newInstance(personalClip);
          castController.show(getActivity().getSupportFragmentManager(), "save_cut_clip_dialog");
          castController.setFinalAlleTorView(this);
        }
      } else {
        Log.e(TAG, "DortaTiaDialogFragment is displaying; Skipping current request for show DialogFragment");
      }
    }
  }

  @Override
  public void onAlleTorFinished(PersonalClip clip, String description) {
    toaster.setGravityOffset(R.string.cut_clip_finished, 0, 1, 0.18f);
    resetClipState();
    orientationHelper.setImmersiveDelayed(true);
  }

  @Override
  public void showClubInfo(ClubEntity entityObject) {
  }

  /**
   * An active recording is downgraded to SAVING before pausing. togglePlayPause runs only when the
   * player was started, so a paused player is not resumed.
   */
  @Override
  public void onPause() {
    super.onPause();
    stopUpdates();
    if (playerState != null && playerState.getPlayerRecordingState() != null
        && playerState.getPlayerRecordingState()
        .getRecordingProcessState() == PlayerRecordingState.RecordingProcessState.RECORDING) {
      playerState.getPlayerRecordingState()
          .setRecordingProcessState(PlayerRecordingState.RecordingProcessState.SAVING);
    }
    Log.d(TAG, "onPause:" + playerState);

    if (preRollPlayer != null) preRollPlayer.pausePlayback();

    if (isPlayerStarted) {
      togglePlayPause();
    }
    if (syvonexProcessor != null) {
      if (syvonexProcessor.isMotionActive()) {
        syvonexProcessor.setMotionState(false);
      }
    }
  }

  /**
   * Returns early on a negative position only when the view is available. isPaused records whether
   * playback was running before this call paused it. The position is in milliseconds and is
   * truncated to seconds for analytics; for example, 95400 ms is sent as 95.
   */
  void seekToTaggedPosition() {
    TagClickedCondition tagClickedCondition = (TagClickedCondition)conditionRegistry.getCondition("TagClickedCondition");
    tagClickedCondition.increment();
    long position = syvonexProcessor.getCurrentPosition();
    if (position < 0 && isViewAvailable()) {
      toaster.setGravity(R.string.error_tag_added_inappropriate_position, 1, 0);
      return;
    }
    isPaused = isPlayerStarted;
    if (isPlayerStarted) {
      togglePlayPause();
    }
    resetPlaybackUi();

    controlsState.setControlsVisible(false);
    onPositionChanged(position);
    AddTagButtonClickedEvent event =
      new AddTagButtonClickedEvent(this.event, PlayerProperties.Companion.create(syvonexProcessor, exceptionLogger),
        TimeUnit.MILLISECONDS.toSeconds(position));
    event.send(analyticsTracker, new EventBuilder(exceptionLogger));
  }

  @Override
  public void onUpdateFailed() {
    onPlaybackReady(getString(R.string.player_annotations_update_error));
  }

  /**
   * TagTime is whole seconds truncated from milliseconds. Timestamp is added only when the server
   * supplied one.
   */
  @Override public
  void showAddedTag(Tag tag) {
    EventBuilder eventBuilder =
        new EventBuilder(exceptionLogger, analyticsProperties).put("TagChangeAction",
            ChangeType.ADDED.toString())
            .put("SportType", tag.getSportType().toString())
            .put("SelectedTagName", tag.getType().key)
            .put("TagTime",
                String.valueOf(TimeUnit.MILLISECONDS.toSeconds(tag.getTime())))
            .put("IsSynced", String.valueOf(tag.isSynced()));
    if (tag.getServerTimestamp() != null) {
      eventBuilder.put("Timestamp", tag.getServerTimestamp());
    }
    emit("TagsChanged", eventBuilder.build(), event);
  }

  @Override
  public void onAppInfoLoaded(AppInfoEntity appInfoEntity) {
    String logoUrl = appInfoEntity.getData().getAttributes().getLogo();
    if (logoUrl != null) {
      eventLogoLoader.load(logoUrl);
      loadClubLogo(logoUrl);
    }
  }

  /**
   * The first handler that consumes the result ends processing. Otherwise permissionRequester
   * always sees the result. Both logo drawables are cast to BitmapDrawable, so the logos must be
   * bitmaps. Without a recording presenter, the recording state is reset and the cut-clip control
   * hidden.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    orientationHelper.onOrientationChanged(getActivity().getResources().getConfiguration().orientation);

    if (eventMenuController.getPermissionHandler() != null &&
        eventMenuController.getPermissionHandler().handle(requestCode, permissions, grantResults)) {
      return;
    }

    this.permissionRequester.onPermissionResult(requestCode, permissions, grantResults);

    if (adController2 != null) {
      if (adController2.getUseCase() != null && adController2.getUseCase()
          .handle(requestCode, permissions, grantResults)) {

        BitmapDrawable customEventLogo = ((BitmapDrawable) playerControls.eventLogo.getDrawable());

        if (customEventLogo != null && event.shouldShowLogo()) {
          adController2.hideThumbnail(customEventLogo.getBitmap(), playerControls.eventLogo);
        }

        ImageView applicationLogo = ((ImageView) playerControls.getView(PlayerControls.ViewType.APPLICATION_LOGO));
        BitmapDrawable logoDrawable = (BitmapDrawable) applicationLogo.getDrawable();
        if (applicationLogo.getDrawable() != null && appConfig.isAnalyticsEnabled()) {
          adController2.showThumbnail(logoDrawable.getBitmap(), applicationLogo);
        }

        if (!isPlayerStarted) {
          togglePlayPause();
        }
      }
    } else {
      if (playerState != null && playerState.getPlayerRecordingState() != null) {
        playerState.getPlayerRecordingState().reset();
        controlsState.onRecordingStateChanged(playerState.getPlayerRecordingState());
      }
      setAlleTorVisibility(View.GONE);
    }
  }

  /**
   * The application logo is shown only when no recording presenter exists or its recording is
   * IDLE. The seek bar is resynced only while a surface is up.
   */
  @Override
  public void onResume() {
    super.onResume();

    if (event != null) {
      liveImage.setVisibility(EventInfo.isLiveReady(event) ? View.VISIBLE : View.GONE);
    }

    int orientation = getResources().getConfiguration().orientation;
    orientationHelper.setImmersive(orientation == Configuration.ORIENTATION_LANDSCAPE);

    eventMenuController.refresh();


    if (adController2 == null || adController2.getRecordingState()
        .getRecordingProcessState() == PlayerRecordingState.RecordingProcessState.IDLE) {
      playerControls.setControlVisibility(PlayerControls.ViewType.APPLICATION_LOGO,
          new DefaultAppConfig().applyVisibility(View.VISIBLE));
    }

    if (isClipping && syvonexProcessor != null && syvonexPlayer != null && playerControls != null) {
      playerControls.getSeekBarWithTimelineTags().setProgress(syvonexProcessor.getCurrentPosition());
    }
  }

  @Override public void onPlayerPrepared() {
  }

  @Override public void onEventClosed() {
  }

  @Override
  public void onClipRemoved(String clipId) {
    clipPuller.setClipId(clipId);
    removeClip(clipId);
  }

  /**
   * Three states are saved under fixed keys. Seek bar progress is reset to 0 before the superclass
   * saves view state.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putParcelable(BUNDLE_PLAYER_STATE, playerState);
    outState.putSerializable(BUNDLE_PRE_ROLL_STATE, preRollState);
    outState.putParcelable(BUNDLE_CLIP_SAVING_STATE, clipSavingState);
    playerControls.getSeekBarWithTimelineTags().setProgress(0);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void showTimelineTags(List<AnnotationTimelineTag> timelineTags) {
    if (isViewAvailable()) {
      playerControls.getSeekBarWithTimelineTags().showTagType(SeekBarWithTimelineTags.TagType.ANNOTATION);
      playerControls.getSeekBarWithTimelineTags().addTags(timelineTags);
    }
  }

  /**
   * inBackground is cleared first because size-change handling only restores position in the
   * foreground. A paused player is not started. It is sought and explicitly marked PAUSED before
   * restorePlayerState, so the restore keeps it paused. This branch reads playerState without a
   * null check, so playerState must be set whenever the surface is up and the player exists.
   */
  @Override
  public void onStart() {
    super.onStart();

    ignoreActivity(getActivity(), 32);
    inBackground = false;

    if (isClipping && syvonexProcessor != null && syvonexPlayer != null) {
      if (isAnnotationsLocked) {
        getPanoListener().retryPano();
        return;
      }

      boolean paused = playerState.isPaused();

      if (!paused) {
        startPlaying();
      }
      if (savedPosition != -1 && syvonexProcessor != null) {
        syvonexProcessor.jumpToTimestamp(savedPosition);
      }

      if (paused) {
        playerState.setPlaybackState(PlaybackState.PAUSED);
      }

      restorePlayerState();
    }

    if (playerState != null && playerState.getPlayerRecordingState() != null) {
      controlsState.onRecordingStateChanged(playerState.getPlayerRecordingState());
      PlayerRecordingState.RecordingProcessState state =
          playerState.getPlayerRecordingState().getRecordingProcessState();
      // RECORDING returns after showing the cut-clip control. PREPARE and SAVING fall through to
      // the shared block below, which hides the cut-clip control. Any other state only reapplies
      // orientation. Every path reapplies the current orientation exactly once.
      switch (state) {
        case PREPARE:
          setCutCloseVisibility(View.VISIBLE);
          setRecordCountdownVisibility(View.GONE);
          onControlsVisibilityChanged2(View.GONE);
          setAlleTorVisibility(View.GONE);
          break;

        case SAVING:
          break;

        case RECORDING:
          setCutCloseVisibility(View.VISIBLE);
          setRecordCountdownVisibility(View.GONE);
          onControlsVisibilityChanged2(View.GONE);
          setAlleTorVisibility(View.VISIBLE);
          orientationHelper.onOrientationChanged(getActivity().getResources().getConfiguration().orientation);
          return;

        default:
          orientationHelper.onOrientationChanged(getActivity().getResources().getConfiguration().orientation);
          return;
      }
      setCutCloseVisibility(View.VISIBLE);
      setRecordCountdownVisibility(View.GONE);
      onControlsVisibilityChanged2(View.GONE);
      setAlleTorVisibility(View.GONE);
    } else {
      Log.d(TAG, " Can't restore state; No state saved or not in record mode");
    }
    orientationHelper.onOrientationChanged(getActivity().getResources().getConfiguration().orientation);
  }

  public void setAlleTorLabel(String label) {
    if(labelAlleTor != null) {
      labelAlleTor.setText(label);
    }
  }

  @Override
  public void onEventReset() {
    toaster.showText(getString(R.string.error_event_not_exists), 1, 0);
    if (getActivity() != null) {
      ((EventActivity) getActivity()).handleBackNavigation();
    }
  }

  /**
   * The position is captured before suspendPlayback. Unlike surface teardown, the recording
   * presenter is destroyed only when it is preparing or recording; an idle one survives the stop.
   */
  @Override
  public void onStop() {
    Log.d(TAG, "onStop");
    inBackground = true;

    if (isClipping) {
      if (syvonexProcessor != null) {
        savedPosition = syvonexProcessor.getCurrentPosition();
        if (isPlayerStarted) {
          suspendPlayback();
        }
      }
      if (adController2 != null) {
        if (adController2.isPreparing() || adController2.isRecording()) {
          adController2.resetRecording(false);
          adController2.destroy();
          adController2 = null;
        }
      }

      if (pendingRunnable != null) {
        isAnnotationsLocked = true;
        handler.removeCallbacks(pendingRunnable);
        pendingRunnable = null;
      }
    }

    if (mediaMonitor != null && getActivity() != null) {
      ignoreActivity(getActivity(), 0);
      mediaMonitor = null;
    }

    super.onStop();

  }

  /**
   * Building the annotations menu here is what later allows onSurfaceTextureAvailable to start
   * playback. Annotations load only when the feature is enabled.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (event != null) {
      name.setText(EventInfo.displayTitle(event));
    }
    shapeParams = new ShapeParams(surfaceAnnotations);
    annotationModeController = new AnnotationsControlMenu(annotationsMenuRoot, shapeParams, annotationMenuListener);
    AnnotationsDownloader.INSTANCE.init(getContext());

    annotationsController = new AnnotationsPresenter(event, new AnnotationsServiceWrapper(getContext()), this);

    if (isFeatureEnabled()) {
      annotationsController.loadAnnotations();
    }
  }

  /**
   * TranslateAnimation offsets relative to self are fractions of the view's own width. For
   * example, 1.0 on a 300 px view moves it 300 px right.
   */
  abstract static class SlideAnimationHelper implements OperationsView.InteractionListener {

    @Override
    public final Pair<? extends Animation, ? extends Animation> getAnimations() {

      // Moves from its place to one width right, decelerating. Completion calls onSlideInEnd.
      Animation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
          1.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
      slideIn.setInterpolator(new DecelerateInterpolator(1.5f));
      slideIn.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          onSlideInEnd();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      });

      // Moves from one width right back into place, accelerating. Completion calls onSlideOutEnd.
      Animation slideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
          0.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
      slideOut.setInterpolator(new AccelerateInterpolator(1.5f));
      slideOut.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          onSlideOutEnd();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      });

      // The pair holds slideOut first and slideIn second.
      return new Pair<Animation, Animation>(slideOut, slideIn);
    }

    abstract void onSlideInEnd();

    abstract void onSlideOutEnd();
  }


}
