/*
 * Launcher screen: on creation it loads the app-wide settings and creates the database helper,
 * then builds the layout and a MainModel. After that it forwards each lifecycle step, saved state,
 * activity result and permission answer to the model with its request code, and the model picks
 * the action. Activity results pass on only when they came back RESULT_OK, and permission answers
 * only when the first permission was granted.
 */
package sk.alsato.admiralclub.controller;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import sk.alsato.admiralclub.AppData;
import sk.alsato.admiralclub.R;
import sk.alsato.admiralclub.model.MainModel;
import sk.alsato.admiralclub.storage.DbAdapterHelper;

/**
 * Launcher activity: prepares the settings and the database, then hands its life to MainModel.
 */
public class MainActivity extends AppCompatActivity {

    private MainModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppData is filled first, so its static settings are set before the database and the
        // model are created.
        AppData.init(this);
        DbAdapterHelper.Create(getApplicationContext());

        setContentView(R.layout.activity_main);
        model = new MainModel(this);
        model.init(savedInstanceState);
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

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        model.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the scanner answers under 10011 with the code in "CODE"
        if (resultCode == RESULT_OK) model.executeAction(requestCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 50001: the camera permission asked for before the scanner starts
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // No result intent exists for a permission answer, so the action for this request code
            // runs with null data.
            model.executeAction(requestCode, null);
        }
    }
}
