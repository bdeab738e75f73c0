/*
 * Collects what the player screen needs: playback state, control visibility, which stream modes
 * are available, which menus and tag actions may show, recording progress, and the playback
 * position for each stream mode. Each constructor that takes a PlayerControls hands the new object
 * to it through setPlayerState, and many flag setters are package-private, so only classes in this
 * package change those flags. Position is kept in two slots, one for HIGHLIGHT and one for every
 * other mode, chosen by playMode or by an explicit StreamType. The whole state, including the
 * nested recording and tags states, is saved and restored as a Parcelable.
 */
package com.syvonex.player.ui.event.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvonex.player.sdk.StreamType;

import static app.util.AppUtils.checkNotNull;

/**
 * State of the player
 */
public class PlayerState implements Parcelable {

    public static final String TAG = PlayerState.class.getSimpleName();
    /**
     * Control visibility read by isVisible and isHiding; when it is null, both report false.
     * Within this class it is assigned only when restored from a parcel.
     */
    ControlVisibility state;

    private boolean shouldShowControls = false;

    private boolean needProgressRestore = false;
    private PlaybackState playbackState = PlaybackState.UNDEFINED;

    private PlayerRecordingState playerRecordingState;
    private TagsState tagsState;

    private boolean useAccelerometer;
    /**
     * Position for every stream mode except HIGHLIGHT, including a null playMode;
     * currentHighLightPosition holds the HIGHLIGHT one.
     */
    private long currentPosition;
    private long currentHighLightPosition;
    private StreamType playMode;
    private boolean isInFullscreen;
    /**
     * Pano, HD and highlight start as available, so hasHighlightOrPanoOrHd returns true until at
     * least two of them are switched off.
     */
    private boolean isPanoAvailable = true;
    private boolean isHdAvailable = true;
    private boolean isHighlightAvailable = true;
    private boolean canAddTags = false;
    private boolean canShowCutClip = false;
    private boolean canShowMenu = false;
    private boolean canShowTags = false;

    private boolean shouldShowEventLogo = true;
    private boolean shouldShowApplicationLogo = true;
    private boolean inPreviewMode = false;
    private boolean shouldShowLive = false;
    private boolean saveAndShareProgress = false;
    private boolean canShowCreateHighlight = false;
    private boolean inEditTagScreen = false;

    /**
     * True while a recording is being prepared, recorded or saved. It is false when there is no
     * recording state, and false for the IDLE or PREVIEW stages. A null stage, which a parcel
     * holding -1 restores, counts as active because it equals neither excluded constant.
     */
    static boolean isRecordingActive(PlayerState state) {
        return state.getPlayerRecordingState() != null && (state.getPlayerRecordingState().getRecordingProcessState() != PlayerRecordingState.RecordingProcessState.IDLE &&
                state.getPlayerRecordingState().getRecordingProcessState() != PlayerRecordingState.RecordingProcessState.PREVIEW);
    }

    void setCanAddTags(boolean canAddTags) {
        this.canAddTags = canAddTags;
    }

    void setCanShowTags(boolean canShowTags) {
        this.canShowTags = canShowTags;
    }

    public void setCanShowCreateHighlight(boolean canShowCreateHighlight){
        this.canShowCreateHighlight = canShowCreateHighlight;
    }

    void setCanShowCutClip(boolean canShowCutClip) {
        this.canShowCutClip = canShowCutClip;
    }

    void setCanShowMenu(boolean canShowMenu) {
        this.canShowMenu = canShowMenu;
    }

    /**
     * Writes to the slot picked by the current playMode, so call setPlayMode first when switching
     * modes. For example, with playMode HIGHLIGHT, setPosition(5000) changes only
     * currentHighLightPosition, and getPositionForMode with any other mode still returns the
     * previous currentPosition.
     */
    public void setPosition(long initialPosition) {
        // Calling equals on the constant keeps a null playMode from throwing; null falls through
        // to currentPosition.
        if (StreamType.HIGHLIGHT.equals(playMode)) {
            currentHighLightPosition = initialPosition;
        } else {
            currentPosition = initialPosition;
        }
    }

    void setHdAvailable(boolean hdAvailable) {
        isHdAvailable = hdAvailable;
    }

    void setHighlightAvailable(boolean highlightAvailable) {
        isHighlightAvailable = highlightAvailable;
    }

    public void setInEditTagScreen(boolean inEditTagScreen) {
        this.inEditTagScreen = inEditTagScreen;
    }

    void setInFullscreen(boolean inFullscreen) {
        isInFullscreen = inFullscreen;
    }

    void setInPreviewMode(boolean inPreviewMode) {
        this.inPreviewMode = inPreviewMode;
    }

    void setPanoAvailable(boolean panoAvailable) {
        isPanoAvailable = panoAvailable;
    }

    public void setPlayMode(StreamType playMode) {
        this.playMode = playMode;
    }

    public void setPlaybackState(PlaybackState playbackState) {
        this.playbackState = playbackState;
    }

    public void setPlayerRecordingState(PlayerRecordingState playerRecordingState) {
        this.playerRecordingState = playerRecordingState;
    }

    /**
     * Uses the same slot choice as setPosition but keys it on the given streamType, so a position
     * can be stored for a mode other than the current one.
     */
    public void setPositionForMode(StreamType streamType, long initialPosition) {
        if (StreamType.HIGHLIGHT.equals(streamType)) {
            currentHighLightPosition = initialPosition;
        } else {
            currentPosition = initialPosition;
        }
    }

    public void setSaveAndShareProgress(boolean saveAndShareProgress) {
        this.saveAndShareProgress = saveAndShareProgress;
    }

    void setShouldShowApplicationLogo(boolean shouldShowApplicationLogo) {
        this.shouldShowApplicationLogo = shouldShowApplicationLogo;
    }

    void setShouldShowControls(boolean shouldShowControls) {
        this.shouldShowControls = shouldShowControls;
    }

    void setShouldShowEventLogo(boolean shouldShowEventLogo) {
        this.shouldShowEventLogo = shouldShowEventLogo;
    }

    void setShouldShowLive(boolean shouldShowLive) {
        this.shouldShowLive = shouldShowLive;
    }

    public void setUseAccelerometer(boolean useAccelerometer){

        this.useAccelerometer = useAccelerometer;
    }

    boolean getShouldShowApplicationLogo() {
        return shouldShowApplicationLogo;
    }

    public boolean getShouldShowControls() {
        return shouldShowControls;
    }

    boolean getShouldShowEventLogo() {
        return shouldShowEventLogo;
    }

    public boolean getShouldShowLive() {
        return shouldShowLive;
    }

    /**
     * True when at least two of the three modes are available: HD and pano without highlight gives
     * true, while HD alone gives false. The non-short-circuit | on booleans evaluates all three
     * pairs but gives the same result as ||.
     */
    boolean hasHighlightOrPanoOrHd(){
        return (isHighlightAvailable && isHdAvailable) |
                (isHighlightAvailable && isPanoAvailable)  |
                (isHdAvailable && isPanoAvailable);
    }

    boolean getCanAddTags() {
        return canAddTags;
    }

    boolean getCanShowTags() {
        return canShowTags;
    }

    public boolean getCanShowCreateHighlight() {
        return canShowCreateHighlight;
    }

    boolean getCanShowCutClip() {
        return canShowCutClip;
    }

    boolean getCanShowMenu() {
        return canShowMenu;
    }

    /**
     * Reads the slot for the current playMode, mirroring setPosition.
     */
    public long getPosition() {
        if (StreamType.HIGHLIGHT.equals(playMode)) {
            return currentHighLightPosition;
        } else {
            return currentPosition;
        }
    }

    public StreamType getPlayMode() {
        return playMode;
    }

    public PlayerRecordingState getPlayerRecordingState() {
        return playerRecordingState;
    }

    /**
     * Reads the slot for the given mode regardless of the current playMode.
     */
    public long getPositionForMode(StreamType playMode) {
        if (StreamType.HIGHLIGHT.equals(playMode)) {
            return currentHighLightPosition;
        } else {
            return currentPosition;
        }
    }

    public boolean isVisible() {
        return state == ControlVisibility.VISIBLE;
    }

    boolean getHdAvailable() {
        return isHdAvailable;
    }

    public boolean isHiding() {
        return state == ControlVisibility.HIDING;
    }

    boolean getHighlightAvailable() {
        return isHighlightAvailable;
    }

    public boolean getInEditTagScreen() {
        return inEditTagScreen;
    }

    boolean getInFullscreen() {
        return isInFullscreen;
    }

    public boolean getInPreviewMode() {
        return inPreviewMode;
    }

    boolean getPanoAvailable() {
        return isPanoAvailable;
    }

    /**
     * A null or UNDEFINED playbackState makes both isPaused and isPlaying return false.
     */
    public boolean isPaused() {
        return playbackState == PlaybackState.PAUSED;
    }

    @Override
    public String toString() {
        return "PlayerState{" +
                "state=" + state +
                ", shouldShowControls=" + shouldShowControls +
                ", needProgressRestore=" + needProgressRestore +
                ", playbackState=" + playbackState +
                ", playerRecordingState=" + playerRecordingState +
                ", tagsState=" + tagsState +
                ", useAccelerometer=" + useAccelerometer +
                ", currentPosition=" + currentPosition +
                ", currentHighLightPosition=" + currentHighLightPosition +
                ", playMode=" + playMode +
                ", isInFullscreen=" + isInFullscreen +
                ", isPanoAvailable=" + isPanoAvailable +
                ", isHdAvailable=" + isHdAvailable +
                ", isHighlightAvailable=" + isHighlightAvailable +
                ", canAddTags=" + canAddTags +
                ", canShowAlleTor=" + canShowCutClip +
                ", canShowMenu=" + canShowMenu +
                ", shouldShowEventLogo=" + shouldShowEventLogo +
                ", shouldShowApplicationLogo=" + shouldShowApplicationLogo +
                ", inPreviewMode=" + inPreviewMode +
                ", shouldShowLive=" + shouldShowLive +
                ", saveAndShareProgress=" + saveAndShareProgress +
                ", canShowCreateHighlight=" + canShowCreateHighlight +
                ", inEditTagScreen=" + inEditTagScreen +
                '}';
    }

    public boolean isPlaying() {
        return playbackState == PlaybackState.PLAYING;
    }

    public boolean getSaveAndShareProgress() {
        return saveAndShareProgress;
    }

    /**
     * False when no recording state is attached; true only in the SAVING stage.
     */
    public boolean isSaving() {
        return (playerRecordingState != null
                && playerRecordingState.getRecordingProcessState() == PlayerRecordingState.RecordingProcessState.SAVING);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly. Enums are written as
        // ordinals, with -1 for null, and booleans as single bytes of 1 or 0.
        dest.writeInt(this.state == null ? -1 : this.state.ordinal());
        dest.writeByte(this.shouldShowControls ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needProgressRestore ? (byte) 1 : (byte) 0);
        dest.writeInt(this.playbackState == null ? -1 : this.playbackState.ordinal());
        // Nested states go through writeParcelable, so a null recording or tags state is carried
        // over and restored as null.
        dest.writeParcelable(this.playerRecordingState, flags);
        dest.writeParcelable(this.tagsState, flags);
        dest.writeByte(this.useAccelerometer ? (byte) 1 : (byte) 0);
        dest.writeLong(this.currentPosition);
        dest.writeLong(this.currentHighLightPosition);
        dest.writeInt(this.playMode == null ? -1 : this.playMode.ordinal());
        dest.writeByte(this.isInFullscreen ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPanoAvailable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isHdAvailable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isHighlightAvailable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canAddTags ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canShowCutClip ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canShowMenu ? (byte) 1 : (byte) 0);
        dest.writeByte(this.shouldShowEventLogo ? (byte) 1 : (byte) 0);
        dest.writeByte(this.shouldShowApplicationLogo ? (byte) 1 : (byte) 0);
        dest.writeByte(this.inPreviewMode ? (byte) 1 : (byte) 0);
        // shouldShowLive is not written, so a state restored from this parcel has it false, its
        // field default.
        dest.writeByte(this.saveAndShareProgress ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canShowCreateHighlight ? (byte) 1 : (byte) 0);
        dest.writeByte(this.inEditTagScreen ? (byte) 1 : (byte) 0);
    }

    public void setNeedProgressRestore(boolean b){
        needProgressRestore = b;
    }

    public boolean getNeedProgressRestore(){
        return needProgressRestore;
    }

    /**
     * Starts with UNDEFINED playback, the accelerometer on and position 0. The delegated
     * constructor already passes this object to controls.setPlayerState, and it is passed again
     * after that call returns.
     */
    public PlayerState(PlayerControls controls) {
        this(controls, PlaybackState.UNDEFINED, true, 0);
        controls.setPlayerState(this);
    }

    public PlayerState(PlayerControls controls, PlaybackState playbackState, boolean useAccelerometer, long initialPosition) {
        // controls goes through checkNotNull before any field is assigned.
        checkNotNull(controls);
        this.playbackState = playbackState;
        this.useAccelerometer = useAccelerometer;
        // The initial position goes to currentPosition; playMode is still null here, so
        // getPosition returns this value until HIGHLIGHT is set as the mode.
        this.currentPosition = initialPosition;
        controls.setPlayerState(this);
    }

    /**
     * Used only by CREATOR; no PlayerControls is involved, so a restored state is not handed to
     * any controls.
     */
    private PlayerState(Parcel in) {
        int tmpState = in.readInt();
        // -1 restores null; any other value must be a valid ordinal of the current enum, or the
        // array lookup throws.
        this.state = tmpState == -1 ? null : ControlVisibility.values()[tmpState];
        this.shouldShowControls = in.readByte() != 0;
        this.needProgressRestore = in.readByte() != 0;
        int tmpPlaybackState = in.readInt();
        this.playbackState = tmpPlaybackState == -1 ? null : PlaybackState.values()[tmpPlaybackState];
        // Each nested type supplies its own class loader so its parcelable can be resolved during
        // unmarshalling.
        this.playerRecordingState = in.readParcelable(PlayerRecordingState.class.getClassLoader());
        this.tagsState = in.readParcelable(TagsState.class.getClassLoader());
        this.useAccelerometer = in.readByte() != 0;
        this.currentPosition = in.readLong();
        this.currentHighLightPosition = in.readLong();
        int tmpPlayMode = in.readInt();
        this.playMode = tmpPlayMode == -1 ? null : StreamType.values()[tmpPlayMode];
        this.isInFullscreen = in.readByte() != 0;
        this.isPanoAvailable = in.readByte() != 0;
        this.isHdAvailable = in.readByte() != 0;
        this.isHighlightAvailable = in.readByte() != 0;
        this.canAddTags = in.readByte() != 0;
        this.canShowCutClip = in.readByte() != 0;
        this.canShowMenu = in.readByte() != 0;
        this.shouldShowEventLogo = in.readByte() != 0;
        this.shouldShowApplicationLogo = in.readByte() != 0;
        this.inPreviewMode = in.readByte() != 0;
        this.saveAndShareProgress = in.readByte() != 0;
        this.canShowCreateHighlight = in.readByte() != 0;
        this.inEditTagScreen = in.readByte() != 0;
    }

    /**
     * Rebuilds states from a parcel through the private Parcel constructor.
     */
    public static final Creator<PlayerState> CREATOR = new Creator<PlayerState>() {
        @Override
        public PlayerState createFromParcel(Parcel source) {
            return new PlayerState(source);
        }

        @Override
        public PlayerState[] newArray(int size) {
            return new PlayerState[size];
        }
    };
}
