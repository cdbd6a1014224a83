/*
 * A text view that sizes and draws itself to the tight pixel bounds of its text, so the font's top
 * and bottom spacing and the view's padding take no room. Measuring and drawing both call
 * measureTextBounds, which fills one shared Rect from the text paint.
 */
package com.pelvirix.flashlighttools.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class NoPaddingTextView extends AppCompatTextView {
    private Paint textPaint;
    private Rect textBounds;

    public NoPaddingTextView(Context context) {
        super(context);
        textPaint = getPaint();
        textBounds = new Rect();
    }

    public NoPaddingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint = getPaint();
        textBounds = new Rect();
    }

    public NoPaddingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint = getPaint();
        textBounds = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureTextBounds();
        // The size from super is replaced by the text bounds: width right - left, height bottom -
        // top, where top is negative above the baseline. Bounds (2, -30, 50, 8) give 48 by 38.
        setMeasuredDimension(textBounds.right - textBounds.left, -textBounds.top + textBounds.bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is skipped, so only the single line of text drawn here appears.
        drawTextAtBounds(canvas);
    }

    private String measureTextBounds() {
        String text = getText().toString();
        int length = text.length();
        textPaint.getTextBounds(text, 0, length, textBounds);
        // Forces zero width for empty text.
        if (length == 0) {
            textBounds.right = textBounds.left;
        }
        return text;
    }

    private void drawTextAtBounds(Canvas canvas) {
        String text = measureTextBounds();

        int left = textBounds.left;
        int bottom = textBounds.bottom;

        // After the shift the Rect starts at 0,0, so bottom holds the text height. For bounds (2,
        // -30, 50, 8): left 2, old bottom 8, height 38, so the text draws at x -2 with baseline y
        // 38 - 8 = 30, putting the glyph tops at 0.
        textBounds.offset(-textBounds.left, -textBounds.top);

        textPaint.setAntiAlias(true);
        textPaint.setColor(getCurrentTextColor());
        canvas.drawText(text, -left, textBounds.bottom - bottom, textPaint);
    }

}
