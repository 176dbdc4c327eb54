/*
 * Host-name verifier that passes every check to the verifier that was the process default when
 * this class was initialized.
 */
package sk.welvilor.common.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class MyHostNameVerifier implements HostnameVerifier {
    // taken before HttpsHelper makes this verifier the default
    private static final HostnameVerifier PLATFORM = HttpsURLConnection.getDefaultHostnameVerifier();
    private String expectedHost;

    @Override
    public boolean verify(String host, SSLSession sslSession) {
        return PLATFORM.verify(host, sslSession);
    }
}
