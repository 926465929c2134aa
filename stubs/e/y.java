// The HTTP client's request and its builder (g url, e post body, a build), under the short names
// the code uses; hands on to OkHttp 3.14.9.
package e;

import okhttp3.Request;

public class y {
    final Request request;

    private y(Request request) {
        this.request = request;
    }

    public static class a_2 {
        private final Request.Builder builder = new Request.Builder();

        public a_2 g(String url) {
            builder.url(url);
            return this;
        }

        public a_2 e(z body) {
            builder.post(body.body);
            return this;
        }

        public y a() {
            return new y(builder.build());
        }
    }
}
