/*
 * Drives the information screen from the main screen and inspects the last HTML its WebView
 * received through loadDataWithBaseURL. openInfo taps the info button, takes the started
 * InfoActivity and waits until some page has been loaded. One test expects the server's page for
 * the current version under the info base URL. The other expects the bundled asset page with the
 * version filled in.
 */
package sk.alsato.admiralclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Paths;

import sk.alsato.admiralclub.controller.InfoActivity;
import sk.alsato.admiralclub.controller.MainActivity;
import stub.ServiceStub;

/** The information screen shows the page from the server, or the bundled one. */
public class InfoTest extends AppTestBase {

    private static ShadowWebView.LoadDataWithBaseURL openInfo() {
        MainActivity main = launch().get();
        tap(main.findViewById(R.id.main_btn_info));
        InfoActivity info = next(main, InfoActivity.class).get();
        ShadowWebView web = shadowOf((WebView) info.findViewById(R.id.information_about));
        waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
        return web.getLastLoadDataWithBaseURL();
    }

    @Test
    public void infoShowsThePageDownloadedForThisVersion() {
        ShadowWebView.LoadDataWithBaseURL page = openInfo();
        assertTrue(page.data, page.data.contains("Online information for version " + AppData.Version));
        assertEquals(AppData.InfoUrlBase, page.baseUrl);
    }

    @Test
    public void withoutTheServerInfoShowsTheBundledPageWithTheVersion() throws Exception {
        ServiceStub running = stub;
        // A new stub that is stopped at once leaves the field pointing at a service that gives no
        // answer. The running stub is restored in finally, so later tests still reach it.
        stub = new ServiceStub(0, ServiceStub.KEY, Paths.get(ServiceStub.VOUCHERS));
        stub.stop();
        try {
            ShadowWebView.LoadDataWithBaseURL page = openInfo();
            // The trailing '<' requires markup right after the version, so a longer version that
            // merely starts with it would not pass.
            assertTrue(page.data, page.data.contains("Version " + AppData.Version + "<"));
            assertEquals("file:///android_asset/", page.baseUrl);
        } finally {
            stub = running;
        }
    }
}
