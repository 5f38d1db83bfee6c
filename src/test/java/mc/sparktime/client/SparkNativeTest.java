/*
 * Starts the game activity and runs the main looper for 60 s to check that the install retry
 * posted after the failed first attempt succeeds once the address is set.
 */
package mc.sparktime.client;

import com.mojang.minecraftpe.GameFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SparkNativeTest
{
    @Test
    public void installSucceedsOnTheRetryAfterTheAddressIsSet()
    {
        GameFiles.start();
        GameFiles.idle(60000);

        // attempt 1 runs before setServer; the posted SparkInstallTask's attempt 2 has the address
        assertEquals("установка удалась с попытки 2", ShadowLog.getLogsForTag("SparkNative").get(0).msg);
        // Only the success line: the failed first attempt logs nothing.
        assertEquals(1, ShadowLog.getLogsForTag("SparkNative").size());
    }
}
