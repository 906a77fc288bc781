/*
 * Draws a scanning overlay sized from the view each time onDraw runs, and animates it by having
 * each onDraw schedule the next redraw of the frame area. The only state kept between draws is the
 * laser position mLaserTop, which advances by a fixed step per frame and wraps to the top of the
 * frame; drawViewfinder just asks for a redraw.
 */
package com.zenmeno.share.maintenance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zenmeno.share.maintenance.R;

/**
 * Scanner overlay: darkens the preview outside a centred square frame, marks its corners and moves
 * a line down through it while scanning.
 */
public class ViewfinderView extends View {

    /**
     * Delay between laser frames in milliseconds, about 50 redraws a second.
     */
    private static final long ANIMATION_DELAY = 20L;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mFrame = new Rect();
    private final int mMaskColor;
    private final int mFrameColor;
    private final int mLaserColor;
    private final float mDensity;
    private int mLaserTop;

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaskColor = context.getResources().getColor(R.color.view_viewfinder_mask);
        mFrameColor = context.getResources().getColor(R.color.view_viewfinder_frame);
        mLaserColor = context.getResources().getColor(R.color.view_viewfinder_laser);
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Before layout the size is zero, so nothing is drawn and no next frame is scheduled.
        if (width == 0 || height == 0) {
            return;
        }
        // The frame side is 5/8 of the shorter side, centred: on 1080 x 1920 it is 675, with left
        // 202 and top 622.
        int side = Math.min(width, height) * 5 / 8;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        mFrame.set(left, top, left + side, top + side);

        mPaint.setColor(mMaskColor);
        // Four bands, top and bottom full width, left and right only as tall as the frame, cover
        // everything but the frame exactly once.
        canvas.drawRect(0, 0, width, mFrame.top, mPaint);
        canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mPaint);
        canvas.drawRect(mFrame.right, mFrame.top, width, mFrame.bottom, mPaint);
        canvas.drawRect(0, mFrame.bottom, width, height, mPaint);

        // Each corner is an L of two bars 16 dp long and 3 dp thick, 48 and 9 px at density 3.
        int cornerLength = (int) (16 * mDensity);
        int cornerWidth = (int) (3 * mDensity);
        mPaint.setColor(mFrameColor);
        canvas.drawRect(mFrame.left, mFrame.top, mFrame.left + cornerLength, mFrame.top + cornerWidth, mPaint);
        canvas.drawRect(mFrame.left, mFrame.top, mFrame.left + cornerWidth, mFrame.top + cornerLength, mPaint);
        canvas.drawRect(mFrame.right - cornerLength, mFrame.top, mFrame.right, mFrame.top + cornerWidth, mPaint);
        canvas.drawRect(mFrame.right - cornerWidth, mFrame.top, mFrame.right, mFrame.top + cornerLength, mPaint);
        canvas.drawRect(mFrame.left, mFrame.bottom - cornerWidth, mFrame.left + cornerLength, mFrame.bottom, mPaint);
        canvas.drawRect(mFrame.left, mFrame.bottom - cornerLength, mFrame.left + cornerWidth, mFrame.bottom, mPaint);
        canvas.drawRect(mFrame.right - cornerLength, mFrame.bottom - cornerWidth, mFrame.right, mFrame.bottom, mPaint);
        canvas.drawRect(mFrame.right - cornerWidth, mFrame.bottom - cornerLength, mFrame.right, mFrame.bottom, mPaint);

        // On the first draw mLaserTop is 0, so it is placed at the frame top; reaching the bottom
        // corner bars sends it back there.
        if (mLaserTop < mFrame.top || mLaserTop >= mFrame.bottom - cornerWidth) {
            mLaserTop = mFrame.top;
        }
        mPaint.setColor(mLaserColor);
        canvas.drawRect(mFrame.left + cornerWidth, mLaserTop, mFrame.right - cornerWidth, mLaserTop + (int) (2 * mDensity), mPaint);
        // At density 3 the laser steps 9 px a frame, so a 675 px frame takes about 74 frames,
        // roughly 1.5 s per sweep.
        mLaserTop += (int) (3 * mDensity);
        postInvalidateDelayed(ANIMATION_DELAY, mFrame.left, mFrame.top, mFrame.right, mFrame.bottom);
    }
}
