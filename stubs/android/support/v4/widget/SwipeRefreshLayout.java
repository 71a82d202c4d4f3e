package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's SwipeRefreshLayout: while enabled and not refreshing, a pull
 * down of its list, started at the top, calls the listener.
 */
public class SwipeRefreshLayout extends FrameLayout {
    /**
     * The support widget halves finger travel before this 64 dp test, so it needs twice the pull.
     */
    private static final int PULL_DP = 64;

    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private float mDownY;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Only a flag: no spinner is shown or hidden, unlike the support widget.
     */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
    }

    private boolean isPulled(MotionEvent ev) {
        View list = getChildAt(0);
        return isEnabled() && !mRefreshing
                && ev.getY() - mDownY > PULL_DP * getResources().getDisplayMetrics().density
                && (list == null || !list.canScrollVertically(-1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        }
        return isPulled(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && isPulled(ev)) {
            mRefreshing = true;
            if (mListener != null) {
                mListener.onRefresh();
            }
        }
        return isEnabled();
    }
}
