/*
 * An image view that draws its drawable through a matrix, fitting it into the view and letting the
 * user pan with one finger, pinch with two and toggle zoom with a double tap. Zooming goes through
 * zoomTo, which keeps the matrix scale between mMinScale (the fit scale from setFrame or
 * fitToScreen) and maxScale. Panning and pinching end in cutting, which stops the image edges
 * leaving the view and centres a side smaller than the view. A single tap calls the show/hide
 * listener 300 ms later unless a double tap clears lastTap first. Setting a new bitmap or resource
 * reruns initialize, which resets the matrix and reads the new intrinsic size.
 */
package sk.welvilor.common.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.Date;

public class ImageTouchView extends ImageView implements View.OnTouchListener {

	/**
	 * Scratch buffer reused by getValue to read single matrix entries.
	 */
	private final float[] mMatrixValues = new float[9];

	String TAG = "ScaleImageView";

	private float mScale;
	private float mMinScale;
	/**
	 * With the default of 1.0 the image is never zoomed above its intrinsic size unless
	 * setMaxScale raises the limit.
	 */
	private float maxScale = 1.0f;

	private int mWidth;
	private int mHeight;

	private int mIntrinsicWidth;
	private int mIntrinsicHeight;

	private Matrix mMatrix;

	private float mPrevDistance;
	private int mPrevMoveX;
	private int mPrevMoveY;
	private GestureDetector mDetector;

	private boolean isScaling;

	private long lastTap;

	private Context mContext;

	/**
	 * When true at the next fit, the fit is followed by a zoom toward maxScale; each fit clears it
	 * again.
	 */
	boolean blockRefresh = false;

	public ImageTouchView(Context context) {
		super(context);
		mContext = context;
		initialize();
	}

	public ImageTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initialize();
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		initialize();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		initialize();
	}

	public void setMaxScale(float maxScale) {
		this.maxScale = maxScale;
	}

	private OnClickListener onImageClick;

	public void setOnShowHideListener(OnClickListener listener) {
		onImageClick = listener;
	}

	private void initialize() {
		this.setScaleType(ScaleType.MATRIX);
		mMatrix = new Matrix();
		Drawable d = getDrawable();
		if (d != null) {
			mIntrinsicWidth = d.getIntrinsicWidth();
			mIntrinsicHeight = d.getIntrinsicHeight();
			// The touch listener is only installed when there is a drawable to size.
			setOnTouchListener(this);
		}
		mDetector = new GestureDetector(mContext,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Zeroing lastTap cancels the click that onSingleTapUp has scheduled.
						lastTap = 0;
						ImageTouchView.this.maxZoomTo((int) e.getX(),
								(int) e.getY());
						ImageTouchView.this.cutting();
						return super.onDoubleTap(e);
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						// The 300 ms delay gives a following double tap time to cancel the click;
						// the listener receives a null view.
						lastTap = (new Date()).getTime();
						if (onImageClick != null) {
							Handler h = new Handler();
							h.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (lastTap > 0)
										onImageClick.onClick(null);
								}
							}, 300);
						}

						return super.onSingleTapUp(e);
					}
				});
	}

	public void fitToScreen() {
		mMatrix.reset();

		// Fit scale: the width ratio, capped at 1 so a small image is not enlarged, replaced by
		// the height ratio when the height would overflow. E.g. a 400x300 view and an 800x1200
		// image give 0.5, then 600 > 300, so 0.25.
		mScale = ((float) mWidth) / (float) mIntrinsicWidth;
		mScale = Math.min(mScale, 1.0f);
		if (mScale * mIntrinsicHeight > mHeight) {
			mScale = ((float) mHeight) / (float) mIntrinsicHeight;
			mMatrix.postScale(mScale, mScale);
		} else {
			mMatrix.postScale(mScale, mScale);
		}

		mMatrix.postTranslate(0, 0);
		this.setImageMatrix(mMatrix);
		mMinScale = mScale;

		zoomTo(mScale, mWidth / 2, mHeight / 2);
		cutting();

		if (blockRefresh) {
			// Ratio that takes the current scale to maxScale, because zoomTo multiplies onto the
			// existing scale; e.g. current 0.25 and maxScale 1 give 4.
			mScale = maxScale / this.getScale();
			zoomTo(mScale, mWidth / 2, mHeight / 2);
		}
		blockRefresh = false;
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		// View size from the new frame edges, used by the fit here and by every later zoom and
		// clamp.
		mWidth = r - l;
		mHeight = b - t;

		mMatrix.reset();

		mScale = ((float) mWidth) / (float) mIntrinsicWidth;
		mScale = Math.min(mScale, 1.0f);

		int offX = 0;
		int offY = 0;

		if (mScale * mIntrinsicHeight > mHeight) {
			mScale = ((float) mHeight) / (float) mIntrinsicHeight;
			mMatrix.postScale(mScale, mScale);
			offX = (r - mWidth) / 2;
		} else {
			mMatrix.postScale(mScale, mScale);
			offY = (b - mHeight) / 2;
		}

		mMatrix.postTranslate(offX, offY);
		this.setImageMatrix(mMatrix);
		mMinScale = mScale;

		zoomTo(mScale, mWidth / 2, mHeight / 2);
		cutting();

		if (blockRefresh) {
			mScale = maxScale / this.getScale();
			zoomTo(mScale, mWidth / 2, mHeight / 2);
		}
		blockRefresh = false;

		return super.setFrame(l, t, r, b);
	}

	protected float getValue(Matrix matrix, int whichValue) {
		matrix.getValues(mMatrixValues);
		return mMatrixValues[whichValue];
	}

	protected float getScale() {
		// Only the x scale is read; zoomTo always scales both axes equally, so it also stands for
		// y.
		return getValue(mMatrix, Matrix.MSCALE_X);
	}

	public float getTranslateX() {
		return getValue(mMatrix, Matrix.MTRANS_X);
	}

	protected float getTranslateY() {
		return getValue(mMatrix, Matrix.MTRANS_Y);
	}

	protected void maxZoomTo(int x, int y) {
		// Toggles the zoom: more than 0.1 above the fit scale goes back to fit, otherwise it zooms
		// to maxScale. E.g. fit 0.25 and current 0.3 differ by 0.05, so it zooms to max.
		if (mMinScale != getScale() && getScale() - mMinScale > 0.1f)
			zoomTo(mMinScale / getScale(), x, y);
		else
			zoomTo(maxScale / getScale(), x, y);
	}

	public void zoomTo(float scale, int x, int y) {
		// A step that would go below the fit scale, or an enlarging step that would pass maxScale,
		// is rejected whole rather than clamped to the limit.
		if (getScale() * scale < mMinScale) {
			return;
		} else if (scale >= 1 && getScale() * scale > maxScale) {
			return;
		}

		mMatrix.postScale(scale, scale);
		// Scaling about the origin and then shifting by half the growth keeps the view centre
		// fixed; the next two shifts bring the point (x, y) to the view centre.
		mMatrix.postTranslate(-(mWidth * scale - mWidth) / 2,
				-(mHeight * scale - mHeight) / 2);

		float dx = (x - mWidth / 2) * scale;
		mMatrix.postTranslate(-dx, 0f);

		float dy = (y - mHeight / 2) * scale;
		mMatrix.postTranslate(0f, -dy);
		this.setImageMatrix(mMatrix);
	}

	public void cutting() {

		// Size of the image as drawn at the current scale.
		int width = (int) (mIntrinsicWidth * getScale());
		int height = (int) (mIntrinsicHeight * getScale());

		// The image's left edge may not be right of the view's left edge, and its right edge may
		// not be left of the view's right edge; e.g. an image 1000 wide in a 400 view allows x
		// translations from -600 to 0.
		if (getTranslateX() < -(width - mWidth)) {
			mMatrix.postTranslate(-(getTranslateX() + width - mWidth), 0);
		}

		if (getTranslateX() > 0) {
			mMatrix.postTranslate(-getTranslateX(), 0);
		}

		if (getTranslateY() < -(height - mHeight)) {
			mMatrix.postTranslate(0, -(getTranslateY() + height - mHeight));
		}

		if (getTranslateY() > 0) {
			mMatrix.postTranslate(0, -getTranslateY());
		}

		// For an image narrower than the view, the checks above leave the x translation at 0, so
		// adding half the gap centres it; e.g. 300 in 400 gives 50.
		if (width < mWidth) {
			mMatrix.postTranslate((mWidth - width) / 2, 0);
		}

		if (height < mHeight) {
			mMatrix.postTranslate(0, (mHeight - height) / 2);
		}
		this.setImageMatrix(mMatrix);
	}

	private float distance(float x0, float x1, float y0, float y1) {
		float x = x0 - x1;
		float y = y0 - y1;
		return (float) Math.sqrt(x * x + y * y);
	}

	private float dispDistance() {
		// The view diagonal, used to make a pinch step relative to the view size.
		return (float) Math.sqrt(mWidth * mWidth + mHeight * mHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events the gesture detector reports as handled go no further.
		if (mDetector.onTouchEvent(event))
			return true;
		int touchCount = event.getPointerCount();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_2_DOWN:
			// A second finger records the starting finger distance and starts scaling; a single
			// finger records the pan start position.
			if (touchCount >= 2) {
				float distance = distance(event.getX(0), event.getX(1),
						event.getY(0), event.getY(1));
				mPrevDistance = distance;
				isScaling = true;
			} else if (touchCount < 2) {
				mPrevMoveX = (int) event.getX();
				mPrevMoveY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_2_UP:
			// Scaling ends once at most one pointer remains; a release never pans or zooms.
			if (event.getPointerCount() <= 1) {
				isScaling = false;
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			break;
		default:
			return true;
		}

		if (touchCount >= 2 && isScaling) {
			float distance = distance(event.getX(0), event.getX(1),
					event.getY(0), event.getY(1));
			// Pinch step: the change in finger distance as a fraction of the view diagonal,
			// squared around 1. E.g. fingers spreading 50 px on a 500 px diagonal give 1.1
			// squared, 1.21, applied about the view centre.
			float delta = (distance - mPrevDistance) / dispDistance();
			mPrevDistance = distance;
			float scale = 1 + delta;
			scale = scale * scale;
			zoomTo(scale, mWidth / 2, mHeight / 2);
			cutting();
		} else if (!isScaling) {
			// Pan: the finger movement since the last event shifts the matrix directly, and
			// cutting then pulls the edges back into bounds.
			int moveX = mPrevMoveX - (int) event.getX();
			int moveY = mPrevMoveY - (int) event.getY();
			mPrevMoveX = (int) event.getX();
			mPrevMoveY = (int) event.getY();
			mMatrix.postTranslate(-moveX, -moveY);
			cutting();
		}
		return true;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// Passes the event to the inherited ImageView handling, not to this class's onTouchEvent.
		return super.onTouchEvent(event);
	}
}
