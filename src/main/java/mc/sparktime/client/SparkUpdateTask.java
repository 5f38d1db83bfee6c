/*
 * Builds a full-screen dimmed overlay holding an update panel and adds it over the activity's
 * content when run. run() first removes any overlay still held in the static backdrop field, then
 * builds a new view tree and stores it there, so dismiss() can later detach it without an
 * instance. build() stacks a title, optional scrollable notes and two buttons made by button(),
 * with every size scaled by display density. Because run() creates and attaches views, it has to
 * execute on the activity's UI thread.
 */
package mc.sparktime.client;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Показывает поверх активити окно обновления с заметками и кнопками «Скачать» и «Позже».
 */
final class SparkUpdateTask implements Runnable {

    private final Activity activity;
    private final String url;
    private final String notes;

    private static final int BACKDROP = Color.argb(180, 0, 0, 0);
    private static final int PANEL = Color.argb(255, 42, 42, 42);
    private static final int PANEL_LINE = Color.argb(255, 90, 90, 90);

    private static final int GREEN = Color.argb(255, 60, 140, 60);
    private static final int GREEN_LINE = Color.argb(255, 90, 180, 90);
    private static final int GREY = Color.argb(255, 70, 70, 70);
    private static final int GREY_LINE = Color.argb(255, 100, 100, 100);

    /**
     * Static, so every task instance shares it; it keeps a reference to the view, and through it
     * the activity, until dismiss() clears it.
     */
    private static FrameLayout backdrop;  // текущее показанное окно

    SparkUpdateTask(Activity activity, String url, String notes) {
        this.activity = activity;
        this.url = url;
        this.notes = notes;
    }

    /** Убирает текущее окно обновления, если оно показано. */
    static void dismiss() {
        // The null check makes repeated dismiss() calls no-ops.
        if (backdrop != null) {
            backdrop.setVisibility(FrameLayout.GONE);
            // The view is detached only when its parent is a FrameLayout; otherwise it stays
            // attached, hidden only by GONE.
            if (backdrop.getParent() instanceof FrameLayout)
                ((FrameLayout) backdrop.getParent()).removeView(backdrop);
            backdrop = null;
        }
    }

    @Override
    public void run() {
        try {
            // Removing the previous overlay first keeps repeated runs from stacking overlays on
            // top of each other.
            dismiss();
            backdrop = build();
            activity.addContentView(backdrop, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            backdrop.bringToFront();
        } catch (Throwable t) {
            android.util.Log.w("SparkUpdate", "окно обновления не построилось", t);
        }
    }

    private FrameLayout build() {
        DisplayMetrics m = activity.getResources().getDisplayMetrics();
        // Density turns dp into pixels, e.g. at 2.0 the 16 dp padding below becomes 32 px.
        float d = m.density;

        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(BACKDROP);
        root.setClickable(true);  // глотаем касания, не пуская их дальше
        // --- окно ---
        GradientDrawable panelBg = new GradientDrawable();
        panelBg.setColor(PANEL);
        panelBg.setStroke((int) (2 * d), PANEL_LINE);
        panelBg.setCornerRadius(6 * d);

        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackground(panelBg);
        int pad = (int) (16 * d);
        panel.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(activity);
        title.setText("Доступна новая версия");
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        panel.addView(title);

        // Null or empty notes skip the scroll block, leaving only the title and buttons.
        if (notes != null && notes.length() > 0) {
            TextView notesView = new TextView(activity);
            notesView.setText(notes);
            notesView.setTextColor(Color.argb(255, 210, 210, 210));
            notesView.setTextSize(15);
            notesView.setPadding(0, (int) (10 * d), 0, 0);
            SparkMaxScroll scroll = new SparkMaxScroll(activity);
            // Caps the notes area at 55% of screen height, e.g. a 1080 px tall screen gives 594
            // px.
            scroll.setMaxHeight((int) (m.heightPixels * 0.55f));
            scroll.addView(notesView);
            panel.addView(scroll);
        }

        // The download button's click handler receives url, while the later button's receives null
        // in its place.
        panel.addView(button("Скачать", GREEN, GREEN_LINE,
                new SparkUpdateClick(activity, url), d));
        panel.addView(button("Позже", GREY, GREY_LINE,
                new SparkUpdateClick(activity, null), d));

        FrameLayout.LayoutParams panelLp = new FrameLayout.LayoutParams(
                (int) (m.widthPixels * 0.5f), FrameLayout.LayoutParams.WRAP_CONTENT);
        panelLp.gravity = Gravity.CENTER;
        root.addView(panel, panelLp);

        return root;
    }

    private TextView button(String text, int fill, int line, View.OnClickListener action, float d) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(fill);
        // The cast truncates, e.g. 1 dp at density 1.5 gives a 1 px stroke.
        bg.setStroke((int) (1 * d), line);
        bg.setCornerRadius(4 * d);

        TextView b = new TextView(activity);
        b.setText(text);
        b.setTextColor(Color.WHITE);
        b.setTextSize(16);
        b.setGravity(Gravity.CENTER);
        b.setBackground(bg);
        int p = (int) (11 * d);
        b.setPadding(0, p, 0, p);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top margin puts 10 dp between each button and the view above it.
        lp.topMargin = (int) (10 * d);
        b.setLayoutParams(lp);
        b.setOnClickListener(action);
        return b;
    }

}
