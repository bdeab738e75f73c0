/*
 * Holds four link strings for one event's media and maps short accessor names onto them: live to
 * liveUrl, vod to vodUrl, download to downloadUrl and cut clip to alleTorUrl. No value is checked
 * or converted, so a null link is stored and returned as given.
 */
package app.model;

import io.realm.RealmObject;

/**
 * Realm-stored pre-roll links of an event's media. The apply methods only forward to the setters, so
 * both paths touch the same four fields.
 */
public class ShareEventModel extends RealmObject {

    /**
     * Realm creates instances through this public no-argument constructor; all four links start
     * null.
     */
    public ShareEventModel() {
    }

    private String liveUrl;
    private String vodUrl;
    private String alleTorUrl;
    private String downloadUrl;

    public String getDownload() {
        return downloadUrl;
    }

    public String getLive() {
        return liveUrl;
    }

    public String getVod() {
        return vodUrl;
    }

    public String getCutClip() {
        return alleTorUrl;
    }

    public void setCutClip(String alleTorUrl) {
        this.alleTorUrl = alleTorUrl;
    }

    public void setDownload(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setLive(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public void setVod(String vodUrl) {
        this.vodUrl = vodUrl;
    }

    public void applyCutClip(String alleTorUrl) {
        setCutClip(alleTorUrl);
    }

    public void applyDownload(String downloadUrl) {
        setDownload(downloadUrl);
    }

    public void applyLive(String liveUrl) {
        setLive(liveUrl);
    }

    public void applyVod(String vodUrl) {
        setVod(vodUrl);
    }
}
