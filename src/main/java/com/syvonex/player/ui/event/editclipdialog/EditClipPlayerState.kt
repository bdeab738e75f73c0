/*
 * Holds the edit-clip player's snapshot: playback state, position, stream type, and flags for
 * progress restore, autoplay, readiness, controls and sharing. It saves and restores these through
 * Android's Parcelable mechanism. writeToParcel and the private Parcel constructor must keep the
 * same field order, because the parcel carries no field names: an int, two bytes, an int, a long,
 * an int, then three bytes. showShareButton is not parcelled and returns to true on restore.
 */
package com.syvonex.player.ui.event.editclipdialog

import android.os.Parcel
import android.os.Parcelable

import app.util.AppUtils

import com.syvonex.player.sdk.StreamType
import com.syvonex.player.ui.event.player.ControlVisibility
import com.syvonex.player.ui.event.player.PlaybackState

class EditClipPlayerState : Parcelable {
    private val tag = "DortaTiaPlayerState"

    var needProgressRestore = false

    var currentPosition: Long = 0

    /**
     * Nullable. A null state is written to the parcel as -1 and read back as null.
     */
    var playbackState: PlaybackState? =
        PlaybackState.UNDEFINED

    var playMode: StreamType? = null

    var autoPlay: Boolean = false

    /**
     * resumeOnRestore is set only when restoring from a parcel.
     */
    var ready: Boolean = true
        get() = field

    var resumeOnRestore: Boolean = false
        get() = field
        private set

    var mode: ControlVisibility? = null
        get() = field
        set(value) {
            field = value
        }

    var showControls: Boolean = true
        get() = field
        set(value) {
            field = value
        }

    var showShareButton: Boolean = true

    /**
     * Delegates with UNDEFINED and position 0, then registers this instance as the controls'
     * playerState.
     */
    constructor(editClipControls: DortaTiaControls) : this(
        editClipControls, PlaybackState.UNDEFINED, 0
    ) {
        editClipControls.playerState = this
    }

    private constructor(parcel: Parcel) {
        // The stored mode is skipped and not restored
        parcel.readInt()
        showControls = (parcel.readByte() != 0.toByte())
        needProgressRestore = (parcel.readByte() != 0.toByte())
        // Any value other than -1 indexes values() by ordinal, so a parcel written with a
        // different enum order restores a different constant.
        playbackState = parcel.readInt().let { if (it == -1) null else PlaybackState.values()[it] }
        currentPosition = parcel.readLong()
        playMode = parcel.readInt().let { if (it != -1) StreamType.values()[it] else null }
        autoPlay = (parcel.readByte() != 0.toByte())
        ready = (parcel.readByte() != 0.toByte())
        resumeOnRestore = (parcel.readByte() != 0.toByte())
    }

    constructor(
        editClipControls: DortaTiaControls,
        playbackState: PlaybackState,
        currentPosition: Long
    ) {
        // The controls are only checked here and are not kept by this constructor.
        AppUtils.checkNotNull(editClipControls)
        this.playbackState = playbackState
        this.currentPosition = currentPosition
    }

    val isPaused: Boolean
        get() = playbackState == PlaybackState.PAUSED

    val isPlaying: Boolean
        get() = playbackState == PlaybackState.PLAYING

    /**
     * Only four fields are included. The flags and mode are left out.
     */
    override fun toString(): String =
        "DortaTiaPlayerState{" +
                "needProgressRestore=" + needProgressRestore +
                ", playbackState=" + playbackState +
                ", currentPosition=" + currentPosition +
                ", playMode=" + playMode +
                '}'


    override fun describeContents(): Int {
        return 0
    }

    /**
     * Booleans become one byte, 1 or 0, and read back as true for any non-zero byte. Null enums
     * become -1.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(mode?.ordinal ?: -1)
        dest.writeByte((if (showControls) 1 else 0).toByte())
        dest.writeByte((if (needProgressRestore) 1 else 0).toByte())
        dest.writeInt(playbackState?.ordinal ?: -1)
        dest.writeLong(currentPosition)
        dest.writeInt(playMode?.ordinal ?: -1)
        dest.writeByte((if (autoPlay) 1 else 0).toByte())
        dest.writeByte((if (ready) 1 else 0).toByte())
        dest.writeByte((if (resumeOnRestore) 1 else 0).toByte())
    }

    /**
     * Android finds the creator through a static field named CREATOR, which this named companion
     * object provides.
     */
    companion object CREATOR : Parcelable.Creator<EditClipPlayerState> {
        override fun createFromParcel(parcel: Parcel): EditClipPlayerState {
            return EditClipPlayerState(parcel)
        }

        override fun newArray(size: Int): Array<EditClipPlayerState?> {
            return kotlin.arrayOfNulls(size)
        }
    }

}
