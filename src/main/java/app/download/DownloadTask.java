/*
 * Declares a download task's lifecycle, status and byte counters, plus two nested callback types:
 * Starter, with a single start(), and SnapshotListener, whose warn, progress, block-complete and
 * completed handlers each take a MessageSnapshot and return a boolean.
 */
package app.download;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.IDownloadSpeed;
import com.liulishuo.filedownloader.message.MessageSnapshot;

/**
 * A single download identified by getId(). It also reports its speed through IDownloadSpeed.Lookup.
 */
public interface DownloadTask extends IDownloadSpeed.Lookup {

    int getId();

    boolean isAlive();

    void start3();

    void reset();

    Throwable getError();

    byte getStatus();

    boolean pause();

    long getSoFarBytes();

    long getTotalBytes();

    interface Starter {

        void start();
    }

    interface SnapshotListener {

        boolean onWarn(MessageSnapshot warn);

        boolean onProgress(MessageSnapshot progress);

        /**
         * Unlike the other handlers, this one builds a snapshot from an exception rather than
         * receiving one.
         */
        MessageSnapshot toErrorSnapshot(Throwable e);

        boolean onCompleted(MessageSnapshot completed);

        boolean onBlockComplete(MessageSnapshot blockComplete);

        BaseDownloadTask.IRunningTask getTaskHolder();
    }
}
