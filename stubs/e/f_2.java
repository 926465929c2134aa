// The HTTP client's callback, under the short names the code uses: a() the response, b() the
// failure.
package e;

import java.io.IOException;

public interface f_2 {
    void a(e_2 call, a0 response) throws IOException;

    void b(e_2 call, IOException e);
}
