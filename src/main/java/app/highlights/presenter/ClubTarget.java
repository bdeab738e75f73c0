/*
 * Wraps a ClubTargetType to tag a club-info request, so its result can be handled according to
 * that type.
 */
package app.highlights.presenter;

public class ClubTarget {
    public final ClubTargetType type;

    public ClubTarget(ClubTargetType type) {
        this.type = type;
    }

    public enum ClubTargetType {
        NOTIFICATION_CLUB,
        ADMIN_CLUBS_LIST,
        USER_CLUBS_LIST,
        ALL_CLUB_LIST,
        CLUB_INFO_SIGNAL_ERROR
    }
}
