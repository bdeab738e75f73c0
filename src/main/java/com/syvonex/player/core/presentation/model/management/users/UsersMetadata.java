/*
 * Immutable pair of counts, joined users and pending users, shared by ClubStatisticInfo and
 * UsersManagementContainer.
 */
package com.syvonex.player.core.presentation.model.management.users;

public class UsersMetadata {

    public final int joinedCount;
    public final int pendingCount;

    public UsersMetadata(int joinedCount, int pendingCount) {
        this.joinedCount = joinedCount;
        this.pendingCount = pendingCount;
    }
}
