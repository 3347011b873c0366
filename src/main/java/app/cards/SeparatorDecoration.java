/*
 * Draws a separator drawable under every visible row. getItemOffsets reserves that drawable's
 * intrinsic height below each row, so the line sits in the gap instead of over content.
 */
package app.cards;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.draleren.watchville.R;

public class SeparatorDecoration extends RecyclerView.ItemDecoration {

    private Drawable separator;

    public SeparatorDecoration(Context context) {
        separator = context.getResources().getDrawable(R.drawable.item_separator);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // The separator spans the parent's width minus its horizontal padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
            // The separator starts below the child's bottom margin, inside the space reserved by
            // getItemOffsets. For example, a row ending at 400 with margin 8 and a 2px separator
            // gets bounds from 408 to 410.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + separator.getIntrinsicHeight();

            separator.setBounds(left, top, right, bottom);
            separator.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, separator.getIntrinsicHeight());
    }
}
