package sk.alsato.admiralclub.controller;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import sk.alsato.admiralclub.R;

/**
 * Hosts ScannerFragment, which returns the scanned code under "CODE".
 */
public class ScannerFragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
    }
}
