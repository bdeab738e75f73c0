package app.model;

import io.realm.RealmObject;
import io.realm.o1_2;

/**
 * Realm-stored clip. Each apply method only forwards to its setter, and each public getter reads
 * through its interface accessor, so the two ways of access never diverge.
 */
public class ClipModel2 extends RealmObject implements o1_2 {

    public ClipModel2() {
    }

    private String name;
    private String url;
    private String label;
    private String note;
    private String status;
    private String thumbnailUrl;
    /**
     * Primitive fields default to 0 and false when never set, so an unset index cannot be told
     * apart from index 0.
     */
    private int index;
    private boolean selected;
    /**
     * These two are boxed and may be null, which stands for a value never set; unboxing them
     * without a check throws NullPointerException.
     */
    private Integer durationSeconds;
    private Integer sizeBytes;

    private String type;

    @Override
    public String a() {
        return name;
    }

    @Override
    public String b() {
        return url;
    }

    @Override
    public String p() {
        return label;
    }

    @Override
    public String U0() {
        return note;
    }

    public String getStatus() {
        return e0();
    }

    @Override
    public String e0() {
        return status;
    }

    @Override
    public String c() {
        return thumbnailUrl;
    }

    @Override
    public int n() {
        return index;
    }

    @Override
    public boolean V() {
        return selected;
    }

    @Override
    public Integer C() {
        return durationSeconds;
    }

    @Override
    public String i() {
        return type;
    }

    @Override
    public Integer F0() {
        return sizeBytes;
    }

    public void applyThumbnailUrl(String thumbnailUrl) {

        setThumbnailUrl(thumbnailUrl);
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
        return a();
    }

    public String getLabel() {
        return p();
    }

    public boolean isSelected() {
        return V();
    }

    public String getNote() {
        return U0();
    }

    public int getIndex() {
        return n();
    }

    public Integer getDurationSeconds() {
        return C();
    }

    public Integer getSizeBytes() {
        return F0();
    }

    public String getType() {
        return i();
    }

    public void setSizeBytes(Integer sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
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
