/*
 * Keeps bitmaps on disk as temporary PNG files and indexes them in memory by key. put writes the
 * file and records its absolute path only after the write succeeds. get decodes the recorded file
 * again on every call, and clear deletes every recorded file and then empties the map. The map is
 * a plain HashMap with no locking.
 */
package sk.welvilor.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class ImageFileCache  implements IImageCache{

    /**
     * Maps each key to the absolute path of its temp file; a later put for the same key replaces
     * the path.
     */
    private Map<String, String> cache = new HashMap<>();

    public ImageFileCache() {
    }

    private String getFileName(String key) {
        if (cache.containsKey(key)) {
            return cache.get(key);
        } else {
            return null;
        }
    }

    @Override
    public Bitmap get(String key) {
        try {
            // Unknown keys and empty paths return null, and decodeFile also gives null when the
            // file cannot be decoded.
            String fileName = getFileName(key);
            if (fileName == null || fileName.length() == 0) {
                return null;
            } else {
                return BitmapFactory.decodeFile(fileName);
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void put(String key, Bitmap bitmap) {
        try {
            // The suffix has no leading dot, so generated names end in png directly.
            final File f = File.createTempFile("imgcache", "png");
            try {
                FileOutputStream fos = new FileOutputStream(f);
                // PNG is lossless, so the quality value 90 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
                // The key is recorded only after close, so a failed write never leaves a key
                // pointing at a partial file.
                cache.put(key, f.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    f.delete();
                } catch (Exception e1) {
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void clear() {
        for (String key : cache.keySet()) {
            try {
                File f = new File(cache.get(key));
                f.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cache.clear();
    }
}
