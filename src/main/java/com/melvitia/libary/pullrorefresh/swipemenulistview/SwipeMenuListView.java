/*
 * Makes each row of a ListView swipeable by wrapping the caller's adapter, so each item view sits
 * in a MenuRow beside its menu buttons. onDown records the start point, picks the row under it and
 * closes any other open row. A move that is mostly horizontal and past the touch slop starts a
 * swipe. Further moves slide the row, and the release settles it open or closed. mTouchRow,
 * mOpenRow and mSwiping are shared by these touch steps and by the adapter, which forgets mOpenRow
 * when it reuses that row.
 */
package com.melvitia.libary.pullrorefresh.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * A ListView whose rows slide left, under the finger, to show the menu that the SwipeMenuCreator
 * made for them; a row slid more than half its menu's width stays open. Tapping one of the
 * menu's buttons closes the row and reports the row's position, the menu and the button's index.
 * One row is open at a time: touching another row closes it.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private final int mTouchSlop;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    /**
     * Where the current touch went down, in list coordinates.
     */
    private float mDownX, mDownY;
    /**
     * The row under that point, or null for a header, a footer or empty space.
     */
    private MenuRow mTouchRow;
    /**
     * The row left open by the last swipe; cleared when it closes or is handed out again by the
     * adapter.
     */
    private MenuRow mOpenRow;
    private boolean mSwiping;
    /**
     * The row's offset when the swipe began, so a row that is already open is dragged on from
     * where it stands.
     */
    private float mStartOffset;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The wrapper passes counts, ids and view types straight through, so positions seen by
        // callers are unchanged.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Also done here because a clickable child that takes ACTION_DOWN keeps it from
            // reaching onTouchEvent.
            onDown(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
            // The row's own clickable views took the touch; the swipe takes it back.
            startSwipe();
            // Returning true sends the child a cancel and routes the rest of the gesture to
            // onTouchEvent, where mSwiping is already set.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mSwiping && isHorizontalSwipe(ev)) {
                    startSwipe();
                    // The list stops tracking the touch as a tap or a scroll.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    // Start offset plus finger travel, e.g. a row open at -200 dragged 80 px right
                    // goes to -120; setOffset clamps the result.
                    mTouchRow.setOffset(mStartOffset + ev.getX() - mDownX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // With a 200 px menu, a release at -120 stays open (120 > 100) and one at -90
                    // closes.
                    if (mTouchRow.settle()) {
                        mOpenRow = mTouchRow;
                    } else if (mOpenRow == mTouchRow) {
                        mOpenRow = null;
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mSwiping = false;
        // pointToPosition gives -1 over empty space, and an out-of-range index makes getChildAt
        // return null, so mTouchRow becomes null there.
        View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
        mTouchRow = child instanceof MenuRow ? (MenuRow) child : null;
        // Touching anywhere other than the open row, empty space included, closes it.
        if (mOpenRow != null && mOpenRow != mTouchRow) {
            mOpenRow.setOffset(0);
            mOpenRow = null;
        }
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        // The move must pass the slop and be more horizontal than vertical, and the row must have
        // a menu of non-zero width.
        return mTouchRow != null && mTouchRow.hasMenu() && dx > mTouchSlop
                && dx > Math.abs(ev.getY() - mDownY);
    }

    private void startSwipe() {
        mSwiping = true;
        mStartOffset = mTouchRow.getOffset();
        // Stops parent views from taking the touch while the row is being dragged.
        requestDisallowInterceptTouchEvent(true);
    }

    private void onMenuItemClick(MenuRow row, int index) {
        // The row closes before the listener runs.
        row.setOffset(0);
        if (mOpenRow == row) {
            mOpenRow = null;
        }
        if (mOnMenuItemClickListener != null) {
            // mPosition is the adapter position last given to this row by getView; index follows
            // the menu's order.
            mOnMenuItemClickListener.onMenuItemClick(row.mPosition, row.mMenu, index);
        }
    }

    /**
     * A row: the adapter's view, and the menu's buttons waiting just past its right edge. Sliding
     * moves both left by the same distance.
     */
    private class MenuRow extends FrameLayout {
        private final LinearLayout mMenuView;
        private final SwipeMenu mMenu;
        private View mContent;
        private int mPosition;
        /**
         * Kept between minus the menu width (open) and 0 (closed).
         */
        private float mOffset;

        MenuRow(Context context, SwipeMenu menu) {
            super(context);
            mMenu = menu;
            mMenuView = new LinearLayout(context);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                // Each button gets its item's pixel width and the full row height.
                mMenuView.addView(createButton(context, items.get(i), i),
                        new LinearLayout.LayoutParams(items.get(i).getWidth(), LayoutParams.MATCH_PARENT));
            }
            // Pinned to the right edge; setOffset(0) then shifts it one menu width further right,
            // just out of sight.
            addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                    Gravity.RIGHT));
            setOffset(0);
        }

        private TextView createButton(Context context, SwipeMenuItem item, final int index) {
            TextView button = new TextView(context);
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.getBackground());
            button.setText(item.getTitle());
            // Sizes of 0 or less keep the TextView default.
            if (item.getTitleSize() > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            button.setTextColor(item.getTitleColor());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuItemClick(MenuRow.this, index);
                }
            });
            return button;
        }

        void setContent(View content) {
            // The adapter's view is swapped only when the adapter returned a different one.
            if (content != mContent) {
                if (mContent != null) {
                    removeView(mContent);
                }
                mContent = content;
                // Index 0 puts the content under the menu view in drawing order.
                addView(content, 0);
            }
            // A reused row always starts closed.
            setOffset(0);
        }

        boolean hasMenu() {
            return menuWidth() > 0;
        }

        /**
         * Recomputed from the items on each call, not cached.
         */
        int menuWidth() {
            int width = 0;
            for (SwipeMenuItem item : mMenu.getMenuItems()) {
                width += item.getWidth();
            }
            return width;
        }

        float getOffset() {
            return mOffset;
        }

        /** Slides the row to offset (0 closed, minus the menu's width fully open). */
        void setOffset(float offset) {
            int width = menuWidth();
            // With width 200, an offset of -250 clamps to -200 and 30 clamps to 0.
            mOffset = Math.max(-width, Math.min(0, offset));
            if (mContent != null) {
                mContent.setTranslationX(mOffset);
            }
            // At -200 the menu translation is 0, fully shown at the right edge; at 0 it is 200,
            // just past the edge.
            mMenuView.setTranslationX(width + mOffset);
        }

        /** Opens or closes the row, whichever is nearer; true if it is now open. */
        boolean settle() {
            // Open only past half the menu width; exactly half closes.
            boolean open = -mOffset > menuWidth() / 2f;
            setOffset(open ? -menuWidth() : 0);
            return open;
        }
    }

    /** Hands out the given adapter's views wrapped in rows that carry a menu. */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            // A reused row without a menu is rebuilt whenever a creator is set, so the creator
            // runs again for it.
            if (convertView instanceof MenuRow
                    && (((MenuRow) convertView).hasMenu() || mMenuCreator == null)) {
                row = (MenuRow) convertView;
                // The reused row will show another item and setContent closes it, so it is no
                // longer the open row.
                if (row == mOpenRow) {
                    mOpenRow = null;
                }
            } else {
                SwipeMenu menu = new SwipeMenu();
                if (mMenuCreator != null) {
                    // Runs once per new row, not per position.
                    mMenuCreator.create(menu);
                }
                row = new MenuRow(getContext(), menu);
            }
            row.mPosition = position;
            // Passes the row's old content as convertView, so the wrapped adapter can reuse its
            // own view; a new row passes null.
            row.setContent(mAdapter.getView(position, row.mContent, parent));
            return row;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // Delegated so a reused row always holds content of the same inner view type.
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the wrapped adapter, so its change notices reach the list.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
