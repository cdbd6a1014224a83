/*
 * Draws a growing arc with one stroke paint, advancing it 5 percent per frame by invalidating
 * itself about every 10 ms. Its size-dependent fields are filled by a runnable posted from the
 * constructor, which runs once the view is attached, normally after its first layout.
 */
package com.pelvirix.flashlighttools.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelvirix.flashlighttools.R;

public class DrawHookView extends View {
    private float radius;//圆弧半径
    private float centerX, centerY;//圆弧中心点
    private Paint strokePaint;

    private int progress;
    private int hookLeftProgress;
    private int hookRightProgress;

    private int spareTick;
    private int sparePhase;

    private float strokeWidth = 15;
    // Empty until the posted runnable below sizes it, so a draw before that draws nothing.
    private RectF arcBounds = new RectF();


    public DrawHookView(Context context) {
        this(context, null);
    }

    public DrawHookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawHookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokePaint = new Paint();
        progress = 0;
        hookLeftProgress = 0;
        hookRightProgress = 0;
        spareTick = 0;
        sparePhase = 0;
        strokePaint.setColor(getResources().getColor(R.color.blue_10a679));
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        // getWidth and getHeight are still zero in the constructor, so the center, radius and arc
        // bounds are computed in this posted runnable.
        post(new Runnable() {
            @Override
            public void run() {
                centerX = getWidth() / 2;
                centerY = getHeight() / 2;
                // The radius leaves room for the stroke on both sides: a 200-pixel-wide view gives
                // (200 - 30) / 2 = 85.
                radius = (getWidth() - 2 * strokeWidth) / 2;
                arcBounds = new RectF(0, 0, getWidth(), getHeight());
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // progress grows by 5 each frame with no cap, so the sweep reaches a full circle after 20
        // frames and the value keeps rising.
        progress += 5;
        // Starts at 235 degrees; a negative sweep draws counterclockwise. Integer math: progress
        // 10 gives -360 * 10 / 100 = -36 degrees.
        canvas.drawArc(arcBounds, 235, -360 * progress / 100, false, strokePaint);
        if (progress >= 100) {
            // After the circle completes, the hook counters grow by 5 per frame until the left one
            // reaches a third of the radius.
            if (hookLeftProgress < radius / 3) {
                hookLeftProgress += 5;
                hookRightProgress += 5;
            }
        }
        // Schedules the next frame 10 ms later, so the view keeps redrawing itself while it is
        // drawn.
        postInvalidateDelayed(10);
    }
}
