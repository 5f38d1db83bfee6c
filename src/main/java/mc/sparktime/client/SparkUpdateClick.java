package mc.sparktime.client;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

/**
 * Кнопка окна обновления: закрывает окно и, если есть ссылка, открывает её.
 */
final class SparkUpdateClick implements View.OnClickListener
{
    private final Activity activity;
    /** Ссылка на новую версию; null для «Позже». */
    private final String url;

    SparkUpdateClick(Activity activity, String url)
    {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(View v)
    {
        SparkUpdateTask.dismiss();
        if (url == null)
            return;
        try
        {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        catch (Throwable t)
        {
            Log.w("SparkUpdate", "ссылку открыть не удалось: " + url, t);
        }
    }
}
