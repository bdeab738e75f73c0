/*
 * A Runnable that PreRollDownloader.startDownload hands to bindService. When it runs, it starts
 * the file download, puts the service in the foreground and saves a session record.
 */
package app.download3;

import android.util.Log;

import app.model.PersistedSession;

import io.realm.RealmResults;

class PreRollDownloadTask implements Runnable {
    final PreRollDownloader downloader;
    final String url;
    final String path;
    final int retryTimes;
    final int status;

    PreRollDownloadTask(PreRollDownloader downloader, String url, String path, int retryTimes, int status) {
        this.downloader = downloader;
        this.url = url;
        this.path = path;
        this.retryTimes = retryTimes;
        this.status = status;
    }

    @Override
    public void run() {
        // The returned id is what updateDatabase later compares with the listener's task id.
        // Progress is reported at most 25 times.
        int downloadId = downloader.fileDownloader.create(url)
                .setPath(path)
                .setCallbackProgressTimes(25)
                .setListener(new PreRollDownloadListener(this))
                .start();

        downloader.fileDownloader.startForeground(100, downloader.notification);
        // Saves the status and retry count given at construction, so a restart is stored with its
        // raised count.
        downloader.repository.savePreRoll(new PersistedSession(url, path, downloadId, status, retryTimes));
        RealmResults<PersistedSession> preRollInProcess = downloader.repository.findDownloading();
        Log.d(PreRollDownloader.TAG, " preRollInProcess = " + preRollInProcess.size() + " downloadID = "
                + downloadId + " status = " + downloader.fileDownloader.getStatus(downloadId, path));

    }
}
