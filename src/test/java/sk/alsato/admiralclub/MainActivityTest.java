/*
 * Checks which of MainActivity's three panels the start shows, based on the state of the stored
 * card. panels returns the visible panel ids as one string, so each assertion proves exactly one
 * panel is shown. storeCard replaces all cards with a single card of the given state before each
 * launch. The test also checks that the splash closes after one second of main-looper time and
 * that recreating the activity opens no new dialog.
 */
package sk.alsato.admiralclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import sk.alsato.admiralclub.controller.MainActivity;
import sk.alsato.admiralclub.entity.Card;
import sk.alsato.admiralclub.storage.CardStorage;

/** The start shows the splash, then the one panel that the first stored card asks for. */
public class MainActivityTest extends AppTestBase {

    private static String panels(MainActivity main) {
        return (visible(main, R.id.main_panel_register) ? "register " : "")
                + (visible(main, R.id.main_panel_card) ? "card " : "")
                + (visible(main, R.id.main_panel_coupon) ? "coupon " : "");
    }

    private static void storeCard(int state) {
        CardStorage store = new CardStorage();
        // Deleting first makes this card the first and only one in storage.
        store.deleteCards();
        Card card = new Card();
        card.setCardId(7);
        card.setCode("2900000000070");
        card.setCodeType(AppData.CODE_TYPE1);
        card.setState(state);
        store.insertCard(card);
    }

    @Test
    public void startShowsTheSplashForASecondThenThePanelOfTheFirstCard() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        // The splash must still be showing right after setup and gone once one second of
        // main-looper time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(splash.isShowing());
        assertEquals("register ", panels(main.get()));

        // A card in the register state gives the card panel, and an active card gives the coupon
        // panel.
        storeCard(Card.CardStateRegister);
        assertEquals("card ", panels(launch().get()));

        storeCard(Card.CardStateActive);
        main = launch();
        assertEquals("coupon ", panels(main.get()));

        // Comparing the latest dialog before and after recreate shows that the restart from saved
        // state shows no second splash.
        Dialog last = ShadowDialog.getLatestDialog();
        main.recreate();
        assertEquals(last, ShadowDialog.getLatestDialog());
        assertEquals("coupon ", panels(main.get()));
    }
}
