/*
 * A Realm-stored record of a pre-roll download, keyed by its URL, holding a local path, a download
 * id, a status and a retry count. It has no logic of its own.
 */
package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class PersistedSession extends RealmObject {

  /**
   * Because the URL is the primary key, there is at most one stored row per URL. Realm also does
   * not allow the primary key of a managed object to change, so setPreRollUrl only works on an
   * unmanaged instance.
   */
  @PrimaryKey
  private String preRollUrl;
  private String localPath;
  private int downloadId;
  private int downloadStatus;
  /**
   * retryTimes has no setter, so on this class it is fixed by the constructor.
   */
  private int retryTimes;

  public PersistedSession() {
  }

  /**
   * This is the only place where retryTimes is set. Every other field can also be changed later
   * through its setter.
   */
  public PersistedSession(String preRollUrl, String localPath, int downloadId, int downloadStatus, int retryTimes) {
    this.preRollUrl = preRollUrl;
    this.localPath = localPath;
    this.downloadId = downloadId;
    this.downloadStatus = downloadStatus;
    this.retryTimes = retryTimes;
  }

  public int getDownloadId() {
    return downloadId;
  }

  public int getDownloadStatus() {
    return downloadStatus;
  }

  public String getLocalPath() {
    return localPath;
  }

  public String getPreRollUrl() {
    return preRollUrl;
  }

  public int getRetryTimes() {
    return retryTimes;
  }

  public void setDownloadId(int downloadId) {
    this.downloadId = downloadId;
  }

  public void setDownloadStatus(int downloadStatus) {
    this.downloadStatus = downloadStatus;
  }

  public void setLocalPath(String localPath) {
    this.localPath = localPath;
  }

  public void setPreRollUrl(String preRollUrl) {
    this.preRollUrl = preRollUrl;
  }

}
