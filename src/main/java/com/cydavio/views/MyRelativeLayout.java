package com.cydavio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Main child of a DragLayout: while the menu is not closed it takes every touch from its own
 * children, and a tap on it closes the menu.
 */
public class MyRelativeLayout extends RelativeLayout {

    private DragLayout dl;

    public MyRelativeLayout(Context context) {
        super(context);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set by DragLayout.onFinishInflate. Without it, this acts as a plain RelativeLayout.
     */
    public void setDragLayout(DragLayout dl) {
        this.dl = dl;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // && binds tighter than ||, so this intercepts whenever the menu is open or being dragged.
        return dl != null && dl.getStatus() != DragLayout.Status.Close || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dl == null || dl.getStatus() == DragLayout.Status.Close) {
            return super.onTouchEvent(event);
        }
        // Closing waits for the up, and returning true swallows the whole tap.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            dl.close();
        }
        return true;
    }
}
