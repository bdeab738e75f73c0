/*
 * Converts each EventModel row labelled MY_CLIPS into a PersonalClipModel row during a Realm
 * schema migration, then deletes those events. For every event it fills a PersonalClip to derive
 * the clip key and offsets, and writes the new row through the DynamicRealm given to the
 * constructor. It also moves any ShareEventIdModel entry from the event's key to the new clip id.
 */
package app.database.migration;

import android.os.Trace;
import android.util.Log;

import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.PersonalClip;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.RealmSchema;

import java.util.Date;

import app.migration.RealmMigrationStep;

public class PersonalClipMigration implements RealmMigrationStep {

    public static final String TAG = "a";

    private final DynamicRealm realm;

    public PersonalClipMigration(DynamicRealm realm) {
        this.realm = realm;
    }


    @Override
    public void migrate(RealmSchema realm) {
        Trace.beginSection(TAG);
        // Events are selected by label string, so only MY_CLIPS events are converted and events
        // with other labels stay untouched.
        for (DynamicRealmObject dynEvent : this.realm.where("EventModel").equalTo("label", EventLabel.MY_CLIPS.getValue()).findAll()) {
            Date startDate = dynEvent.getDate("startDate");
            Date endDate = dynEvent.getDate("endDate");
            String name = dynEvent.getString("name");
            String videoUrl = dynEvent.getString("hdLocalPath");
            String uniqueId = dynEvent.getString("id");

            PersonalClip event = new PersonalClip();
            event.setCreatedAt(startDate);
            event.setName(name);
            event.setStartOffset(0L);
            // The clip covers the whole event: it starts at offset 0 and ends at the event length
            // in milliseconds. For example, a start of 10:00:00 and an end of 10:00:30 give 30000.
            event.setEndOffset(endDate.getTime() - startDate.getTime());
            event.setUniqueId(uniqueId);
            event.setHdUrl(videoUrl);
            // The clip id must be set from createKey before createObject below, which uses it as
            // the new row's primary key.
            event.setClipId(event.createKey());
            Log.d(TAG, "migrate. Event:" + event + " Clip->" + event);
            DynamicRealmObject clipModel = this.realm.createObject("PersonalClipModel", event.getClipId());
            clipModel.setDate("createdAt", event.getCreatedAt());
            clipModel.setString("name", name);
            clipModel.setString("eventId", event.getUniqueId());
            clipModel.setLong("startOffset", event.getStartOffset());
            clipModel.setLong("endOffset", event.getEndOffset());
            clipModel.setString("url", event.getHdUrl());
            // Migrated clips get fixed values: not default, not allowed to become default, no
            // thumbnail, and a type equal to the MY_CLIPS label.
            clipModel.setBoolean("allowToMakeDefault", false);
            clipModel.setBoolean("isDefault", false);
            clipModel.setString("thumbnailUrl", null);
            clipModel.setString("type", EventLabel.MY_CLIPS.getValue());
            // Move the share id of the old event over to the new clip id
            DynamicRealmObject actualSharedId= this.realm.where("ShareEventIdModel").equalTo("key", dynEvent.getString("key")).findFirst();
            // Events without a share entry are migrated without one. When an entry exists, its
            // alleTorUniqueId is carried to a record under the new clip id.
            if (actualSharedId != null) {
                Log.d(TAG, "migrate. Share model:" + actualSharedId + ". New Id:" + event.getClipId());
                // The old entry's value is copied into the new record before the old entry is
                // deleted, because a deleted Realm object can no longer be read.
                this.realm.createObject("ShareEventIdModel", event.getClipId()).setString("alleTorUniqueId", actualSharedId.getString("alleTorUniqueId"));
                actualSharedId.deleteFromRealm();
            }
        }

        Log.d(TAG, "migrate: Remove all from database");
        // Deletion runs as a separate query after the loop, so every matching event has been
        // copied before any of them is removed.
        this.realm.where("EventModel").equalTo("label", EventLabel.MY_CLIPS.getValue()).findAll().deleteAllFromRealm();
        Trace.endSection();
    }
}
