/*
 * Robolectric tests of the overlay inside the game window. They cover the nick command being
 * saved, shown on the message panel and written to options at the next start, the panel hiding
 * after SHOW_MS and restarting its timer on each message, messages after the activity is
 * recreated, attaching twice, and giving up when the window has no input field. The panel, its
 * hide task and the watched field are static, so they are reset by reflection before each test.
 */
package mc.sparktime.client;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mojang.minecraftpe.GameFiles;
import com.mojang.minecraftpe.MainActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SparkOverlayTest
{
    /**
     * The panel stays visible for this long after the latest message.
     */
    private static final int SHOW_MS = 2600;

    /** The panel and the watched field live as long as the game's process; each test is a new game. */
    @Before
    public void newProcess() throws Exception
    {
        // These static fields outlive any activity within the JVM; without the reset, one test's
        // panel or field would leak into the next.
        clear(SparkMessageTask.class, "panel");
        clear(SparkMessageTask.class, "hide");
        clear(SparkNickWatcher.class, "watched");
    }

    @Test
    public void nickCommandSavesShowsAndReachesOptionsOnNextStart() throws Exception
    {
        Activity game = GameFiles.start();
        // Index 0 is the EditText that MainActivity sets as its content view; index 1 is the panel
        // the overlay adds.
        EditText input = (EditText) child(game, 0);
        TextView panel = (TextView) child(game, 1);
        assertEquals(View.GONE, panel.getVisibility());

        // The double and trailing spaces check that the name is trimmed.
        input.setText("/nick  Alex ");
        // idle(0) runs only the tasks that are already due, such as the posted message.
        GameFiles.idle(0);
        assertEquals("Alex", nick(game));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(panel.getText().toString().contains("Alex"));
        GameFiles.idle(SHOW_MS);
        assertEquals(View.GONE, panel.getVisibility());

        // The second start runs apply, which writes the saved nick into options.txt.
        GameFiles.start();
        assertTrue(GameFiles.read("options.txt").contains("mp_username:Alex\n"));
    }

    @Test
    public void messageAfterTheGameIsRecreatedShowsInTheNewWindow()
    {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate builds a new window, so the panel and the listener must follow the new
        // activity.
        controller.recreate();
        GameFiles.idle(0);
        Activity game = controller.get();
        ((EditText) child(game, 0)).setText("/nick Alex");
        GameFiles.idle(0);
        assertEquals(View.VISIBLE, child(game, 1).getVisibility());
    }

    @Test
    public void emptyNameOrOtherTextChangesNothing()
    {
        Activity game = GameFiles.start();
        EditText input = (EditText) child(game, 0);
        // "/nick " has an empty name and "hello" lacks the prefix; neither saves or shows
        // anything.
        input.setText("/nick ");
        input.setText("hello");
        GameFiles.idle(0);
        assertNull(nick(game));
        assertEquals(View.GONE, child(game, 1).getVisibility());
    }

    @Test
    public void attachingAgainAddsNoSecondWatcher()
    {
        Activity game = GameFiles.start();
        // The same field again: true is returned, and one text change still logs a single save.
        assertTrue(SparkNickWatcher.attach(game));
        ((EditText) child(game, 0)).setText("/nick Alex");
        assertEquals(1, ShadowLog.getLogsForTag("SparkOverlay").stream().filter(log -> log.msg.startsWith("ник сохранён")).count());
    }

    @Test
    public void anotherMessageRestartsThePanelTimer()
    {
        Activity game = GameFiles.start();
        EditText input = (EditText) child(game, 0);
        input.setText("/nick Alex");
        // Timeline: Alex at 0 ms, Bob at 2000 ms, still visible at 4000 ms because Bob restarted
        // the timer, and hidden at 2000 + 2600 = 4600 ms.
        GameFiles.idle(2000);
        input.setText("/nick Bob");
        GameFiles.idle(2000);
        View panel = child(game, 1);
        assertEquals(View.VISIBLE, panel.getVisibility());
        GameFiles.idle(SHOW_MS - 2000);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void windowWithoutInputFieldGivesUpAndDumpsTheViewTree()
    {
        // A plain Activity has no EditText, so the search keeps failing until it gives up within
        // the 60 s.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SparkOverlay.attach(activity);
        GameFiles.idle(60000);

        // The give-up message is the second line under the overlay tag.
        assertEquals("поле ввода игры так и не появилось", ShadowLog.getLogsForTag("SparkOverlay").get(1).msg);
        // The view tree dump is logged under the native tag and names the decor's FrameLayout.
        assertTrue(ShadowLog.getLogsForTag("SparkNative").stream().anyMatch(log -> log.msg.contains("android.widget.FrameLayout")));
    }

    private static void clear(Class<?> type, String name) throws Exception
    {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null receiver works because every field cleared here is static.
        field.set(null, null);
    }

    /** The game's content: its input field first, then the message panel. */
    private static View child(Activity game, int index)
    {
        return ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(index);
    }

    private static String nick(Activity game)
    {
        // null means no nick has ever been saved.
        return game.getSharedPreferences(SparkBootstrap.PREFS, Context.MODE_PRIVATE).getString(SparkBootstrap.KEY_NICK, null);
    }
}
