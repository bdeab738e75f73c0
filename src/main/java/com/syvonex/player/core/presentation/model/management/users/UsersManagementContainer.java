/*
 * Mutable holder for one page of managed users: the user list, the joined and pending counts, and
 * the pagination links. It can be filled through the three-argument constructor, or through the
 * no-argument constructor followed by the setters. Getters hand back the stored references
 * unchanged, so any field that was never set reads as null.
 */
package com.syvonex.player.core.presentation.model.management.users;

import com.syvonex.player.core.presentation.model.PaginationLinks;

import java.util.List;

public class UsersManagementContainer {
    private List<UserToManage> userToManageList;
    private UsersMetadata usersMetadata;
    private PaginationLinks paginationLinks;

    /**
     * Leaves all three fields null until the setters are called.
     */
    public UsersManagementContainer() {
    }

    public PaginationLinks getPaginationLinks() {
        return paginationLinks;
    }

    public List<UserToManage> getUserToManageList() {
        return userToManageList;
    }

    public UsersMetadata getUsersMetadata() {
        return usersMetadata;
    }

    public void setPaginationLinks(PaginationLinks paginationLinks) {
        this.paginationLinks = paginationLinks;
    }

    public void setUserToManageList(List<UserToManage> userToManageList) {
        this.userToManageList = userToManageList;
    }

    public void setUsersMetadata(UsersMetadata usersMetadata) {
        this.usersMetadata = usersMetadata;
    }

    public UsersManagementContainer(List<UserToManage> userToManageList, UsersMetadata usersMetadata, PaginationLinks paginationLinks) {
        this.userToManageList = userToManageList;
        this.usersMetadata = usersMetadata;
        this.paginationLinks = paginationLinks;
    }
}
