/*
 * Turns a server user record into a UserToManage entry for one club, taking that user's status
 * from the club whose id matches clubId. Returns null when the record has no attributes.
 */
package com.syvonex.player.core.presentation.model.mapper;

import com.syvonex.player.core.api.model.user.UserEntity;
import com.syvonex.player.core.presentation.model.management.users.UserToManage;

public class UserMapper {

    public static UserToManage fromServerApi(UserEntity userServerInfo, String clubId) {
        String statusAtClub = null;
        UserEntity userInfoEntity = userServerInfo;
        if (userInfoEntity.getAttributes() != null) {
            // The first matching club wins. If no club matches, the status stays null but the
            // entry is still built. getClubs() is iterated directly, so it must not be null once
            // attributes exist.
            for (UserEntity.AttributesEntity.ClubsEntity c : userInfoEntity.getAttributes().getClubs()) {
                if (c.getId().equals(clubId)) {
                    statusAtClub = c.getStatus();
                    break;
                }
            }
            return new UserToManage(userServerInfo.getAttributes().getFullName(),
                    userServerInfo.getAttributes().getPicture(),
                    userServerInfo.getId(),
                    statusAtClub);
        } else {
            return null;
        }
    }
}
