/*
 * Drives the home screen. It shows one of three panels depending on the first stored card, and it
 * routes button clicks and activity results to card registration, card activation, barcode
 * scanning and the coupon and card screens. Server calls go through one ServisProxy created on
 * first use. Its single listener handles only the reply to the latest request id and shares the
 * progress field with the splash dialog. Scanning a code starts a chain: RequestCoupon runs first,
 * then on success GetCoupon runs with the same loading dialog still open, and finally the coupon
 * is stored and CouponActivity is opened.
 */
package sk.alsato.admiralclub.model;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import sk.welvilor.common.ModelBase;
import sk.welvilor.common.controls.LoadingDialog;
import sk.welvilor.common.http.ProxyAsynchListener2;
import sk.welvilor.common.http.ProxyRetVal;
import sk.alsato.admiralclub.AppData;
import sk.alsato.admiralclub.R;
import sk.alsato.admiralclub.controller.CardActivateActivity;
import sk.alsato.admiralclub.controller.CardActivity;
import sk.alsato.admiralclub.controller.CouponActivity;
import sk.alsato.admiralclub.controller.InfoActivity;
import sk.alsato.admiralclub.controller.ScannerFragmentActivity;
import sk.alsato.admiralclub.entity.Card;
import sk.alsato.admiralclub.entity.Coupon;
import sk.alsato.admiralclub.storage.CardStorage;
import sk.alsato.admiralclub.storage.CouponStorage;
import sk.alsato.admiralclub.storage.ServisProxy;

public class MainModel extends ModelBase {

    public ImageButton mainBtnInfo;
    public RelativeLayout mainPanelRegister;
    public Button mainBtnRegister;
    public RelativeLayout mainPanelCard;
    public Button mainBtnCard;
    public ScrollView mainPanelCoupon;
    public Button mainBtnShowCard;
    public Button mainBtnNewCoupon;
    public Button mainBtnShowCoupon;


    /**
     * True until the splash has been shown; it is saved under "SPLASH" so that recreating the
     * activity does not show the splash again.
     */
    private boolean showSplashScreen;
    /**
     * Id of the latest proxy request; a successful RequestCoupon reply overwrites it with the
     * GetCoupon id, so that the follow-up reply is accepted.
     */
    private UUID id;
        /**
         * Dialog currently on screen, either the loading dialog of a request or the splash; it is
         * set to null after closing.
         */
        private Dialog progress;
        private ServisProxy proxy;

    public MainModel(Activity activity) {
        super(activity);
        showSplashScreen = true;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // initialize View controller
        initControls();
        initActions();
    }

    private void initActions() {
        // All three panels start hidden; bindItem, called from onResume, decides which one becomes
        // visible.
        mainPanelRegister.setVisibility(View.GONE);
        mainPanelCard.setVisibility(View.GONE);
        mainPanelCoupon.setVisibility(View.GONE);

        // adjust UI for different screen height
        Display display = modelActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int myHeight = metrics.heightPixels;

        // Screens taller than 800 px grow the coupon button's top margin by half (20 becomes 30,
        // 14 becomes 21 after the double division and cast); screens under 500 px drop it to 0;
        // heights from 500 to 800 keep the layout value.
        if (myHeight > 800) {
            LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams)mainBtnNewCoupon.getLayoutParams();
            lay.topMargin = (int)(lay.topMargin / (double)20 * 30);
            mainBtnNewCoupon.setLayoutParams(lay);
        }
        else if (myHeight < 500) {
            LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams)mainBtnNewCoupon.getLayoutParams();
            lay.topMargin = 0;
            mainBtnNewCoupon.setLayoutParams(lay);
        }

    }

    private void initControls(){
        mainBtnInfo = (ImageButton)modelActivity.findViewById(R.id.main_btn_info);
        mainPanelRegister = (RelativeLayout)modelActivity.findViewById(R.id.main_panel_register);
        mainBtnRegister = (Button)modelActivity.findViewById(R.id.main_btn_register);
        mainPanelCard = (RelativeLayout)modelActivity.findViewById(R.id.main_panel_card);
        mainBtnCard = (Button)modelActivity.findViewById(R.id.main_btn_card);
        mainPanelCoupon = (ScrollView)modelActivity.findViewById(R.id.main_panel_coupon);
        mainBtnShowCard = (Button)modelActivity.findViewById(R.id.main_btn_show_card);
        mainBtnNewCoupon = (Button)modelActivity.findViewById(R.id.main_btn_new_coupon);
        mainBtnShowCoupon = (Button)modelActivity.findViewById(R.id.main_btn_show_coupon);

        // onclick listener
        mainBtnInfo.setOnClickListener(clickListener);
            // All six buttons share clickListener, which hands the clicked view's id to
            // executeAction.
            mainBtnRegister.setOnClickListener(clickListener);
            mainBtnCard.setOnClickListener(clickListener);
            mainBtnShowCard.setOnClickListener(clickListener);
            mainBtnNewCoupon.setOnClickListener(clickListener);
            mainBtnShowCoupon.setOnClickListener(clickListener);
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // The flag is only overwritten when the key exists, so a bundle without it keeps the value
        // the constructor set.
        if (savedInstanceState.containsKey("SPLASH")) {
            showSplashScreen = savedInstanceState.getBoolean("SPLASH");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("SPLASH",showSplashScreen);
    }

    /**
     * Runs on every resume, so the visible panel is recomputed from card storage each time the
     * screen comes back.
     */
    public void onResume(){
        // splash screen
        if (showSplashScreen) showSplashScreen();

        // bind data
        bindItem();
    }

    private void bindItem(){
        // read first card
        CardStorage store = new CardStorage();
        // Only the first card decides the panel: no card shows the register panel, an active card
        // shows the coupon panel, and any other state shows the card panel.
        List<Card> cards = store.getCards(null);
        if (cards.size() == 0) {
            // registracia
            mainPanelRegister.setVisibility(View.VISIBLE);
            mainPanelCard.setVisibility(View.GONE);
            mainPanelCoupon.setVisibility(View.GONE);
        }
        else {
            mainPanelRegister.setVisibility(View.GONE);
            mainPanelCard.setVisibility(View.GONE);
            mainPanelCoupon.setVisibility(View.GONE);

            Card card = cards.get(0);
            if (card.getState() == Card.CardStateActive) {
                // panel kupony
                mainPanelCoupon.setVisibility(View.VISIBLE);
            }
            else {
                // panel karta
                mainPanelCard.setVisibility(View.VISIBLE);
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            executeAction(v.getId(),null);
        }
    };

    @Override
    public void executeAction(int btnType, Object data) {
        switch (btnType) {
            case R.id.main_btn_info:
                Intent intent = new Intent(modelActivity,InfoActivity.class);
                modelActivity.startActivity(intent);
                break;
            case R.id.main_btn_register:
                registerCard();
                break;
            case R.id.main_btn_card:
                activateCard();
                break;
            case R.id.main_btn_new_coupon:
            // 50001 is the request code that getCoupon passes to requestPermissions; handling it
            // here runs getCoupon again, which re-checks the camera permission before starting the
            // scanner.
            case 50001:
                getCoupon();
                break;
            case R.id.main_btn_show_coupon:
                showCoupon();
                break;
            case R.id.main_btn_show_card:
                showCard();
                break;
            // 10011 is the request code of the scanner activity started by getCoupon; the scanned
            // value is read from its "CODE" extra, and a null intent or a missing extra does
            // nothing.
            case 10011:
                if (data != null) {
                    Intent dataIntent = (Intent)data;
                    if (dataIntent.hasExtra("CODE")) {
                        String barcode = dataIntent.getStringExtra("CODE");
                        requestCoupon(barcode);
                    }
                }
                break;

        }
    }


    private void initProxy() {
        if (proxy == null) {
            proxy = new ServisProxy();
            ProxyAsynchListener2 pas = new ProxyAsynchListener2() {
                @Override
                public void onLoadCompleted(String serviceName, UUID requestId, ProxyRetVal data) {
                    // Only the reply to the request whose id is currently stored is handled;
                    // replies to earlier requests are dropped.
                    if (requestId == id) {
                        // State 100 is checked before the service name, so a reply from any
                        // service with this state shows the new-version message and is not
                        // processed further.
                        if (data.state == 100) {
                            // new version
                            if (progress != null) {
                                progress.cancel();
                                progress = null;
                            }
                            // The message dialog cannot be cancelled with back, and its OK button
                            // has no action.
                            AlertDialog.Builder builder = new AlertDialog.Builder(modelActivity);
                            builder.setMessage(R.string.NewVersionApp);
                            builder.setCancelable(false);
                            builder.setNeutralButton(R.string.btn_ok, null);
                            builder.show();

                        }
                        else if (serviceName.equals("Error")) {
                            if (progress != null) {
                                progress.cancel();
                                progress = null;
                            }

                            proxy.showComminicationError(modelActivity,false);
                        }
                        else if (serviceName.equals("GetCoupon")) {
                            // For GetCoupon, state 1 means the code was rejected. State 0 with
                            // data stores the coupon in state 1, stamped with the local time as
                            // yyyy-MM-dd'T'HH:mm:ss, then opens the coupon screen. Any other
                            // answer closes the loading dialog with the communication error.
                            if (data.state == 1) {
                                // error
                                progress.cancel();
                                progress = null;

                                AlertDialog.Builder builder = new AlertDialog.Builder(modelActivity);
                                builder.setMessage(R.string.Home_ScanCodeNotValid);
                                builder.setCancelable(false);
                                builder.setNeutralButton(R.string.btn_ok, null);
                                builder.show();
                            }
                            else if (data.state == 0 && data.data != null) {
                                // delete coupons
                                CouponStorage store = new CouponStorage();
                                // Stored coupons are cleared before the insert, so the coupon
                                // received here replaces them.
                                store.deleteCoupons();

                                Calendar cal = Calendar.getInstance();
                                // Locale.US keeps the timestamp digits and separators independent
                                // of the device language.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

                                Coupon coupon = (Coupon)(data.data);
                                coupon.setCodeType(AppData.CODE_TYPE1);
                                coupon.setSatet(Coupon.CouponStateRegister);
                                coupon.setStateTime(dateFormat.format(cal.getTime()));

                                store.insertCoupon(coupon);

                                progress.cancel();
                                progress = null;

                                showCoupon();
                            }
                            else {
                                progress.cancel();
                                progress = null;

                                proxy.showComminicationError(modelActivity,false);
                            }
                        }
                        else if (serviceName.equals("RequestCoupon")) {
                            // RequestCoupon states: 1 rejects the code, 2 reports an already used
                            // coupon, 3 opens the stored coupon, and 0 with data continues with
                            // GetCoupon; anything else is a communication error.
                            if (data.state == 1) {
                                // error
                                progress.cancel();
                                progress = null;

                                AlertDialog.Builder builder = new AlertDialog.Builder(modelActivity);
                                builder.setMessage(R.string.Home_ScanCodeNotValid);
                                builder.setCancelable(false);
                                builder.setNeutralButton(R.string.btn_ok, null);
                                builder.show();
                            }
                            else if (data.state == 2) {
                                // kupon uz je pouzity
                                progress.cancel();
                                progress = null;

                                CouponStorage store = new CouponStorage();
                                Coupon c = store.getUsageCoupon();
                                // When the stored usage coupon exists and is not a visit coupon,
                                // stored coupons are deleted; a visit coupon is kept.
                                if (c != null && c.getTypeId() != Coupon.CouponTypeVisit) store.deleteCoupons();

                                AlertDialog.Builder builder = new AlertDialog.Builder(modelActivity);
                                builder.setMessage(R.string.Home_CouponDisable);
                                builder.setCancelable(false);
                                builder.setNeutralButton(R.string.btn_ok, null);
                                builder.show();
                            }
                            else if (data.state == 3){
                                progress.cancel();
                                progress = null;
                                // Opens the coupon screen with whatever is stored, without a
                                // further server call.
                                showCoupon();
                            }
                            else if (data.state == 0 && data.data != null) {
                                Coupon coupon = (Coupon) (data.data);

                                //request on card
                                CardStorage store = new CardStorage();
                                Card card = store.getFirstCards();

                                // The loading dialog stays open here and the GetCoupon reply
                                // closes it. The reply's coupon code and server time are passed on
                                // together with a fresh timestamp, and the new id replaces the
                                // RequestCoupon id.
                                id = proxy.GetCouponAsynch(card.getCardId(), coupon.getCode(), getTimeStamp(), coupon.getServerTime());
                            }
                            else {
                                progress.cancel();
                                progress = null;

                                proxy.showComminicationError(modelActivity,false);
                            }
                        }
                        else if (serviceName.equals("GetCard")) {
                            // On state 0 any stored cards are replaced by the new card, which is
                            // marked as registered and stamped with the local time. bindItem runs
                            // only after the user confirms the dialog, and because the card is not
                            // active it then shows the card panel.
                            if (data.state == 0) {
                                progress.cancel();
                                progress = null;

                                // save card info
                                Card card = (Card)(data.data);

                                Calendar cal = Calendar.getInstance();
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

                                card.setCodeType(AppData.CODE_TYPE1);
                                card.setState(Card.CardStateRegister);
                                card.setStateTime(dateFormat.format(cal.getTime()));

                                CardStorage store = new CardStorage();
                                store.deleteCards();
                                store.insertCard(card);

                                AlertDialog.Builder builder = new AlertDialog.Builder(modelActivity);
                                builder.setMessage(R.string.Home_RegisterCardSuccessful);
                                builder.setCancelable(false);
                                builder.setNeutralButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        bindItem();
                                    }
                                });
                                builder.show();

                            }
                            else {
                                // error GetCard
                                if (progress != null) {
                                    progress.cancel();
                                    progress = null;
                                }

                                proxy.showComminicationError(modelActivity,false);
                            }
                        }
                        else {
                            if (progress != null) {
                                progress.cancel();
                                progress = null;
                            }

                            proxy.showComminicationError(modelActivity,false);
                        }
                    }
                }
            };
            proxy.setProxyAsynchListener2(pas);
        }
    }


    private void requestCoupon(String code) {
        // check first card
        CardStorage store = new CardStorage();
        Card card = store.getFirstCards();

        // Without a stored card, or with a null or empty code, no request is sent and the panels
        // are refreshed instead.
        if (card == null || code == null || code.length() == 0) {
            bindItem();
            return;
        }

        // try to download coupon
        // use proxy for download coupon
        initProxy();
        progress = LoadingDialog.showDialog(modelActivity, AppData.Language, R.layout.loading_dialog2);
        // asynchronous download coupon
        id = proxy.RequestCouponAsynch(card.getCardId(), code,getTimeStamp());

    }

    private String getTimeStamp() {
        // Unix time in whole seconds as decimal text; for example, 1700000000123 ms becomes
        // "1700000000".
        return Long.valueOf(System.currentTimeMillis()/1000L).toString();
    }

    private void activateCard() {
        // neni karta, jej aktivacia
        Intent intent = new Intent(modelActivity, CardActivateActivity.class);
        modelActivity.startActivityForResult(intent, 1);
    }

    private void getCoupon() {
        // spustit activitu pre nacitanie ciarovveho kuponu
        boolean flag = true;
        int result = PackageManager.PERMISSION_GRANTED;
        // Before API 23 the camera permission counts as granted. From API 23 it is checked at run
        // time, and when it is missing it is requested with code 50001 instead of opening the
        // scanner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // ziskanie permisions
            result = ContextCompat.checkSelfPermission(modelActivity, Manifest.permission.CAMERA);
            flag =  result == PackageManager.PERMISSION_GRANTED;
        }
        if (flag) {
            Intent intent = new Intent(modelActivity, ScannerFragmentActivity.class);
            modelActivity.startActivityForResult(intent, 10011);
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                modelActivity.requestPermissions(new String[]{Manifest.permission.CAMERA},50001);
            }
        }
    }

    private void showCoupon() {
        // zobrazit aktualne platny kupon
        Intent intent = new Intent(modelActivity, CouponActivity.class);
        modelActivity.startActivity(intent);
    }

    private void showCard() {
        Intent intent = new Intent(modelActivity, CardActivity.class);
        modelActivity.startActivity(intent);
    }

    private void registerCard() {
        initProxy();
        // GetCardAsynch takes no arguments; the GetCard branch of the listener stores the card it
        // returns.
        progress = LoadingDialog.showDialog(modelActivity, AppData.Language,R.layout.loading_dialog2);
        //asychronous register card
        id = proxy.GetCardAsynch();
    }

    private void showSplashScreen() {
        // The flag is cleared before the dialog is shown, so later onResume calls skip the splash.
        showSplashScreen = false;
        progress = LoadingDialog.showDialog(modelActivity, AppData.Language,R.layout.splash_screen);

        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // zavrit splash dialog
                if (progress != null) {
                    progress.dismiss();
                    progress = null;
                }
            }
        };

        // After one second the runnable dismisses whatever dialog progress holds at that moment
        // and clears the field.
        handler.postDelayed(r, 1000);
    }

}
