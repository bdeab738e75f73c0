package app.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.q1_2;

import java.util.List;

import app.favorite.FavoriteEventRealm;

/**
 * Realm-stored event with three linked child lists. Scalar fields follow the same pattern as the
 * other models: getters read through the interface accessors and apply methods forward to setters.
 */
public class EventModel2 extends RealmObject implements q1_2 {

    private String id;
    private String code;
    private String venue;
    private String date;
    private String season;
    private String league;
    private String stage;
    private String homeTeam;
    private String awayTeam;

    private boolean archived;
    private boolean live;

    private RealmList<Competitor> clips;
    private RealmList<Competitor> highlights;
    private RealmList<FavoriteEventRealm> photos;

    public EventModel2() {
    }

    /**
     * Plain lists kept beside the RealmLists above. Nothing in this class copies between them, so
     * each pair is set and read on its own.
     */
    private List<Competitor> clipList;
    private List<Competitor> highlightList;
    private List<FavoriteEventRealm> photoList;

    @Override
    public String w() {
        return venue;
    }

    @Override
    public String j0() {
        return date;
    }

    @Override
    public String X0() {
        return season;
    }

    @Override
    public String R0() {
        return league;
    }

    @Override
    public String P() {
        return stage;
    }

    @Override
    public String S() {
        return homeTeam;
    }

    @Override
    public String X() {
        return awayTeam;
    }

    @Override
    public boolean g0() {
        return archived;
    }

    @Override
    public RealmList S0() {
        return clips;
    }

    @Override
    public RealmList p0() {
        return highlights;
    }

    @Override
    public RealmList c0() {
        return photos;
    }

    @Override
    public boolean u() {
        return live;
    }

    @Override
    public String Z() {
        return id;
    }

    @Override
    public String k0() {
        return code;
    }

    public void applyVenue(String venue) {

        setVenue(venue);
    }

    public void applyDate(String date) {

        setDate(date);
    }

    public void applyHomeTeam(String homeTeam) {

        setHomeTeam(homeTeam);
    }

    public void applyArchived(boolean archived) {

        setArchived(archived);
    }

    public void applyLive(boolean live) {

        setLive(live);
    }

    public void applySeason(String season) {

        setSeason(season);
    }

    public void applyStage(String stage) {

        setStage(stage);
    }

    public void applyLeague(String league) {

        setLeague(league);
    }

    public void applyId(String id) {

        setId(id);
    }

    public void applyAwayTeam(String awayTeam) {

        setAwayTeam(awayTeam);
    }

    public void applyCode(String code) {

        setCode(code);
    }

    // Deletes the child lists' contents before deleting this object itself
    public void clearLists() {

        // A list that was never set is null and is skipped, as is an empty one.
        if (S0() != null && !S0().isEmpty()) {

            // deleteAllFromRealm removes the linked objects themselves, not only the links, so any
            // other object pointing at them loses them too.
            S0().deleteAllFromRealm();
        }

        if (p0() != null && !p0().isEmpty()) {

            p0().deleteAllFromRealm();
        }

        if (c0() != null && !c0().isEmpty()) {

            c0().deleteAllFromRealm();
        }

        // Must stay last: once this object is deleted, its fields, the lists included, can no
        // longer be read. Every delete here needs an open Realm write transaction.
        deleteFromRealm();
    }

    public String getVenue() {
        return w();
    }

    public String getSeason() {
        return X0();
    }

    public String getLeague() {
        return R0();
    }

    public String getStage() {
        return P();
    }

    public String getHomeTeam() {
        return S();
    }

    public boolean isArchived() {
        return g0();
    }

    public RealmList<Competitor> getClips() {
        return S0();
    }

    public RealmList<Competitor> getHighlights() {
        return p0();
    }

    public RealmList<FavoriteEventRealm> getPhotos() {
        return c0();
    }

    public boolean isLive() {
        return u();
    }

    public String getId() {
        return Z();
    }

    public String getCode() {
        return k0();
    }

    /**
     * Returns whatever was last set, or null; it is not filled from getClips().
     */
    public List<Competitor> getClipList() {
        return clipList;
    }

    public List<Competitor> getHighlightList() {
        return highlightList;
    }

    public List<FavoriteEventRealm> getPhotoList() {
        return photoList;
    }

    public void setClipList(List<Competitor> clipList) {
        this.clipList = clipList;
    }

    public void setHighlightList(List<Competitor> highlightList) {
        this.highlightList = highlightList;
    }

    public void setPhotoList(List<FavoriteEventRealm> photoList) {
        this.photoList = photoList;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public void setLeague(String league) {
        this.league = league;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public void setHomeTeam(String homeTeam) {
        this.homeTeam = homeTeam;
    }

    public void setAwayTeam(String awayTeam) {
        this.awayTeam = awayTeam;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
