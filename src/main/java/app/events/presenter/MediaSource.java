/*
 * Immutable pair of a media location and a flag telling whether it is a filesystem path or a
 * remote link, with value equality over both fields and conversion to an Android Uri.
 */
package app.events.presenter;

import android.net.Uri;

import java.io.File;

public class MediaSource {

    public final String  url;
    public final boolean isLocal;

    public MediaSource(String url, boolean isLocal) {
        this.url = url;
        this.isLocal = isLocal;
    }

    public static Uri toUri(MediaSource src) {

        if (src == null || src.url == null) {
            return null;
        }

        return src.isLocal ? Uri.fromFile(new File(src.url)) : Uri.parse(src.url);
    }

    public static MediaSource local(String filePath) {
        return new MediaSource(filePath,true);
    }

    public static MediaSource remote(String link) {
        return new MediaSource(link,false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MediaSource source = (MediaSource) o;

        if (isLocal != source.isLocal) return false;
        return url != null ? url.equals(source.url) : source.url == null;

    }

    @Override
    public int hashCode() {
        // Combines the same two fields equals compares, so equal sources hash alike.
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + (isLocal ? 1 : 0);
        return result;
    }
}
