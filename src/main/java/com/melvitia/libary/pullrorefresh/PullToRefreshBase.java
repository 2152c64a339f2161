package com.melvitia.libary.pullrorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A view that the user pulls down (at its start) to refresh and, in Mode.BOTH, up (at its end) to
 * load more. A pull grows an indicator at that end; a pull past the threshold, released, shows
 * the indicator as busy and tells the listener, and onRefreshComplete() hides it again.
 * The subclass makes the refreshable view and places the start indicator in it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /** Pull down only (the default). */
        PULL_FROM_START,
        /** Pull down to refresh and pull up to load more. */
        BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int NONE = 0, DOWN = 1, UP = 2;
    /** The indicator grows by half the finger's travel. */
    private static final int FRICTION = 2;

    private final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    private final int mTouchSlop;
    private final int mThreshold;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mListener;
    private float mDownY;
    /** The pull in progress (DOWN or UP), or NONE. */
    private int mPull = NONE;
    /** How far the indicator of the pull in progress is open, in pixels. */
    private int mPullHeight;
    private boolean mRefreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        mHeader = createIndicator(context);
        mFooter = createIndicator(context);
        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addStartIndicator(mHeader);
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        reset();
    }

    protected abstract T createRefreshableView(Context context);

    /** Places the pull-down indicator at the start of the refreshable view. */
    protected abstract void addStartIndicator(View indicator);

    /** True when the content shows its start, so a pull down may begin. */
    protected abstract boolean isReadyForPullStart();

    /** True when the content shows its end, so a pull up may begin. */
    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    /** Hides the busy indicator; called when the data asked for by a pull has arrived. */
    public void onRefreshComplete() {
        mRefreshing = false;
        reset();
    }

    private TextView createIndicator(Context context) {
        TextView indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        indicator.setTextColor(Color.parseColor("#808080"));
        return indicator;
    }

    private void reset() {
        mHeader.setHeight(0);
        mFooter.setHeight(0);
        mPull = NONE;
        mPullHeight = 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPull = NONE;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mRefreshing) {
            float dy = ev.getY() - mDownY;
            if (dy > mTouchSlop && isReadyForPullStart()) {
                mPull = DOWN;
            } else if (dy < -mTouchSlop && mMode == Mode.BOTH && isReadyForPullEnd()) {
                mPull = UP;
            }
        }
        return mPull != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPull == NONE && !mRefreshing) {
                    // A touch that no child took (e.g. an empty list) decides here.
                    onInterceptTouchEvent(ev);
                }
                if (mPull != NONE) {
                    int height = (int) Math.max(0, (mPull == DOWN ? 1 : -1) * (ev.getY() - mDownY) / FRICTION);
                    showPull(height);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
            default:
                return true;
        }
    }

    private void showPull(int height) {
        boolean down = mPull == DOWN;
        TextView indicator = down ? mHeader : mFooter;
        mPullHeight = height;
        indicator.setHeight(height);
        if (height >= mThreshold) {
            indicator.setText("松开" + (down ? "刷新" : "加载更多"));
        } else {
            indicator.setText(down ? "下拉刷新" : "上拉加载更多");
        }
    }

    private void release() {
        int pull = mPull;
        TextView indicator = pull == DOWN ? mHeader : mFooter;
        if (pull == NONE) {
            return;
        }
        if (mPullHeight < mThreshold) {
            reset();
            return;
        }
        mRefreshing = true;
        indicator.setHeight(mThreshold);
        indicator.setText(pull == DOWN ? "正在刷新..." : "正在加载...");
        mPull = NONE;
        mPullHeight = 0;
        if (mListener != null) {
            if (pull == DOWN) {
                mListener.onPullDownToRefresh(this);
            } else {
                mListener.onPullUpToRefresh(this);
            }
        }
    }
}
