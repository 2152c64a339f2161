package com.melvitia.libary.pullrorefresh.swipemenulistview;

/**
 * Fills the menu that a row of a SwipeMenuListView shows when it is slid open.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
