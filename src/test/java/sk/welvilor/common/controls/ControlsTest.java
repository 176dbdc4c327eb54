/*
 * Tests three custom views in a plain activity whose layout starts with an EditText that takes
 * focus first, so controls added later start unfocused. ClearableEditText must show its clear icon
 * only while focused and holding text, clear on a tap over the icon, and track edits against
 * accepted text. ExtScrollView must report whether it is at its left and right edges after layout,
 * scrolling and a content change. ImageTouchView must fit an 800 by 400 bitmap into a 400 by 400
 * view, toggle zoom on a double tap, and pass a single tap to its listener only after 400 ms of
 * looper time.
 */
package sk.welvilor.common.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** ClearableEditText, ExtScrollView and the zoom of ImageTouchView. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    private Activity activity;
    private LinearLayout screen;

    @Before
    public void screen() {
        activity = Robolectric.setupActivity(Activity.class);
        screen = new LinearLayout(activity);
        screen.addView(new EditText(activity)); // holds the focus first
        activity.setContentView(screen);
    }

    /**
     * Callers set the event time, so taps can be spaced closely enough for a double tap or far
     * enough apart to stay separate.
     */
    private static MotionEvent event(int action, long time, float x, float y) {
        return MotionEvent.obtain(0, time, action, x, y, 0);
    }

    @Test
    public void clearableEditTextShowsItsIconWhileFocusedClearsAndRollsBack() {
        ClearableEditText edit = new ClearableEditText(activity);
        screen.addView(edit);
        // At 400 wide the right-hand icon lies near x 400, where the icon tap below lands.
        edit.layout(0, 0, 400, 80);
        List<String> cleared = new ArrayList<>();
        edit.setListener(() -> cleared.add(edit.getText().toString()));
        edit.setText("abc");
        // Index 2 of getCompoundDrawables is the right drawable; without focus it is null.
        assertNull(edit.getCompoundDrawables()[2]);

        edit.requestFocus();
        assertNotNull(edit.getCompoundDrawables()[2]);
        edit.append("d");
        // The appended "d" marks the text changed against "abc"; rollbackText restores "abc" and
        // clears the flag.
        assertTrue(edit.isTextChanged());
        edit.rollbackText();
        assertEquals("abc", edit.getText().toString());
        assertFalse(edit.isTextChanged());

        edit.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 0, 10, 40)); // on the text: nothing
        assertEquals("abc", edit.getText().toString());
        edit.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 0, 395, 40)); // on the icon
        // The icon tap calls the listener once, empties the text and removes the icon, even though
        // the field still has focus.
        assertEquals(1, cleared.size());
        assertEquals("", edit.getText().toString());
        assertNull(edit.getCompoundDrawables()[2]);

        edit.setText("x");
        // acceptText makes "x" the new baseline, so it no longer counts as changed. Moving focus
        // back to the first field hides the icon.
        edit.acceptText();
        screen.getChildAt(0).requestFocus();
        assertNull(edit.getCompoundDrawables()[2]);
        assertFalse(edit.isTextChanged());
    }

    @Test
    public void extScrollViewTellsItsEdges() {
        ExtScrollView scroll = new ExtScrollView(activity);
        View content = new View(activity);
        scroll.addView(content);
        List<String> edges = new ArrayList<>();
        // On each change the listener gets whether the view is at the left edge and whether it is
        // at the right edge.
        scroll.setOnExtScrollViewScrollChangeListener((left, right) -> edges.add(left + "/" + right));
        scroll.layout(0, 0, 400, 100);
        content.layout(0, 0, 1000, 100);
        scroll.repaintScrollPosition();
        scroll.scrollTo(300, 0);
        scroll.scrollTo(600, 0);
        content.layout(0, 0, 300, 100);
        scroll.repaintScrollPosition();
        // A 400-wide view over 1000-wide content is at the left edge at 0 and at neither edge at
        // 300. At 600 its end reaches 1000, so it is at the right edge. Once the content shrinks
        // to 300, it fits and both edges hold.
        assertEquals("[true/false, false/false, false/true, true/true]", edges.toString());
    }

    @Test
    public void imageTouchViewDoubleTapZoomsInAndOutAndASingleTapShowsOrHides() {
        ImageTouchView image = new ImageTouchView(activity);
        image.setImageBitmap(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888));
        screen.addView(image);
        image.layout(0, 0, 400, 400);
        // An 800 by 400 bitmap in a 400 by 400 view fits at scale 0.5, limited by the width.
        assertEquals(0.5f, image.getScale(), 0.001f);
        List<View> showHide = new ArrayList<>();
        image.setOnShowHideListener(showHide::add);

        // Two taps 100 ms apart at the centre form a double tap, which zooms to 1. The next pair
        // zooms back to the fitting 0.5.
        image.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1000, 200, 200));
        image.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1050, 200, 200));
        image.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1150, 200, 200));
        image.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1200, 200, 200));
        assertEquals(1f, image.getScale(), 0.001f);

        image.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 2000, 200, 200));
        image.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 2050, 200, 200));
        image.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 2150, 200, 200));
        image.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 2200, 200, 200));
        assertEquals(0.5f, image.getScale(), 0.001f);
        // Waiting 400 ms gives a pending single tap time to be reported; none is.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(showHide.isEmpty()); // a double tap only zooms

        // A lone tap reports nothing at once and reaches the listener only after the wait, once it
        // can no longer start a double tap.
        image.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 3000, 200, 200));
        image.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 3050, 200, 200));
        assertTrue(showHide.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1, showHide.size());
    }
}
