/*
 * Robolectric tests of Patches.patch on the game's external_servers.txt and options.txt, called
 * directly or through a full activity start, where SparkBootstrap.apply runs right after it. They
 * check that default servers move first, duplicates differing only by id are dropped and ids are
 * renumbered from 1, which option flags are written, that the username and toast come only on the
 * first launch, and what a malformed options line does.
 */
package com.valnero.mcpepatch;

import android.app.Application;
import android.preference.PreferenceManager;

import com.mojang.minecraftpe.GameFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PatchesTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void gameStartPatchesServersAndOptions() throws Exception
    {
        // The friend's entry comes first with id 4, so the expected output shows both reordering
        // and renumbering.
        GameFiles.write("external_servers.txt", "4:Friend:friend.example:19133:0\n9:ExampleServer:mc.example:19132:0\n");
        // Holds a line the patch removes and a ui profile value it resets.
        GameFiles.write("options.txt", "new_play_screen_beta_v2:1\ngfx_guiscale_offset:0\ngfx_ui_profile:2\n");

        GameFiles.start();

        // SparkBootstrap.apply runs after the patch: its server goes first, its flags follow the patch's
        assertEquals("1:SparkTime:play.gameserver.example:19140:0\n2:ExampleServer:mc.example:19132:0\n3:Friend:friend.example:19133:0\n",
            GameFiles.read("external_servers.txt"));
        // Traced: new_play_screen_beta_v2 is gone, gfx_ui_profile goes from 2 to 0, diagnostics
        // end at 0 because apply overrides the patch's 1, and mp_username:Steve comes from the
        // first launch.
        assertEquals("gfx_guiscale_offset:0\ngfx_ui_profile:0\nhas_dismissed_new_player_flow:1\n"
            + "serverbound_client_diagnostics_enabled:0\nmp_username:Steve\n"
            + "do_not_show_multiplayer_online_safety_warning:1\ndo_not_show_multiplayer_ip_safety_warning:1\n",
            GameFiles.read("options.txt"));
        // The first launch shows a toast and clears first_launch in the default preferences.
        assertNotNull(ShadowToast.getLatestToast());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("first_launch", true));
    }

    @Test
    public void defaultsComeFirstAndSavedServersAreRenumberedOnce() throws Exception
    {
        GameFiles.write("external_servers.txt",
            "1:A:a.example:1:0\n2:ExampleServer:mc.example:19132:0\n3:B:b.example:2:0\n7:A:a.example:1:0\n");

        Patches.patch(app);

        assertEquals("1:ExampleServer:mc.example:19132:0\n2:A:a.example:1:0\n3:B:b.example:2:0\n",
            GameFiles.read("external_servers.txt"));
    }

    @Test
    public void usernameIsSetOnTheFirstLaunchOnly() throws Exception
    {
        // The first call uses up the first launch; the user then changes the name.
        Patches.patch(app);
        GameFiles.write("options.txt", "mp_username:Alex\n");
        ShadowToast.reset();

        Patches.patch(app);

        // The prefix check leaves room for the flags the patch appends after the name.
        assertTrue(GameFiles.read("options.txt").startsWith("mp_username:Alex\n"));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void lineWithoutColonStartsFromNoOptions() throws Exception
    {
        // The line without a colon makes the patch discard the whole file, so gfx_guiscale_offset
        // is lost too.
        GameFiles.write("options.txt", "gfx_guiscale_offset:0\nbroken\n");

        Patches.patch(app);

        // Without apply, diagnostics stay at the patch's value 1.
        assertEquals("has_dismissed_new_player_flow:1\nserverbound_client_diagnostics_enabled:1\ngfx_ui_profile:0\nmp_username:Steve\n",
            GameFiles.read("options.txt"));
    }
}
