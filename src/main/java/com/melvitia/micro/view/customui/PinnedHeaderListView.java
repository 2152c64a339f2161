/*
 * Draws a copy of the current section's header over the list. onScroll finds the section of the
 * first visible row. When that section changes, it gets the header view from the adapter (passing
 * the old one for reuse), measures it at the list's width and lays it out at the origin. It then
 * works out how far the next on-screen header pushes it up; dispatchDraw paints it after the rows.
 * A section change also moves the menu's selection unless mIsItemClick is set.
 */
package com.melvitia.micro.view.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melvitia.micro.home.ui.MenuAdapter;

/**
 * The store's goods list, sectioned by a SectionedBaseAdapter: the header of the section at the
 * top stays pinned there (pushed up by the next section's header), and as the user scrolls the
 * left menu (setLvChange) highlights that section. A scroll that the menu itself started
 * (setIsItemClick(true)) leaves the menu alone until the user next drags the list.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /** Tells taps on an item (by section and position in it) apart from taps on a header. */
    public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int rawPosition, long id) {
            // The list's adapter must be a SectionedBaseAdapter; an in-section position of −1
            // marks a header row.
            SectionedBaseAdapter adapter = (SectionedBaseAdapter) parent.getAdapter();
            int section = adapter.getSectionForPosition(rawPosition);
            int position = adapter.getPositionInSectionForPosition(rawPosition);
            if (position == -1) {
                onSectionClick(parent, view, section, id);
            } else {
                onItemClick(parent, view, section, position, id);
            }
        }

        public abstract void onItemClick(AdapterView<?> parent, View view, int section, int position, long id);

        public abstract void onSectionClick(AdapterView<?> parent, View view, int section, long id);
    }

    private View mPinned;
    private int mPinnedSection = -1;
    private int mPinnedOffset;
    private boolean mIsItemClick;
    private MenuAdapter mLvChange;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list is its own scroll listener, so a later setOnScrollListener call would replace
        // this pinning.
        setOnScrollListener(this);
    }

    public void setIsItemClick(boolean isItemClick) {
        mIsItemClick = isItemClick;
    }

    public void setLvChange(MenuAdapter lvChange) {
        mLvChange = lvChange;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The cached header is dropped, so no view from the old adapter is drawn or reused.
        mPinned = null;
        mPinnedSection = -1;
        super.setAdapter(adapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a finger drag clears the flag; flings and settling keep the menu untouched.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            mIsItemClick = false;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        SectionedBaseAdapter adapter = (SectionedBaseAdapter) getAdapter();
        // Width is 0 before the first layout; clearing mPinned means nothing is drawn and the next
        // call builds the header afresh.
        if (adapter == null || visibleItemCount == 0 || getWidth() == 0) {
            mPinned = null;
            return;
        }
        int section = adapter.getSectionForPosition(firstVisibleItem);
        if (mPinned == null || section != mPinnedSection) {
            mPinned = adapter.getSectionHeaderView(section, mPinned, this);
            if (mPinned.getLayoutParams() == null) {
                mPinned.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            mPinned.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mPinned.layout(0, 0, mPinned.getMeasuredWidth(), mPinned.getMeasuredHeight());
            // mPinnedSection −1 means no header was pinned yet, so the first pin doesn't move the
            // menu.
            if (mPinnedSection != -1 && section != mPinnedSection && !mIsItemClick && mLvChange != null) {
                mLvChange.setSelect(section);
                mLvChange.notifyDataSetChanged();
            }
            mPinnedSection = section;
        }
        mPinnedOffset = 0;
        // Starts at 1 because row 0 is under the pinned header, and stops at the first header
        // found. With a 40 px header and the next header's top at 25, the offset is −15, so the
        // pinned header is drawn 15 px higher.
        for (int i = 1; i < visibleItemCount; i++) {
            View child = getChildAt(i);
            if (child != null && adapter.isSectionHeader(firstVisibleItem + i)) {
                int top = child.getTop();
                if (top < mPinned.getMeasuredHeight()) {
                    mPinnedOffset = top - mPinned.getMeasuredHeight();
                }
                break;
            }
        }
        // Redraws so the pinned header follows every scroll step.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the rows, so the header sits on top.
        super.dispatchDraw(canvas);
        if (mPinned != null) {
            // Save and restore keep the translation from affecting any drawing after this.
            int save = canvas.save();
            canvas.translate(0, mPinnedOffset);
            mPinned.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
