/*
 * Places the adapter's views in one horizontal row. A data change sets mDataChanged and requests
 * layout; onMeasure then rebuilds every child from the adapter, with no view reuse. Each child is
 * measured at its natural width, and the tallest sets the height. Drags from the GestureDetector
 * add to mScroll and request layout. onLayout clamps mScroll to how far the row overflows the
 * content width, then places the children left to right, shifted by it.
 */
package com.melvitia.micro.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of the adapter's views side by side, scrolled sideways by dragging; a tap on a view
 * reports it to the item-click listener.
 */
public class HorizontialListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private boolean mDataChanged;
    /** How far the row is scrolled to the left, in pixels. */
    private int mScroll;
    private final GestureDetector mGesture;

    /**
     * Both change and invalidation lead to a full rebuild of the children on the next measure
     * pass.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontialListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector receive the rest of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // For a mostly sideways drag, the parent is told not to intercept, so an enclosing
                // vertical scroller doesn't take the gesture. Any drag still moves the row by its
                // dx.
                if (Math.abs(dx) > Math.abs(dy)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // GestureDetector's dx is the previous x minus the current x, so a finger moving
                // left gives a positive dx and scrolls the row left.
                mScroll += (int) dx;
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // The child bounds already include the scroll, so the touch x compares to them
                    // directly. Children are rebuilt in adapter order, so index i is the adapter
                    // position.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        // A new adapter starts unscrolled, and its views are built on the next measure.
        mScroll = 0;
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) {
            removeAllViewsInLayout();
            int count = mAdapter == null ? 0 : mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                // convertView is null, so every rebuild creates every view afresh.
                View child = mAdapter.getView(i, null, this);
                LayoutParams lp = child.getLayoutParams();
                // The final true keeps addViewInLayout from requesting another layout while
                // measuring.
                addViewInLayout(child, -1, lp != null ? lp
                        : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
            }
            mDataChanged = false;
        }
        int childHeightSpec = getChildMeasureSpec(heightMeasureSpec,
                getPaddingTop() + getPaddingBottom(), LayoutParams.WRAP_CONTENT);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An UNSPECIFIED width lets each child take its natural width; height is bounded by
            // this view's spec minus padding.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        // Width comes from the spec. Height is the tallest child plus padding, resolved against
        // the spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Clamps the scroll. For children 100, 150 and 200 wide (row 450) in a 300 px content
        // width, the most is 150, so 200 becomes 150. When the row is narrower than the view, the
        // upper bound is negative and max brings it to 0.
        mScroll = Math.max(0, Math.min(mScroll, rowWidth() - (getWidth() - getPaddingLeft() - getPaddingRight())));
        int left = getPaddingLeft() - mScroll;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    private int rowWidth() {
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches go to the detector; because onDown returns true, the whole gesture is
        // consumed.
        return mGesture.onTouchEvent(event);
    }
}
