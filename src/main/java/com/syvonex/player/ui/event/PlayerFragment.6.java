package com.syvonex.player.ui.event;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import app.tagedit.controller.EditTagPresenter;
import com.syvonex.annotations.presentation.ui.SurfaceAnnotationsView;
import com.syvonex.player.R;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.PersonalClip;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.ad.Ad;
import com.syvonex.player.core.presentation.model.player_highlight.PlayerPersonalHighlight;
import com.syvonex.player.sdk.SyvonexPlayer;
import com.syvonex.player.sdk.SyvonexPlayerController;
import com.syvonex.player.sdk.StreamType;
import com.syvonex.player.ui.event.menu.AdminOperationsAdapter;
import com.syvonex.player.ui.event.player.PlaybackState;
import com.syvonex.player.ui.event.player.PlayerClipSavingState;
import com.syvonex.player.ui.event.player.PlayerControls;
import com.syvonex.player.ui.event.player.PlayerControlsViewModel;
import com.syvonex.player.ui.event.player.PlayerRecordingState;
import com.syvonex.player.ui.event.player.PlayerState;
import com.syvonex.player.ui.event.pre_roll.PreRollPlayer;
import com.syvonex.player.view.timeline.SeekBarWithTimelineTags;
import com.squareup.picasso.Picasso;

import app.analytics.MixpanelEventHelper;
import app.tags.TagsView;
import app.events3.EventStore;
import app.prefs.AlleTorPresenter;
import app.prefs.ClipRecordingPresenter;
import app.prefs.AlleTorView;
import app.util.AppUtils;
import app.util.MediaMonitor;
import app.annotations2.AnnotationMode;
import app.annotations2.AnnotationsDispatcher;
import app.annotations2.AnnotationsPresenter;
import app.annotations2.AnnotationsView;
import app.dortatia.DortaTiaDialogFragment;
import app.event.gson.EventGsonProvider;
import app.events.presenter.EventHandler;
import app.events.presenter.EventPlayerView;
import app.events.presenter.EventPresenter;
import app.events.presenter.PanoStateListener;
import app.events.presenter.TimestampPresenter;
import app.events.presenter.TimestampView;
import app.alletor.PlaybackCallbacks;
import app.alletor.PlaybackEventsListener;
import app.alletor.CreateAlleTorView;
import app.alletor.StatusListener;
import app.highlights.presenter.ClubInfoView;
import app.highlights.presenter.ClubTarget;
import app.setup.PresenterFragment;
import app.setup.Toggleable;
import app.ui.AnnotationMenuLayouter;
import app.userprofile.UserDataView;
import annotations.menu.AnnotationsControlMenu;
import api.AdService;
import deeplink2.SharedHighlightLinkPresenter;
import deeplink2.SharedHighlightLinkView;
import highlight.presenter.CreateHighlightView;
import ads.AdPresenter;
import adevents.AdListener;
import metrics.PlayerMetrics;
import highlights.HighlightItem;
import lifecycle.ActivityListener;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PlayerFragment extends PresenterFragment
	implements SyvonexPlayer.SurfaceListener,
		PlayerControls.PlayerControlsListener,
		SeekBarWithTimelineTags.TagInteractionListener,
		ActivityListener,
		CompoundButton.OnCheckedChangeListener,
		EventPlayerView,
		ClubInfoView<ClubTarget>,
		AlleTorView,
		CreateAlleTorView,
		PlaybackCallbacks,
		PlaybackEventsListener,
		AdListener,
		EventSink,
		PreRollPlayer.PreRollListener,
		TagsView,
		Toggleable,
		UserDataView,
		CreateHighlightView,
		SharedHighlightLinkView,
		StatusListener,
		TimestampView,
		PanoStateListener,
		AnnotationsView,
		AdminOperationsAdapter.OnTagAddedListener {
	public static final String TAG;

	@BindView(R.id.operationView) OperationsView operationsView;
	@BindView(R.id.start_stop_recording) Button startStopRecording;
	@BindView(R.id.progressBar) CustomProgressBar progress;

	@BindView(R.id.playback_controls) PlayerControls playerControls;

	@BindView(R.id.player) SyvonexPlayer syvonexPlayer;

	@BindView(R.id.surface_annotations) SurfaceAnnotationsView surfaceAnnotations;

	private int progressLabelWidth;
	private int durationLabelWidth;

	private TimestampPresenter modePlayer;
	private PlayerMetrics eventMenuController;
	private PlayerState playerState;
	private SyvonexPlayerController syvonexProcessor;
	private com.facebook.e_2 callbackManager;
	private User currentUser;
	private Event event;
	private EditTagPresenter clipEditor;
	private EventPresenter adBreakController;
	private DortaTiaDialogFragment castController;
	private MixpanelEventHelper eventTracker;
	private AlleTorPresenter adController2;
	private AnnotationsPresenter annotationsController;
	private AnnotationsControlMenu annotationModeController;
	private PlayerControlsViewModel controlsState;
	private AnnotationsDispatcher annotationsController2;
	private SharedHighlightLinkPresenter highlightPresenter;
	private AdPresenter adPresenter;
	private MediaMonitor mediaMonitor;
	private EventHandler<Event>	eventLoader;
	private AlertDialog alertDialog;
	private OperationsView.InteractionListener defaultInteractionListener;
	private  SeekBar.OnSeekBarChangeListener seekBarListener;
	private final Queue<Ad> preRollAds = new LinkedList<>();
	private final Queue<Ad> adQueue = new LinkedList<>();
	private com.mixpanel.android.mpmetrics.l_2 analyticsTracker;
	boolean forceLandscape = false;
	private List<HighlightItem> highlightItems = new LinkedList<>();
	private boolean isStopped = false;
	private JSONObject analyticsProperties = new JSONObject();
	private boolean isPlayerStarted;
	private boolean isAddingTag;
	private boolean isAlleTorBlocked = false;
	private StreamType defaultQuality = appConfig.getDefaultQuality();
	private boolean isPaused2;
	private long lastActionTime;
	private boolean hasLoadedTags;
	private long lastPositionMs;
	private boolean hasRecording = false;
	private double progressRatio;
	private int lastPlayPosition;
	private long durationMs;
	private PlayerClipSavingState clipSavingState = new PlayerClipSavingState(null);
	private boolean exitBlocked = false;
	private boolean canExit = false;
	private boolean isPanoramicEnabled = true;
	private ImmersiveModeController immersiveModeController = new ImmersiveModeController();
	private int backNavigationStep;
	private Boolean pendingAnnotationSeek = null;

	private void ignoreActivity(Activity activity, int requestStateIgnored){}

	private void showAnnotations() {
		operationsView.setVisibility(View.GONE);
		hideOperationsView();
		surfaceAnnotations.setVisibility(View.VISIBLE);
	}

	private void resetAnnotations() {
		annotationsController2.stop();
		annotationsController2.clear();

		annotationsController.reset();
		surfaceAnnotations.clearShapes();

		surfaceAnnotations.setVisibility(View.INVISIBLE);
		playerControls.getSeekBarWithTimelineTags().clearTags();
	}

	/**
	 * Returns early when landscape is forced or there is no saved state. Each restore step below
	 * runs only when its own flag or sub-state asks for it.
	 */
	private void restorePlayerState() {
		if(forceLandscape) {
			Log.d(TAG, "restorePlayerState: forceLandscape");
			return;
		}

		if (playerState == null)
			return;

		Log.d(TAG, "restorePlayerState: " + playerState);
		Log.d(TAG, "restorePlayerState: needProgressRestore: " + playerState.getNeedProgressRestore());

		// The restore flag is cleared only when jumpToTimestamp reports success. A failed jump, or
		// a missing processor, leaves it set so a later call tries again.
		if (playerState.getNeedProgressRestore()) {
			if (syvonexProcessor != null) {
				boolean progressHasRestored = syvonexProcessor.jumpToTimestamp(playerState.getPosition());
				Log.d(TAG, "restorePlayerState: time:" + playerState.getPosition());
				playerState.setNeedProgressRestore(!progressHasRestored);
			}
		}

		// A paused restore marks the player as started without resuming it. The recording check
		// below relies on isPlayerStarted being true.
		if (playerState.isPaused()) {
			isPlayerStarted = true;
			hideOperationsView();
		} else if (playerState.isPlaying()) {
			resumePlayback2();
		}

		if (playerState.isSaving()) {
			hideOperationsView();
		}

		PlayerRecordingState recordingState = playerState.getPlayerRecordingState();

		// The recording state is reset only when restoreRecordingState returns true. In portrait
		// it returns false, so the state is kept for a later landscape restore.
		if (recordingState != null) {
			boolean result = restoreRecordingState(recordingState);
			if (isPlayerStarted) {
				// Play/pause is toggled only for a started player whose recording process is past
				// IDLE and PREVIEW.
				if (recordingState.getRecordingProcessState() != PlayerRecordingState.RecordingProcessState.IDLE
	               && recordingState.getRecordingProcessState() != PlayerRecordingState.RecordingProcessState.PREVIEW) {
					togglePlayPause();
				}
			}

			if (result)
				recordingState.reset();
		}
	}

	/**
	 * Returns false for a null state or portrait orientation, and true otherwise, even when the
	 * switch did nothing (e.g. IDLE, or PREPARE without a processor).
	 */
	private boolean restoreRecordingState(PlayerRecordingState recordingState) {
		if (recordingState == null) {
			Log.d(TAG, "Record state is null. Nothing to restore");
			return false;
		}

		if (AppUtils.isPortrait(getResources())) {
			Log.d(TAG, "Can't restore recording mode because device is in portrait orientation");
			return false;
		}

		switch (recordingState.getRecordingProcessState()) {
			case PREPARE:
				if (syvonexProcessor != null) {
					syvonexProcessor.jumpToTimestamp(recordingState.getOffset());
					recreatePlaybackController();
				}
				break;
			case SAVING:
			case RECORDING:
				// The controller is created lazily, so a restore after recreation reuses an
				// existing one instead of replacing it.
				if (adController2 == null) {
					adController2 = createPlaybackController();
				}

				adController2.restoreState(recordingState);
				break;
		}

		return true;
	}

	/**
	 * A stopped player restarts through startTimestampSync, a merely paused one through resume.
	 * Without a processor nothing changes, including isStopped.
	 */
	private void resumePlayback2() {
		if (syvonexProcessor != null) {
			if (isStopped) {
				Log.d(TAG, "resume");
				syvonexProcessor.startTimestampSync();
			} else {
				syvonexProcessor.resume();
			}
			controlsState.setPlaybackState(PlaybackState.PLAYING);
			isPlayerStarted = true;
			isStopped = false;

			showOverlayIfNeeded();
		}
	}

	private void changePlaybackMode(StreamType mode) {
        if (syvonexProcessor != null) {
            // Asking for the current mode is a no-op, so the transition UI below is never shown
            // for it.
            if (mode == syvonexProcessor.getMode()) {
				Log.d(TAG, "retrieveTimeStampForAnotherMode: same modes.. Nothing to change..");
				return;
			}

            // View state is touched only while attached; the mode switch itself runs regardless.
            if (isAdded()) {
            	controlsState.setCanShowClip(false);
            	controlsState.setHighlightEnabled(false);
				playerControls.setControlEnabled(PlayerControls.ViewType.PLAY_MODES, false);
				hideControlsForTransition();
	            controlsState.setControlsVisible(false);
	            progress.setVisibility(View.VISIBLE);
			}

			switch (mode) {
                case HIGHLIGHT:
                    // Highlight mode always starts from 0 rather than a stored position.
                    seekTo(mode, 0L);
                    break;
                case HD:
                case PANORAMIC:
					// Demo events seek directly; other events go through modePlayer with the
					// position saved for the target mode.
					if(EventStore.isDemoEvent(event))
						seekTo(mode, playerState.getPositionForMode(mode));
					else {
						modePlayer.setTimestamp(playerState.getPositionForMode(mode), mode);
						modePlayer.start();
					}
					break;
            }
		}
	}

	private void loadClubLogo(String logoUrl) {
		if (playerControls != null)
			Picasso.with(getContext())
					.load(logoUrl)
					.i(R.dimen.watch_event_club_logo_size,
							R.dimen.watch_event_club_logo_size)
					.a()
					.into((ImageView) playerControls.getView(PlayerControls.ViewType.APPLICATION_LOGO));
	}

	/**
	 * Uses the processor's duration as the live edge on the seek bar. A value above durationMs is
	 * only logged, not clamped. Returns 0 without a processor.
	 */
	private int computeRestoreProgress() {
		if (syvonexProcessor != null) {
			int playerProgressForRestore = (int) syvonexProcessor.getDuration();

			Log.d(TAG, "playerProgressForRestore = " + playerProgressForRestore);

			if (playerProgressForRestore > durationMs) {
				Log.w(TAG, String.format("playerProgressForRestore: %d > duration: %d ", playerProgressForRestore, durationMs));
			}

			return playerControls.getSeekBarWithTimelineTags().setLiveProgress(playerProgressForRestore);
		} else
			return 0;
	}

	private void startAnnotation(AnnotationMode annotationMode) {
		if (syvonexProcessor == null) {
			Log.d(TAG, "onAnnotate()");
			Log.d(TAG, "SyvonexProcessor is null. Skipping...");
			return;
		}

		// Removing the click listener keeps taps on the player from toggling controls while
		// drawing.
		syvonexPlayer.setOnClickListener(null);

		// The current position becomes the start time of the annotations and the pause point for
		// the menu.
		int timestampOfAnnotations = syvonexProcessor.getCurrentPosition();
		annotationModeController.onPlayerPaused(timestampOfAnnotations);

		annotationsController.setStartTime(timestampOfAnnotations);
		annotationsController.setMode(annotationMode);
		hideControlsForTransition();
		AnnotationMenuLayouter.INSTANCE.applyToView(AnnotationMenuLayouter.AnnotationMenuSize.EMBEDDED, syvonexPlayer);
		AnnotationMenuLayouter.INSTANCE.applyToView(AnnotationMenuLayouter.AnnotationMenuSize.EMBEDDED, surfaceAnnotations);
		seekBy(1L);
	}

	private void setPendingSeek(long lastActionTime) {
		this.lastActionTime = lastActionTime;
	}

	/**
	 * Always sets canExit. Returns true once if exit was blocked, clearing the block so the next
	 * call returns false.
	 */
	private boolean consumePendingResume() {
		canExit = true;
		if (exitBlocked) {
			isEnabled();
			exitBlocked = false;
			return true;
		}

		return false;
	}

	private void startHighlight() {
		// The previous presenter is destroyed before a new one is created, so only one is active.
		if(highlightPresenter != null)
			highlightPresenter.destroy();

		highlightPresenter = SharedHighlightLinkPresenter.Companion
				.create(this, commonFactory, (PlayerPersonalHighlight) event);
		highlightPresenter.start();
	}

	private void updateControls() {
		// Auto-hide is cancelled first and rescheduled only while playing, so paused controls stay
		// on screen.
		playerControls.cancelAutoHide();
		if (syvonexProcessor != null) {
			controlsState.setPlayMode(syvonexProcessor.getMode());
		}

		if(playerState != null && playerState.isPlaying()) {
			playerControls.scheduleAutoHide();
		}
	}

	private boolean isFeatureEnabled() {
		return false;
	}

	private void updateModeControls(boolean isPortrait) {
		// Portrait leaves availability flags untouched; only landscape recomputes them.
		if(forceLandscape)
			return;

		if (isPortrait) {
			Log.d("changeModeControlsState", "vertical orientation");
		} else {
			if (syvonexProcessor == null) {
				// Without a processor, availability comes from what the event allows. Panoramic
				// also requires isPanoramicEnabled.
				controlsState.setPlayerAvailable(eventLoader.allows(StreamType.PANORAMIC)
						                                && isPanoramicEnabled);
				controlsState.setPlayModesAvailable(eventLoader.allows(StreamType.HD));
				controlsState.setRecordingAvailable(eventLoader.allows(StreamType.HIGHLIGHT));
				Log.d("changeModeControlsState", "horizontal orientation, PP = null");
			} else {

				boolean isModeAvailable = syvonexProcessor.isModeAvailable(StreamType.PANORAMIC)
						                          && isPanoramicEnabled;
				boolean isHdModeAvailable = syvonexProcessor.isModeAvailable(StreamType.HD);
				boolean isHighlightAvailable = syvonexProcessor.isModeAvailable(StreamType.HIGHLIGHT);

				controlsState.setPlayerAvailable(isModeAvailable);
				controlsState.setPlayModesAvailable(isHdModeAvailable);
				controlsState.setRecordingAvailable(isHighlightAvailable);

				Log.d("changeModeControlsState", "horizontal orientation, PP != null");

				// The mode layout needs both panoramic and HD. playerState must be non-null on
				// this path.
				if (isModeAvailable && isHdModeAvailable) {
					if (playerState.getShouldShowControls())
						showControls();

					Log.d("changeModeControlsState", "horizontal orientation, Show mode layout");
					controlsState.setPlayMode(syvonexProcessor.getMode());
				} else {
					Log.d("changeModeControlsState", "Hide mode controls");
				}
			}
		}
	}

	/**
	 * Ad breaks need no cut-clip block, content that is neither personal nor a player highlight,
	 * and a subscribed controller.
	 */
	private boolean shouldShowAdBreak() {
		return !isAlleTorBlocked
				&& !EventStore.isPersonalContent(event)
				&& !EventStore.isPlayerHighlight(event)
				&& adBreakController != null
				&& adBreakController.isSubscribed();
	}

	private void changeTime(int position) {
		Log.d("prerollstarted", "changeTime: position=" + position + "duration" + durationMs);
		// Position is in milliseconds and is formatted as whole seconds, e.g. 125000 ms gives 125
		// s, shown as "02:05".
		if (durationMs > 0L) {
			playerControls.setText(PlayerControls.ViewType.PROGRESS,
					DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(position)));
			playerControls.setText(PlayerControls.ViewType.DURATION,
					DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(durationMs)));

			// keep the time labels from shrinking while the text changes
			if (hasLoadedTags) {
				TextView progressView = (TextView) playerControls.getView(PlayerControls.ViewType.PROGRESS);
				TextView durationView = (TextView) playerControls.getView(PlayerControls.ViewType.DURATION);

				// Each stored width is the largest seen so far. A narrower label gets it as its
				// minimum width, so labels only grow.
				if (progressView.getWidth() >= progressLabelWidth) {
					progressLabelWidth = progressView.getWidth();
				} else {
					progressView.setMinWidth(progressLabelWidth);
				}

				if (durationView.getWidth() >= durationLabelWidth) {
					durationLabelWidth = durationView.getWidth();
				} else {
					durationView.setMinWidth(durationLabelWidth);
				}
			}
		} else {
			// With no known duration, the duration label shows the position instead.
			playerControls.setText(PlayerControls.ViewType.DURATION,
					DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(position)));
		}

		// Labels are updated first; mid-roll selection is skipped while a cut clip is preparing.
		if (adController2 != null && adController2.isPreparing()) {
			return;
		}

		Log.d("prerollstarted", "midrollSelector");
		// Mid-rolls are never considered in highlight mode.
		if (syvonexProcessor != null && syvonexProcessor.getMode() != StreamType.HIGHLIGHT) {
			midrollSelector.onPlaybackProgress(position, durationMs, progressRatio);
		}
	}

	private void onPositionChanged(long position) {
		lastPositionMs = position;
		// A pending tag add is finished here: the default listener and the operations view come
		// back. Otherwise the view is hidden and the player marked paused.
		if (isAddingTag) {
			isAddingTag = false;
			operationsView.setInteractionListener(defaultInteractionListener);
			operationsView.setVisibility(View.VISIBLE);
		} else {
			isPaused2 = true;
			operationsView.setVisibility(View.GONE);
		}
		// Add Tag is re-enabled on every position change, whichever branch ran.
		playerControls.setControlEnabled(PlayerControls.ViewType.ADD_TAG, true);
	}


	private void showClearDrawingsDialog() {
		// Needs an attached fragment because the builder uses getActivity().
		if (!isAdded()) {
			Log.w(TAG, "Fragment is not added. Can't show Clear Drawings dialog");
			return;
		}

		alertDialog = new AlertDialog
				.Builder(getActivity())
				.setTitle(R.string.player_annotations_clear_drawings_dialog_title)
				.setMessage(R.string.player_annotations_clear_drawings_message)
				.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (AppUtils.isLandscape(getResources())) {
							immersiveModeController.setImmersiveDelayed(true);
						}
						annotationModeController.resetController();
					}
				})
				.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (AppUtils.isLandscape(getResources())) {
							immersiveModeController.setImmersiveDelayed(true);
						}
					}
				})
				.setCancelable(false)
				.create();
		alertDialog.show();
	}

	private void removeClip(String clipKey) {
		// A null key removes nothing but still lets the progress flag clear below.
		if (clipKey != null) {
			clipSavingState.clipKeys.remove(clipKey);
			clipSavingState.clipsByKey.remove(clipKey);
			if (clipEditor != null) {
				clipEditor.setClipExecuting(false, clipKey);
			}
		}

		// Progress ends only once no saved clips remain in clipsByKey.
		if (clipSavingState.clipsByKey.isEmpty()) {
			controlsState.setExecutionInProgress(false);
		}
	}

	/**
	 * True only for state 3 with no recording, for content that is neither personal nor a player
	 * highlight.
	 */
	private boolean isPlayerStateActive(int newState) {
		return newState == 3 && !hasRecording
				&& !EventStore.isPersonalContent(event)
				&& !EventStore.isPlayerHighlight(event);
	}

	private void createAdPresenter() {
		// Demo events never get an ad presenter.
		if(EventStore.isDemoEvent(event))
			return;

		try {
			AdService adService = getCommonFactory().getServiceGenerator()
					                          .createService(getCommonFactory().getBaseUrl(),
							                          AdService.class,
							                          getCommonFactory().getUserSession().getToken(),
							                          EventGsonProvider.INSTANCE.getGson());
			adPresenter = new AdPresenter(adLoadListener, adService, event.getUniqueId());
			adPresenter.start();
		} catch (IllegalArgumentException e){
			Log.w(TAG, "createAndStartAdPresenter: ", e);
		}
	}

	private void showControls() {
		Log.d(TAG, "showControls .Fragment :" + this.hashCode());
		if (playerControls != null) {
			// Controls stay hidden while the operations view is up or the edit-tag screen is open.
			if (operationsView.getVisibility() == View.VISIBLE || (playerState != null && playerState.getInEditTagScreen())) {
				Log.d(TAG, "operationsView:");
				return;
			}

			playerControls.setControlsVisible(View.VISIBLE, true);

			// isAlleTorActive is true when no cut clip is preparing or recording. The record
			// button fades in over 150 ms only when it is false.
			boolean isAlleTorActive = adController2 == null || (!adController2.isPreparing() && !adController2.isRecording());
			if (startStopRecording != null && !isAlleTorActive) {
				startStopRecording.setAlpha(0.0f);
				startStopRecording.animate()
						.translationY(0)
						.alpha(1)
						.setDuration(150)
						.setListener(null)
						.start();
			}
		} else {
			Log.w(TAG, "Can't show content. logoLayout == null");
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		Log.d(TAG, "onViewStateRestored");
		if (savedInstanceState != null) {
			playerState = savedInstanceState.getParcelable("bundle_player_state");

			if (castController != null) {
				castController.setFinalAlleTorView(this);
			}

			// Portrait always restores in HD. In landscape the saved mode replaces defaultQuality.
			// This runs before super so the restored values are in place first.
			if (getActivity().getResources().getConfiguration()
					    .orientation == Configuration.ORIENTATION_PORTRAIT && playerState != null) {
				playerState.setPlayMode(StreamType.HD);
			} else if(playerState != null && playerState.getPlayMode() != null){
				defaultQuality = playerState.getPlayMode();
			}

			if (playerState != null)
				Log.d(TAG, "PlayerState:" + playerState);
		}

		super.onViewStateRestored(savedInstanceState);
	}

	/**
	 * Synchronized because it reads and writes both clipKeys and clipsByKey. Returns true when the
	 * clip is, or already was, stored for a known key.
	 */
	public synchronized boolean addPersonalClip(final PersonalClip clip) {
		int clipIndex = clipSavingState.clipKeys.indexOf(clip.getClipId());

		// A clip counts only if its id was requested and the controller is a
		// ClipRecordingPresenter.
		if (clipIndex != -1 && adController2 instanceof ClipRecordingPresenter) {
			if (!clipSavingState.clipsByKey.containsKey(clip.getClipId())) {
				if (AppUtils.isLandscape(getResources())) {
					clipSavingState.clipsByKey.put(clip.getClipId(), clip);
					registerClip(clip);
					if (clipEditor != null) {
						clipEditor.setClipExecuting(false, clip.getClipId());
					}
					return true;
				} else {
					// In portrait the clip is dropped with its key, and progress ends once no keys
					// remain.
					clipSavingState.clipKeys.remove(clipIndex);
					if (clipSavingState.clipKeys.isEmpty()) {
						controlsState.setExecutionInProgress(false);
						if (clipEditor != null) {
							clipEditor.setClipExecuting(false, clip.getClipId());
						}
					}
				}
			} else {
				return true;
			}
		} else {
			// For an unknown clip, progress and all executing markers are cleared only when
			// nothing is pending.
			if (clipSavingState.clipKeys.isEmpty()) {
				controlsState.setExecutionInProgress(false);
				if (clipEditor != null) {
					clipEditor.clearExecutingClips();
				}
			}
		}

		return false;
	}

}
