/* Stand-in of the library that Patches was built with: the empty set. */
package amogus;

import java.util.Collections;
import java.util.Set;

public final class l
{
    public static final Set<Object> a = Collections.emptySet();

    private l() {}
}
