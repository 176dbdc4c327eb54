/*
 * Card activation screen: it shows its layout, then hands the creation state and each later resume
 * to a CardActivateModel. The model must be built in onCreate before onResume can reach it.
 */
package sk.alsato.admiralclub.controller;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import sk.alsato.admiralclub.R;
import sk.alsato.admiralclub.model.CardActivateModel;

public class CardActivateActivity extends AppCompatActivity {

    private CardActivateModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_activate);
        model = new CardActivateModel(this);
        model.init(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        model.onResume();
    }
}
