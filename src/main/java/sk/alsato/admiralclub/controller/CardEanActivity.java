/*
 * Full-size barcode screen: it builds a CardEanModel on its layout and forwards resumes and state
 * saving to it. Because the model writes its state into outState, a recreated screen rebuilds from
 * that saved bundle and skips the intent, whose extras serve only the first start.
 */
package sk.alsato.admiralclub.controller;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import sk.alsato.admiralclub.R;
import sk.alsato.admiralclub.model.CardEanModel;

public class CardEanActivity extends AppCompatActivity {

    private CardEanModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_ean);
        model = new CardEanModel(this);
        // on first start the code, its type and the title come in the intent's extras
        model.init(savedInstanceState != null ? savedInstanceState : getIntent().getExtras());
    }

    @Override
    protected void onResume() {
        super.onResume();
        model.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        model.onSaveInstanceState(outState);
    }
}
