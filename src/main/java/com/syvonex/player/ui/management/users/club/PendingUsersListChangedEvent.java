package com.syvonex.player.ui.management.users.club;

/**
 * Event signalling that the list of pending users of a club has changed.
 */
public class PendingUsersListChangedEvent {

  /**
   * Id of the club.
   */
  public final String clubId;

  /**
   * Name of the club.
   */
  public final String clubName;

  /**
   * Initialize the event with required fields.
   *
   * @param clubId   club id to which the change relates
   * @param clubName club name to which the change relates
   */
  public PendingUsersListChangedEvent(String clubId, String clubName) {
    // Both values are stored as given; null is not rejected, and toString then prints 'null'
    // inside the quotes.
    this.clubId = clubId;
    this.clubName = clubName;
  }

  @Override
  public String toString() {
    return "PendingUsersListChangedEvent{" +
        "clubId='" + clubId + '\'' +
        ", clubName='" + clubName + '\'' +
        '}';
  }
}
