/*
 * Holds whether tags are shown, whether add-tag mode is on, and a current offset, and carries
 * these three values through Android parcels. No accessors are defined, so values other than
 * false, false and 0 arrive only through the Parcel constructor.
 */
package com.syvonex.player.ui.event.player;

import android.os.Parcel;
import android.os.Parcelable;

public class TagsState implements Parcelable {

    private boolean isTagsVisible;
    private boolean inAddTagsMode;
    private long currentOffset;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "TagsState{" + "isTagsVisible=" + isTagsVisible
                + ", inAddTagsMode=" + inAddTagsMode
                + ", currentOffset=" + currentOffset
                + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here must match the private Parcel constructor: two flag bytes, then the
        // offset as a long.
        dest.writeByte(this.isTagsVisible ? (byte) 1 : (byte) 0);
        dest.writeByte(this.inAddTagsMode ? (byte) 1 : (byte) 0);
        dest.writeLong(this.currentOffset);
    }

    public TagsState() {
    }

    private TagsState(Parcel in) {
        this.isTagsVisible = in.readByte() != 0;
        this.inAddTagsMode = in.readByte() != 0;
        this.currentOffset = in.readLong();
    }

    public static final Creator<TagsState> CREATOR = new Creator<TagsState>() {
        @Override
        public TagsState createFromParcel(Parcel source) {
            return new TagsState(source);
        }

        @Override
        public TagsState[] newArray(int size) {
            return new TagsState[size];
        }
    };
}
