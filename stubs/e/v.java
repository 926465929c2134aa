// The HTTP client, under the short name the code uses; u() makes a call. Hands on to OkHttp 3.14.9.
package e;

import okhttp3.OkHttpClient;

public class v {
    private final OkHttpClient client = new OkHttpClient();

    public e_2 u(y request) {
        return new e_2(client.newCall(request.request));
    }
}
