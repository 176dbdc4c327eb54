/*
 * Decodes images at reduced size and fits bitmaps into a box. The decode methods first read the
 * bounds with inJustDecodeBounds, then get a sample size from calculateInSampleSize and decode
 * again. They can finish with scaleBitmap to reach the exact box. scaleBitmap keeps the aspect
 * ratio and recycles its input when it creates a new bitmap, so callers must keep only the
 * returned one.
 */
package sk.welvilor.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImgUtils {
    /**
     * Always allows upscaling, so a 200x100 bitmap in a 400x400 box becomes 400x200.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        return scaleBitmap(bitmap,wantedWidth,  wantedHeight, true);
    }
    /**
     * Fits the bitmap inside the box using the smaller factor, e.g. 1000x500 into 400x400 gives
     * min(0.8, 0.4) = 0.4 and 400x200. With upscale false and a factor above 1, the original is
     * returned untouched. Otherwise it is recycled if a new bitmap replaces it.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight, boolean upscale) {
        double bitmapHeight = bitmap.getHeight();
        double bitmapWidth = bitmap.getWidth();
        double scaleFactor;
        scaleFactor = Math.min(wantedHeight / bitmapHeight, wantedWidth / bitmapWidth);
        if (upscale || scaleFactor<=1) {
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap,
                    (int) (bitmapWidth * scaleFactor),
                    (int) (bitmapHeight * scaleFactor), true);
            // createScaledBitmap can return the same object when the size is unchanged, so
            // recycling only a different result keeps the returned bitmap usable.
            if (resizedBitmap != bitmap) bitmap.recycle();
            return resizedBitmap;
        } else {
            return bitmap;
        }
    }

    /**
     * Opens the URI twice, once for bounds and once for pixels. With withRotateFromSize, a
     * portrait box for a landscape image is swapped, e.g. 600x800 for a 4000x3000 photo becomes
     * 800x600. Ratios 5 and 5 give sample size 5. returnByScale adds 1, making it 6, so the decode
     * comes out smaller than the box and scaleBitmap then enlarges it to fit.
     */
    public static Bitmap decodeUri(Context context,  Uri bitmapUri, int width, int height, boolean returnByScale,boolean upscale, boolean withRotateFromSize) throws FileNotFoundException {
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        decodeStream(context, bitmapUri, bmOptions);
        if (withRotateFromSize && width<height && bmOptions.outWidth>bmOptions.outHeight) {
            int temp = height;
            height = width;
            width = temp;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = ImgUtils.calculateInSampleSize(bmOptions, width, height) + (returnByScale ? 1 : 0);
        Bitmap bitmap = decodeStream(context, bitmapUri, options);
        return (returnByScale && bitmap != null) ? ImgUtils.scaleBitmap(bitmap, width, height, upscale) : bitmap;
    }
    /**
     * Same flow without the rotation swap, and with upscaling always allowed in the final
     * scaleBitmap.
     */
    public static Bitmap decodeUri(Context context,  Uri bitmapUri, int width, int height, boolean returnByScale) throws FileNotFoundException {
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        decodeStream(context, bitmapUri, bmOptions);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = ImgUtils.calculateInSampleSize(bmOptions, width, height) + (returnByScale ? 1 : 0);
        Bitmap bitmap = decodeStream(context, bitmapUri, options);
        return (returnByScale && bitmap != null) ? ImgUtils.scaleBitmap(bitmap, width, height) : bitmap;
    }
    /**
     * Decodes the URI's stream with the options and closes the stream.
     */
    private static Bitmap decodeStream(Context context, Uri bitmapUri, BitmapFactory.Options options) throws FileNotFoundException {
        // A URI that cannot be opened throws FileNotFoundException out to the decodeUri callers.
        InputStream stream = context.getContentResolver().openInputStream(bitmapUri);
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Same bounds-then-decode flow on a file path; returnByScale adds 1 to the sample size and
     * then scales to the box, with upscaling allowed.
     */
    public static Bitmap decodeFile(Context context, String filePath, int width, int height, boolean returnByScale) throws FileNotFoundException {
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bmOptions);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = ImgUtils.calculateInSampleSize(bmOptions, width, height) + (returnByScale ? 1 : 0);
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        return (returnByScale && bitmap != null) ? ImgUtils.scaleBitmap(bitmap, width, height) : bitmap;
    }
    /**
     * Returns 1 unless the image is larger than the request in either dimension. Otherwise it
     * returns the larger rounded ratio, e.g. 2000x1500 against 800x800 gives round(2.5)=3 and
     * round(1.875)=2, so 3. Because of rounding, one side can end up below the request. A zero
     * request turns its ratio into Integer.MAX_VALUE.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int inSampleSize = 1;
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // Choose the largest ratio as inSampleSize value.
            inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
        }

        return inSampleSize;
    }
}
