package mc.sparktime.client;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Показывает сообщение в панельке вверху окна игры и через SHOW_MS скрывает её. Выполняется на UI-потоке.
 */
final class SparkMessageTask implements Runnable
{
    private static final String TAG = "SparkOverlay";
    /** Сколько держим сообщение на экране. */
    private static final int SHOW_MS = 2600;

    /** Тёмно-серый полупрозрачный фон и серая рамка. */
    private static final int BACKGROUND = Color.argb(230, 32, 32, 32);
    private static final int BORDER = Color.argb(255, 90, 90, 90);

    /** Панелька и задача на скрытие переживают вызовы, создаются лениво, один раз на окно игры. */
    private static TextView panel;
    private static SparkMessageTask hide;

    private final Activity activity;
    /** Текст сообщения; null только для задачи на скрытие. */
    private final String text;

    SparkMessageTask(Activity activity, String text)
    {
        this.activity = activity;
        this.text = text;
    }

    /** Задача на скрытие: панелька уже собрана, просто погасить. */
    private SparkMessageTask(Activity activity)
    {
        this.activity = activity;
        this.text = null;
    }

    /**
     * Создаёт панельку заранее (скрытой), чтобы run() потом только выставлял текст.
     */
    static void prepare(Activity activity)
    {
        if (panel == null || panel.getContext() != activity)
        {
            // A throwaway instance with null text exists only to call build and is never posted.
            panel = new SparkMessageTask(activity, null).build();
            panel.setVisibility(View.GONE);
            Log.i(TAG, "панель сообщений готова");
        }
    }

    @Override
    public void run()
    {
        if (text == null)
        {
            if (panel != null)
                panel.setVisibility(View.GONE);
            return;
        }
        if (panel == null || panel.getContext() != activity)
        {
            panel = build();
            Log.i(TAG, "панель сообщений создана");
        }
        panel.setText(text);
        panel.setVisibility(View.VISIBLE);
        panel.bringToFront();
        if (hide == null || hide.activity != activity)
            hide = new SparkMessageTask(activity);
        // Removing the pending hide first restarts the 2.6 s timer, so a message shown while
        // another is visible stays its full time.
        panel.removeCallbacks(hide);
        panel.postDelayed(hide, SHOW_MS);
    }

    /** Создаёт панельку и добавляет её в content-view окна игры. */
    private TextView build()
    {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Padding is 12 dp horizontally and half that vertically; at density 2.0 that is 24 px and
        // 12 px.
        int horizontal = (int) (12 * metrics.density);

        GradientDrawable frame = new GradientDrawable();
        frame.setColor(BACKGROUND);
        frame.setStroke((int) (2 * metrics.density), BORDER);
        frame.setCornerRadius(4 * metrics.density);

        TextView view = new TextView(activity);
        view.setBackground(frame);
        view.setTextColor(Color.WHITE);
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        int vertical = horizontal / 2;
        view.setPadding(horizontal, vertical, horizontal, vertical);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            (int) (metrics.widthPixels * 0.5f), FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        params.topMargin = (int) (metrics.heightPixels * 0.06f);

        // Each build call adds another view, which is why panel is kept static and built only when
        // still null or left from an earlier, recreated activity.
        activity.addContentView(view, params);
        return view;
    }
}
