/*
 * A line of the given height in dp, in the divider colour, below every item of a vertical list
 * but the last.
 */
package com.draratec.togame.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draratec.togame.R;
import com.draratec.togame.utils.TOGameSDKDensityUtils;

/**
 * Item decoration that leaves a gap of the given height below each item of a vertical RecyclerView
 * and paints it in the divider colour, inside the list's left and right padding.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int height;

    public RecycleViewDivider(Context context, float heightDp) {
        // The rounded pixel height is at least 1, so a thin line never vanishes: 0.2dp at density
        // 2 gives (int)(0.4 + 0.5) = 0, raised to 1.
        height = Math.max(1, TOGameSDKDensityUtils.dp2px(context, heightDp));
        paint.setColor(context.getResources().getColor(R.color.ce8e8e8));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Space is reserved below every item, the last one included, even though onDraw paints
        // nothing under the last one.
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // The loop stops one short of the child count, so the last attached child gets no line,
        // and a list with one or no children draws none.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
