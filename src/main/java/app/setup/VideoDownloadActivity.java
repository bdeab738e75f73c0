/*
 * Download activity that shares one DownloadProgressPresenter among event views, keyed by event
 * id. The presenter is built on first attach with its own DownloadManager and a named Timer, and
 * destroyed with the activity if still running.
 */
package app.setup;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Timer;

import app.download2.DownloadCallback;
import app.download2.DownloadProgressPresenter;
import app.download2.EventViewCallback;

@SuppressLint("Registered")
public class VideoDownloadActivity extends DownloadBaseActivity implements EventViewCallback {


    public static final String TAG6 = "c";

    private DownloadManager downloadManager2;
    private DownloadProgressPresenter downloader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        downloadManager2 = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloader != null && downloader.isRunning()) {
            downloader.destroy();
        }
    }

    /**
     * A running presenter is reused; a stopped one is destroyed and replaced, and only this view
     * is registered on the new one.
     */
    @Override
    public void attachView(String eventId, DownloadCallback downloadCallback) {
        if (downloader != null && downloader.isRunning()) {
            downloader.registerView(eventId, downloadCallback);
        } else {
            if (downloader != null) {
                downloader.destroy();
            }
            downloader = new DownloadProgressPresenter(downloadManager2, new Timer("Downloading_video"));
            downloader.registerView(eventId, downloadCallback);
        }
    }

    @Override
    public void detachView(String eventId, DownloadCallback downloadCallback) {
        // Detaching before any attach only logs a warning.
        if (downloader == null) {
            Log.w(TAG6, "unsubscribe: It's weird.. Should not be here.. Dana, please fix it..");
        } else {
            downloader.unregisterView(eventId, downloadCallback);
        }
    }
}
