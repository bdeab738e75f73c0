/*
 * A Realm-stored clip record made only of fields with matching setters and getters, with no logic
 * of its own. Several accessors use names that differ from their fields: the HdUrl pair reads and
 * writes url, HdMp4Url uses downloadUrl, ThumbnailPath uses thumbnailUrl, EventLabel uses type,
 * and UniqueId uses eventId. Rows are identified by id, the primary key.
 */
package app.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class ClipModel extends RealmObject {

  /**
   * Realm requires this value to be unique across all stored ClipModel rows.
   */
  @PrimaryKey
  private String id;

  private String name;
  /**
   * This is read and written only through getUniqueId and setUniqueId.
   */
  private String eventId;
  /**
   * This is reached through getThumbnailPath and setThumbnailPath.
   */
  private String thumbnailUrl;
  /**
   * An unset version reads as 0, which cannot be told apart from an explicit 0.
   */
  private int version;
  /**
   * createdAt is stored as a Date while endOffset is a plain long, so comparing the two needs a
   * conversion.
   */
  private Date createdAt;
  private long startOffset;
  private long endOffset;
  /**
   * This is reached through getHdUrl and setHdUrl.
   */
  private String url;
  /**
   * This is reached through getEventLabel and setEventLabel.
   */
  private String type;
  private String status;
  private boolean allowToMakeDefault;
  private boolean isDefault;
  private boolean canBePublish;
  private String streamName;
  /**
   * This is reached through getHdMp4Url and setHdMp4Url.
   */
  private String downloadUrl;

  /**
   * This is read by getPublish and written by setPublish.
   */
  private boolean isPublish;
  /**
   * clips may be null. Callers should check before iterating.
   */
  private RealmList<ClipEvent2> clips;

  public ClipModel() {
  }

  public void setPublish(boolean isPublish) {
    this.isPublish = isPublish;
  }

  public void setClips(RealmList<ClipEvent2> clips) {
    this.clips = clips;
  }

  public void setCreatedAt(Date createdAt) {
    this.createdAt = createdAt;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public void setEndOffset(long endOffset) {
    this.endOffset = endOffset;
  }

  /**
   * The value goes into url, so getHdUrl returns exactly what was passed here.
   */
  public void setHdUrl(String url) {
    this.url = url;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setThumbnailPath(String thumbnailUrl) {
    this.thumbnailUrl = thumbnailUrl;
  }

  public void setCanBePublish(boolean canBePublish) {
    this.canBePublish = canBePublish;
  }

  public void setStartOffset(long startOffset) {
    this.startOffset = startOffset;
  }

  public void setHdMp4Url(String downloadUrl) {
    this.downloadUrl = downloadUrl;
  }

  public void setStreamName(String streamName) {
    this.streamName = streamName;
  }

  /**
   * The label is kept in the field named type.
   */
  public void setEventLabel(String type) {
    this.type = type;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * The value is stored in eventId, not in id, so it does not change the primary key.
   */
  public void setUniqueId(String eventId) {
    this.eventId = eventId;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public Date getCreatedAt() {
    return createdAt;
  }

  public String getStatus() {
    return status;
  }

  public long getEndOffset() {
    return endOffset;
  }

  public String getHdUrl() {
    return url;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getThumbnailPath() {
    return thumbnailUrl;
  }

  public boolean getCanBePublish() {
    return canBePublish;
  }

  public long getStartOffset() {
    return startOffset;
  }

  public String getHdMp4Url() {
    return downloadUrl;
  }

  public String getStreamName() {
    return streamName;
  }

  public String getEventLabel() {
    return type;
  }

  public String getUniqueId() {
    return eventId;
  }

  public int getVersion() {
    return version;
  }

  public boolean getPublish() {
    return isPublish;
  }

  public RealmList<ClipEvent2> getClips() {
    return clips;
  }
}
