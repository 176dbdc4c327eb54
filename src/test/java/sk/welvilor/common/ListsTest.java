/*
 * Tests the paging list models ModelBaseList and ModelBaseListNoRefresh against a five-row service
 * with two rows per page. Each subclass records every page number it is asked for. In the reply it
 * sets the total to 5, refreshes the adapter, closes the progress dialog and clears loading. The
 * tests wire the list view, item list and adapter by hand, call onResume and drain the main looper
 * with settle. The refresh model must reload from page one only when the pull is longer than twice
 * the header height. The other model must go on paging only while its list is shown.
 */
package sk.welvilor.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sk.welvilor.common.controls.PullToRefreshListView;

/** Pull-to-refresh and paged list models. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /** The reply of a service that has five rows, two a page, arriving on the main thread. */
    static void answer(int page, List<String> items, Runnable done) {
        // Posting the reply puts it on a later main-looper turn, so nothing arrives until the
        // looper runs.
        new Handler(Looper.getMainLooper()).post(() -> {
            // Page p adds rows (p-1)*2 up to but not including min(5, 2p): page 1 gives rows 0 and
            // 1, page 2 rows 2 and 3, page 3 only row 4, and page 4 gives nothing.
            for (int i = (page - 1) * 2; i < Math.min(5, page * 2); i++) items.add("row " + i);
            done.run();
        });
    }

    /** A list screen over that service. */
    static class Rows extends ModelBaseList<String> {
        /**
         * The page numbers in the order loadItems was called, compared as a string by the tests.
         */
        final List<Integer> pages = new ArrayList<>();

        Rows(Activity activity) {
            super(activity);
        }

        @Override
        public void loadItems() {
            // pageNumber is read when the request is made, so the list records the page that was
            // asked for.
            pages.add(pageNumber);
            answer(pageNumber, items, () -> {
                // These steps end the load: the total becomes 5, the list is redrawn, the dialog
                // goes away and loading is cleared.
                maxItemsCount = 5;
                itemAdapter.notifyDataSetChanged();
                progress.dismiss();
                loading = false;
            });
        }
    }

    static class RowsNoRefresh extends ModelBaseListNoRefresh<String> {
        final List<Integer> pages = new ArrayList<>();

        RowsNoRefresh(Activity activity) {
            super(activity);
        }

        @Override
        public void loadItems() {
            pages.add(pageNumber);
            answer(pageNumber, items, () -> {
                maxItemsCount = 5;
                itemAdapter.notifyDataSetChanged();
                progress.dismiss();
                loading = false;
            });
        }
    }

    private static void settle() {
        // Ten steps of 50 ms let each posted reply and any load it triggers run in turn.
        for (int i = 0; i < 10; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * A press at y 5, a move in place, a move down by distance and a release, all at one x, make a
     * vertical drag of that length.
     */
    private static void pull(PullToRefreshListView list, int distance) {
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 5, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, 5 + distance, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, 5 + distance, 0));
        settle();
    }

    @Test
    public void pullingPastTwiceTheHeaderReloadsFromPageOneAndScrollingLoadsTheNextPages() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Rows model = new Rows(activity);
        model.itemList = new PullToRefreshListView(activity);
        activity.setContentView(model.itemList);
        model.items = new ArrayList<>();
        model.initList(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, model.items));
        model.onResume();
        settle();
        // Pages 1 and 2 fill four rows and page 3 adds the fifth; at five items no fourth page is
        // asked for.
        assertEquals("[1, 2, 3]", model.pages.toString());
        assertEquals(5, model.items.size());

        // The list's negative top padding, negated, is taken as the header height.
        int header = -model.itemList.getPaddingTop();
        // A pull of exactly twice the header changes nothing. Ten pixels more reloads pages 1 to
        // 3, and the count stays 5, so the reload replaced the rows instead of adding to them.
        pull(model.itemList, 2 * header);
        assertEquals("[1, 2, 3]", model.pages.toString());
        pull(model.itemList, 2 * header + 10);
        assertEquals("[1, 2, 3, 1, 2, 3]", model.pages.toString());
        assertEquals(5, model.items.size());
    }

    @Test
    public void theListWithoutRefreshPagesOnlyWhileShown() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RowsNoRefresh model = new RowsNoRefresh(activity);
        model.itemList = new ListView(activity);
        activity.setContentView(model.itemList);
        model.items = new ArrayList<>();
        model.initList(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, model.items));
        // Hidden before onResume, the list still gets page 1 but no further page. It gets more
        // only once it is visible and laid out again.
        model.itemList.setVisibility(View.INVISIBLE);
        model.onResume();
        settle();
        assertEquals("[1]", model.pages.toString());

        model.itemList.setVisibility(View.VISIBLE);
        model.itemList.requestLayout();
        settle();
        assertEquals("[1, 2, 3]", model.pages.toString());
    }
}
