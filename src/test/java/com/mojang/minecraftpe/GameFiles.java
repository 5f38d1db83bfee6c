package com.mojang.minecraftpe;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The game's files under the app's data folder, and the stand-in game started over them. */
public final class GameFiles
{
    private GameFiles() {}

    public static File file(String name)
    {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir().getParentFile(), "games/com.mojang/minecraftpe");
        dir.mkdirs();
        return new File(dir, name);
    }

    public static void write(String name, String text) throws IOException
    {
        Files.writeString(file(name).toPath(), text);
    }

    public static String read(String name) throws IOException
    {
        return Files.readString(file(name).toPath());
    }

    /** Starts the stand-in game activity, as the game starts it. */
    public static MainActivity start()
    {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static void idle(long millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
