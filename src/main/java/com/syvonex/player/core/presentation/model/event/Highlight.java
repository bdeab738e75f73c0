/*
 * Immutable highlight record (URL, name, id and active flag) that can travel through Android
 * Parcels. writeToParcel and the Parcel constructor must handle the same fields in the same order.
 * CREATOR is the hook the platform uses to rebuild instances and arrays from a Parcel.
 */
package com.syvonex.player.core.presentation.model.event;

import android.os.Parcel;
import android.os.Parcelable;

public class Highlight implements Parcelable {
    public final String url;
    public final String name;
    public final String id;
    public final Boolean isActive;

    public Highlight(String url, String name, String id, Boolean isActive) {
        this.url = url;
        this.name = name;
        this.id = id;
        this.isActive = isActive;
    }

    /**
     * Field-by-field equality: it returns true for the same instance and false for null or a
     * different runtime class. Otherwise the three strings are compared with null-safe equals, and
     * the flag is compared last.
     */
    public boolean areSame(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Highlight highlight = (Highlight) o;

        if (url != null ? !url.equals(highlight.url) : highlight.url != null) return false;
        if (name != null ? !name.equals(highlight.name) : highlight.name != null) return false;
        if (id != null ? !id.equals(highlight.id) : highlight.id != null) return false;
        return isActive == highlight.isActive;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.name);
        dest.writeString(this.id);
        // writeValue is used so that a null isActive survives the round trip, which a primitive
        // boolean write could not carry.
        dest.writeValue(this.isActive);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every later field.
     */
    protected Highlight(Parcel in) {
        this.url = in.readString();
        this.name = in.readString();
        this.id = in.readString();
        this.isActive = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Parcelable.Creator<Highlight> CREATOR = new Parcelable.Creator<Highlight>() {
        @Override
        public Highlight createFromParcel(Parcel source) {
            return new Highlight(source);
        }

        @Override
        public Highlight[] newArray(int size) {
            return new Highlight[size];
        }
    };
}
