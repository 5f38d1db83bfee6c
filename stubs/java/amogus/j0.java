/* Stand-in of the library that Patches was built with: accepts the lines that are not blank. */
package amogus;

import java.util.function.Predicate;

public final class j0 implements Predicate<String>
{
    public static final j0 g = new j0();

    private j0() {}

    @Override
    public boolean test(String line)
    {
        return line.trim().length() > 0;
    }
}
