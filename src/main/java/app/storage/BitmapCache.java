package app.storage;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.HashMap;

import app.util.DialogSizeConverter;
import app.util.MemoryUnit;

public class BitmapCache extends LruCache<String,Bitmap> {

    /**
     * Separate string map: its entries do not count against maxSize and are not evicted along with
     * the bitmaps.
     */
    private final HashMap<String,String> values = new HashMap<>();

    public BitmapCache(int maxSize) {
        super(maxSize);
    }

    /**
     * Create a cache and allocate some proportion of the available memory to it
     *
     * @param am Current activity manager.
     * @return The allocated cache.
     */
    public static BitmapCache createForDevice(ActivityManager am) {
        int memClass = am.getMemoryClass();
        // The budget is one eighth of the memory class converted to bytes, so a memory class of 64
        // MB gives an 8 MB cache.
        return new BitmapCache(DialogSizeConverter.INSTANCE.toInt(MemoryUnit.MEGABYTES.toBytes(memClass)) / 8);
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
        // Putting the same bitmap back under its key must not recycle it. Only a replaced or
        // explicitly removed bitmap is recycled; an evicted one may still be displayed.
        if (oldValue != newValue) {
            if (oldValue != null && !evicted) {
                oldValue.recycle();
            }
        }
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Sizes are in bytes, the same unit as the maxSize computed in createForDevice.
        return value.getByteCount();
    }

    public String lookup(String key) {
        return values.get(key);
    }

    public void store(String key, String value) {
        values.put(key,value);
    }
}
