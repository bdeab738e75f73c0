/*
 * Wraps one ExoPlayer SimpleExoPlayer around the single stream a StreamWrapper supplies, creating
 * the player lazily and preparing an HLS or progressive media source for it. The flags
 * needsPrepare and isReady, together with resumePosition, drive the lifecycle. prepareAndPlay()
 * creates or reuses the player, attaches the surface given earlier through setSurface(), prepares
 * the cached source and starts playback. The event listener sets isReady on the first ready state
 * and marks the player for re-preparation after an error. release() drops the player and resets
 * those flags, and the track methods read and write overrides on the shared DefaultTrackSelector.
 */
package com.syvonex.player.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import com.google.android.exoplayer2.util.Util;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

import com.google.android.exoplayer2.analytics.AnalyticsListener;

/**
 * Holds at most one player at a time; the track selector, data source factory and cached media
 * source outlive release() and are reused by the next player.
 */
final class VideoPlayer {

    private static final String TAG = "VideoPlayer";
    private Context context;
    private SimpleExoPlayer player;
    /**
     * Created once in the constructor and passed to every player createPlayer() builds, so track
     * overrides set here survive release() and re-creation.
     */
    final DefaultTrackSelector trackSelector;
    private Player.EventListener playerListener;
    private com.google.android.exoplayer2.video.VideoListener videoListener;
    private com.google.android.exoplayer2.audio.AudioListener audioListener;
    private Handler handler;
    private long startTime;

    /**
     * Only decides whether decoder and playback errors are also shown as a toast; the callback is
     * notified either way.
     */
    final boolean showErrors;

    /**
     * Static, so every instance shares it; the player and the HTTP data sources both get it, which
     * lets download speed feed adaptive video selection.
     */
    static com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter = new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter.Builder(null).build();
    private static final NumberFormat decimalFormat = NumberFormat.getInstance(Locale.US);

    /**
     * Built on first preparation by prepareMediaSource() and then reused for every later prepare,
     * including after release().
     */
    private com.google.android.exoplayer2.source.MediaSource mediaSource;
    private DataSource.Factory dataSourceFactory;
    /**
     * Position in ms that the next re-prepare seeks to; captured on a player error and reset to 0
     * by release().
     */
    private long resumePosition = 0;
    /**
     * True until prepareAndPlay() or prepareAndSeek() has handed the media source to the player;
     * set true again on error and on release().
     */
    private boolean needsPrepare = true;
    private boolean isRetrying = false;
    /**
     * Set by the listener on the first READY state and cleared only by release().
     */
    private boolean isReady = false;
    private StreamWrapper mediaProvider;

    /**
     * Must be set before prepareAndPlay(); with none, that method reports an error and releases
     * the player.
     */
    private Surface surface;
    private final app.exoplayer.PlayerListenerHolder sdkConfig;

    static {
        // Fixes output at exactly two decimals with a dot separator, so 1234 ms formats as "1.23".
        decimalFormat.setMinimumFractionDigits(2);
        decimalFormat.setMaximumFractionDigits(2);
    }

    /**
     * Notifies the callback first, then logs with the seconds elapsed since markStart().
     */
    private void reportError(String description, Exception e) {
        if (callback != null) {
            callback.onError(e);
        }
        Log.e(TAG, "internalError [" + getElapsedTimeText() + ", " + description + "]", e);

    }

    private PlayerListener callback;

    //sdkConfig can not be null!

    /**
     * @param callback      nullable callback, if null we do not notify
     */

    public VideoPlayer(Context context, final StreamWrapper mediaProvider, PlayerListener callback, app.exoplayer.PlayerListenerHolder sdkConfig, boolean showErrors) {
        // Forwards state changes and errors to the callback and logs them; it is attached to each
        // player in createPlayer().
        this.playerListener = new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                if (VideoPlayer.this.callback != null) {
                    VideoPlayer.this.callback.onPlaybackStateChanged(playbackState);
                }
                String stateString;

                // The values 1 to 4 are ExoPlayer's Player.STATE_IDLE, STATE_BUFFERING,
                // STATE_READY and STATE_ENDED.
                switch (playbackState) {
                    case 1:
                        stateString = "idle";
                        break;
                    case 2:
                        stateString = "buffering";
                        break;
                    case 3:
                        stateString = "ready";

                        // onPlay fires once per player lifetime: isReady stays true until
                        // release() clears it. It is set even when no callback is registered, so
                        // pauseIfReady() works without one.
                        if (!isReady) {
                            isReady = true;
                            if (VideoPlayer.this.callback != null) {
                                callback.onPlay();
                            }
                        }

                        break;
                    case 4:
                        stateString = "ended";
                        break;
                    default:
                        stateString = "unknown";
                        break;
                }
                Log.d(TAG, "playWhenReady=" + playWhenReady + ", playbackState=" + stateString);
            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {
                Log.e(TAG, "playerFailed [" + getElapsedTimeText() + "]", e);
                if (VideoPlayer.this.callback != null) {
                    callback.onError(e);
                }

                String errorString = null;
                // Decoder setup failures get a localized message from resources; any other error
                // uses the exception's own message, which may be null.
                if (e.getCause() instanceof MediaCodecRenderer.DecoderInitializationException) {
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException) e.getCause();

                    // With no codecInfo no decoder was picked, so the message tells apart a failed
                    // decoder query, a missing secure decoder and no decoder for the MIME type;
                    // otherwise the named decoder failed to start.
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = VideoPlayer.this.context.getString(ResourceIds.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString = VideoPlayer.this.context.getString(ResourceIds.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString = VideoPlayer.this.context.getString(ResourceIds.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString = VideoPlayer.this.context.getString(ResourceIds.error_instantiating_decoder, decoderInitializationException.codecInfo.name);
                    }

                } else {
                    errorString = e.getMessage();
                }

                // A null message or showErrors false means no toast and no extra log line.
                if (errorString != null && showErrors) {
                    Toast.makeText(VideoPlayer.this.context, errorString, Toast.LENGTH_LONG).show();
                    Log.e(TAG, errorString);
                }
                // Forces the next prepareAndPlay() to seek to resumePosition, where playback
                // stopped, and hand the media source to the player again.
                resumePosition = player.getCurrentPosition();
                needsPrepare = true;
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {

            }

            @Override
            public void onIsLoadingChanged(boolean b) {

            }
        };
        this.videoListener = new com.google.android.exoplayer2.video.VideoListener() {
        };

        this.audioListener = new com.google.android.exoplayer2.audio.AudioListener() {
        };

        this.context = context;
        this.sdkConfig = sdkConfig;
        this.mediaProvider = mediaProvider;
        this.showErrors = showErrors;

        //settings just use all by default
        DefaultTrackSelector.Parameters trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder(context).build();

        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        // The adaptive factory lets the selector switch between video variants using the shared
        // bandwidth meter's estimates.
        trackSelector = new DefaultTrackSelector(context, videoTrackSelectionFactory);
        trackSelector.setParameters(trackSelectorParameters);

        this.callback = callback;
        this.handler = new Handler();

        // Built once here, so every media source this instance creates uses the same user agent
        // and bandwidth meter.
        this.dataSourceFactory = createDataSourceFactory(bandwidthMeter);
    }

    /**
     * Picks the source type from the extension: with overrideExtension "m3u8" the lookup sees
     * ".m3u8" and gets 2 (HLS); a path ending in ".mp4" gets 3 and a progressive source. The DASH
     * and SmoothStreaming types, 0 and 1, throw IllegalStateException.
     */
    private com.google.android.exoplayer2.source.MediaSource createMediaSource(Uri uri, String overrideExtension) {

        com.google.android.exoplayer2.source.MediaSource mediaSource;
        int type;
        if (TextUtils.isEmpty(overrideExtension)) {
            type = Util.inferContentType(uri.getPath());
        } else {
            type = Util.inferContentType("." + overrideExtension);
        }

        switch (type) {
            // HLS
            case 2:
                mediaSource = new HlsMediaSource.Factory(this.dataSourceFactory)
                        .setDrmSessionManager(com.google.android.exoplayer2.drm.DrmSessionManager.getDummyDrmSessionManager())
                        .createMediaSource(uri);
                break;
            // progressive
            case 3:
                mediaSource = new ProgressiveMediaSource.Factory(this.dataSourceFactory)
                        .setDrmSessionManager(com.google.android.exoplayer2.drm.DrmSessionManager.getDummyDrmSessionManager())
                        .createMediaSource(uri);
                break;
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }

        // Each extra listener from sdkConfig receives media source events on handler, which runs
        // on the thread that built this object.
        for (MediaSourceEventListener listener : sdkConfig.mediaSourceListeners) {
            mediaSource.addEventListener(handler, listener);
        }

        return mediaSource;
    }

    /**
     * Creates a player sharing trackSelector and bandwidthMeter and attaches the logging, video,
     * state and sdkConfig analytics listeners before the callback sees it.
     */
    private SimpleExoPlayer createPlayer() {

        this.player = new SimpleExoPlayer.Builder(context)
                .setTrackSelector(trackSelector)
                .setBandwidthMeter(bandwidthMeter).build();

        this.player.addAnalyticsListener(new com.google.android.exoplayer2.util.EventLogger(this.trackSelector));

        this.player.addVideoListener(videoListener);
        this.player.addListener(playerListener);

        for (AnalyticsListener listener : sdkConfig.analyticsListeners) {
            this.player.addAnalyticsListener(listener);
        }

        // The callback receives the player before any surface or media source is attached;
        // prepareAndPlay() adds those afterwards.
        if (callback != null) {
            callback.onPlayerInitialized(this.player);
        }

        return this.player;
    }

    private void prepareMediaSource() {

        // The source is built only once and always from the URI path, since the empty override
        // falls back to inference from the path.
        if (this.mediaSource == null) {
            this.mediaSource = createMediaSource(this.mediaProvider.getUri(), "");
        }
    }

    /**
     * Appends every format of every group in order; null groups log a warning and leave the list
     * as it was.
     */
    private void collectFormats(List<Format> importantFormats, TrackGroupArray groups) {
        if (groups == null) {
            Log.w(TAG, "getFormatList:  Track group Array is null..");
        } else {
            for (int i = 0; i < groups.length; i++) {
                TrackGroup group = groups.get(i);

                Log.d(TAG, "getTrackData: Group:" + group);

                for (int j = 0; j < group.length; j++) {
                    Format format = group.getFormat(j);
                    importantFormats.add(format);
                    Log.d(TAG, "getTrackData: " + format);
                }
            }
        }
    }

    /**
     * Counts from the last markStart(); before any call startTime is 0, so the value is time since
     * device boot.
     */
    private String getElapsedTimeText() {
        return formatSeconds(SystemClock.elapsedRealtime() - startTime);
    }

    private String formatSeconds(long millis) {
        return decimalFormat.format(millis / 1000f);
    }

    /**
     * Returns 0 whenever a player with at least one renderer exists, otherwise -1; the track
     * methods use it as their renderer index.
     */
    private int getVideoRendererIndex() {

        if (player != null && player.getRendererCount() > 0) {
            return 0;
        }
        return -1;
    }

    /**
     * Returns the track groups of the first renderer of type 2 (video); null when there is no
     * player, no mapping yet, or no video renderer.
     */
    private TrackGroupArray getVideoTrackGroups() {
        if (player != null) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            int rendererCount = player.getRendererCount();
            for (int i = 0; i < rendererCount; i++) {
                if (player.getRendererType(i) == 2) {
                    return mappedTrackInfo != null ? mappedTrackInfo.getTrackGroups(i) : null;
                }
            }
        }
        return null;
    }


    public void release() {
        try {
            if (player != null) {
                // Resetting position and flags makes the next play() build a fresh player and
                // prepare it from the start.
                resumePosition = 0L;
                player.release();
                player = null;
                isReady = false;
                needsPrepare = true;
            }
        } finally {
            // Runs in finally, so onPause reaches the callback even when no player existed or
            // player.release() threw.
            if (callback != null) {
                callback.onPause();
            }
        }
    }

    public void play() {
        // A player that has reached ready, or one already prepared, just resumes; only a missing
        // or unprepared player takes the full prepare path.
        if (player != null && isReady) {
            player.setPlayWhenReady(true);
        } else if (player != null && !needsPrepare) {
            player.setPlayWhenReady(true);
        } else {
            // With no player, or one that needs preparing, this goes through prepareAndPlay().
            prepareAndPlay();
        }
    }

    /**
     * Seeks only on a prepared player; false tells the caller nothing happened, and resumePosition
     * is not updated.
     */
    public boolean seekTo(long positionMs) {
        if (player != null && !needsPrepare) {
            player.seekTo(positionMs);
            return true;
        }
        return false;
    }


    public interface PlaybackListener {

    }


    private PlaybackListener listener;


    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * A track of -1 restores adaptive selection; any other value forces that index within track
     * group 0, so 1 becomes an override of group 0, tracks {1}.
     */
    public void setSelectedTrack(int track) {

        if (player == null) {
            Log.e(TAG, "setSelectedTrack -> Fail. Player not ready. Please start playing");
            return;
        }

        int rendererIndex = getVideoRendererIndex();

        if (rendererIndex == -1) {
            Log.e(TAG, "setSelectedTrack -> Fail. Player not ready. Please start playing");
            return;
        }

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        if (mappedTrackInfo == null) {
            Log.e(TAG, "setSelectedTrack -> Fail. Player not ready. Please start playing");
            return;
        }

        DefaultTrackSelector.ParametersBuilder parameters = trackSelector.getParameters().buildUpon();

        //reset to auto
        for (int rendererIndex2 = 0; rendererIndex2 < mappedTrackInfo.getRendererCount(); rendererIndex2++) {
            // Every video renderer in the mapping is cleared of overrides and re-enabled before
            // the optional new override is added.
            if (2 == mappedTrackInfo.getRendererType(rendererIndex2)) {
                parameters.clearSelectionOverrides(rendererIndex2).setRendererDisabled(rendererIndex2, false);
                if (track != -1) {
                    DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(0,
                            new int[]{track}, 2);
                    parameters.setSelectionOverride(rendererIndex2, mappedTrackInfo.getTrackGroups(rendererIndex2), selectionOverride);
                }
            }
        }
        // Setting the parameters makes the selector make a new selection for the current player.
        trackSelector.setParameters(parameters);
    }

    /**
     * Only stored; it reaches a player at the next prepareAndPlay(), not a player already running.
     */
    public void setSurface(Surface surface) {
        Log.d(TAG, "setSurface: " + surface);
        this.surface = surface;
    }


    /**
     * Resets the reference point for the elapsed times in later log lines.
     */
    public void markStart() {
        startTime = SystemClock.elapsedRealtime();
        Log.d(TAG, "start [" + 0 + "]");
    }

    /**
     * Keeps the player and its prepared state, so play() later resumes without preparing again.
     */
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        logEnd();
    }

    public DataSource.Factory createDataSourceFactory(com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(context, bandwidthMeter,
                createHttpDataSourceFactory(bandwidthMeter));
    }

    public HttpDataSource.Factory createHttpDataSourceFactory(com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter) {
        // The user agent is built from the app's context plus the given name.
        String userAgent = Util.getUserAgent(context, "SampleVideoClient");
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

    public void logEnd() {
        Log.d(TAG, "end [" + getElapsedTimeText() + "]");
    }

    public int getCurrentPosition() {
        // Returns -1 without a player; the position in ms is narrowed to int.
        return player == null ? -1 : (int) player.getCurrentPosition();
    }

    public long getDuration() {
        // Returns -1 without a player; a prepared player still reports C.TIME_UNSET while the
        // duration is unknown.
        return player != null ? player.getDuration() : -1L;
    }

    /**
     * Returns the first track of the override set for the renderer index, or -1 when no override
     * exists, as after setSelectedTrack(-1).
     */
    public int getSelectedTrack() {

        if (trackSelector == null) {
            Log.e(TAG, "getSelectedTrack -> Fail. Player not ready. Please start playing");
            return -1;
        }

        int rendererIndex = getVideoRendererIndex();

        if (rendererIndex == -1) {
            Log.e(TAG, "getSelectedTrack -> Fail. Player not ready. Please start playing");
            return -1;
        }

        TrackGroupArray groups = getVideoTrackGroups();

        DefaultTrackSelector.SelectionOverride override = trackSelector.getParameters().getSelectionOverride(rendererIndex, groups);

        int selectedTrack = -1;

        if (override != null) {
            selectedTrack = override.tracks.length == 0 ? -1 : override.tracks[0];
        }

        return selectedTrack;
    }

    /**
     * Returns an empty list when there is no player, no mapping yet, or no video renderer.
     */
    public List<Format> getTrackFormats() {
        List<Format> result = new ArrayList<>();
        collectFormats(result, getVideoTrackGroups());
        return result;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isLoading() {
        return player != null && player.isLoading();
    }

    /**
     * Unlike pause(), this does nothing before the first ready state and writes no end log.
     */
    public void pauseIfReady() {

        if (player != null && isReady) {
            player.setPlayWhenReady(false);
        }
    }

    public void prepareAndPlay() {

        Log.d(TAG, " onPreparePlay1. Need prepare:" + needsPrepare);

        markStart();

        // An existing player that needs preparing, as after an error, seeks back to
        // resumePosition. A new one starts at 0, which resumePosition holds anyway after
        // release().
        if (needsPrepare) {

            if (player != null) {
                player.seekTo(resumePosition);
            } else {
                player = createPlayer(); // sets callback!
            }
        }

        Log.d(TAG, " onPreparePlay surface" + Thread.currentThread().hashCode());

        // Without a surface the attempt is abandoned: the callback gets the error and the player,
        // even one just created, is released, leaving needsPrepare true.
        if (surface == null) {
            reportError("loadError", new NullPointerException("Surface is not set"));
            pause();
            release();
            return;
        }

        // Set on every call, so a surface changed since the last prepare is picked up here.
        player.setVideoSurface(surface);

        // Preparing happens only when flagged; an already prepared player just resumes from its
        // current position.
        if (needsPrepare) {
            prepareMediaSource();
            player.prepare(mediaSource);
        }

        needsPrepare = false;
        player.setPlayWhenReady(true);
    }


    /**
     * Prepares without attaching a surface and without changing playWhenReady. It always
     * re-prepares, even an already prepared player, seeking to resumePosition before the source is
     * handed over.
     */
    public void prepareAndSeek() {
        if (player != null) {
            player.seekTo(resumePosition);
            prepareMediaSource();
            player.prepare(mediaSource);
        } else {
            this.player = createPlayer(); // sets callback!
            this.player.seekTo(resumePosition);
            prepareMediaSource();
            player.prepare(mediaSource);
        }
        needsPrepare = false;
    }

}
