package app.download;

import com.liulishuo.filedownloader.BaseDownloadTask;

/**
 * Queue of BaseDownloadTask.IRunningTask holders. Adding, removing and lookup all take the holder itself.
 */
public interface TaskQueue {

    boolean offerTask(BaseDownloadTask.IRunningTask taskHolder);

    void removeTask(BaseDownloadTask.IRunningTask taskHolder);

    boolean containsTask(BaseDownloadTask.IRunningTask taskHolder);
}
