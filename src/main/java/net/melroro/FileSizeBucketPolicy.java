package net.melroro;

import com.liulishuo.filedownloader.util.FileDownloadHelper;

/**
 * Maps a file size to a bucket from 1 to 5; larger files get higher buckets.
 */
public class FileSizeBucketPolicy implements FileDownloadHelper.ConnectionCountAdapter {

    private static final long MB = 1024 * 1024;

    @Override
    public int determineConnectionCount(int id, String url, String tag, long fileSize) {

        // Each bound is exclusive: exactly 5 MB (5,242,880 bytes) falls in bucket 3. id, url and
        // tag are ignored.
        if (fileSize < 1 * MB) {
            return 1;
        }
        if (fileSize < 5 * MB) {
            return 2;
        }
        if (fileSize < 50 * MB) {
            return 3;
        }
        if (fileSize < 100 * MB) {
            return 4;
        }
        return 5;
    }
}
