package mc.sparktime.client;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Java-сторона нативной библиотеки клиента sparktime: загрузка, адрес сервера и установка с повторами.
 */
final class SparkNative
{
    private static final String TAG = "SparkNative";

    /** Интервал и число попыток установки. */
    private static final int RETRY_MS = 1500;
    private static final int ATTEMPTS = 20;

    private SparkNative() {}

    /** Загружает библиотеку и сразу делает первую попытку установки. */
    static void start()
    {
        // A library that can't load throws UnsatisfiedLinkError, which apply's catch logs.
        System.loadLibrary("sparktime");
        retryInstall(1);
    }

    /** Передаёт библиотеке адрес сервера. */
    static void setServer(String host, int port)
    {
        nativeSetServer(host, port);
    }

    /** Попытка установки с номером attempt; при неудаче следующая через RETRY_MS, пока попытки не кончатся. */
    static void retryInstall(int attempt)
    {
        if (nativeInstall(attempt))
        {
            Log.i(TAG, "установка удалась с попытки " + attempt);
            return;
        }
        if (attempt < ATTEMPTS)
            new Handler(Looper.getMainLooper()).postDelayed(new SparkInstallTask(attempt + 1), RETRY_MS);
        else
            Log.w(TAG, "установка не удалась, попыток больше нет: " + attempt);
    }

    private static native void nativeSetServer(String host, int port);

    private static native boolean nativeInstall(int attempt);
}
