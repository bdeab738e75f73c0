package app.database.migration;

import android.util.Log;

import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.PersonalClip;

import io.realm.h_2;
import io.realm.i_2;
import io.realm.l0_2;

import java.util.Date;

import app.util.Tracer;

import app.migration.RealmMigrationStep;

public class PersonalClipMigration implements RealmMigrationStep {

    public static final String TAG = "a";

    private final h_2 realm;

    public PersonalClipMigration(h_2 realm) {
        this.realm = realm;
    }


    @Override
    public void migrate(l0_2 realm) {
        Tracer.begin(TAG);
        // Each event labelled MY_CLIPS is copied into a new PersonalClipModel keyed by the clip
        // id. The source events are only cleared after the loop.
        for (i_2 dynEvent : this.realm.L("EventModel").n("label", EventLabel.MY_CLIPS.getValue()).t()) {
            Date startDate = dynEvent.n1("startDate");
            Date endDate = dynEvent.n1("endDate");
            String name = dynEvent.s1("name");
            String videoUrl = dynEvent.s1("hdLocalPath");
            String uniqueId = dynEvent.s1("id");

            PersonalClip event = new PersonalClip();
            event.setCreatedAt(startDate);
            event.setName(name);
            event.setStartOffset(0L);
            // The clip spans the whole event, starting at offset 0. For example, a start of
            // 10:00:00 and an end of 10:02:30 gives an endOffset of 150000 ms. A missing startDate
            // or endDate throws here and stops the migration.
            event.setEndOffset(endDate.getTime() - startDate.getTime());
            event.setUniqueId(uniqueId);
            event.setHdUrl(videoUrl);
            event.setClipId(event.createKey());
            Log.d(TAG, "migrate. Event:" + event + " Clip->" + event);
            i_2 clipModel = this.realm.I("PersonalClipModel", event.getClipId());
            clipModel.y1("createdAt", event.getCreatedAt());
            clipModel.K1("name", name);
            clipModel.K1("eventId", event.getUniqueId());
            clipModel.E1("startOffset", event.getStartOffset());
            clipModel.E1("endOffset", event.getEndOffset());
            clipModel.K1("url", event.getHdUrl());
            clipModel.w1("allowToMakeDefault", false);
            clipModel.w1("isDefault", false);
            clipModel.K1("thumbnailUrl", null);
            // The clip keeps the MY_CLIPS label as its type.
            clipModel.K1("type", EventLabel.MY_CLIPS.getValue());
            // Move the share id of the old event over to the new clip id
            i_2 actualSharedId= this.realm.L("ShareEventIdModel").n("key", dynEvent.s1("key")).u();
            // Events without a share entry are migrated without one. When an entry exists, its
            // alleTorUniqueId is carried to a record under the new clip id.
            if (actualSharedId != null) {
                Log.d(TAG, "migrate. Share model:" + actualSharedId + ". New Id:" + event.getClipId());
                this.realm.I("ShareEventIdModel", event.getClipId()).K1("alleTorUniqueId", actualSharedId.s1("alleTorUniqueId"));
                actualSharedId.e1();
            }
        }

        Log.d(TAG, "migrate: Remove all from database");
        // This runs once all clips and share ids have been copied, so the source events are still
        // readable throughout the loop.
        this.realm.L("EventModel").n("label", EventLabel.MY_CLIPS.getValue()).t().a();
        Tracer.end(TAG);
    }
}
