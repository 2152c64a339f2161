package com.melvitia.micro.view.customui;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Lays sections out as one flat list for PinnedHeaderListView: each section's header row, then
 * its item rows. mPositionSectionCache holds the flat position of each section's header.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

    private static final int HEADER = 0, ITEM = 1;

    /** Section index to the flat position of its header; filled by getCount(). */
    public SparseArray<Integer> mPositionSectionCache = new SparseArray<Integer>();

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    /** index is the row's flat position in the list. */
    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent, int index);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        mPositionSectionCache.clear();
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            mPositionSectionCache.put(section, count);
            count += getCountForSection(section) + 1;
        }
        return count;
    }

    /** The section that the flat position belongs to. */
    public int getSectionForPosition(int position) {
        int start = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int end = start + getCountForSection(section) + 1;
            if (position < end) {
                return section;
            }
            start = end;
        }
        return -1;
    }

    /** The item's index in its section, or -1 for a header. */
    public int getPositionInSectionForPosition(int position) {
        int start = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int end = start + getCountForSection(section) + 1;
            if (position < end) {
                return position - start - 1;
            }
            start = end;
        }
        return -1;
    }

    public boolean isSectionHeader(int position) {
        return getPositionInSectionForPosition(position) == -1;
    }

    @Override
    public Object getItem(int position) {
        return isSectionHeader(position) ? null
                : getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return isSectionHeader(position) ? -1
                : getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? HEADER : ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        if (isSectionHeader(position)) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, getPositionInSectionForPosition(position), convertView, parent, position);
    }
}
