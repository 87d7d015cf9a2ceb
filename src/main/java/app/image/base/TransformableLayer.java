/*
 * Wraps a Layer with a set of matrices and rebuilds the Layer's matrix from them on each draw.
 * Callers append to the scale, rotate and post matrices or replace the flip, skew and pre
 * matrices. buildMatrix composes them around the layer's center, and containsPoint uses the
 * inverse of that same matrix for hit testing.
 */
package app.image.base;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import app.image.layer.BaseLayer;

public class TransformableLayer extends BaseLayer  implements Cloneable {
    private Layer layer;
    private MatrixSet matrices;


    public TransformableLayer(Layer layer) {
        this.layer = layer;
        // The size is read once, so later bitmap changes in the Layer do not update it, yet
        // buildMatrix and containsPoint rely on these values.
        this.width = layer.getWidth();
        this.height = layer.getHeight();
        initMatrices();
    }

    @Override
    public TransformableLayer clone() throws CloneNotSupportedException {

        // The clone gets its own copies of the matrices, so the original transforms carry over,
        // and it shares the same Layer.
        TransformableLayer transformableLayer = (TransformableLayer) super.clone();
        transformableLayer.matrices = matrices.clone();
        return transformableLayer;
    }


    public boolean containsPoint(final float x, final float y) {
        final float pts[] = new float[]{x, y};
        Matrix inverted = new Matrix();
        // A matrix that cannot be inverted, such as one scaled by 0, reports no hit.
        if (!buildMatrix().invert(inverted)) {
            return false;
        }
        // The point is mapped back into layer space and tested against the layer's bounds. For
        // example, a 100x100 layer scaled by 2 about its center maps screen point (120, 50) to
        // (85, 50), which is inside.
        inverted.mapPoints(pts);
        return new RectF(0, 0, this.width, this.height).contains(pts[0], pts[1]);
    }


    public void drawLayer(Canvas canvas) {
        if (this.visible) {
            // The Layer's matrix is overwritten on every visible draw, so direct changes to it do
            // not last.
            this.layer.matrix = this.buildMatrix();
            this.layer.draw(canvas);
        }
    }

    public Layer getLayer() {
        return layer;
    }


    protected void initMatrices() {

        if (layer != null) {
            matrices = new MatrixSet();
        }
    }

    public Matrix getPostMatrix() {

        return matrices.postMatrix;
    }


    public Matrix getRotateMatrix() {
        return matrices.rotateMatrix;
    }

    public Matrix getScaleMatrix() {
        return matrices.scaleMatrix;
    }

    public Matrix buildMatrix() {

        Matrix matrix = new Matrix();

        Matrix scale = getScaleMatrix();

        Matrix pre = getPreMatrix();

        Matrix rotate = getRotateMatrix();

        Matrix skew = getSkewMatrix();

        // Transform around the center of the layer
        matrix.setTranslate(this.width / 2.0F, this.height / 2.0F);
        // Because each step is pre-concatenated, a point is first shifted so the center is at the
        // origin, then skewed, rotated, put through pre and scaled, then shifted back. Post and
        // then flip act last, in canvas space.
        matrix.preConcat(scale);
        matrix.preConcat(pre);
        matrix.preConcat(rotate);
        matrix.preConcat(skew);
        matrix.preTranslate(-this.width / 2.0F, -this.height / 2.0F);
        matrix.postConcat(getPostMatrix());
        matrix.postConcat(getFlipMatrix());

        return matrix;
    }

    public Matrix getFlipMatrix() {
        return matrices.flipMatrix;
    }

    public Matrix getSkewMatrix() {
        return matrices.skewMatrix;
    }

    public Matrix getPreMatrix() {
        return matrices.preMatrix;
    }

    public void appendPostMatrix(Matrix post) {

        // Appending post-concatenates, so each new matrix acts after the ones already accumulated.
        matrices.postMatrix.postConcat(post);

    }


    public void appendRotateMatrix(Matrix rotate) {
        matrices.rotateMatrix.postConcat(rotate);
    }


    public void appendScaleMatrix(Matrix scale) {
        matrices.scaleMatrix.postConcat(scale);
    }

    public void setFlipMatrix(Matrix matrix) {
        // The given matrix is stored by reference, so later edits to it by the caller change this
        // layer's transform.
        matrices.flipMatrix = matrix;
    }

    public void setSkewMatrix(Matrix matrix) {
        matrices.skewMatrix = matrix;
    }

    public void setPreMatrix(Matrix matrix) {
        matrices.preMatrix = matrix;
    }
}
