/*
 * Shows images loaded by Universal Image Loader as a circle or ellipse that fills the view, not as
 * a rounded rectangle. display wraps each loaded bitmap in a CircleDrawable, passing roundPixels
 * as an inset. The drawable builds a clamped BitmapShader once. Each bounds change maps the inset
 * bitmap rectangle onto the new bounds through the shader's matrix. draw then paints a rounded
 * rectangle whose radii are half its width and height.
 */
package com.zenmeno.share.maintenance.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class Displayer extends RoundedBitmapDisplayer {

    /**
     * Stored again here so display can hand the same value to CircleDrawable, which uses it to
     * trim the bitmap edges, not as a corner radius.
     */
    private final int roundPixels;

    public Displayer(int roundPixels) {
        super(roundPixels);
        this.roundPixels = roundPixels;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // Ignores loadedFrom, so images from memory, disk or network are all shown the same way,
        // and each call builds a new drawable.
        imageAware.setImageDrawable(new CircleDrawable(bitmap, roundPixels));
    }

    public static class CircleDrawable extends Drawable {

        private final Paint paint;

        //圆形画笔的外边距(也就是内圆边框的外径)
        private final int margin = 0;
        /**
         * Destination rectangle, empty until onBoundsChange runs, so draw paints nothing before
         * bounds are set.
         */
        private final RectF mRect = new RectF();

        private RectF mBitmapRect;
        private final BitmapShader bitmapShader;

        public CircleDrawable(Bitmap bitmap, int px) {
            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            // Trims px from every edge of the source. A 200x100 bitmap with px 10 gives the
            // rectangle (10,10,190,90).
            mBitmapRect = new RectF(px, px, bitmap.getWidth() - px, bitmap.getHeight() - px);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(bitmapShader);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // Uses coordinates starting at 0,0 rather than bounds.left and bounds.top, so the
            // drawable assumes its bounds begin at the origin.
            mRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);

            Matrix matrix = new Matrix();
            //setRectToRect为将源矩阵转换到目标矩阵
            matrix.setRectToRect(mBitmapRect, mRect, Matrix.ScaleToFit.FILL);
            // FILL scales each axis on its own. Mapping (10,10,190,90) onto a 90x90 rect gives
            // scale 0.5 by 1.125 and translation -5 by -11.25, so the image is stretched, not
            // cropped, to fit.
            bitmapShader.setLocalMatrix(matrix);
        }

        @Override
        public void draw(Canvas canvas) {
            //圆角半径取宽高的一半，画出圆形(宽高不等时为椭圆)
            canvas.drawRoundRect(mRect, mRect.width() / 2, mRect.height() / 2, paint);
        }

        @Override
        public int getOpacity() {
            // -3 is PixelFormat.TRANSLUCENT, because the corners outside the oval stay
            // transparent.
            return -3;
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha goes to the shader paint, so the whole circle fades together.
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

    }

}
