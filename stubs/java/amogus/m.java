/* Stand-in of the library that Patches was built with: a file under a folder. */
package amogus;

import java.io.File;

public final class m
{
    private m() {}

    public static File n(File dir, String path)
    {
        return new File(dir, path);
    }
}
