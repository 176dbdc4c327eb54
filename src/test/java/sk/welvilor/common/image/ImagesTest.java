/*
 * Tests the image download and caching classes against a JDK HttpServer that serves one 80x40 PNG
 * for every path and counts each request. Those counts tell a cache hit from a new download.
 * Bitmaps are scaled to a requested height or box, are cached in memory under a key and in files,
 * and are shown through ImageWebView, either alone or on the pages of ImagePagerViewAdapter. Each
 * test gets a fresh server and activity from the @Before method, and @After stops the server.
 */
package sk.welvilor.common.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import sk.alsato.admiralclub.AppTestBase;
import sk.alsato.admiralclub.R;
import sk.welvilor.common.controls.ImageWebView;

/** Images downloaded from a local server, cached in memory and in files, and paged. */
public class ImagesTest extends AppTestBase {

    private HttpServer images;
    /**
     * The encoded PNG is kept so that the handler and the content-resolver suppliers serve the
     * same bytes.
     */
    private final ByteArrayOutputStream png = new ByteArrayOutputStream();
    /**
     * The handler runs on the server's own thread, hence the atomic counter; the tests compare it
     * after waiting on the main thread.
     */
    private final AtomicInteger downloads = new AtomicInteger();
    private FragmentActivity activity;

    @Before
    public void serveAPicture() throws Exception {
        // A new TYPE_INT_RGB image is all black; only its size matters, and its 2:1 ratio makes
        // the scaled sizes easy to check.
        ImageIO.write(new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/", exchange -> {
            downloads.incrementAndGet();
            // Android's URL.getContent gives a stream for any type; the JVM only for unknown ones
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        images.start();
        activity = Robolectric.setupActivity(FragmentActivity.class);
    }

    @After
    public void stopServing() {
        images.stop(0);
    }

    private String url(String name) {
        return "http://localhost:" + images.getAddress().getPort() + "/" + name;
    }

    @Test
    public void imageWebViewShowsTheDownloadAndServesTheSameKeyFromTheCache() {
        ImageWebView first = new ImageWebView(activity);
        ProgressBar progress = new ProgressBar(activity);
        // The progress bar is shown during the download and hidden when the image is set; "list"
        // is the key under which the result is cached.
        first.downloadImg(url("a.png"), progress, "list");
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> progress.getVisibility() == View.INVISIBLE);
        assertEquals(80, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());

        ImageWebView second = new ImageWebView(activity);
        // Even with expectedImageHeight 20, the same URL under key "list" gives the cached
        // 80-pixel bitmap, and the counter stays at 1, so the cached entry is reused without
        // rescaling.
        second.expectedImageHeight = 20;
        second.downloadImg(url("a.png"), null, "list");
        // A cache hit needs no network, so running the main looper's pending work is enough to see
        // the drawable set.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(80, ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth());
        assertEquals(1, downloads.get());

        ImageWebView small = new ImageWebView(activity);
        small.expectedImageHeight = 20;
        // Under key "thumb" the image is fetched again (count 2) and scaled to height 20; 80x40
        // keeps its ratio, so it becomes 40x20.
        small.downloadImg(url("a.png"), null, "thumb");
        waitFor(() -> ((BitmapDrawable) small.getDrawable()).getBitmap() != null);
        assertEquals(40, ((BitmapDrawable) small.getDrawable()).getBitmap().getWidth());
        assertEquals(2, downloads.get());
    }

    @Test
    public void aDownloadedFileIsReadBackScaledAndCachedInFiles() throws Exception {
        File file = new File(activity.getCacheDir(), "b.png");
        assertTrue(ImageFileDownloader.downloadBitmap(url("b.png"), 40, 40, file));
        // Decoding to fit a 20x20 box keeps the 2:1 ratio, so the 80x40 picture becomes 20x10.
        Bitmap scaled = ImgUtils.decodeFile(activity, file.getPath(), 20, 20, false);
        assertEquals(20, scaled.getWidth());
        assertEquals(10, scaled.getHeight());
        // For a 1600x1200 source and an 800x800 target, the sample size is expected to be 2.
        assertEquals(2, ImgUtils.calculateInSampleSize(optionsOf(1600, 1200), 800, 800));

        ImageFileCache cache = new ImageFileCache();
        cache.put("b", scaled);
        assertEquals(20, cache.get("b").getWidth());
        cache.clear();
        assertNull(cache.get("b"));
        assertFalse(ImageFileDownloader.downloadBitmap(url("b.png").replace("http", "nohttp"), 0, 0, file));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as on a device: what is no picture decodes to null
    public void aDecodedUriClosesItsStreamsAndAFileThatIsNoPictureGivesNoBitmap() throws Exception {
        Uri uri = Uri.parse("content://pictures/c.png");
        AtomicInteger open = new AtomicInteger();
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            open.incrementAndGet();
            return new ByteArrayInputStream(png.toByteArray()) {
                @Override
                public void close() {
                    open.decrementAndGet();
                }
            };
        });
        assertEquals(40, ImgUtils.decodeUri(activity, uri, 40, 40, false).getWidth());
        assertEquals(40, ImgUtils.decodeUri(activity, uri, 40, 40, true, true, false).getWidth());
        assertEquals(0, open.get());
        Uri text = Uri.parse("content://pictures/notes.txt");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(text, () -> new ByteArrayInputStream("no picture".getBytes()));
        // Bytes that are not an image are expected to give null, which is why this test uses
        // native graphics.
        assertNull(ImgUtils.decodeUri(activity, text, 20, 20, true));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as on a device: no copy when the size stays
    public void aBitmapAlreadyAtTheAskedSizeIsReturnedUnrecycled() {
        // An int array of 80 * 40 zero pixels gives an 80x40 bitmap without decoding anything.
        Bitmap image = Bitmap.createBitmap(new int[80 * 40], 80, 40, Bitmap.Config.ARGB_8888);
        // 80x40 already fits an 80x80 box, and a height of 40 already matches, so each call must
        // return the same object.
        assertSame(image, ImgUtils.scaleBitmap(image, 80, 80, false));
        assertSame(image, ImageDownloader.scaleBitmapHeight(image, 40));
        assertSame(image, ImageFileDownloader.scaleBitmapHeight(image, 40));
        assertFalse(image.isRecycled());
        // Scaling into 40x40 gives 40x20, a new bitmap, and the original is expected to be
        // recycled; for that reason this check comes after the identity checks above.
        assertEquals(40, ImgUtils.scaleBitmap(image, 40, 40, false).getWidth());
        assertTrue(image.isRecycled());
    }

    /**
     * Fills only the bounds that a decode with inJustDecodeBounds would report, which is all
     * calculateInSampleSize is given here.
     */
    private static BitmapFactory.Options optionsOf(int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return options;
    }

    @Test
    public void thePagerHasAPagePerUrlShowingItsImage() {
        ViewPager pager = new ViewPager(activity);
        // The pager adds page fragments to its own view, which needs an id; setContentView
        // attaches it so the fragment manager can find that view.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        ImagePagerViewAdapter adapter = new ImagePagerViewAdapter(activity.getSupportFragmentManager(),
                new ArrayList<>(Arrays.asList(url("c.png"), url("d.png"))), 0, 120);
        pager.setAdapter(adapter);
        assertEquals(2, adapter.getCount());
        shadowOf(Looper.getMainLooper()).idle();

        View page = pager.getChildAt(0);
        assertEquals(120, page.findViewById(R.id.item_panel).getLayoutParams().height);
        ProgressBar progress = page.findViewById(R.id.item_image_pb);
        waitFor(() -> progress.getVisibility() == View.INVISIBLE);
        ImageWebView image = page.findViewById(R.id.item_image);
        // The 80x40 picture is expected at a height of 120, which keeps the ratio with a width of
        // 240.
        assertEquals(120, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
    }
}
