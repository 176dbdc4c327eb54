/*
 * Shows an information page in a WebView, downloading its HTML and falling back to a page bundled
 * as a raw resource when the download fails. init looks up the WebView, makes its background
 * transparent and calls bindItem. bindItem creates one ServisProxy with a single listener on first
 * use, opens a loading dialog and requests the page for the current version. The listener checks
 * the reply against the stored request id, closes the dialog, and then either loads the downloaded
 * HTML or calls bindItemOffline.
 */
package sk.alsato.admiralclub.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import sk.welvilor.common.ModelBase;
import sk.welvilor.common.controls.LoadingDialog;
import sk.welvilor.common.http.ProxyAsynchListener2;
import sk.welvilor.common.http.ProxyRetVal;
import sk.alsato.admiralclub.AppData;
import sk.alsato.admiralclub.R;
import sk.alsato.admiralclub.storage.ServisProxy;

public class InformationModel extends ModelBase {

    public WebView informationAbout;

    private ServisProxy proxy;
    /**
     * Id of the latest download request; the listener ignores replies that carry any other id.
     */
    private UUID id;
    /**
     * Loading dialog that is open while a download is pending; it is set to null once closed, so
     * the error paths can skip it.
     */
    private Dialog progress;

    public InformationModel(Activity activity) {
        super(activity);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // initialize View controller
        initControls();
        initActions();
    }

    @SuppressLint("NewApi")
    private void initActions() {
        // load info data
        informationAbout.setBackgroundColor(Color.TRANSPARENT);
        // setLayerType exists only from API 11, hence the version check; the NewApi suppression on
        // the method covers this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) informationAbout.setLayerType(WebView.LAYER_TYPE_SOFTWARE,null);

        bindItem();
    }

    private void initControls(){
        informationAbout = (WebView)modelActivity.findViewById(R.id.information_about);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }


    @Override
    public void executeAction(int btnType, Object data) {
    }

    public void bindItem() {
        // load info data
        // use proxy for download content
        initProxy();
        progress = LoadingDialog.showDialog(modelActivity, AppData.Language, R.layout.loading_dialog2);
        // asynchronous download of content
        id = proxy.DownloadHtmlContentAsynch(AppData.InfoUrl + AppData.Version);
    }


    private void initProxy() {
        // The proxy and its listener are built once; later bindItem calls reuse them and only
        // replace the id and the dialog.
        if (proxy == null) {
            proxy = new ServisProxy();
            ProxyAsynchListener2 pas = new ProxyAsynchListener2() {
                @Override
                public void onLoadCompleted(String serviceName, UUID requestId, ProxyRetVal data) {
                    if (requestId == id) {
                        // An "Error" reply, a DownloadHtmlContent reply with a nonzero state, and
                        // any other service name all end in the bundled offline page.
                        if (serviceName.equals("Error")) {
                            if (progress != null) {
                                progress.cancel();
                                progress = null;
                            }

                            // show offline content
                            bindItemOffline();
                        } else if (serviceName.equals("DownloadHtmlContent") && data.state == 0) {
                            // ok
                            progress.cancel();
                            progress = null;
                            // load web page
                            informationAbout.setDrawingCacheEnabled(true);
                            // Caching is turned off, and relative links in the downloaded HTML
                            // resolve against AppData.InfoUrlBase.
                            informationAbout.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                            informationAbout.loadDataWithBaseURL(AppData.InfoUrlBase, (String)(data.data), "text/html", "UTF-8", null);
                        }
                        else {
                            // web model offline
                            if (progress != null) {
                                progress.cancel();
                                progress = null;
                            }

                            // show offline content
                            bindItemOffline();
                        }
                    }
                }
            };
            proxy.setProxyAsynchListener2(pas);
        }
    }

    public void bindItemOffline() {
        // read offline page from raw resource
        InputStream stream = modelActivity.getResources().openRawResource(R.raw.info);
        // The raw page is copied into memory one byte at a time; if reading throws, the bytes read
        // so far are still shown.
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        int b;
        try {
            b =  stream.read();
            while (b != -1) {
                blob.write(b);
                b = stream.read();
            }
            stream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // toString decodes with the platform default charset, although the WebView is told the
        // data is UTF-8; every %version% placeholder is then replaced with AppData.Version.
        String data = blob.toString();
        // change version
        data = data.replace("%version%",AppData.Version);

        // load web page
        informationAbout.setDrawingCacheEnabled(true);
        // Relative references in the bundled page resolve against the app's asset folder.
        informationAbout.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", null);
    }
}
