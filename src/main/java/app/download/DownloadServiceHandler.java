/*
 * Declares the contract for a download service client: binding and unbinding, foreground
 * notification control, starting a download with progress-callback, retry, re-download and Wi-Fi
 * settings, querying a task's state by integer id, and releasing it.
 */
package app.download;

import android.app.Notification;
import android.content.Context;

import com.liulishuo.filedownloader.model.FileDownloadHeader;

public interface DownloadServiceHandler {

  void bindService(Context context);

  void unbindService(Context context, Runnable callback);

  boolean isConnected();

  boolean isServiceAlive();

  void setForeground(boolean isForeground);

  void startForeground(int notificationId, Notification notification);

  void stopForeground();

  boolean startDownload(String url, String path, boolean pathAsDirectory, int callbackProgressTimes, int callbackProgressMinIntervalMillis, int autoRetryTimes, boolean forceReDownload, FileDownloadHeader header, boolean isWifiRequired);

  boolean isTaskAlive(int id);

  boolean isDownloading(int id);

  byte getStatus(int id);

  void release();
}
