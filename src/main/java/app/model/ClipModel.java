package app.model;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.Date;

public class ClipModel extends RealmObject {

  private String id;

  private String name;
  private String label;
  private String thumbnailUrl;
  /**
   * An unset clipOrder reads as 0, which cannot be told apart from an explicit 0.
   */
  private int clipOrder;
  /**
   * createdAt is stored as a Date while updatedAt is a plain long, so comparing the two needs a
   * conversion.
   */
  private Date createdAt;
  /**
   * This is in milliseconds, so a 90-second clip is 90000.
   */
  private long durationMs;
  private long updatedAt;
  private String url;
  private String type;
  private String status;
  private boolean selected;
  private boolean marked;
  private boolean hidden;
  private String note;
  private String owner;

  private boolean highlight;
  /**
   * clipEvents may be null. Callers should check before iterating.
   */
  private RealmList<ClipEvent2> clipEvents;

  public ClipModel() {
  }

  public void setHighlight(boolean highlight) {
    this.highlight = highlight;
  }

  public void setClipEvents(RealmList<ClipEvent2> clipEvents) {
    this.clipEvents = clipEvents;
  }

  public void setCreatedAt(Date createdAt) {
    this.createdAt = createdAt;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public void setUpdatedAt(long updatedAt) {
    this.updatedAt = updatedAt;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setThumbnailUrl(String thumbnailUrl) {
    this.thumbnailUrl = thumbnailUrl;
  }

  public void setHidden(boolean hidden) {
    this.hidden = hidden;
  }

  public void setDurationMs(long durationMs) {
    this.durationMs = durationMs;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setClipOrder(int clipOrder) {
    this.clipOrder = clipOrder;
  }

  public Date getCreatedAt() {
    return createdAt;
  }

  public String getStatus() {
    return status;
  }

  public long getUpdatedAt() {
    return updatedAt;
  }

  public String getUrl() {
    return url;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getThumbnailUrl() {
    return thumbnailUrl;
  }

  public boolean isHidden() {
    return hidden;
  }

  public long getDurationMs() {
    return durationMs;
  }

  public String getOwner() {
    return owner;
  }

  public String getNote() {
    return note;
  }

  public String getType() {
    return type;
  }

  public String getLabel() {
    return label;
  }

  public int getClipOrder() {
    return clipOrder;
  }

  public boolean isHighlight() {
    return highlight;
  }

  public RealmList<ClipEvent2> getClipEvents() {
    return clipEvents;
  }
}
