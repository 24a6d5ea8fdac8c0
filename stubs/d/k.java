// Stand-in for the shrunk HTTP callback (d.k = okhttp3.Callback).
package d;

import java.io.IOException;

public interface k {
    void onFailure(j call, IOException e);

    void onResponse(j call, j0 response) throws IOException;
}
