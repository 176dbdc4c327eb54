/*
 * STAND-IN for the app's SOAP service and its information page, which can't be had here. A small
 * working server on this machine (JDK only), written from the app's callers (ServisProxy and the
 * XML storages). State lives in memory; voucher codes (the QR texts) come from a data file.
 *
 *   java stubs/server/stub/ServiceStub.java [port] [voucher file]
 *
 * Port 8089 is the one the app's settings (res/values/strings.xml) point at. Each method answers
 * an XML document whose element ResultJSON holds the JSON the storages parse. A wrong AuthCode
 * or an unknown method gets a SOAP fault (HTTP 500); a Version below minVersion gets State 100.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class ServiceStub {

    public static final String KEY = "admiralclub-local-key";
    public static final String VOUCHERS = "stubs/server/vouchers.txt";

    /** Lowest app version code served; older apps get State 100. */
    public volatile int minVersion = 1;

    private final HttpServer server;
    private final String key;
    private final Map<String, String[]> vouchers = new HashMap<>();     // QR text -> {type, value}
    private final Map<Integer, Integer> cards = new HashMap<>();        // card id -> state
    private final Map<String, Integer> exchanged = new HashMap<>();     // QR text -> card id
    private final Map<String, String> offered = new HashMap<>();        // card id|QR text -> server time
    private int lastCardId;
    private int lastCouponId;

    public ServiceStub(int port, String key, Path voucherFile) throws IOException {
        this.key = key;
        for (String line : Files.readAllLines(voucherFile, StandardCharsets.UTF_8)) {
            String[] f = line.split(";");
            if (f.length == 3 && !line.startsWith("#")) vouchers.put(f[0].trim(), new String[]{f[1].trim(), f[2].trim()});
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ServiceStub stub = new ServiceStub(args.length > 0 ? Integer.parseInt(args[0]) : 8089, KEY,
                Paths.get(args.length > 1 ? args[1] : VOUCHERS));
        System.out.println("service   " + stub.url("/Service.asmx"));
        System.out.println("info page " + stub.url("/info/") + "<version>");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if ("GET".equals(ex.getRequestMethod())) {
            if (path.startsWith("/info/") && path.length() > 6) {
                String version = escapeXml(path.substring(6));
                send(ex, 200, "text/html", "<html><body><h1>Information</h1>"
                        + "<p>Online information for version " + version + "</p></body></html>");
            } else {
                send(ex, 404, "text/plain", "not found");
            }
            return;
        }
        String method = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = dbf.newDocumentBuilder().parse(ex.getRequestBody());
            Node auth = doc.getElementsByTagName("AuthCode").item(0);
            if (auth == null || !key.equals(auth.getTextContent())) {
                fault(ex, "Authentication failed");
                return;
            }
            Element call = firstElement(doc.getElementsByTagName("soap:Body").item(0));
            method = call.getTagName();
            Map<String, String> p = new HashMap<>();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) p.put(((Element) n).getTagName(), n.getTextContent());
            }
            String json = Integer.parseInt(p.get("Version")) < minVersion ? "{\"State\":100}" : call(method, p);
            if (json == null) {
                fault(ex, "Unknown method " + method);
                return;
            }
            send(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<" + method + "Response xmlns=\"" + call.getAttribute("xmlns") + "\"><" + method + "Result>"
                    + "<ResultJSON>" + escapeXml(json) + "</ResultJSON>"
                    + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>");
        } catch (Exception e) {
            fault(ex, "Bad request " + method + ": " + e);
        }
    }

    private synchronized String call(String method, Map<String, String> p) {
        switch (method) {
            case "GetCard": {
                int cardId = ++lastCardId;
                cards.put(cardId, 1);
                return "{\"State\":0,\"Card\":{\"CardId\":" + cardId + ",\"Code\":\"" + ean13("29", cardId)
                        + "\",\"CodeType\":\"EAN_13\",\"State\":1}}";
            }
            case "ActivateCard": {
                int cardId = Integer.parseInt(p.get("CardId"));
                if (!Integer.valueOf(1).equals(cards.get(cardId))) return "{\"State\":1}";
                cards.put(cardId, 2);
                return "{\"State\":0}";
            }
            case "RequestCoupon": {
                int cardId = Integer.parseInt(p.get("CardId"));
                String code = p.get("Code");
                if (!Integer.valueOf(2).equals(cards.get(cardId)) || !vouchers.containsKey(code)) return "{\"State\":1}";
                Integer owner = exchanged.get(code);
                if (owner != null) return "{\"State\":" + (owner == cardId ? 3 : 2) + "}";
                String serverTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
                offered.put(cardId + "|" + code, serverTime);
                return "{\"State\":0,\"Coupon\":{\"ServerTime\":\"" + serverTime + "\"}}";
            }
            case "GetCoupon": {
                int cardId = Integer.parseInt(p.get("CardId"));
                String code = p.get("Code");
                String serverTime = offered.get(cardId + "|" + code);
                if (serverTime == null || !serverTime.equals(p.get("ServerTime")) || exchanged.containsKey(code)) {
                    return "{\"State\":1}";
                }
                offered.remove(cardId + "|" + code);
                exchanged.put(code, cardId);
                String[] voucher = vouchers.get(code);
                int couponId = ++lastCouponId;
                return "{\"State\":0,\"Coupon\":{\"CouponId\":" + couponId + ",\"TypeId\":" + voucher[0]
                        + ",\"Code\":\"" + ean13("28", couponId) + "\",\"Value\":\"" + escapeJson(voucher[1]) + "\"}}";
            }
            default:
                return null;
        }
    }

    /** A 13-digit EAN with its check digit: prefix, the id padded with zeros, check digit. */
    static String ean13(String prefix, int id) {
        String digits = prefix + String.format(Locale.US, "%0" + (12 - prefix.length()) + "d", id);
        int sum = 0;
        for (int i = 0; i < 12; i++) sum += (digits.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        return digits + (10 - sum % 10) % 10;
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        throw new IllegalArgumentException("empty soap:Body");
    }

    private static void fault(HttpExchange ex, String message) throws IOException {
        send(ex, 500, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:Client</faultcode><faultstring>" + escapeXml(message) + "</faultstring>"
                + "</soap:Fault></soap:Body></soap:Envelope>");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String escapeJson(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
