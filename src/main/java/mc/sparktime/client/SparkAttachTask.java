package mc.sparktime.client;

import android.app.Activity;
import android.util.Log;

/**
 * Готовит панель сообщений и подключает SparkNickWatcher, повторяя попытки, пока поле ввода игры не появится.
 */
final class SparkAttachTask implements Runnable
{
    private static final String TAG = "SparkOverlay";

    /** Интервал и число попыток дождаться появления поля ввода. */
    private static final int RETRY_MS = 1500;
    private static final int ATTEMPTS = 20;

    private final Activity activity;
    private int left;

    SparkAttachTask(Activity activity)
    {
        this.activity = activity;
        this.left = ATTEMPTS;
    }

    @Override
    public void run()
    {
        try
        {
            // prepare builds the panel only once, so calling it again on every retry adds no
            // second view.
            SparkMessageTask.prepare(activity);
            if (SparkNickWatcher.attach(activity))
                return;
        }
        catch (Throwable t)
        {
            Log.w(TAG, "подписаться не удалось", t);
        }
        // Each failed or throwing attempt uses one of ATTEMPTS. The first run plus 19 reposts 1.5
        // s apart means giving up after about 28.5 s.
        if (--left > 0)
            activity.getWindow().getDecorView().postDelayed(this, RETRY_MS);
        else
        {
            Log.w(TAG, "поле ввода игры так и не появилось");
            SparkViewProbe.dump(activity);
        }
    }
}
