/*
 * A ScrollView whose measured height is capped at the value set through setMaxHeight and which
 * never hands focus to its children.
 */
package mc.sparktime.client;

import android.content.Context;
import android.graphics.Rect;
import android.widget.ScrollView;

/**
 * ScrollView с потолком высоты, не отдающий фокус потомкам.
 */
final class SparkMaxScroll extends ScrollView
{
    private int maxHeight;

    SparkMaxScroll(Context context)
    {
        super(context);
    }

    void setMaxHeight(int maxHeight)
    {
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int heightSpec = heightMeasureSpec;
        if (maxHeight > 0)
        {
            // AT_MOST lets shorter content wrap and caps taller content so it scrolls; the
            // parent's own height spec is dropped. A maxHeight of zero keeps the parent's spec.
            heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    /** Фокус в потомках не забираем никогда. */
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect)
    {
        return false;
    }
}
