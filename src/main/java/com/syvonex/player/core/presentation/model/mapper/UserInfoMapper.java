/*
 * Moves user data between the server's UserInfoEntity, the stored EventModel2 record and the app's
 * User object. fromServerApi builds an unmanaged EventModel2 holding plain lists of clubs, admin
 * clubs and favorites. updateUserInfo or copyToRealm then writes that record into Realm and
 * appends the list entries to the managed record's linked lists. Because Realm copies require it,
 * those two must run inside a write transaction. fromModel turns either form back into a User,
 * using the Realm lists when they are present and the plain lists otherwise.
 */
package com.syvonex.player.core.presentation.model.mapper;

import android.util.Log;

import com.syvonex.player.core.api.model.user.UserEntity;
import com.syvonex.player.core.api.model.user.UserInfoEntity;
import com.syvonex.player.core.presentation.model.Provider;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.UserRole;

import io.realm.Realm;
import io.realm.RealmList;

import app.model.Competitor;
import app.model.EventModel2;

import favorite.FavoriteEventRealm;

public class UserInfoMapper {

    private static final String TAG = "UserInfoMapper";

    /**
     * Copies the model into Realm, inserting or updating, and returns the managed copy. It then
     * appends each club, admin club and favorite to that copy's lists.
     */
    public static EventModel2 updateUserInfo(Realm transaction, EventModel2 model) {
        EventModel2 realm1 = transaction.copyToRealmOrUpdate(model);

        RealmList<Competitor> clubsFollowedMyClips = realm1.getRealmClubs();

        if (model.getClubs() != null) {
            for (Competitor competitor : model.getClubs()) {
                // A competitor without a key gets one from keyFor on its name before it is copied,
                // so it is never stored keyless.
                if (competitor.getKey() == null) {
                    competitor.setKey(Competitor.keyFor(competitor.getName()));
                }
                // The managed copy, not the unmanaged competitor, is what goes into the managed
                // list.
                clubsFollowedMyClips.add(transaction.copyToRealmOrUpdate(competitor));
            }
        }

        RealmList<Competitor> clubsAdmin = realm1.getRealmAdminClubs();
        // Admin clubs and favorites are skipped when either the managed list or the source list is
        // null. The followed-club list above is used without that check.
        if (clubsAdmin != null && model.getAdminClubs() != null) {
            for (Competitor competitor : model.getAdminClubs()) {
                if (competitor.getKey() == null) {
                    competitor.setKey(Competitor.keyFor(competitor.getName()));
                }
                clubsAdmin.add(transaction.copyToRealmOrUpdate(competitor));
            }
        }

        RealmList<FavoriteEventRealm> favorites = realm1.getRealmFavoriteEvents();
        if (favorites != null && model.getFavoriteEvents() != null) {
            for (FavoriteEventRealm eventString : model.getFavoriteEvents()) {
                // Favorites use copyToRealm rather than the update variant, so each one is created
                // as a new object.
                favorites.add(transaction.copyToRealm(eventString));
            }
        }

        return realm1;
    }

    /**
     * Runs the same steps as updateUserInfo without the null checks on the managed lists.
     * Afterwards it also copies the demo-events flag onto the managed record.
     */
    public static EventModel2 copyToRealm(Realm realm, EventModel2 model) {
        EventModel2 realm1 = realm.copyToRealmOrUpdate(model);

        if (model.getClubs() != null) {
            for (Competitor competitor : model.getClubs()) {
                if (competitor.getKey() == null) {
                    competitor.setKey(Competitor.keyFor(competitor.getName()));
                }
                realm1.getRealmClubs().add(realm.copyToRealmOrUpdate(competitor));
            }
        }

        if (model.getAdminClubs() != null) {
            for (Competitor competitor : model.getAdminClubs()) {
                if (competitor.getKey() == null) {
                    competitor.setKey(Competitor.keyFor(competitor.getName()));
                }
                realm1.getRealmAdminClubs().add(realm.copyToRealmOrUpdate(competitor));
            }
        }

        if (model.getFavoriteEvents() != null) {
            for (FavoriteEventRealm eventId : model.getFavoriteEvents()) {
                realm1.getRealmFavoriteEvents().add(realm.copyToRealm(eventId));
            }
        }
        realm1.setHasDemoEvents(model.hasDemoEvents());
        return realm1;
    }

    /**
     * A record with either Realm club list set is read from its Realm lists; otherwise the plain
     * lists filled by fromServerApi are read.
     */
    public static User fromModel(EventModel2 user) {
        if ((user.getRealmClubs() != null) || (user.getRealmAdminClubs() != null)) {
            return fromRealmModel(user);
        } else {
            return fromServerModel(user);
        }
    }

    private static User fromServerModel(EventModel2 model) {
        User user = new User();
        user.setCountryCode(model.getCountryCode());
        user.setId(model.getId());
        user.setOtherClubEventsAllowed(model.isOtherClubEventsAllowed());
        user.setUserRole(UserRole.fromString(model.getRole()));
        user.setFullName(model.getFullName());
        user.setType(model.getType());
        user.setHasDemoEvents(model.hasDemoEvents());
        user.setClubs(ClubMapper.fromClubModelToClub(model.getClubs()));
        // Admin clubs are mapped only for the ADMIN role; for other users setAdminClubs is never
        // called.
        if ((UserRole.ADMIN == user.getUserRole()) && (model.getAdminClubs() != null)) {
            user.setAdminClubs(ClubMapper.fromClubModelToClub(model.getAdminClubs()));
        }
        user.setFavoriteEvents(RealmStringMapper.fromList(model.getFavoriteEvents()));
        user.setPhotoUrl(model.getPhotoUrl());
        user.setProvider(Provider.fromString(model.getProvider()));
        return user;
    }

    private static User fromRealmModel(EventModel2 user) {
        User userModel = new User();
        userModel.setCountryCode(user.getCountryCode());
        userModel.setId(user.getId());
        userModel.setUserRole(UserRole.fromString(user.getRole()));
        userModel.setFullName(user.getFullName());
        userModel.setType(user.getType());
        userModel.setOtherClubEventsAllowed(user.isOtherClubEventsAllowed());
        userModel.setHasDemoEvents(user.hasDemoEvents());
        userModel.setClubs(ClubMapper.fromClubModelToClub(user.getRealmClubs()));
        if ((UserRole.ADMIN == userModel.getUserRole()) && (user.getRealmAdminClubs() != null)) {
            userModel.setAdminClubs(ClubMapper.fromClubModelToClub(user.getRealmAdminClubs()));
        }
        userModel.setFavoriteEvents(RealmStringMapper.fromList(user.getRealmFavoriteEvents()));
        userModel.setPhotoUrl(user.getPhotoUrl());
        userModel.setProvider(Provider.fromString(user.getProvider()));
        return userModel;
    }

    /**
     * Null and strings of length 0 or 1 count as empty, so a one-character name or picture also
     * falls back to the Facebook value.
     */
    private static boolean isEmpty(String str) {
        return str == null || str.length() <= 1;
    }

    /**
     * Builds an unmanaged EventModel2 from the server response. A null data block leaves every
     * field except the included id unset.
     */
    public static EventModel2 fromServerApi(UserInfoEntity model) {
        EventModel2 model1 = new EventModel2();
        if (model.getData() != null) {
            UserEntity data = model.getData();
            model1.setType(data.getType());
            model1.setId(data.getId());
            if (data.getAttributes() != null) {
                UserEntity.AttributesEntity attributes = data.getAttributes();

                // Without a permissions block, events from other clubs are allowed by default.
                if (attributes.getPermissions() != null) {
                    model1.setOtherClubEventsAllowed(attributes.getPermissions().isAllowOtherPublicEvents());
                } else {
                    model1.setOtherClubEventsAllowed(true);
                }

                // The provider decides where the name and photo come from. LOCAL uses the
                // top-level attributes. FACEBOOK falls back to the Facebook block for each value
                // that isEmpty, and that block must exist because its id is always read. Any other
                // value is logged and handled like LOCAL.
                if (attributes.getProvider() != null) {
                    model1.setProvider(attributes.getProvider());

                    switch (Provider.fromString(attributes.getProvider())) {
                        case LOCAL:
                            model1.setFullName(attributes.getFullName());
                            model1.setPhotoUrl(attributes.getPicture());
                            break;
                        case FACEBOOK:
                            model1.setFullName(!isEmpty(attributes.getFullName()) ? attributes.getFullName() : attributes.getFacebookEntity().getFullName());
                            model1.setPhotoUrl(!isEmpty(attributes.getPicture()) ? attributes.getPicture() : attributes.getFacebookEntity().getPicture());
                            model1.setFacebookId(attributes.getFacebookEntity().getId());
                            break;
                        default:
                            Log.e(TAG, " Unknown provider in UserEntity. provider = '" + attributes.getProvider() + "' ;");
                            model1.setFullName(attributes.getFullName());
                            model1.setPhotoUrl(attributes.getPicture());
                            break;
                    }
                } else {
                    // A missing provider is stored as LOCAL, and the name and photo are read the
                    // same way.
                    model1.setProvider(Provider.LOCAL.toString());
                    model1.setFullName(attributes.getFullName());
                    model1.setPhotoUrl(attributes.getPicture());
                }
                model1.setRole(attributes.getRole());
                model1.setClubs(ClubMapper.fromServerApi(attributes));
                model1.setAdminClubs(ClubMapper.fromServerApiAdmin(attributes));
                model1.setCountryCode(attributes.getCountry());
                model1.setFavoriteEvents(RealmStringMapper.fromServerApi(attributes));
                model1.setHasDemoEvents(attributes.isHasDemoContent());
            }
        }

        // Only the first included element is read, and it is cast to UserInfoEntity.Included; an
        // element of any other type would throw here.
        if (model.getIncluded() != null && !model.getIncluded().isEmpty()) {
            model1.setIncludedId(((UserInfoEntity.Included) model.getIncluded().get(0)).getId());
        }
        return model1;
    }
}
