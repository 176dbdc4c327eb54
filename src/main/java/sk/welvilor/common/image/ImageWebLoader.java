/*
 * Loads images for views in the background, with an in-memory cache in front. displayImage shows a
 * cached bitmap at once, or else queues a PhotosLoader on a four-thread pool. The loader downloads
 * through ImageDownloader, caches the result and posts a BitmapDisplayer to the UI thread. Before
 * the download, after it and before display, the view's current URL is compared with the photo's,
 * so a view reused for another image is left alone.
 */
package sk.welvilor.common.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageWebLoader {

    /**
     * Created on the first getInstance call, with no synchronization around the check.
     */
    private static ImageWebLoader instance;

    public static ImageWebLoader getInstance() {
        if (null == instance) {
            instance = new ImageWebLoader();
        }
        return instance;
    }

    private ExecutorService executorService =  Executors.newFixedThreadPool(4);
    private IImageCache imageCache = new ImageMemoryCache();
    private ImageWebLoader() {}

    public void displayImage( PhotoToLoad photo) {
        // Even a cache hit goes through runOnUiThread, which runs it at once when the caller is
        // already on the UI thread.
        Bitmap bitmap = imageCache.get(photo.getUniqueKey());
        if (bitmap != null) {
            BitmapDisplayer bd = new BitmapDisplayer(bitmap, photo);
            ((Activity) photo.imageView.getContext()).runOnUiThread(bd);
        } else {
            queuePhoto(photo);
        }
    }

    public void clearCache() {
        imageCache.clear();
    }

    private void queuePhoto(PhotoToLoad photo) {
        executorService.submit(new PhotosLoader(photo));
    }

    /**
     * A view counts as reused once it no longer reports this URL as current; a missing view counts
     * as not reused.
     */
    private boolean imageViewReused(PhotoToLoad photoToLoad) {
        if (photoToLoad.imageView != null ) {
            return !photoToLoad.imageView.isCurrentImageUrl(photoToLoad.url);
        }
        return false;
    }


    class PhotosLoader implements Runnable {
        PhotoToLoad photoToLoad;

        PhotosLoader(PhotoToLoad photoToLoad) {
            this.photoToLoad = photoToLoad;
        }
        @Override
        public void run() {
            if (imageViewReused(photoToLoad)) {
                return;
            }
            // download and keep in the cache
            Bitmap bmp = ImageDownloader.downloadBitmap(photoToLoad.url, photoToLoad.width, photoToLoad.height);
            // Failed downloads are not cached, so a later displayImage tries again; the displayer
            // still runs to hide the progress bar.
            if (bmp!=null) {
                imageCache.put(photoToLoad.getUniqueKey(), bmp);
            }
            if (imageViewReused(photoToLoad)) {
                return;
            }
            BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad);
            ((Activity) photoToLoad.imageView.getContext()).runOnUiThread(bd);
        }
    }

    //Used to display bitmap in the UI thread
    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        PhotoToLoad photoToLoad;
        public BitmapDisplayer(Bitmap b, PhotoToLoad p) {
            bitmap = b;
            photoToLoad = p;
        }

        public void run() {
            if (imageViewReused(photoToLoad)) {
                return;
            }
            // A null bitmap leaves the view's existing image but still hides the progress bar.
            if (bitmap != null) {
                photoToLoad.imageView.setImageBitmap(bitmap);
            }
            if (null!=photoToLoad.progressBar)  {
                photoToLoad.progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }


}
