/*
 * Coupon screen: it shows the coupon layout, then hands the creation state and every resume to a
 * CouponModel, which it builds in onCreate.
 */
package sk.alsato.admiralclub.controller;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import sk.alsato.admiralclub.R;
import sk.alsato.admiralclub.model.CouponModel;

public class CouponActivity extends AppCompatActivity {

    private CouponModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        model = new CouponModel(this);
        model.init(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        model.onResume();
    }
}
