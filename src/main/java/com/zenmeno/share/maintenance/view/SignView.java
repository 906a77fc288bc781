/*
 * Collects touch points into one Path and redraws it with a round-capped stroke after each event;
 * clear() empties the path, and mPaint and mPath are shared by touch handling and drawing.
 */
package com.zenmeno.share.maintenance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenmeno.share.maintenance.R;

/**
 * Signature pad: draws the path the finger takes until clear() is called.
 */
public class SignView extends View {

    private final Paint mPaint = new Paint();
    private final Path mPath = new Path();

    public SignView(Context context) {
        this(context, null);
    }

    public SignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setColor(context.getResources().getColor(R.color.view_sign_stroke));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 5 dp wide: at density 3 this is 15 px.
        mPaint.setStrokeWidth(5 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the stroke over as a scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Starting a new contour here keeps separate strokes from being joined by a line.
                mPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(x, y);
                break;
            default:
                break;
        }
        invalidate();
        // Returning true for the down is what makes the moves of that gesture come to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath, mPaint);
    }

    public void clear() {
        mPath.reset();
        invalidate();
    }
}
