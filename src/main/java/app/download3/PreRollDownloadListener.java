/*
 * Turns FileDownloader callbacks for one pre-roll task into database writes through the owning
 * PreRollDownloader, passing the task's URL, path and retry count with a status. completed writes
 * 0, paused and warn write 2, and error writes 2 or -1 depending on the retry count. pending and
 * progress only log.
 */
package app.download3;

import android.util.Log;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;

class PreRollDownloadListener extends FileDownloadLargeFileListener {
    final PreRollDownloadTask downloadTask;

    PreRollDownloadListener(PreRollDownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        Log.d(PreRollDownloader.TAG, " completed  task.getPath() = " + task.getPath() + task.getUrl());
        // updateDatabase rewrites only the record whose download id equals this task's id.
        downloadTask.downloader.updateDatabase(task, downloadTask.url, downloadTask.path,
                0, this.downloadTask.retryTimes);

    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        // The retry count is the one fixed when the task was built and is not raised here. For
        // example, 6 writes 2 and 7 writes -1. Restarts raise it through handleExistingTask.
        Log.d(PreRollDownloader.TAG, " UpdateDatabase error retryTimes = " + this.downloadTask.retryTimes);
        // Below seven retries the entry stays retryable, otherwise it is marked as failed.
        if (7 > this.downloadTask.retryTimes)
            downloadTask.downloader.updateDatabase(task, downloadTask.url,
                    downloadTask.path, 2, downloadTask.retryTimes);
        else
            downloadTask.downloader.updateDatabase(task, downloadTask.url,
                    downloadTask.path, -1, downloadTask.retryTimes);

    }

    @Override
    protected void warn(BaseDownloadTask task) {
        Log.d(PreRollDownloader.TAG, " warn  task.getPath() = " + task.getPath());
        // Writes the same status as a pause.
        downloadTask.downloader.updateDatabase(task, downloadTask.url,
                downloadTask.path, 2, downloadTask.retryTimes);

    }

    @Override
    protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
        Log.d(PreRollDownloader.TAG, " paused soFarBytes = " + soFarBytes + " totalBytes = " + totalBytes + "; task.getPath() = " + task.getPath());
        downloadTask.downloader.updateDatabase(task, downloadTask.url,
                downloadTask.path, 2, downloadTask.retryTimes);
    }

    @Override
    protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
        Log.d(PreRollDownloader.TAG, " pending soFarBytes = " + soFarBytes + " totalBytes = " + totalBytes + "; task.getPath() = " + task.getPath());
    }

    @Override
    protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
        Log.d(PreRollDownloader.TAG, " progress soFarBytes = " + soFarBytes + " totalBytes = " + totalBytes + "; task.getPath() = " + task.getPath());
    }

}
