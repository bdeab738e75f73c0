/*
 * Produces one thumbnail bitmap taken at half of a video's duration and keeps it in a bitmap cache
 * under an index key, storing the video path with it so later runs can reuse it. start checks the
 * cache first and reports a matching result at once; otherwise it clears the entry and runs
 * extraction on a new thread. extractThumbnails waits until the file exposes tracks, arms a
 * 3-second timeout on the handler and asks the frame extractor to render the planned items. Its
 * callback stores the frame, informs the listener and disarms the timeout. destroy detaches the
 * listeners, stops generation and drops the cached entry.
 */
package app.events.presenter;

import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.os.Handler;
import android.util.Log;

import app.player.control.Lifecycle;
import app.storage.BitmapCache;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Generates a thumbnail from the middle of the input video and keeps it in the bitmap cache.
 */
public class ThumbnailGenerator implements Lifecycle {

    private static final String                    TAG              = "a";
    private static final int                       maxThumbnails    = 1;
    /**
     * Stamps thumbnail file names with the creation time to the second.
     */
    private static       SimpleDateFormat          timestampFormat  = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    private final        ThumbnailGenerator2       frameExtractor;
    private final        File                      videoFile;
    private final        List<ThumbnailItem>       thumbnails       = new ArrayList<>();
    private              Handler                   handler;
    private              ThumbnailListener         listener;
    private              ThumbnailCallback         callback;
    private              BitmapCache               cache;
    /**
     * Counts readiness retries within one extraction run and is reset to 0 before each run.
     */
    private              int                       extractAttempts  = 0;
    /**
     * Index of the next cache key to write, and the count that decides when the listener is told
     * (on the first frame only).
     */
    private              int                       savedCount       = 0;



    /**
     * Initialize thumbnails generator with listener and cache
     * Places a single thumbnail at the middle of the video, in a file named after the current date
     *
     * @param cache            storage of generated bitmaps
     * @param videoFile        file of video to generate thumbnails from
     * @param start            start time of video in millis
     * @param end              end time of video in millis
     * @param listener         listener to inform success
     */
    public ThumbnailGenerator(BitmapCache cache,
                              File videoFile,
                              long start,
                              long end,
                              ThumbnailListener listener) {
        this.videoFile = videoFile;
        this.listener = listener;
        this.cache = cache;
        this.frameExtractor = new ThumbnailGenerator2(videoFile);

        // Half the span, e.g. start 1000 and end 5000 give an offset of 2000 ms; the single item
        // planned here is what the extractor later renders.
        final long offset = (end - start) / 2;
        final String parentPath = videoFile.getParent();
        final File folder = new File(parentPath.substring(parentPath.lastIndexOf("\\")+1,parentPath.length()));
        final String date = timestampFormat.format(new Date());
        File thumbnailFile = new File(folder, "thumbnail_" + date + ".png");
        thumbnails.add(new ThumbnailItem(thumbnailFile,offset));

    }

    /**
     * Called from the timeout runnable; removes any pending timeout and stops the extractor so no
     * more frames are saved.
     */
    private synchronized void cancelTimeout() {

        handler.removeCallbacks(timeoutRunnable);
        frameExtractor.stopGenerating();
    }

    private Runnable timeoutRunnable;

    /**
     * Only key 0 is removed, matching maxThumbnails of 1.
     */
    private void removeCache() {

        cache.remove(cacheKey(0));
        System.gc();
    }

    public static String cacheKey(int offset) {
        return "thumbnail_"+offset;
    }

    private void extractThumbnails() throws IOException {

        // The extractor is opened only to read the track count and is released in finally even
        // when setDataSource throws, in which case the IOException reaches the thread started in
        // start.
        MediaExtractor extractor = new MediaExtractor();
        final int trackCount;
        try {
            extractor.setDataSource(videoFile.getAbsolutePath());
            trackCount = extractor.getTrackCount();
        } finally {
            extractor.release();
        }

        // the video may not be readable yet, retry up to 10 times
        if (trackCount == 0 && extractAttempts < 10) {
            Log.d(TAG,"Extractor is not initiated correctly yet. Wait 500 ms before next attempt.. Attempt#"+extractAttempts);
            // Each retry sleeps 500 ms and recurses, so up to 10 extra attempts (about 5 s). Once
            // the attempts are used up, or after an interrupt, the method goes on to extraction
            // even with 0 tracks.
            extractAttempts++;
            try {
                Thread.sleep(500);
                extractThumbnails();
                // Returning after the recursive call stops the outer call from arming a second
                // timeout and starting generation again.
                return;
            }catch (InterruptedException ignored) {
                ignored.printStackTrace();
            }
        }


        // A new runnable is made for each run, so this exact instance can later be removed from
        // the handler.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"Generating thumbnails timeout..");
                cancelTimeout();
            }
        };

        frameExtractor.setListener(new ThumbnailGenerator2.ThumbnailCallback() {
            @Override
            public void onFrameSaved(Bitmap frame, File file) {

                // The bitmap and the source video path go under the same key; start later compares
                // that path to decide whether the entry belongs to this video.
                ThumbnailGenerator.this.cache.put(cacheKey(savedCount), frame);
                ThumbnailGenerator.this.cache.store(cacheKey(savedCount), ThumbnailGenerator.this.videoFile.getAbsolutePath());
                savedCount++;

                // The listener fires once, on the first saved frame, and the pending timeout is
                // removed at the same time.
                if (savedCount == 1 && ThumbnailGenerator.this.listener != null) {
                    ThumbnailGenerator.this.listener.onThumbnails(thumbnails);
                    handler.removeCallbacks(timeoutRunnable);
                }
            }


            @Override
            public void onError(Exception error) {

                if (ThumbnailGenerator.this.listener != null) {
                    ThumbnailGenerator.this.listener.onError();
                }

                handler.removeCallbacks(timeoutRunnable);
            }

        });

        // The timeout is armed before generate so a stalled extractor is stopped after 3000 ms; it
        // runs on the handler created in start.
        handler.postDelayed(timeoutRunnable, 3000);
        frameExtractor.generate(thumbnails);

    }

    public void setListener(ThumbnailListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        // Listeners are detached before stopping so a late frame or error is not delivered after
        // destruction.
        frameExtractor.setListener(null);
        frameExtractor.setProgressListener(null);
        frameExtractor.stopGenerating();
        removeCache();
        System.gc();
    }

    @Override
    public void start() {

        boolean thumbnailsAvailable = false;

        // retrieve thumbnail from cache, based on video file path as a key
        for (int i = 0;i<maxThumbnails;i++) {
            String cacheKey = cacheKey(i);
            String key = cache.lookup(cacheKey);
            // An index counts only when the path stored in the cache equals this video's path; a
            // different path leaves the flag unchanged.
            if (videoFile.getAbsolutePath().equals(key)) {
                Bitmap cachedThumbnail = cache.get(cacheKey);
                if (cachedThumbnail != null) {
                    thumbnailsAvailable = true;
                } else {
                    thumbnailsAvailable = false;
                    break;
                }
            }
        }

        if (thumbnailsAvailable) {
            if (listener != null) {
                listener.onThumbnails(thumbnails);
            }
            return;
        }
        // The stale entry is cleared before regenerating so an old bitmap is never reported.
        removeCache();

        // A no-argument Handler binds to the calling thread's Looper, so start must run on a
        // thread that has one; extraction itself runs on the new thread.
        handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reset so each start gets the full set of readiness retries.
                    extractAttempts = 0;
                    extractThumbnails();
                } catch (IOException ignored) {

                    ignored.printStackTrace();

                    if (listener != null) {
                        listener.onError();
                    }
                }
            }
        }).start();
    }

    public void setCallback(ThumbnailCallback callback) {
        this.callback = callback;

        frameExtractor.setProgressListener(new ThumbnailGenerator2.ProgressListener() {
        });
    }

    /**
     * Info about generated thumbnails and their offsets
     */
    public interface ThumbnailListener {

        void onThumbnails(List<ThumbnailItem> results);

        void onError();
    }

    public interface ThumbnailCallback {
    }

}
