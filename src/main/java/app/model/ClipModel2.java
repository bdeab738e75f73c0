/*
 * Holds one clip's persisted attributes as plain fields, with no logic beyond reading and writing
 * them. Every field has a getter, a setter and an apply method, and none of them checks or
 * converts its value, so null strings are stored as given. Because the class extends Realm's
 * RealmObject, these fields are what Realm stores for each clip.
 */
package app.model;

import io.realm.RealmObject;

/**
 * Realm-stored clip. Each apply method only forwards to its setter, and each public getter reads
 * its field, so the two ways of access never diverge.
 */
public class ClipModel2 extends RealmObject {

    /**
     * Realm needs a public no-argument constructor to create instances; nothing is set here, so
     * strings start null, index at 0 and selected at false.
     */
    public ClipModel2() {
    }

    private String name;
    private String url;
    private String label;
    private String note;
    private String status;
    private String thumbnailUrl;
    /**
     * Primitive, so a clip that never had it set reads 0 rather than null.
     */
    private int index;
    private boolean selected;
    /**
     * Boxed so that an unknown duration can be stored as null; unboxing getDurationSeconds() into
     * an int throws NullPointerException when it is null.
     */
    private Integer durationSeconds;
    /**
     * Boxed like durationSeconds, so it may be null; an Integer holds at most 2147483647, about 2
     * GiB when read as bytes.
     */
    private Integer sizeBytes;

    private String type;

    public String getStatus() {
        return status;
    }

    public void applyThumbnailUrl(String thumbnailUrl) {

        setThumbnailUrl(thumbnailUrl);
    }

    public void applyUrl(String url) {

        setUrl(url);
    }

    public void applyName(String name) {

        setName(name);
    }

    public void applySelected(boolean selected) {

        setSelected(selected);
    }

    public void applyLabel(String label) {

        setLabel(label);
    }

    public void applyNote(String note) {

        setNote(note);
    }

    public void applySizeBytes(Integer sizeBytes) {

        setSizeBytes(sizeBytes);
    }

    public void applyStatus(String status) {

        setStatus(status);
    }

    public void applyDurationSeconds(Integer durationSeconds) {

        setDurationSeconds(durationSeconds);
    }

    public void applyIndex(int index) {

        setIndex(index);
    }

    public void applyType(String type) {

        setType(type);
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getNote() {
        return note;
    }

    public int getIndex() {
        return index;
    }

    public Integer getDurationSeconds() {
        return durationSeconds;
    }

    public Integer getSizeBytes() {
        return sizeBytes;
    }

    public String getType() {
        return type;
    }

    public void setSizeBytes(Integer sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setDurationSeconds(Integer durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }
}
