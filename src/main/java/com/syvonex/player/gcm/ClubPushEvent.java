/*
 * Holds a club id together with its new ClubStatus as final fields; only code in this package can
 * create one. Also exposes an action name for club-change broadcasts.
 */
package com.syvonex.player.gcm;

import com.syvonex.player.core.presentation.model.ClubStatus;

public class ClubPushEvent {

    public final String clubId;
    public final ClubStatus clubStatus;
    /**
     * Built from the simple class name with no separator, giving "ClubPushEventclubsChanged".
     */
    public static final String CLUBS_CHANGED_ACTION = ClubPushEvent.class.getSimpleName() + "clubsChanged";

    ClubPushEvent(String clubId, ClubStatus clubStatus) {
        this.clubId = clubId;
        this.clubStatus = clubStatus;
    }

    @Override
    public String toString() {
        return "ClubPushEvent{" +
                "clubId='" + clubId + '\'' +
                ", clubStatus=" + clubStatus +
                '}';
    }
}
