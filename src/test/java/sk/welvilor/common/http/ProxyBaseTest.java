/*
 * Checks ProxyBase's two listener interfaces and its error dialog. A ServisProxy call is started
 * by name, and both listeners registered on it are expected to receive the same method name, state
 * and data; the first listener also receives the call's UUID. The dialog tests run under
 * Robolectric, reading the newest AlertDialog through its shadow and pressing its button.
 */
package sk.welvilor.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import sk.alsato.admiralclub.AppTestBase;
import sk.alsato.admiralclub.R;
import sk.alsato.admiralclub.storage.ServisProxy;

/** ProxyBase runs a named call off the main thread and hands its result to both listeners. */
public class ProxyBaseTest extends AppTestBase {

    @Test
    public void bothListenersGetTheResultOrErrorWithTheMethodName() {
        ServisProxy proxy = new ServisProxy();
        List<String> got = new ArrayList<>();
        List<UUID> ids = new ArrayList<>();
        proxy.setProxyAsynchListener((method, id, count, state, data) -> {
            got.add("1 " + method + " " + state + " " + data);
            ids.add(id);
        });
        proxy.setProxyAsynchListener2((method, id, result) -> got.add("2 " + method + " " + result.state + " " + result.data));

        UUID id = proxy.DownloadHtmlContentAsynch(stub.url("/info/3.1"));
        // Both listeners run asynchronously, so the test waits until each has added its line.
        waitFor(() -> got.size() == 2);
        assertTrue(got.get(0), got.get(0).startsWith("1 DownloadHtmlContent 0 <html>"));
        assertTrue(got.get(1), got.get(1).startsWith("2 DownloadHtmlContent 0 <html>"));
        // The UUID returned when the call starts must equal the id given to the first listener,
        // which is how a caller matches results to requests.
        assertEquals(id, ids.get(0));

        got.clear();
        // An unknown method name is expected to reach both listeners as method "Error", state 0
        // and the name as data, not as an exception.
        proxy.executeProxyMethod("NoSuchMethod");
        waitFor(() -> got.size() == 2);
        assertEquals("1 Error 0 NoSuchMethod", got.get(0));
        assertEquals("2 Error 0 NoSuchMethod", got.get(1));
    }

    @Test
    public void communicationErrorTellsOfflineFromFailedAndCanCloseTheScreen() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        new ProxyBase().showComminicationError(activity, true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error_communication), message(dialog));
        assertEquals(activity.getString(R.string.title_error), shadowOf(dialog).getTitle().toString());
        ok(dialog);
        assertTrue(activity.isFinishing());

        activity = Robolectric.setupActivity(Activity.class);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new ProxyBase().showComminicationError(activity, false, R.string.title_info, R.string.NewVersionApp, R.string.btn_ok, "sk");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.NewVersionApp), message(dialog));
        assertEquals(activity.getString(R.string.title_info), shadowOf(dialog).getTitle().toString());
        assertEquals("sk", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        ok(dialog);
        assertFalse(activity.isFinishing());
    }
}
