/*
 * Sets a GridView's height to fit all of its rows, measured from the first cell, so the grid needs
 * no scrolling of its own.
 */
package com.cydavio.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView 嵌在列表中时, 按内容行数算出它的高度
 */
public class GridViewUtil {

    /**
     * @param maxColumn 每行的列数
     */
    public static void updateGridViewLayoutParams(GridView gridView, int maxColumn) {
        ListAdapter adapter = gridView.getAdapter();
        int count = adapter.getCount();
        int totalHeight = 0;
        if (count > 0) {
            // Ceiling division: 7 items in 3 columns make 3 rows. maxColumn must be positive.
            int rows = (count + maxColumn - 1) / maxColumn;
            // Every row is assumed to be as tall as the first cell, which is measured without
            // constraints.
            View item = adapter.getView(0, null, gridView);
            item.measure(0, 0);
            // Spacing sits only between rows, so 3 rows of 100 with a spacing of 10 give 320.
            totalHeight = rows * item.getMeasuredHeight() + (rows - 1) * gridView.getVerticalSpacing();
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // An empty adapter leaves only the top and bottom padding.
        params.height = totalHeight + gridView.getPaddingTop() + gridView.getPaddingBottom();
        gridView.setLayoutParams(params);
    }
}
