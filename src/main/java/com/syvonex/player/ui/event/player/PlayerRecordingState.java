/*
 * Holds the progress of a clip recording, its time bounds, offset, stream mode and file details,
 * and carries that data across Android parcels. Callers move recordingProcessState through the
 * enum stages and fill fields through the setters. reset returns the stage to IDLE and clears the
 * offset. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * because a parcel carries values by position only.
 */
package com.syvonex.player.ui.event.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.sdk.StreamType;

public class PlayerRecordingState implements Parcelable {

    public static final String TAG = PlayerRecordingState.class.getSimpleName();

    /**
     * Lets Android rebuild instances from a parcel through the protected Parcel constructor.
     */
    public static final Creator<PlayerRecordingState> CREATOR = new Creator<PlayerRecordingState>() {
        @Override
        public PlayerRecordingState createFromParcel(Parcel in) {
            return new PlayerRecordingState(in);
        }

        @Override
        public PlayerRecordingState[] newArray(int size) {
            return new PlayerRecordingState[size];
        }
    };

    /**
     * Stages are parceled by ordinal, so reordering or inserting constants changes which stage an
     * existing parcel restores; for example, SAVING is written as 3.
     */
    public enum RecordingProcessState {
        IDLE, PREPARE, RECORDING, SAVING, PREVIEW,
    }
    private RecordingProcessState recordingProcessState = RecordingProcessState.IDLE;
    private long offset;
    private String name;
    private int endTime;
    private int startTime;
    private Event eventForPreview;
    private StreamType recordMode;
    private String filename;
    private String clipComment;


    public int getEndTime() {
        return endTime;
    }

    public String getFilename() {
        return filename;
    }

    public long getOffset() {
        return offset;
    }

    public StreamType getRecordMode() {
        return recordMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public RecordingProcessState getRecordingProcessState() {
        return recordingProcessState;
    }

    public int getStartTime() {
        return startTime;
    }

    /**
     * Only the stage and offset are cleared; name, times, mode, filename and the other fields keep
     * their previous values.
     */
    public void reset() {
        recordingProcessState = RecordingProcessState.IDLE;
        offset = 0;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setRecordMode(StreamType recordMode) {
        this.recordMode = recordMode;
    }

    public void setRecordingProcessState(RecordingProcessState recordingProcessState) {
        this.recordingProcessState = recordingProcessState;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        return "PlayerRecordingState{" + "recordingProcessState=" + recordingProcessState
                + ", offset=" + offset
                + ", name='" + name + '\''
                + ", endTime=" + endTime
                + ", startTime=" + startTime
                + ", eventForPreview=" + eventForPreview
                + ", recordMode=" + recordMode
                + ", filename='" + filename + '\''
                + ", clipComment='" + clipComment + '\''
                + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null stage is written as -1 so the reader can tell it apart from ordinal 0, which is
        // IDLE.
        dest.writeInt(this.recordingProcessState == null ? -1 : this.recordingProcessState.ordinal());
        dest.writeLong(this.offset);
        dest.writeString(this.name);
        dest.writeString(this.clipComment);
        dest.writeInt(this.endTime);
        dest.writeInt(this.startTime);
        // eventForPreview and clipComment have no setter here, so they get values only when read
        // from a parcel.
        dest.writeParcelable(this.eventForPreview, flags);
        dest.writeInt(this.recordMode == null ? -1 : this.recordMode.ordinal());
        dest.writeString(this.filename);
    }

    public PlayerRecordingState() {
    }

    protected PlayerRecordingState(Parcel in) {
        int tmpRecordingProcessState = in.readInt();
        // -1 restores null rather than the IDLE default from the field initializer, so a parceled
        // null stage stays null.
        this.recordingProcessState = tmpRecordingProcessState == -1 ? null : RecordingProcessState.values()[tmpRecordingProcessState];
        this.offset = in.readLong();
        this.name = in.readString();
        this.clipComment = in.readString();
        this.endTime = in.readInt();
        this.startTime = in.readInt();
        // The class loader of Event is passed so the nested parcelable can be resolved during
        // unmarshalling.
        this.eventForPreview = in.readParcelable(Event.class.getClassLoader());
        int tmpRecordMode = in.readInt();
        this.recordMode = tmpRecordMode == -1 ? null : StreamType.values()[tmpRecordMode];
        this.filename = in.readString();
    }
}
