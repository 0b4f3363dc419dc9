/*
 * Draws thin gray lines between grid cells. dispatchDraw lets the children draw first and then
 * paints the lines over them, using the children's current bounds. Indexes count only the child
 * views that exist at draw time.
 */
package com.velrorix.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * Grid with thin lines between its cells: each cell gets a line on its right, unless it ends a
 * row, and one below, unless it is in the last row.
 */
public class LineGridView extends GridView {
    private Paint mPaint = new Paint();

    public LineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.parseColor("#E6E4E4"));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // getNumColumns may not be positive before layout, and with no columns or no children
        // nothing is drawn.
        int columns = getNumColumns();
        int count = getChildCount();
        if (columns <= 0 || count == 0)
            return;
        // With 4 columns and 10 cells, lastRow is 9 / 4 = 2, so cells 8 and 9 get no bottom line.
        // Cells 3 and 7 end their rows and get no right line, while cell 9 still gets one because
        // 10 % 4 is 2.
        int lastRow = (count - 1) / columns;
        for (int i = 0; i < count; i++) {
            View cell = getChildAt(i);
            if ((i + 1) % columns != 0)
                canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), mPaint);
            if (i / columns < lastRow)
                canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), mPaint);
        }
    }
}
