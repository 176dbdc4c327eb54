package sk.welvilor.common.controls;

/**
 * Told by ExtScrollView whether its content is at the left and at the right edge.
 */
public interface ExtScrollViewScrollChangeListener {
	void onScrollChanged(boolean atLeftEnd, boolean atRightEnd);
}
