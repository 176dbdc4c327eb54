package sk.welvilor.common.image;

import android.graphics.Bitmap;

/**
 * Bitmaps kept under a key; get returns null for a miss.
 */
public interface IImageCache {
    Bitmap get(String key);

    void put(String key, Bitmap bitmap);

    void clear();
}
