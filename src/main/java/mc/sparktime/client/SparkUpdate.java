/*
 * Checks for an update off the UI thread: check starts a thread named by the tag, and run reads
 * the whole update document, parses it as JSON and compares its versionCode with
 * SparkBootstrap.versionCode. Only a strictly greater version posts a SparkUpdateTask to the UI
 * thread; any failure along the way is logged as a warning with its throwable. Each run ends in
 * exactly one log line under the tag, which the tests wait for.
 */
package mc.sparktime.client;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Проверяет обновление вне UI-потока: читает файл обновления и, если versionCode в нём новее, показывает SparkUpdateTask.
 */
final class SparkUpdate implements Runnable
{
    private static final String TAG = "SparkUpdate";

    /** Файл обновления {"versionCode": …, "url": "…", "notes": "…"}; свойство spark.update.url подменяет адрес. */
    private static final String UPDATE_URL = "https://gameserver.example/update.json";
    /**
     * Bounds both the connect and each read, so a silent server ends the check with a warning
     * after about 10 s.
     */
    private static final int TIMEOUT_MS = 10000;

    private final Activity activity;

    private SparkUpdate(Activity activity)
    {
        this.activity = activity;
    }

    static void check(Activity activity)
    {
        new Thread(new SparkUpdate(activity), TAG).start();
    }

    @Override
    public void run()
    {
        InputStream input = null;
        try
        {
            // The property is read on every run, so a test can point the check at a file: URI.
            URLConnection connection = new URL(System.getProperty("spark.update.url", UPDATE_URL)).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            input = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at end of stream, which ends the loop; the buffer is never empty, so
            // 0 does not occur.
            while ((read = input.read(buffer)) > 0)
                out.write(buffer, 0, read);
            JSONObject update = new JSONObject(out.toString("UTF-8"));
            // A missing or non-numeric versionCode throws JSONException, which lands in the catch
            // below.
            long version = update.getLong("versionCode");
            long installed = SparkBootstrap.versionCode(activity);
            // Equal versions count as no update: versionCode 1 against installed 1 only logs.
            if (version <= installed)
            {
                Log.i(TAG, "обновлений нет: " + version + " <= " + installed);
                return;
            }
            Log.i(TAG, "доступна версия " + version);
            // url is required and throws when absent; notes fall back to an empty string.
            activity.runOnUiThread(new SparkUpdateTask(activity, update.getString("url"), update.optString("notes", "")));
        }
        catch (Throwable t)
        {
            Log.w(TAG, "проверка обновления не удалась", t);
        }
        finally
        {
            if (input != null)
                try { input.close(); } catch (Throwable ignored) {}
        }
    }
}
