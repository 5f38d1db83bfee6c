package mc.sparktime.client;

import android.app.Activity;

/**
 * Подключает оверлей к окну игры: панель сообщений и SparkNickWatcher.
 */
final class SparkOverlay
{
    private SparkOverlay() {}

    /** Ставит SparkAttachTask в очередь decor view, чтобы он выполнился, когда окно поднимется. */
    static void attach(Activity activity)
    {
        activity.getWindow().getDecorView().post(new SparkAttachTask(activity));
    }
}
