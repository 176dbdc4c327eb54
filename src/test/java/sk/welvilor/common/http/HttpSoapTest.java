/*
 * Exercises the app's SOAP and HTTP helpers against servers running in this JVM. SoapHelper builds
 * an envelope that SoapReader reads back, and the XML storages parse JSON carried in a ResultJSON
 * element. HttpHelper and HttpsHelper talk to the service stub or to JDK HttpServer and
 * HttpsServer instances bound to the loopback address on a free port. Error statuses are expected
 * to come back as empty text, while TLS failures must surface as IOException. The HTTPS test sets
 * process-wide trust-store properties and clears them in finally.
 */
package sk.welvilor.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.robolectric.annotation.ConscryptMode;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Calendar;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import sk.alsato.admiralclub.AppTestBase;
import sk.alsato.admiralclub.entity.Card;
import sk.alsato.admiralclub.entity.Coupon;
import sk.alsato.admiralclub.storage.CardXMLStorage;
import sk.alsato.admiralclub.storage.CouponXMLStorage;
import sk.alsato.admiralclub.storage.StateXMLStorage;
import stub.ServiceStub;

/** The SOAP envelope, reading answers, HTTP and HTTPS GET and POST, query strings. */
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HttpSoapTest extends AppTestBase {

    private static String answer(String json) {
        return "<?xml version=\"1.0\"?><Envelope><Body><R><ResultJSON>" + json + "</ResultJSON></R></Body></Envelope>";
    }

    @Test
    public void theEnvelopeCarriesTheKeyTheMethodAndItsParameters() throws Exception {
        SoapHelper soap = new SoapHelper();
        soap.SetAuthCode("key-1");
        soap.setNamespace("urn:club");
        soap.setMethod("GetCoupon");
        soap.addParameter("CardId", 7);
        soap.addParameter("Code", (String) null);
        soap.addParameter("Name", "<b>Tom & Jerry's</b>");
        soap.addParameterAsCData("Note", "a < b");
        soap.addParameterIgnore0("Count", 0);
        // Only year, month and day are set; the current time of day stays in the Calendar but is
        // dropped by the yyyy-MM-dd pattern, giving 2024-03-05.
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.MARCH, 5);
        soap.addParameter("Day", day.getTime(), "yyyy-MM-dd");
        String xml = soap.getSoapMessage();

        assertEquals("key-1", SoapReader.getDocumentNodes(xml, "AuthCode").item(0).getTextContent());
        assertEquals("urn:club", ((Element) SoapReader.getDocumentNodes(xml, "AuthHeader").item(0)).getAttribute("xmlns"));
        // The cast relies on the method element being the body's first child node; whitespace text
        // before it would make getFirstChild return a Text node and the cast fail.
        Element call = (Element) SoapReader.getDocumentNodes(xml, "soap:Body").item(0).getFirstChild();
        assertEquals("GetCoupon", call.getTagName());
        assertEquals("urn:club", call.getAttribute("xmlns"));
        NodeList params = call.getChildNodes();
        StringBuilder got = new StringBuilder();
        for (int i = 0; i < params.getLength(); i++) {
            got.append(params.item(i).getNodeName()).append('=').append(params.item(i).getTextContent()).append(';');
        }
        // getTextContent returns unescaped text, so the markup and ampersand in Name coming back
        // intact means they were escaped when written, and the CDATA section in Note reads back as
        // its raw content.
        assertEquals("CardId=7;Code=;Name=<b>Tom & Jerry's</b>;Note=a < b;Count=;Day=2024-03-05;", got.toString());
        // Date.getYear counts from 1900, so 2024 reads as 124.
        assertEquals(2024 - 1900, SoapReader.getDateFromSoapValue("2024-03-05").getYear());
        assertEquals("x", SoapReader.clearNodeValue("\n x \n"));
    }

    @Test
    public void theStoragesReadStateCountsCardsAndCoupons() throws Exception {
        CardXMLStorage cards = new CardXMLStorage();
        List<Card> list = cards.GetCardsFromResponseJSON(answer("{\"state\":0,\"Count\":2,\"CountPage\":1,\"Cards\":["
                + "{\"CardId\":4,\"Code\":\"2900000000049\",\"State\":2,\"Other\":1},{\"cardid\":5}]}"), "ResultJSON");
        assertEquals(2, list.size());
        assertEquals("2900000000049", list.get(0).getCode());
        assertEquals(2, list.get(0).getState());
        assertEquals(5, list.get(1).getCardId());
        assertEquals(0, cards.resultState);
        assertEquals(2, cards.resultCount);
        assertEquals(1, cards.resultCountPage);

        CouponXMLStorage coupons = new CouponXMLStorage();
        List<Coupon> couponList = coupons.GetCouponsFromResponseJSON(answer("{\"State\":0,\"Coupons\":[{\"CouponId\":3,"
                + "\"TypeId\":2,\"Value\":\"Visit\",\"ServerTime\":\"2024-03-05T10:00:00\",\"Satet\":1}]}"), "ResultJSON");
        assertEquals(3, couponList.get(0).getCouponId());
        assertEquals(2, couponList.get(0).getTypeId());
        assertEquals("Visit", couponList.get(0).getValue());
        assertEquals("2024-03-05T10:00:00", couponList.get(0).getServerTime());
        // A State other than 0 with no Coupon object is expected to give null rather than an empty
        // coupon.
        assertEquals(null, new CouponXMLStorage().GetCouponFromResponseJSON(answer("{\"State\":1}"), "ResultJSON"));
        assertEquals(0, new CouponXMLStorage().GetCouponsFromResponseJSON("<a/>", "ResultJSON").size());

        StateXMLStorage state = new StateXMLStorage();
        assertEquals(1, state.GetStateJSON(answer("{\"State\":1,\"Count\":4}"), "ResultJSON"));
        assertEquals(4, state.resultCount);
        assertEquals(-1, new StateXMLStorage().GetStateJSON(answer("{\"State\":null}"), "ResultJSON"));
    }

    @Test
    public void httpPostsAndGetsAndGivesEmptyTextForAnErrorStatus() throws Exception {
        SoapHelper soap = new SoapHelper();
        soap.SetAuthCode(ServiceStub.KEY);
        soap.setMethod("GetCard");
        soap.addParameter("Version", "1");
        // The stub's GetCard builds the code with ean13("29", id): "29" plus the id padded to ten
        // digits is 12 digits, and the check digit makes 13.
        String card = new HttpHelper().getResult(stub.url("/Service.asmx"), soap.getSoapMessage());
        assertEquals(13, new CardXMLStorage().GetCardFromResponseJSON(card, "ResultJSON").getCode().length());

        // With a wrong key, the stub answers with a SOAP fault and HTTP 500, which the helper is
        // expected to turn into "".
        soap.SetAuthCode("wrong");
        assertEquals("", new HttpHelper().getResult(stub.url("/Service.asmx"), soap.getSoapMessage()));
        assertTrue(new HttpHelper().getResult(stub.url("/info/2.0")).contains("version 2.0"));
        assertEquals("", new HttpHelper().getResult(stub.url("/nothing")));

        // Port 0 lets the system choose a free port. The handler answers 500 with length -1,
        // meaning no body at all, so both the POST and the GET overloads meet an error status with
        // nothing to read.
        HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bare.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        bare.start();
        try {
            String url = "http://localhost:" + bare.getAddress().getPort() + "/";
            assertEquals("", new HttpHelper().getResult(url, "<a/>"));
            assertEquals("", new HttpHelper().getResult(url));
        } finally {
            bare.stop(0);
        }
    }

    @Test
    public void httpsPostsAndGetsOnlyWithATrustedCertificateForTheHost() throws Exception {
        File keys = File.createTempFile("keys", ".p12");
        // createTempFile leaves an empty file, which keytool would try to load as an existing
        // keystore; deleting it lets keytool create a new PKCS12 file at that path.
        keys.delete();
        // The certificate is self-signed for CN=localhost and valid for two days, so it is trusted
        // only once the trust-store properties point at this file.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-alias", "local",
                "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only server key managers are supplied; null trust managers and a null random source make
        // the context use the defaults.
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/empty", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // The body is copied until read returns -1, so a GET with no body echoes an empty
            // string.
            for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) body.write(buffer, 0, n);
            // The handler echoes the request method, a space and the body decoded as UTF-8, which
            // makes both the method the helper used and its encoding of "č" visible in the reply.
            byte[] reply = (exchange.getRequestMethod() + " " + body.toString("UTF-8")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            String url = "https://localhost:" + server.getAddress().getPort() + "/";
            HttpsHelper https = new HttpsHelper();
            https.hostVerifier = new MyHostNameVerifier();
            // Before the trust-store properties are set, the self-signed certificate is not
            // trusted, so the handshake fails and the helper must throw rather than return "".
            assertThrows(IOException.class, () -> https.getResult(url));

            // the phone trusts the server's certificate
            System.setProperty("javax.net.ssl.trustStore", keys.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "secret");
            // The expected text ends in "\n" after both POST and GET, so the helper is expected to
            // end each line it reads with a newline.
            assertEquals("POST <a>č</a>\n", https.getResult(url, "<a>č</a>"));
            assertEquals("GET \n", https.getResult(url));
            // /empty answers 500 with no body; over HTTPS this too is expected to give "".
            assertEquals("", https.getResult(url + "empty"));
            // the certificate names localhost, not this address
            assertThrows(IOException.class, () -> https.getResult("https://127.0.0.1:" + server.getAddress().getPort() + "/"));
        } finally {
            // The properties are global to the JVM, so they are removed even when an assertion
            // fails, keeping later tests from seeing this trust store.
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            server.stop(0);
        }
    }

    @Test
    public void theAddressCarriesEncodedParameters() {
        HtmlAdressHelper address = new HtmlAdressHelper();
        address.addParameter("q", "a b&c");
        address.addParameter("n", 5);
        // A null date is expected to add nothing; only q and n appear in the address.
        address.addParameter("d", (java.util.Date) null, null);
        String url = address.getUrlAdress("http://localhost/find");
        // Both parameter orders are accepted, so the helper may keep its parameters in any order.
        // The space is encoded as '+' and '&' as %26, as in form encoding.
        assertTrue(url, url.equals("http://localhost/find?q=a+b%26c&n=5") || url.equals("http://localhost/find?n=5&q=a+b%26c"));
    }
}
