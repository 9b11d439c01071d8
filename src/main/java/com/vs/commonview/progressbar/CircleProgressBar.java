package com.vs.commonview.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A round progress indicator: a faint ring with a bright arc from the top, clockwise, over the
 * given drawable (e.g. a volume or brightness icon). Progress runs from 0 to 1.
 */
public class CircleProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF ovalBound;
    private float progress;

    public CircleProgressBar(Context context) {
        super(context);
        // Both the ring and the arc use a 3 dp stroke, which is 9 px at density 3.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x55FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFFFFFFFF);
    }

    /**
     * Shows the drawable resource behind the ring.
     */
    public void setBackground(int drawableResId) {
        setBackgroundResource(drawableResId);
    }

    public void setProgress(float progress) {
        // Clamped to 0..1, so 1.5 draws a full circle and -0.2 draws no arc.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    /**
     * The ring's bounds within the view; the view is sized to keep the same margin on the far
     * sides.
     */
    public void setOvalBound(RectF bound) {
        // Copied, so later changes to the caller's rect don't move the ring.
        ovalBound = new RectF(bound);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getSuggestedMinimumWidth();
        int height = getSuggestedMinimumHeight();
        if (ovalBound != null) {
            // Adding left to right makes the far margin equal the near one. A bound from 10 to 90
            // gives a width of 100.
            width = Math.max(width, Math.round(ovalBound.right + ovalBound.left));
            height = Math.max(height, Math.round(ovalBound.bottom + ovalBound.top));
        }
        // resolveSize lets an exact or at-most size from the parent win over this wish.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // setOvalBound must be called before the first draw. The track is always a full 360° ring.
        canvas.drawArc(ovalBound, 0, 360, false, trackPaint);
        // Starting at -90 puts the arc's start at 12 o'clock, and a positive sweep runs clockwise,
        // so 0.25 ends at 3 o'clock.
        canvas.drawArc(ovalBound, -90, 360 * progress, false, progressPaint);
    }
}
