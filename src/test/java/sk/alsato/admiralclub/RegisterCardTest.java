/*
 * Covers the register button against the service stub in four cases: success, a required version
 * above the app's, a wrong key and a stopped service. Each test taps the button on a launched
 * MainActivity and waits for the alert that ends the call. waitForAlert is given the alert already
 * seen, or null. On success, one card in the register state is stored, and the card panel appears
 * only after the alert is confirmed. Each failure shows its message and stores no card.
 */
package sk.alsato.admiralclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;

import sk.alsato.admiralclub.controller.MainActivity;
import sk.alsato.admiralclub.entity.Card;
import sk.alsato.admiralclub.storage.CardStorage;
import stub.ServiceStub;

/** The register button asks the service for a card and keeps it. */
public class RegisterCardTest extends AppTestBase {

    @Test
    public void registerStoresTheIssuedCardAndShowsTheCardPanel() {
        MainActivity main = launch().get();
        tap(main.findViewById(R.id.main_btn_register));
        Dialog loading = ShadowDialog.getLatestDialog();
        // A loading dialog covers the call and must be closed by the time the result alert
        // appears.
        assertTrue(loading.isShowing());

        AlertDialog done = waitForAlert(null);
        assertFalse(loading.isShowing());
        assertEquals(string(R.string.Home_RegisterCardSuccessful), message(done));
        Card card = new CardStorage().getFirstCards();
        assertEquals(Card.CardStateRegister, card.getState());
        assertEquals(13, card.getCode().length());
        assertEquals(AppData.CODE_TYPE1, card.getCodeType());

        // The register panel stays visible while the success alert is open; only confirming it
        // with ok switches to the card panel.
        assertTrue(visible(main, R.id.main_panel_register));
        ok(done);
        assertFalse(visible(main, R.id.main_panel_register));
        assertTrue(visible(main, R.id.main_panel_card));
    }

    @Test
    public void anOutdatedAppIsToldToUpdate() {
        MainActivity main = launch().get();
        // With the stub's minimum version at 2, the app is told to update. finally puts 1 back so
        // other tests can register.
        stub.minVersion = 2;
        try {
            tap(main.findViewById(R.id.main_btn_register));
            assertEquals(string(R.string.NewVersionApp), message(waitForAlert(null)));
        } finally {
            stub.minVersion = 1;
        }
        assertNull(new CardStorage().getFirstCards());
    }

    @Test
    public void aRefusedOrUnansweredCallShowsTheCommunicationError() throws Exception {
        MainActivity main = launch().get();
        // A wrong service key gets the call refused, and the refusal shows the same communication
        // error as a service that never answers.
        AppData.ServiceKey = "wrong key";
        tap(main.findViewById(R.id.main_btn_register));
        AlertDialog refused = waitForAlert(null);
        assertEquals(string(R.string.error_communication), message(refused));
        ok(refused);

        // Pointing ServiceUrl at a stopped stub makes the second tap reach no service at all; the
        // key is reset so only the missing answer is tested.
        ServiceStub stopped = new ServiceStub(0, ServiceStub.KEY, Paths.get(ServiceStub.VOUCHERS));
        stopped.stop();
        AppData.ServiceKey = ServiceStub.KEY;
        AppData.ServiceUrl = stopped.url("/Service.asmx");
        tap(main.findViewById(R.id.main_btn_register));
        // The refused alert is passed so the wait looks for a different alert from the second
        // call.
        assertEquals(string(R.string.error_communication), message(waitForAlert(refused)));
        assertNull(new CardStorage().getFirstCards());
    }
}
