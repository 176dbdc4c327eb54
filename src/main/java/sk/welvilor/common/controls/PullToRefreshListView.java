/*
 * A ListView with a header row that starts hidden and is pulled into view when the user drags down
 * from the top of the list. The list gets a negative top padding equal to the header's measured
 * height. onTouchEvent measures the drag from the first move seen while item 0 is visible, grows
 * the header's top padding with it, and arms RELEASE_TO_REFRESH once the drag exceeds twice the
 * header height. On release at the top while armed, the state passes through REFRESHING, the
 * listener is called, and the state returns to TAP_TO_REFRESH. A move at the top is consumed here
 * unless the finger has gone back above its start point; every other event also goes to ListView.
 */
package sk.welvilor.common.controls;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sk.alsato.admiralclub.R;

public class PullToRefreshListView extends ListView {
	

    // Refresh states

    private static final int TAP_TO_REFRESH = 1;
    /**
     * RELEASE_TO_REFRESH is set only in onTouchEvent; REFRESHING is set only by prepareForRefresh.
     */
    private static final int RELEASE_TO_REFRESH = 3;
    private static final int REFRESHING = 4;

    private static final String TAG = "PullToRefreshListView";

    public interface OnRefreshListener {
        public void onRefresh();
    }

    private LayoutInflater mInflater;

    private RelativeLayout mRefreshView;
    /**
     * Holds one of the three state constants and starts at TAP_TO_REFRESH.
     */
    private int mRefreshState;

    private int mRefreshViewHeight;
    /**
     * The value -1 means no drag start point has been recorded for the current gesture.
     */
    private int mLastMotionY;

    private OnRefreshListener mOnRefreshListener;

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    } 

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

	private void init(Context context) {
		// In the layout editor nothing is inflated, so no header is added and the padding stays as
		// declared.
		if (isInEditMode()) {
			return;
		}
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mRefreshView = (RelativeLayout) mInflater.inflate(R.layout.pull_to_refresh_header, this, false);

		mRefreshState = TAP_TO_REFRESH;

		addHeaderView(mRefreshView);

		// Hide the header by shifting the list up by its measured height
		measureView(mRefreshView);
		mRefreshViewHeight = mRefreshView.getMeasuredHeight();
	    setPadding(getPaddingLeft(), mRefreshViewHeight * -1, getPaddingRight(), getPaddingBottom());
		// The header's own top padding is the base that drag offsets are added to and that is
		// restored on release.
		originalPadding = mRefreshView.getPaddingTop();
	}
    public void setTextColor(int color) {
    	TextView v = (TextView) mRefreshView.findViewById(R.id.pull_to_refresh_text);
    	v.setTextColor(color);
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }
    int originalPadding = 0;
    private int deltaY = 0;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
		final int y = (int) event.getY();
		boolean listener = false;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// Each gesture starts with no origin, no drag distance and the disarmed state.
				mLastMotionY = -1;
				deltaY = 0;
				resetHeader();
				listener = true;
				break;
			}
			case MotionEvent.ACTION_UP: {
				mRefreshView.setPadding(mRefreshView.getPaddingLeft(), 
						originalPadding, 
						mRefreshView.getPaddingRight(), 
						mRefreshView.getPaddingBottom());
				// The refresh fires only when the list is still at its top on release, e.g. a 150
				// px drag with a 60 px header, since 150 > 2 * 60.
				if (getFirstVisiblePosition() == 0 && mRefreshState == RELEASE_TO_REFRESH) {
					prepareForRefresh();
					onRefresh();
					resetHeader();
					listener = true;
				} else resetHeader();
	            listener = true;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (getFirstVisiblePosition() == 0) {
					// The first move seen at the top becomes the origin, so the drag counts from
					// where the list reached its top, not from ACTION_DOWN.
					if (mLastMotionY == -1)  mLastMotionY = y;
	                deltaY = y - mLastMotionY;
	                // Moving back above the origin clears it, disarms the state and lets ListView
	                // scroll; the next move at the top sets a new origin.
	                if (deltaY < 0) {
	                    deltaY = 0;
	                    mLastMotionY = -1;
						resetHeader();
	                    listener = true;
	                }
					Log.w("xxxx", "deltaY="+deltaY);
	                if (mRefreshState != RELEASE_TO_REFRESH && deltaY > 2*mRefreshViewHeight) {
	                	mRefreshState = RELEASE_TO_REFRESH;
	                }
	                // On API 16 and lower the header grows by the full drag; later it grows by
	                // half, e.g. a 130 px drag adds 130 or 65 px of padding.
	                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
	                	mRefreshView.setPadding(
	                			mRefreshView.getPaddingLeft(), 
	                			originalPadding+deltaY,
	                			mRefreshView.getPaddingRight(), 
	                			mRefreshView.getPaddingBottom()
	                			);
	                } else {
	                	mRefreshView.setPadding(
	                			mRefreshView.getPaddingLeft(), 
	                			originalPadding+deltaY/2,
	                			mRefreshView.getPaddingRight(), 
	                			mRefreshView.getPaddingBottom()
	                			);
	                }
				} else {
					// Once item 0 scrolls out of view the drag is abandoned: the origin is
					// dropped, an armed state is cleared and the header padding is restored.
					mLastMotionY = -1;
					if (mRefreshState == RELEASE_TO_REFRESH) {
						Log.w("RESET2", "deltaY="+deltaY);
						resetHeader();	
					}
					mRefreshView.setPadding(mRefreshView.getPaddingLeft(), 
							originalPadding, 
							mRefreshView.getPaddingRight(), 
							mRefreshView.getPaddingBottom());
		            listener = true;
				}
				break;
			}
			default: {
				listener = true;
				break;
			}
		}
		if (listener) return super.onTouchEvent(event);
		else return true;
    }

	private void resetHeader() {
		if (mRefreshState != TAP_TO_REFRESH) {
			mRefreshState = TAP_TO_REFRESH;
		}
	}

    /**
     * Height is exact when the layout params give a positive height; otherwise it is unspecified,
     * so the header reports its natural content height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    public void prepareForRefresh() {
        mRefreshState = REFRESHING;
    }

    public void onRefresh() {
        Log.d(TAG, "onRefresh");

        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }
    }

    
    public void onRefreshComplete(CharSequence lastUpdated) {

    }
    /**
     * Disarms the header and redraws the rows when the header's bottom edge lies below the list's
     * top.
     */
    public void onRefreshComplete() {
        Log.d(TAG, "onRefreshComplete");
        resetHeader();
        if (mRefreshView.getBottom() > 0) invalidateViews();
    }
}
