// Stand-in for the shrunk HTTP call (d.j = okhttp3.Call); hands on to okhttp3.
package d;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class j {
    private final Call call;

    j(Call call) {
        this.call = call;
    }

    /** 异步执行，结果交给回调 */
    public void g(final k callback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                callback.onFailure(j.this, e);
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                callback.onResponse(j.this, new j0(response));
            }
        });
    }

    public j0 execute() throws IOException {
        return new j0(call.execute());
    }
}
