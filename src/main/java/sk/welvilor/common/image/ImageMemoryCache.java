/*
 * In-memory IImageCache backed by a HashMap wrapped by Collections.synchronizedMap, so each get,
 * put and clear is synchronized. Nothing is evicted, so entries stay until clear, and an absent
 * key gives null.
 */
package sk.welvilor.common.image;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps bitmaps in memory; the loader's threads share it.
 */
public class ImageMemoryCache implements IImageCache {

    private Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    @Override
    public Bitmap get(String key) {
        return cache.get(key);
    }

    @Override
    public void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    @Override
    public void clear() {
        cache.clear();
    }
}
