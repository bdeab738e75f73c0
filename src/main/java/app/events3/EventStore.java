/*
 * Keeps the app's Realm-backed event records and answers questions about them. Static helpers
 * classify an Event by its EventLabel, format titles, logos and dates, and diff two EventData
 * snapshots into an update request. Instance methods query and write EventModel rows through the
 * single Realm held in the field. Rows are keyed by EventModel.createKey from a label, the event
 * id and, for downloads, a stream type, so one event can have several rows: listing rows under
 * remote labels, DOWNLOADED_VIDEOS rows per stream type, and favorite or clip rows. A non-zero
 * downloadId marks a download whose completion trackDownloadFinished hasn't yet recorded, and that
 * method copies the finished local path onto related rows.
 */
package app.events3;

import android.os.Looper;
import android.text.format.DateUtils;
import android.util.Log;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.syvonex.player.core.api.model.events.CreateUpdateEventData;
import com.syvonex.player.core.api.model.events.EventEntity;
import com.syvonex.player.core.api.model.events.GetEventsEntity;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.DownloadType;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventData;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.EventType;
import com.syvonex.player.core.presentation.model.Permission;
import com.syvonex.player.core.presentation.model.mapper.EventMapper;
import com.syvonex.player.core.presentation.model.team.Team;
import com.syvonex.player.sdk.StreamType;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.exceptions.RealmException;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.util.CameraTypeUtils;
import app.util.DownloadTypeHelper;
import app.util.ExceptionLogger;
import app.util.Preferences;
import app.util.ValidationUtils;

import org.json.JSONObject;

import app.events.presenter.EventHandler;

import app.model.EventModel;
import app.model.MatchDetails;

import app.storage.RefreshIntervals;

import analytics.Analytics;
import analytics.EventBuilder;
import analytics.PlaybackType;

import static io.realm.Case.INSENSITIVE;
import static io.realm.Sort.ASCENDING;
import static io.realm.Sort.DESCENDING;

public class EventStore {

    /**
     * All instance queries run on this Realm, so the RealmResults they return are live views tied
     * to its thread and stop working once it is closed; needsDownload is the only method that
     * checks isClosed before querying.
     */
    public final Realm realm;

    public EventStore(Realm realm) {
        this.realm = realm;
    }

    /**
     * For a GAME event, joins the two team names with " : ", e.g. "Lions : Tigers"; other types
     * use the event's name, and a null event gives null. Both teams must be set on a GAME event,
     * since their names are read without null checks.
     */
    public static String displayTitle(Event event) {
        if (event != null) {
            if (event.getEventType() == EventType.GAME) {
                return event.getFirstTeam().getName() + " : " + event.getSecondTeam().getName();
            } else {
                return event.getName();
            }
        } else {
            return null;
        }
    }

    /**
     * Picks which logo variant of the event's media to show for the given list label; labels not
     * listed in the switch, and events without media or logos, yield null. eventLabel must be
     * non-null because switching on a null enum throws NullPointerException.
     */
    public static String logoForLabel(Event event, EventLabel eventLabel) {
        String logoUrl = null;
        Event.Media media = event.getMedia();
        if (media != null && event.getMedia().getLogos() != null) {
            switch (eventLabel) {
                case DEMO_DEFAULT:
                case DEMO_PERSONAL:
                case FAVORITE:
                case DEMO:
                    logoUrl = event.getMedia().getLogos().getVod();
                    break;
                case MY_CLIPS:
                    logoUrl = event.getMedia().getLogos().getCutClip();
                    // A clip without its own cut-clip logo falls back to the logo for the event's
                    // stored label. The recursion is at most one level deep: the nested call uses
                    // the stored label, which either reaches another case or equals MY_CLIPS,
                    // where this condition is false.
                    if (ValidationUtils.isEmpty(logoUrl) && event.getEventLabel() != eventLabel) {
                        logoUrl = logoForLabel(event, event.getEventLabel());
                    }
                    break;
                case UPCOMING:
                case DISCOVER_LIVE_GAMES:
                    logoUrl = event.getMedia().getLogos().getLive();
                    break;
                case MORE_VIDEOS:
                case MY_TEAM:
                    logoUrl = event.getMedia().getLogos().getVod();
                    break;
                case DOWNLOADED_VIDEOS:
                    logoUrl = event.getMedia().getLogos().getDownload();
                    break;
            }
        }
        return logoUrl;
    }

    /**
     * Largest download id among the events, skipping nulls; returns 0 when none is positive. E.g.
     * ids 5, null, 12 give 12, and an empty argument list gives 0.
     */
    public static long maxDownloadId(Event... events) {
        long max = 0;
        for (Event e : events) {
            if (e == null) {
                continue;
            }

            final long id = e.getDownloadId();
            if (id > max) {
                max = id;
            }
        }

        return max;
    }

    /**
     * Same as maxDownloadId for stored rows, with null rows counted as 0 through downloadIdOf;
     * mergeLocalDownloads relies on this, since any of its three key lookups may find nothing.
     */
    public static long maxDownloadIdOf(EventModel... events) {
        long max = 0;
        for (EventModel e : events) {
            final long id = downloadIdOf(e);
            if (id > max) {
                max = id;
            }
        }

        return max;
    }

    /**
     * Short tag for HD ("hd") and PANORAMIC ("pano"); every other stream type returns null, so
     * callers must handle a missing tag.
     */
    public static String qualityTag(StreamType type) {
        switch (type) {
            case HD:
                return "hd";
            case PANORAMIC:
                return "pano";
            default:
                return null;
        }
    }

    /**
     * Events under UPCOMING or DISCOVER_LIVE_GAMES report the LIVE playback type and every other
     * label VOD; a null event reports "Undefined".
     */
    public static String streamTypeName(Event event) {
        if (event != null) {
            return (event.getEventLabel() == EventLabel.UPCOMING || event.getEventLabel() == EventLabel.DISCOVER_LIVE_GAMES ? PlaybackType.LIVE : PlaybackType.VOD).toString();
        } else {
            return "Undefined";
        }
    }

    /**
     * True when either the remote highlight URL or the local highlight path has visible text, so a
     * downloaded highlight counts even without a URL.
     */
    public static boolean hasHighlight(Event event) {
        return ValidationUtils.hasVisibleText(event.getHighlightUrl()) || ValidationUtils.hasVisibleText(event.getHighlightLocalPath());
    }

    /**
     * True when any club in the list has the event's club id; a null list gives false, while the
     * event and each club's id must be non-null because getClubID().equals is called directly.
     */
    public static boolean belongsToClub(List<Club> clubs, Event e) {
        if ((clubs == null)) {
            return false;
        }

        for (Club club : clubs) {
            if (club.getClubID().equals(e.getClubId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Null-tolerant wrapper; a null event is never personal content.
     */
    public static boolean isPersonalContent(Event event) {
        if (event == null) return false;
        EventLabel currentLabel = event.getEventLabel();
        return isPersonalLabel(currentLabel);
    }

    /**
     * Personal labels are the two clip labels, MY_CLIPS and REMOTE_CLIPS, plus both
     * personal-highlight labels.
     */
    public static boolean isPersonalLabel(EventLabel currentLabel) {
        return isClipLabel(currentLabel) ||
                currentLabel == EventLabel.PERSONAL_HIGHLIGHT ||
                currentLabel == EventLabel.PERSONAL_HIGHLIGHT_FROM_CLIPS;
    }

    /**
     * Null-tolerant; a null event is not a clip.
     */
    public static boolean isClipEvent(Event event) {
        if (event == null) return false;
        EventLabel currentLabel = event.getEventLabel();
        return isClipLabel(currentLabel);
    }

    /**
     * Unlike isClipEvent, this requires a non-null event.
     */
    public static boolean isDemoEvent(Event event) {
        EventLabel currentLabel = event.getEventLabel();
        return isDemoLabel(currentLabel);
    }

    /**
     * Decides whether a stream can be played from the download record. It is true only when the
     * event isn't upcoming, a DOWNLOADED_VIDEOS row exists for its id, pathOrUrl is non-empty, the
     * chosen row still has a non-zero downloadId and that row has a local path for the mode. A
     * mode other than HD, PANORAMIC or HIGHLIGHT is logged and gives false.
     */
    private boolean hasPlayable(Event event, StreamType playMode, String pathOrUrl) {
        if (isUpcomingLabel(event.getEventLabel()))
            return false;

        RealmResults<EventModel> eventModels = findDownloadsById(event.getUniqueId());
        if (!eventModels.isEmpty()) {
            // With several downloaded rows, pickDownloadForMode prefers the row of the matching
            // type and otherwise falls back to an HD row or null.
            EventModel eventsHelper = pickDownloadForMode(eventModels, playMode);
            if (eventsHelper == null) {
                return false;
            }
            // Because trackDownloadFinished resets downloadId to 0, this branch applies only to
            // rows whose completion hasn't been recorded there yet.
            if (!ValidationUtils.isEmpty(pathOrUrl) && eventsHelper.getDownloadId() != 0) {
                switch (playMode) {
                    case HD:
                        return eventsHelper.getHdLocalPath() != null;
                    case PANORAMIC:
                        return eventsHelper.getPanoLocalPath() != null;
                    case HIGHLIGHT:
                        return eventsHelper.getHighlightLocalPath() != null;
                    default:
                        Log.e("EventsHelper", " Undefined PlayMode = " + playMode);
                        return false;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Team videos are the two team labels plus the three demo labels; the event must be non-null.
     */
    public static boolean isTeamVideo(Event e) {
        EventLabel label = e.getEventLabel();
        return (label == EventLabel.MY_TEAM ||
                label == EventLabel.MORE_VIDEOS ||
                label == EventLabel.DEMO ||
                label == EventLabel.DEMO_DEFAULT ||
                label == EventLabel.DEMO_PERSONAL);
    }

    public static boolean isDownloadedEvent(Event event) {
        EventLabel currentLabel = event.getEventLabel();
        return isDownloadedLabel(currentLabel);
    }

    /**
     * Offline labels are FAVORITE, DOWNLOADED_VIDEOS and DOWNLOAD_FAVORITE; calling equals on the
     * enum constant lets a null label come out as false.
     */
    public static boolean isOfflineLabel(EventLabel currentLabel) {
        return isFavoriteLabel(currentLabel) || isDownloadedLabel(currentLabel) || EventLabel.DOWNLOAD_FAVORITE.equals(currentLabel);
    }

    public static boolean isMyClipsLabel(EventLabel currentLabel) {
        return currentLabel == EventLabel.MY_CLIPS;
    }

    /**
     * REMOTE_CLIPS counts as a clip here but not as local in isLocalLabel.
     */
    public static boolean isClipLabel(EventLabel currentLabel) {
        return currentLabel == EventLabel.MY_CLIPS ||
                currentLabel == EventLabel.REMOTE_CLIPS;
    }

    public static boolean isDemoLabel(EventLabel currentLabel) {
        return currentLabel == EventLabel.DEMO ||
                currentLabel == EventLabel.DEMO_PERSONAL ||
                currentLabel == EventLabel.DEMO_DEFAULT;
    }

    public static boolean isDownloadedLabel(EventLabel currentLabel) {
        return currentLabel == EventLabel.DOWNLOADED_VIDEOS;
    }

    public static boolean isFavoriteEvent(Event event) {
        EventLabel currentLabel = event.getEventLabel();
        return isFavoriteLabel(currentLabel);
    }

    public static boolean isFavoriteLabel(EventLabel currentLabel) {
        return currentLabel == EventLabel.FAVORITE;
    }

    public static boolean isPersonalHighlightLabel(EventLabel currentLabel) {
        return currentLabel == EventLabel.PERSONAL_HIGHLIGHT ||
                currentLabel == EventLabel.PERSONAL_HIGHLIGHT_FROM_CLIPS;
    }

    /**
     * Both the upcoming and the discover-live listings count; hasPlayable, hasLocalFile and
     * hasAnyPlayable use this to turn away upcoming events before any query.
     */
    public static boolean isUpcomingLabel(EventLabel currentLabel) {
        return (currentLabel == EventLabel.UPCOMING ||
                currentLabel == EventLabel.DISCOVER_LIVE_GAMES
        );
    }

    /**
     * Only downloaded videos and own clips are local; FAVORITE is offline, see isOfflineLabel, but
     * not local.
     */
    public static boolean isLocalLabel(EventLabel currentLabel) {
        return (currentLabel == EventLabel.DOWNLOADED_VIDEOS ||
                currentLabel == EventLabel.MY_CLIPS);
    }

    /**
     * A downloadId of 0 covers both an event with no registered download and one whose download
     * trackDownloadFinished has already marked complete.
     */
    public static boolean isNotDownloaded(Event e) {
        return e.getDownloadId() == 0;
    }

    public static boolean isPlayerHighlightsLabel(EventLabel currentLabel) {
        return (currentLabel == EventLabel.PLAYER_PERSONAL_HIGHLIGHTS);
    }

    public static boolean isNotLocalLabel(EventLabel currentLabel) {
        return !isLocalLabel(currentLabel);
    }

    /**
     * Appends a relative day phrase when the start is less than two whole days away in either
     * direction, else the event's formatted date. toDays truncates toward zero, so a start 47
     * hours ago gives 1 day and a relative phrase, while 50 hours ago gives 2 and the formatted
     * date; future starts give negative days and work the same way. The start date must be
     * non-null.
     */
    public static void appendStartDate(Event event, StringBuilder builder) {
        long dateDiff = System.currentTimeMillis() - event.getStartDate().getTime();
        int days = (int) TimeUnit.MILLISECONDS.toDays(dateDiff);
        if (days < 2 && days > -2) {
            builder.append(DateUtils.getRelativeTimeSpanString(event.getStartDate().getTime(),
                    System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS));
        } else {
            builder.append(event.getDateFormatted());
        }
    }

    /**
     * Team labels cover the two team listings, without the demo labels that isTeamVideo also
     * accepts.
     */
    public static boolean isTeamLabel(EventLabel currentLabel) {
        return currentLabel == EventLabel.MY_TEAM ||
                currentLabel == EventLabel.MORE_VIDEOS;
    }

    /**
     * True when the event is running now and has an HD or panoramic URL. A non-upcoming label
     * returns false at once; a null label is only logged, and the check then goes on with the
     * times and URLs.
     */
    public static boolean isLiveReady(Event event) {
        EventLabel currentLabel = event.getEventLabel();

        if (currentLabel != null) {
            if (!isUpcomingLabel(event.getEventLabel())) {
                return false;
            }
        } else {
            Log.e("EventsHelper", "Can't check event; EventLabel == null");
        }

        final boolean isLiveNow = isLiveNow(event);

        String hd = event.getHdUrl();
        String pano = event.getPanoUrl();
        return isLiveNow && (ValidationUtils.isNotEmpty(hd) || ValidationUtils.isNotEmpty(pano));
    }

    /**
     * Returns DOWNLOADED_VIDEOS rows for the event id whose key differs from the key built for
     * this stream type, such as downloads of the same event in other stream types;
     * trackDownloadFinished uses it to find sibling records.
     */
    private RealmResults<EventModel> findDownloadedByIdAndMode(String id, StreamType streamType) {
        return realm.where(EventModel.class)
                .equalTo("id", id)
                .beginGroup()
                .equalTo("label", EventLabel.DOWNLOADED_VIDEOS.getValue())
                .notEqualTo("key", EventModel.createKey(EventLabel.DOWNLOADED_VIDEOS, id, streamType))
                .endGroup()
                .findAll();
    }

    /**
     * Strictly between start and end, compared as epoch milliseconds; a missing start or end date
     * gives false, and an event exactly at its start instant isn't live yet.
     */
    public static boolean isLiveNow(Event event) {
        Calendar now = Calendar.getInstance();
        now.setTimeZone(TimeZone.getDefault());
        return event.getStartDate() != null && event.getEndDate() != null &&
                now.getTimeInMillis() > event.getStartDate().getTime() &&
                now.getTimeInMillis() < event.getEndDate().getTime();
    }

    /**
     * The event must be non-null, since its label is read directly.
     */
    public static boolean isLocal(Event event) {
        return isLocalLabel(event.getEventLabel());
    }

    /**
     * Like belongsToClub, but downloaded videos and own clips never count as remote club events,
     * even when their club matches.
     */
    public static boolean isRemoteClubEvent(List<Club> clubs, Event e) {
        if (clubs == null || EventStore.isLocalLabel(e.getEventLabel())) {
            return false;
        }

        for (Club club : clubs) {
            if (club.getClubID().equals(e.getClubId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Takes the Realm explicitly so it can run against whichever instance the caller holds.
     */
    private EventModel queryDownloadByKey(Realm realm, String key) {
        return realm.where(EventModel.class).equalTo("key", key).findFirst();
    }

    /**
     * A plain substring test, so a URL with ".m3u8" anywhere, including its query string, counts
     * as HLS; null or empty gives false.
     */
    public static boolean isHlsUrl(String url) {
        return !ValidationUtils.isEmpty(url) && url.contains(".m3u8");
    }

    public static boolean isPlayerHighlight(Event event) {
        if (event == null) return false;
        EventLabel currentLabel = event.getEventLabel();
        return isPlayerHighlightsLabel(currentLabel);
    }

    /**
     * Replaces each team with the map's entry for that team's id when there is one and leaves
     * unmatched teams as they were; the event is changed in place and returned. Both teams must be
     * set, since their ids are read directly.
     */
    public static Event applyTeams(Event event, Map<String, Team> teams) {
        Team firstTeam = teams.get(event.getFirstTeam().getId());
        if (firstTeam != null)
            event.setFirstTeam(firstTeam);
        Team secondTeam = teams.get(event.getSecondTeam().getId());
        if (secondTeam != null)
            event.setSecondTeam(secondTeam);

        return event;
    }

    /**
     * True while an upcoming event hasn't started or, once started, still has neither an HD nor a
     * panoramic URL. Because && binds tighter than ||, an event that started an hour ago with both
     * URLs empty gives true, and one with an HD URL gives false. Non-upcoming labels give false; a
     * null label is logged and the check continues, and the start date must be non-null.
     */
    public static boolean isUpcomingPending(Event event) {
        EventLabel currentLabel = event.getEventLabel();

        if (currentLabel != null) {
            if (!isUpcomingLabel(event.getEventLabel())) {
                return false;
            }
        } else {
            Log.e("EventsHelper", "Can't check event; EventLabel == null");
        }

        Calendar now = Calendar.getInstance();
        now.setTimeZone(TimeZone.getDefault());

        final String hd = event.getHdUrl();
        final String pano = event.getPanoUrl();
        return now.getTimeInMillis() <= event.getStartDate().getTime() || ValidationUtils.isEmpty(hd) && ValidationUtils.isEmpty(pano);
    }

    /**
     * Null-tolerant read of downloadId, so missing rows count as 0.
     */
    public static long downloadIdOf(EventModel model) {
        return model == null ? 0 : model.getDownloadId();
    }

    /**
     * Converts one server entity into a row under the label and saves it; must be called inside a
     * write transaction on the given Realm.
     */
    private void writeServerEvent(EventEntity serverEntity, EventLabel label, Realm realm) {
        EventModel model = EventMapper.INSTANCE.fromServerApi(serverEntity, label);
        model.save(realm);
    }

    /**
     * Saves each server event under the label; a response without data writes nothing. Before
     * saving, it looks for any stored row with the same id, under any label, whose
     * hasAlreadySeenEditDialog flag is set and copies the flag onto the new row. All queries use
     * the Realm argument, which lets this run on an async transaction's background instance.
     */
    private void writeServerEvents(GetEventsEntity eventsEntity, EventLabel label, Realm realm) {
        List<EventEntity> data = eventsEntity.getData();
        if (data == null) return;
        for (EventEntity serverEntity : data) {
            EventModel model = EventMapper.INSTANCE.fromServerApi(serverEntity, label);
            if (realm.where(EventModel.class).equalTo("id", model.getUniqueId())
                    .equalTo("hasAlreadySeenEditDialog", true)
                    .findFirst() != null) {
                model.setHasAlreadySeenEditDialog(true);
            }
            model.save(realm);
        }
    }

    /**
     * A single row is returned whatever its type, and an empty result gives null. Otherwise the
     * first row whose type matches the stream wins; without a match the last HD row seen is
     * returned, or null. E.g. rows [PANO, HD] with HIGHLIGHT requested give the HD row, and rows
     * [PANO, HIGHLIGHT] with HD requested give null.
     */
    private static EventModel pickDownloadForMode(RealmResults<EventModel> downloads, StreamType streamType) {
        if (downloads.size() == 1) {
            return downloads.get(0);
        }

        EventModel res = null;

        for (EventModel d : downloads) {
            switch (d.getDownloadType()) {
                case DownloadType.HD_DOWNLOAD:
                    res = d;
                    if (StreamType.HD.equals(streamType)) {
                        return d;
                    }
                    break;
                case DownloadType.PANO_DOWNLOAD:
                    if (StreamType.PANORAMIC.equals(streamType)) {
                        return d;
                    }
                    break;
                case DownloadType.HIGHLIGHT_DOWNLOAD:
                    if (StreamType.HIGHLIGHT.equals(streamType)) {
                        return d;
                    }
                    break;
                default:
                    Log.e("EventsHelper", "Wrong download type = " + d.getDownloadType());
                    break;
            }
        }

        return res;
    }

    /**
     * Returns a unless both are non-null and equal: ("B","A") gives "B", ("A","A") gives null,
     * (null,"A") gives null and ("A",null) gives "A". This is how unchanged fields drop out of an
     * update.
     */
    private static <K> K nullIfSame(K a, K b) {
        if (a == null || b == null) {
            return a;
        }

        return a.equals(b) ? null : a;
    }

    /**
     * Like nullIfSame but compares keys and returns a separate value: equal non-null keys give
     * null, anything else gives the value, which lets teams be compared by id while the whole Team
     * is sent.
     */
    private static <K, T> T valueIfDifferent(K a, K b, T value) {
        if (a == null || b == null) {
            return value;
        }

        return a.equals(b) ? null : value;
    }

    /**
     * Builds a partial update in which each field carries V1's value only where it differs from
     * V2. Team fields compare by id; when either side lacks a team or id, V1's team is sent as it
     * is, possibly null.
     */
    public static CreateUpdateEventData buildUpdateRequest(
            EventData V1,
            EventData V2,
            boolean isEventLive
    ) {
        EventData data = new EventData();
        data.setName(nullIfSame(V1.getName(), V2.getName()));
        data.setPermission(nullIfSame(V1.getPermission(), V2.getPermission()));
        data.setPayment(nullIfSame(V1.getPayment(), V2.getPayment()));
        data.setEndTime(nullIfSame(V1.getEndTime(), V2.getEndTime()));

        data.setFirstTeam(valueIfDifferent(
                V1.getFirstTeam() != null ? V1.getFirstTeam().getId() : null,
                V2.getFirstTeam() != null ? V2.getFirstTeam().getId() : null,
                V1.getFirstTeam()
        ));

        data.setSecondTeam(valueIfDifferent(
                V1.getSecondTeam() != null ? V1.getSecondTeam().getId() : null,
                V2.getSecondTeam() != null ? V2.getSecondTeam().getId() : null,
                V1.getSecondTeam()
        ));

        data.setCameraType(nullIfSame(V1.getCameraType(), V2.getCameraType()));
        data.setAutoProduction(nullIfSame(V1.isAutoProduction(), V2.isAutoProduction()));

        Calendar now = Calendar.getInstance();
        now.setTimeZone(TimeZone.getDefault());
        CreateUpdateEventData updateRequest = new CreateUpdateEventData(data);
        // For a live event whose end time has passed, the request instead carries game info with
        // the changed team ids and V1's scores; V1's end time must be non-null on this path.
        // Before the end time, the request holds the changed fields computed above.
        if (isEventLive) {
            if (V1.getEndTime().getTime() <= now.getTimeInMillis()) {
                // These are non-null only for teams the diff above kept, so an unchanged team goes
                // into the game info as a null id.
                final Team firstTeam = data.getFirstTeam();
                final Team secondTeam = data.getSecondTeam();
                updateRequest.setGameInfo(
                        CreateUpdateEventData.GameInfo.Companion.buildIfNotNull(
                                null,
                                null,
                                null,
                                firstTeam != null ? firstTeam.getId() : null,
                                secondTeam != null ? secondTeam.getId() : null,
                                V1.getFirstTeamScore(),
                                V1.getSecondTeamScore(),
                                null,
                                true
                        )
                );
                updateRequest.setSystem(null);
                data.setEndTime(null);
                return updateRequest;
            } else {
                updateRequest = new CreateUpdateEventData(data);
            }
        } else {
            // Only a non-live event sends a changed start time; the camera type is diffed the same
            // way as above.
            data.setCameraType(nullIfSame(V1.getCameraType(), V2.getCameraType()));
            data.setStartTime(nullIfSame(V1.getStartTime(), V2.getStartTime()));
            updateRequest = new CreateUpdateEventData(data);
        }
        // Every path leaves the system field unset.
        updateRequest.setSystem(null);
        return updateRequest;
    }

    /**
     * First row with this downloadId; passing 0 matches the first row whose id is 0.
     */
    public EventModel findDownloadById(long id) {
        return realm.where(EventModel.class)
                .equalTo("downloadId", id)
                .findFirst();
    }

    /**
     * Runs on Realm's background thread and reports through onSuccess or onError. For the club it
     * deletes CLUB-permission rows other than demo, own-clip and downloaded ones, then relabels
     * ALL-permission rows from UPCOMING to DISCOVER_LIVE_GAMES and from MY_TEAM to MORE_VIDEOS.
     * Every query uses the transaction's own Realm, as a background transaction requires.
     */
    public void cleanupClubEvents(String clubId, Realm.Transaction.OnSuccess onSuccess, Realm.Transaction.OnError onError) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<EventModel> markedForDelete = realm.where(EventModel.class)
                        .equalTo("clubId", clubId)
                        .equalTo("permission", Permission.CLUB.getName())
                        .notEqualTo("label", EventLabel.DEMO.getValue())
                        .notEqualTo("label", EventLabel.DEMO_DEFAULT.getValue())
                        .notEqualTo("label", EventLabel.DEMO_PERSONAL.getValue())
                        .notEqualTo("label", EventLabel.MY_CLIPS.getValue())
                        .notEqualTo("label", EventLabel.DOWNLOADED_VIDEOS.getValue())
                        .findAll();
                Log.d("EventsHelper", "Delete events all.size=" + markedForDelete.size());
                for (EventModel eventToDelete : markedForDelete) {
                    eventToDelete.delete();
                }

                RealmResults<EventModel> currentEvents = realm.where(EventModel.class)
                        .equalTo("clubId", clubId)
                        .equalTo("permission", Permission.ALL.getName())
                        .equalTo("label", EventLabel.UPCOMING.getValue())
                        .findAll();
                Log.d("EventsHelper", "UPCOMING->DISCOVER_LIVE_GAMES all.size=" + currentEvents.size());
                // Walking from the end keeps the remaining indices valid if a relabelled row drops
                // out of this live result, which filters on the old label.
                for (int i = currentEvents.size() - 1; i >= 0; --i) {
                    currentEvents.get(i).setEventLabel(EventLabel.DISCOVER_LIVE_GAMES.getValue());
                }

                RealmResults<EventModel> pastEvents = realm.where(EventModel.class)
                        .equalTo("clubId", clubId)
                        .equalTo("permission", Permission.ALL.getName())
                        .equalTo("label", EventLabel.MY_TEAM.getValue())
                        .findAll();
                Log.d("EventsHelper", "MY_TEAM->MORE_VIDEOS all.size=" + pastEvents.size());
                for (int i = pastEvents.size() - 1; i >= 0; --i) {
                    pastEvents.get(i).setEventLabel(EventLabel.MORE_VIDEOS.getValue());
                }
            }
        }, onSuccess, onError);
    }

    /**
     * For the event's download type, clears that local path on every listing row of the event,
     * those not under DOWNLOADED_VIDEOS, MY_CLIPS or FAVORITE, then deletes the row keyed by the
     * event's own label, id and that stream type. An unknown download type is logged and clears
     * nothing on the listing rows.
     */
    public void clearDownloadState(Event event) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // findAllDownloadsById queries the field's Realm; executeTransaction runs
                // synchronously on the calling thread and passes that same instance, so the query
                // sees this transaction's state.
                RealmResults<EventModel> eventsHelpers = findAllDownloadsById(event.getUniqueId());
                for (EventModel eventsHelper : eventsHelpers) {
                    switch (event.getDownloadType()) {
                        case DownloadType.HD_DOWNLOAD:
                            eventsHelper.setHdLocalPath(null);
                            break;
                        case DownloadType.PANO_DOWNLOAD:
                            eventsHelper.setPanoLocalPath(null);
                            break;
                        case DownloadType.HIGHLIGHT_DOWNLOAD:
                            eventsHelper.setHighlightLocalPath(null);
                            break;
                        default:
                            Log.e("EventsHelper", "Wrong download type = " + event.getDownloadType());
                            break;
                    }
                    eventsHelper.save(realm);
                }
                EventModel clip = realm.where(EventModel.class)
                        .equalTo("key", EventModel.createKey(event.getEventLabel(), event.getUniqueId(), DownloadTypeHelper.INSTANCE.toStreamType(event.getDownloadType())))
                        .findFirst();
                if (clip != null) {
                    clip.delete();
                }
            }
        });
    }

    /**
     * Case-insensitive substring match of the query in the name or either team field, within one
     * label. Downloads, clips, favorites, demos and team videos list newest first; upcoming labels
     * drop events that ended more than RefreshIntervals.retryDelayMillis ago and list by earliest
     * start. Any other label, PLAYER_PERSONAL_HIGHLIGHTS_EVENTS included, is logged and returned
     * unsorted.
     */
    public RealmResults<EventModel> searchEvents(EventLabel label, String query) {
        switch (label) {
            case DOWNLOADED_VIDEOS:
            case MY_CLIPS:
            case FAVORITE:
            case DEMO:
            case DEMO_PERSONAL:
            case DEMO_DEFAULT:
            case MY_TEAM:
            case MORE_VIDEOS:
                return realm.where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .beginGroup()
                        .contains("name", query, INSENSITIVE)
                        .or()
                        .contains("firstTeam", query, INSENSITIVE)
                        .or()
                        .contains("secondTeam", query, INSENSITIVE)
                        .endGroup()
                        .sort("startDate", DESCENDING)
                        .findAll();
            case UPCOMING:
            case DISCOVER_LIVE_GAMES:
                return realm.where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .beginGroup()
                        .contains("name", query, INSENSITIVE)
                        .or()
                        .contains("firstTeam", query, INSENSITIVE)
                        .or()
                        .contains("secondTeam", query, INSENSITIVE)
                        .endGroup()
                        .greaterThan("endDate", new Date(System.currentTimeMillis() - RefreshIntervals.retryDelayMillis))
                        .sort("startDate", ASCENDING)
                        .findAll();
            default:
                Log.e("EventsHelper", "EventLabel error. label = " + label.toString());
                return realm.where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .beginGroup()
                        .contains("name", query, INSENSITIVE)
                        .or()
                        .contains("firstTeam", query, INSENSITIVE)
                        .or()
                        .contains("secondTeam", query, INSENSITIVE)
                        .endGroup()
                        .findAll();
        }
    }

    /**
     * Same ordering rules as searchEvents without the text filter, except that
     * PLAYER_PERSONAL_HIGHLIGHTS_EVENTS is sorted newest first here. An unknown label is logged
     * together with a new RuntimeException so the call stack is recorded, and its rows come back
     * unsorted.
     */
    public RealmResults<EventModel> eventsForLabel(EventLabel label) {
        switch (label) {
            case DOWNLOADED_VIDEOS:
            case MY_CLIPS:
            case FAVORITE:
            case DEMO:
            case DEMO_PERSONAL:
            case DEMO_DEFAULT:
            case MY_TEAM:
            case MORE_VIDEOS:
            case PLAYER_PERSONAL_HIGHLIGHTS_EVENTS:
                return realm.where(EventModel.class).equalTo("label", label.getValue()).sort("startDate", DESCENDING).findAll();
            case UPCOMING:
            case DISCOVER_LIVE_GAMES:
                return realm.where(EventModel.class).equalTo("label", label.getValue())
                        .greaterThan("endDate", new Date(System.currentTimeMillis() - RefreshIntervals.retryDelayMillis))
                        .sort("startDate", ASCENDING)
                        .findAll();
            default:
                Log.e("EventsHelper", "EventLabel error. label = " + label.toString(), new RuntimeException());
                return realm.where(EventModel.class).equalTo("label", label.getValue()).findAll();
        }
    }

    /**
     * Same as eventsForLabel, restricted to one club id.
     */
    public RealmResults<EventModel> eventsForLabelAndClub(EventLabel label, String clubId) {
        switch (label) {
            case DOWNLOADED_VIDEOS:
            case MY_CLIPS:
            case FAVORITE:
            case DEMO:
            case DEMO_PERSONAL:
            case DEMO_DEFAULT:
            case MY_TEAM:
            case MORE_VIDEOS:
            case PLAYER_PERSONAL_HIGHLIGHTS_EVENTS:
                return realm.where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .equalTo("clubId", clubId)
                        .sort("startDate", DESCENDING)
                        .findAll();
            case UPCOMING:
            case DISCOVER_LIVE_GAMES:
                return realm.where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .equalTo("clubId", clubId)
                        .greaterThan("endDate", new Date(System.currentTimeMillis() - RefreshIntervals.retryDelayMillis))
                        .sort("startDate", ASCENDING)
                        .findAll();
            default:
                Log.e("EventsHelper", "EventLabel error. label = " + label.toString());
                return realm.where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .equalTo("clubId", clubId)
                        .findAll();
        }
    }

    /**
     * Looks at the DOWNLOADED_VIDEOS row chosen for the stream type and returns true when its
     * downloadId is 0 and either its stored path for that stream is empty or it has a visible URL
     * for that stream. Upcoming events, events without such rows and a null choice give false.
     */
    public boolean hasLocalFile(Event event, StreamType streamType) {
        if (isUpcomingLabel(event.getEventLabel())) {
            return false;
        }

        RealmResults<EventModel> eventModels = findDownloadsById(event.getUniqueId());
        if (!eventModels.isEmpty()) {
            EventModel eventsHelper = pickDownloadForMode(eventModels, streamType);
            if (eventsHelper == null) {
                return false;
            }

            return (eventsHelper.getDownloadId() == 0 && (
                    ValidationUtils.isEmpty(DownloadTypeHelper.INSTANCE.getPath(eventsHelper, streamType)) ||
                            ValidationUtils.hasVisibleText(DownloadTypeHelper.INSTANCE.getUrl(eventsHelper, streamType))
            ));
        } else {
            return false;
        }
    }

    /**
     * Checks HD, then panoramic, then highlight and stops at the first playable one; because ||
     * short-circuits, describeUrl is asked for a later stream's URL only when the earlier ones
     * failed.
     */
    public boolean hasAnyPlayable(Event event, EventHandler<Event> describeUrl) {
        return !isUpcomingLabel(event.getEventLabel()) && (
                hasPlayable(event, StreamType.HD, describeUrl.describe(StreamType.HD)) ||
                        hasPlayable(event, StreamType.PANORAMIC, describeUrl.describe(StreamType.PANORAMIC)) ||
                        hasPlayable(event, StreamType.HIGHLIGHT, describeUrl.describe(StreamType.HIGHLIGHT))
        );
    }

    /**
     * Stores a copy of the event as a FAVORITE row whose key is built from FAVORITE and the event
     * id with no stream type, so an event has a single favorite key. The key is computed before
     * the transaction starts.
     */
    public void addToFavorites(Event event) {
        final String key = EventModel.createKey(EventLabel.FAVORITE, event.getUniqueId());
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                EventModel model = EventMapper.INSTANCE.fromEvent(event);
                model.setKey(key);
                model.setEventLabel(EventLabel.FAVORITE.getValue());
                model.save(realm);
            }
        });
    }

    /**
     * Maps the event, file, download id and stream type into a row and writes it with
     * copyToRealmOrUpdate, which updates a stored row with the same primary key instead of failing
     * on the duplicate.
     */
    public void saveDownloadCompleted(Event event, File localFile, long downloadId, StreamType streamType) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                EventModel eventModel = EventMapper.INSTANCE.toLoaded(event, localFile, downloadId, streamType);
                realm.copyToRealmOrUpdate(eventModel);
            }
        });
    }

    /**
     * Answers whether a download should start for this stream. With a closed Realm or no
     * DOWNLOADED_VIDEOS rows it depends only on urlSource having visible text, and with rows but
     * none chosen it is true. Otherwise an existing local path means no, and so does a row of that
     * type with a non-zero downloadId; failing both, it is true when urlSource is visible. E.g. an
     * HD row with downloadId 42 and no path gives false; with id 0 and a URL it gives true.
     */
    public boolean needsDownload(Event event, StreamType streamType, String urlSource) {
        if (realm.isClosed()) {
            return ValidationUtils.hasVisibleText(urlSource);
        }

        RealmResults<EventModel> eventModels = findDownloadsById(event.getUniqueId());

        if (!eventModels.isEmpty()) {
            EventModel eventsHelper = pickDownloadForMode(eventModels, streamType);
            if (eventsHelper == null) {
                return true;
            }

            switch (streamType) {
                case HD:
                    if (eventsHelper.getHdLocalPath() != null) {
                        return false;
                    }

                    return !((eventsHelper.getDownloadType() == DownloadType.HD_DOWNLOAD && eventsHelper.getDownloadId() != 0) || !ValidationUtils.hasVisibleText(urlSource));
                case PANORAMIC:
                    if (eventsHelper.getPanoLocalPath() != null) {
                        return false;
                    }

                    return !((eventsHelper.getDownloadType() == DownloadType.PANO_DOWNLOAD && eventsHelper.getDownloadId() != 0) || !ValidationUtils.hasVisibleText(urlSource));
                case HIGHLIGHT:
                    if (eventsHelper.getHighlightLocalPath() != null) {
                        return false;
                    }

                    return !((eventsHelper.getDownloadType() == DownloadType.HIGHLIGHT_DOWNLOAD && eventsHelper.getDownloadId() != 0) || !ValidationUtils.hasVisibleText(urlSource));
                default:
                    // Stream types other than HD, PANORAMIC and HIGHLIGHT never need a download.
                    return false;
            }
        } else {
            return ValidationUtils.hasVisibleText(urlSource);
        }
    }

    /**
     * The event's DOWNLOADED_VIDEOS rows, i.e. its download records for any stream type.
     */
    public RealmResults<EventModel> findDownloadsById(String eventId) {
        return realm.where(EventModel.class)
                .equalTo("id", eventId)
                .equalTo("label", EventLabel.DOWNLOADED_VIDEOS.getValue())
                .findAll();
    }

    /**
     * Returns the event's rows under every label except DOWNLOADED_VIDEOS, MY_CLIPS and FAVORITE,
     * i.e. its listing rows, which the write paths update so that listings carry local paths.
     */
    public RealmResults<EventModel> findAllDownloadsById(String eventId) {
        return realm.where(EventModel.class)
                .equalTo("id", eventId)
                .beginGroup()
                .notEqualTo("label", EventLabel.DOWNLOADED_VIDEOS.getValue())
                .notEqualTo("label", EventLabel.MY_CLIPS.getValue())
                .notEqualTo("label", EventLabel.FAVORITE.getValue())
                .endGroup()
                .findAll();
    }

    /**
     * Rows of one label for the event; DOWNLOADED_VIDEOS, MY_CLIPS or FAVORITE as the label always
     * yield an empty result because of the exclusion group.
     */
    public RealmResults<EventModel> findDownloadsByIdAndLabel(String eventId, EventLabel label) {
        return realm.where(EventModel.class)
                .equalTo("id", eventId)
                .equalTo("label", label.getValue())
                .beginGroup()
                .notEqualTo("label", EventLabel.DOWNLOADED_VIDEOS.getValue())
                .notEqualTo("label", EventLabel.MY_CLIPS.getValue())
                .notEqualTo("label", EventLabel.FAVORITE.getValue())
                .endGroup()
                .findAll();
    }

    /**
     * First row with this key, or null.
     */
    public EventModel findDownloadByKey(String key) {
        return queryDownloadByKey(realm, key);
    }

    /**
     * Copies local-download state from the event's three DOWNLOADED_VIDEOS rows, HD, panoramic and
     * highlight, onto the in-memory Event; it writes nothing to Realm, so it needs no transaction.
     */
    public void mergeLocalDownloads(Event remoteEvent) {
        EventModel eventModelHd = findDownloadByKey(EventModel.createKey(EventLabel.DOWNLOADED_VIDEOS, remoteEvent.getUniqueId(), StreamType.HD));
        EventModel eventModelPano = findDownloadByKey(EventModel.createKey(EventLabel.DOWNLOADED_VIDEOS, remoteEvent.getUniqueId(), StreamType.PANORAMIC));
        EventModel eventModelHighlight = findDownloadByKey(EventModel.createKey(EventLabel.DOWNLOADED_VIDEOS, remoteEvent.getUniqueId(), StreamType.HIGHLIGHT));

        Log.d("EventsHelper", "call: getEventForKey:");
        // A completed row, downloadId 0, sets its own stream's path even when that is null and
        // fills the other two only where the event still lacks them; any existing row marks the
        // event downloaded. Rows are applied panoramic, HD, highlight, so a later row's own path
        // overrides one filled in earlier.
        if (eventModelPano != null) {
            Log.d("EventsHelper", "call: " + eventModelPano);

            if (eventModelPano.getDownloadId() == 0) {
                remoteEvent.setPanoLocalPath(eventModelPano.getPanoLocalPath());
                if (remoteEvent.getHdLocalPath() == null && eventModelPano.getHdLocalPath() != null) {
                    remoteEvent.setHdLocalPath(eventModelPano.getHdLocalPath());
                }

                if (remoteEvent.getHighlightLocalPath() == null && eventModelPano.getHighlightLocalPath() != null) {
                    remoteEvent.setHighlightLocalPath(eventModelPano.getHighlightLocalPath());
                }
            }
            remoteEvent.setDownloaded(true);
        }
        if (eventModelHd != null) {
            Log.d("EventsHelper", "call: " + eventModelHd);
            if (eventModelHd.getDownloadId() == 0) {
                remoteEvent.setHdLocalPath(eventModelHd.getHdLocalPath());
                if (remoteEvent.getPanoLocalPath() == null && eventModelHd.getPanoLocalPath() != null) {
                    remoteEvent.setPanoLocalPath(eventModelHd.getPanoLocalPath());
                }

                if (remoteEvent.getHighlightLocalPath() == null && eventModelHd.getHighlightLocalPath() != null) {
                    remoteEvent.setHighlightLocalPath(eventModelHd.getHighlightLocalPath());
                }
            }
            remoteEvent.setDownloaded(true);
        }
        if (eventModelHighlight != null) {
            Log.d("EventsHelper", "call: " + eventModelHighlight);
            if (eventModelHighlight.getDownloadId() == 0) {
                remoteEvent.setHighlightLocalPath(eventModelHighlight.getHighlightLocalPath());
                if (remoteEvent.getPanoLocalPath() == null && eventModelHighlight.getPanoLocalPath() != null) {
                    remoteEvent.setPanoLocalPath(eventModelHighlight.getPanoLocalPath());
                }

                if (remoteEvent.getHdLocalPath() == null && eventModelHighlight.getHdLocalPath() != null) {
                    remoteEvent.setHdLocalPath(eventModelHighlight.getHdLocalPath());
                }
            }
            remoteEvent.setDownloaded(true);
        }

        // The event's downloadId becomes the highest of the three rows, 0 when none exists or all
        // are complete. E.g. a finished HD row (0) and a panoramic row with id 7 give 7, with the
        // HD path copied and downloaded set.
        remoteEvent.setDownloadId(maxDownloadIdOf(eventModelHd, eventModelPano, eventModelHighlight));
        Log.d("EventsHelper", "mergeRemoteEventWithLocal: EventName:" + remoteEvent.getName() + " DownloadId:" + remoteEvent.getDownloadId());
    }

    /**
     * Deletes the row with this key; a missing key does nothing. For a DOWNLOADED_VIDEOS row, each
     * local path kind it has set is also cleared on the event's listing rows, so they stop
     * referring to the removed download.
     */
    public void deleteDownloadByKey(String key) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                EventModel eventModel = realm.where(EventModel.class).equalTo("key", key).findFirst();
                if (eventModel == null) return;
                boolean shouldDeleteAllLocals = isDownloadedLabel(EventLabel.Companion.fromString(eventModel.getEventLabel()));
                if (shouldDeleteAllLocals) {
                    RealmResults<EventModel> all = findAllDownloadsById(eventModel.getUniqueId());
                    for (EventModel e : all) {
                        if (eventModel.getHdLocalPath() != null) {
                            e.setHdLocalPath(null);
                        }
                        if (eventModel.getPanoLocalPath() != null) {
                            e.setPanoLocalPath(null);
                        }
                        if (eventModel.getHighlightLocalPath() != null) {
                            e.setHighlightLocalPath(null);
                        }
                        e.save(realm);
                    }
                }
                eventModel.delete();
            }
        });
    }

    /**
     * Deletes rows of the label whose end date is strictly before endDate; rows ending exactly at
     * endDate stay.
     */
    public void deleteEndedEvents(EventLabel labelToDelete, Date endDate) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<EventModel> models = realm.where(EventModel.class)
                        .equalTo("label", labelToDelete.getValue())
                        .lessThan("endDate", endDate)
                        .findAll();
                for (EventModel m : models) {
                    m.delete();
                }
            }
        });
    }

    /**
     * Deletes every row of the label and writes the new ones in one synchronous transaction, so
     * Realm readers see either the old listing or the new one. Because the old rows are gone
     * first, hasAlreadySeenEditDialog can only be carried over from rows of the same event under
     * other labels.
     */
    public void replaceEvents(GetEventsEntity events, EventLabel label) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<EventModel> models = realm.where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .findAll();
                for (EventModel m : models) {
                    m.delete();
                }

                writeServerEvents(events, label, realm);
            }
        });
    }

    /**
     * Delegates by key, so only the given row's key matters; see deleteDownloadByKey.
     */
    public void deleteDownload(EventModel event) {
        deleteDownloadByKey(event.getKey());
    }

    /**
     * Runs on Realm's background thread and keeps rows whose hasAlreadySeenEditDialog is set, so
     * writeServerEvents finds them and copies the flag onto the incoming rows. A flagged event the
     * server no longer returns stays under the label.
     */
    public void replaceEventsAsync(GetEventsEntity events, EventLabel label, Realm.Transaction.OnSuccess onSuccess, Realm.Transaction.OnError onError) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<EventModel> models = realm.where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .equalTo("hasAlreadySeenEditDialog", false)
                        .findAll();
                for (EventModel m : models) {
                    m.delete();
                }

                writeServerEvents(events, label, realm);
            }
        }, onSuccess, onError);
    }

    /**
     * Moves a download record to another download type. The stored row with downloadToChange's key
     * is copied, the old type's URL and local path are cleared on the copy and on
     * downloadToChange, the copy gets the new type and a key from the base row's label, id and new
     * stream type, and the old row is deleted. A key that isn't found ends the transaction with no
     * change.
     */
    public void changeDownloadType(final EventModel downloadToChange, final int downloadType, final int newDownloadType) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                EventModel baseEvent = realm.where(EventModel.class).equalTo("key", downloadToChange.getKey()).findFirst();
                if (baseEvent == null) {
                    return;
                }
                EventModel copy = new EventModel(baseEvent);

                RealmResults<EventModel> eventModels = findAllDownloadsById(downloadToChange.getUniqueId());

                switch (downloadType) {
                    case DownloadType.HD_DOWNLOAD: {
                        // The copy starts from the stored row, so these edits on the argument
                        // don't reach it; both are cleared separately.
                        downloadToChange.setHdUrl(null);
                        downloadToChange.setHdLocalPath(null);

                        copy.setHdLocalPath(null);
                        copy.setHdUrl(null);
                        copy.setDownloadType(newDownloadType);
                        String newKey = EventModel.createKey(EventLabel.Companion.fromString(baseEvent.getEventLabel()), baseEvent.getUniqueId(), DownloadTypeHelper.INSTANCE.toStreamType(newDownloadType));
                        // If setting the new key throws a RealmException the copy is dropped, so
                        // only the path clearing and the old row's deletion take effect.
                        try {
                            copy.setKey(newKey);
                        } catch (RealmException e) {
                            Log.e("EventsHelper", e.getMessage());
                            copy.delete();
                            copy = null;
                        }
                        break;
                    }
                    case DownloadType.PANO_DOWNLOAD: {
                        downloadToChange.setPanoUrl(null);
                        downloadToChange.setPanoLocalPath(null);

                        copy.setPanoUrl(null);
                        copy.setPanoLocalPath(null);
                        copy.setDownloadType(newDownloadType);

                        String newKey = EventModel.createKey(EventLabel.Companion.fromString(baseEvent.getEventLabel()), baseEvent.getUniqueId(), DownloadTypeHelper.INSTANCE.toStreamType(newDownloadType));
                        try {
                            copy.setKey(newKey);
                        } catch (RealmException e) {
                            Log.e("EventsHelper", e.getMessage());
                            copy.delete();
                            copy = null;
                        }
                        break;
                    }
                    case DownloadType.HIGHLIGHT_DOWNLOAD: {
                        downloadToChange.setHighlightUrl(null);
                        downloadToChange.setHighlightLocalPath(null);

                        copy.setHighlightLocalPath(null);
                        copy.setHighlightUrl(null);
                        copy.setDownloadType(newDownloadType);
                        String newKey = EventModel.createKey(EventLabel.Companion.fromString(baseEvent.getEventLabel()), baseEvent.getUniqueId(), DownloadTypeHelper.INSTANCE.toStreamType(newDownloadType));
                        try {
                            copy.setKey(newKey);
                        } catch (RealmException e) {
                            Log.e("EventsHelper", e.getMessage());
                            copy.delete();
                            copy = null;
                        }
                        break;
                    }
                    default:
                        Log.e("EventsHelper", "Wrong download type = " + downloadToChange.getDownloadType());
                }

                // The event's listing rows lose the local path of the old type, so they no longer
                // point at the download being moved.
                for (EventModel e : eventModels) {
                    switch (downloadType) {
                        case DownloadType.HD_DOWNLOAD:
                            e.setHdLocalPath(null);
                            break;
                        case DownloadType.PANO_DOWNLOAD:
                            e.setPanoLocalPath(null);
                            break;
                        case DownloadType.HIGHLIGHT_DOWNLOAD:
                            e.setHighlightLocalPath(null);
                            break;
                        default:
                            Log.e("EventsHelper", "Wrong download type = " + downloadToChange.getDownloadType());
                            break;
                    }
                    e.save(realm);
                }

                // A copy is stored only when the new type is defined; with UNDEFINED_DOWNLOAD the
                // call only removes the old record. The copy is saved before the base row is
                // deleted, inside the same transaction.
                if (copy != null && newDownloadType != DownloadType.UNDEFINED_DOWNLOAD) {
                    copy.save(realm);
                }

                baseEvent.delete();
            }
        });
    }

    /**
     * Deletes every PLAYER_PERSONAL_HIGHLIGHTS_EVENTS row.
     */
    public void deletePlayerHighlights() {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<EventModel> models = realm.where(EventModel.class)
                        .equalTo("label", EventLabel.PLAYER_PERSONAL_HIGHLIGHTS_EVENTS.getValue())
                        .findAll();
                for (EventModel m : models) {
                    m.delete();
                }
            }
        });
    }

    /**
     * Removes every MatchDetails row whose competition field equals the event id, in one bulk
     * delete.
     */
    public void deleteEventInfo(String eventId) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(MatchDetails.class)
                        .equalTo("competition", eventId)
                        .findAll()
                        .deleteAllFromRealm();
            }
        });
    }

    /**
     * Records that the download with this id has finished; an unknown id does nothing. The row's
     * id is reset to 0, and a sole listing row of the event receives the finished path. Completed
     * sibling DOWNLOADED_VIDEOS rows receive it too. When any sibling exists, a
     * DownloadVideoFinished event is tracked and flushed; if at least one took the path, the
     * finished row is deleted, its path living on in the siblings.
     */
    public void trackDownloadFinished(MixpanelAPI mixpanel, ExceptionLogger exceptionLogger, long downloadId, Preferences prefs) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Looper.prepare throws when the thread already has a Looper, hence the check; a
                // caller on a thread without one gets one here.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                EventModel model = realm.where(EventModel.class)
                        .equalTo("downloadId", downloadId)
                        .findFirst();

                if (model != null) {
                    // Zero marks the download complete; needsDownload, hasPlayable and
                    // mergeLocalDownloads read it that way.
                    model.setDownloadId(0);
                    boolean hasCreatedDownload = false;

                    RealmResults<EventModel> eventsHelpers = findAllDownloadsById(model.getUniqueId());
                    // Only an unambiguous single listing row gets the path; with none or several,
                    // no listing row is updated here.
                    if (eventsHelpers.size() == 1) {
                        EventModel relatedDownload = eventsHelpers.get(0);
                        switch (model.getDownloadType()) {
                            case DownloadType.HD_DOWNLOAD:
                                relatedDownload.setHdLocalPath(model.getHdLocalPath());
                                break;
                            case DownloadType.PANO_DOWNLOAD:
                                relatedDownload.setPanoLocalPath(model.getPanoLocalPath());
                                break;
                            case DownloadType.HIGHLIGHT_DOWNLOAD:
                                relatedDownload.setHighlightLocalPath(model.getHighlightLocalPath());
                                break;
                            default:
                                Log.e("EventsHelper", "Wrong download type = " + model.getDownloadType());
                        }
                        for (EventModel e : eventsHelpers) {
                            e.save(realm);
                        }
                    }

                    // Looks up DOWNLOADED_VIDEOS rows for the same id whose key isn't the one
                    // built for the finished stream type.
                    RealmResults<EventModel> linkedEvents = findDownloadedByIdAndMode(model.getUniqueId(), DownloadTypeHelper.INSTANCE.toStreamType(model.getDownloadType()));
                    if (!linkedEvents.isEmpty()) {

                        for (EventModel linkedEvent : linkedEvents) {
                            // Siblings still downloading, with a non-zero id, are skipped, so only
                            // completed records gain the path.
                            if (linkedEvent.getDownloadId() != 0) {
                                continue;
                            }

                            switch (model.getDownloadType()) {
                                case DownloadType.HD_DOWNLOAD:
                                    linkedEvent.setHdLocalPath(model.getHdLocalPath());
                                    linkedEvent.save(realm);
                                    break;
                                case DownloadType.PANO_DOWNLOAD:
                                    linkedEvent.setPanoLocalPath(model.getPanoLocalPath());
                                    linkedEvent.save(realm);
                                    break;
                                case DownloadType.HIGHLIGHT_DOWNLOAD:
                                    linkedEvent.setHighlightLocalPath(model.getHighlightLocalPath());
                                    linkedEvent.save(realm);
                                    break;
                                default:
                                    Log.e("EventsHelper", " Undefined download type = " + linkedEvent.getDownloadType());
                                    // An unknown type skips the row through continue, so it
                                    // doesn't count toward hasCreatedDownload.
                                    continue;
                            }
                            hasCreatedDownload = true;
                        }

                        Analytics analytics = Analytics.INSTANCE;
                        String streamType = analytics.downloadStreamType(model.getDownloadType()).toString();
                        // The club name is looked up from preferences by the download id and may
                        // be missing, which addNullableString accepts.
                        String clubName = analytics.clubName(prefs, downloadId);
                        final JSONObject props = new EventBuilder(exceptionLogger)
                                .withProperty("SportType", model.getSportType())
                                .withProperty("EventType", model.getEventType())
                                .withProperty("Permission", model.getPermission())
                                .withProperty("EventName", model.getName())
                                .withProperties(analytics.eventProperties(exceptionLogger, model))
                                .withProperty("StreamType", streamType)
                                .addNullableString("ClubName", clubName, true)
                                .build();

                        mixpanel.track("DownloadVideoFinished", props);
                        // flush sends the queued analytics events now instead of waiting for the
                        // library's next batch.
                        mixpanel.flush();
                        if (hasCreatedDownload) {
                            model.delete();
                        }
                    }
                }
            }
        });
    }

    /**
     * Saves one server event synchronously; unlike writeServerEvents it doesn't carry over
     * hasAlreadySeenEditDialog.
     */
    public void saveServerEvent(EventEntity event, EventLabel label) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                writeServerEvent(event, label, realm);
            }
        });
    }

    /**
     * Synchronous save of a prepared row on the calling thread.
     */
    public void saveDownload(final EventModel key) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                key.save(realm);
            }
        });
    }

    /**
     * The body runs on a background Realm, so key must not be a managed object of the caller's
     * Realm, since managed Realm objects can't be used across threads.
     */
    public void saveDownloadAsync(final EventModel key, Realm.Transaction.OnSuccess onSuccess, Realm.Transaction.OnError onError) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                key.save(realm);
            }
        }, onSuccess, onError);
    }

    /**
     * Writes the server events under the label without first deleting existing rows, unlike
     * replaceEvents.
     */
    public void saveEvents(GetEventsEntity events, EventLabel label) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                writeServerEvents(events, label, realm);
            }
        });
    }

    /**
     * Same as saveEvents but on Realm's background thread; the outcome arrives through onSuccess
     * or onError.
     */
    public void saveEventsAsync(GetEventsEntity events, EventLabel label, Realm.Transaction.OnSuccess onSuccess, Realm.Transaction.OnError onError) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                writeServerEvents(events, label, realm);
            }
        }, onSuccess, onError);
    }
}
