// The HTTP client's request body, under the short name the code uses; hands on to OkHttp 3.14.9.
package e;

import okhttp3.RequestBody;

public class z {
    final RequestBody body;

    private z(RequestBody body) {
        this.body = body;
    }

    public static z c(u type, String content) {
        return new z(RequestBody.create(type.type, content));
    }
}
