package app.core;

import android.app.ActivityManager;
import android.util.LruCache;

import androidx.vectordrawable.graphics.drawable.f_2;

import app.util.DialogSizeConverter;
import app.util.MemoryUnit;

public class DrawableCache extends LruCache<String, f_2> {

    public DrawableCache(int maxSize) {
        super(maxSize);
    }
    public static DrawableCache create(ActivityManager am) {
        int memoryClass = am.getMemoryClass();

        // An eighth of the memory class in bytes. A memory class of 256 MB gives 268,435,456 / 8 =
        // 33,554,432.
        int cacheSize =
                DialogSizeConverter
                        .INSTANCE
                        .toInt(MemoryUnit.MEGABYTES.toBytes(memoryClass)) / 8;

        return new DrawableCache(cacheSize);
    }

    @Override
    protected int sizeOf(String key, f_2 value) {
        return value.getIntrinsicHeight() * value.getIntrinsicHeight();
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, f_2 oldValue, f_2 newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
    }
}
