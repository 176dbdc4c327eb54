/*
 * An image view that records which URL it should show and hands the load, together with the
 * progress bar, key and expected size, to the shared ImageWebLoader through downloadTask.
 * downloadImg stores the request fields and shows a default image before starting the task, and
 * the task reads those fields when it runs. setBitmap ignores a bitmap whose URL differs from the
 * latest request, so a view given a new URL does not show an earlier result.
 */
package sk.welvilor.common.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;

import sk.welvilor.common.image.ImageWebLoader;
import sk.welvilor.common.image.PhotoToLoad;

public class ImageWebView extends ImageView {

	private String _imgUrl;
	private ProgressBar _progressBar;
	private String _key;

	public ImageWebView(Context context) {
		super(context);
	}

	public ImageWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setBitmap(Bitmap image, String imageUrl) {
		// imageUrl must be non-null; when no request has been made, _imgUrl is null and never
		// matches.
		if (imageUrl.equals(_imgUrl))
			setImageBitmap(image);
	}

	public boolean isCurrentImageUrl(String imageUrl) {
		return imageUrl.equals(_imgUrl);
	}

	public void downloadImg(String imgUrl, ProgressBar progressBar, String key) {
		downloadImg(imgUrl, progressBar, key, null);
	}

	public void downloadImg(String imgUrl, ProgressBar progressBar,
			String key, Bitmap defaultImg) {
		_imgUrl = imgUrl;
		_progressBar = progressBar;
		_key = key;
		// The default image is shown while loading; a null bitmap leaves the view empty.
		setImageBitmap(defaultImg);
		if (_progressBar != null)
			_progressBar.setVisibility(VISIBLE);
		Thread downloadThread = new Thread(downloadTask);
		downloadThread.setPriority(Thread.NORM_PRIORITY - 1);
		downloadThread.run();
	}

	public void downloadImg(String imgUrl, ProgressBar progressBar,
			String key, int defaultImg) {
		_imgUrl = imgUrl;
		_progressBar = progressBar;
		_key = key;
		// Same flow as the bitmap variant, with the default image given as a resource id.
		setImageResource(defaultImg);
		if (_progressBar != null)
			_progressBar.setVisibility(VISIBLE);
		Thread downloadThread = new Thread(downloadTask);
		downloadThread.setPriority(Thread.NORM_PRIORITY - 1);
		downloadThread.run();
	}

	/**
	 * Passed to PhotoToLoad when the task runs, so they must be set before downloadImg is called.
	 */
	public int expectedImageWidth;
	public int expectedImageHeight;

	Runnable downloadTask = new Runnable() {

		@Override
		public void run() {
			PhotoToLoad photo = new PhotoToLoad(_imgUrl, _key, ImageWebView.this,
					_progressBar, expectedImageWidth, expectedImageHeight);
			ImageWebLoader.getInstance().displayImage(photo);
		}
	};
}
