/*
 * Integer codes for download kinds, with -1 as the undefined kind; the nested annotation is
 * retained only in source.
 */
package com.syvonex.player.core.presentation.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface DownloadType {
    int HD_DOWNLOAD = 0;
    int PANO_DOWNLOAD = 1;
    int HIGHLIGHT_DOWNLOAD = 2;
    int UNDEFINED_DOWNLOAD = -1;

    @Retention(RetentionPolicy.SOURCE)
    @interface DownloadTypeInterface {}
}
