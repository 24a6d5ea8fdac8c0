// Stand-in for the shrunk HTTP response (d.j0 = okhttp3.Response); hands on to okhttp3.
package d;

import java.io.Closeable;

import okhttp3.Response;
import okhttp3.ResponseBody;

public final class j0 implements Closeable {
    private final Response response;

    j0(Response response) {
        this.response = response;
    }

    /** 响应体 */
    public ResponseBody a() {
        return response.body();
    }

    @Override
    public void close() {
        response.close();
    }
}
