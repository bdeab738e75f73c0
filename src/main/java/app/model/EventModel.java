/*
 * A Realm-stored event, identified by a string primary key that callers can build with the static
 * key helpers. It links to one MediaRealm and to lists of ClipModel2 and HighlightModel rows, and
 * it treats these children as owned. save first deletes stored children that this copy no longer
 * references, then writes the event with copyToRealmOrUpdate. delete removes the children before
 * the event itself. Both methods change Realm data, so they must run inside a Realm write
 * transaction. The copy constructor duplicates most fields into a new object through the setters.
 */
package app.model;

import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.sdk.StreamType;

import app.util.DownloadTypeHelper;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class EventModel extends RealmObject {

  /**
   * The parts are joined with no separator. For example, eventId 42 gives "42" followed by the
   * download-type string, the label value and connectedSystemId. A null label throws
   * NullPointerException, and a null connectedSystemId is appended as "null".
   */
  public static String createClipKey(long eventId, int downloadType, EventLabel label, String connectedSystemId) {
    // eventId is a long and the next operand is a String, so every + here is string concatenation
    // and no numeric addition happens.
    return eventId + DownloadTypeHelper.INSTANCE.typeToString(downloadType) + label.getValue() + connectedSystemId;
  }

  /**
   * The result equals the tail of createClipKey for the same label and connected system, without the
   * event id and download type.
   */
  public static String createKey(EventLabel label, String connectedSystemId) {
    return label.getValue() + connectedSystemId;
  }

  /**
   * In this overload the stream type comes first, followed by the label value and then sourceId. A
   * null streamType throws NullPointerException from toString(), and a null sourceId is appended
   * as "null".
   */
  public static String createKey(EventLabel sourceType, String sourceId, StreamType streamType) {
    return streamType.toString() + sourceType.getValue() + sourceId;
  }

  /**
   * save finds the stored row by this field, so it must be set before saving.
   */
  @PrimaryKey
  private String key;
  /**
   * This is reached through getUniqueId and setUniqueId. It is separate from key, the primary key.
   */
  private String id;
  /**
   * This holds a plain string, set through setEventLabel. It is not the EventLabel type used by
   * the key helpers.
   */
  private String label;
  private String name;
  private String eventType;
  private String payment;
  private String permission;
  private String sportType;
  private boolean favorite;
  /**
   * save and delete delete these ClipModel2 rows from Realm, not just the links to them.
   */
  private RealmList<ClipModel2> clips;
  private boolean exclusive;
  private String panoUrl;
  private String hdUrl;
  private String highlightUrl;
  /**
   * The first and second team names are reached through the FirstTeamName and SecondTeamName
   * accessors.
   */
  private String firstTeam;
  private String secondTeam;
  private Date startDate;
  private Date endDate;
  private boolean autoProduction;
  /**
   * Highlight rows are owned by the event and are removed by save and delete in the same way as
   * clips.
   */
  private RealmList<HighlightModel> highlights;
  private String connectedSystemName;
  private String connectedSystemId;
  private String clubId;
  private String eventLogoUrl;
  private long downloadId;
  private int downloadType;
  /**
   * The boxed fields isScoreboard, firstTeamScore and secondTeamScore can be null. The primitive fields
   * default to false or 0 instead.
   */
  private Boolean isScoreboard;
  // Not stored in Realm.
  @Ignore
  private boolean isDraft;
  private String hdLocalPath;
  private String panoLocalPath;
  private String highlightLocalPath;
  private long clipNumber;
  private String hdMp4Url;
  private String thumbnailPath;
  private String mainBackEndId;
  /**
   * This is an owned child: save and delete remove it with deleteCascade, which also deletes its
   * preRolls and logos.
   */
  private MediaRealm mediaModel;
  private String panoMp4Url;
  private boolean shouldShowLogo;
  private String cameraAutoProduction;
  /**
   * This is read and written through getStatus and setStatus.
   */
  private String eventsLabelStatus;
  private Integer firstTeamScore;
  private Integer secondTeamScore;
  private boolean hasAlreadySeenEditDialog;
  private String firstTeamId;
  private String secondTeamId;
  /**
   * downloaded has only a getter here, so no code in this class writes it.
   */
  private boolean downloaded;

  /**
   * isDraft is ignored by Realm, so its value lives only on this Java object and is never stored.
   */
  public EventModel() {
    isDraft = false;
  }

  /**
   * Fields are copied one by one through setters. isDraft has no setter, so it is assigned
   * directly. highlights, isScoreboard, hdMp4Url, thumbnailPath, shouldShowLogo, hasAlreadySeenEditDialog, firstTeamScore
   * and secondTeamScore are not copied and keep their defaults in the new object.
   */
  public EventModel(EventModel event) {
    // this() runs first, so isDraft starts at false before it is overwritten from the source
    // further down.
    this();
    setKey(event.getKey());
    setUniqueId(event.getUniqueId());
    setEventLabel(event.getEventLabel());
    setName(event.getName());
    setEventType(event.getEventType());
    setPayment(event.getPayment());
    setPermission(event.getPermission());
    setSportType(event.getSportType());
    setFavorite(event.getFavorite());
    setClips(event.getClips());
    setExclusive(event.getExclusive());
    setPanoUrl(event.getPanoUrl());
    setHdUrl(event.getHdUrl());
    setHighlightUrl(event.getHighlightUrl());
    setFirstTeamName(event.getFirstTeamName());
    setSecondTeamName(event.getSecondTeamName());
    setStartDate(event.getStartDate());
    setEndDate(event.getEndDate());
    setAutoProduction(event.getAutoProduction());
    setConnectedSystemName(event.getConnectedSystemName());
    setConnectedSystemId(event.getConnectedSystemId());
    setClubId(event.getClubId());
    setEventLogoUrl(event.getEventLogoUrl());
    setDownloadId(event.getDownloadId());
    setDownloadType(event.getDownloadType());
    setHdLocalPath(event.getHdLocalPath());
    setPanoLocalPath(event.getPanoLocalPath());
    setHighlightLocalPath(event.getHighlightLocalPath());
    setClipNumber(event.getClipNumber());
    setMainBackEndId(event.getMainBackEndId());
    setMedia(event.getMedia());
    // isDraft is read through isDraft(), because the field belongs to the other instance and has
    // no getter of the form getX.
    isDraft = event.isDraft();
    setStatus(event.getStatus());
    setPanoMp4Url(event.getPanoMp4Url());
    setCameraAutoProduction(event.getCameraAutoProduction());
    setFirstTeamId(event.getFirstTeamId());
    setSecondTeamId(event.getSecondTeamId());
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setUniqueId(String id) {
    this.id = id;
  }

  public void setEventLabel(String label) {
    this.label = label;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setEventType(String eventType) {
    this.eventType = eventType;
  }

  public void setPayment(String payment) {
    this.payment = payment;
  }

  public void setPermission(String permission) {
    this.permission = permission;
  }

  public void setSportType(String sportType) {
    this.sportType = sportType;
  }

  public void setFavorite(boolean favorite) {
    this.favorite = favorite;
  }

  public void setClips(RealmList<ClipModel2> clips) {
    this.clips = clips;
  }

  public void setExclusive(boolean exclusive) {
    this.exclusive = exclusive;
  }

  public void setPanoUrl(String panoUrl) {
    this.panoUrl = panoUrl;
  }

  public void setHdUrl(String hdUrl) {
    this.hdUrl = hdUrl;
  }

  public void setHighlightUrl(String highlightUrl) {
    this.highlightUrl = highlightUrl;
  }

  public void setFirstTeamName(String firstTeam) {
    this.firstTeam = firstTeam;
  }

  public void setSecondTeamName(String secondTeam) {
    this.secondTeam = secondTeam;
  }

  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }

  public void setEndDate(Date endDate) {
    this.endDate = endDate;
  }

  public void setAutoProduction(boolean autoProduction) {
    this.autoProduction = autoProduction;
  }

  public void setConnectedSystemName(String connectedSystemName) {
    this.connectedSystemName = connectedSystemName;
  }

  public void setConnectedSystemId(String connectedSystemId) {
    this.connectedSystemId = connectedSystemId;
  }

  public void setClubId(String clubId) {
    this.clubId = clubId;
  }

  public void setEventLogoUrl(String eventLogoUrl) {
    this.eventLogoUrl = eventLogoUrl;
  }

  public void setDownloadId(long downloadId) {
    this.downloadId = downloadId;
  }

  public void setDownloadType(int downloadType) {
    this.downloadType = downloadType;
  }

  public void setHdLocalPath(String hdLocalPath) {
    this.hdLocalPath = hdLocalPath;
  }

  public void setPanoLocalPath(String panoLocalPath) {
    this.panoLocalPath = panoLocalPath;
  }

  public void setHighlightLocalPath(String highlightLocalPath) {
    this.highlightLocalPath = highlightLocalPath;
  }

  public void setHighlights(RealmList<HighlightModel> highlights) {
    this.highlights = highlights;
  }

  public void setClipNumber(long clipNumber) {
    this.clipNumber = clipNumber;
  }

  /**
   * The parameter is stored in eventsLabelStatus. There is no field named status.
   */
  public void setStatus(String eventsLabelStatus) {
    this.eventsLabelStatus = eventsLabelStatus;
  }

  @Override
  public String toString() {
    // clips is added through the list's own toString(), so a long list makes this string long.
    return "Event{" +
            "clips=" + clips +
            "key = '" + key + '\'' +
            ", id='" + id + '\'' +
            ", eventType=" + eventType +
            ", payment=" + payment +
            ", sportType=" + sportType +
            ", permission=" + permission +
            ", label=" + label +
            ", favorite=" + favorite +
            ", name='" + name + '\'' +
            ", exclusive=" + exclusive +
            ", panoUrl='" + panoUrl + '\'' +
            ", hdUrl='" + hdUrl + '\'' +
            ", highlightUrl='" + highlightUrl + '\'' +
            ", firstTeam=" + firstTeam +
            ", secondTeam=" + secondTeam +
            ", startDate=" + startDate +
            ", endDate=" + endDate +
            ", autoProduction=" + autoProduction +
            ", connectedSystemData{id = " + connectedSystemId + ",name = '" + connectedSystemName + "'}" +
            ", clubId='" + clubId + '\'' +
            ", downloadId=" + downloadId +
            ", hdLocalPath='" + hdLocalPath + '\'' +
            ", panoLocalPath='" + panoLocalPath + '\'' +
            ", highlightLocalPath='" + highlightLocalPath + '\'' +
            ", downloadType=" + downloadType +
            ", downloadId=" + downloadId +
            ", eventLogoUrl='" + eventLogoUrl + '\'' +
            ", isScoreboard=" + isScoreboard + '\'' +
            ", mainBackEndId=" + mainBackEndId +
            ", shouldShowLogo=" + shouldShowLogo +
            ", eventsLabelStatus" + eventsLabelStatus +
            '}';
  }

  /**
   * 1. If a stored event with the same key exists, remove its child objects (mediaModel, clips and highlights)
   * 2. Save this event
   */
  public void save(Realm realm) {
    // The query names the field by the string "key", so renaming the field also requires changing
    // this literal.
    EventModel currentObject = realm.where(EventModel.class).equalTo("key", getKey()).findFirst();
    // When no stored row has this key, nothing is deleted and the write below simply inserts.
    if (currentObject != null) {
      // The stored media is kept when equals reports it is this object's own media. Deleting it in
      // that case would remove the object that is about to be saved.
      if (currentObject.getMedia() != null && !currentObject.getMedia().equals(getMedia())) {
        currentObject.getMedia().deleteCascade();
      }
      // A null list, an empty list, or a list equal to this object's clips is left alone.
      // Otherwise every ClipModel2 row it holds is deleted.
      if (currentObject.getClips() != null && !currentObject.getClips().isEmpty()
          && !currentObject.getClips().equals(getClips())) {
        currentObject.getClips().deleteAllFromRealm();
      }
      // The same rule as for clips applies to the stored highlights list.
      if (currentObject.getHighlights() != null && !currentObject.getHighlights().isEmpty()
          && !currentObject.getHighlights().equals(getHighlights())) {
        currentObject.getHighlights().deleteAllFromRealm();
      }
    }
    // copyToRealmOrUpdate matches on the primary key and overwrites the stored row. It also copies
    // the linked media, clips and highlights from this object.
    realm.copyToRealmOrUpdate(this);
  }

  /**
   * Unlike save, this works on this object's own children. It handles mediaModel, then clips,
   * then highlights, each only when present, with the lists also only when non-empty. deleteFromRealm() is
   * called on this object last, because the children are reached through its getters.
   */
  public void delete() {
    if (getMedia() != null) {
      // deleteCascade removes the media's preRolls and logos before the media row itself.
      getMedia().deleteCascade();
    }
    if (getClips() != null && !getClips().isEmpty()) {
      // deleteAllFromRealm deletes each ClipModel2 row in the list, not only the entries.
      getClips().deleteAllFromRealm();
    }
    if (getHighlights() != null && !getHighlights().isEmpty()) {
      getHighlights().deleteAllFromRealm();
    }
    // Once this has run the object is no longer valid, so any getter called on it afterwards
    // throws.
    deleteFromRealm();
  }

  public String getKey() {
    return key;
  }

  public String getUniqueId() {
    return id;
  }

  /**
   * This returns the stored label string, not an EventLabel.
   */
  public String getEventLabel() {
    return label;
  }

  public String getName() {
    return name;
  }

  public String getEventType() {
    return eventType;
  }

  public String getPayment() {
    return payment;
  }

  public String getPermission() {
    return permission;
  }

  public String getSportType() {
    return sportType;
  }

  public boolean getFavorite() {
    return favorite;
  }

  public RealmList<ClipModel2> getClips() {
    return clips;
  }

  public boolean getExclusive() {
    return exclusive;
  }

  public String getPanoUrl() {
    return panoUrl;
  }

  public String getHdUrl() {
    return hdUrl;
  }

  public String getHighlightUrl() {
    return highlightUrl;
  }

  public String getFirstTeamName() {
    return firstTeam;
  }

  public String getSecondTeamName() {
    return secondTeam;
  }

  public Date getStartDate() {
    return startDate;
  }

  public Date getEndDate() {
    return endDate;
  }

  public boolean getAutoProduction() {
    return autoProduction;
  }

  public String getConnectedSystemName() {
    return connectedSystemName;
  }

  public String getConnectedSystemId() {
    return connectedSystemId;
  }

  public String getClubId() {
    return clubId;
  }

  public String getEventLogoUrl() {
    return eventLogoUrl;
  }

  public long getDownloadId() {
    return downloadId;
  }

  public String getHdLocalPath() {
    return hdLocalPath;
  }

  public String getPanoLocalPath() {
    return panoLocalPath;
  }

  public String getHighlightLocalPath() {
    return highlightLocalPath;
  }

  public long getClipNumber() {
    return clipNumber;
  }

  public int getDownloadType() {
    return downloadType;
  }

  public String getMainBackEndId() {
    return mainBackEndId;
  }

  public String getPanoMp4Url() {
    return panoMp4Url;
  }

  /**
   * This returns eventsLabelStatus, the value passed to setStatus.
   */
  public String getStatus() {
    return eventsLabelStatus;
  }

  public String getCameraAutoProduction() {
    return cameraAutoProduction;
  }

  /**
   * This returns mediaModel, the child that save and delete cascade to.
   */
  public MediaRealm getMedia() {
    return mediaModel;
  }

  public String getFirstTeamId() {
    return firstTeamId;
  }
  public Integer getSecondTeamScore() {
    return secondTeamScore;
  }

  public String getSecondTeamId() {
    return secondTeamId;
  }

  public Integer getFirstTeamScore() {
    return firstTeamScore;
  }

  public RealmList<HighlightModel> getHighlights() {
    return highlights;
  }

  public String getHdMp4Url() {
    return hdMp4Url;
  }

  public String getThumbnailPath() {
    return thumbnailPath;
  }

  public boolean getHasAlreadySeenEditDialog() {
    return hasAlreadySeenEditDialog;
  }

  public boolean getShouldShowLogo() {
    return shouldShowLogo;
  }

  public boolean getDownloaded() {
    return downloaded;
  }

  public boolean isDraft() {
    return isDraft;
  }

  /**
   * Replacing the media here does not delete the old one. save removes the old stored media only
   * if it differs from the new one.
   */
  public void setMedia(MediaRealm mediaModel) {
    this.mediaModel = mediaModel;
  }

  public void setPanoMp4Url(String panoMp4Url) {
    this.panoMp4Url = panoMp4Url;
  }

  public void setCameraAutoProduction(String cameraAutoProduction) {
    this.cameraAutoProduction = cameraAutoProduction;
  }

  public void setFirstTeamId(String firstTeamId) {
    this.firstTeamId = firstTeamId;
  }

  public void setFirstTeamScore(Integer firstTeamScore) {
    this.firstTeamScore = firstTeamScore;
  }

  public void setSecondTeamScore(Integer secondTeamScore) {
    this.secondTeamScore = secondTeamScore;
  }

  public void setSecondTeamId(String secondTeamId) {
    this.secondTeamId = secondTeamId;
  }

  public void setHdMp4Url(String hdMp4Url) {
    this.hdMp4Url = hdMp4Url;
  }

  public void setMainBackEndId(String mainBackEndId) {
    this.mainBackEndId = mainBackEndId;
  }

  public void setShouldShowLogo(boolean shouldShowLogo) {
    this.shouldShowLogo = shouldShowLogo;
  }

  public void setHasAlreadySeenEditDialog(boolean hasAlreadySeenEditDialog) {
    this.hasAlreadySeenEditDialog = hasAlreadySeenEditDialog;
  }

  public void setThumbnailPath(String thumbnailPath) {
    this.thumbnailPath = thumbnailPath;
  }
}
