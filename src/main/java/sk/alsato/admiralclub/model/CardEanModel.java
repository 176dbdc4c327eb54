/*
 * Full-size barcode screen that takes a code, its code type and an optional page title from the
 * bundle given to init or onRestoreInstanceState, and writes them back in onSaveInstanceState so
 * they survive recreation. On resume, bindCode sets the title when one is present and shows the
 * code text. If both the code text and the type are non-empty, it raises the window to full
 * brightness and draws a larger barcode. The three key constants are shared with the screens that
 * launch CardEanActivity.
 */
package sk.alsato.admiralclub.model;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import sk.welvilor.common.ModelBase;
import sk.alsato.admiralclub.BarcodeHelper;
import sk.alsato.admiralclub.MenuHelper;
import sk.alsato.admiralclub.R;

public class CardEanModel extends ModelBase {

    public static final String EAN_CODE = "EAN_CODE";
    public static final String CODE_TYPE = "CODE_TYPE";
    public static final String PAGE_TITLE = "PAGE_TITLE";

    private String eanCode;
    private String codeType;
    private String pageTitle;

    public ImageView cardEanEan;
    public TextView cardEanCode;

    public CardEanModel(Activity modelActivity) {
        super(modelActivity);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // Each key is read only when present, so a missing key leaves its field null.
        if (savedInstanceState != null && savedInstanceState.containsKey(EAN_CODE)) {
            eanCode = savedInstanceState.getString(EAN_CODE);
        }

        if (savedInstanceState != null && savedInstanceState.containsKey(CODE_TYPE)) {
            codeType = savedInstanceState.getString(CODE_TYPE);
        }

        if (savedInstanceState != null && savedInstanceState.containsKey(PAGE_TITLE)) {
            pageTitle = savedInstanceState.getString(PAGE_TITLE);
        }

        initControls();
        initActions();
    }

    private void initControls() {
        cardEanEan = (ImageView)modelActivity.findViewById(R.id.card_ean_ean);
        cardEanCode = (TextView)modelActivity.findViewById(R.id.card_ean_code);
    }

    private void initActions() {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(EAN_CODE)) {
            eanCode = savedInstanceState.getString(EAN_CODE);
        }

        if (savedInstanceState.containsKey(CODE_TYPE)) {
            codeType = savedInstanceState.getString(CODE_TYPE);
        }

        if (savedInstanceState.containsKey(PAGE_TITLE)) {
            pageTitle = savedInstanceState.getString(PAGE_TITLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(EAN_CODE, eanCode);
        outState.putString(CODE_TYPE, codeType);
        outState.putString(PAGE_TITLE, pageTitle);
    }

    public void onResume() {
        bindCode();
    }

    @Override
    public void executeAction(int id, Object data) {

    }

    private void bindCode() {
        // A null or empty title leaves the activity's own title in place.
        if (pageTitle != null && pageTitle.length() > 0) {
            MenuHelper.setTitle(pageTitle, (AppCompatActivity)modelActivity);
        }

        cardEanCode.setText(eanCode);
        // Checks the text as shown, so a null or empty eanCode skips brightness and drawing while
        // the text view is still updated.
        if (!(cardEanCode.length() > 0 && codeType.length() > 0)) return;

        try {
            WindowManager.LayoutParams layoutParams = modelActivity.getWindow().getAttributes();
            // 1.0f is the maximum window brightness in WindowManager.LayoutParams.
            layoutParams.screenBrightness = 1.0f;
            modelActivity.getWindow().setAttributes(layoutParams);

            // Drawn at 680x300, larger than the 500x200 used on the card and coupon screens.
            BarcodeHelper.generateEAN(eanCode, cardEanEan, 680, 300, codeType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
