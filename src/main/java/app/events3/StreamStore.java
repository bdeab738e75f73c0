/*
 * Declares saving, deleting and listing ClipModel2 streams by event id and stream type, with the
 * owner id narrowing bulk deletes.
 */
package app.events3;

import app.model.ClipModel2;

import java.util.List;

public interface StreamStore {

    void saveStream(ClipModel2 clip);

    void saveStreams(List<ClipModel2> clips);

    void deleteStream(ClipModel2 clip);

    void deleteStreams(String eventId, String ownerId, String streamType);

    void deleteById(String streamId);

    List<ClipModel2> getStreams(String eventId, String streamType);
}
