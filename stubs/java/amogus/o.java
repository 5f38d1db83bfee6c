/*
 * Stand-in of the library that Patches was built with: a lazy sequence of the lines of a reader, or
 * of the items that a B0 keeps.
 */
package amogus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class o implements Iterable<String>
{
    private final BufferedReader reader;
    private final B0 items;

    public o(BufferedReader reader)
    {
        this.reader = reader;
        this.items = null;
    }

    public o(B0 items)
    {
        this.reader = null;
        this.items = items;
    }

    @Override
    public Iterator<String> iterator()
    {
        if (items != null)
            return items.iterator();
        return new Iterator<String>()
        {
            private String next;

            @Override
            public boolean hasNext()
            {
                if (next == null)
                {
                    try
                    {
                        next = reader.readLine();
                    }
                    catch (IOException ex)
                    {
                        throw new UncheckedIOException(ex);
                    }
                }
                return next != null;
            }

            @Override
            public String next()
            {
                if (!hasNext())
                    throw new NoSuchElementException();
                String line = next;
                next = null;
                return line;
            }
        };
    }
}
