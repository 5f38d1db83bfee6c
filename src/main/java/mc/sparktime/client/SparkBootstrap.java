package mc.sparktime.client;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Настраивает клиент перед запуском: адрес сервера, список серверов, options.txt, нативную часть и оверлей.
 *
 * Адрес берётся из блока подписи APK, затем из assets/spark_server.txt, иначе остаётся дефолт.
 */
public final class SparkBootstrap
{
    private static final String TAG = "SparkBootstrap";

    public static final String PREFS = "spark";
    public static final String KEY_NICK = "nick";

    /** Адрес по умолчанию, если ни блок подписи, ни spark_server.txt его не дали. */
    private static final String DEFAULT_HOST = "mc.gameserver.example";
    private static final int DEFAULT_PORT = 19132;

    private static final String SERVER_NAME = "SparkTime";
    private static final String SERVER_CONFIG = "spark_server.txt";

    private static final long FALLBACK_VERSION = 1L;

    /** Зона, из которой принимается хост: сам домен или его поддомены. */
    private static final String ALLOWED_DOMAIN = "gameserver.example";

    private static String serverHost = DEFAULT_HOST;
    private static int serverPort = DEFAULT_PORT;

    private static volatile long cachedVersionCode;

    private SparkBootstrap() {}

    /** versionCode установленного APK (кешируется), 1 если прочитать не удалось. */
    public static long versionCode(Context context)
    {
        // A cached value above zero means a lookup already happened. The fallback 1 is cached too,
        // so a failed read is never retried.
        long cached = cachedVersionCode;
        if (cached > 0)
            return cached;
        long version = FALLBACK_VERSION;
        if (context != null)
        {
            try
            {
                PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // getLongVersionCode exists from API 28. Older devices only have the int
                // versionCode field.
                long v = Build.VERSION.SDK_INT >= 28 ? pkg.getLongVersionCode() : pkg.versionCode;
                if (v > 0)
                    version = v;
            }
            catch (Throwable t)
            {
                Log.w(TAG, "versionCode прочитать не удалось, считаем 1", t);
            }
        }
        cachedVersionCode = version;
        return version;
    }

    /** Пишет конфиг в games/com.mojang/minecraftpe, запускает SparkNative и, для Activity, оверлей и проверку обновлений. */
    public static void apply(Context context)
    {
        try
        {
            File mcpe = new File(context.getFilesDir().getParentFile(), "games/com.mojang/minecraftpe");
            // Without the game directory nothing is written and the native part is never started.
            if (!mcpe.exists() && !mcpe.mkdirs())
                return;

            // This must run before writeServers and setServer, since both use the resolved
            // serverHost and serverPort.
            readServerConfig(context);
            String nick = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_NICK, "");

            // Any exception from here on skips the remaining steps, including SparkNative.start
            // and the overlay, because the catch below only logs it.
            writeServers(new File(mcpe, "external_servers.txt"));

            writeOptions(new File(mcpe, "options.txt"), nick);

            SparkNative.start();

            SparkNative.setServer(serverHost, serverPort);

            if (context instanceof Activity)
            {
                SparkOverlay.attach((Activity) context);
                SparkUpdate.check((Activity) context);
            }
        }
        catch (Throwable t)
        {
            Log.w(TAG, "apply() failed", t);
        }
    }

    /**
     * Берёт адрес сервера: сначала из блока подписи APK, при неудаче из assets/spark_server.txt,
     * иначе остаётся дефолт. Принимаются только хосты из своей зоны (см. isAllowedHost).
     */
    private static void readServerConfig(Context context)
    {
        // 1) блок подписи APK
        String channel = SparkChannel.read(context);
        // The signing block takes priority. The asset file is consulted only when the block gives
        // no accepted address.
        if (applyAddress(channel))
        {
            Log.i(TAG, "домен из блока подписи: " + serverHost + ":" + serverPort);
            return;
        }

        // 2) фолбэк assets/spark_server.txt
        InputStream input = null;
        try
        {
            input = context.getAssets().open(SERVER_CONFIG);
            byte[] buffer = new byte[256];
            // A single read of at most 256 bytes. Longer content is cut off, and a short read
            // takes only what arrived.
            int read = input.read(buffer);
            if (read <= 0)
                return;
            String text = new String(buffer, 0, read, "UTF-8").trim();
            if (applyAddress(text))
                Log.i(TAG, "домен из настройки: " + serverHost + ":" + serverPort);
        }
        catch (FileNotFoundException ignored)
        {
            // файла нет, остаётся дефолт
        }
        catch (Throwable t)
        {
            Log.w(TAG, "домен из настройки прочитать не удалось", t);
        }
        finally
        {
            if (input != null)
                try { input.close(); } catch (Throwable ignored) {}
        }
    }

    /**
     * Принимает адрес в формате host[:port] в serverHost/serverPort, только если хост из своей зоны
     * ({@link #ALLOWED_DOMAIN}). Без порта порт остаётся прежним. Возвращает, принят ли адрес.
     * Порт отделяется по последнему ':'.
     */
    private static boolean applyAddress(String addr)
    {
        if (addr == null)
            return false;
        addr = addr.trim();
        if (addr.length() == 0)
            return false;
        // Splits at the last ':', so "h.gameserver.example:19133" gives port 19133. A leading ':'
        // (colon 0) falls through to the host check and is rejected, since ':' is not an allowed
        // character.
        int colon = addr.lastIndexOf(':');
        if (colon > 0)
        {
            try
            {
                String host = addr.substring(0, colon).trim();
                int port = Integer.parseInt(addr.substring(colon + 1).trim());
                if (isAllowedHost(host) && port > 0 && port <= 65535)
                {
                    serverHost = host;
                    serverPort = port;
                    return true;
                }
            }
            catch (Throwable ignored) {}
            // A malformed or out-of-range port rejects the whole address and leaves both host and
            // port unchanged.
            return false;
        }
        if (isAllowedHost(addr))
        {
            serverHost = addr;
            return true;
        }
        Log.w(TAG, "хост не из белого списка, отвергнут: " + addr);
        return false;
    }

    /**
     * Хост из нашей зоны: совпадает с {@link #ALLOWED_DOMAIN} целиком или является его поддоменом.
     * Допускаются только латинские буквы, цифры, '.' и '-'.
     */
    static boolean isAllowedHost(String host)
    {
        // 253 characters is the longest DNS name.
        if (host == null || host.length() == 0 || host.length() > 253)
            return false;
        for (int i = 0; i < host.length(); i++)
        {
            char c = host.charAt(i);
            boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.' || c == '-';
            if (!ok)
                return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        // The leading dot makes "a.gameserver.example" pass and "xgameserver.example" fail.
        // Locale.ROOT keeps lowercasing independent of the device language.
        return h.equals(ALLOWED_DOMAIN) || h.endsWith("." + ALLOWED_DOMAIN);
    }

    /**
     * Ставит наш сервер первым в списке, остальные записи сохраняет с новой нумерацией.
     */
    private static void writeServers(File file) throws Exception
    {
        List<String> lines = read(file);
        List<String> others = new ArrayList<String>();
        for (String line : lines)
        {
            // пустые строки и прежнюю запись нашего сервера убираем
            if (line.trim().length() > 0 && !isOurServer(line))
                others.add(line);
        }

        StringBuilder out = new StringBuilder();
        // Line format is index:name:host:port:0, e.g. "1:SparkTime:mc.gameserver.example:19132:0".
        out.append("1:").append(SERVER_NAME).append(':').append(serverHost).append(':').append(serverPort).append(":0");
        int index = 2;
        for (String line : others)
        {
            out.append('\n').append(index++).append(':').append(withoutIndex(line));
        }
        write(file, out.toString());
    }

    /** Это наш сервер (хост стоит третьим с конца). */
    static boolean isOurServer(String line)
    {
        String[] parts = line.split(":");
        // The host is counted from the end, so names containing ':' still match. In
        // "3:My:Srv:h:19132:0" the host is "h". Only the host is compared, not the port.
        return parts.length >= 5 && serverHost.equals(parts[parts.length - 3]);
    }

    /** Срезает номер строки в начале. */
    static String withoutIndex(String line)
    {
        int colon = line.indexOf(':');
        // A line without ':' is kept whole.
        return colon >= 0 ? line.substring(colon + 1) : line;
    }

    /**
     * Пишет в options.txt ник (если задан), флаги, скрывающие предупреждения, и отключает диагностику клиента.
     */
    private static void writeOptions(File file, String nick) throws Exception
    {
        List<String> lines = read(file);
        // An empty nick leaves any existing mp_username as it is.
        if (nick.length() > 0)
            lines = setOption(lines, "mp_username", nick);
        lines = setOption(lines, "has_dismissed_new_player_flow", "1");
        lines = setOption(lines, "do_not_show_multiplayer_online_safety_warning", "1");
        lines = setOption(lines, "do_not_show_multiplayer_ip_safety_warning", "1");
        lines = setOption(lines, "serverbound_client_diagnostics_enabled", "0");

        StringBuilder out = new StringBuilder();
        for (String line : lines)
            out.append(line).append('\n');
        // trim drops the trailing newline; write then appends exactly one.
        write(file, out.toString().trim());
    }

    /** Заменяет опцию, если её не было, дописывает. */
    static List<String> setOption(List<String> lines, String key, String value)
    {
        List<String> out = new ArrayList<String>();
        boolean done = false;
        for (String line : lines)
        {
            // Matching key plus ':' keeps a key that is a prefix of another key from being hit.
            // Every matching line is replaced, so duplicates all get the new value.
            if (line.startsWith(key + ":"))
            {
                out.add(key + ":" + value);
                done = true;
            }
            else
            {
                out.add(line);
            }
        }
        if (!done)
            out.add(key + ":" + value);
        return out;
    }

    private static List<String> read(File file) throws Exception
    {
        List<String> lines = new ArrayList<String>();
        if (!file.exists())
            return lines;
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try
        {
            String line;
            while ((line = reader.readLine()) != null)
                lines.add(line);
        }
        finally
        {
            reader.close();
        }
        return lines;
    }

    private static void write(File file, String text) throws Exception
    {
        // Пишем во временный файл в той же папке и переименовываем, чтобы при обрыве записи
        // не остался усечённый файл.
        File tmp = new File(file.getParentFile(), file.getName() + ".tmp");
        OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(tmp, false), "UTF-8");
        try
        {
            writer.write(text);
            writer.write('\n');
        }
        finally
        {
            writer.close();
        }
        if (!tmp.renameTo(file))
        {
            // rename поверх существующего файла может не пройти — удаляем и переименовываем вновь
            if (!file.delete() || !tmp.renameTo(file))
            {
                tmp.delete();
                throw new IllegalStateException("не удалось заменить " + file);
            }
        }
    }
}
