/*
 * An item decoration that reserves a divider-high gap under qualifying rows in getItemOffsets and
 * paints it in onDraw; both use hasDivider to decide. Rows held by a FixedViewHolder get no
 * divider, and neither does the last real row. For a MaoRecyclerView the count is lowered by one
 * for its footer.
 */
package com.brinerix.trader.widget.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brinerix.trader.R;

/**
 * One-line divider under each list row except the last; MaoRecyclerView's refresh header and
 * load-more footer get none.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;

    public ListDividerDecoration(Context context) {
        paint.setColor(context.getResources().getColor(R.color.list_divider));
        // At least 1px and roughly 1dp: density 1.5 truncates to 1, and density 3 gives 3.
        height = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        // These are MaoRecyclerView's header and footer rows.
        if (holder instanceof MaoRecyclerView.FixedViewHolder) {
            return false;
        }
        int position = parent.getChildAdapterPosition(view);
        // Without an adapter the count is 0, so no row qualifies.
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        if (parent instanceof MaoRecyclerView) {
            // the footer comes after the last row
            count--;
        }
        // In a MaoRecyclerView with 5 rows, the count is 7, then 6 after the footer decrement.
        // Rows at positions 1-4 pass position < 5, row 5 (the last) does not, and the header is
        // already excluded by its holder. A child with NO_POSITION gets no divider.
        return position != RecyclerView.NO_POSITION && position < count - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // The divider spans the parent's width inside its horizontal padding.
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Placed just below the child's bottom margin and shifted by its translationY, so the
            // divider moves with the row during animations.
            int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
