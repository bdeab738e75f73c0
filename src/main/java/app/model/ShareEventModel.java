package app.model;

import io.realm.RealmObject;
import io.realm.k1_2;

/**
 * Realm-stored share record. The public getters read through the interface accessors and the apply
 * methods only forward to the setters, so both paths touch the same four fields.
 */
public class ShareEventModel extends RealmObject implements k1_2 {

    /**
     * Realm needs a public no-argument constructor to create instances.
     */
    public ShareEventModel() {
    }

    private String eventId;
    private String clipId;
    private String thumbnailUrl;
    private String videoUrl;

    @Override
    public String j() {
        return thumbnailUrl;
    }

    @Override
    public String e() {
        return videoUrl;
    }

    @Override
    public String l() {
        return eventId;
    }

    @Override
    public String r() {
        return clipId;
    }

    public String getVideoUrl() {
        return e();
    }

    public String getEventId() {
        return l();
    }

    public String getClipId() {
        return r();
    }

    public String getThumbnailUrl() {
        return j();
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setClipId(String clipId) {
        this.clipId = clipId;
    }

    public void applyThumbnailUrl(String thumbnailUrl) {
        setThumbnailUrl(thumbnailUrl);
    }

    public void applyVideoUrl(String videoUrl) {
        setVideoUrl(videoUrl);
    }

    public void applyEventId(String eventId) {
        setEventId(eventId);
    }

    public void applyClipId(String clipId) {
        setClipId(clipId);
    }
}
