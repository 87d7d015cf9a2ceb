/*
 * Holds an integer mask type, 0 by default, and a Path that setPath replaces with a uniformly
 * scaled copy.
 */
package droid.quickgrid.lib.collage.element;

import android.graphics.Matrix;
import android.graphics.Path;

public class PathMask {
	private int type;
	private Path path;

	public PathMask() {
		super();
		this.type = 0;
		path = new Path();
	}

	public int getType() {
		return type;
	}

	public Path getPath() {
		return path;
	}

	/**
	 * A null path keeps the current one; the source path is copied, not transformed.
	 */
	public void setPath(Path path, float scale) {
		if (path != null) {
			Path targetPath = new Path(path);
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			targetPath.transform(matrix);
			this.path = targetPath;
		}
	}

	public void setType(int type) {
		this.type = type;
	}

}
