/* Stand-in of the library that Patches was built with: splitting and trimming text. */
package amogus;

import java.util.ArrayList;
import java.util.List;

public final class q0
{
    private q0() {}

    /** s split at each of chars; empty parts are kept. */
    public static List<String> q(String s, char[] chars)
    {
        String separators = new String(chars);
        List<String> parts = new ArrayList<String>();
        int start = 0;
        for (int i = 0; i < s.length(); i++)
        {
            if (separators.indexOf(s.charAt(i)) >= 0)
            {
                parts.add(s.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(s.substring(start));
        return parts;
    }

    public static CharSequence s(String s)
    {
        return s.trim();
    }
}
