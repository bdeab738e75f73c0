/*
 * Declares storing a FileDownloadModel and finding a download id by url and path hash.
 */
package app.download;

import com.liulishuo.filedownloader.model.FileDownloadModel;

public interface ModelStore {

    boolean insert(FileDownloadModel model);

    int getIdByUrl(final String url, int pathHashCode);
}
