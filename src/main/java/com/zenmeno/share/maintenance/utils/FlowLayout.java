/*
 * Arranges children in rows. onMeasure and onLayout walk the children in order with the same wrap
 * rule, so the rows measured are the rows placed. A row ends when the next child, margins
 * included, would pass the available width. Rows past the setMaxLines limit are neither counted in
 * the height nor drawn. setAdapter builds the children once from an Adapter and its ViewHolders.
 */
package com.zenmeno.share.maintenance.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, wrapping onto a new line when a row is full. Children come
 * from an Adapter; lines past setMaxLines are not shown.
 */
public class FlowLayout extends ViewGroup {

    /**
     * A value of 0 leaves every child off screen and makes the content height 0.
     */
    private int mMaxLines = Integer.MAX_VALUE;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        // The adapter is not kept, so later data changes need another setAdapter call.
        removeAllViews();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ViewHolder holder = adapter.onCreateViewHolder(this);
            adapter.onBindViewHolder(holder, i);
            addView(holder.itemView);
        }
    }

    public void setMaxLines(int maxLines) {
        mMaxLines = maxLines;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An unspecified width means no wrapping: all children share one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lines = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The lineWidth > 0 test lets a child wider than maxWidth take a row of its own
            // instead of leaving an empty row. Example: with maxWidth 300 and three children 120
            // wide and 40, 50 and 30 high, the third child (240 + 120 = 360) starts row two.
            // Height is then 50 + 30 = 80 and usedWidth is 240.
            if (lines == 0 || (lineWidth + childWidth > maxWidth && lineWidth > 0)) {
                // The walk stops here, so later children add neither width nor height.
                if (lines == mMaxLines) {
                    break;
                }
                height += lineHeight;
                lines++;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // The last row is never closed inside the loop, so its height is added here.
        height += lineHeight;
        setMeasuredDimension(
                resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lines = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Same rule as onMeasure, with x > getPaddingLeft() standing for lineWidth > 0.
            if (lines == 0 || (x + childWidth > maxRight && x > getPaddingLeft())) {
                if (lines == mMaxLines) {
                    // Children from the first one past the limit get an empty rectangle at the
                    // origin, so they take no space and draw nothing.
                    for (int j = i; j < getChildCount(); j++) {
                        getChildAt(j).layout(0, 0, 0, 0);
                    }
                    return;
                }
                // The first row starts at the top padding; later rows move down by the previous
                // row's tallest child, margins included.
                if (lines > 0) {
                    y += lineHeight;
                }
                lines++;
                x = getPaddingLeft();
                lineHeight = 0;
            }
            child.layout(x + lp.leftMargin, y + lp.topMargin,
                    x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            x += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // All three factories yield MarginLayoutParams, which the casts in onMeasure and onLayout
        // rely on.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Params of other types fail here, so ViewGroup converts them through
        // generateLayoutParams(LayoutParams) when a child is added.
        return p instanceof MarginLayoutParams;
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        public abstract VH onCreateViewHolder(ViewGroup parent);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();
    }

    public static class ViewHolder {

        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
