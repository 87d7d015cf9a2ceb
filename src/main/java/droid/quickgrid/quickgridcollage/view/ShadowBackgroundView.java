/*
 * Draws drop shadows behind every cell of a collage layout, choosing a renderer per cell from the
 * type of the cell's layout drawer: OutlineDrawer gives the special outline renderer, ClipRenderer
 * the oval, PathClipDrawer the path renderer, and anything else a rounded rectangle. onDraw paints
 * the shadows in view coordinates using each cell's padded rect shifted by the view padding and
 * one shared Depth3 parameter set. drawShadows repaints the same shadows onto a caller-supplied
 * canvas, mapping every cell through a border offset, the canvas scale factors and
 * ScreenScale.scaleCoord, with freshly rescaled parameters per cell. setPuzzle must be called
 * before either draw method, since both iterate the puzzle's cells. The four renderers are created
 * once and currentShape switches among them, so settings given to one renderer persist into later
 * cells that reuse it.
 */
package droid.quickgrid.quickgridcollage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import app.common.graphics.shadow.OvalShapeRenderer;
import app.common.graphics.shadow.PathShapeRenderer;
import app.common.graphics.shadow.RectShapeRenderer;
import app.common.graphics.shadow.ShadowDepth;
import app.common.graphics.shadow.ShadowParams;
import app.common.graphics.shadow.ShapeRenderer;
import app.common.graphics.shadow.SpecialShapeRenderer;

import app.core.graphics.util.DensityUtil;

import droid.quickgrid.lib.collage.ClipRenderer;
import droid.quickgrid.lib.collage.OutlineDrawer;
import droid.quickgrid.lib.collage.PathClipDrawer;
import droid.quickgrid.lib.collage.ScreenScale;
import droid.quickgrid.lib.collage.element.BezierLayout;
import droid.quickgrid.lib.collage.element.ClipPathLayout;
import droid.quickgrid.lib.collage.element.CollageItemView;
import droid.quickgrid.lib.collage.element.PathLayout;
import droid.quickgrid.lib.collage.layout.LayoutData;

import java.util.List;

@SuppressLint({"NewApi"})
public class ShadowBackgroundView extends View {
    private OvalShapeRenderer ovalShape;
    private PathShapeRenderer pathShape;
    private RectF bounds;
    private SpecialShapeRenderer specialShape;
    // Depth3 shadow parameters used by onDraw; drawShadows builds its own per cell instead.
    private ShadowParams shadowDepth;
    // Applied to the special outline renderer in onDraw only.
    private float pathStrokeWidth;
    private LayoutData puzzle;
    private RectShapeRenderer rectShape;
    private ShapeRenderer currentShape = null;
    // Multiplied by puzzleRatio to get the rounded-rect corner radius before ScreenScale scaling.
    private float layoutRound = 0.0f;
    // Holds ScreenScale.designWidth until setPuzzle replaces it with the puzzle's scale.
    private float puzzleRatio = ScreenScale.designWidth;

    // Keys for setShape; each value selects one of the four renderer instances.
    public enum ShapeType {
        RECT,
        OVAL,
        PATH,
        SPECIAL_PATH
    }

    public ShadowBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initShapes();
    }

    private void initShapes() {
        this.shadowDepth = new ShadowParams();
        this.shadowDepth.applyDepth(getContext(), ShadowDepth.Depth3);
        this.ovalShape = new OvalShapeRenderer();
        this.rectShape = new RectShapeRenderer();
        this.pathShape = new PathShapeRenderer();
        this.specialShape = new SpecialShapeRenderer(getContext());
        // Rect is the starting renderer; setShape changes it per cell during drawing.
        this.currentShape = this.rectShape;
        this.bounds = new RectF();
    }

    // Only when the oval renderer is current, trims the longer side equally at both ends so the
    // oval becomes a centred circle; e.g. 100×60 gives dx = 20, so left += 20 and right -= 20,
    // leaving 60×60. It must run after setShape, as other renderers leave r untouched.
    private void clampToSquare(RectF r) {
        if (this.currentShape == this.ovalShape) {
            if (r.width() < r.height()) {
                float dy = (r.height() - r.width()) / 2.0f;
                r.top += dy;
                r.bottom -= dy;
                return;
            }
            float dx = (r.width() - r.height()) / 2.0f;
            r.left += dx;
            r.right -= dx;
        }
    }

    // Puts the given view, which need not be this one, on a software layer; below API 11
    // setLayerType does not exist, so the call is skipped.
    public void useSoftwareLayer(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @SuppressLint({"WrongCall"})
    public void drawShadows(Canvas canvas, float xCScale, float yCScale, float borderWidth, int dsW, int dsH, int bW, int bH) {
        ScreenScale screenScale = ScreenScale.getInstance();
        Matrix matrix = new Matrix();
        // Translating before scaling means the border offset is scaled too: with border 10 and
        // xCScale 2, a cell edge at x = 0 lands at x = 20.
        matrix.postTranslate(borderWidth, borderWidth);
        matrix.postScale(xCScale, yCScale);
        RectF r = new RectF();
        for (CollageItemView itemView : this.puzzle.getCells()) {
            itemView.getPaddedRect(r);
            matrix.mapRect(r);
            r = new RectF(ScreenScale.scaleCoord(r.left, (float) dsW, (float) bW), ScreenScale.scaleCoord(r.top, (float) dsH, (float) bH), ScreenScale.scaleCoord(r.right, (float) dsW, (float) bW), ScreenScale.scaleCoord(r.bottom, (float) dsH, (float) bH));
            // The radius is scaled against the larger canvas dimension, so it follows the target
            // canvas rather than the screen as in onDraw.
            this.rectShape.setCornerRadius(screenScale.scaleValue(this.puzzleRatio * this.layoutRound, Math.max(canvas.getWidth(), canvas.getHeight())));
            // Same drawer-type-to-shape mapping as onDraw; clampToSquare below relies on this
            // choice already being made.
            setShape(itemView.getLayoutDraw() instanceof OutlineDrawer ? ShapeType.SPECIAL_PATH : itemView.getLayoutDraw() instanceof ClipRenderer ? ShapeType.OVAL : itemView.getLayoutDraw() instanceof PathClipDrawer ? ShapeType.PATH : ShapeType.RECT);
            clampToSquare(r);
            // Set on every cell, even when another renderer is current, so the special renderer
            // always knows the target size.
            this.specialShape.setSize(dsW, dsH);
            // Fresh parameters per cell; offsets and blur are then rescaled between the view
            // height and dsH so the shadow keeps its proportion on the target canvas.
            ShadowParams shadowParams = new ShadowParams();
            shadowParams.applyDepth(getContext(), ShadowDepth.Depth3);
            shadowParams.topShadowOffset = ScreenScale.scaleCoord(shadowParams.topShadowOffset, (float) dsH, (float) getHeight());
            shadowParams.topShadowBlur = ScreenScale.scaleCoord(shadowParams.topShadowBlur, (float) dsH, (float) getHeight());
            shadowParams.bottomShadowOffset = ScreenScale.scaleCoord(shadowParams.bottomShadowOffset, (float) dsH, (float) getHeight());
            shadowParams.bottomShadowBlur = ScreenScale.scaleCoord(shadowParams.bottomShadowBlur, (float) dsH, (float) getHeight());
            // For the path branches below this is redone with origin 0,0, because the path's own
            // coordinates then carry the cell's position.
            this.currentShape.setParams(shadowParams, (int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
            if ((this.currentShape instanceof PathShapeRenderer) && (itemView instanceof BezierLayout)) {
                this.currentShape.setParams(shadowParams, 0, 0, (int) r.right, (int) r.bottom);
                Path convertPath = new Path();
                float y;
                // A non-zero round uses the curved point list; otherwise straight edges join the
                // plain vertices.
                if (((BezierLayout) itemView).getLayoutRound() != 0.0f) {
                    List<PointF> bezierPointList = ((BezierLayout) itemView).getBezierPointList();
                    boolean firstPoint = true;
                    int i = 0;
                    // points come in groups of three: line end, curve control, curve end
                    while (i < bezierPointList.size()) {
                        if (firstPoint) {
                            // Both coordinates use the horizontal factors (dsW, bW, xCScale), so
                            // the path scales uniformly; the list size must be a multiple of three
                            // or get(i + 1) or get(i + 2) runs past the end.
                            convertPath.moveTo((ScreenScale.scaleCoord(bezierPointList.get(i).x, (float) dsW, (float) bW) * xCScale) + (2.0f * borderWidth), (ScreenScale.scaleCoord(bezierPointList.get(i).y, (float) dsW, (float) bW) * xCScale) + (2.0f * borderWidth));
                            firstPoint = false;
                        }
                        convertPath.lineTo((ScreenScale.scaleCoord(bezierPointList.get(i).x, (float) dsW, (float) bW) * xCScale) + (2.0f * borderWidth), (ScreenScale.scaleCoord(bezierPointList.get(i).y, (float) dsW, (float) bW) * xCScale) + (2.0f * borderWidth));
                        convertPath.quadTo((ScreenScale.scaleCoord(bezierPointList.get(i + 1).x, (float) dsW, (float) bW) * xCScale) + (2.0f * borderWidth), (ScreenScale.scaleCoord(bezierPointList.get(i + 1).y, (float) dsW, (float) bW) * xCScale) + (2.0f * borderWidth), (ScreenScale.scaleCoord(bezierPointList.get(i + 2).x, (float) dsW, (float) bW) * xCScale) + (2.0f * borderWidth), (ScreenScale.scaleCoord(bezierPointList.get(i + 2).y, (float) dsW, (float) bW) * xCScale) + (2.0f * borderWidth));
                        i += 3;
                    }
                } else {
                    List<PointF> vertexPointList = ((BezierLayout) itemView).getVertexPointList();
                    boolean firstPoint = true;
                    for (PointF point : vertexPointList) {
                        float x = (ScreenScale.scaleCoord(point.x, (float) dsW, (float) bW) * xCScale) + (2.0f * borderWidth);
                        y = (ScreenScale.scaleCoord(point.y, (float) dsW, (float) bW) * xCScale) + (2.0f * borderWidth);
                        if (firstPoint) {
                            convertPath.moveTo(x, y);
                            firstPoint = false;
                        }
                        Log.i("MyData", "name " + ((BezierLayout) itemView).getName() + " x " + x + " y " + y);
                        convertPath.lineTo(x, y);
                    }
                }
                // Closing joins the last point back to the first so the shadow shape is filled as
                // a closed outline.
                convertPath.close();
                ((PathShapeRenderer) this.currentShape).setPath(convertPath);
            } else if ((this.currentShape instanceof PathShapeRenderer) && (itemView instanceof ClipPathLayout)) {
                this.currentShape.setParams(shadowParams, 0, 0, (int) r.right, (int) r.bottom);
                Path copyPath = new Path(((ClipPathLayout) itemView).getDrawPath());
                RectF bounds = new RectF();
                ((ClipPathLayout) itemView).getPaddedRect(bounds);
                // Uniform factor from display width to the target: with dsW 1080, xCScale 1 and bW
                // 540 it is 2, and the path is then moved to the mapped top-left of the cell's
                // padded rect plus twice the border width.
                float scaleX = (((float) dsW) * xCScale) / ((float) bW);
                Matrix pathMatrix = new Matrix();
                pathMatrix.setScale(scaleX, scaleX);
                float transX = (ScreenScale.scaleCoord(bounds.left, (float) dsW, (float) bW) * xCScale) + (2.0f * borderWidth);
                pathMatrix.postTranslate(transX, (ScreenScale.scaleCoord(bounds.top, (float) dsH, (float) bH) * yCScale) + (2.0f * borderWidth));
                copyPath.transform(pathMatrix);
                copyPath.close();
                ((PathShapeRenderer) this.currentShape).setPath(copyPath);
            } else if ((this.currentShape instanceof SpecialShapeRenderer) && (itemView instanceof PathLayout)) {
                this.currentShape.setParams(shadowParams, 0, 0, (int) r.right, (int) r.bottom);
                Path copyPath = new Path(((PathLayout) itemView).getDrawPath());
                RectF bounds = new RectF();
                ((PathLayout) itemView).getPaddedRect(bounds);
                // Same scaling and placement as the clip-path branch, applied to the PathLayout
                // outline.
                float scaleX = (((float) dsW) * xCScale) / ((float) bW);
                Matrix pathMatrix = new Matrix();
                pathMatrix.setScale(scaleX, scaleX);
                float transX = (ScreenScale.scaleCoord(bounds.left, (float) dsW, (float) bW) * xCScale) + (2.0f * borderWidth);
                pathMatrix.postTranslate(transX, (ScreenScale.scaleCoord(bounds.top, (float) dsH, (float) bH) * yCScale) + (2.0f * borderWidth));
                copyPath.transform(pathMatrix);
                copyPath.close();
                ((PathShapeRenderer) this.currentShape).setPath(copyPath);
            }
            // The special renderer's bitmap is not drawn directly: its alpha is extracted through
            // a 15-pixel normal blur at alpha 90, and extractAlpha writes the offset of the
            // widened result into offsetXY so it can be drawn in the right place.
            if (this.currentShape instanceof SpecialShapeRenderer) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setAlpha(90);
                paint.setMaskFilter(new BlurMaskFilter(15.0f, BlurMaskFilter.Blur.NORMAL));
                int[] offsetXY = new int[2];
                Bitmap offsetBitmap = ((SpecialShapeRenderer) this.currentShape).getBitmap(2.0f).extractAlpha(paint, offsetXY);
                canvas.translate((float) offsetXY[0], (float) offsetXY[1]);
                canvas.drawBitmap(offsetBitmap, 0.0f, 0.0f, paint);
                // Undoing the translation leaves the canvas origin unchanged for the next cell.
                canvas.translate((float) (-offsetXY[0]), (float) (-offsetXY[1]));
            } else {
                this.currentShape.draw(canvas);
            }
        }
    }

    @Override
    @SuppressLint({"WrongCall"})
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Cells are drawn in list order, each shadow on top of the previous ones.
        for (CollageItemView itemView : this.puzzle.getCells()) {
            itemView.getPaddedRect(this.bounds);
            this.bounds.left += (float) getPaddingLeft();
            this.bounds.right += (float) getPaddingLeft();
            this.bounds.top += (float) getPaddingTop();
            this.bounds.bottom += (float) getPaddingTop();
            // One-argument scaleValue, unlike drawShadows, so the radius follows ScreenScale's own
            // reference size.
            this.rectShape.setCornerRadius(ScreenScale.getInstance().scaleValue(this.puzzleRatio * this.layoutRound));
            setShape(itemView.getLayoutDraw() instanceof OutlineDrawer ? ShapeType.SPECIAL_PATH : itemView.getLayoutDraw() instanceof ClipRenderer ? ShapeType.OVAL : itemView.getLayoutDraw() instanceof PathClipDrawer ? ShapeType.PATH : ShapeType.RECT);
            clampToSquare(this.bounds);
            if (this.currentShape instanceof SpecialShapeRenderer) {
                ((SpecialShapeRenderer) this.currentShape).setStrokeWidth(this.pathStrokeWidth);
            }
            // All cells share the one shadowDepth instance here; only the bounds change between
            // cells.
            this.currentShape.setParams(this.shadowDepth, (int) this.bounds.left, (int) this.bounds.top, (int) this.bounds.right, (int) this.bounds.bottom);
            if ((this.currentShape instanceof PathShapeRenderer) && (itemView instanceof BezierLayout)) {
                ((PathShapeRenderer) this.currentShape).setPath(((BezierLayout) itemView).getPath());
            }
            if ((this.currentShape instanceof PathShapeRenderer) && (itemView instanceof ClipPathLayout)) {
                ((PathShapeRenderer) this.currentShape).setPath(((ClipPathLayout) itemView).getDrawPath());
            }
            if ((this.currentShape instanceof SpecialShapeRenderer) && (itemView instanceof PathLayout)) {
                ((PathShapeRenderer) this.currentShape).setPath(((PathLayout) itemView).getDrawPath());
            }
            // Paths set above persist on the path renderers, so a cell that sets none reuses the
            // last path given.
            this.currentShape.draw(canvas);
        }
    }

    public void setLayoutRound(float mRound) {
        this.layoutRound = mRound;
    }

    public void setPathStrokeWidth(float width) {
        this.pathStrokeWidth = width;
    }

    // The puzzle must be non-null; its scale becomes the ratio used for every corner radius.
    public void setPuzzle(LayoutData puzzle) {
        this.puzzle = puzzle;
        this.puzzleRatio = puzzle.getScale();
    }

    @Deprecated
    public void setShape(boolean rectShape) {
        if (rectShape) {
            if (!(this.currentShape instanceof RectShapeRenderer)) {
                this.currentShape = this.rectShape;
                return;
            }
            return;
        } else if (!(this.currentShape instanceof OvalShapeRenderer)) {
            this.currentShape = this.ovalShape;
            return;
        } else {
            return;
        }
    }

    public void setShape(ShapeType shapeType) {
        // The renderer is only reassigned when the current one is not already of the requested
        // class.
        if (shapeType == ShapeType.RECT) {
            if (!(this.currentShape instanceof RectShapeRenderer)) {
                this.currentShape = this.rectShape;
            }
        } else if (shapeType == ShapeType.OVAL) {
            if (!(this.currentShape instanceof OvalShapeRenderer)) {
                this.currentShape = this.ovalShape;
            }
        } else if (shapeType == ShapeType.PATH) {
            if (!(this.currentShape instanceof PathShapeRenderer)) {
                this.currentShape = this.pathShape;
            }
        } else if (shapeType == ShapeType.SPECIAL_PATH && !(this.currentShape instanceof SpecialShapeRenderer)) {
            this.currentShape = this.specialShape;
        }
    }
}
