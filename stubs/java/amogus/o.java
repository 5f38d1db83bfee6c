/*
 * Stand-in of the library that Patches was built with: a lazy sequence of the lines of a reader, or
 * of the items that a B0 keeps.
 */
package amogus;

import java.io.BufferedReader;
import java.util.Iterator;

public final class o implements Iterable<String>
{
    private final Iterable<String> items;

    public o(BufferedReader reader)
    {
        // lines() reads on demand and wraps a read failure in UncheckedIOException
        this.items = () -> reader.lines().iterator();
    }

    public o(B0 items)
    {
        this.items = items;
    }

    @Override
    public Iterator<String> iterator()
    {
        return items.iterator();
    }
}
