/*
 * The start: runs the stand-in game activity under Robolectric, as the game would start it, with
 * android.util.Log on standard output; lets the main looper run past the client's retries and the
 * update check (served by stubs/update.json), then prints the two files that were written.
 * Run: mvn -q test -Dtest=GameStart
 */
import android.os.Looper;

import com.mojang.minecraftpe.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameStart
{
    @Test
    public void start() throws Exception
    {
        ShadowLog.stream = System.out;
        System.setProperty("spark.update.url", new File("stubs/update.json").toURI().toString());
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the update check runs on its own thread and logs once when it is done
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("SparkUpdate").isEmpty(); i++)
            Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        File mcpe = new File(game.getFilesDir().getParentFile(), "games/com.mojang/minecraftpe");
        for (String name : new String[] {"external_servers.txt", "options.txt"})
            System.out.println("--- " + name + "\n" + Files.readString(new File(mcpe, name).toPath()));
    }
}
