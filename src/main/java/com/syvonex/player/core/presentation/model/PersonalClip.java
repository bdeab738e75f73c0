/*
 * An Event extended with the fields of a cut clip: its identifiers, a creation date, a version, a
 * cut status, start and end offsets into a stream, publish flags and a list of ClipEvent entries.
 * Duration is derived from the two offsets rather than stored. Equality and hashing combine the
 * superclass result with these fields, and createKey builds a string key from the unique id,
 * offsets and creation date. The object travels through an Android Parcel, writing the superclass
 * fields first and then its own in a fixed order that the Parcel constructor reads back.
 */
package com.syvonex.player.core.presentation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvonex.player.core.presentation.model.clip.ClipEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.util.ValidationUtils;

public class PersonalClip extends Event {

    private String clipId;

    private boolean allowToMakeDefault;
    private boolean isDefault;
    private Date createdAt;
    private int version;

    private CutClipStatus status;
    private long startOffset;
    private long endOffset;
    private String streamName;
    private boolean isPublish;
    private boolean canBePublish;

    /**
     * Final and never replaced, so the copy constructor and the Parcel constructor fill it in
     * place. getClips hands out this same list, so changes made by callers affect this clip.
     */
    private final List<ClipEvent> clips = new ArrayList<>();

    public PersonalClip() {
        super();
    }

    /**
     * Copies only the Event fields; all clip fields stay at defaults: null id, date and status,
     * zero offsets and version, false flags and an empty list.
     */
    public PersonalClip(Event event) {
        super(event);
    }

    /**
     * Deep-copies createdAt into a new Date so changing one clip's date object does not affect the
     * other. The clips list is new, but it holds the same ClipEvent references as the source.
     */
    public PersonalClip(PersonalClip personalClip) {
        super(personalClip);
        this.clipId = personalClip.clipId;
        this.allowToMakeDefault = personalClip.allowToMakeDefault;
        this.isDefault = personalClip.isDefault;
        this.version = personalClip.version;
        if (personalClip.createdAt != null) {
            this.createdAt = new Date(personalClip.createdAt.getTime());
        }
        this.status = personalClip.status;
        this.startOffset = personalClip.startOffset;
        this.endOffset = personalClip.endOffset;
        this.streamName = personalClip.streamName;
        this.isPublish = personalClip.isPublish;
        this.canBePublish = personalClip.canBePublish;
        this.clips.addAll(personalClip.clips);
    }

    public static String createKey(PersonalClip personalClip) {
        return personalClip.createKey();
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setStatus(CutClipStatus status) {
        this.status = status;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getClipId() {
        return clipId;
    }

    public void setClipId(String clipId) {
        this.clipId = clipId;
    }

    public int getVersion() {
        return version;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public CutClipStatus getStatus() {
        return status;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public long getEndOffset() {
        return endOffset;
    }

    @Override
    public long getDuration() {
        // Example: startOffset 1000 and endOffset 4500 give 3500, in the offsets' own unit. No
        // check is made, so the result is negative when endOffset is less than startOffset.
        return endOffset - startOffset;
    }

    @Override
    public boolean isDownloaded() {
        // Only a non-empty local HD path counts as downloaded; a download id alone does not.
        return this.getHdLocalPath() != null && !this.getHdLocalPath().isEmpty();
    }

    public boolean isDownloadedOrDownloading() {
        // Also treats a non-zero download id as an in-progress download, so this is true before
        // the local path is set.
        return ValidationUtils.isNotEmpty(getHdLocalPath()) || getDownloadId() != 0;
    }

    public String getStreamName() {
        return streamName;
    }

    public String getTargetId() {
        // A highlight built from clips targets its first clip's event id, or null when it has no
        // clips. Every other label targets the unique id.
        if (getEventLabel() == EventLabel.PERSONAL_HIGHLIGHT_FROM_CLIPS) {
            return this.clips.size() == 0 ? null : this.clips.get(0).getEventId();
        } else {
            return getUniqueId();
        }
    }

    public List<ClipEvent> getClips() {
        return this.clips;
    }

    public boolean isPublish() {
        return isPublish;
    }

    public void setPublish(boolean publish) {
        isPublish = publish;
    }

    public void setCanBePublish(boolean canBePublish) {
        this.canBePublish = canBePublish;
    }

    public boolean isCanBePublish() {
        return canBePublish;
    }

    @Override
    public String toString() {
        return "PersonalClip{" +
                "clipId='" + clipId + '\'' +
                ", allowToMakeDefault=" + allowToMakeDefault +
                ", isDefault=" + isDefault +
                ", createdAt=" + createdAt +
                ", version=" + version +

                ", name=" + getName() +
                ", path=" + getHdUrl() +
                ", hdMp4=" + getHdMp4Url() +

                ", status=" + status +
                ", startOffset=" + startOffset +
                ", endOffset=" + endOffset +
                ", streamName=" + streamName +
                ", isPublish=" + isPublish +
                "' canBePublish=" + canBePublish +
                '}';
    }

    @Override
    public int hashCode() {
        // Mixes the superclass hash with both offsets and createdAt, folding each long into an int
        // by XOR-ing its high and low 32 bits. Every field used here is also compared in equals,
        // so equal clips hash alike.
        int result = super.hashCode();
        result = 31 * result + (int) (startOffset ^ (startOffset >>> 32));
        result = 31 * result + (int) (endOffset ^ (endOffset >>> 32));
        result = 31 * result + (createdAt != null ? createdAt.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class comparison means a PersonalClip never equals a plain Event or an instance of
        // a subclass.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // The superclass comparison runs first; the checks below add clip fields and some Event
        // getters such as the name, local HD path and download id. Status and the clips list do
        // not take part.
        if (!super.equals(o)) return false;

        PersonalClip that = (PersonalClip) o;

        if (startOffset != that.startOffset) return false;
        if (endOffset != that.endOffset) return false;
        if (allowToMakeDefault != that.allowToMakeDefault) return false;
        if (isDefault != that.isDefault) return false;
        if (version != that.version) return false;
        if (clipId != null ? !clipId.equals(that.clipId) : that.clipId != null) return false;
        if (getName() != null ? !getName().equals(that.getName()) : that.getName() != null)
            return false;
        if (getHdLocalPath() != null ? !getHdLocalPath().equals(that.getHdLocalPath()) : that.getHdLocalPath() != null)
            return false;
        if (getDownloadId() != that.getDownloadId())
            return false;
        if (streamName != null ? !streamName.equals(that.streamName) : that.streamName != null)
            return false;
        if (isPublish != that.isPublish) return false;
        if (canBePublish != that.canBePublish) return false;

        return createdAt != null ? createdAt.equals(that.createdAt)
                : that.createdAt == null;
    }

    public String createKey() {
        // Starts from the unique id's hash instead of super.hashCode, then applies the same steps
        // as hashCode. Example: with offsets 0 and a null createdAt, the key is the decimal string
        // of 29791 times the id's hash, wrapped to int, which may be negative.
        int result = getUniqueId() != null ? getUniqueId().hashCode() : 0;
        result = 31 * result + (int) (startOffset ^ (startOffset >>> 32));
        result = 31 * result + (int) (endOffset ^ (endOffset >>> 32));
        result = 31 * result + (createdAt != null ? createdAt.hashCode() : 0);
        return String.valueOf(result);
    }

    ////Parcelable implementation
    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first, and each field follows in exactly the order the Parcel
        // constructor reads them. Adding or moving a field here needs the same change there.
        super.writeToParcel(dest, flags);
        dest.writeString(this.clipId);
        dest.writeByte(this.allowToMakeDefault ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDefault ? (byte) 1 : (byte) 0);
        // A null createdAt is written as -1 and read back as null.
        dest.writeLong(this.createdAt != null ? this.createdAt.getTime() : -1);
        dest.writeInt(this.version);
        // Status travels as its ordinal, with -1 for null, so the reader relies on CutClipStatus
        // having the same constant order.
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
        dest.writeLong(this.startOffset);
        dest.writeLong(this.endOffset);
        dest.writeString(this.streamName);
        dest.writeByte(this.isPublish ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canBePublish ? (byte) 1 : (byte) 0);
        dest.writeList(this.clips);
    }

    /**
     * Reads the superclass part and then each field in the same order writeToParcel wrote them.
     */
    protected PersonalClip(Parcel in) {
        super(in);
        this.clipId = in.readString();
        this.allowToMakeDefault = in.readByte() != 0;
        this.isDefault = in.readByte() != 0;
        long tmpCreatedAt = in.readLong();
        this.createdAt = tmpCreatedAt == -1 ? null : new Date(tmpCreatedAt);
        this.version = in.readInt();
        int tmpStatus = in.readInt();
        this.status = tmpStatus == -1 ? null : CutClipStatus.values()[tmpStatus];
        this.startOffset = in.readLong();
        this.endOffset = in.readLong();
        this.streamName = in.readString();
        this.isPublish = in.readByte() != 0;
        this.canBePublish = in.readByte() != 0;
        // Fills the existing final list, using ClipEvent's class loader to rebuild its elements.
        in.readList(this.clips, ClipEvent.class.getClassLoader());
    }

    /**
     * The Parcelable creator that Android uses to rebuild clips through the protected Parcel
     * constructor and to allocate typed arrays.
     */
    public static final Parcelable.Creator<PersonalClip> CREATOR = new Parcelable.Creator<PersonalClip>() {
        @Override
        public PersonalClip createFromParcel(Parcel source) {
            return new PersonalClip(source);
        }

        @Override
        public PersonalClip[] newArray(int size) {
            return new PersonalClip[size];
        }
    };
}
