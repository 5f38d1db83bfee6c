/* Stand-in of the library that Patches was built with: a sequence that may be iterated once only. */
package amogus;

import java.util.Iterator;

public final class f implements Iterable<String>
{
    private Iterable<String> items;

    public f(Iterable<String> items)
    {
        this.items = items;
    }

    @Override
    public Iterator<String> iterator()
    {
        Iterable<String> once = items;
        if (once == null)
            throw new IllegalStateException("This sequence can be consumed only once.");
        items = null;
        return once.iterator();
    }
}
