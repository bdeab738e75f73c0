package com.syvonex.player.core.presentation.model;

import android.util.Log;

import y8.c_2;

public enum SportType {

    /**
     * OTHER is the only sport with interval 0. UNDEFINED, the fallback, uses 5.
     */
    @c_2("other")
    OTHER("other", 0),
    @c_2("soccer")
    SOCCER("soccer", 10),
    @c_2("basketball")
    BASKETBALL("basketball", 5),
    @c_2("handball")
    HANDBALL("handball", 5),
    @c_2("hockey")
    HOCKEY("hockey", 5),
    @c_2("volleyball")
    VOLLEYBALL("volleyball", 5),
    @c_2("beachvolleyball")
    BEACH_VOLLEYBALL("beachvolleyball", 5),
    @c_2("rugby")
    RUGBY("rugby", 10),
    @c_2("american_football")
    AMERICAN_FOOTBALL("american_football", 10),
    @c_2("fieldhockey")
    FIELD_HOCKEY("fieldhockey", 5),
    @c_2("rollerhockey")
    ROLLER_HOCKEY("rollerhockey", 5),
    @c_2("futsal")
    FUTSAL("futsal", 5),
    @c_2("wrestling")
    WRESTLING("wrestling", 5),
    @c_2("lacrosse")
    LACROSSE("lacrosse", 5),
    @c_2("gymnastics")
    GYMNASTIC("gymnastics", 5),
    @c_2("baseball")
    BASEBALL("baseball", 5),
    @c_2("snooker")
    SNOOKER("snooker", 5),
    @c_2("undefined")
    UNDEFINED("undefined", 5);

    private static final String TAG = SportType.class.getSimpleName();

    public final String text;
    /**
     * Per-sport interval. Soccer, rugby and american_football use 10, OTHER uses 0, and every
     * other sport uses 5.
     */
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
     * Matches the text ignoring case. Null or unknown input is logged and yields UNDEFINED, never
     * OTHER, whose value differs.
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
