/*
 * Slides the second child (the main content) sideways over the first with a ViewDragHelper,
 * between 0 and a range of 60% of the layout width. dispatchTouchEvent records whether the gesture
 * so far has moved more sideways than up or down, and the helper's capture callback needs that
 * flag. Each position change stores the new left, derives the Status and notifies the listener. On
 * release, open() or close() starts a settle that computeScroll drives frame by frame. mMain is
 * read in onFinishInflate, so inflation has to happen before any layout or drag.
 */
package com.cydavio.views;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Side menu layout: child 0 is the menu, child 1 the main content, which slides right to reveal
 * the menu. A MyRelativeLayout main child is told about this layout so it can close it on a tap.
 */
public class DragLayout extends FrameLayout {

    public enum Status {
        Drag, Open, Close
    }

    public interface DragListener {
        void onOpen();

        void onClose();

        /** percent: 0 closed to 1 open. */
        void onDrag(float percent);
    }

    private final ViewDragHelper mDragHelper;
    private View mMain;
    /**
     * Largest left offset of the main child in pixels; 0 until the first onSizeChanged.
     */
    private int mRange;
    /**
     * Left offset of the main child, updated by onViewPositionChanged and reapplied in onLayout;
     * the clamp keeps it between 0 and mRange.
     */
    private int mMainLeft;
    private boolean mDrag = true;
    /**
     * Recomputed on every event against the down point.
     */
    private boolean mHorizontal;
    private float mDownX, mDownY;
    private Status mStatus = Status.Close;
    private DragListener mListener;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only mostly-horizontal moves take the main child, so vertical lists still scroll.
                return mDrag && mHorizontal && child == mMain;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A positive range lets the helper treat horizontal motion past the touch slop as
                // a drag.
                return mRange;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // With a 1000 px wide layout mRange is 600, so a requested left of -20 becomes 0
                // and 750 becomes 600.
                return Math.max(0, Math.min(mRange, left));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                mMainLeft = left;
                dispatchDrag();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // Any rightward fling opens and any leftward fling closes; with no velocity the
                // position decides: for range 600 a release past 180 px opens.
                if (xvel > 0 || xvel == 0 && mMainLeft > mRange * 0.3f) {
                    open();
                } else {
                    close();
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are expected in order menu then main, so index 1 is the view that slides.
        mMain = getChildAt(1);
        if (mMain instanceof MyRelativeLayout) {
            ((MyRelativeLayout) mMain).setDragLayout(this);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, a width of 1080 px gives 648.
        mRange = (int) (w * 0.6f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A relayout keeps the main child where it was dragged to.
        mMain.offsetLeftAndRight(mMainLeft);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        }
        // This uses the total movement since the down, so 30 px right and 10 px down counts as
        // horizontal.
        mHorizontal = Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper takes the gesture from the children only once tryCaptureView accepts the main
        // child.
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view, so the helper can
        // follow it.
        return true;
    }

    @Override
    public void computeScroll() {
        // This advances a settle started by open() or close(). Each step moves the child and fires
        // onViewPositionChanged, and another frame is requested until the settle ends.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void dispatchDrag() {
        Status last = mStatus;
        // Only a left of exactly 0 is Close and only exactly mRange is Open; every position in
        // between is Drag.
        mStatus = mMainLeft == 0 ? Status.Close : mMainLeft == mRange ? Status.Open : Status.Drag;
        if (mListener == null) {
            return;
        }
        // For example, a left of 300 with range 600 gives 0.5.
        mListener.onDrag((float) mMainLeft / mRange);
        // onClose and onOpen fire only on the change into that state, not on every frame spent
        // there.
        if (mStatus != last && mStatus == Status.Close) {
            mListener.onClose();
        } else if (mStatus != last && mStatus == Status.Open) {
            mListener.onOpen();
        }
    }

    public void open() {
        // smoothSlideViewTo returns false when nothing needs to move, and then no frame is
        // requested.
        if (mDragHelper.smoothSlideViewTo(mMain, mRange, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void close() {
        if (mDragHelper.smoothSlideViewTo(mMain, 0, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public Status getStatus() {
        return mStatus;
    }

    /** Turns dragging the main child on or off; open() and close() still work. */
    public void setDrag(boolean drag) {
        mDrag = drag;
    }

    public void setDragListener(DragListener listener) {
        mListener = listener;
    }
}
