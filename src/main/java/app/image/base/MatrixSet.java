/*
 * Groups six matrices of one layer, each starting as identity, which
 * TransformableLayer.buildMatrix combines into one transform.
 */
package app.image.base;

import android.graphics.Matrix;

public class MatrixSet  implements Cloneable {
    public Matrix flipMatrix;
    public Matrix postMatrix;
    public Matrix preMatrix;
    public Matrix rotateMatrix;
    public Matrix scaleMatrix;
    public Matrix skewMatrix;

    public MatrixSet() {
        this.postMatrix = new Matrix();
        this.rotateMatrix = new Matrix();
        this.scaleMatrix = new Matrix();
        this.flipMatrix = new Matrix();
        this.skewMatrix = new Matrix();
        this.preMatrix = new Matrix();
    }

    /**
     * super.clone would leave both sets sharing the same Matrix objects, so each field is replaced
     * by a copy; changing the clone's matrices then leaves this set untouched.
     */
    @Override
    public MatrixSet clone() throws CloneNotSupportedException {
        MatrixSet clone = (MatrixSet) super.clone();
        clone.preMatrix = new Matrix(preMatrix);
        clone.scaleMatrix = new Matrix(scaleMatrix);
        clone.flipMatrix=new Matrix(flipMatrix);
        clone.postMatrix = new Matrix(postMatrix);
        clone.skewMatrix = new Matrix(skewMatrix);
        clone.rotateMatrix = new Matrix(rotateMatrix);


        return clone;
    }
}
