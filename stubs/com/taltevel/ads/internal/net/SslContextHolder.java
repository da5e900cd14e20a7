// Stand-in for the ad SDK's TLS context holder (not served): the platform's default TLS context.
package com.taltevel.ads.internal.net;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class SslContextHolder {
    private static final SslContextHolder INSTANCE = new SslContextHolder();

    public static SslContextHolder getInstance() {
        return INSTANCE;
    }

    public SSLSocketFactory getSslSocketFactory() throws GeneralSecurityException {
        return SSLContext.getDefault().getSocketFactory();
    }
}
