package app.widget;

import android.content.Context;
import android.view.View;

/**
 * An empty view that takes no space, for rows that show nothing.
 */
public class BlankView extends View {

    public BlankView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
