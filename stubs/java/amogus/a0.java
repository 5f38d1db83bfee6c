/*
 * Stand-in of the library that Patches was built with (its classes under short names): only the
 * members that Patches calls. Null checks and closing.
 */
package amogus;

import java.io.Closeable;

public final class a0
{
    private a0() {}

    public static void b(Object value)
    {
        if (value == null)
            throw new NullPointerException();
    }

    public static void d(Object value, String name)
    {
        if (value == null)
            throw new NullPointerException(name + " must not be null");
    }

    public static void e(Object value, String name)
    {
        d(value, name);
    }

    /** Closes closeable; a failure to close is added to cause as suppressed. */
    public static void f(Closeable closeable, Throwable cause)
    {
        if (closeable == null)
            return;
        try
        {
            closeable.close();
        }
        catch (Throwable t)
        {
            cause.addSuppressed(t);
        }
    }

    /** A hash capacity that holds n items without growing (load factor 0.75). */
    public static int i(int n)
    {
        if (n < 3)
            return n + 1;
        return n < (1 << 30) ? (int) (n / 0.75f + 1) : Integer.MAX_VALUE;
    }
}
