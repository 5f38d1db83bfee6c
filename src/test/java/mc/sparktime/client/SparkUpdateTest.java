/*
 * Robolectric tests of the update check, end to end: each test writes the update JSON to a temp
 * file, points spark.update.url at it, starts the game and waits for the background check. A newer
 * version shows a window with title, optional notes and two buttons; the download button opens an
 * ACTION_VIEW intent for the url and closes the window, and the later button only closes it. A
 * version that is not newer, or an unreadable file, shows nothing, and the unreadable file logs a
 * throwable.
 */
package mc.sparktime.client;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mojang.minecraftpe.GameFiles;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SparkUpdateTest
{
    private static final String URL = "https://gameserver.example/client-2.apk";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void newerVersionShowsNotesAndDownloadOpensTheUrl() throws Exception
    {
        // versionCode 2 is newer than the test app's installed version, so the window appears; the
        // test below shows that 1 is not newer.
        Activity game = startWithUpdate("{\"versionCode\": 2, \"url\": \"" + URL + "\", \"notes\": \"Новые карты\"}");
        assertNotNull(find(game.getWindow().getDecorView(), "Новые карты"));

        // The click closes the window before the link is opened.
        find(game.getWindow().getDecorView(), "Скачать").performClick();

        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(URL, opened.getDataString());
        // After the click the window is gone, so its button can no longer be found.
        assertNull(find(game.getWindow().getDecorView(), "Скачать"));
    }

    @Test
    public void laterClosesTheWindowAndOpensNothing() throws Exception
    {
        Activity game = startWithUpdate("{\"versionCode\": 2, \"url\": \"" + URL + "\", \"notes\": \"\"}");
        View window = find(game.getWindow().getDecorView(), "Доступна новая версия");
        // empty notes: title and the two buttons only
        assertEquals(3, ((ViewGroup) window.getParent()).getChildCount());

        find(game.getWindow().getDecorView(), "Позже").performClick();

        // The later button carries a null url, so no activity is started.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertNull(find(game.getWindow().getDecorView(), "Позже"));
    }

    @Test
    public void versionNotNewerOrUnreadableFileShowsNothing() throws Exception
    {
        Activity game = startWithUpdate("{\"versionCode\": 1, \"url\": \"" + URL + "\", \"notes\": \"\"}");
        assertNull(find(game.getWindow().getDecorView(), "Скачать"));

        ShadowLog.clear();
        // Truncated JSON makes the parse throw, so the warning carries a throwable.
        game = startWithUpdate("{\"versionCode\": ");
        assertNull(find(game.getWindow().getDecorView(), "Скачать"));
        // ShadowLog was cleared above, so index 0 is this run's only line.
        assertTrue(ShadowLog.getLogsForTag("SparkUpdate").get(0).throwable != null);
    }

    /** Serves the update file, starts the game, waits for the check and shows what it posted. */
    private Activity startWithUpdate(String json) throws Exception
    {
        File update = temp.newFile();
        Files.writeString(update.toPath(), json);
        // A file: URI lets URL.openConnection read the temp file instead of a server.
        System.setProperty("spark.update.url", update.toURI().toString());
        Activity game = GameFiles.start();
        // Waits up to 500 × 10 ms = 5 s for the background thread's single log line, then runs the
        // SparkUpdateTask it posted.
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("SparkUpdate").isEmpty(); i++)
            Thread.sleep(10);
        assertFalse(ShadowLog.getLogsForTag("SparkUpdate").isEmpty());
        GameFiles.idle(0);
        return game;
    }

    private static View find(View view, String text)
    {
        // Only the exact full text matches, not a substring.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
