/*
 * Plugs into Universal Image Loader as a display step: display() wraps each loaded bitmap in a
 * FlexibleRoundedDrawable using the inherited radius and the chosen corner flags. The drawable
 * turns the flags into a per-corner radius array once. On every bounds change it stretches the
 * bitmap shader over the bounds and rebuilds the rounded path that draw() fills.
 */
package com.zenmeno.share.maintenance.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Rounds only the chosen corners of the image: corners is a sum of the CORNER_* flags, so 3 rounds
 * the two top corners.
 */
public class FlexibleRoundedBitmapDisplayer extends RoundedBitmapDisplayer {

    /**
     * The flags are separate bits, so they combine with | or +. For example, CORNER_TOP_LEFT |
     * CORNER_BOTTOM_LEFT is 5 and rounds the left side.
     */
    public static final int CORNER_TOP_LEFT = 1;
    public static final int CORNER_TOP_RIGHT = 2;
    public static final int CORNER_BOTTOM_LEFT = 4;
    public static final int CORNER_BOTTOM_RIGHT = 8;

    private final int corners;

    public FlexibleRoundedBitmapDisplayer(int cornerRadiusPixels, int corners) {
        super(cornerRadiusPixels);
        this.corners = corners;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageDrawable(new FlexibleRoundedDrawable(bitmap, cornerRadius, corners));
    }

    public static class FlexibleRoundedDrawable extends Drawable {

        private final Paint paint = new Paint();
        private final BitmapShader bitmapShader;
        private final RectF bitmapRect;
        private final RectF rect = new RectF();
        private final Path path = new Path();
        /**
         * Eight values, an x and a y radius for each corner, in the order Path.addRoundRect reads
         * them: top-left, top-right, bottom-right, bottom-left.
         */
        private final float[] radii = new float[8];

        public FlexibleRoundedDrawable(Bitmap bitmap, int radius, int corners) {
            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            paint.setAntiAlias(true);
            paint.setShader(bitmapShader);
            setRadius(0, (corners & CORNER_TOP_LEFT) != 0 ? radius : 0);
            setRadius(1, (corners & CORNER_TOP_RIGHT) != 0 ? radius : 0);
            // Slot 2 is bottom-right because of that order, not flag order. With corners 5, slots
            // 0 and 3 get the radius and slots 1 and 2 stay 0.
            setRadius(2, (corners & CORNER_BOTTOM_RIGHT) != 0 ? radius : 0);
            setRadius(3, (corners & CORNER_BOTTOM_LEFT) != 0 ? radius : 0);
        }

        private void setRadius(int corner, float radius) {
            radii[corner * 2] = radius;
            radii[corner * 2 + 1] = radius;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // Path and shader use a rectangle at the origin with the bounds' size, not the bounds'
            // position.
            rect.set(0, 0, bounds.width(), bounds.height());
            Matrix matrix = new Matrix();
            // FILL scales width and height separately, so the bitmap is stretched to the bounds
            // without keeping its aspect ratio.
            matrix.setRectToRect(bitmapRect, rect, Matrix.ScaleToFit.FILL);
            bitmapShader.setLocalMatrix(matrix);
            path.reset();
            path.addRoundRect(rect, radii, Path.Direction.CW);
        }

        @Override
        public void draw(Canvas canvas) {
            // Draws nothing until bounds are set, since the path starts empty.
            canvas.drawPath(path, paint);
        }

        @Override
        public int getOpacity() {
            // Translucent because the cut corners are transparent.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }
    }
}
