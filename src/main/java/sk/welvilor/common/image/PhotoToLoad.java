package sk.welvilor.common.image;

import android.widget.ProgressBar;

import sk.welvilor.common.controls.ImageWebView;

/**
 * One image request: where to fetch it, which view shows it and at what size.
 */
public class PhotoToLoad {
    public String url;
    public String key;
    public ImageWebView imageView;
    public ProgressBar progressBar;
    public int width;
    public int height;

    public PhotoToLoad(String url, String key, ImageWebView imageView, ProgressBar progressBar, int width, int height) {
        this.url = url;
        this.key = key;
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.width = width;
        this.height = height;
    }

    /**
     * The same URL under another key (another size) is another image.
     */
    public String getUniqueKey() {
        return key + "|" + url;
    }
}
