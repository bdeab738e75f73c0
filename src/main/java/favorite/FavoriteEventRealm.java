package favorite;

import io.realm.RealmObject;

/**
 * One favourite event id of the user, stored in a Realm list (the schema's "RealmString" with its value field).
 */
public class FavoriteEventRealm extends RealmObject {

    private String value;

    public FavoriteEventRealm() {
    }

    public FavoriteEventRealm(String eventId) {
        this.value = eventId;
    }

    public String getEventId() {
        return value;
    }
}
