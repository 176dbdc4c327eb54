/*
 * Downloads an image from a URL into a Bitmap and can resize it. downloadBitmap first decodes at
 * full size through downloadBitmapOriginalSize. If that runs out of memory, it retries with
 * downloadBitmapScaledSize, which opens the URL twice: once to read the bounds and once to decode
 * a subsampled image aimed at 800x800. The result is then fitted to the requested box by
 * ImgUtils.scaleBitmap or to a height by scaleBitmapHeight, and both recycle the input when they
 * replace it.
 */
package sk.welvilor.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageDownloader {

    /**
     * Returns null when the URL is malformed or reading fails, and an OutOfMemoryError during the
     * retry is not caught. Width and height both above 0 fit the box, width 0 with a positive
     * height scales to that height, and anything else returns the decoded size, e.g. width 300
     * with height 0.
     */
    public static Bitmap downloadBitmap(String url, int width, int height) {
        try {
            // The lowered priority stays on the calling thread after this method returns.
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY - 1);
            Bitmap bitmap = null;
            System.gc();
            try {
                bitmap = downloadBitmapOriginalSize(url);
            } catch (OutOfMemoryError e) {
                // Collecting again before the retry lets memory held by the failed full-size
                // allocation be reclaimed first.
                System.gc();
                bitmap = downloadBitmapScaledSize(url);
            }
            if (bitmap != null && width > 0 && height > 0) {
                return ImgUtils.scaleBitmap(bitmap, width, height);
            } else if (bitmap != null && width == 0 && height > 0){
                return scaleBitmapHeight(bitmap, height);
            } else {
                return bitmap;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Scales to desiredHeight and keeps the aspect ratio, e.g. 400x300 to height 150 gives a
     * factor of 0.5 and 200x150. The input bitmap is recycled if a new bitmap replaces it, so
     * callers must use only the returned one.
     */
    public static Bitmap scaleBitmapHeight(Bitmap bitmap, int desiredHeight) {
        double bitmapHeight = bitmap.getHeight();
        double bitmapWidth = bitmap.getWidth();
        double scaleFactor;
        // bitmapHeight is a double, so this is not integer division, e.g. 150 / 300.0 = 0.5; the
        // int casts below truncate, so 333 wide gives 166.
        scaleFactor = desiredHeight / bitmapHeight;

        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap,
                (int) (bitmapWidth * scaleFactor),
                (int) (bitmapHeight * scaleFactor), true);
        if (resizedBitmap != bitmap) bitmap.recycle();
        return resizedBitmap;
    }

    /**
     * decodeStream returns null for content it cannot decode. The cast expects URL.getContent to
     * yield an InputStream. The finally block closes the stream even if decoding throws.
     */
    public static Bitmap downloadBitmapOriginalSize(String url) throws MalformedURLException, IOException {
        InputStream in = (InputStream) new URL(url).getContent();
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            if (null != in) {
                in.close();
            }
        }
    }

    /**
     * The bounds-only pass consumes the first stream, so a second connection is opened for the
     * real decode, e.g. 3200x2400 gives ratios 4 and 3, sample size 4, about 800x600.
     */
    public static Bitmap downloadBitmapScaledSize(String url) throws MalformedURLException, IOException {
        InputStream in = (InputStream) new URL(url).getContent();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Calculate inSampleSize
            BitmapFactory.decodeStream(in, null, options);
            if (null != in) {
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
            if (null != in) {
                in.close();
            }
        }
    }
}
