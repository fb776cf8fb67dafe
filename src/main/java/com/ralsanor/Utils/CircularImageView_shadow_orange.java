/*
 * Draws an ImageView's content clipped to a centred circle: each onDraw rebuilds one reused Path,
 * clips the canvas to it between save and restore, then lets ImageView draw inside.
 */
package com.ralsanor.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that draws its image clipped to the largest circle that fits the view. */
public class CircularImageView_shadow_orange extends ImageView {

    private final Path circle = new Path();

    public CircularImageView_shadow_orange(Context context) {
        super(context);
    }

    public CircularImageView_shadow_orange(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        circle.reset();
        // The radius is half the shorter side, so a 200x120 view gets radius 60 centred at (100,
        // 60).
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restore();
    }
}
