package com.melvitia.libary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melvitia.libary.pullrorefresh.PullToRefreshBase;
import com.melvitia.libary.pullrorefresh.PullToRefreshListView;
import com.melvitia.libary.pullrorefresh.swipemenulistview.SwipeMenu;
import com.melvitia.libary.pullrorefresh.swipemenulistview.SwipeMenuCreator;
import com.melvitia.libary.pullrorefresh.swipemenulistview.SwipeMenuItem;
import com.melvitia.libary.pullrorefresh.swipemenulistview.SwipeMenuListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The order and address lists: pulls reach the right listener method; swipe menus name their row. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ListWidgetsTest {

    private Activity activity;
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ArrayAdapter<String> rows() {
        return new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("row 0", "row 1", "row 2"));
    }

    private void show(View view) {
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger put down at the first point, moved through the others and lifted at the last. */
    private void drag(View target, float[]... points) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + 20 * i, action, points[i][0], points[i][1], 0);
            target.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pullDownRefreshesAndPullUpLoadsMore() {
        PullToRefreshListView list = new PullToRefreshListView(activity, null);
        list.setMode(PullToRefreshBase.Mode.BOTH);
        list.setAdapter(rows());
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                heard.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                heard.add("up");
            }
        });
        show(list);

        drag(list, new float[]{100, 50}, new float[]{100, 100}, new float[]{100, 300}, new float[]{100, 300});
        assertEquals(Arrays.asList("down"), heard);

        list.onRefreshComplete();
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, new float[]{100, 350}, new float[]{100, 300}, new float[]{100, 100}, new float[]{100, 100});
        assertEquals(Arrays.asList("down", "up"), heard);

        // A short pull is let go without a refresh.
        list.onRefreshComplete();
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, new float[]{100, 50}, new float[]{100, 80}, new float[]{100, 100}, new float[]{100, 100});
        assertEquals(Arrays.asList("down", "up"), heard);
    }

    @Test
    public void swipeMenuReportsTheTappedItemOfTheOpenedRow() {
        SwipeMenuListView list = new SwipeMenuListView(activity, null);
        list.setAdapter(rows());
        list.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                for (String title : new String[]{"编辑", "删除"}) {
                    SwipeMenuItem item = new SwipeMenuItem(activity);
                    item.setBackground(new ColorDrawable(0xffcc0000));
                    item.setWidth(100);
                    item.setTitle(title);
                    item.setTitleSize(18);
                    item.setTitleColor(0xffffffff);
                    menu.addMenuItem(item);
                }
            }
        });
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                heard.add(position + ":" + menu.getMenuItems().get(index).getTitle());
            }
        });
        show(list);

        View row1 = list.getChildAt(1);
        float y = (row1.getTop() + row1.getBottom()) / 2f;
        float right = list.getWidth();
        drag(list, new float[]{right - 20, y}, new float[]{right - 60, y}, new float[]{right - 280, y},
                new float[]{right - 280, y});
        // The second button, in the right-most 100 pixels of the opened row.
        drag(list, new float[]{right - 50, y}, new float[]{right - 50, y});
        assertEquals(Arrays.asList("1:删除"), heard);
    }
}
