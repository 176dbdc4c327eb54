/*
 * Information screen: it shows its layout and hands the creation state to an InformationModel, and
 * it forwards no resume or state-saving calls.
 */
package sk.alsato.admiralclub.controller;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import sk.alsato.admiralclub.R;
import sk.alsato.admiralclub.model.InformationModel;

public class InfoActivity extends AppCompatActivity {

    private InformationModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        model = new InformationModel(this);
        model.init(savedInstanceState);
    }
}
