package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Has no setters; its two fields are read only through getKey() and getClipUniqueId().
 */
public class ShareEventIdModel extends RealmObject {

    public ShareEventIdModel() {
    }

    @PrimaryKey
    private String key;
    private String alleTorUniqueId;

    public String getKey() {
        return key;
    }

    public String getClipUniqueId() {
        return alleTorUniqueId;
    }

    /**
     * An unset field prints as null.
     */
    @Override
    public String toString() {
        return "ShareEventIdModel{" +
                "key='" + getKey() + '\'' +
                ", alleTorUniqueId='" + getClipUniqueId() + '\'' +
                '}';
    }
}
