package com.cydavio.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.cydavio.R;

/**
 * A ListView whose rows slide left by getRightViewWidth() to show a right part (e.g. a delete
 * button) laid out past the row's right edge; the adapter gives that part this width. One row is
 * open at a time: any other touch closes it, and a tap on its right part closes it after the click.
 */
public class SwipeListView extends ListView {

    private final int mRightViewWidth;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private boolean mSwiping;
    private boolean mSwallow;
    private View mTouchRow;
    private View mOpenRow;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The right part's width, from a dimension resource; a row scrolls left by at most this
        // much.
        mRightViewWidth = getResources().getDimensionPixelSize(R.dimen.views_swipe_right_width);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getRightViewWidth() {
        return mRightViewWidth;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                int position = pointToPosition((int) mDownX, (int) mDownY);
                // Converts the adapter position to a child index. Null when the down hits no row.
                mTouchRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                // An open row closes on any down outside its right part, and the whole gesture is
                // then swallowed. With a row right edge of 1080 and a width of 200, a down below x
                // 880 on that row closes it.
                mSwallow = mOpenRow != null && (mTouchRow != mOpenRow || mDownX < mOpenRow.getRight() - mRightViewWidth);
                if (mSwallow) {
                    slide(mOpenRow, 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSwallow) {
                    return true;
                }
                float dx = ev.getX() - mDownX;
                if (!mSwiping && mTouchRow != null && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mSwiping = true;
                    // Once a swipe starts, the list and the row get a cancel so no press, click or
                    // scroll follows.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    // An open row's drag starts from its open offset: dragging it 50 px right
                    // gives 150 with a width of 200.
                    int start = mTouchRow == mOpenRow ? mRightViewWidth : 0;
                    mTouchRow.scrollTo(Math.max(0, Math.min(mRightViewWidth, start - (int) dx)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwallow) {
                    return true;
                }
                if (mSwiping) {
                    // Past half the width snaps open, otherwise shut: 120 of 200 opens.
                    slide(mTouchRow, mTouchRow.getScrollX() > mRightViewWidth / 2 ? mRightViewWidth : 0);
                    return true;
                }
                if (mOpenRow != null) {
                    // A tap on the open row's right part: its click runs, then the row closes.
                    boolean handled = super.dispatchTouchEvent(ev);
                    slide(mOpenRow, 0);
                    return handled;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void slide(View row, int scrollX) {
        ObjectAnimator.ofInt(row, "scrollX", scrollX).setDuration(200).start();
        // The open row is recorded at once, before the animation ends.
        mOpenRow = scrollX == 0 ? null : row;
    }
}
