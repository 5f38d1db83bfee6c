/*
 * Logs the window's view hierarchy one line per view, starting at the decor view and recursing
 * depth-first with two spaces of indent per level. Each line gives the class name, the text of a
 * TextView and whether the view is visible; dump() catches any Throwable so a failed walk only
 * logs a warning.
 */
package mc.sparktime.client;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Пишет в лог дерево представлений окна: класс, текст и видимость каждого узла.
 */
final class SparkViewProbe {

    private static final String TAG = "SparkNative";
    /** Глубина, дальше которой обход не идёт. */
    private static final int MAX_DEPTH = 12;

    private SparkViewProbe() {}

    static void dump(Activity a) {
        try {
            View root = a.getWindow().getDecorView();
            android.util.Log.i(TAG, "=== дерево представлений ===");
            walk(root, 0);
            android.util.Log.i(TAG, "=== конец дерева ===");
        } catch (Throwable t) {
            android.util.Log.w(TAG, "дерево прочитать не удалось", t);
        }
    }

    private static void walk(View v, int depth) {
        // Depth starts at 0 for the decor view, so levels 0 through 12 are logged and deeper
        // subtrees are silently skipped.
        if (v == null || depth > MAX_DEPTH) return;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getName());
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            sb.append("  текст: '").append(t == null ? "" : t).append('\'');
        }
        // Prints true only for VISIBLE; INVISIBLE and GONE both print false, and ancestors'
        // visibility is not considered.
        sb.append("  видим: ").append(v.getVisibility() == View.VISIBLE);
        android.util.Log.i(TAG, sb.toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children are walked in index order, each subtree finishing before the next sibling
            // starts.
            for (int i = 0; i < g.getChildCount(); i++) walk(g.getChildAt(i), depth + 1);
        }
    }
}
