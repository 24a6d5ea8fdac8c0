// Stand-in for the shrunk HTTP request body (d.i0 = okhttp3.RequestBody); hands on to okhttp3.
package d;

import okhttp3.RequestBody;

public final class i0 {
    final RequestBody body;

    private i0(RequestBody body) {
        this.body = body;
    }

    public static i0 create(c0 contentType, String content) {
        return new i0(RequestBody.create(content, contentType.mediaType));
    }
}
