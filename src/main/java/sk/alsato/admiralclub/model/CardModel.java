/*
 * Read-only view of the stored card. On each resume it loads the first card from CardStorage,
 * closing the screen if there is none, fills in the code text and draws its barcode. Tapping the
 * barcode panel opens CardEanActivity with the code, the code type and this activity's title. It
 * uses the same layout ids as CardActivateModel but has no activate button and makes no server
 * call.
 */
package sk.alsato.admiralclub.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;

import java.util.List;

import sk.welvilor.common.ModelBase;
import sk.alsato.admiralclub.BarcodeHelper;
import sk.alsato.admiralclub.R;
import sk.alsato.admiralclub.controller.CardEanActivity;
import sk.alsato.admiralclub.entity.Card;
import sk.alsato.admiralclub.storage.CardStorage;

public class CardModel extends ModelBase {

    public LinearLayout cardActivateEanPanel;
    public ImageView cardActivateEan;
    public TextView cardActivateEanCode;

    /**
     * Set by bindItem on resume; showEan reads it.
     */
    private Card card;

    public CardModel(Activity modelActivity) {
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
        cardActivateEanPanel.setOnClickListener(clickListener);
    }

    private void initActions() {

    }

    public void onResume() {
        bindItem();
    }

    private void bindItem() {

        CardStorage storage = new CardStorage();
        // The list is read again on every resume, so changes saved to storage elsewhere show up on
        // return.
        List<Card> cardList = storage.getCards(null);

        if(cardList.size() == 0){
            this.modelActivity.finish();
            return;
        }

        card = cardList.get(0);
        cardActivateEanCode.setText(card.getCode());

        try {
            DisplayMetrics metrics = modelActivity.getResources().getDisplayMetrics();
            ViewGroup.LayoutParams layoutParams = cardActivateEan.getLayoutParams();
            // Barcode height is 40% of the screen width; for example, a 720 px wide screen gives
            // 288 px.
            layoutParams.height = (int)(metrics.widthPixels * 0.4);
            cardActivateEan.setLayoutParams(layoutParams);

            BarcodeHelper.generateEAN(card.getCode(), cardActivateEan, 500, 200, card.getCodeType());
        } catch (WriterException e) {
            e.printStackTrace();
        }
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
        }
    }

    private void showEan() {
        Intent intent = new Intent(modelActivity, CardEanActivity.class);
        intent.putExtra(CardEanModel.CODE_TYPE, card.getCodeType());
        intent.putExtra(CardEanModel.EAN_CODE, card.getCode());
        // Passes the current title so that the barcode screen shows the same heading.
        intent.putExtra(CardEanModel.PAGE_TITLE, this.modelActivity.getTitle());
        modelActivity.startActivity(intent);
    }
}
