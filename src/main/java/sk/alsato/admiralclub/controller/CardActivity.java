/*
 * Screen for an active card: it shows the card panel layout and hands the creation state and each
 * resume to a CardModel, which it builds in onCreate.
 */
package sk.alsato.admiralclub.controller;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import sk.alsato.admiralclub.R;
import sk.alsato.admiralclub.model.CardModel;

public class CardActivity extends AppCompatActivity {

    private CardModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_panel);
        model = new CardModel(this);
        model.init(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        model.onResume();
    }
}
