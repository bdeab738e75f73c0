/*
 * Contract for turning a bitmap into another, with its cache key.
 */
package app.image;

import android.graphics.Bitmap;

public interface BitmapTransformation {

    Bitmap transform(Bitmap image);

    String getCacheKey();
}
