/*
 * Lays every adapter view side by side from the left padding and scrolls the whole row with the
 * view's own scrollX. A DataSetObserver marks the data stale and requests layout. The next
 * onMeasure then rebuilds every child from the adapter and measures them at their natural width,
 * and onLayout places them left to right. A GestureDetector fed from dispatchTouchEvent turns
 * drags into scrollTo calls, flings into a Scroller run that computeScroll follows, and taps into
 * item clicks. clamp bounds every scroll position by the content's right end.
 */
package com.cydavio.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A horizontally scrolling row of all the adapter's views (no recycling: meant for short lists).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Set by the observer and cleared in onMeasure once the children are rebuilt.
     */
    private boolean mDataChanged;
    private final Scroller mScroller;
    private final GestureDetector mGesture;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Invalidation is handled like a change, rebuilding from the adapter's current state.
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling, so the finger takes over at the current
                // position.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which scrolls toward later
                // items.
                scrollTo(clamp(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because scroll grows opposite to finger motion. The max
                // X is clamp of the largest int, which is the furthest valid scroll.
                mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, clamp(Integer.MAX_VALUE), 0, 0);
                ViewCompat.postInvalidateOnAnimation(HorizontalListView.this);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // This converts the tap into content coordinates, which are the same as the
                // children's layout positions.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        // The child index equals the adapter position, because onMeasure adds one
                        // child per item in order.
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
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // The row restarts at the left and is rebuilt on the next measure; a null adapter just
        // leaves no children.
        scrollTo(0, 0);
        mObserver.onChanged();
    }

    /** The row has no selection. */
    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mDataChanged) {
            // The InLayout variants add and remove children without requesting another layout from
            // inside measure.
            removeAllViewsInLayout();
            for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
                View child = mAdapter.getView(i, null, this);
                LayoutParams lp = child.getLayoutParams();
                addViewInLayout(child, -1, lp == null ? generateDefaultLayoutParams() : lp, true);
            }
            mDataChanged = false;
        }
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An unspecified width lets each child take its natural width; the height uses the
            // parent's own spec.
            measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        // With an exact height the result from super stands; otherwise the height is the tallest
        // child plus vertical padding, limited by the spec.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(getMeasuredWidth(),
                    resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Clamping again after layout keeps the scroll valid if the content got narrower, for
        // example with fewer items.
        scrollTo(clamp(getScrollX()), 0);
    }

    /** Keeps a scroll position between the first and the last item. */
    private int clamp(int scrollX) {
        int contentRight = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight();
        // For example, items ending at 900, right padding 10 and width 500 limit scroll to 0..410.
        // Content narrower than the view gives a negative bound, and max then keeps 0.
        return Math.max(0, Math.min(scrollX, contentRight + getPaddingRight() - getWidth()));
    }

    @Override
    public void computeScroll() {
        // This is true while a fling runs; the fling's bounds already match clamp.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture detector sees every event, so the row also scrolls where a child takes the
        // touch.
        boolean handled = mGesture.onTouchEvent(ev);
        // onDown returns true, so a down counts as handled even over empty space, and later events
        // of the gesture keep reaching this view.
        return super.dispatchTouchEvent(ev) || handled;
    }
}
