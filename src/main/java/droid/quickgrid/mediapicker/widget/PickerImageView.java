/*
 * A square image view that draws a border of picker_color along all four edges while it is
 * selected. The border thickness comes from a dimension resource read at construction. onDraw
 * paints the image first and then the border on top, and setSelected triggers that redraw only
 * when the state really changes.
 */
package droid.quickgrid.mediapicker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import droid.quickgrid.lib.view.image.IgnoreRecycleImageView;
import droid.quickgrid.quickgridcollage.R;

public class PickerImageView extends IgnoreRecycleImageView {
    private boolean selected;
    /**
     * Placeholder thickness in pixels, replaced in initPaint by the picker_border_size dimension
     * before any drawing happens.
     */
    private int borderSize = 1;
    private Paint paint;

    public PickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.picker_color));
        borderSize = getResources().getDimensionPixelSize(R.dimen.picker_border_size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBorder(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Keep the view square.
        int width   = getMeasuredWidth();
        // The height is forced to the measured width, so a view measured at 200x150 ends up
        // 200x200 whatever height the parent offered.
        int height = width;

        setMeasuredDimension(width, height);
    }

    protected void drawBorder(Canvas canvas) {
        if (selected) {
            // Each of the four rectangles lies inside the view bounds and is borderSize thick. The
            // left and right strips span the full height, and the top and bottom strips span the
            // full width, so the corners are painted twice.
            canvas.drawRect(0, 0, borderSize, getHeight(), paint);
            canvas.drawRect(getWidth() - borderSize, 0, getWidth(), getHeight(), paint);
            canvas.drawRect(0, 0, getWidth(), borderSize, paint);
            canvas.drawRect(0, getHeight() - borderSize, getWidth(), getHeight(), paint);
        }
    }
    
    @Override
    public boolean isSelected() {
    	return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        // The redraw is skipped when the state is unchanged, so setting the same value repeatedly
        // costs nothing.
        if (selected != this.selected) {
            this.selected = selected;
            invalidate();
        }
    }
}
