/*
 * Keeps the selected index in mCurrentItem and the rows' pixel shift in mOffset, and draws rows
 * around both. Drags go from the GestureDetector to doScroll; flings run a Scroller whose
 * positions computeScroll turns into doScroll deltas. doScroll turns whole rows of shift into
 * setCurrentItem calls, which wrap or clamp the index and notify listeners, and the shift is
 * zeroed when a gesture or fling ends so the item settles between the lines.
 */
package com.zenmeno.share.maintenance.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.zenmeno.share.maintenance.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows visibleItems texts of its adapter around the current item, which
 * sits between two lines in the middle. Dragging or flinging turns it; it stops on an item.
 */
public class WheelView extends View {

    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final int mTextColor;
    private final int mDimTextColor;
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    private WheelAdapter mAdapter;
    private int mCurrentItem;
    private int mVisibleItems = 5;
    private boolean mCyclic;
    private int mItemHeight;
    /**
     * Pixel shift of the rows from rest, positive downwards; after doScroll it is at most half a
     * row.
     */
    private float mOffset;
    /**
     * Scroller position seen at the previous computeScroll, so each frame passes on only the
     * change since then.
     */
    private int mLastScrollY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextColor = context.getResources().getColor(R.color.view_wheel_text);
        mDimTextColor = context.getResources().getColor(R.color.view_wheel_text_dim);
        mLinePaint.setColor(context.getResources().getColor(R.color.view_wheel_line));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics()));
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        mItemHeight = (int) ((metrics.descent - metrics.ascent) * 2.2f);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling so the wheel follows the finger at once.
                mScroller.forceFinished(true);
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous minus the current position, so a finger moving down
                // gives a positive delta and brings earlier items to the centre.
                doScroll(-distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The fling starts at 0 and may travel one full turn of items either way: 10 items
                // of 50 px allow -500 to 500.
                mLastScrollY = 0;
                int max = mItemHeight * getItemsCount();
                mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -max, max);
                invalidate();
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        mOffset = 0;
        // A shorter adapter pulls the index back to its last item; with an empty one
        // setCurrentItem ignores the call and the index stays.
        if (mCurrentItem >= getItemsCount()) {
            setCurrentItem(Math.max(0, getItemsCount() - 1));
        }
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (mCyclic) {
            // Wrap that also handles negatives: with 7 items, -2 becomes 5 and 9 becomes 2.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(index, count - 1));
        }
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            for (OnWheelChangedListener listener : mChangingListeners) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private void doScroll(float delta) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        mOffset += delta;
        // Whole rows of shift move the index: with 50 px rows a shift of 30 rounds to 1 step, the
        // index drops by one and 30 - 50 = -20 px remain.
        int steps = Math.round(mOffset / mItemHeight);
        if (steps != 0) {
            setCurrentItem(mCurrentItem - steps);
            mOffset -= steps * mItemHeight;
        }
        // Without cycling, the first and last items cannot be pulled further past the centre.
        if (!mCyclic && ((mCurrentItem == 0 && mOffset > 0) || (mCurrentItem == count - 1 && mOffset < 0))) {
            mOffset = 0;
        }
        invalidate();
    }

    /**
     * An up the detector leaves unhandled, with no fling running, drops the leftover shift so the
     * current item settles between the lines; after a fling computeScroll does this.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mGestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP
                && mScroller.isFinished()) {
            mOffset = 0;
            invalidate();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // While the fling runs, only the change in Scroller position since the last frame goes to
        // doScroll; invalidate brings the next call.
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            doScroll(y - mLastScrollY);
            mLastScrollY = y;
            if (mScroller.isFinished()) {
                mOffset = 0;
            }
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = mAdapter == null ? 0 : mAdapter.getMaximumLength();
        // Width counts digit-0 widths of the longest item, at least 4; height is visibleItems
        // rows.
        int width = (int) (mTextPaint.measureText("0") * Math.max(maxLength, 4)) + getPaddingLeft() + getPaddingRight();
        int height = mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mLinePaint);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        float baseline = -(metrics.ascent + metrics.descent) / 2f;
        // One extra row on each side keeps rows entering during a drag visible: 5 visible items
        // draw i from -3 to 3.
        int half = mVisibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = mCurrentItem + i;
            if (mCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = mAdapter.getItem(index);
            if (text == null) {
                continue;
            }
            mTextPaint.setColor(i == 0 ? mTextColor : mDimTextColor);
            canvas.drawText(text, centerX, centerY + i * mItemHeight + mOffset + baseline, mTextPaint);
        }
    }
}
