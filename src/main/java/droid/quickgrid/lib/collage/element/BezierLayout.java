/*
 * Builds the clip Path for one collage cell from a closed ring of layout lines. Consecutive lines
 * are intersected into corner vertices, scaled by cumulative factors, optionally pushed sideways
 * by padding, and optionally rounded with quadratic curves. The resulting bounds become the cell's
 * location rectangle. The Path is drawn through a PathClipDrawer holding the same object, so every
 * rebuild by updatePath changes what is drawn. Hit tests read the built path in coordinates
 * relative to the location rectangle, and handlers are reset and updated around rebuilds.
 */
package droid.quickgrid.lib.collage.element;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.view.View;

import droid.quickgrid.lib.collage.PathClipDrawer;
import droid.quickgrid.lib.collage.ScreenScale;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class BezierLayout extends CollageItemView {

	/**
	 * Stays null until setHandlers; updateItems, resetHandlers and setPaddingLayout skip it while
	 * null.
	 */
	private List<LineHandler> handlers;

	/**
	 * After updatePath, holds coordinates relative to locationRect's top-left corner, and is the
	 * object pathClipDrawer draws.
	 */
	private Path path;
	/**
	 * After updatePath, one corner per line of the scaled, padded clones, in line order and view
	 * coordinates.
	 */
	private List<PointF> vertexPointList;
	/**
	 * Three points per corner when rounding is on: the tangent point on the incoming line, the
	 * corner used as control point, and the tangent point on the outgoing line, all in view
	 * coordinates.
	 */
	private List<PointF> bezierPointList;
	/**
	 * Corners of the unpadded lines, multiplied by the scale factors.
	 */
	private List<PointF> oriVertexPointList;
	/**
	 * Zero draws sharp corners; otherwise it is multiplied by the scaled value of 500 to get the
	 * corner radius.
	 */
	private float layoutRound;
	private RectF locationRect;
	protected List<LayoutLine> lineList;
	/**
	 * Cumulative factors: scaleWidth and scaleHeight multiply into them rather than replace them.
	 */
	private float scaleX = 1, scaleY = 1;
	private float paddingLayout = 0;
	/**
	 * Maps a line name to top, left, bottom or right, choosing which side of the line padding
	 * moves it toward.
	 */
	private Map<String, String> paddingOrientation;
	// 透明绘图区
	private PathClipDrawer pathClipDrawer;

	public BezierLayout(Context context) {
		super(context);
		locationRect = new RectF();
		lineList = new ArrayList<LayoutLine>();
		path = new Path();
		// 透明绘图区
		pathClipDrawer = new PathClipDrawer(this, this.path);
		this.setLayoutDraw(pathClipDrawer);//set draw

		vertexPointList = new ArrayList<PointF>();
		bezierPointList = new ArrayList<PointF>();
		oriVertexPointList = new ArrayList<PointF>();
	}

	private void setSoftwareLayer(View v) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public List<PointF> getBezierPointList() {
		return bezierPointList;
	}

	/**
	 * Treats each line as A·x + B·y + C = 0 and solves the pair by Cramer's rule. Example: x = 10
	 * (A 1, B 0, C -10) and y = 20 (A 0, B 1, C -20) give a determinant of 1 and the point (10,
	 * 20).
	 */
	private PointF intersect(LayoutLine line1, LayoutLine line2) {
		PointF p = new PointF();
		p.x = (line1.coefB * line2.coefC - line2.coefB * line1.coefC)
				/ (line1.coefA * line2.coefB - line2.coefA * line1.coefB);
		p.y = (line2.coefA * line1.coefC - line1.coefA * line2.coefC)
				/ (line1.coefA * line2.coefB - line2.coefA * line1.coefB);
		return p;
	}

	/**
	 * True when point2 lies in the axis-aligned box spanned by point0 and point1, edges included;
	 * used to tell whether a tangent point lies toward the neighbouring corner.
	 */
	private boolean isWithinBounds(PointF point0, PointF point1, PointF point2) {
		float xMin = Math.min(point0.x, point1.x);
		float xMax = Math.max(point0.x, point1.x);
		float yMin = Math.min(point0.y, point1.y);
		float yMax = Math.max(point0.y, point1.y);
		if (!(xMin > point2.x) && !(point2.x > xMax)
				&& !(yMin > point2.y) && !(point2.y > yMax)) {
			return true;
		}
		return false;
	}

	public List<LineHandler> getHandlers() {
		return handlers;
	}

	public float getLayoutRound() {
		return layoutRound;
	}

	public List<LayoutLine> getLineList() {
		return lineList;
	}

	public List<PointF> getOriVertexPointList() {
		return oriVertexPointList;
	}

	@Override
	public float getPaddingLayout() {
		return paddingLayout;
	}

	public Path getPath() {
		return path;
	}

	public List<PointF> getVertexPointList() {
		return vertexPointList;
	}

	/**
	 * Copies the bounds computed by the last updatePath into the caller's rect.
	 */
	@Override
	public void getPaddedRect(RectF rect) {
		rect.set(locationRect);
	}

	@Override
	public void moveLeft(float distance) {
	}

	@Override
	public void moveTop(float distance) {
	}

	@Override
	public void moveRight(float distance) {
	}

	@Override
	public void moveBottom(float distance) {
	}

	@Override
	public boolean isPointInside(float x, float y) {
		Region rgn = new Region();
		if (path == null) {
			return false;
		}
		RectF rc = new RectF();
		// Rejects points outside the bounds before any Region is built.
		if (!locationRect.contains(x, y)) {
			return false;
		}
		// The path is stored relative to locationRect, so the touch point is shifted into that
		// frame.
		float ptTempX = x - locationRect.left;
		float ptTempY = y - locationRect.top;
		path.computeBounds(rc, true);
		// The path is rasterised into a Region clipped to its own bounds, truncated to ints, and
		// the point is tested against that.
		rgn.setPath(path, new Region((int) rc.left, (int) rc.top, (int) rc.right,
				(int) rc.bottom));
		return rgn.contains((int) ptTempX, (int) ptTempY);
	}

	/**
	 * Needs lineList set; runs again whenever scale or padding change, and callers invalidate
	 * afterwards.
	 */
	public void updatePath() {
		vertexPointList.clear();
		bezierPointList.clear();
		oriVertexPointList.clear();
		path.reset();

		// Each line is intersected with the next, the last wrapping to the first, so n lines give
		// n corners; both lines record the crossover.
		for (int i = 0; i < lineList.size(); i++) {
			LayoutLine line = lineList.get(i);
			LayoutLine line2 = null;
			if (i == lineList.size() - 1) {
				line2 = lineList.get(0);
			} else {
				line2 = lineList.get(i + 1);
			}
			PointF point = intersect(line, line2);
			line.addCrossover(new PointF(point.x, point.y));
			line2.addCrossover(new PointF(point.x, point.y));
			if (point != null) {
				vertexPointList.add(point);
				oriVertexPointList.add(new PointF(point.x, point.y));
			}
		}

		// Scaling happens after the loop, so intersections are taken on unscaled geometry.
		for (PointF p : oriVertexPointList) {
			p.x *= this.scaleX;
			p.y *= this.scaleY;
		}

		int i = 0;
		// Scaling and padding work on clones so lineList keeps its unscaled geometry across
		// repeated calls.
		List<LayoutLine> cloneLineList = new ArrayList<LayoutLine>();
		for(LayoutLine line : lineList){
			cloneLineList.add(line.clone());
		}
		for (i = 0; i < cloneLineList.size(); i++) {
			LayoutLine line = cloneLineList.get(i);

			line.setPoints(line.getPointStart().x * this.scaleX, line
					.getPointStart().y * this.scaleY, line.getPointEnd().x
					* this.scaleX, line.getPointEnd().y * this.scaleY);

			//deal with margin
			if(paddingLayout != 0){
				// Two candidate points at padding distance on either side of the midpoint:
				// lineCtrl toward smaller x or y, lineCtrl2 toward larger.
				PointF center = new PointF();
				PointF lineCtrl = new PointF();
				PointF lineCtrl2 = new PointF();
				center.x = line.getPointStart().x + (line.getPointEnd().x - line.getPointStart().x) / 2.0f;
				center.y = line.getPointStart().y + (line.getPointEnd().y - line.getPointStart().y) / 2.0f;
				//类似x=b的直线
				if(line.getPointStart().x == line.getPointEnd().x){
					lineCtrl.set(center.x - paddingLayout, center.y);
					lineCtrl2.set(center.x + paddingLayout, center.y);
				}else if(line.getPointStart().y == line.getPointEnd().y){ //类似y=b的直线
					lineCtrl.set(center.x, center.y - paddingLayout);
					lineCtrl2.set(center.x, center.y + paddingLayout);
				}else{
					//边框向线内缩小
					double paddingX = paddingLayout/Math.sin(Math.toRadians(90));
					double diffY = Math.abs(paddingX * Math.sin(Math.toRadians(90 - line.angle)));
					double diffX = Math.abs(paddingX * Math.sin(Math.toRadians(line.angle)));
					// The slope's sign decides which horizontal direction pairs with the upward
					// offset.
					if(line.slope < 0){
						lineCtrl.set(center.x - (float)diffX, center.y - (float)diffY);
						lineCtrl2.set(center.x + (float)diffX, center.y + (float)diffY);
					}else{
						lineCtrl.set(center.x + (float)diffX, center.y - (float)diffY);
						lineCtrl2.set(center.x - (float)diffX, center.y + (float)diffY);
					}
				}
				
				// Only lines that are moved are those named in the map; top or left takes
				// lineCtrl, bottom or right takes lineCtrl2.
				if(paddingOrientation != null){
					String orientation = paddingOrientation.get(line.getName());
					PointF target = null;
					if("top".equals(orientation) || "left".equals(orientation)){
						target = lineCtrl;
					}else if("bottom".equals(orientation) || "right".equals(orientation)){
						target = lineCtrl2;
					}
					line.extendTo(target);
				}
			}
		}

		// Corners are recomputed from the moved clones; this first path is built only to measure
		// bounds.
		vertexPointList.clear();
		path.reset();
		i = 1;
		for (int j = 0; j < cloneLineList.size(); j++) {
			LayoutLine line=cloneLineList.get(j);
			LayoutLine nextLine;
			if(j==cloneLineList.size()-1){
				nextLine= cloneLineList.get(0);
			}else{
				nextLine= cloneLineList.get(j+1);
			}
			PointF pt=intersect(line, nextLine);
			if(pt!=null){
				vertexPointList.add(pt);
				if(i!=0){
					path.moveTo(pt.x, pt.y);
					i=0;
				}else{
					path.lineTo(pt.x, pt.y);
				}  
			}
		}

		path.close();
		locationRect.set(0, 0, 0, 0);
		// The bounds of the straight-edged polygon become locationRect and the view's location.
		path.computeBounds(locationRect, false);
		setLocationRect(locationRect);

		// Rebuilt below in coordinates relative to locationRect's top-left.
		path.reset();

		if (layoutRound != 0) {
			float roundNum = ScreenScale.getInstance().scaleValue(500);
			i = 1;
			for (int j = 0; j < cloneLineList.size(); j++) {
				LayoutLine line = cloneLineList.get(j);
				
				// point and bc are this corner, ct the next and cb the previous, all shifted into
				// path-local coordinates.
				PointF point = new PointF(
						vertexPointList.get(j).x - locationRect.left, vertexPointList
								.get(j).y - locationRect.top);
				// 以c点为关注点，求过ct中点和cb中点的贝塞尔曲线
				PointF ct = null, cb = null;
				LayoutLine nextLine;
				if (j == cloneLineList.size() - 1) {
					nextLine = cloneLineList.get(0);
					ct = new PointF(
							vertexPointList.get(0).x - locationRect.left,
							vertexPointList.get(0).y - locationRect.top);
				} else {
					nextLine = cloneLineList.get(j + 1);
					ct = new PointF(
							vertexPointList.get(j + 1).x - locationRect.left,
							vertexPointList.get(j + 1).y - locationRect.top);
				}

				if (j == 0) {
					cb = new PointF(vertexPointList
							.get(vertexPointList.size() - 1).x
							- locationRect.left, vertexPointList
							.get(vertexPointList.size() - 1).y
							- locationRect.top);
				} else {
					cb = new PointF(vertexPointList.get(j - 1).x
							- locationRect.left, vertexPointList.get(j - 1).y
							- locationRect.top);
				}

				PointF Tc = new PointF(-1, -1);
				PointF bc = new PointF();
				bc.x = vertexPointList.get(j).x - locationRect.left;
				bc.y = vertexPointList.get(j).y - locationRect.top;
				PointF cTB = new PointF(-1, -1);

				// 算这个layoutRound切cb直线的点
				float radius = layoutRound * roundNum;
				double AB = Math.sqrt(Math.pow((point.x - cb.x), 2)
						+ Math.pow((point.y - cb.y), 2));
				if (AB / 2 < radius) {
					radius = (float) AB / 2;
				}

				// Tc lies on the incoming line at radius from the corner; it first tries the
				// smaller coordinate and flips when that falls outside the span toward the
				// previous corner.
				if (line.getPointStart().x == line.getPointEnd().x) {

					Tc.x = bc.x;
					Tc.y = bc.y - radius;

					float spanMin = Math.min(point.y, cb.y);
					float spanMax = Math.max(point.y, cb.y);

					if (!(spanMin > Tc.y) && !(Tc.y >= spanMax)) {
						Tc.y = bc.y - radius;
					} else {
						Tc.y = bc.y + radius;
					}

				} else if (line.getPointStart().y == line.getPointEnd().y) {

					Tc.x = bc.x - radius;
					Tc.y = bc.y;

					float spanMin = Math.min(point.x, cb.x);
					float spanMax = Math.max(point.x, cb.x);

					if (!(spanMin > Tc.x) && !(Tc.x >= spanMax)) {
						Tc.x = bc.x - radius;
					} else {
						Tc.x = bc.x + radius;
					}

				} else {

					// Same split as the padding step: the radius becomes cos(angle) in x and
					// sin(angle) in y.
					double diffy = Math.abs(radius
							/ Math.sin(Math.toRadians(90)));
					double diffx = Math.abs(diffy
							* Math.sin(Math.toRadians(90 - line.angle)));
					double diffy2 = Math.abs(diffy
							* Math.sin(Math.toRadians(line.angle)));

					if (line.slope < 0) {

						Tc.x = bc.x - (float) diffx;
						Tc.y = bc.y + (float) diffy2;

					} else {
						Tc.x = bc.x - (float) diffx;
						Tc.y = bc.y - (float) diffy2;

					}
					// A guess outside the box of this and the previous corner points away from the
					// edge, so the opposite direction is used.
					if (!isWithinBounds(point, cb, Tc)) {

						if (line.slope < 0) {

							Tc.x = bc.x + (float) diffx;
							Tc.y = bc.y - (float) diffy2;

						} else {

							Tc.x = bc.x + (float) diffx;
							Tc.y = bc.y + (float) diffy2;

						}

					}

				}
				// 算cT直线的点
				radius = layoutRound * roundNum;
				AB = Math.sqrt(Math.pow((point.x - ct.x), 2)
						+ Math.pow((point.y - ct.y), 2));
				if (AB / 2 < radius) {
					radius = (float) AB / 2;
				}

				if (nextLine.getPointStart().x == nextLine.getPointEnd().x) {

					cTB.x = bc.x;
					cTB.y = bc.y - radius;

					float spanMin = Math.min(point.y, ct.y);
					float spanMax = Math.max(point.y, ct.y);

					if (!(spanMin > cTB.y) && !(cTB.y >= spanMax)) {
						cTB.y = bc.y - radius;
					} else {
						cTB.y = bc.y + radius;
					}

				} else if (nextLine.getPointStart().y == nextLine.getPointEnd().y) {

					cTB.x = bc.x - radius;
					cTB.y = bc.y;

					float spanMin = Math.min(point.x, ct.x);
					float spanMax = Math.max(point.x, ct.x);

					if (!(spanMin > cTB.x) && !(cTB.x >= spanMax)) {
						cTB.x = bc.x - radius;
					} else {
						cTB.x = bc.x + radius;
					}

				} else {

					double diffx = Math.abs(radius
							/ Math.sin(Math.toRadians(90)));
					double diffx2 = Math.abs(diffx
							* Math.sin(Math.toRadians(90 - nextLine.angle)));
					double diffy = Math.abs(diffx
							* Math.sin(Math.toRadians(nextLine.angle)));

					if (nextLine.slope < 0) {

						cTB.x = bc.x + (float) diffx2;
						cTB.y = bc.y - (float) diffy;

					} else {
						cTB.x = bc.x + (float) diffx2;
						cTB.y = bc.y + (float) diffy;

					}
					if (!isWithinBounds(point, ct, cTB)) {

						if (nextLine.slope < 0) {

							cTB.x = bc.x - (float) diffx2;
							cTB.y = bc.y + (float) diffy;

						} else {

							cTB.x = bc.x - (float) diffx2;
							cTB.y = bc.y - (float) diffy;

						}

					}

				}

				// The first tangent point starts the subpath; each later one joins the previous
				// curve's end with a straight edge.
				if (i != 0) {
					path.moveTo(Tc.x, Tc.y);
					i = 0;
				} else {
					path.lineTo(Tc.x, Tc.y);
				}
				// The corner is the control point, so the curve bends toward it without passing
				// through it.
				path.quadTo(bc.x, bc.y, cTB.x, cTB.y);

				bezierPointList.add(new PointF(Tc.x + locationRect.left, Tc.y
						+ locationRect.top));
				bezierPointList.add(new PointF(bc.x + locationRect.left, bc.y
						+ locationRect.top));
				bezierPointList.add(new PointF(cTB.x + locationRect.left,
						cTB.y + locationRect.top));

			}

		} else {
			// Without rounding, the polygon is traced straight through the corners.
			i = 1;
			for (PointF p : vertexPointList) {
				if (i != 0) {
					path.moveTo(p.x - locationRect.left, p.y - locationRect.top);
					i = 0;
				} else {
					path.lineTo(p.x - locationRect.left, p.y - locationRect.top);
				}
			}
		}

		path.close();
		// Every rebuild ends by putting this view on a software layer on API 11 and above.
		setSoftwareLayer(this);
	}

	/**
	 * Lets every handler react to the current line positions; runs after updatePath.
	 */
	public void updateItems() {
		if (handlers != null) {
			for (LineHandler h : handlers) {
				h.update();
			}
		}
	}

	/**
	 * Resets every handler; setPaddingLayout calls it before rebuilding.
	 */
	public void resetHandlers() {
		if (handlers != null) {
			for (LineHandler h : handlers) {
				h.reset();
			}
		}
	}

	/**
	 * Factors multiply: scaleWidth(2) twice gives scaleX 4, applied to the unscaled lines on each
	 * rebuild.
	 */
	public void scaleWidth(float scale) {
		scaleX *= scale;
		updatePath();
		this.invalidate();
	}
	public void scaleHeight(float scale){
		scaleY *= scale;
		updatePath();
		this.invalidate();
	}

	public void setHandlers(List<LineHandler> handlers) {
		this.handlers = handlers;
	}

	public void setLayoutRound(float layoutRound) {
		this.layoutRound = layoutRound;
	}

	public void setLineList(List<LayoutLine> lineList) {
		this.lineList = lineList;
	}

	/**
	 * Order matters: handlers take the new padding and are reset before the path is rebuilt and
	 * redrawn.
	 */
	@Override
	public void setPaddingLayout(float paddingLayout) {
		this.paddingLayout = paddingLayout;
		if(handlers != null){
			for(LineHandler h : handlers){
				h.setPadding(paddingLayout);
			}
		}
		resetHandlers();
		updatePath();
		invalidate();
	}

	public void setPaddingOrientation(Map<String, String> paddingOrientation) {
		this.paddingOrientation = paddingOrientation;
	}

	/**
	 * The drawer gets the same object, so later rebuilds of this path by updatePath are what it
	 * draws.
	 */
	public void setPath(Path path) {
		this.path = path;
		// 透明绘图区
		pathClipDrawer.setPath(this.path);
	}

}
