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
   * download-type string, the label value and connectedSystemId. A null eventLabel throws
   * NullPointerException, and a null connectedSystemId is appended as "null".
   */
  public static String createKey(long eventId, int downloadType, EventLabel eventLabel, String connectedSystemId) {
    return eventId + DownloadTypeHelper.Companion.typeToString(downloadType) + eventLabel.getValue() + connectedSystemId;
  }

  /**
   * The result equals the tail of createKey for the same label and connected system, without the
   * event id and download type.
   */
  public static String createLabelKey(EventLabel eventLabel, String connectedSystemId) {
    return eventLabel.getValue() + connectedSystemId;
  }

  /**
   * The order here is stream type, then label value, then source id. A null streamType or
   * sourceType throws NullPointerException.
   */
  public static String createStreamKey(EventLabel sourceType, String sourceId, StreamType streamType) {
    return streamType.toString() + sourceType.getValue() + sourceId;
  }

  /**
   * saveToRealm finds the stored row by this field, so it must be set before saving.
   */
  @PrimaryKey
  private String key;
  private String uniqueId;
  private String eventLabel;
  private String name;
  private String eventType;
  private String paymentOption;
  private String permission;
  private String sportType;
  private boolean isFavorite;
  private RealmList<ClipModel2> tags;
  private boolean isExclusive;
  private String panoUrl;
  private String hdUrl;
  private String highlightUrl;
  private String firstTeam;
  private String secondTeam;
  private Date startDate;
  private Date endDate;
  private boolean isAutoProduction;
  private RealmList<HighlightModel> highlights;
  private String ownerName;
  private String season;
  private String clubId;
  private String eventLogoUrl;
  private long downloadId;
  private int downloadType;
  /**
   * The boxed fields isScoreboard, clipCount and sortOrder can be null. The primitive fields
   * default to false or 0 instead.
   */
  private Boolean isScoreboard;
  // Not stored in Realm.
  @Ignore
  private boolean isDraft;
  private String hdLocalPath;
  private String panoLocalPath;
  private String highlightLocalPath;
  private long remoteId;
  private String sourceUrl;
  private String thumbnailUrl;
  private String mainBackEndId;
  private MediaRealm media;
  private String streamUrl;
  private boolean shouldShowLogo;
  private String venueLabel;
  private String eventLabelsStatus;
  private Integer clipCount;
  private Integer sortOrder;
  private boolean isLive;
  private String eventSubtitle;
  private String venueName;

  /**
   * Every new instance starts with isDraft false. The copy constructor calls this first and then
   * overwrites it.
   */
  public EventModel() {
    isDraft = false;
  }

  /**
   * Fields are copied one by one through setters. isDraft has no setter, so it is assigned
   * directly. highlights, isScoreboard, sourceUrl, thumbnailUrl, shouldShowLogo, isLive, clipCount
   * and sortOrder are not copied and keep their defaults in the new object.
   */
  public EventModel(EventModel event) {
    this();
    setKey(event.getKey());
    setUniqueId(event.getUniqueId());
    setEventLabel(event.getEventLabel());
    setName(event.getName());
    setEventType(event.getEventType());
    setPaymentOption(event.getPaymentOption());
    setPermission(event.getPermission());
    setSportType(event.getSportType());
    setFavorite(event.isFavorite());
    setTags(event.getTags());
    setExclusive(event.isExclusive());
    setPanoUrl(event.getPanoUrl());
    setHdUrl(event.getHdUrl());
    setHighlightUrl(event.getHighlightUrl());
    setFirstTeam(event.getFirstTeam());
    setSecondTeam(event.getSecondTeam());
    setStartDate(event.getStartDate());
    setEndDate(event.getEndDate());
    setAutoProduction(event.isAutoProduction());
    setOwnerName(event.getOwnerName());
    setSeason(event.getSeason());
    setClubId(event.getClubId());
    setEventLogoUrl(event.getEventLogoUrl());
    setDownloadId(event.getDownloadId());
    setDownloadType(event.getDownloadType());
    setHdLocalPath(event.getHdLocalPath());
    setPanoLocalPath(event.getPanoLocalPath());
    setHighlightLocalPath(event.getHighlightLocalPath());
    setRemoteId(event.getRemoteId());
    setMainBackEndId(event.getMainBackEndId());
    setMedia(event.getMedia());
    isDraft = event.isDraft();
    setEventsLabelStatus(event.getEventsLabelStatus());
    setStreamUrl(event.getStreamUrl());
    setVenueLabel(event.getVenueLabel());
    setEventSubtitle(event.getEventSubtitle());
    setVenueName(event.getVenueName());
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setUniqueId(String uniqueId) {
    this.uniqueId = uniqueId;
  }

  public void setEventLabel(String eventLabel) {
    this.eventLabel = eventLabel;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setEventType(String eventType) {
    this.eventType = eventType;
  }

  public void setPaymentOption(String paymentOption) {
    this.paymentOption = paymentOption;
  }

  public void setPermission(String permission) {
    this.permission = permission;
  }

  public void setSportType(String sportType) {
    this.sportType = sportType;
  }

  public void setFavorite(boolean favorite) {
    isFavorite = favorite;
  }

  public void setTags(RealmList<ClipModel2> tags) {
    this.tags = tags;
  }

  public void setExclusive(boolean exclusive) {
    isExclusive = exclusive;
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

  public void setFirstTeam(String firstTeam) {
    this.firstTeam = firstTeam;
  }

  public void setSecondTeam(String secondTeam) {
    this.secondTeam = secondTeam;
  }

  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }

  public void setEndDate(Date endDate) {
    this.endDate = endDate;
  }

  public void setAutoProduction(boolean autoProduction) {
    isAutoProduction = autoProduction;
  }

  public void setOwnerName(String ownerName) {
    this.ownerName = ownerName;
  }

  public void setSeason(String season) {
    this.season = season;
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

  public void setRemoteId(long remoteId) {
    this.remoteId = remoteId;
  }

  public void setEventsLabelStatus(String eventLabelsStatus) {
    this.eventLabelsStatus = eventLabelsStatus;
  }

  @Override
  public String toString() {
    return "Event{" +
            "tags=" + tags +
            "key = '" + key + '\'' +
            ", uniqueId='" + uniqueId + '\'' +
            ", eventType=" + eventType +
            ", paymentOption=" + paymentOption +
            ", sportType=" + sportType +
            ", permission=" + permission +
            ", eventLabel=" + eventLabel +
            ", isFavorite=" + isFavorite +
            ", name='" + name + '\'' +
            ", isExclusive=" + isExclusive +
            ", panoUrl='" + panoUrl + '\'' +
            ", hdUrl='" + hdUrl + '\'' +
            ", highlightUrl='" + highlightUrl + '\'' +
            ", firstTeam=" + firstTeam +
            ", secondTeam=" + secondTeam +
            ", startDate=" + startDate +
            ", endDate=" + endDate +
            ", isAutoProduction=" + isAutoProduction +
            ", connectedSystemData{id = " + uniqueId + ",name = '" + name + "'}" +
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
            ", eventsLabelStatus" + eventLabelsStatus +
            '}';
  }

  /**
   * 1. If a stored event with the same key exists, remove its child objects (media, tags and highlights)
   * 2. Save this event
   */
  public void saveToRealm(Realm realm) {
    // The lookup matches on "key", the same value getKey() returns. A null result skips the
    // clearing block and goes straight to saving.
    EventModel currentObject = realm.w0(EventModel.class).n("key", getKey()).u();
    if (currentObject != null) {
      // The children here are read from the stored row, not from this object. Media is handled
      // only when present. Tags and highlights are handled only when non-null and non-empty.
      if (currentObject.getMedia() != null) {
        currentObject.getMedia().deleteCascade();
      }
      if (currentObject.getTags() != null && !currentObject.getTags().isEmpty()) {
        currentObject.getTags().o();
      }
      if (currentObject.getHighlights() != null && !currentObject.getHighlights().isEmpty()) {
        currentObject.getHighlights().o();
      }
    }
    // Saving comes last, after the stored row's children have been handled.
    realm.R(this);
  }

  /**
   * Unlike saveToRealm, this works on this object's own children. It handles media, then tags,
   * then highlights, each only when present, with the lists also only when non-empty. e1() is
   * called on this object last, because the children are reached through its getters.
   */
  public void deleteCascade() {
    if (getMedia() != null) {
      getMedia().deleteCascade();
    }
    if (getTags() != null && !getTags().isEmpty()) {
      getTags().o();
    }
    if (getHighlights() != null && !getHighlights().isEmpty()) {
      getHighlights().o();
    }
    e1();
  }

  public String getKey() {
    return key;
  }

  public String getUniqueId() {
    return uniqueId;
  }

  public String getEventLabel() {
    return eventLabel;
  }

  public String getName() {
    return name;
  }

  public String getEventType() {
    return eventType;
  }

  public String getPaymentOption() {
    return paymentOption;
  }

  public String getPermission() {
    return permission;
  }

  public String getSportType() {
    return sportType;
  }

  public boolean isFavorite() {
    return isFavorite;
  }

  public RealmList<ClipModel2> getTags() {
    return tags;
  }

  public boolean isExclusive() {
    return isExclusive;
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

  public String getFirstTeam() {
    return firstTeam;
  }

  public String getSecondTeam() {
    return secondTeam;
  }

  public Date getStartDate() {
    return startDate;
  }

  public Date getEndDate() {
    return endDate;
  }

  public boolean isAutoProduction() {
    return isAutoProduction;
  }

  public String getOwnerName() {
    return ownerName;
  }

  public String getSeason() {
    return season;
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

  public long getRemoteId() {
    return remoteId;
  }

  public int getDownloadType() {
    return downloadType;
  }

  public String getMainBackEndId() {
    return mainBackEndId;
  }

  public String getStreamUrl() {
    return streamUrl;
  }

  public String getEventsLabelStatus() {
    return eventLabelsStatus;
  }

  public String getVenueLabel() {
    return venueLabel;
  }

  public MediaRealm getMedia() {
    return media;
  }

  public String getEventSubtitle() {
    return eventSubtitle;
  }
  /**
   * This returns null when no sort order was set. Unboxing it into an int would then throw
   * NullPointerException.
   */
  public Integer getSortOrder() {
    return sortOrder;
  }

  public String getVenueName() {
    return venueName;
  }

  /**
   * This returns null when no count was set, which is distinct from a count of 0.
   */
  public Integer getClipCount() {
    return clipCount;
  }

  public RealmList<HighlightModel> getHighlights() {
    return highlights;
  }

  public String getSourceUrl() {
    return sourceUrl;
  }

  public String getThumbnailUrl() {
    return thumbnailUrl;
  }

  public boolean isLive() {
    return isLive;
  }

  public boolean shouldShowLogo() {
    return shouldShowLogo;
  }

  public boolean isDraft() {
    return isDraft;
  }

  public void setMedia(MediaRealm media) {
    this.media = media;
  }

  public void setStreamUrl(String streamUrl) {
    this.streamUrl = streamUrl;
  }

  public void setVenueLabel(String venueLabel) {
    this.venueLabel = venueLabel;
  }

  public void setEventSubtitle(String eventSubtitle) {
    this.eventSubtitle = eventSubtitle;
  }

  public void setClipCount(Integer clipCount) {
    this.clipCount = clipCount;
  }

  public void setSortOrder(Integer sortOrder) {
    this.sortOrder = sortOrder;
  }

  public void setVenueName(String venueName) {
    this.venueName = venueName;
  }

  public void setSourceUrl(String sourceUrl) {
    this.sourceUrl = sourceUrl;
  }

  public void setMainBackEndId(String mainBackEndId) {
    this.mainBackEndId = mainBackEndId;
  }

  public void setShouldShowLogo(boolean shouldShowLogo) {
    this.shouldShowLogo = shouldShowLogo;
  }

  public void setLive(boolean isLive) {
    this.isLive = isLive;
  }

  public void setThumbnailUrl(String thumbnailUrl) {
    this.thumbnailUrl = thumbnailUrl;
  }
}
