// Stand-in for the shrunk HTTP logging interceptor (d.o0.a_2 = okhttp3.logging.HttpLoggingInterceptor,
// b_2 its Logger, a_3 its Level); hands on to okhttp3's logging-interceptor.
package d.o0;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public final class a_2 implements Interceptor {

    public interface b_2 {
        void log(String message);
    }

    public enum a_3 {
        HEADERS, BODY
    }

    private final HttpLoggingInterceptor delegate;

    public a_2(final b_2 logger) {
        delegate = new HttpLoggingInterceptor(logger::log);
    }

    /** 日志级别 */
    public a_2 c(a_3 level) {
        delegate.level(HttpLoggingInterceptor.Level.valueOf(level.name()));
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return delegate.intercept(chain);
    }
}
