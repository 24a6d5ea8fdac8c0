// Stand-in for the shrunk HTTP client (d.e0 = okhttp3.OkHttpClient, d.e0.b_2 = its Builder); hands on to okhttp3.
package d;

import java.security.KeyStore;
import java.security.GeneralSecurityException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class e0 {
    final OkHttpClient client;

    e0(OkHttpClient client) {
        this.client = client;
    }

    /** 新建一次调用 */
    public j b(h0 request) {
        return new j(client.newCall(request.request));
    }

    public static class b_2 {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        /** 读超时 */
        public b_2 g(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        /** 写超时 */
        public b_2 j(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        /** 连接超时 */
        public b_2 c(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        /** SSL 套接字工厂，配系统默认的信任管理器 */
        public b_2 h(SSLSocketFactory factory) {
            if (factory != null) {
                builder.sslSocketFactory(factory, defaultTrustManager());
            }
            return this;
        }

        public b_2 e(HostnameVerifier verifier) {
            builder.hostnameVerifier(verifier);
            return this;
        }

        public b_2 a(Interceptor interceptor) {
            builder.addInterceptor(interceptor);
            return this;
        }

        public e0 b() {
            return new e0(builder.build());
        }

        private static X509TrustManager defaultTrustManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        return (X509TrustManager) manager;
                    }
                }
                throw new IllegalStateException("no X509TrustManager");
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
