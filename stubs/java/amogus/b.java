/* Stand-in of the library that Patches was built with: the charset it reads and writes with. */
package amogus;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class b
{
    public static final Charset a = StandardCharsets.UTF_8;

    private b() {}
}
