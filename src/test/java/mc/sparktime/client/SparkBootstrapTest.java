/*
 * Robolectric tests of SparkBootstrap.apply. The server line comes from the APK signing block
 * entry with SPARK_ID when its host is in the allowed zone and its port is in range, otherwise
 * from the asset; it is written first, the old entry is dropped and the other lines are
 * renumbered. The options file gets fixed flags and the saved nick. The helpers build the smallest
 * APK byte layout that a signing-block reader accepts.
 */
package mc.sparktime.client;

import android.app.Application;
import android.content.Context;

import com.mojang.minecraftpe.GameFiles;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SparkBootstrapTest
{
    /** The address in the test app's assets/spark_server.txt. */
    private static final String ASSET_SERVER = "1:SparkTime:play.gameserver.example:19140:0";
    /**
     * The id under which the helpers store the address entry in the signing block.
     */
    private static final int SPARK_ID = 0x53504B54;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void gameStartWritesServerFirstAndNickIntoOptions() throws Exception
    {
        // The old entry on port 19000 at position 2 must disappear, replaced by the asset line at
        // position 1.
        GameFiles.write("external_servers.txt",
            "1:ExampleServer:mc.example:19132:0\n2:SparkTime:play.gameserver.example:19000:0\n3:Friend:friend.example:19133:0\n");
        GameFiles.write("options.txt", "gfx_guiscale_offset:0\nmp_username:Old\n");
        // commit writes synchronously, so apply inside the start already sees the nick.
        app.getSharedPreferences(SparkBootstrap.PREFS, Context.MODE_PRIVATE).edit().putString(SparkBootstrap.KEY_NICK, "Alex").commit();

        GameFiles.start();

        assertEquals(ASSET_SERVER + "\n2:ExampleServer:mc.example:19132:0\n3:Friend:friend.example:19133:0\n",
            GameFiles.read("external_servers.txt"));
        // mp_username is replaced where it stood; the keys that were missing are appended in
        // apply's order.
        assertEquals("gfx_guiscale_offset:0\nmp_username:Alex\nhas_dismissed_new_player_flow:1\n"
            + "serverbound_client_diagnostics_enabled:0\ngfx_ui_profile:0\n"
            + "do_not_show_multiplayer_online_safety_warning:1\ndo_not_show_multiplayer_ip_safety_warning:1\n",
            GameFiles.read("options.txt"));
    }

    @Test
    public void signingBlockAddressComesBeforeTheAsset() throws Exception
    {
        // The entry value "host:port" becomes the whole server line with id 1 and the name
        // SparkTime.
        assertEquals("1:SparkTime:blk.gameserver.example:19150:0", serverAfterApply(block(entry(SPARK_ID, "blk.gameserver.example:19150"))));
    }

    @Test
    public void rejectedOrMissingSigningBlockFallsBackToTheAsset() throws Exception
    {
        // a host outside the zone, a port out of range, an entry too short to hold its id, no block at all
        assertEquals(ASSET_SERVER, serverAfterApply(block(entry(SPARK_ID, "evil.example:19150"))));
        // 70000 exceeds the 65535 port maximum.
        assertEquals(ASSET_SERVER, serverAfterApply(block(entry(SPARK_ID, "blk.gameserver.example:70000"))));
        // A length field of 2 cannot hold the 4-byte id that follows, so the entry is rejected.
        ByteBuffer malformed = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putLong(2).putInt(SPARK_ID);
        assertEquals(ASSET_SERVER, serverAfterApply(block(malformed.array())));
        // Just a local-file signature with no EOCD: no signing block can be located.
        assertEquals(ASSET_SERVER, serverAfterApply(new byte[] {'P', 'K', 3, 4}));
    }

    @Test
    public void onlyHostsOfTheZonePass()
    {
        // Matching ignores case, needs the zone itself or a dot before it, anchors at the end, and
        // refuses an underscore in a label.
        assertTrue(SparkBootstrap.isAllowedHost("gameserver.example"));
        assertTrue(SparkBootstrap.isAllowedHost("A.GameServer.example"));
        assertFalse(SparkBootstrap.isAllowedHost("xgameserver.example"));
        assertFalse(SparkBootstrap.isAllowedHost("gameserver.example.evil"));
        assertFalse(SparkBootstrap.isAllowedHost("a_b.gameserver.example"));
    }

    @Test
    public void filesKeepOtherLinesAndDropOurOldEntry() throws Exception
    {
        // The first line names our host in extra fields; the blank line and the gap up to id 7
        // also go.
        GameFiles.write("external_servers.txt", "1:My:Srv:play.gameserver.example:19132:0\n\n7:Friend:friend.example:19133:0\n");
        GameFiles.write("options.txt", "mp_username:Old\nserverbound_client_diagnostics_enabled:1\n"
            + "do_not_show_multiplayer_ip_safety_warning_extra:7\nserverbound_client_diagnostics_enabled:1\n");

        // apply alone, without the patch, so only its own flags appear.
        SparkBootstrap.apply(app);

        assertEquals(ASSET_SERVER + "\n2:Friend:friend.example:19133:0\n", GameFiles.read("external_servers.txt"));
        // no nick saved: the name stays; every copy of a key is set; a longer key is not hit
        assertEquals("mp_username:Old\nserverbound_client_diagnostics_enabled:0\n"
            + "do_not_show_multiplayer_ip_safety_warning_extra:7\nserverbound_client_diagnostics_enabled:0\n"
            + "has_dismissed_new_player_flow:1\ndo_not_show_multiplayer_online_safety_warning:1\n"
            + "do_not_show_multiplayer_ip_safety_warning:1\n", GameFiles.read("options.txt"));
    }

    /** Runs apply on the app with the given APK at its sourceDir; returns the first line of external_servers.txt. */
    private String serverAfterApply(byte[] apk) throws Exception
    {
        File file = temp.newFile();
        Files.write(file.toPath(), apk);
        // apply reads the APK from sourceDir, so pointing it at the temp file feeds in the built
        // bytes.
        app.getApplicationInfo().sourceDir = file.getPath();
        SparkBootstrap.apply(app);
        return GameFiles.read("external_servers.txt").split("\n")[0];
    }

    /**
     * Entry layout: an 8-byte little-endian length covering id and value, the 4-byte id, then the
     * value; a 10-byte value gives length 14 and a 22-byte entry.
     */
    private static byte[] entry(int id, String value)
    {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(12 + bytes.length).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(4 + bytes.length).putInt(id).put(bytes).array();
    }

    /** An APK: archive, signing block with the entries, an empty central directory, EOCD. */
    private static byte[] block(byte[] entries)
    {
        // Per the APK signing block format, the size counts the entries, the trailing 8-byte size
        // and the 16-byte magic, but not the leading size field.
        long size = entries.length + 8 + 16;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The reader finds the block back from the EOCD, so four signature bytes are enough for
        // the archive.
        out.writeBytes(new byte[] {'P', 'K', 3, 4});
        out.writeBytes(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(size).array());
        out.writeBytes(entries);
        out.writeBytes(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(size).array());
        out.writeBytes("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        // The central directory offset points right after the magic, where the reader looks back
        // for the block.
        int cd = out.size();
        // A 22-byte ZIP EOCD: signature, 12 zero bytes for disk numbers, counts and directory
        // size, the directory offset, and a zero comment length.
        out.writeBytes(ByteBuffer.allocate(22).order(ByteOrder.LITTLE_ENDIAN)
            .putInt(0x06054b50).put(new byte[12]).putInt(cd).putShort((short) 0).array());
        return out.toByteArray();
    }
}
