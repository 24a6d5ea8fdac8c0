package com.landatix.dynamicRelease;

import com.landatix.TlsSocketFactory;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

import d.e0;

/**
 * 低版本系统（API 21 以下）默认未开启 TLS 1.2，给 OkHttp 配上开启 TLS 1.2 的套接字工厂
 */
public class HttpsHelper {

    public static void setOkHttpSsl(e0.b_2 builder) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            builder.h(new TlsSocketFactory(sslContext.getSocketFactory()));
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }
}
