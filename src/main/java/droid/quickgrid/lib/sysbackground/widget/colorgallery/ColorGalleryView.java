package droid.quickgrid.lib.sysbackground.widget.colorgallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import app.gallery.adapter.ColorPalette;
import app.gallery.adapter.GalleryAdapter;
import app.gallery.listener.ColorSelectListener;

/**
 * Scrolling strip of palette swatches. The centred swatch is the selection and carries a frame
 * (the pointer). Selections are reported as their palette colour: the first one at layout, each
 * user pick, and each setPointTo (EditColorView skips these setup reports).
 */
public class ColorGalleryView extends Gallery {
    private GalleryAdapter adapter;
    private ColorSelectListener listener;
    private Paint pointerPaint = new Paint();
    private int pointerVisibility = View.VISIBLE;

    public ColorGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pointerPaint.setStyle(Paint.Style.STROKE);
        this.pointerPaint.setStrokeWidth(3);
        this.adapter = new GalleryAdapter(context);
        setAdapter(this.adapter);
        setCallbackDuringFling(false);
        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                reportSelection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void setListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    public void setPointerColor(int color) {
        this.pointerPaint.setColor(color);
    }

    /**
     * View.VISIBLE shows the frame, anything else hides it.
     */
    public void setPointerVisibility(int visibility) {
        this.pointerVisibility = visibility;
        invalidate();
    }

    /**
     * Selects the item and reports it once more, posted, whatever the layout reports.
     */
    public void setPointTo(final int position) {
        setSelection(position);
        post(new Runnable() {
            @Override
            public void run() {
                reportSelection(position);
            }
        });
    }

    /**
     * Tells the listener about the selected position; a subclass with other items reports its own.
     */
    protected void reportSelection(int position) {
        if (this.listener != null) {
            this.listener.onColorSelected(ColorPalette.getColor(position));
        }
    }

    /**
     * Swatches wDp x hDp, spacing px apart; relayout lays them out again at once;
     * views made before keep their size.
     */
    public void setGalleryItemSize(int wDp, int hDp, int spacing, boolean relayout) {
        this.adapter.setItemSize(wDp, hDp);
        setSpacing(spacing);
        if (relayout) {
            requestLayout();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View selected = getSelectedView();
        if (this.pointerVisibility == View.VISIBLE && selected != null) {
            canvas.drawRect(selected.getLeft(), selected.getTop(), selected.getRight(), selected.getBottom(), this.pointerPaint);
        }
    }
}
