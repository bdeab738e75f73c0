/*
 * One planned thumbnail: the target file and its time offset in milliseconds from the video start.
 */
package app.events.presenter;

import java.io.File;

/**
 * Timestamp thumbnail generation result
 */
public class ThumbnailItem {

    public final long timeOffset;

    public final File file;

    public ThumbnailItem(File file, long timeOffset) {
        this.file = file;
        this.timeOffset = timeOffset;
    }
}
