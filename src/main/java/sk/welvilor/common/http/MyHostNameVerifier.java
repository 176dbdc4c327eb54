package sk.welvilor.common.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class MyHostNameVerifier implements HostnameVerifier {
    private String expectedHost;

    @Override
    public boolean verify(String host, SSLSession sslSession) {
        return true;
    }
}
