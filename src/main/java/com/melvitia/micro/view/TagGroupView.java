/*
 * Lays out one TagView per TagModel in wrapping rows. onMeasure and onLayout run the same walk: a
 * tag that isn't first in its row starts a new row when it would pass the right padding edge, with
 * mSpacing between tags and between rows. A tap flips the state kept in the view's tag, repaints,
 * and passes both the text and the model to the listener. invalidatePaintOther lets a caller turn
 * a tag off.
 */
package com.melvitia.micro.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvitia.micro.model.TagModel;

import java.util.List;

/**
 * The product's standards as tags, in rows that wrap. Tapping a tag turns it on or off; its
 * state is its View tag (a Boolean; null until first tapped), and the listener hears of the tap.
 */
public class TagGroupView extends ViewGroup {

    /** When true, the next setTagModels draws its first tag as chosen (its state stays null). */
    public static boolean isFirst;

    /**
     * A tap calls both methods, the text form first.
     */
    public interface OnTagClickListener {
        void onTagClick(String tag);

        void onTagClick(TagView tagView, TagModel tag);
    }

    private static final int CHOSEN = Color.parseColor("#39ac69");
    private static final int TEXT = Color.parseColor("#4c4c4c");
    private static final int BORDER = Color.parseColor("#cccccc");

    private final float mDensity;
    private final int mSpacing;
    private OnTagClickListener mListener;

    public TagGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        // Gap between tags and between rows: 8 dp.
        mSpacing = (int) (8 * mDensity);
    }

    /** One tag per standard, in list order. */
    public void setTagModels(List<TagModel> tags) {
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            TagView tagView = new TagView(getContext(), tags.get(i));
            tagView.paint(i == 0 && isFirst);
            addView(tagView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // Cleared after use, so only one setTagModels call gets the highlight, across every
        // instance, since the flag is static.
        isFirst = false;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int right = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The x > paddingLeft test keeps a tag wider than the row on its own line instead of
            // leaving an empty row. Take width 300, no padding, spacing 16 and tags 120 wide: the
            // first sits at 0, the second at 136–256, and the third (272 + 120 > 300) wraps.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > right) {
                x = getPaddingLeft();
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + mSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Height is the last row's top plus its height and the bottom padding; width is the spec's
        // size as given.
        setMeasuredDimension(width, resolveSize(y + rowHeight + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Must wrap exactly as onMeasure does, so the positions fit the measured height.
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > right) {
                x = getPaddingLeft();
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + mSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }

    /** One standard's tag. */
    public class TagView extends TextView {

        private final TagModel mModel;
        private boolean mShownChosen;

        TagView(Context context, TagModel model) {
            super(context);
            mModel = model;
            setText(model.name);
            setGravity(Gravity.CENTER);
            int h = (int) (12 * mDensity);
            int v = (int) (6 * mDensity);
            setPadding(h, v, h, v);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no tag yet, the state falls back to how the tag is drawn. So a first
                    // tag highlighted through isFirst turns off on its first tap.
                    boolean chosen = getTag() == null ? mShownChosen : (Boolean) getTag();
                    setTag(!chosen);
                    paint(!chosen);
                    if (mListener != null) {
                        mListener.onTagClick(getText().toString());
                        mListener.onTagClick(TagView.this, mModel);
                    }
                }
            });
        }

        /** Turns this tag off (another one was chosen) and draws it so. */
        public void invalidatePaintOther() {
            setTag(false);
            paint(false);
        }

        void paint(boolean chosen) {
            // Records what is drawn; it stands as the state until the first tap stores a Boolean
            // tag.
            mShownChosen = chosen;
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(4 * mDensity);
            background.setColor(chosen ? CHOSEN : Color.WHITE);
            // The border is at least 1 px even at low density.
            background.setStroke((int) Math.max(1, mDensity), chosen ? CHOSEN : BORDER);
            setBackground(background);
            setTextColor(chosen ? Color.WHITE : TEXT);
        }
    }
}
