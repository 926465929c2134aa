// The HTTP client's media type, under the short name the code uses; hands on to OkHttp 3.14.9.
package e;

import okhttp3.MediaType;

public class u {
    final MediaType type;

    private u(MediaType type) {
        this.type = type;
    }

    public static u c(String value) {
        return new u(MediaType.get(value));
    }
}
