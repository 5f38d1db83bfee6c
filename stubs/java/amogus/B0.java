/* Stand-in of the library that Patches was built with: the items of a sequence that pred accepts. */
package amogus;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Predicate;

public final class B0 implements Iterable<String>
{
    private final Iterable<String> items;
    private final Predicate<String> pred;

    public B0(Iterable<String> items, Predicate<String> pred)
    {
        this.items = items;
        this.pred = pred;
    }

    @Override
    public Iterator<String> iterator()
    {
        final Iterator<String> source = items.iterator();
        return new Iterator<String>()
        {
            private String next;

            @Override
            public boolean hasNext()
            {
                while (next == null && source.hasNext())
                {
                    String item = source.next();
                    if (pred.test(item))
                        next = item;
                }
                return next != null;
            }

            @Override
            public String next()
            {
                if (!hasNext())
                    throw new NoSuchElementException();
                String item = next;
                next = null;
                return item;
            }
        };
    }
}
