/*
 * onPreExecute announces the start, doInBackground does the muxing off the main thread and posts
 * progress through onProgressUpdate, and the listener then gets either onCancelled or, via
 * onPostExecute, onError or onComplete. The error field carries a background failure over to
 * onPostExecute.
 */
package app.merge;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.AsyncTask;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Joins MP4 files, in the order given to execute(), into one MP4 at resultPath: the samples of
 * each file follow those of the one before. The tracks (one per mime type) are taken from the
 * first file. Progress is the percentage of input files done.
 */
public class MergeTask extends AsyncTask<String, Integer, String> {

    /**
     * A single buffer of this size is reused for every sample of every input.
     */
    private static final int BUFFER_SIZE = 1024 * 1024;

    private final MergeListener listener;
    private final String resultPath;
    /**
     * Set on the background thread, read in onPostExecute; when non-null, onError is called
     * instead of onComplete.
     */
    private Exception error;

    public MergeTask(MergeListener listener, String resultPath) {
        this.listener = listener;
        this.resultPath = resultPath;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected String doInBackground(String... inputs) {
        MediaMuxer muxer = null;
        try {
            muxer = new MediaMuxer(resultPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            Map<String, Integer> muxerTracks = new HashMap<>();
            ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Shift added to each file's sample times; if the first file's last sample is at
            // 5,000,000 µs, the second file starts at 5,000,001 µs.
            long offsetUs = 0;
            for (int i = 0; i < inputs.length && !isCancelled(); i++) {
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(inputs[i]);
                    Map<Integer, Integer> trackMap = new HashMap<>();
                    for (int t = 0; t < extractor.getTrackCount(); t++) {
                        MediaFormat format = extractor.getTrackFormat(t);
                        String mime = format.getString(MediaFormat.KEY_MIME);
                        // Only the first file adds muxer tracks, one per mime; tracks of later
                        // files whose mime has no muxer track are never selected, so their samples
                        // are not read.
                        if (i == 0) {
                            muxerTracks.put(mime, muxer.addTrack(format));
                        }
                        Integer target = muxerTracks.get(mime);
                        if (target != null) {
                            extractor.selectTrack(t);
                            trackMap.put(t, target);
                        }
                    }
                    if (i == 0) {
                        // The muxer must be started after all its tracks are added and before the
                        // first sample is written.
                        muxer.start();
                    }
                    long lastUs = offsetUs;
                    while (!isCancelled()) {
                        info.size = extractor.readSampleData(buffer, 0);
                        // A negative size means this file has no more samples.
                        if (info.size < 0) {
                            break;
                        }
                        Integer target = trackMap.get(extractor.getSampleTrackIndex());
                        info.offset = 0;
                        info.presentationTimeUs = offsetUs + extractor.getSampleTime();
                        // Only the sync flag is carried over, as the key-frame flag.
                        info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                        if (target != null) {
                            muxer.writeSampleData(target, buffer, info);
                        }
                        lastUs = Math.max(lastUs, info.presentationTimeUs);
                        extractor.advance();
                    }
                    // Adding 1 µs puts the next file's first sample (time 0) strictly after this
                    // file's last.
                    offsetUs = lastUs + 1;
                } finally {
                    extractor.release();
                }
                // Integer division: with 3 inputs the steps are 33, 66 and 100.
                publishProgress((i + 1) * 100 / inputs.length);
            }
            // With no inputs the muxer was never started, so stop is skipped.
            if (inputs.length > 0) {
                muxer.stop();
            }
            return resultPath;
        } catch (Exception e) {
            // On any failure the result is null and the exception is kept for onPostExecute.
            error = e;
            return null;
        } finally {
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception e) {
                    // A release failure is kept only when nothing failed before it, so the first
                    // error is the one reported.
                    if (error == null) {
                        error = e;
                    }
                }
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.onProgress(values[0]);
    }

    @Override
    protected void onCancelled(String result) {
        // Called instead of onPostExecute once the task is cancelled.
        listener.onCancelled();
    }

    @Override
    protected void onPostExecute(String result) {
        if (error != null) {
            listener.onError(error);
        } else {
            listener.onComplete(result);
        }
    }
}
