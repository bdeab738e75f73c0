/*
 * Rebuilds ClubModel with a primary-key field named key, whose values come from a caller-supplied
 * creator, while keeping the first stored user's club links. migrate first takes snapshots: the
 * keys of that user's admin clubs, and a map of each ClubModel object with duplicate keys dropped.
 * It then deletes all ClubModel objects and adds the key field. Each kept club is then recreated
 * under its key and appended to the admin or regular list, depending on whether its key was among
 * the admin keys. setCreator must be called first, or migrate only logs and returns.
 */
package app.migration;

import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.RealmList;
import io.realm.RealmObjectSchema;
import io.realm.RealmResults;
import io.realm.RealmSchema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrimaryKeyMigration implements RealmMigrationStep {

    private final DynamicRealm realm;

    public interface PrimaryKeyCreator {
        Object create(Map<String,Object> data);
    }

    private PrimaryKeyCreator creator;

    public PrimaryKeyMigration(DynamicRealm realm) {
        this.realm = realm;
    }

    /**
     * The className argument becomes the name of the new field in ClubModel.
     */
    private void createPrimaryKey(final String className, RealmSchema dynamicRealm) {

        // All ClubModel objects are removed before the key field is added, so the transform has no
        // existing rows to fill and no key values can collide.
        realm.delete("ClubModel");

        MigrationChain chain = new MigrationChain();
        AddFieldToExistedMigration<String> clubsRealm = new AddFieldToExistedMigration<>("ClubModel", className, String.class);
        clubsRealm.setPrimaryKey(true);
        clubsRealm.setTransformFunction(new RealmObjectSchema.Function() {
            @Override
            public void apply(DynamicRealmObject obj) {
                obj.set(className, creator.create(toMap(obj)));
            }
        });
        chain.addMigration(clubsRealm);

        chain.migrate(dynamicRealm);
    }

    /**
     * Snapshot of each field's current value, taken before createPrimaryKey deletes the ClubModel
     * objects.
     */
    private Map<String, Object> toMap(DynamicRealmObject obj) {
        Map<String, Object> map = new HashMap<>();
        for (String property : obj.getFieldNames()) {
            map.put(property,obj.get(property));
        }

        return map;
    }

    /**
     * Adds a primary key to ClubModel, drops duplicate clubs and restores the user's admin and regular club links.
     */
    @Override
    public void migrate(RealmSchema dynamicRealm) {


        if (creator ==null) {
            Log.e("Realm", "Provide primary key creator to generate primary key");
            return;
        }

        RealmResults<DynamicRealmObject> userInfoModel = realm.where("UserInfoModel").findAll();

        // With no user there are no links to restore, so existing clubs are dropped and only the
        // key field is added.
        if (userInfoModel.isEmpty()) {
            createPrimaryKey("key", dynamicRealm);
            return;
        }


        List<Object> adminClubs = new ArrayList<>();

        // Only the first UserInfoModel object is used.
        DynamicRealmObject userInfo = userInfoModel.get(0);

        RealmList<DynamicRealmObject> realmList = userInfo.getList("adminClubsRealm");

        if (!realmList.isEmpty()) {
            for (DynamicRealmObject dynamicRealmObject : realmList) {
                adminClubs.add(creator.create(toMap(dynamicRealmObject)));
            }
        }

        RealmResults<DynamicRealmObject> clubModels = realm.where("ClubModel").findAll();

        List<Map<String, Object>> keepClubs = new ArrayList<>();
        List<Object> allClubs = new ArrayList<>();

        for (DynamicRealmObject clubModel : clubModels) {

            Map<String, Object> clubMap = toMap(clubModel);
            Object primaryKey = creator.create(clubMap);

            // A list scan with equals on the creator's key, so of two clubs with the same key only
            // the first one met is kept.
            if (allClubs.contains(primaryKey)) {
                continue;
            } else {
                allClubs.add(primaryKey);
                keepClubs.add(clubMap);
            }
        }

        // Must run after the snapshots above, since it deletes every ClubModel object.
        createPrimaryKey("key",dynamicRealm);

        RealmList<DynamicRealmObject> adminClubs1 = userInfo.getList("adminClubsRealm");
        RealmList<DynamicRealmObject> regularClubs = userInfo.getList("clubsRealm");


        for (Map<String, Object> map : keepClubs) {

            Object primaryKey = creator.create(map);

            // createObject with the key already sets the primary key, which is why the loop below
            // skips the key entry.
            DynamicRealmObject dynamicRealmObject = realm.createObject("ClubModel",primaryKey);

            for (String key : map.keySet()) {
                if (key.equals("key")) {
                    continue;
                }
                Object value = map.get(key);
                dynamicRealmObject.set(key,value);
            }


            // A club whose key was among the user's former admin clubs goes back into
            // adminClubsRealm; every other club is appended to clubsRealm.
            if (adminClubs.contains(primaryKey)) {
                adminClubs1.add(dynamicRealmObject);
            } else {
                regularClubs.add(dynamicRealmObject);
            }
        }
    }

    public void setCreator(final PrimaryKeyCreator creator) {
        this.creator = creator;
    }
}
