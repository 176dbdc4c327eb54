/*
 * A horizontal scroll view that, on every scroll change, tells a listener whether the content is
 * scrolled fully to the left end and fully to the right end. repaintScrollPosition can also be
 * called directly to report the current state without a scroll.
 */
package sk.welvilor.common.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class ExtScrollView extends HorizontalScrollView {

	public ExtScrollView(Context context) {
		super(context);
	}

	public ExtScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		repaintScrollPosition();
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public void repaintScrollPosition() {
		if (_scrollListener != null) {
			// The last child is measured, so a listener must only be set once the view has a
			// child. When that child is no wider than the view, both ends count as reached.
			// Example: child 1000, view 400 and scrollX 600 give diffRight 0, so only atRightEnd
			// is true.
			View child = this.getChildAt(this.getChildCount() - 1);
			boolean atLeftEnd = true;
			boolean atRightEnd = true;
			// content is wider than the view
			if (child.getWidth() > this.getWidth()) {
				// remaining width to the right of the visible area
				int diffRight = child.getWidth()
						- (this.getWidth() + this.getScrollX());
				atRightEnd = diffRight == 0;
				atLeftEnd = this.getScrollX() == 0;
			}
			_scrollListener.onScrollChanged(atLeftEnd, atRightEnd);
		}
	}

	private ExtScrollViewScrollChangeListener _scrollListener;

	public void setOnExtScrollViewScrollChangeListener(
			ExtScrollViewScrollChangeListener listener) {
		_scrollListener = listener;
	}
}
