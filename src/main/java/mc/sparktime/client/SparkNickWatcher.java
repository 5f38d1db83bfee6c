/*
 * Watches the game's text input for a nick command: attach walks the window's view tree
 * depth-first and adds one listener to the first EditText it meets, and afterTextChanged trims the
 * text after the command, stores the non-blank name in SparkBootstrap's preferences and posts a
 * SparkMessageTask. The static watched field lives as long as the process, so later attach calls
 * on the same field add nothing, while a field from a new window gets its own listener.
 */
package mc.sparktime.client;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Следит за полем ввода игры: «/nick имя» сохраняет ник, который apply() запишет в options.txt при следующем запуске.
 */
final class SparkNickWatcher implements TextWatcher
{
    /**
     * Logs under the overlay's tag, so the overlay tests count this class's lines together with
     * the overlay's.
     */
    private static final String TAG = "SparkOverlay";
    /**
     * The trailing space is part of the prefix: "/nick" alone or "/nickAlex" is not a command.
     */
    private static final String COMMAND = "/nick ";

    /** Поле, за которым уже следим, чтобы не вешать второго наблюдателя. */
    private static EditText watched;

    private final Activity activity;

    private SparkNickWatcher(Activity activity)
    {
        this.activity = activity;
    }

    /** Подписывается на первое EditText окна; false, если поля ещё нет. */
    static boolean attach(Activity activity)
    {
        // Pre-order search: the first EditText in child order wins, however deep it sits.
        EditText field = find(activity.getWindow().getDecorView());
        if (field == null)
            return false;
        // The same field again returns true without a second listener; a different field replaces
        // watched, and the old field keeps its listener.
        if (field != watched)
        {
            field.addTextChangedListener(new SparkNickWatcher(activity));
            watched = field;
            Log.i(TAG, "поле ввода найдено, следим за /nick");
        }
        return true;
    }

    private static EditText find(View view)
    {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                EditText field = find(group.getChildAt(i));
                if (field != null)
                    return field;
            }
        }
        return null;
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        String text = s.toString();
        if (!text.startsWith(COMMAND))
            return;
        // "/nick  Alex " gives " Alex " after the prefix, then "Alex" after trim.
        String nick = text.substring(COMMAND.length()).trim();
        // "/nick " alone leaves an empty name: nothing is saved and no message is shown.
        if (nick.length() == 0)
            return;
        // apply() writes to disk asynchronously, but later reads of these preferences already see
        // the new name.
        activity.getSharedPreferences(SparkBootstrap.PREFS, Context.MODE_PRIVATE)
            .edit().putString(SparkBootstrap.KEY_NICK, nick).apply();
        Log.i(TAG, "ник сохранён: " + nick);
        activity.runOnUiThread(new SparkMessageTask(activity, "Ник: " + nick));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
