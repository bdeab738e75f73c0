/*
 * Converts sport type strings to enum constants, using the lowercase text for Gson through
 * @SerializedName, for getName and for toString. Each constant also carries a fixed integer
 * timeInterval: OTHER has 0, soccer, rugby and American football have 10, and the rest, including
 * the UNDEFINED fallback, have 5.
 */
package com.syvonex.player.core.presentation.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

public enum SportType {

    @SerializedName("other")
    OTHER("other", 0),
    @SerializedName("soccer")
    SOCCER("soccer", 10),
    @SerializedName("basketball")
    BASKETBALL("basketball", 5),
    @SerializedName("handball")
    HANDBALL("handball", 5),
    @SerializedName("hockey")
    HOCKEY("hockey", 5),
    @SerializedName("volleyball")
    VOLLEYBALL("volleyball", 5),
    @SerializedName("beachvolleyball")
    BEACH_VOLLEYBALL("beachvolleyball", 5),
    @SerializedName("rugby")
    RUGBY("rugby", 10),
    @SerializedName("american_football")
    AMERICAN_FOOTBALL("american_football", 10),
    @SerializedName("fieldhockey")
    FIELD_HOCKEY("fieldhockey", 5),
    @SerializedName("rollerhockey")
    ROLLER_HOCKEY("rollerhockey", 5),
    @SerializedName("futsal")
    FUTSAL("futsal", 5),
    @SerializedName("wrestling")
    WRESTLING("wrestling", 5),
    @SerializedName("lacrosse")
    LACROSSE("lacrosse", 5),
    /**
     * The constant name GYMNASTIC differs from its wire text "gymnastics"; parsing matches the
     * text, not the constant name.
     */
    @SerializedName("gymnastics")
    GYMNASTIC("gymnastics", 5),
    @SerializedName("baseball")
    BASEBALL("baseball", 5),
    @SerializedName("snooker")
    SNOOKER("snooker", 5),
    @SerializedName("undefined")
    UNDEFINED("undefined", 5);

    private static final String TAG = SportType.class.getSimpleName();

    /**
     * Both fields are public and final, so callers may read them directly instead of through
     * getName.
     */
    public final String text;
    public final int timeInterval;

    SportType(final String text, final int timeInterval) {
        this.text = text;
        this.timeInterval = timeInterval;
    }

    public String getName() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Compares case-insensitively with each constant's text. Example: "Soccer" yields SOCCER with
     * timeInterval 10. Null or an unknown value such as "tennis" is logged and returns UNDEFINED,
     * whose timeInterval is 5.
     */
    public static SportType fromString(String sportType) {
        if (sportType != null) {
            for (SportType st : SportType.values()) {
                if (sportType.equalsIgnoreCase(st.text)) {
                    return st;
                }
            }
        }

        Log.e(TAG, " Undefined sport type; SportType = " + sportType);
        return UNDEFINED;
    }
}
