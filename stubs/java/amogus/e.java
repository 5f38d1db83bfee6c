/* Stand-in of the library that Patches was built with: a size hint for a list built from an iterable. */
package amogus;

import java.util.Collection;

public final class e
{
    private e() {}

    public static int n(Iterable<?> items)
    {
        return items instanceof Collection ? ((Collection<?>) items).size() : 10;
    }
}
