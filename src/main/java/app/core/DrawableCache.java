/*
 * Caches vector drawables by string key, with a budget of one eighth of the app's memory class
 * converted to bytes. Each entry is weighed by its intrinsic pixel area rather than by byte count.
 */
package app.core;

import android.app.ActivityManager;
import android.util.LruCache;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.util.DialogSizeConverter;
import app.util.MemoryUnit;

public class DrawableCache extends LruCache<String, VectorDrawableCompat> {

    public DrawableCache(int maxSize) {
        super(maxSize);
    }
    public static DrawableCache create(ActivityManager am) {
        int memoryClass = am.getMemoryClass();

        // The memory class is converted to bytes, narrowed to an int and divided by 8. That yields
        // one eighth of the per-app heap limit.
        int cacheSize =
                DialogSizeConverter
                        .INSTANCE
                        .toInt(MemoryUnit.MEGABYTES.toBytes(memoryClass)) / 8;

        return new DrawableCache(cacheSize);
    }

    @Override
    protected int sizeOf(String key, VectorDrawableCompat value) {
        // For a 24x24 drawable this gives 576. LruCache needs a non-negative value here.
        return value.getIntrinsicWidth() * value.getIntrinsicHeight();
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, VectorDrawableCompat oldValue, VectorDrawableCompat newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
    }
}
