/*
 * Converts between stored favorite-event records and plain event id strings.
 */
package com.syvonex.player.core.presentation.model.mapper;

import com.syvonex.player.core.api.model.user.UserEntity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import favorite.FavoriteEventRealm;

public class RealmStringMapper {

    /**
     * Null input gives an empty list; otherwise each record contributes its event id, and the
     * order is kept.
     */
    public static List<String> fromList(List<FavoriteEventRealm> list) {
        List<String> stringList = new LinkedList<>();
        if (list != null) {
            for (FavoriteEventRealm str : list) {
                stringList.add(str.getEventId());
            }
        }
        return stringList;
    }

    public static List<FavoriteEventRealm> fromServerApi(UserEntity.AttributesEntity entity) {
        List<FavoriteEventRealm> eventList = new ArrayList<>();

        // A missing favorites block or events list gives an empty list. Otherwise each id is
        // wrapped in a new FavoriteEventRealm, and duplicates are kept.
        if (entity.getFavorite() != null && entity.getFavorite().getEvents() != null) {
            for (String eventId : entity.getFavorite().getEvents()) {
                eventList.add(new FavoriteEventRealm(eventId));
            }
        }
        return eventList;
    }
}
