/* Stand-in of the library that Patches was built with: the items of a sequence that pred accepts. */
package amogus;

import java.util.Iterator;
import java.util.function.Predicate;
import java.util.stream.StreamSupport;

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
        return StreamSupport.stream(items.spliterator(), false).filter(pred).iterator();
    }
}
