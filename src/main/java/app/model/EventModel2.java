/*
 * Holds a user's persisted profile strings and flags, together with two separate sets of club and
 * favourite-event lists. The RealmList fields are the stored, linked children and are read through
 * the getRealm getters, with no setter for them in this class. The plain List fields are written
 * and read through setClubs, getClubs and the similar pairs, so changing one set never changes the
 * other. clearLists() removes the linked children and then this object from the Realm, so it has
 * to run inside a Realm write transaction, and the instance cannot be used afterwards.
 */
package app.model;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.List;

import favorite.FavoriteEventRealm;

/**
 * Realm-stored user info with three linked child lists (clubs, admin clubs, favourite events).
 * Getters read the fields and apply methods forward to setters.
 */
public class EventModel2 extends RealmObject {

    private String id;
    private String countryCode;
    private String fullName;
    private String photoUrl;
    private String type;
    private String role;
    private String provider;
    private String facebookUserId;
    private String includedId;

    private boolean otherClubEventsAllowed;
    private boolean hasDemoEvents;

    /**
     * Linked children that clearLists() deletes; any of the three may be null, which clearLists()
     * checks before use.
     */
    private RealmList<Competitor> clubsRealm;
    private RealmList<Competitor> adminClubsRealm;
    private RealmList<FavoriteEventRealm> favoriteEventsRealm;

    public EventModel2() {
    }

    /**
     * Kept apart from the RealmList fields above: setClubs() and the other list setters write only
     * these, and nothing here copies values between the two sets.
     */
    private List<Competitor> clubs;
    private List<Competitor> adminClubs;
    private List<FavoriteEventRealm> favoriteEvents;

    public void applyFullName(String fullName) {

        setFullName(fullName);
    }

    public void applyPhotoUrl(String photoUrl) {

        setPhotoUrl(photoUrl);
    }

    /**
     * Forwards to setFacebookId, whose value is read back through getFacebookUserId(); the
     * getter's name differs from this pair.
     */
    public void applyFacebookId(String facebookUserId) {

        setFacebookId(facebookUserId);
    }

    public void applyOtherClubEventsAllowed(boolean otherClubEventsAllowed) {

        setOtherClubEventsAllowed(otherClubEventsAllowed);
    }

    public void applyHasDemoEvents(boolean hasDemoEvents) {

        setHasDemoEvents(hasDemoEvents);
    }

    public void applyType(String type) {

        setType(type);
    }

    public void applyProvider(String provider) {

        setProvider(provider);
    }

    public void applyRole(String role) {

        setRole(role);
    }

    public void applyId(String id) {

        setId(id);
    }

    public void applyIncludedId(String includedId) {

        setIncludedId(includedId);
    }

    public void applyCountryCode(String countryCode) {

        setCountryCode(countryCode);
    }

    // Deletes the child lists' contents before deleting this object itself
    public void clearLists() {

        // deleteAllFromRealm() removes the Competitor objects themselves from the Realm, not just
        // the links, so a club that another record also links to disappears there as well.
        if (clubsRealm != null && !clubsRealm.isEmpty()) {

            clubsRealm.deleteAllFromRealm();
        }

        if (adminClubsRealm != null && !adminClubsRealm.isEmpty()) {

            adminClubsRealm.deleteAllFromRealm();
        }

        if (favoriteEventsRealm != null && !favoriteEventsRealm.isEmpty()) {

            favoriteEventsRealm.deleteAllFromRealm();
        }

        // Has to come last: after deleteFromRealm() this object is no longer valid, so reading
        // clubsRealm or any other field would throw IllegalStateException.
        deleteFromRealm();
    }

    public String getFullName() {
        return fullName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getType() {
        return type;
    }

    public String getRole() {
        return role;
    }

    public String getProvider() {
        return provider;
    }

    public String getFacebookUserId() {
        return facebookUserId;
    }

    public boolean isOtherClubEventsAllowed() {
        return otherClubEventsAllowed;
    }

    /**
     * Returns the field itself, so changes made to it inside a write transaction change what Realm
     * stores for this user.
     */
    public RealmList<Competitor> getRealmClubs() {
        return clubsRealm;
    }

    public RealmList<Competitor> getRealmAdminClubs() {
        return adminClubsRealm;
    }

    public RealmList<FavoriteEventRealm> getRealmFavoriteEvents() {
        return favoriteEventsRealm;
    }

    public boolean hasDemoEvents() {
        return hasDemoEvents;
    }

    public String getId() {
        return id;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Returns whatever was last set, or null; it is not filled from getRealmClubs().
     */
    public List<Competitor> getClubs() {
        return clubs;
    }

    public List<Competitor> getAdminClubs() {
        return adminClubs;
    }

    public List<FavoriteEventRealm> getFavoriteEvents() {
        return favoriteEvents;
    }

    public void setClubs(List<Competitor> clubs) {
        this.clubs = clubs;
    }

    public void setAdminClubs(List<Competitor> adminClubs) {
        this.adminClubs = adminClubs;
    }

    public void setFavoriteEvents(List<FavoriteEventRealm> favoriteEvents) {
        this.favoriteEvents = favoriteEvents;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setFacebookId(String facebookUserId) {
        this.facebookUserId = facebookUserId;
    }

    public void setIncludedId(String includedId) {
        this.includedId = includedId;
    }

    public void setOtherClubEventsAllowed(boolean otherClubEventsAllowed) {
        this.otherClubEventsAllowed = otherClubEventsAllowed;
    }

    public void setHasDemoEvents(boolean hasDemoEvents) {
        this.hasDemoEvents = hasDemoEvents;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
