/*
 * Draws a progress ring sized to the view's shorter side and centred in it. setProgress clamps the
 * value and asks for a redraw. onDraw rebuilds the ring's rectangle from the current size on every
 * pass, so the ring follows a resize.
 */
package com.melvitia.libary.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress view: a grey ring, a green arc from the top, clockwise, for the progress out of
 * 100, and the percentage in the middle.
 */
public class CircleProgressBar extends View {

    private static final int MAX = 100;

    private final Paint mRing = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke width and text size are given in dp and scaled to pixels here, e.g. 4 dp at
        // density 2 gives an 8 px ring.
        float density = getResources().getDisplayMetrics().density;
        mRing.setStyle(Paint.Style.STROKE);
        mRing.setStrokeWidth(4 * density);
        mRing.setColor(Color.parseColor("#e0e0e0"));
        // Copies the ring's style and stroke width so both arcs line up; only the colour is
        // changed after.
        mArc.set(mRing);
        mArc.setColor(Color.parseColor("#39ac69"));
        mText.setColor(Color.parseColor("#4c4c4c"));
        mText.setTextAlign(Paint.Align.CENTER);
        mText.setTextSize(12 * density);
    }

    public void setProgress(int progress) {
        // Out-of-range values are pinned, e.g. 130 shows 100% and -5 shows 0%.
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke so the outer edge of the ring stays inside the
        // view.
        float half = mRing.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        mOval.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawArc(mOval, 0, 360, false, mRing);
        // Starts at -90 degrees, the top; a progress of 25 sweeps 360 * 25 / 100 = 90 degrees.
        canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mArc);
        // ascent is negative, so subtracting half of ascent + descent moves the baseline down and
        // centres the text vertically.
        canvas.drawText(mProgress + "%", getWidth() / 2f,
                getHeight() / 2f - (mText.ascent() + mText.descent()) / 2, mText);
    }
}
