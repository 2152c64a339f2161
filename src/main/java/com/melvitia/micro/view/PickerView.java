/*
 * Draws mData as a vertical wheel around mSelected, shifted by mOffset. Drag moves add to mOffset.
 * Each time it passes half an item height, mSelected steps by one and mOffset is moved back by a
 * full item, so the offset stays within half an item while neighbours remain. Up or cancel snaps
 * the offset to zero and reports the text in the middle. onDraw sizes and fades each text by its
 * distance from the centre.
 */
package com.melvitia.micro.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of texts: the chosen one in the middle, larger, its neighbours above and below fading
 * out. Dragging turns the wheel; on release it settles on the text in the middle and reports it.
 */
public class PickerView extends View {

    public interface onSelectListener {
        void onSelect(String text);
    }

    private final List<String> mData = new ArrayList<String>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mItemHeight;
    private final float mMaxTextSize;
    private final float mMinTextSize;
    private int mSelected;
    /** How far the wheel is dragged from the chosen text, in pixels (down is positive). */
    private float mOffset;
    private float mLastY;
    private onSelectListener mListener;

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // scaledDensity makes item height and text sizes follow the user's font scale.
        float density = getResources().getDisplayMetrics().scaledDensity;
        mItemHeight = 40 * density;
        mMaxTextSize = 20 * density;
        mMinTextSize = 13 * density;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.parseColor("#4c4c4c"));
    }

    /** Shows these texts with the middle one chosen. */
    public void setData(List<String> data) {
        mData.clear();
        mData.addAll(data);
        // 5 items select index 2, 4 items also index 2, and an empty list index 0.
        mSelected = mData.size() / 2;
        mOffset = 0;
        invalidate();
    }

    public void setSelected(int index) {
        // Clamps into range. With no data, min gives −1 and max turns it into 0.
        mSelected = Math.max(0, Math.min(index, mData.size() - 1));
        mOffset = 0;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                // The parent won't intercept for the rest of this gesture, so a scrolling parent
                // can't take the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                // With an 80 px item, an offset of 50 passes 40, so the previous text becomes
                // chosen and the offset becomes −30. At the first or last text, the loops stop and
                // the offset keeps growing until release.
                while (mOffset > mItemHeight / 2 && mSelected > 0) {
                    mSelected--;
                    mOffset -= mItemHeight;
                }
                while (mOffset < -mItemHeight / 2 && mSelected < mData.size() - 1) {
                    mSelected++;
                    mOffset += mItemHeight;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mOffset = 0;
                invalidate();
                if (mListener != null && !mData.isEmpty()) {
                    // Reported on every release, even when the choice did not change.
                    mListener.onSelect(mData.get(mSelected));
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        // Rows drawn on each side: for height 400 and item 80, 400/80/2 = 2.5 becomes 2, plus 1
        // gives 3. So i runs from −3 to 3, covering partly visible rows at the edges.
        int shown = (int) (getHeight() / mItemHeight / 2) + 1;
        for (int i = -shown; i <= shown; i++) {
            int index = mSelected + i;
            if (index < 0 || index >= mData.size()) {
                continue;
            }
            float y = centerY + i * mItemHeight + mOffset;
            // 1 at the centre, falling to 0 at centerY away. For centerY 200 and y 280, scale is
            // 0.6, giving size 13 + 7·0.6 = 17.2 (times density) and alpha 60 + 195·0.6 = 177.
            // Math.max(centerY, 1) avoids dividing by zero at height 0.
            float scale = Math.max(0f, 1f - Math.abs(y - centerY) / Math.max(centerY, 1f));
            mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
            mPaint.setAlpha((int) (60 + 195 * scale));
            canvas.drawText(mData.get(index), getWidth() / 2f,
                    y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }
}
