// The HTTP client's response, under the short name the code uses; b() is its body. Hands on to
// OkHttp 3.14.9.
package e;

import okhttp3.Response;

public class a0 {
    private final Response response;

    a0(Response response) {
        this.response = response;
    }

    public b0 b() {
        return new b0(response.body());
    }
}
