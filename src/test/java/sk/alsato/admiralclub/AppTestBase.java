package sk.alsato.admiralclub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import sk.alsato.admiralclub.controller.MainActivity;
import sk.alsato.admiralclub.storage.CardStorage;
import sk.alsato.admiralclub.storage.DbAdapterHelper;
import stub.ServiceStub;

/**
 * Runs the app under Robolectric against the stub service, started on a free local port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ServiceStub stub;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = new ServiceStub(0, ServiceStub.KEY, Paths.get(ServiceStub.VOUCHERS));
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    @Before
    public void newInstall() {
        // each test is a fresh install with its own app data
        if (DbAdapterHelper.INSTANCE != null && DbAdapterHelper.INSTANCE.isOpen()) DbAdapterHelper.INSTANCE.close();
        DbAdapterHelper.INSTANCE = null;
    }

    /** Starts the app from its launcher, points it at the stub and waits out the splash. */
    protected static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppData.ServiceUrl = stub.url("/Service.asmx");
        AppData.InfoUrl = stub.url("/info/");
        AppData.InfoUrlBase = stub.url("/");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a new alert dialog to show after the one given (null: any). */
    protected static AlertDialog waitForAlert(AlertDialog before) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    protected static String string(int id) {
        return AppData.appContext.getString(id);
    }

    protected static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void ok(AlertDialog dialog) {
        tap(dialog.getButton(AlertDialog.BUTTON_NEUTRAL));
    }

    /** Opens the screen that the given one started last, as Android would. */
    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("not started: " + type.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Returns to the screen after the one it started has closed. */
    protected static void backTo(ActivityController<?> screen) {
        screen.pause().resume();
    }

    /** Reads the barcode an ImageView shows. */
    protected static String decode(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    /** Registers a card through the main screen, as a user would; returns its code. */
    protected static String register(MainActivity main) {
        tap(main.findViewById(R.id.main_btn_register));
        ok(waitForAlert(null));
        return new CardStorage().getFirstCards().getCode();
    }

    protected static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
