package com.cydavio.views.refreshandloadmore;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The support SwipeRefreshLayout (pull down to refresh) around one scrolling child, plus, in
 * Mode.BOTH, load-more: pulling up when the child cannot scroll further down calls
 * OnLoadListener.onLoad(), and a strip cycling the scheme colours runs along the bottom until
 * setLoading(false).
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public enum Mode {
        PULL_FROM_START, BOTH
    }

    public interface OnLoadListener {
        void onLoad();
    }

    private final int mTouchSlop;
    private final Paint mPaint = new Paint();
    private View mTarget;
    private Mode mMode = Mode.PULL_FROM_START;
    private boolean mLoadNoFull;
    private boolean mLoading;
    private float mDownY;
    /**
     * Strip colour until setColor is called.
     */
    private int[] mColors = {0xFF33B5E5};
    private OnLoadListener mLoadListener;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The progress circle is added in the constructor, so the inflated child comes last.
        mTarget = getChildAt(getChildCount() - 1);
    }

    /** Colour resources of the refresh circle and the load strip. */
    public void setColor(int... colorResIds) {
        // The same resources drive the refresh circle and, resolved to colours, the load strip.
        setColorSchemeResources(colorResIds);
        mColors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            mColors[i] = getResources().getColor(colorResIds[i]);
        }
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    /** Whether load-more also works when the content does not fill the view. */
    public void setLoadNoFull(boolean loadNoFull) {
        mLoadNoFull = loadNoFull;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mLoadListener = listener;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The pull-up distance is measured from the down.
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mMode == Mode.BOTH && isEnabled()
                && mLoadListener != null && !mLoading && !isRefreshing() && mDownY - ev.getY() > mTouchSlop
                && !ViewCompat.canScrollVertically(mTarget, 1)
                && (mLoadNoFull || ViewCompat.canScrollVertically(mTarget, -1))) {
            // Loads when pulled up more than the touch slop with the child at its bottom and,
            // unless setLoadNoFull(true), only when the content overflows the view. Setting
            // loading first blocks further loads until setLoading(false), even within the same
            // gesture.
            setLoading(true);
            mLoadListener.onLoad();
        }
        // Every event still reaches the refresh handling and the child.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mLoading) {
            // The colour steps every 300 ms: with three colours, 1000 ms picks index 0 (3 % 3).
            mPaint.setColor(mColors[(int) (SystemClock.uptimeMillis() / 300 % mColors.length)]);
            // A 4 dp strip along the bottom edge.
            canvas.drawRect(0, getHeight() - 4 * getResources().getDisplayMetrics().density, getWidth(), getHeight(),
                    mPaint);
            // Redraws each frame while loading; setLoading(false) stops it after one more draw.
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
