/* Stand-in of the library that Patches was built with: iterates an o. */
package amogus;

import java.util.Iterator;

public final class n implements Iterator<String>
{
    private final Iterator<String> items;

    public n(o seq)
    {
        this.items = seq.iterator();
    }

    @Override
    public boolean hasNext()
    {
        return items.hasNext();
    }

    @Override
    public String next()
    {
        return items.next();
    }
}
