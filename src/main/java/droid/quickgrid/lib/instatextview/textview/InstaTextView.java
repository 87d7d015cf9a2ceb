package droid.quickgrid.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;

import app.gallery.adapter.ColorPalette;
import app.ui.overlay.TextOverlay;
import base.lib.core.text.draw.TextDrawer;
import droid.quickgrid.lib.instatextview.edit.TextEditView;
import droid.quickgrid.lib.sticker.view.StickerCanvasView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The text tool a host screen lays over itself: it hosts the TextEditView on one TextDrawer. A new
 * text (init) ends on the sticker canvas as a TextOverlay; an existing one (setTextDrawer) is
 * re-rendered by the host. Either way the canvas is shown again and the host's finish callback
 * runs, which removes this view.
 */
public class InstaTextView extends FrameLayout {

    /**
     * Analytics hook for the editor's tabs; none by default.
     */
    public interface Tracker {
        void trackEvent(String event, Map<String, String> params);
    }

    public interface FinishEditCallback {
        void onCancel();

        void onFinish();
    }

    public static Tracker tracker;
    private static List<Typeface> tfList = new ArrayList<Typeface>();

    private TextEditView editView;
    private TextDrawer textDrawer;
    private boolean newText;
    private boolean editing;
    private FinishEditCallback finishCallback;
    private StickerCanvasView stickerCanvasView;
    private boolean touchResult;

    public InstaTextView(Context context) {
        super(context);
        this.editView = new TextEditView(context);
        this.editView.setInstaTextView(this);
        this.editView.setVisibility(View.GONE);
        addView(this.editView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public static void setTfList(List<Typeface> typefaces) {
        tfList = typefaces;
    }

    public static List<Typeface> getTfList() {
        return tfList;
    }

    public static boolean isPressedImageEnabled() {
        return true;
    }

    public static int getEditSelectRectVisibility() {
        return View.VISIBLE;
    }

    public void setFinishEditTextCall(FinishEditCallback callback) {
        this.finishCallback = callback;
    }

    /**
     * Opens the editor on a new empty text in the first font and the first palette colour.
     */
    public void init() {
        TextDrawer drawer = new TextDrawer(getContext(), "");
        drawer.setTextColor(ColorPalette.getColor(0));
        drawer.setTextColorIndex(0);
        if (!tfList.isEmpty()) {
            drawer.setTypeface(tfList.get(0));
        }
        this.newText = true;
        openEditor(drawer);
    }

    /**
     * Opens the editor on the drawer of an existing text sticker.
     */
    public void setTextDrawer(TextDrawer drawer) {
        this.newText = false;
        openEditor(drawer);
    }

    private void openEditor(TextDrawer drawer) {
        this.textDrawer = drawer;
        this.editing = true;
        this.editView.setVisibility(View.VISIBLE);
        this.editView.beginEditing(drawer);
    }

    /**
     * Back key: while the editor is open it ends editing as the finish button does and returns
     * true.
     */
    public boolean endEditingIfOpen() {
        if (!this.editing) {
            return false;
        }
        this.editView.endEditing(this.textDrawer);
        return true;
    }

    public InstaTextView getShowTextView() {
        return this;
    }

    public void setStickerCanvasView(StickerCanvasView stickerCanvasView) {
        this.stickerCanvasView = stickerCanvasView;
    }

    /**
     * Whether the canvas keeps the touches after a new text is put on it.
     */
    public void setIsTouchResult(boolean touchResult) {
        this.touchResult = touchResult;
    }

    /**
     * End of editing, called by TextEditView. A new non-empty text goes on the canvas, centred.
     */
    public void removeTextDrawer(TextDrawer drawer) {
        this.editing = false;
        this.editView.setVisibility(View.INVISIBLE);
        if (this.stickerCanvasView != null) {
            if (this.newText && drawer.getText().length() > 0) {
                TextOverlay overlay = new TextOverlay(drawer, Math.max(this.stickerCanvasView.getWidth(), this.stickerCanvasView.getHeight()));
                overlay.renderOverlay();
                Matrix translate = new Matrix();
                translate.postTranslate((this.stickerCanvasView.getWidth() - overlay.getWidth()) / 2f, (this.stickerCanvasView.getHeight() - overlay.getHeight()) / 2f);
                this.stickerCanvasView.addSticker(overlay, new Matrix(), translate, new Matrix());
                this.stickerCanvasView.setTouchResult(this.touchResult);
            }
            this.stickerCanvasView.setVisibility(View.VISIBLE);
        }
        if (this.newText && drawer.getText().length() == 0) {
            drawer.release();
        }
        if (this.finishCallback != null) {
            this.finishCallback.onFinish();
        }
    }

    /**
     * Redraws the canvas under the editor.
     */
    public void refreshView() {
        if (this.stickerCanvasView != null) {
            this.stickerCanvasView.invalidate();
        }
    }

    public void invalidateView() {
        invalidate();
    }

    /**
     * Stops the caret; a new text that never reached the canvas frees its drawer.
     */
    public void release() {
        if (this.editing) {
            this.editing = false;
            this.editView.setVisibility(View.INVISIBLE);
            if (this.newText) {
                this.textDrawer.release();
            }
        }
    }
}
