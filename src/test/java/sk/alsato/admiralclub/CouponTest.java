/*
 * Robolectric tests of getting a coupon by scanning a voucher's QR code, and of the coupon screen.
 * Each test activates a card through the screens, then drives the real scanner activity. It feeds
 * a synthetic frame to the scanner view's camera and hands the scanner's result back to the main
 * screen with receiveResult, because Robolectric does not return activity results by itself.
 * Outcomes are read from the alerts shown, the coupon screen's views and CouponStorage.
 */
package sk.alsato.admiralclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Scanner;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import sk.alsato.admiralclub.controller.CardActivateActivity;
import sk.alsato.admiralclub.controller.CouponActivity;
import sk.alsato.admiralclub.controller.MainActivity;
import sk.alsato.admiralclub.controller.ScannerFragmentActivity;
import sk.alsato.admiralclub.entity.Coupon;
import sk.alsato.admiralclub.storage.CardStorage;
import sk.alsato.admiralclub.storage.CouponStorage;

/** A coupon for a voucher's QR code, and the coupon screen. */
public class CouponTest extends AppTestBase {

    /** Registers and activates a card through the screens. */
    private static ActivityController<MainActivity> activeCard() {
        ActivityController<MainActivity> main = launch();
        register(main.get());
        tap(main.get().findViewById(R.id.main_btn_card));
        CardActivateActivity activate = next(main.get(), CardActivateActivity.class).get();
        tap(activate.findViewById(R.id.card_activate_activate));
        ok(waitForAlert(null));
        backTo(main);
        // With the camera granted, a later tap on new coupon starts the scanner instead of asking
        // for the permission.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return main;
    }

    /** A 640x480 NV21 preview frame showing the QR code of text. */
    private static byte[] frame(String text) throws Exception {
        // The 400x400 QR matrix is placed at offset 120,40 in the frame, so it covers x 120 to 519
        // and y 40 to 439.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        // NV21 is a 640x480 luminance plane of 307200 bytes followed by interleaved chroma of half
        // that size, 460800 bytes in all. Filling with 128 makes the chroma neutral, and the loop
        // writes only the luminance plane.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                boolean black = x >= 120 && x < 520 && y >= 40 && y < 440 && qr.get(x - 120, y - 40);
                // Luminance 0 is black and 255 is white. The cast is needed because Java bytes are
                // signed.
                nv21[y * 640 + x] = black ? 0 : (byte) 255;
            }
        }
        return nv21;
    }

    /** Taps "new coupon", shows the QR code to the scanner's camera and hands its result back. */
    private static void scan(MainActivity main, String text) throws Exception {
        tap(main.findViewById(R.id.main_btn_new_coupon));
        // The request is only peeked, so next can still take it. receiveResult later needs this
        // intent to match the result to the request code it was started with.
        Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
        ScannerFragmentActivity scanner = next(main, ScannerFragmentActivity.class).get();
        ZXingScannerView view = (ZXingScannerView) scanner.getSupportFragmentManager()
                .findFragmentById(R.id.scanner_fragment).getView();
        // The scanner view keeps its camera in a private field. Reflection reaches it so the
        // shadow camera can hand the frame to the preview callback as a real camera would.
        Field field = ZXingScannerView.class.getDeclaredField("camera");
        field.setAccessible(true);
        shadowOf((Camera) field.get(view)).invokePreviewCallback(frame(text));
        // waitFor keeps idling the main looper, for up to 15 seconds, until the scanner has set
        // its result and finished.
        waitFor(scanner::isFinishing);
        ShadowActivity shadow = shadowOf(scanner);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        shadowOf(main).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
    }

    private static CouponActivity waitForCouponScreen(MainActivity main) {
        // The coupon screen starts only after the service answers, so the test first waits until
        // main has started some activity.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return next(main, CouponActivity.class).get();
    }

    /**
     * First the permission path: with the camera denied, tapping new coupon asks under request
     * code 50001. Answering granted reruns the action and starts the scanner for result under
     * 10011. Then the scanned voucher must be stored as a value coupon worth 5 EUR, shown with its
     * barcode, and the loading dialog must be closed.
     */
    @Test
    public void aScannedFreeVoucherBecomesTheStoredCouponAndIsShown() throws Exception {
        ActivityController<MainActivity> main = activeCard();
        shadowOf((Application) RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        tap(main.get().findViewById(R.id.main_btn_new_coupon));
        ShadowActivity.PermissionsRequest asked = shadowOf(main.get()).getLastRequestedPermission();
        assertEquals(50001, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Robolectric records the permission request as a started activity with this action, and
        // taking it here keeps it from being mistaken for the scanner.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main.get()).getNextStartedActivity().getAction());
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not answer permission requests, so the granted answer is delivered by
        // hand.
        main.get().onRequestPermissionsResult(50001, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(10011, shadowOf(main.get()).peekNextStartedActivityForResult().requestCode);
        // The scanner intent is taken here so that the scan helper's own tap is the next started
        // activity.
        shadowOf(main.get()).getNextStartedActivity();

        scan(main.get(), "VOUCHER-0001");
        CouponActivity screen = waitForCouponScreen(main.get());
        Coupon coupon = new CouponStorage().getUsageCoupon();
        assertEquals(Coupon.CouponTypeValue, coupon.getTypeId());
        assertEquals("5 EUR", ((TextView) screen.findViewById(R.id.coupon_value)).getText().toString());
        assertEquals(coupon.getCode(), ((TextView) screen.findViewById(R.id.coupon_ean_code)).getText().toString());
        assertEquals(coupon.getCode(), decode((ImageView) screen.findViewById(R.id.coupon_ean)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the same card scans the same voucher again: its coupon is shown once more
        scan(main.get(), "VOUCHER-0001");
        waitForCouponScreen(main.get());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The repeat scan must not store a second coupon.
        assertEquals(1, new CouponStorage().getCoupons(null).size());
    }

    /**
     * In the stub service a voucher stays tied to the card that took it. After the local card is
     * deleted and a new one activated, the same voucher is refused and no coupon is stored. A
     * stored visit coupon from another voucher must survive a later refused scan.
     */
    @Test
    public void aVoucherTakenByAnotherCardIsRefused() throws Exception {
        ActivityController<MainActivity> main = activeCard();
        scan(main.get(), "VOUCHER-0002");
        waitForCouponScreen(main.get());

        // another card, on the same phone
        new CardStorage().deleteCards();
        backTo(main);
        // A new main screen is launched, which registers and activates a second card with the
        // service.
        main = activeCard();
        scan(main.get(), "VOUCHER-0002");
        assertEquals(string(R.string.Home_CouponDisable), message(waitForAlert(null)));
        assertNull(new CouponStorage().getUsageCoupon());

        // a visit coupon (type 2) stays stored when a used voucher is scanned
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        scan(main.get(), "VOUCHER-0003");
        waitForCouponScreen(main.get());
        scan(main.get(), "VOUCHER-0002");
        assertEquals(string(R.string.Home_CouponDisable), message(waitForAlert(before)));
        assertEquals(Coupon.CouponTypeVisit, new CouponStorage().getUsageCoupon().getTypeId());
    }

    /**
     * A local HTTP server answers the coupon request with State 0 and a coupon that holds only a
     * server time, and every other call with State 4. The app must replace its loading dialog with
     * the communication error and store no coupon.
     */
    @Test
    public void anUnexpectedCouponAnswerClosesTheLoadingDialogWithTheCommunicationError() throws Exception {
        ActivityController<MainActivity> main = activeCard();
        // a service that offers the voucher, then answers GetCoupon with a state the app has no branch for
        HttpServer service = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        service.createContext("/", exchange -> {
            // The \A delimiter makes next return the whole request body up to end of input.
            String call = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            // Calls are told apart by whether the body contains a RequestCoupon element, and each
            // JSON answer is wrapped in a ResultJSON element of a small XML reply.
            String json = call.contains("<RequestCoupon ") ? "{\"State\":0,\"Coupon\":{\"ServerTime\":\"2026-01-01T00:00:00\"}}" : "{\"State\":4}";
            byte[] reply = ("<r><ResultJSON>" + json + "</ResultJSON></r>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        service.start();
        // AppData is static, so this address holds for the rest of the test, and the next test's
        // launch points it back to the stub.
        AppData.ServiceUrl = "http://localhost:" + service.getAddress().getPort() + "/";
        try {
            scan(main.get(), "VOUCHER-0001");
            // Right after the scan, the latest dialog is the loading one, which must be closed
            // once the error shows.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            assertEquals(string(R.string.error_communication), message(waitForAlert(null)));
            assertFalse(loading.isShowing());
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            service.stop(0);
        }
        assertNull(new CouponStorage().getUsageCoupon());
    }

    /**
     * A code the stub service doesn't know gets the invalid-code alert. An empty CODE result is
     * handed back without a scanner, and no new dialog may appear, not even a loading one.
     */
    @Test
    public void anUnknownCodeIsInvalidAndAnEmptyOneIsNotSent() throws Exception {
        ActivityController<MainActivity> main = activeCard();
        scan(main.get(), "NOT-A-VOUCHER");
        AlertDialog invalid = waitForAlert(null);
        assertEquals(string(R.string.Home_ScanCodeNotValid), message(invalid));
        ok(invalid);

        // Counting every shown dialog also catches a loading dialog that opens and closes quickly.
        int dialogs = ShadowDialog.getShownDialogs().size();
        tap(main.get().findViewById(R.id.main_btn_new_coupon));
        // The permission is already granted, so the tap starts the scanner for result, and its
        // intent carries the request code the result is matched with.
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        shadowOf(main.get()).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("CODE", ""));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertNull(new CouponStorage().getUsageCoupon());
    }

    /**
     * With nothing stored, the coupon screen hides its panel, shows CouponNotExist2 and finishes
     * after OK. A coupon inserted straight into storage must then be shown with its value and
     * barcode.
     */
    @Test
    public void showCouponShowsTheStoredCouponOrClosesWhenThereIsNone() throws Exception {
        ActivityController<MainActivity> main = activeCard();
        tap(main.get().findViewById(R.id.main_btn_show_coupon));
        CouponActivity none = next(main.get(), CouponActivity.class).get();
        assertFalse(visible(none, R.id.coupon_main_panel));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.CouponDetail_CouponNotExist2), message(dialog));
        ok(dialog);
        assertTrue(none.isFinishing());

        Coupon coupon = new Coupon();
        // 2800000000998 has 13 digits and a valid EAN-13 check digit: 2+24+9+27 = 62 over the
        // first twelve, and (10 - 2) % 10 = 8. This lets zxing both draw and read it.
        coupon.setCode("2800000000998");
        coupon.setCodeType(AppData.CODE_TYPE1);
        coupon.setValue("7 EUR");
        coupon.setSatet(Coupon.CouponStateRegister);
        new CouponStorage().insertCoupon(coupon);
        tap(main.get().findViewById(R.id.main_btn_show_coupon));
        CouponActivity screen = next(main.get(), CouponActivity.class).get();
        assertEquals("7 EUR", ((TextView) screen.findViewById(R.id.coupon_value)).getText().toString());
        assertEquals("2800000000998", decode((ImageView) screen.findViewById(R.id.coupon_ean)));
    }
}
