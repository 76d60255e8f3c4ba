/*
 * On every draw, onDraw rebuilds a rounded-rectangle path that covers the view's current size and
 * clips the canvas to it before ImageView paints, so the drawable stays inside the corners.
 */
package com.renrimex.phcallerid.screeeimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose content is clipped to rounded corners of 12dp.
 */
public class RoundedImageView extends ImageView {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Converts 12dp to pixels, for example 36px at density 3.
        float radius = 12 * getResources().getDisplayMetrics().density;
        // Taken on each draw, so the clip follows any change in the view's size.
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // The clip must be set before super.onDraw, or the image would be painted with square
        // corners.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
