// Stand-in for the shrunk HTTP client's media type (the app's build renamed okhttp3.MediaType to d.c0);
// hands on to okhttp3.
package d;

import okhttp3.MediaType;

public final class c0 {
    final MediaType mediaType;

    private c0(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public static c0 d(String value) {
        return new c0(MediaType.get(value));
    }
}
