package sk.alsato.admiralclub;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws codes as barcodes with zxing.
 */
public class BarcodeHelper {

    /**
     * Draws code into imageView as a barcode of codeType (a zxing BarcodeFormat name such as
     * EAN_13), at least width x height pixels. A code that the type can't hold throws
     * WriterException.
     */
    public static void generateEAN(String code, ImageView imageView, int width, int height, String codeType) throws WriterException {
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(code, BarcodeFormat.valueOf(codeType), width, height);
        } catch (IllegalArgumentException e) {
            // a code or type the format can't draw (wrong length or check digit, unknown type)
            throw new WriterException(e);
        }
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        imageView.setImageBitmap(bitmap);
    }
}
