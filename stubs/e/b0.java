// The HTTP client's response body; Y() reads it as a string. Hands on to OkHttp 3.14.9.
package e;

import java.io.IOException;

import okhttp3.ResponseBody;

public class b0 {
    private final ResponseBody body;

    b0(ResponseBody body) {
        this.body = body;
    }

    public String Y() throws IOException {
        return body.string();
    }
}
