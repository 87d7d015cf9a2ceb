package droid.quickgrid.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import app.core.graphics.util.DensityUtil;
import base.lib.core.text.texture.TextureItem;

/**
 * Scrolling strip of texture tiles. The centred tile is the selection and carries a frame (the
 * pointer). Selections are reported with their TextureItem: the first one at layout, each user
 * pick, and each setPointTo (EditColorView skips these setup reports).
 */
public class TextureGalleryView extends Gallery {
    private BaseAdapter adapter;
    private OnTextureChangedListener listener;
    private Paint pointerPaint = new Paint();
    private int pointerVisibility = View.VISIBLE;
    private int itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int itemHeight = ViewGroup.LayoutParams.MATCH_PARENT;

    public interface OnTextureChangedListener {
        void onTextureChanged(TextureItem item, int position);
    }

    public TextureGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pointerPaint.setStyle(Paint.Style.STROKE);
        this.pointerPaint.setStrokeWidth(3);
        setCallbackDuringFling(false);
        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (TextureGalleryView.this.listener != null) {
                    TextureGalleryView.this.listener.onTextureChanged((TextureItem) TextureGalleryView.this.adapter.getItem(position), position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    public void setOnChangedListener(OnTextureChangedListener listener) {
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
     * Selects the tile and reports it once more, posted, whatever the layout reports.
     */
    public void setPointTo(final int position) {
        setSelection(position);
        post(new Runnable() {
            @Override
            public void run() {
                if (TextureGalleryView.this.listener != null) {
                    TextureGalleryView.this.listener.onTextureChanged((TextureItem) TextureGalleryView.this.adapter.getItem(position), position);
                }
            }
        });
    }

    /**
     * Tiles wDp x hDp, spacing px apart; relayout lays them out again at once;
     * views made before keep their size.
     */
    public void setGalleryItemSize(int wDp, int hDp, int spacing, boolean relayout) {
        this.itemWidth = DensityUtil.dpToPx(getContext(), wDp);
        this.itemHeight = DensityUtil.dpToPx(getContext(), hDp);
        setSpacing(spacing);
        if (relayout) {
            requestLayout();
        }
    }

    /**
     * The adapters' tiles come without layout params, so they get the item size here.
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new Gallery.LayoutParams(this.itemWidth, this.itemHeight);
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
