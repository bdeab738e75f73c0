/*
 * Managed-user entry whose name, profile URL and id are fixed, while its status string can change
 * after construction. The two constants name the status values, and isPending tests against the
 * pending one.
 */
package com.syvonex.player.core.presentation.model.management.users;

public class UserToManage {

    public final static String STATUS_PENDING	= "pending";
    public final static String STATUS_JOINED	= "joined";

    public final String username;
    public final String profileUrl;
    public final String userId;
    /**
     * This is the only mutable field, and it changes through setStatus.
     */
    private String status;

    public UserToManage(String username, String profileUrl, String userId, String status) {
        this.username = username;
        this.profileUrl = profileUrl;
        this.userId = userId;
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The comparison starts from the constant, so a null status yields false instead of throwing.
     */
    public boolean isPending() {
        return STATUS_PENDING.equals(status);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "UserToManage{" +
                "profileUrl='" + profileUrl + '\'' +
                ", userId='" + userId + '\'' +
                ", username='" + username + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
