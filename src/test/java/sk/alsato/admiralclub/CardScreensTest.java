/*
 * Robolectric tests of the card screens against the stub service. Each test starts as a fresh
 * install and registers a card from the main screen. It then drives activation, the card screen
 * and the full-size barcode screen by tapping views and building the next started activity by
 * hand. Barcodes are checked by decoding the shown image with zxing, and card state is read
 * straight from CardStorage.
 */
package sk.alsato.admiralclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import sk.alsato.admiralclub.controller.CardActivateActivity;
import sk.alsato.admiralclub.controller.CardActivity;
import sk.alsato.admiralclub.controller.CardEanActivity;
import sk.alsato.admiralclub.controller.MainActivity;
import sk.alsato.admiralclub.entity.Card;
import sk.alsato.admiralclub.storage.CardStorage;

/** The card screens: activation, the card and its full-size barcode. */
public class CardScreensTest extends AppTestBase {

    /**
     * The activate screen shows the registered code as text and as a barcode. Activating shows a
     * success alert and stores the active state at once. The screen finishes with RESULT_OK only
     * after the alert's button is pressed.
     */
    @Test
    public void activateTurnsTheRegisteredCardActiveAndMainShowsCoupons() throws Exception {
        ActivityController<MainActivity> main = launch();
        String code = register(main.get());
        tap(main.get().findViewById(R.id.main_btn_card));
        CardActivateActivity activate = next(main.get(), CardActivateActivity.class).get();
        assertEquals(code, ((TextView) activate.findViewById(R.id.card_activate_ean_code)).getText().toString());
        assertEquals(code, decode((ImageView) activate.findViewById(R.id.card_activate_ean)));

        tap(activate.findViewById(R.id.card_activate_activate));
        AlertDialog done = waitForAlert(null);
        assertEquals(string(R.string.CardDetail_ActivateCardSuccessful), message(done));
        assertEquals(Card.CardStateActive, new CardStorage().getFirstCards().getState());
        assertFalse(activate.isFinishing());
        ok(done);
        assertTrue(activate.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activate).getResultCode());

        // Pausing and resuming main stands in for returning from the closed screen, and the panel
        // checks depend on that resume.
        backTo(main);
        assertTrue(visible(main.get(), R.id.main_panel_coupon));
        assertFalse(visible(main.get(), R.id.main_panel_card));
    }

    /**
     * Only local storage forgets the activation, so the stub service still holds it. A second
     * activation must show the refusal text, keep the screen open and leave the stored state at
     * register.
     */
    @Test
    public void theServerRefusesASecondActivation() {
        MainActivity main = launch().get();
        register(main);
        tap(main.findViewById(R.id.main_btn_card));
        CardActivateActivity activate = next(main, CardActivateActivity.class).get();
        tap(activate.findViewById(R.id.card_activate_activate));
        ok(waitForAlert(null));

        // the app forgets the activation; the server remembers it
        Card card = new CardStorage().getFirstCards();
        card.setState(Card.CardStateRegister);
        new CardStorage().updateCard(card);
        activate = Robolectric.buildActivity(CardActivateActivity.class).setup().get();
        assertTrue(visible(activate, R.id.card_activate_activate));
        // The earlier success alert is still the latest one, so the wait must look for a different
        // dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tap(activate.findViewById(R.id.card_activate_activate));
        AlertDialog refused = waitForAlert(before);
        assertEquals(string(R.string.CardDetail_ActivateCardDisable2), message(refused));
        assertFalse(activate.isFinishing());
        assertEquals(Card.CardStateRegister, new CardStorage().getFirstCards().getState());
    }

    /**
     * The card is made active straight in storage, not through the service, and main is resumed to
     * take it up. The full-size screen must show the same code under the card title and set window
     * brightness to 1.0, the maximum.
     */
    @Test
    public void showCardAndTapItsBarcodeForTheFullSizeCode() throws Exception {
        ActivityController<MainActivity> main = launch();
        String code = register(main.get());
        Card card = new CardStorage().getFirstCards();
        card.setState(Card.CardStateActive);
        new CardStorage().updateCard(card);
        backTo(main);

        tap(main.get().findViewById(R.id.main_btn_show_card));
        CardActivity cardScreen = next(main.get(), CardActivity.class).get();
        assertEquals(code, ((TextView) cardScreen.findViewById(R.id.card_activate_ean_code)).getText().toString());
        assertEquals(code, decode((ImageView) cardScreen.findViewById(R.id.card_activate_ean)));

        tap(cardScreen.findViewById(R.id.card_activate_ean_panel));
        CardEanActivity ean = next(cardScreen, CardEanActivity.class).get();
        assertEquals(code, ((TextView) ean.findViewById(R.id.card_ean_code)).getText().toString());
        assertEquals(code, decode((ImageView) ean.findViewById(R.id.card_ean_ean)));
        assertEquals(string(R.string.title_card), ean.getSupportActionBar().getTitle().toString());
        assertEquals(1.0f, ean.getWindow().getAttributes().screenBrightness, 0f);
    }

    /**
     * Opened from the activate screen, the full-size barcode uses the title_card_ean title instead
     * of title_card.
     */
    @Test
    public void theActivateScreensBarcodeOpensTheFullSizeCodeUnderItsOwnTitle() throws Exception {
        MainActivity main = launch().get();
        String code = register(main);
        CardActivateActivity activate = Robolectric.buildActivity(CardActivateActivity.class).setup().get();
        tap(activate.findViewById(R.id.card_activate_ean_panel));
        CardEanActivity ean = next(activate, CardEanActivity.class).get();
        assertEquals(code, decode((ImageView) ean.findViewById(R.id.card_ean_ean)));
        assertEquals(string(R.string.title_card_ean), ean.getSupportActionBar().getTitle().toString());
    }

    /**
     * The launch still runs so the settings and database exist. With no stored card, both card
     * screens finish during setup.
     */
    @Test
    public void withoutACardTheCardScreensClose() {
        launch();
        assertTrue(Robolectric.buildActivity(CardActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(CardActivateActivity.class).setup().get().isFinishing());
    }
}
