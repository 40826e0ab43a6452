// Stand-in for ExoPlayer's DefaultTimeBar (2.8-era API): a plain bar showing position/duration,
// drawn as two filled rectangles. It decodes nothing and does not scrub.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A horizontal progress bar, set by {@link PlaybackControlView}. */
public class DefaultTimeBar extends View {

    private static final int BAR_HEIGHT_DP = 4;
    private static final int TOUCH_HEIGHT_DP = 26;

    private final Paint unplayedPaint = new Paint();
    private final Paint playedPaint = new Paint();
    private long positionMs;
    private long durationMs;

    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        unplayedPaint.setColor(0x33FFFFFF);
        playedPaint.setColor(0xFFFFFFFF);
    }

    /** Position in ms. */
    public void setPosition(long positionMs) {
        if (this.positionMs != positionMs) {
            this.positionMs = positionMs;
            invalidate();
        }
    }

    /** Duration in ms; 0 or less if unknown (then nothing is shown as played). */
    public void setDuration(long durationMs) {
        if (this.durationMs != durationMs) {
            this.durationMs = durationMs;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(dp(TOUCH_HEIGHT_DP), heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int barHeight = dp(BAR_HEIGHT_DP);
        int top = (getHeight() - barHeight) / 2;
        int bottom = top + barHeight;
        if (right <= left) {
            return;
        }
        canvas.drawRect(left, top, right, bottom, unplayedPaint);
        if (durationMs > 0) {
            float fraction = Math.max(0f, Math.min(1f, positionMs / (float) durationMs));
            canvas.drawRect(left, top, left + (right - left) * fraction, bottom, playedPaint);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
