/*
 * Draws drag hints over a collage: for each divider it strokes a long thin line inset from both
 * ends, then a short thick segment over the middle 16% with a narrower touch-colored line on top.
 * In ALL mode it walks every binding, horizontal line and control line of the shared LayoutData.
 * In SINGLE mode it draws only the edges of the item given to setImageLayout, picking sides with
 * getShowOrientation and adding the public edges of a BezierLayout. setLocationRect pads the rect
 * by layoutPadding and writes RelativeLayout params, so setPaddingLayout must come first for the
 * padding to count.
 */
package droid.quickgrid.lib.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import droid.quickgrid.lib.collage.element.BezierLayout;
import droid.quickgrid.lib.collage.element.CollageItemView;
import droid.quickgrid.lib.collage.element.GroupItem;
import droid.quickgrid.lib.collage.element.HorizontalLine;
import droid.quickgrid.lib.collage.element.LayoutLine;
import droid.quickgrid.lib.collage.element.LayoutListener;
import droid.quickgrid.lib.collage.element.LineItem;
import droid.quickgrid.lib.collage.layout.LayoutData;
import app.core.graphics.bitmap.BitmapLoader;
import app.core.graphics.util.DensityUtil;

import droid.quickgrid.quickgridcollage.R;

import java.util.List;

public class HintControlView extends View implements LayoutListener {

	/**
	 * Holds the rect given to setLocationRect, but each SINGLE-mode draw overwrites it with
	 * imageLayout's rect, so it holds whichever was written last.
	 */
	private RectF locationRect;
	private LayoutData collage;
	private CollageItemView imageLayout;
	private Paint controlPaint;
	private Paint thickPaint;
	private Paint touchPaint;
	private Bitmap pullButtonBitmap;
	private int controlColor;
	/**
	 * locationRect grown by layoutPadding on every side; null until the first setLocationRect
	 * call.
	 */
	private RectF paddedRect;
	private float layoutPadding;

	private HintControlMode hintMode = HintControlMode.ALL;
	/**
	 * Factors applied to control-line extreme points in ALL mode; they start at 1 and accumulate
	 * through scaleWidth and scaleHeight.
	 */
	private float scaleX = 1, scaleY = 1;
	/**
	 * These hold dp until the constructor converts them to pixels: inset trims hint lines at each
	 * end, and the three widths come to 2.5, 6 and 4 dp.
	 */
	private float inset = 10;
	private float lineWidth = 2.5f * 1;
	private float thickLineWidth = 2.5f * 2.4f;
	private float touchLineWidth = 2.5f * 1.6f;
	/**
	 * Fraction cut from each end to place the short control segment: a 500 px edge gets a segment
	 * from 210 to 290, 80 px long.
	 */
	private float ratio = 0.42f;

	/**
	 * Takes effect on the next onDraw; it does not invalidate the view itself.
	 */
	public void setHintControlState(HintControlMode mode) {
		hintMode = mode;
	}

	public HintControlView(Context context, LayoutData collage) {
		super(context);
		this.collage = collage;
		// Conversion must happen before the paints are built, because setStrokeWidth below
		// receives the converted pixel values.
		inset = DensityUtil.dpToPx(context, inset);
		lineWidth = DensityUtil.dpToPx(context, lineWidth);
		thickLineWidth = DensityUtil.dpToPx(context, thickLineWidth);
		touchLineWidth = DensityUtil.dpToPx(context, touchLineWidth);
		controlPaint = new Paint();
		controlColor = context.getResources().getColor(R.color.hint_control_line_color);
		controlPaint.setColor(controlColor);
		controlPaint.setStrokeWidth(lineWidth);
		controlPaint.setStrokeCap(Paint.Cap.ROUND);
		thickPaint = new Paint();
		thickPaint.setColor(controlColor);
		thickPaint.setStrokeWidth(thickLineWidth);
		thickPaint.setStrokeCap(Paint.Cap.ROUND);
		// Narrower than thickPaint and drawn over it, so the thick stroke shows as a border around
		// the touch line.
		touchPaint = new Paint();
		touchPaint.setColor(context.getResources().getColor(R.color.touch_line_color));
		touchPaint.setStrokeWidth(touchLineWidth);
		touchPaint.setStrokeCap(Paint.Cap.ROUND);
		locationRect = new RectF();
	}

	@Override
	public void setVisibility(int visibility) {
		// An animation is attached only when visibility really changes; clearAnimation first stops
		// any show or hide still running.
		if (visibility != getVisibility()) {
			clearAnimation();
			Animation anim;
			if (visibility == VISIBLE)
				anim = AnimationUtils.loadAnimation(getContext(), R.anim.show_hint_control_anim);
			else
				anim = AnimationUtils.loadAnimation(getContext(), R.anim.hide_hint_control_anim);
			setAnimation(anim);
		}
		super.setVisibility(visibility);
	}

	/**
	 * Same state change with no show or hide animation, cancelling any pending one.
	 */
	public void setVisibilityImmediately(int visibility) {
		clearAnimation();
		super.setVisibility(visibility);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Decoded lazily, and decoded again if something has recycled it.
		if (pullButtonBitmap == null || pullButtonBitmap.isRecycled()) {
			pullButtonBitmap = BitmapLoader.decodeResource(getResources(), R.drawable.img_pull_btn_h);
		}
		if (hintMode == HintControlMode.ALL) {
			//通栏
			RectF rect = new RectF();
			// One RectF is refilled by each getLocationRect call and reused by both loops.
			for (GroupItem bindingLine : collage.getBindings()) {
				bindingLine.getLocationRect(rect);

				// A binding gets a vertical stroke through the horizontal center of its rect,
				// trimmed by inset at top and bottom.
				PointF start = new PointF(rect.left + rect.width() / 2, rect.top+inset);
				PointF end = new PointF(rect.left + rect.width() / 2, rect.bottom-inset);

				// 绘制提示线，通栏只需画出中间好滑动的地方给用户可知
				drawControlLine(canvas, start, end);
				start.set(start.x, rect.top + rect.height() * ratio);
				end.set(end.x, rect.bottom - rect.height() * ratio);

				// 绘制独特控制线
				canvas.drawLine(start.x, start.y, end.x, end.y, thickPaint);
				// 绘制触控线
				canvas.drawLine(start.x, start.y, end.x, end.y, touchPaint);
			}

			for (HorizontalLine hLine : collage.getHorizontalLines()) {
				hLine.getLocationRect(rect);
				// Horizontal lines mirror the binding case: a stroke through the vertical center,
				// trimmed by inset at left and right.
				PointF start = new PointF(rect.left + inset, rect.top + rect.height() / 2);
				PointF end = new PointF(rect.right - inset, rect.top + rect.height() / 2);
				// 绘制提示线
				drawControlLine(canvas, start, end);
				start.set(rect.left + rect.width() * ratio, start.y);
				end.set(rect.right - rect.width() * ratio, start.y);
				// 绘制独立控制线
				canvas.drawLine(start.x, start.y, end.x, end.y, thickPaint);
				// 绘制触控线
				canvas.drawLine(start.x, start.y, end.x, end.y, touchPaint);
			}

			for (LineItem lineItem : collage.getControls()) {
				LayoutLine line = lineItem.getLine();
					PointF s = new PointF();
					s.set(line.getSExtremePoint());
					// The accumulated scaleX and scaleY are applied to the extreme points before
					// they are drawn.
					s.set(s.x * scaleX, s.y * scaleY);
					PointF e = new PointF();
					e.set(line.getEExtremePoint());
					e.set(e.x * scaleX, e.y * scaleY);
					drawHintLines(canvas, line.slope, s, e);
			}
		} else if (hintMode == HintControlMode.SINGLE) {
			//单个image控制的提示线
			if (imageLayout != null) {
				// Each side flagged 1 gets the same three strokes along that edge, and several
				// sides can be drawn in one frame.
				Rect orientationRect = getShowOrientation();
				imageLayout.getLocationRect(locationRect);
				PointF start = new PointF();
				PointF end = new PointF();

				if (orientationRect.left == 1) {
					start.set(locationRect.left, locationRect.top + inset);
					end.set(locationRect.left, locationRect.bottom - inset);
					// 绘制提示线
					drawControlLine(canvas, start, end);
					start.set(locationRect.left, locationRect.top + locationRect.height() * ratio);
					end.set(locationRect.left, locationRect.bottom - locationRect.height() * ratio);
					// 绘制独立控制线
					canvas.drawLine(start.x, start.y, end.x, end.y, thickPaint);
					// 绘制触控线
					canvas.drawLine(start.x, start.y, end.x, end.y, touchPaint);
				}
				if (orientationRect.right == 1) {
					start.set(locationRect.right, locationRect.top + inset);
					end.set(locationRect.right, locationRect.bottom - inset);
					// 绘制提示线
					drawControlLine(canvas, start, end);
					start.set(locationRect.right, locationRect.top + locationRect.height() * ratio);
					end.set(locationRect.right, locationRect.bottom - locationRect.height() * ratio);
					// 绘制独立控制线
					canvas.drawLine(start.x, start.y, end.x, end.y, thickPaint);
					// 绘制触控线
					canvas.drawLine(start.x, start.y, end.x, end.y, touchPaint);
				}
				if (orientationRect.top == 1) {
					start.set(locationRect.left + inset, locationRect.top);
					end.set(locationRect.right - inset, locationRect.top);
					// 绘制提示线
					drawControlLine(canvas, start, end);
					start.set(locationRect.left + locationRect.width() * ratio, locationRect.top);
					end.set(locationRect.right - locationRect.width() * ratio, locationRect.top);
					// 绘制独特控制线
					canvas.drawLine(start.x, start.y, end.x, end.y, thickPaint);
					// 绘制触控线
					canvas.drawLine(start.x, start.y, end.x, end.y, touchPaint);
				}
				if (orientationRect.bottom == 1) {
					start.set(locationRect.left + inset, locationRect.bottom);
					end.set(locationRect.right - inset, locationRect.bottom);
					// 绘制提示线
					drawControlLine(canvas, start, end);
					start.set(locationRect.left + locationRect.width() * ratio, locationRect.bottom);
					end.set(locationRect.right - locationRect.width() * ratio, locationRect.bottom);
					// 绘制独立控制线
					canvas.drawLine(start.x, start.y, end.x, end.y, thickPaint);
					// 绘制触控线
					canvas.drawLine(start.x, start.y, end.x, end.y, touchPaint);
				}

				if (imageLayout instanceof BezierLayout) {
					if (pullButtonBitmap == null || pullButtonBitmap.isRecycled())
						pullButtonBitmap = BitmapLoader.decodeResource(getResources(), R.drawable.img_pull_btn_h);
					//画出异形布局公共边的提示线
					controlPaint.setStyle(Paint.Style.FILL);
					BezierLayout bezierLayout = (BezierLayout) imageLayout;

					// The two lists are read in parallel: line i runs from vertex i-1 to vertex i,
					// with vertex 0 paired with the last vertex, so lineList must be at least as
					// long as the vertex list.
					List<PointF> oriVertexList = bezierLayout.getOriVertexPointList();
					List<LayoutLine> lineList = bezierLayout.getLineList();
					for (int i = 0; i < oriVertexList.size(); i++) {
						LayoutLine line = lineList.get(i);
						if (!line.isPublic())
							continue;
						PointF vertex = oriVertexList.get(i);
						PointF left = oriVertexList.get((i == 0) ? oriVertexList.size() - 1 : i - 1);
						drawHintLines(canvas, line.slope, left, vertex);
					}
				}

			}
		}
	}

	/**
	 * Orders the endpoints, then draws a hint line pulled in by inset along its own direction at
	 * both ends, plus a middle segment trimmed by ratio on each axis; slope only picks whether y
	 * shifts with or against x.
	 */
	private void drawHintLines(Canvas canvas, float slope, PointF p0, PointF p1) {
		PointF lineStart = new PointF();
		PointF lineEnd = new PointF();
		// Orders by rounded x, then by y for equal rounded x, so lineStart is the leftmost point,
		// or the upper one on a vertical line.
		if (Math.round(p0.x) < Math.round(p1.x) || (Math.round(p0.x) == Math.round(p1.x) && p0.y < p1.y)) {
			lineStart.set(p0);
			lineEnd.set(p1);
		} else {
			lineStart.set(p1);
			lineEnd.set(p0);
		}
		double d = Math.sqrt(Math.pow(lineEnd.x - lineStart.x, 2) + Math.pow(lineEnd.y - lineStart.y, 2));
		// x is the share of the length left after removing inset; adding it at one end and
		// subtracting it at the other puts each point inset from the opposite end. For (0,0) to
		// (60,80) with inset 10: d=100, x=0.9, shares 54 and 72, points (54,72) and (6,8).
		float x = (float) ((d - inset) / d);
		float xPercent = Math.abs(lineEnd.x - lineStart.x) * x;
		float yPercent = Math.abs(lineEnd.y - lineStart.y) * x;
		// 控制线两端相对端点的偏移
		float xOffset = Math.abs(Math.abs(lineEnd.x) - Math.abs(lineStart.x)) * ratio;
		float yOffset = Math.abs(Math.abs(lineEnd.y) - Math.abs(lineStart.y)) * ratio;

		float x_0, y_0, x_1, y_1;
		// This branch subtracts y at lineStart and adds it at lineEnd, keeping the points on the
		// line when y falls as x rises: (0,80) to (60,0) gives (54,8) and (6,72).
		if (slope <= (float) 0) {
			//从左上到右下
			x_0 = lineStart.x + xPercent;
			y_0 = lineStart.y - yPercent;
			x_1 = lineEnd.x - xPercent;
			y_1 = lineEnd.y + yPercent;
			PointF pStart = new PointF(x_0, y_0);
			PointF pEnd = new PointF(x_1, y_1);
			// 绘制提示线
			drawControlLine(canvas, pStart, pEnd);
			x_0 = lineStart.x + xOffset;
			y_0 = lineStart.y - yOffset;
			x_1 = lineEnd.x - xOffset;
			y_1 = lineEnd.y + yOffset;
			// 绘制独立控制线
			canvas.drawLine(x_0, y_0, x_1, y_1, thickPaint);
			// 绘制触控线
			canvas.drawLine(x_0, y_0, x_1, y_1, touchPaint);
		} else {
			//  / 从左下到右上
			if (Math.round(lineStart.x) == Math.round(lineEnd.x)) {
				//竖直线
				x_0 = lineStart.x;
				// A vertical line has no x share, so it is trimmed along y directly, relying on
				// lineStart being the upper point.
				y_0 = lineStart.y + inset;
				x_1 = lineEnd.x;
				y_1 = lineEnd.y - inset;
			} else {
				x_0 = lineStart.x + xPercent;
				y_0 = lineStart.y + yPercent;
				x_1 = lineEnd.x - xPercent;
				y_1 = lineEnd.y - yPercent;
			}
			PointF pStart = new PointF(x_0, y_0);
			PointF pEnd = new PointF(x_1, y_1);
			// 绘制提示线
			drawControlLine(canvas, pStart, pEnd);
			if (Math.round(lineStart.x) == Math.round(lineEnd.x)) {
				//竖直线
				x_0 = lineStart.x;
				y_0 = lineStart.y + yOffset;
				x_1 = lineEnd.x;
				y_1 = lineEnd.y - yOffset;
			} else {
				x_0 = lineStart.x + xOffset;
				y_0 = lineStart.y + yOffset;
				x_1 = lineEnd.x - xOffset;
				y_1 = lineEnd.y - yOffset;
			}
			// 绘制独立控制线
			canvas.drawLine(x_0, y_0, x_1, y_1, thickPaint);
			// 绘制触控线
			canvas.drawLine(x_0, y_0, x_1, y_1, touchPaint);

		}
	}

	private void drawControlLine(Canvas canvas, PointF s, PointF e) {
		PointF lineStart = new PointF();
		PointF lineEnd = new PointF();
		if (Math.round(s.x) < Math.round(e.x) || (Math.round(s.x) == Math.round(e.x) && s.y < e.y)) {
			lineStart.set(s);
			lineEnd.set(e);
		} else {
			lineStart.set(e);
			lineEnd.set(s);

		}
		canvas.drawLine(lineStart.x, lineStart.y, lineEnd.x, lineEnd.y, controlPaint);

	}

	private void updateLayoutParams() {
		// The constructor sizes are truncated and then replaced by rounded ones; adding 0.5 before
		// the int cast rounds non-negative values, so 10.6 becomes 11.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) paddedRect.width(), (int) paddedRect.height());
		lp.leftMargin = (int) (paddedRect.left + 0.5f);
		lp.topMargin = (int) (paddedRect.top + 0.5f);
		lp.width = (int) (paddedRect.width() + 0.5f);
		lp.height = (int) (paddedRect.height() + 0.5f);
		setLayoutParams(lp);
	}

	@Override
	public void setLocationRect(RectF rect) {

		locationRect =
				new RectF(rect);
		paddedRect = new RectF();
		// With rect (100,50,300,250) and padding 8 the padded rect is (92,42,308,258): margins 92
		// and 42, size 216 by 216.
		paddedRect.left = locationRect.left - layoutPadding;
		paddedRect.right = locationRect.right + layoutPadding;
		paddedRect.top = locationRect.top - layoutPadding;
		paddedRect.bottom = locationRect.bottom + layoutPadding;
		updateLayoutParams();
	}

	@Override
	public void getLocationRect(RectF destRect) {

	}

	@Override
	public void moveTop(float v) {

	}

	@Override
	public void moveLeft(float v) {

	}

	@Override
	public void moveRight(float v) {

	}

	@Override
	public void moveBottom(float v) {

	}

	@Override
	public void attachNeighbour(LayoutListener layoutListener) {

	}

	@Override
	public void addNeighbour(LayoutListener layoutListener) {

	}

	@Override
	public void addNeighbourBefore(LayoutListener layoutListener) {

	}

	@Override
	public void addNeighbourAfter(LayoutListener layoutListener) {

	}

	@Override
	public String getName() {
		return null;
	}

	public void setName(String name) {

	}

	public void scaleWidth(float scaleWidth) {
		// Multiplies rather than sets, so two calls with 2 give a factor of 4.
		scaleX = scaleX * scaleWidth;
	}

	public void scaleHeight(float scaleHeight) {
		scaleY = scaleY * scaleHeight;
	}

	public void setPaddingLayout(float layoutPadding) {
		// Only read by setLocationRect, so it must be set before the rect arrives.
		this.layoutPadding = layoutPadding;
	}

	public void setImageLayout(CollageItemView imageLayout) {
		this.imageLayout = imageLayout;
	}

	/**
	 * Returns the sides of imageLayout to draw hints on as 0/1 flags in a Rect: a cell below an
	 * image line gets its top flagged and a cell above it its bottom, right and left come from
	 * bindings' right and left children. Unmatched sides stay 0.
	 */
	public Rect getShowOrientation() {
		Rect rect = new Rect();
		// Flags only go from 0 to 1, so an item listed under several lines keeps every side it
		// matched; indexOf finds it through equals.
		for (HorizontalLine line : collage.getHorizontalLines()) {

			if (line.getBottomChildren().indexOf(imageLayout) != -1)
				rect.top = 1;
			if (line.getTopChildren().indexOf(imageLayout) != -1)
				rect.bottom = 1;
		}
		for (GroupItem selBindingLine : collage.getBindings()) {
			if (selBindingLine.getRightChildren().indexOf(imageLayout) != -1)
				rect.right = 1;
			if (selBindingLine.getLeftChildren().indexOf(imageLayout) != -1)
				rect.left = 1;
		}
		return rect;
	}

	/**
	 * ALL draws hints for every divider in the layout, SINGLE only around imageLayout.
	 */
	public enum HintControlMode {
		ALL, SINGLE
	}

}
