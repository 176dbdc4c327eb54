/*
 * Drives the card activation screen. On each resume bindItem loads the first card from
 * CardStorage, closing the screen when there is none, shows its code and barcode, and shows the
 * activate button only while the card is in the register state. Tapping the barcode panel opens
 * CardEanActivity; tapping activate opens a loading dialog and starts an asynchronous ActivateCard
 * call through ServisProxy, keeping the returned call id. The listener built once in initProxy
 * ignores replies with other ids, and on success it marks the card active with a timestamp, saves
 * it and closes with RESULT_OK once OK is pressed.
 */
package sk.alsato.admiralclub.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import sk.welvilor.common.ModelBase;
import sk.welvilor.common.controls.LoadingDialog;
import sk.welvilor.common.http.ProxyAsynchListener2;
import sk.welvilor.common.http.ProxyRetVal;
import sk.alsato.admiralclub.AppData;
import sk.alsato.admiralclub.BarcodeHelper;
import sk.alsato.admiralclub.R;
import sk.alsato.admiralclub.controller.CardEanActivity;
import sk.alsato.admiralclub.entity.Card;
import sk.alsato.admiralclub.storage.CardStorage;
import sk.alsato.admiralclub.storage.ServisProxy;

public class CardActivateModel extends ModelBase {

    public LinearLayout cardActivateEanPanel;
    public ImageView cardActivateEan;
    public TextView cardActivateEanCode;
    public Button cardActivateActivate;

    /**
     * Set by bindItem; showEan and ActivateCard read it, so both rely on an earlier resume.
     */
    private Card card;

    /**
     * Created once by initProxy and reused for later activation calls.
     */
    private ServisProxy proxy;
    /**
     * Loading dialog shown while a call runs; every reply branch cancels it and sets it back to
     * null.
     */
    private Dialog progress;
    /**
     * Id of the latest ActivateCard call; replies carrying any other id are dropped.
     */
    private UUID id;

    public CardActivateModel(Activity modelActivity) {
        super(modelActivity);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        initControls();
        initActions();
    }

    private void initControls() {

        cardActivateEanPanel = (LinearLayout)modelActivity.findViewById(R.id.card_activate_ean_panel);
        cardActivateEan = (ImageView)modelActivity.findViewById(R.id.card_activate_ean);
        cardActivateEanCode = (TextView)modelActivity.findViewById(R.id.card_activate_ean_code);
        cardActivateActivate = (Button)modelActivity.findViewById(R.id.card_activate_activate);
        cardActivateActivate.setOnClickListener(clickListener);
        cardActivateEanPanel.setOnClickListener(clickListener);

    }

    private void initActions() {

    }

    public void onResume() {
        bindItem();
    }

    private void bindItem() {

        CardStorage storage = new CardStorage();
        List<Card> cardList = storage.getCards(null);

        // With no stored card there is nothing to show, so the screen closes.
        if(cardList.size() == 0){
            this.modelActivity.finish();
            return;
        }

        card = cardList.get(0);
        cardActivateEanCode.setText(card.getCode());

        try {
            DisplayMetrics metrics = modelActivity.getResources().getDisplayMetrics();
            ViewGroup.LayoutParams layoutParams = cardActivateEan.getLayoutParams();
            // Height is 40% of the screen width; for example, a 1080 px wide screen gives 432 px.
            layoutParams.height = (int)(metrics.widthPixels * 0.4);
            cardActivateEan.setLayoutParams(layoutParams);

            // Failures while sizing or drawing are only logged, so the code text stays visible.
            BarcodeHelper.generateEAN(card.getCode(), cardActivateEan, 500, 200, card.getCodeType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        /* Povolenie / zakazanie tlacidla aktivic karty */
        cardActivateActivate.setVisibility(card.getState() == Card.CardStateRegister ? View.VISIBLE : View.GONE);

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            executeAction(v.getId(), v);
        }
    };

    @Override
    public void executeAction(int id, Object data) {
        switch (id) {
            case R.id.card_activate_ean_panel: {
                showEan();
                break;
            }
            case R.id.card_activate_activate: {
                ActivateCard();
                break;
            }
        }
    }

    private void showEan() {
        Intent intent = new Intent(modelActivity, CardEanActivity.class);
        // No PAGE_TITLE is sent, so that screen keeps its own title.
        intent.putExtra(CardEanModel.CODE_TYPE, card.getCodeType());
        intent.putExtra(CardEanModel.EAN_CODE, card.getCode());

        modelActivity.startActivity(intent);
    }

    private void initProxy() {
        if (proxy == null) {
            proxy = new ServisProxy();
            proxy.setProxyAsynchListener2(new ProxyAsynchListener2() {
                @Override
                public void onLoadCompleted(String actionName, UUID callId, ProxyRetVal retval) {
                    if (callId != id) return;

                    // State 100 is checked first, for any action name, so it takes precedence over
                    // the Error and ActivateCard branches.
                    if(retval.state == 100) {
                        /* Neaktualna verzia android aplikacie */
                        if (progress != null) {
                            progress.cancel();
                            progress = null;
                        }

                        AlertDialog.Builder dialog = new AlertDialog.Builder(modelActivity);
                        dialog.setMessage(R.string.NewVersionApp);
                        dialog.setCancelable(false);

                        dialog.setNeutralButton(R.string.btn_ok, null);
                        dialog.show();
                    } else if (actionName.equals("Error")) {
                        if (progress != null) {
                            progress.cancel();
                            progress = null;
                        }
                        proxy.showComminicationError(modelActivity, false);
                    } else if (actionName.equals("ActivateCard") && retval.state == 0) {
                        progress.cancel();
                        progress = null;

                        Calendar calendar = Calendar.getInstance();
                        // Locale.US keeps the digits Western whatever the device locale, and HH
                        // gives a 24-hour clock.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

                        /* Aktivacia prebehla v poriadku */
                        card.setState(Card.CardStateActive);
                        card.setStateTime(sdf.format(calendar.getTime()));

                        CardStorage storage = new CardStorage();
                        storage.updateCard(card);

                        AlertDialog.Builder dialog = new AlertDialog.Builder(modelActivity);
                        dialog.setMessage(R.string.CardDetail_ActivateCardSuccessful);
                        dialog.setCancelable(false);

                        // The dialog is not cancelable, so only OK closes the screen; RESULT_OK
                        // tells the caller that the card was activated.
                        dialog.setNeutralButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                modelActivity.setResult(Activity.RESULT_OK);
                                modelActivity.finish();
                            }
                        });
                        dialog.show();
                    } else if (actionName.equals("ActivateCard") && retval.state == 1) {
                        progress.cancel();
                        progress = null;

                        /* Aktivacia sa nepodarila! */

                        AlertDialog.Builder dialog = new AlertDialog.Builder(modelActivity);
                        dialog.setTitle(R.string.CardDetail_ActivateCardDisable1);
                        dialog.setMessage(R.string.CardDetail_ActivateCardDisable2);

                        dialog.setNeutralButton(R.string.btn_ok, null);
                        dialog.show();
                    } else {
                        if (progress != null) {
                            progress.cancel();
                            progress = null;
                        }
                        proxy.showComminicationError(modelActivity, false);
                    }
                }
            });
        }
    }

    private void ActivateCard() {
        initProxy();

        // The dialog is stored before the call so that the listener can cancel it.
        progress = LoadingDialog.showDialog(modelActivity, AppData.Language, R.layout.loading_dialog2);
        // Keep the returned call id so that the listener can match the reply.
        id = proxy.ActivateCardAsynch(card.getCardId());
    }

}
