/*
 * A Realm-stored set of four logo URLs, each reached through an accessor pair whose name differs
 * from the field.
 */
package app.model;

import io.realm.RealmObject;

public class LogosRealm extends RealmObject {
  private String liveUrl;
  private String vodUrl;
  /**
   * This is read and written through getCutClip and setCutClip.
   */
  private String alleTorUrl;
  /**
   * This is reached through getDownload and setDownload.
   */
  private String downloadUrl;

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

  public LogosRealm() {
  }

  public String getCutClip() {
    return alleTorUrl;
  }

  public String getDownload() {
    return downloadUrl;
  }

  public String getLive() {
    return liveUrl;
  }

  public String getVod() {
    return vodUrl;
  }
}
