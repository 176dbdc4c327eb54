/*
 * Calls a remote SOAP service for card and coupon operations and also fetches plain HTTP pages.
 * Each public Asynch method passes a method name and its arguments to executeProxyMethod from
 * ProxyBase and returns the UUID it gives back. executeProxyMethodAsynch maps those same names and
 * argument arrays back to the private methods. Each private method builds a SoapHelper request
 * with the auth code, namespace and version from AppData and sends it through getResult. It then
 * parses the ResultJSON element with a storage class into a ProxyRetVal. When AppData.ServiceUrl
 * is empty, getResult reads a bundled raw resource instead of calling the network.
 */
package sk.alsato.admiralclub.storage;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.UUID;

import sk.welvilor.common.http.HttpHelper;
import sk.welvilor.common.http.ProxyBase;
import sk.welvilor.common.http.ProxyRetVal;
import sk.welvilor.common.http.SoapHelper;
import sk.alsato.admiralclub.AppData;
import sk.alsato.admiralclub.entity.Coupon;

public class ServisProxy extends ProxyBase {

    private static final boolean ALLOW_MOC = true;


    /************************************************
     * Metoda GetCard
     *************************************************/

    public UUID GetCardAsynch() {
        // The name string must match a branch in executeProxyMethodAsynch exactly, or that method
        // throws.
        return executeProxyMethod("GetCard");
    }

    private ProxyRetVal GetCard() throws Exception {
        ProxyRetVal ret = new ProxyRetVal();
        SoapHelper soap = new SoapHelper();
        soap.SetAuthCode(AppData.ServiceKey);
        soap.setMethod("GetCard");
        soap.setNamespace(AppData.ServiceNamespace);
        soap.addParameter("Version", AppData.ServiceVersion);

        String res = getResult(AppData.ServiceUrl, soap);

        CardXMLStorage cardStorage = new CardXMLStorage();
        // The storage object fills its result fields while it parses, so count, state and page
        // count are read only after this call.
        ret.data = cardStorage.GetCardFromResponseJSON(res, "ResultJSON");
        ret.count = cardStorage.resultCount;
        ret.state = cardStorage.resultState;
        ret.countPage = cardStorage.resultCountPage;
        return ret;
    }


    /************************************************
     * Metoda ActivateCard
     *************************************************/

    public UUID ActivateCardAsynch(int cardId) {
        // cardId is boxed into the varargs array and cast back to Integer at dispatch.
        return executeProxyMethod("ActivateCard", cardId);
    }

    private ProxyRetVal ActivateCard(int cardId) throws Exception {
        ProxyRetVal ret = new ProxyRetVal();
        SoapHelper soap = new SoapHelper();
        soap.SetAuthCode(AppData.ServiceKey);
        soap.setMethod("ActivateCard");
        soap.setNamespace(AppData.ServiceNamespace);
        soap.addParameter("CardId", cardId);
        soap.addParameter("Version", AppData.ServiceVersion);
        String res = getResult(AppData.ServiceUrl, soap);

        StateXMLStorage stateXMLStorage = new StateXMLStorage();
        // Here data holds the parsed state as an Integer; count and countPage are not set, so they
        // keep whatever ProxyRetVal starts with.
        ret.data = stateXMLStorage.GetStateJSON(res, "ResultJSON");
        ret.state = stateXMLStorage.resultState;
        return ret;
    }


    /************************************************
     * Metoda RequestCoupon
     *************************************************/

    public UUID RequestCouponAsynch(int cardId, String couponCode, String time) {
        return executeProxyMethod("RequestCoupon",cardId,couponCode,time);
    }

    private ProxyRetVal RequestCoupon(int cardId, String couponCode, String time) throws Exception {
        ProxyRetVal ret = new ProxyRetVal();
        SoapHelper soap = new SoapHelper();
        soap.SetAuthCode(AppData.ServiceKey);
        soap.setMethod("RequestCoupon");
        soap.setNamespace(AppData.ServiceNamespace);
        soap.addParameter("CardId", cardId);
        soap.addParameter("Code", couponCode);
        soap.addParameter("Time", time);
        soap.addParameter("Version", AppData.ServiceVersion);
        String res = getResult(AppData.ServiceUrl, soap);

        CouponXMLStorage couponXMLStorage = new CouponXMLStorage();
        Coupon coupon = couponXMLStorage.GetCouponFromResponseJSON(res, "ResultJSON");
        // The parsed coupon is stamped with the code that was requested; a null result is passed
        // on as data unchanged.
        if(coupon != null)
            coupon.setCode(couponCode);
        ret.data = coupon;
        ret.count = couponXMLStorage.resultCount;
        ret.state = couponXMLStorage.resultState;
        ret.countPage = couponXMLStorage.resultCountPage;

        return ret;
    }


    /************************************************
     * Metoda GetCoupon
     *************************************************/

    public UUID GetCouponAsynch(int cardId, String couponCode,String clientTime, String serverTime) {
        return executeProxyMethod("GetCoupon",cardId,couponCode, clientTime, serverTime);
    }

    /**
     * Unlike RequestCoupon, the parsed coupon here keeps whatever code the response gave it.
     */
    private ProxyRetVal GetCoupon(int cardId, String couponCode, String clientTime, String serverTime) throws Exception {
        ProxyRetVal ret = new ProxyRetVal();
        SoapHelper soap = new SoapHelper();
        soap.SetAuthCode(AppData.ServiceKey);
        soap.setMethod("GetCoupon");
        soap.setNamespace(AppData.ServiceNamespace);
        soap.addParameter("CardId", cardId);
        soap.addParameter("Code", couponCode);
        soap.addParameter("ClientTime", clientTime);
        soap.addParameter("ServerTime", serverTime);
        soap.addParameter("Version", AppData.ServiceVersion);
        String res = getResult(AppData.ServiceUrl, soap);

        CouponXMLStorage couponXMLStorage = new CouponXMLStorage();
        ret.data = couponXMLStorage.GetCouponFromResponseJSON(res, "ResultJSON");
        ret.count = couponXMLStorage.resultCount;
        ret.state = couponXMLStorage.resultState;
        ret.countPage = couponXMLStorage.resultCountPage;
        return ret;
    }

    /************************************************
     * Metoda DownloadHtmlContent
     *************************************************/

    public UUID DownloadHtmlContentAsynch(String url) {
        return executeProxyMethod("DownloadHtmlContent",url);
    }

    private ProxyRetVal DownloadHtmlContent(String url) throws Exception {
        ProxyRetVal ret = new ProxyRetVal();
        // For a null or empty url, or when the fetch throws, the ProxyRetVal is returned with its
        // initial values; state becomes 0 only after a successful fetch.
        if(url != null && url.length() > 0) {
            try {
                HttpHelper httpRequest = new HttpHelper();
                ret.data = httpRequest.getResult(url);
                ret.state = 0;
            }
            catch (Exception ex){}
        }
        return ret;
    }


    @Override
    protected ProxyRetVal executeProxyMethodAsynch(String methodName, UUID guid, Object... data) throws Exception {
        // The casts must follow the argument order of the matching Asynch method; for GetCoupon,
        // data[0] is cardId, data[1] couponCode, data[2] clientTime and data[3] serverTime.
        if (methodName.equals("GetCard"))
            return GetCard();
        else if (methodName.equals("ActivateCard"))
            return ActivateCard((Integer) data[0]);
        else if (methodName.equals("DownloadHtmlContent"))
            return DownloadHtmlContent((String) data[0]);
        else if (methodName.equals("GetCoupon"))
            return GetCoupon((Integer) data[0],(String)data[1],(String)data[2],(String)data[3]);
        else if (methodName.equals("RequestCoupon"))
            return RequestCoupon((Integer) data[0],(String)data[1],(String)data[2]);
        else
            throw new Exception("Undefined method " + methodName);
    }

    /**
     * Get string response.
     *
     * @return a string http result
     */
    private String getResult(String url, SoapHelper soap) throws Exception {
        // The resource name is the SOAP method name in lower case in the default locale, so
        // "GetCard" looks up raw/getcard.
        if (url == null || url.length() == 0) {
            // without a service url, read the response from a raw resource named after the method
            int rawId = AppData.appContext.getResources().getIdentifier(soap.getMethod().toLowerCase(Locale.getDefault()), "raw", AppData.appContext.getPackageName());
            InputStream raw = null;
            try {
                raw = AppData.appContext.getResources().openRawResource(rawId);
                // The buffer is sized from available(); the loop keeps reading into it until read
                // returns 0 or -1.
                byte[] b = new byte[raw.available()];
                while (raw.read(b) > 0) ;
                // Decoded with the platform default charset.
                return new String(b);
            } catch (IOException e) {
                // After a logged read failure the method does not return here; control falls
                // through to the HTTP call below with the same empty url.
                Log.e("RAW", e.getMessage());
            } finally {
                if (raw != null) {
                    try {
                        raw.close();
                    } catch (IOException e) {
                        Log.e("RAW", e.getMessage());
                    }
                }
            }
        }
        // The SOAP envelope built by SoapHelper is sent to the url, and the response body comes
        // back as a string.
        String content = soap.getSoapMessage();
        return new HttpHelper().getResult(url, content);
    }

}
