/*
 * Draws strings in rows of 40 dp, with the selected one centred between two lines, and moves the
 * selection as the finger drags. The touch handler adds vertical movement to mOffsetY. Once that
 * passes half a row, it shifts mSelected and takes a whole row back out of the offset, so during a
 * drag the rows are never drawn more than half a row off. Lifting the finger resets the offset and
 * reports the final selection to the listener.
 */
package com.cydavio.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * A vertical picker of strings: five rows show, the middle one between two lines is the selected
 * item, and dragging moves the selection row by row.
 */
public class WheelView extends View {

    public interface OnSelectListener {
        /** Called each time the selection moves during a drag. */
        void selecting(int id, String text);

        /** Called when the finger lifts. */
        void endSelect(int id, String text);
    }

    private static final int VISIBLE_ROWS = 5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Row height in pixels, 40 dp.
     */
    private final float mRowHeight;
    private List<String> mData;
    private int mSelected;
    private float mLastY;
    /**
     * Pixel shift of all rows during a drag, kept within half a row either way and 0 at rest.
     */
    private float mOffsetY;
    private OnSelectListener mListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRowHeight = 40 * density;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStrokeWidth(density);
    }

    public void setData(List<String> data) {
        mData = data;
        invalidate();
    }

    public void setDefault(int index) {
        mSelected = index;
        invalidate();
    }

    public int getSelected() {
        return mSelected;
    }

    public String getSelectedText() {
        // This needs setData first and an index inside the list; setDefault stores whatever index
        // it is given.
        return mData.get(mSelected);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height asks for five rows, for example 400 px at density 2, and the spec then bounds
        // it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (mRowHeight * VISIBLE_ROWS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        mPaint.setColor(0xFFCCCCCC);
        canvas.drawLine(0, centerY - mRowHeight / 2, getWidth(), centerY - mRowHeight / 2, mPaint);
        canvas.drawLine(0, centerY + mRowHeight / 2, getWidth(), centerY + mRowHeight / 2, mPaint);
        for (int i = 0; mData != null && i < mData.size(); i++) {
            // Row i sits (i - selected) rows from the centre, plus the drag shift; with selected 3
            // and 80 px rows, row 5 is 160 px below the centre.
            float y = centerY + (i - mSelected) * mRowHeight + mOffsetY;
            // Rows more than a row past either edge are skipped.
            if (Math.abs(y - centerY) > getHeight() / 2f + mRowHeight) {
                continue;
            }
            boolean selected = i == mSelected;
            mPaint.setColor(selected ? 0xFF333333 : 0xFF999999);
            mPaint.setTextSize(mRowHeight * (selected ? 0.45f : 0.38f));
            // Ascent is negative, so subtracting half of ascent plus descent centres the glyphs
            // vertically on y.
            canvas.drawText(mData.get(i), getWidth() / 2f, y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no data, touches are not consumed and pass on.
        if (mData == null || mData.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mOffsetY += event.getY() - mLastY;
                mLastY = event.getY();
                // Half a row of drag moves the selection one row; the ends stop it.
                int moved = Math.round(mOffsetY / mRowHeight);
                int selected = Math.max(0, Math.min(mData.size() - 1, mSelected - moved));
                if (selected != mSelected) {
                    // Dragging down 50 px with 80 px rows rounds to one row, so the previous item
                    // is selected and the offset becomes -30, which keeps the text under the
                    // finger.
                    mOffsetY += (selected - mSelected) * mRowHeight;
                    mSelected = selected;
                    if (mListener != null) {
                        mListener.selecting(mSelected, mData.get(mSelected));
                    }
                }
                // At either end the selection cannot move, so this cap stops the rows drifting
                // past half a row.
                mOffsetY = Math.max(-mRowHeight / 2, Math.min(mRowHeight / 2, mOffsetY));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Any partial shift is dropped, so the rows snap back onto the selected item.
                mOffsetY = 0;
                invalidate();
                if (mListener != null) {
                    mListener.endSelect(mSelected, mData.get(mSelected));
                }
                break;
        }
        // The whole gesture, including the down, is consumed, so the moves keep coming.
        return true;
    }
}
