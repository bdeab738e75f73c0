/*
 * Holds one playable event for the presentation layer: its identity, type and access enums, stream
 * and download addresses, the two teams and their scores, dates, tags, highlights and nested Media
 * pre-roll and logo links. Instances travel between Android components as a Parcelable:
 * writeToParcel writes the fields in a fixed sequence and the Parcel constructor reads them back
 * in exactly that sequence, so the two must be edited together. equals and hashCode look only at
 * uniqueId, while areSame compares most content fields plus the highlight list, so one serves
 * identity and the other change detection. Static helpers decide on the edit dialog and the active
 * highlight.
 */
package com.syvonex.player.core.presentation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvonex.player.core.api.model.events.ConnectedSystemData;
import com.syvonex.player.core.api.model.events.EventsLabelStatus;
import com.syvonex.player.core.presentation.model.event.Highlight;
import com.syvonex.player.core.presentation.model.team.Team;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.util.ValidationUtils;

/**
 * Presentation model of event
 */

public class Event implements Parcelable {

    /**
     * Public and final: callers mutate this list in place rather than replacing it. Its order
     * matters, because areSame compares highlights position by position and getActiveHighlight
     * returns the first active one it meets.
     */
    public final List<Highlight> highlights = new ArrayList<>();
    /**
     * Changed only through clearTags, addTag and removeTag or the live list from getTags. It is
     * parceled first but is not part of areSame.
     */
    private final ArrayList<Tag> tags = new ArrayList<>();
    private String uniqueId;
    private EventType eventType;
    private PaymentOption paymentOption;
    private SportType sportType;
    private Permission permission;
    private EventLabel eventLabel;
    private boolean isFavorite;
    private String name;
    private boolean isExclusive;
    private String panoUrl;
    private String hdUrl;
    private String highlightUrl;
    private Team firstTeam = new Team();
    private Team secondTeam = new Team();
    private Date startDate;
    private Date endDate;
    private boolean isAutoProduction;
    private ConnectedSystemData connectedSystemData;
    private String clubId;
    private long downloadId;
    private long fileSize;
    private String hdLocalPath;
    private String panoLocalPath;
    private String highlightLocalPath;
    private boolean isHdLoad;
    /**
     * Plain int with no meaning checked here; it is parceled as is, so any value round-trips
     * unchanged.
     */
    private int downloadType;
    private String eventLogoUrl;
    private String mainBackEndId;
    private String streamType;
    private Media media;
    private boolean isDownloaded;
    private boolean shouldShowLogo;
    private EventsLabelStatus eventsLabelStatus;
    private boolean hasAlreadySeenEditDialog;
    /**
     * Boxed so that "no score" can be told apart from a score of zero. doesntHaveScoreboard relies
     * on this null, and the parcel code writes these as Serializable so the null survives.
     */
    private Integer firstTeamScore;
    private Integer secondTeamScore;
    private String cameraAutoProduction;
    private String hdMp4Url;
    private String panoMp4Url;
    private String thumbnailPath;

    public Event() {

    }

    /**
     * Rebuilds an event from a Parcel. Each read must mirror the matching write in writeToParcel
     * in both type and position; one read out of place shifts every later field and yields wrong
     * values or a read failure.
     */
    protected Event(Parcel in) {
        // Fills the already-created final list instead of assigning a new one, since tags cannot
        // be reassigned.
        in.readList(tags, Tag.class.getClassLoader());
        uniqueId = in.readString();
        int tmpEventType = in.readInt();
        // -1 is the marker writeToParcel uses for a null enum. Any other value is taken as an
        // ordinal, so writer and reader must see the same enum constant order; for example,
        // ordinal 2 maps back to EventType.values()[2].
        eventType = tmpEventType == -1 ? null : EventType.values()[tmpEventType];
        int tmpPaymentOption = in.readInt();
        paymentOption = tmpPaymentOption == -1 ? null : PaymentOption.values()[tmpPaymentOption];
        int tmpSportType = in.readInt();
        sportType = tmpSportType == -1 ? null : SportType.values()[tmpSportType];
        int tmpPermission = in.readInt();
        permission = tmpPermission == -1 ? null : Permission.values()[tmpPermission];
        int tmpEventLabel = in.readInt();
        eventLabel = tmpEventLabel == -1 ? null : EventLabel.values()[tmpEventLabel];
        isFavorite = in.readByte() != 0;
        name = in.readString();
        isExclusive = in.readByte() != 0;
        panoUrl = in.readString();
        hdUrl = in.readString();
        highlightUrl = in.readString();
        // Replaces the default empty Team from the field initializer with whatever was written,
        // which is null if a null team was parceled.
        firstTeam = in.readParcelable(Team.class.getClassLoader());
        secondTeam = in.readParcelable(Team.class.getClassLoader());
        long tmpStartDate = in.readLong();
        // The start time is carried as epoch milliseconds, with -1 read back as a missing date.
        startDate = tmpStartDate == -1 ? null : new Date(tmpStartDate);
        long tmpEndDate = in.readLong();
        endDate = tmpEndDate == -1 ? null : new Date(tmpEndDate);
        isAutoProduction = in.readByte() != 0;
        connectedSystemData = in.readParcelable(ConnectedSystemData.class.getClassLoader());
        clubId = in.readString();
        downloadId = in.readLong();
        hdLocalPath = in.readString();
        panoLocalPath = in.readString();
        highlightLocalPath = in.readString();
        isHdLoad = in.readByte() != 0;
        downloadType = in.readInt();
        isDownloaded = in.readByte() != 0;
        eventLogoUrl = in.readString();
        mainBackEndId = in.readString();
        media = in.readParcelable(Media.class.getClassLoader());
        shouldShowLogo = in.readByte() != 0;
        int tmpEventsLabelStatus = in.readInt();
        eventsLabelStatus = tmpEventsLabelStatus == -1 ? null : EventsLabelStatus.values()[tmpEventsLabelStatus];
        // Read as Serializable rather than int so that a null score comes back as null instead of
        // being forced to a number.
        firstTeamScore = (Integer) in.readSerializable();
        secondTeamScore = (Integer) in.readSerializable();
        hasAlreadySeenEditDialog = in.readByte() != 0;
        // Highlights follow the scores and edit-dialog flag here, matching their place near the
        // end of writeToParcel rather than their place in the field list.
        in.readList(highlights, Highlight.class.getClassLoader());
        cameraAutoProduction = in.readString();
        hdMp4Url = in.readString();
        panoMp4Url = in.readString();
        thumbnailPath = in.readString();
        streamType = in.readString();
    }

    /**
     * Element-wise comparison used by areSame: lists of different length differ at once, otherwise
     * each pair at the same index must pass Highlight.areSame. The same highlights in another
     * order therefore count as different.
     */
    private boolean compareLists(List<Highlight> first, List<Highlight> others) {
        if (first.size() != others.size()) {
            return false;
        }

        for (int i = 0; i < first.size(); i ++) {
            Highlight f = first.get(i);
            Highlight s = others.get(i);
            if (!f.areSame(s)) {
                return false;
            }
        }

        return true;
    }

    /**
     * True only when doesntHaveScoreboard holds and the flag set by setHasAlreadySeenEditDialog is
     * still false. A null event never reaches the flag read, because doesntHaveScoreboard returns
     * false for null and the && stops there.
     */
    public static boolean shouldShowEditDialog(Event event) {
        boolean doesntHaveScoreboard = doesntHaveScoreboard(event);

        return doesntHaveScoreboard && !event.isHasAlreadySeenEditDialog();
    }

    /**
     * Null-safe check that a GAME event is missing at least one team score. Example: type GAME,
     * first score 3, second score null gives true; type GAME with both scores set gives false; any
     * other type gives false whatever the scores; a null event gives false.
     */
    public static boolean doesntHaveScoreboard(Event event) {
        boolean doesntHaveTeamScore = event != null &&
                ((event.getFirstTeamScore() == null) ||
                        (event.getSecondTeamScore() == null));

        return doesntHaveTeamScore && event.getEventType() == EventType.GAME;
    }

    /**
     * Returns the first highlight whose isActive flag is Boolean.TRUE, or null. The event must
     * have a non-empty highlightUrl first, so highlights on an event without that address are
     * never reported as active.
     */
    public static Highlight getActiveHighlight(Event event) {
        // Emptiness of highlightUrl is judged by ValidationUtils.isEmpty; the highlights null
        // check guards the loop below.
        if (event == null || event.highlights == null || ValidationUtils.isEmpty(event.highlightUrl)) {
            return null;
        }

        for (Highlight highlight : event.highlights) {
            // isActive is a Boolean object, so a null value is treated as inactive instead of
            // being unboxed.
            Boolean isActive = highlight.isActive;
            if (isActive != null && isActive) {
                return highlight;
            }
        }

        return null;
    }

    /**
     * Android's factory for rebuilding events from a Parcel; createFromParcel simply delegates to
     * the protected Parcel constructor.
     */
    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    /**
     * Content comparison, unlike equals which checks only uniqueId. It compares names, ids, stream
     * addresses, teams, dates, flags, enums, scores, club, MP4 addresses, thumbnail and
     * downloadId, then highlights. Tags, media, local paths, file size, download type, logo
     * fields, stream type, connected system data and label status are not compared.
     */
    public boolean areSame(Object o) {
        if (this == o) return true;
        // Requires the exact same runtime class, so an instance of a subclass never matches an
        // Event.
        if (o == null || getClass() != o.getClass()) return false;

        Event event = (Event) o;

        if (name != null ? !name.equals(event.name) : event.name != null) return false;
        if (uniqueId != null ? !uniqueId.equals(event.uniqueId) : event.uniqueId != null)
            return false;
        if (panoUrl != null ? !panoUrl.equals(event.panoUrl) : event.panoUrl != null) return false;
        if (hdUrl != null ? !hdUrl.equals(event.hdUrl) : event.hdUrl != null) return false;
        if (highlightUrl != null ? !highlightUrl.equals(event.highlightUrl) : event.highlightUrl != null)
            return false;
        // Teams are compared with Team.equals, so whatever that method checks decides this step.
        if (firstTeam != null ? !firstTeam.equals(event.firstTeam) : event.firstTeam != null)
            return false;
        if (secondTeam != null ? !secondTeam.equals(event.secondTeam) : event.secondTeam != null)
            return false;
        if (startDate != null ? !startDate.equals(event.startDate) : event.startDate != null)
            return false;
        if (endDate != null ? !endDate.equals(event.endDate) : event.endDate != null) return false;
        if (isFavorite != event.isFavorite) return false;
        if (isDownloaded != event.isDownloaded) return false;
        if (downloadId != event.downloadId) return false;
        if (isExclusive != event.isExclusive) return false;
        if (isAutoProduction != event.isAutoProduction) return false;
        if (eventType != event.eventType) return false;
        if (paymentOption != event.paymentOption) return false;
        if (sportType != event.sportType) return false;
        if (permission != event.permission) return false;
        if (eventLabel != event.eventLabel) return false;
        if (cameraAutoProduction != null ? !cameraAutoProduction.equals(event.cameraAutoProduction) : event.cameraAutoProduction != null)
            return false;
        if (clubId != null ? !clubId.equals(event.clubId) : event.clubId != null) return false;
        if (hasAlreadySeenEditDialog != event.hasAlreadySeenEditDialog) return false;
        if (firstTeamScore != null ? !firstTeamScore.equals(event.firstTeamScore) : event.firstTeamScore != null)
            return false;
        if (secondTeamScore != null ? !secondTeamScore.equals(event.secondTeamScore) : event.secondTeamScore != null)
            return false;
        if (hdMp4Url != null ? !hdMp4Url.equals(event.hdMp4Url) : event.hdMp4Url != null) return false;
        if (panoMp4Url != null ? !panoMp4Url.equals(event.panoMp4Url) : event.panoMp4Url != null)
            return false;
        if (thumbnailPath != null ? !thumbnailPath.equals(event.thumbnailPath) : event.thumbnailPath != null)
            return false;
        // Highlights are checked last, after all cheaper field checks pass; compareLists needs
        // both lists non-null, which the final field initializer keeps true.
        return compareLists(highlights, event.highlights);
    }

    public void clearTags() {
        tags.clear();
    }

    public void addTag(Tag tag) {
        tags.add(tag);
    }

    public void removeTag(Tag tag) {
        tags.remove(tag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Identity is uniqueId alone: two events with the same id are equal whatever their other
     * fields hold, and two events with null ids are also equal. This lets an updated copy replace
     * an older one in sets and maps.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Event event = (Event) o;

        if (uniqueId != null ? !uniqueId.equals(event.uniqueId) : event.uniqueId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return uniqueId != null ? uniqueId.hashCode() : 0;
    }

    /**
     * Hands out the internal list itself, so changes made by the caller show up on this event and
     * in the next parcel write.
     */
    public List<Tag> getTags() {
        return this.tags;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public PaymentOption getPaymentOption() {
        return paymentOption;
    }

    public void setPaymentOption(PaymentOption paymentOption) {
        this.paymentOption = paymentOption;
    }

    public SportType getSportType() {
        return sportType;
    }

    public void setSportType(SportType sportType) {
        this.sportType = sportType;
    }

    public Permission getPermission() {
        return permission;
    }

    public void setPermission(Permission permission) {
        this.permission = permission;
    }

    public EventLabel getEventLabel() {
        return eventLabel;
    }

    public void setEventLabel(EventLabel eventLabel) {
        this.eventLabel = eventLabel;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isExclusive() {
        return isExclusive;
    }

    public void setExclusive(boolean isExclusive) {
        this.isExclusive = isExclusive;
    }

    public String getPanoUrl() {
        return panoUrl;
    }

    public void setPanoUrl(String panoUrl) {
        this.panoUrl = panoUrl;
    }

    public String getHdUrl() {
        return hdUrl;
    }

    public void setHdUrl(String hdUrl) {
        this.hdUrl = hdUrl;
    }

    public String getHighlightUrl() {
        return highlightUrl;
    }

    public void setHighlightUrl(String highlightUrl) {
        this.highlightUrl = highlightUrl;
    }

    public Team getFirstTeam() {
        return firstTeam;
    }

    public void setFirstTeam(Team firstTeam) {
        this.firstTeam = firstTeam;
    }

    public Team getSecondTeam() {
        return secondTeam;
    }

    public void setSecondTeam(Team secondTeam) {
        this.secondTeam = secondTeam;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public boolean isAutoProduction() {
        return isAutoProduction;
    }

    public void setAutoProduction(boolean autoProduction) {
        isAutoProduction = autoProduction;
    }

    public ConnectedSystemData getConnectedSystemData() {
        return connectedSystemData;
    }

    public void setConnectedSystemData(ConnectedSystemData connectedSystemData) {
        this.connectedSystemData = connectedSystemData;
    }

    public String getClubId() {
        return clubId;
    }

    public void setClubId(String clubId) {
        this.clubId = clubId;
    }

    /**
     * Debug text listing most fields; highlights appear without a label and followed by a stray
     * quote character.
     */
    @Override
    public String toString() {
        return "Event{" +
                "tags=" + tags +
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
                ", panoMp4Url='" + panoMp4Url + '\'' +
                ", hdMp4Url='" + hdMp4Url + '\'' +
                ", " + highlights + '\'' +
                ", firstTeam=" + firstTeam +
                ", secondTeam=" + secondTeam +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", isAutoProduction=" + isAutoProduction +
                ", connectedSystemData=" + connectedSystemData +
                ", clubId='" + clubId + '\'' +
                ", downloadId=" + downloadId +
                ", fileSize=" + fileSize +
                ", hdLocalPath='" + hdLocalPath + '\'' +
                ", panoLocalPath='" + panoLocalPath + '\'' +
                ", highlightLocalPath='" + highlightLocalPath + '\'' +
                ", isHdLoad=" + isHdLoad +
                ", downloadType=" + downloadType +
                ", eventLogoUrl='" + eventLogoUrl + '\'' +
                ", mainBackEndId=" + mainBackEndId +
                ", shouldShowLogo=" + shouldShowLogo +
                ", eventsLabelStatus=" + eventsLabelStatus +
                '}';
    }

    /**
     * Formats startDate with the short date style of the default locale captured when the class
     * loaded; startDate must be non-null or format throws.
     */
    public String getDateFormatted() {
        return DATE_FORMAT.format(startDate);
    }

    /**
     * Formats startDate on a 24-hour clock, for example 14:05 for five past two in the afternoon;
     * startDate must be non-null.
     */
    public String getTimeFormatted() {
        return TIME_FORMAT.format(startDate);
    }

    /**
     * Length of the event in milliseconds, end minus start. Example: start 10:00 and end 11:30 on
     * the same day gives 5,400,000. Both dates must be set, or the getTime call throws a
     * NullPointerException.
     */
    public long getDuration() {
        return getEndDate().getTime() - getStartDate().getTime();
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getHdLocalPath() {
        return hdLocalPath;
    }

    public void setHdLocalPath(String hdLocalPath) {
        this.hdLocalPath = hdLocalPath;
    }

    public String getPanoLocalPath() {
        return panoLocalPath;
    }

    public void setPanoLocalPath(String panoLocalPath) {
        this.panoLocalPath = panoLocalPath;
    }

    public String getHighlightLocalPath() {
        return highlightLocalPath;
    }

    public void setHighlightLocalPath(String highlightLocalPath) {
        this.highlightLocalPath = highlightLocalPath;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public String getEventLogoUrl() {
        return eventLogoUrl;
    }

    public void setEventLogoUrl(String eventLogoUrl) {
        this.eventLogoUrl = eventLogoUrl;
    }

    public void setMainBackEndId(String mainBackEndId) {
        this.mainBackEndId = mainBackEndId;
    }

    public String getMainBackEndId() {
        return mainBackEndId;
    }

    public void setShouldShowLogo(boolean shouldShowLogo) {
        this.shouldShowLogo = shouldShowLogo;
    }

    public boolean shouldShowLogo() {
        return shouldShowLogo;
    }

    /**
     * Static accessor that returns the same CREATOR instance as the public field.
     */
    public static Creator<Event> getCREATOR() {
        return CREATOR;
    }

    public EventsLabelStatus getEventsLabelStatus() {
        return eventsLabelStatus;
    }

    public void setEventsLabelStatus(EventsLabelStatus eventsLabelStatus) {
        this.eventsLabelStatus = eventsLabelStatus;
    }

    public boolean isHasAlreadySeenEditDialog() {
        return hasAlreadySeenEditDialog;
    }

    public void setHasAlreadySeenEditDialog(boolean hasAlreadySeenEditDialog) {
        this.hasAlreadySeenEditDialog = hasAlreadySeenEditDialog;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public Integer getFirstTeamScore() {
        return firstTeamScore;
    }

    public void setFirstTeamScore(Integer firstTeamScore) {
        this.firstTeamScore = firstTeamScore;
    }

    public Integer getSecondTeamScore() {
        return secondTeamScore;
    }

    public void setSecondTeamScore(Integer secondTeamScore) {
        this.secondTeamScore = secondTeamScore;
    }

    public String getCameraAutoProduction() {
        return cameraAutoProduction;
    }

    public void setCameraAutoProduction(String cameraAutoProduction) {
        this.cameraAutoProduction = cameraAutoProduction;
    }

    public String getHdMp4Url() {
        return hdMp4Url;
    }

    public void setHdMp4Url(String hdMp4Url) {
        this.hdMp4Url = hdMp4Url;
    }

    public String getPanoMp4Url() {
        return panoMp4Url;
    }

    public void setPanoMp4Url(String panoMp4Url) {
        this.panoMp4Url = panoMp4Url;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    /**
     * Writes fields in the exact sequence the Parcel constructor reads them, which differs from
     * the field declaration order; any new field must be added at the same position in both
     * places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(tags);
        dest.writeString(uniqueId);
        // Null enums are written as -1 and others as their ordinal, so the reader can rebuild them
        // with values()[ordinal].
        dest.writeInt(eventType == null ? -1 : eventType.ordinal());
        dest.writeInt(paymentOption == null ? -1 : paymentOption.ordinal());
        dest.writeInt(sportType == null ? -1 : sportType.ordinal());
        dest.writeInt(permission == null ? -1 : permission.ordinal());
        dest.writeInt(eventLabel == null ? -1 : eventLabel.ordinal());
        dest.writeByte(isFavorite ? (byte) 1 : (byte) 0);
        dest.writeString(name);
        dest.writeByte(isExclusive ? (byte) 1 : (byte) 0);
        dest.writeString(panoUrl);
        dest.writeString(hdUrl);
        dest.writeString(highlightUrl);
        dest.writeParcelable(firstTeam, 0);
        dest.writeParcelable(secondTeam, 0);
        // Dates become epoch milliseconds, with -1 standing for a missing date.
        dest.writeLong(startDate != null ? startDate.getTime() : -1);
        dest.writeLong(endDate != null ? endDate.getTime() : -1);
        dest.writeByte(isAutoProduction ? (byte) 1 : (byte) 0);
        dest.writeParcelable(connectedSystemData, 0);
        dest.writeString(clubId);
        dest.writeLong(downloadId);
        dest.writeString(hdLocalPath);
        dest.writeString(panoLocalPath);
        dest.writeString(highlightLocalPath);
        dest.writeByte(isHdLoad ? (byte) 1 : (byte) 0);
        dest.writeInt(downloadType);
        dest.writeByte(isDownloaded ? (byte) 1 : (byte) 0);
        dest.writeString(eventLogoUrl);
        dest.writeString(mainBackEndId);
        dest.writeParcelable(media, flags);
        dest.writeByte(shouldShowLogo ? (byte) 1 : (byte) 0);
        dest.writeInt(eventsLabelStatus == null ? -1 : eventsLabelStatus.ordinal());
        // Scores go through writeSerializable so a null score is preserved instead of needing a
        // sentinel value.
        dest.writeSerializable(firstTeamScore);
        dest.writeSerializable(secondTeamScore);
        dest.writeByte(hasAlreadySeenEditDialog ? (byte) 1 : (byte) 0);
        // Written after hasAlreadySeenEditDialog to match the read in the Parcel constructor;
        // writeList needs each Highlight to be a type a Parcel can write.
        dest.writeList(highlights);
        dest.writeString(cameraAutoProduction);
        dest.writeString(hdMp4Url);
        dest.writeString(panoMp4Url);
        dest.writeString(thumbnailPath);
        dest.writeString(streamType);
    }

    /**
     * Holds the pre-roll and logo address sets for an event. Each of the two parts may be null,
     * and both are parceled in the order pre-rolls then logos.
     */
    public  static class Media implements Parcelable {

        private PreRolls preRolls;

        private Logos logos;

        public Media(){

        }

        public PreRolls getPreRolls() {
            return preRolls;
        }

        public void setPreRolls(PreRolls preRolls) {
            this.preRolls = preRolls;
        }

        public Logos getLogos() {
            return logos;
        }

        public void setLogos(Logos logos) {
            this.logos = logos;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here, pre-rolls then logos, must match the reads in the Media Parcel
            // constructor.
            dest.writeParcelable(this.preRolls, flags);
            dest.writeParcelable(this.logos, flags);
        }

        protected Media(Parcel in) {
            this.preRolls = in.readParcelable(PreRolls.class.getClassLoader());
            this.logos = in.readParcelable(Logos.class.getClassLoader());
        }

        public static final Creator<Media> CREATOR = new Creator<Media>() {
            @Override
            public Media createFromParcel(Parcel source) {
                return new Media(source);
            }

            @Override
            public Media[] newArray(int size) {
                return new Media[size];
            }
        };

        /**
         * Four optional pre-roll addresses, one for each viewing mode: live, on demand, cut clip
         * and download.
         */
        public static class PreRolls implements Parcelable {
            private String live;
            private String vod;
            private String cutClip;
            private String download;

            public PreRolls(){

            }

            public String getLive() {
                return live;
            }

            public void setLive(String live) {
                this.live = live;
            }

            public String getVod() {
                return vod;
            }

            public void setVod(String vod) {
                this.vod = vod;
            }

            public String getCutClip() {
                return cutClip;
            }

            public void setCutClip(String cutClip) {
                this.cutClip = cutClip;
            }

            public String getDownload() {
                return download;
            }

            public void setDownload(String download) {
                this.download = download;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Written live, vod, cutClip, download; the Parcel constructor below reads them in
                // the same order.
                dest.writeString(this.live);
                dest.writeString(this.vod);
                dest.writeString(this.cutClip);
                dest.writeString(this.download);
            }

            protected PreRolls(Parcel in) {
                this.live = in.readString();
                this.vod = in.readString();
                this.cutClip = in.readString();
                this.download = in.readString();
            }

            public static final Creator<PreRolls> CREATOR = new Creator<PreRolls>() {
                @Override
                public PreRolls createFromParcel(Parcel source) {
                    return new PreRolls(source);
                }

                @Override
                public PreRolls[] newArray(int size) {
                    return new PreRolls[size];
                }
            };
        }

        /**
         * Same four-slot shape as PreRolls but holds logo addresses; the two types are kept
         * separate so each parcels and is read on its own.
         */
        public static class Logos implements Parcelable {
            private String live;
            private String vod;
            private String cutClip;
            private String download;

            public Logos(){

            }

            public String getLive() {
                return live;
            }

            public void setLive(String live) {
                this.live = live;
            }

            public String getVod() {
                return vod;
            }

            public void setVod(String vod) {
                this.vod = vod;
            }

            public String getCutClip() {
                return cutClip;
            }

            public void setCutClip(String cutClip) {
                this.cutClip = cutClip;
            }

            public String getDownload() {
                return download;
            }

            public void setDownload(String download) {
                this.download = download;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.live);
                dest.writeString(this.vod);
                dest.writeString(this.cutClip);
                dest.writeString(this.download);
            }

            protected Logos(Parcel in) {
                this.live = in.readString();
                this.vod = in.readString();
                this.cutClip = in.readString();
                this.download = in.readString();
            }

            public static final Parcelable.Creator<Logos> CREATOR = new Parcelable.Creator<Logos>() {
                @Override
                public Logos createFromParcel(Parcel source) {
                    return new Logos(source);
                }

                @Override
                public Logos[] newArray(int size) {
                    return new Logos[size];
                }
            };
        }
    }

    /**
     * Copy constructor that starts an independent event from another one. The tag and highlight
     * lists are new lists holding the same element objects, dates are new Date objects, and teams
     * go through Team.clone, so resetting these on the copy leaves the source alone. The source
     * must not be null, and neither of its teams may be null.
     */
    public Event(Event event) {
        this.uniqueId = event.uniqueId;
        this.eventType = event.eventType;
        this.paymentOption = event.paymentOption;
        this.sportType = event.sportType;
        this.permission = event.permission;
        this.eventLabel = event.eventLabel;
        this.isFavorite = event.isFavorite;
        this.name = event.name;
        this.isExclusive = event.isExclusive;
        this.panoUrl = event.panoUrl;
        this.hdUrl = event.hdUrl;
        this.highlightUrl = event.highlightUrl;
        // Copied with clone so the copy holds its own Team object instead of sharing the source's.
        this.firstTeam = event.firstTeam.clone();
        // addAll copies the references into this event's own final list; the Tag objects
        // themselves are shared with the source.
        this.tags.addAll(event.tags);
        this.secondTeam = event.secondTeam.clone();
        // New Date objects keep a later change to one event's dates from showing up in the other;
        // null dates stay null.
        if (event.startDate != null) {
            this.startDate = new Date(event.startDate.getTime());
        }
        if (event.endDate != null) {
            this.endDate = new Date(event.endDate.getTime());
        }
        this.isAutoProduction = event.isAutoProduction;
        // Assigned by reference, so this object is shared with the source event.
        this.connectedSystemData = event.connectedSystemData;
        this.clubId = event.clubId;
        this.downloadId = event.downloadId;
        this.fileSize = event.fileSize;
        this.hdLocalPath = event.hdLocalPath;
        this.panoLocalPath = event.panoLocalPath;
        this.highlightLocalPath = event.highlightLocalPath;
        this.isHdLoad = event.isHdLoad;
        this.downloadType = event.downloadType;
        this.eventLogoUrl = event.eventLogoUrl;
        this.mainBackEndId = event.mainBackEndId;
        // Assigned by reference, so both events point to the same Media object and a change to its
        // pre-rolls or logos shows up in both.
        this.media = event.media;
        this.isDownloaded = event.isDownloaded;
        this.shouldShowLogo = event.shouldShowLogo;
        this.eventsLabelStatus = event.eventsLabelStatus;
        this.firstTeamScore = event.firstTeamScore;
        this.secondTeamScore = event.secondTeamScore;
        this.hasAlreadySeenEditDialog = event.hasAlreadySeenEditDialog;
        // Copies highlight references into this event's list, so the lists are separate but the
        // Highlight objects are shared.
        this.highlights.addAll(event.highlights);
        this.cameraAutoProduction = event.cameraAutoProduction;
        this.hdMp4Url = event.hdMp4Url;
        this.panoMp4Url = event.panoMp4Url;
        this.thumbnailPath = event.thumbnailPath;
        this.streamType = event.streamType;
    }

    /**
     * Static formatters are created once, when the class loads, with the locale in effect at that
     * time; a later locale change does not affect them.
     */
    private static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
    /**
     * A fixed HH:mm pattern always gives two-digit hours from 00 to 23 and two-digit minutes, in
     * every locale.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());
}
