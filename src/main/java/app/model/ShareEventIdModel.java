package app.model;

import io.realm.RealmObject;
import io.realm.m1_2;

/**
 * Has no setters; its two fields are read only through g() and U().
 */
public class ShareEventIdModel extends RealmObject implements m1_2 {

    public ShareEventIdModel() {
    }

    private String key;
    private String alleTorUniqueId;

    @Override
    public String g() {
        return key;
    }

    @Override
    public String U() {
        return alleTorUniqueId;
    }

    /**
     * An unset field prints as null.
     */
    @Override
    public String toString() {
        return "ShareEventIdModel{" +
                "key='" + g() + '\'' +
                ", alleTorUniqueId='" + U() + '\'' +
                '}';
    }
}
