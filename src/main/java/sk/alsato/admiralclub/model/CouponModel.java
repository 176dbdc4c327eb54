/*
 * Shows the coupon that CouponStorage.getUsageCoupon returns. The main panel is hidden in init and
 * made visible on resume only when a coupon exists, with its code, value and barcode filled in.
 * With no coupon, a non-cancelable dialog explains this and closes the screen when OK is pressed.
 * Tapping the barcode panel opens CardEanActivity with the coupon code, code type and this
 * activity's title, so card and coupon barcodes share one full-size screen.
 */
package sk.alsato.admiralclub.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;

import sk.welvilor.common.ModelBase;
import sk.alsato.admiralclub.BarcodeHelper;
import sk.alsato.admiralclub.R;
import sk.alsato.admiralclub.controller.CardEanActivity;
import sk.alsato.admiralclub.entity.Coupon;
import sk.alsato.admiralclub.storage.CouponStorage;

public class CouponModel extends ModelBase {

    public LinearLayout couponMainPanel;
    public LinearLayout couponEanPanel;
    public ImageView couponEan;
    public TextView couponEanCode;
    public TextView couponValue;

    /**
     * Set by bindItem; it stays null afterwards when storage has no coupon.
     */
    private Coupon coupon;

    public CouponModel(Activity modelActivity) {
        super(modelActivity);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        initControls();
        initActions();
    }

    private void initActions() {
        // Hidden up front so that the empty layout is not shown while no coupon is bound.
        couponMainPanel.setVisibility(View.GONE);
    }

    private void initControls() {
        couponMainPanel = (LinearLayout)modelActivity.findViewById(R.id.coupon_main_panel);
        couponEanPanel = (LinearLayout)modelActivity.findViewById(R.id.coupon_ean_panel);
        couponEan = (ImageView)modelActivity.findViewById(R.id.coupon_ean);
        couponEanCode = (TextView)modelActivity.findViewById(R.id.coupon_ean_code);
        couponValue = (TextView)modelActivity.findViewById(R.id.coupon_value);
        couponEanPanel.setOnClickListener(clickListener);
    }

    public void onResume() {
        bindItem();
    }

    private void bindItem() {
        CouponStorage storage = new CouponStorage();
        coupon = storage.getUsageCoupon();

        // The dialog is not cancelable, so OK is the only way out, and pressing it finishes the
        // activity.
        if(coupon == null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this.modelActivity);
            dialog.setTitle(R.string.CouponDetail_CouponNotExist1);
            dialog.setMessage(R.string.CouponDetail_CouponNotExist2);
            dialog.setCancelable(false);
            dialog.setNeutralButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    modelActivity.finish();
                }
            });
            dialog.show();
        } else {
            // Made visible here because initActions hid it; in the no-coupon case the panel stays
            // hidden.
            couponMainPanel.setVisibility(View.VISIBLE);
            couponEanCode.setText(coupon.getCode());
            // getValue can return null, which shows as empty text.
            couponValue.setText(coupon.getValue());

            try {
                DisplayMetrics metrics = modelActivity.getResources().getDisplayMetrics();
                ViewGroup.LayoutParams layoutParams = couponEan.getLayoutParams();
                // Same sizing as the card screens: 40% of the width, so a 1440 px wide screen
                // gives 576 px.
                layoutParams.height = (int)(metrics.widthPixels * 0.4);
                couponEan.setLayoutParams(layoutParams);

                BarcodeHelper.generateEAN(coupon.getCode(), couponEan, 500, 200, coupon.getCodeType());
            } catch (WriterException e) {
                e.printStackTrace();
            }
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
            case R.id.coupon_ean_panel: {
                showEan();
                break;
            }
        }
    }

    private void showEan() {
        Intent intent = new Intent(modelActivity, CardEanActivity.class);
        intent.putExtra(CardEanModel.CODE_TYPE, coupon.getCodeType());
        intent.putExtra(CardEanModel.EAN_CODE, coupon.getCode());
        // The title travels under PAGE_TITLE so that the full-size screen reuses it.
        intent.putExtra(CardEanModel.PAGE_TITLE, this.modelActivity.getTitle());
        modelActivity.startActivity(intent);
    }

}
