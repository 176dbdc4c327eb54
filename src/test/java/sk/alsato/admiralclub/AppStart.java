/*
 * Manual run of the app under Robolectric. It starts the stub service on the port named in the
 * service URL setting and launches MainActivity. It then advances the main looper by one second
 * and prints the title and the visible text of the main screen. The stub is stopped in finally,
 * even when the launch throws.
 */
package sk.alsato.admiralclub;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.nio.file.Paths;
import java.time.Duration;

import sk.alsato.admiralclub.controller.MainActivity;
import stub.ServiceStub;

/**
 * Starts the app as it runs here (README): the stub service on the port the settings name, then
 * the launcher activity under Robolectric; prints what the main screen shows.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Walks the view tree depth first at one indent. Image buttons print their content
     * description, text views print their text (buttons too, since Button extends TextView), and
     * groups recurse into their children. A view that is not visible hides its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ImageButton) {
            System.out.println(indent + "[" + view.getContentDescription() + "] (image button)");
        } else if (view instanceof TextView) {
            System.out.println(indent + "[" + ((TextView) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }

    @Test
    public void start() throws Exception {
        // The port comes from the setting's URL, so the app reaches the stub without AppData being
        // changed.
        int port = new URL(RuntimeEnvironment.getApplication().getString(R.string.setting_service_url)).getPort();
        ServiceStub service = new ServiceStub(port, ServiceStub.KEY, Paths.get(ServiceStub.VOUCHERS));
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            System.out.println("Service stub at " + service.url("/Service.asmx"));
            System.out.println("Splash shown, then after a second the main screen:");
            // Robolectric's main looper runs posted work only when idled, so this simulated second
            // lets the delayed switch from the splash to the main screen happen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("  title: " + main.getSupportActionBar().getTitle());
            print(main.findViewById(android.R.id.content), "  ");
        } finally {
            service.stop();
        }
    }
}
