/*
 * Image view that clips its drawing to a rounded rectangle covering the whole view, using the
 * static radius for both corner axes.
 */
package com.eltefen.englishurdu.learnenglish.appdict.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CustomImageView extends AppCompatImageView {

    /**
     * Static, so a change affects every instance the next time it draws.
     */
    public static float radius = 30.0f;

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        Path clipPath = new Path();
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Clipping before super.onDraw cuts the image at the rounded corners; the path is rebuilt
        // on each draw, so it follows size changes.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

}
