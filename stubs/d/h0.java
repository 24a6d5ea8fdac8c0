// Stand-in for the shrunk HTTP request (d.h0 = okhttp3.Request, d.h0.a_2 = its Builder); hands on to okhttp3.
package d;

import okhttp3.Request;

public final class h0 {
    final Request request;

    private h0(Request request) {
        this.request = request;
    }

    public static class a_2 {
        private final Request.Builder builder = new Request.Builder();

        /** 地址 */
        public a_2 i(String url) {
            builder.url(url);
            return this;
        }

        /** 请求头 */
        public a_2 a(String name, String value) {
            builder.addHeader(name, value);
            return this;
        }

        /** POST 请求体 */
        public a_2 f(i0 body) {
            builder.post(body.body);
            return this;
        }

        public h0 b() {
            return new h0(builder.build());
        }
    }
}
