/*
 * Downloads an image from a URL, resizes it and writes it to a given file, then reports success as
 * a boolean. The decode path matches ImageDownloader: a full-size decode first, then a subsampled
 * retry aimed at 800x800 after an OutOfMemoryError, then box fitting or height scaling. The
 * encoder is picked from the file name: PNG when the name ends in .png in any case, JPEG
 * otherwise, both at quality 100.
 */
package sk.welvilor.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class ImageFileDownloader {

    /**
     * Returns true only once the file is written and closed. A null decode, a malformed URL, a
     * read failure or a write failure each give false. file is touched only when a bitmap was
     * decoded.
     */
    public static boolean downloadBitmap(String url, int width, int height, File file) {
        try {
            Bitmap bitmap;
            System.gc();
            try {
                bitmap = downloadBitmapOriginalSize(url);
            } catch (OutOfMemoryError e) {
                System.gc();
                bitmap = downloadBitmapScaledSize(url);
            }
            // Both dimensions positive fit the box, width 0 with a positive height scales to that
            // height, and any other pair keeps the decoded size.
            if (bitmap != null && width > 0 && height > 0) {
                bitmap = ImgUtils.scaleBitmap(bitmap, width, height);
            } else if (bitmap != null && width == 0 && height > 0){
                bitmap = scaleBitmapHeight(bitmap, height);
            }
            boolean saved = false;
            if (null!=bitmap) {
                String fileName = file.getName();
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    // Locale.US keeps the upper-casing independent of the device locale, so names
                    // like a.Png and a.PNG both choose PNG.
                    if (fileName.toUpperCase(Locale.US).endsWith(".PNG")) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    }
                    fos.flush();
                    fos.close();
                    saved = true;
                    // The bitmap is not returned, so recycling frees its pixels once the file
                    // holds the image.
                    bitmap.recycle();
                    System.gc();
                } catch (Exception e) {
                }
            }
            return saved;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Keeps the aspect ratio, e.g. 400x300 to height 150 gives 200x150.
     * The input is recycled if a new bitmap replaces it.
     */
    public static Bitmap scaleBitmapHeight(Bitmap bitmap, int desiredHeight) {
        double bitmapHeight = bitmap.getHeight();
        double bitmapWidth = bitmap.getWidth();
        double scaleFactor;
        // bitmapHeight is a double, so e.g. 150 / 300.0 = 0.5, and the int casts below truncate
        // fractional sizes.
        scaleFactor = desiredHeight / bitmapHeight;

        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap,
                (int) (bitmapWidth * scaleFactor),
                (int) (bitmapHeight * scaleFactor), true);
        if (resizedBitmap != bitmap) bitmap.recycle();
        return resizedBitmap;
    }

    public static Bitmap downloadBitmapOriginalSize(String url) throws MalformedURLException, IOException {
        InputStream in = (InputStream) new URL(url).getContent();
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            if (null!=in) {
                in.close();
            }
        }
    }

    public static Bitmap downloadBitmapScaledSize(String url) throws MalformedURLException, IOException {
        // The bounds-only decode consumes this stream, so the URL is opened again for the
        // subsampled ARGB_8888 decode.
        InputStream in = (InputStream) new URL(url).getContent();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Calculate inSampleSize
            BitmapFactory.decodeStream(in, null, options);
            if (null!=in) {
                // Nulling the reference keeps the finally block from closing this stream again if
                // reopening throws.
                in.close();
                in = null;
            }

            in = (InputStream) new URL(url).getContent();

            options.inSampleSize = ImgUtils.calculateInSampleSize(options, 800, 800);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (null!=in) {
                in.close();
            }
        }
    }
}
