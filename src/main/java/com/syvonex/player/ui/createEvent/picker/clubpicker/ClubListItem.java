/*
 * A club entry holding an id and a name. Gson maps it to JSON through the annotated fields,
 * Android passes it between components as a Parcelable, and it sorts case-insensitively by name.
 * The parcel writes name then id, and the Parcel constructor reads them back in that same order,
 * so the two must change together.
 */
package com.syvonex.player.ui.createEvent.picker.clubpicker;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Comparator;

public class ClubListItem implements Parcelable, Comparable<ClubListItem> {

    public ClubListItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("id")
    private String id;

    @Override
    public int compareTo(ClubListItem club) {
        // Natural ordering goes through byName, so sorting a list and sorting it with byName give
        // the same order. A null name on either side throws a NullPointerException from
        // compareToIgnoreCase.
        return NameComparators.byName.compare(this, club);
    }

    public static class NameComparators {

       private static String nameOf(ClubListItem f) {
           return f.name;
       }

        public static Comparator<ClubListItem> byName = new Comparator<ClubListItem>()
        {
            public int compare(ClubListItem f1, ClubListItem f2)
            {
                // Case is ignored, so "alpha" sorts before "Beta", and "club" and "CLUB" compare
                // as equal (0).
                return nameOf(f1).compareToIgnoreCase(nameOf(f2));
            }
        };
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeString(name);
        out.writeString(id);
    }

    /**
     * Both fields stay null until something assigns them.
     */
    public ClubListItem() {
    }

    /**
     * Reads in the order used by writeToParcel: name first, then id.
     */
    protected ClubListItem(Parcel in) {
        name = in.readString();
        id = in.readString();

    }

    public static final Parcelable.Creator<ClubListItem> CREATOR = new Parcelable.Creator<ClubListItem>() {
        public ClubListItem createFromParcel(Parcel in) {
            return new ClubListItem(in);
        }

        public ClubListItem[] newArray(int size) {
            return new ClubListItem[size];
        }
    };
}
