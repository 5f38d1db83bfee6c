package mc.sparktime.client;

import com.mojang.minecraftpe.GameFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;

/** Its own class, so its own JVM: no address has been handed to the native part. */
@RunWith(RobolectricTestRunner.class)
public class SparkNativeRetryTest
{
    @Test
    public void retriesStopAtTheLimitWithoutAnAddress()
    {
        SparkNative.start();
        GameFiles.idle(60000);

        assertEquals("установка не удалась, попыток больше нет: 20", ShadowLog.getLogsForTag("SparkNative").get(0).msg);
        assertEquals(1, ShadowLog.getLogsForTag("SparkNative").size());
    }
}
