/*
 * Lets the user cut a region out of an image, either by tracing a freehand closed outline or by
 * positioning a shape mask bitmap, then crops a source bitmap to that region. In draw mode, touch
 * events build strokePath for display and pathPoints for cropping; in shape mode they post
 * translate, scale and rotate steps onto baseMatrix, which places the mask, its frame and its zoom
 * icon. onDraw renders whichever mode is active, and cropBitmap picks the matching crop routine;
 * both routines mask the image with SRC_IN in a saved layer, trim to the path's bounds and store
 * the shifted path through setPath. setOnPointerMoveListener must be called before the first
 * touch, and setActivityAndLocation before the magnifier can be drawn.
 */
package droid.quickgrid.cutoutlayout.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.core.graphics.util.DensityUtil;
import droid.quickgrid.lib.collage.PathParser;
import droid.quickgrid.quickgridcollage.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fields are declared below the methods; baseMatrix, maskBitmap, drawMode and the path fields are
 * shared by touch handling, drawing and cropping.
 */
@SuppressLint("NewApi")
public class CutoutView extends ImageView { 

	public CutoutView(Context context, AttributeSet attrs, int defStyle) {

		// Each size below converts dp to px with +0.5 rounding; at density 2.0 padding is (int)(20
		// + 0.5) = 20, while iconSize stays the float 30.5 because it is never truncated.
		super(context, attrs, defStyle);

		// 使边框所在矩形与图片边框之间的距离
		this.padding = (int) (10.0f * getContext().getResources().getDisplayMetrics().density + 0.5);

		// 图标的大小
		this.iconSize = (float) (15.0f * getContext().getResources().getDisplayMetrics().density + 0.5);

		// 边框线的宽度
		this.lineWidth = (float) (1.0f * getContext().getResources().getDisplayMetrics().density + 0.5);

		// Extends the frame's top-left corner beyond the mask by this many px, so the frame and
		// getMaskCenter are not symmetric around the mask.
		this.offset = (float) (20.0f * getContext().getResources().getDisplayMetrics().density + 0.5);


		this.downPoint = new PointF();
		this.scale = 1.0f;

		this.distance = DensityUtil.dpToPx(this.getContext(), 50.0F);
		


		// Must run before setLayerType below, which passes strokePaint.
		initPaint();
		initPaths();

		pathPoints = new ArrayList<PointF>();

		// Side length of the square magnifier areas used by updateThumbnailRect, one third of the
		// screen width.
		sectionWidth = DensityUtil.getScreenWidth(getContext()) / 3;

		zoomIcon = getResources().getDrawable(R.drawable.sticker_zoom);
		pointDrawable = getResources().getDrawable(R.drawable.shape_oval_red);
		getResources().getDrawable(R.drawable.shape_oval_green);
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// This view draws into its own layer, so the DST_OUT drawing in onDraw erases pixels
			// only within that layer.
			setLayerType(View.LAYER_TYPE_SOFTWARE, strokePaint);
		}
	}

	public CutoutView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 按手绘路径裁剪图片
	 */
	private Bitmap cropWithFreehandPath(final Bitmap bitmap,
			final Matrix imageMatrix, final int canvasWidth,
			final int canvasHeight) {

		// Fully opaque fill; the filled path becomes the alpha mask that the later SRC_IN draw
		// keeps the image inside.
		final Paint maskPaint = new Paint();
		maskPaint.setAntiAlias(true);
		maskPaint.setDither(true);
		maskPaint.setStyle(Paint.Style.FILL);

		Bitmap cutoutBitmap;
		try {
			// If ARGB_8888 does not fit in memory, ARGB_4444 needs half the bytes; a second
			// OutOfMemoryError is not caught.
			cutoutBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight,
					Bitmap.Config.ARGB_8888);// 注意在内存不溢出的情况下用ARGB_8888
		} catch (final OutOfMemoryError e) {
			cutoutBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight,
					Bitmap.Config.ARGB_4444);
		}

		final Canvas cutoutCanvas = new Canvas(cutoutBitmap); // 画布绘制到bitmap上
		// The layer keeps the SRC_IN composite limited to the mask drawn here; restoreToCount then
		// merges it into cutoutBitmap.
		final int saveCount = cutoutCanvas.saveLayer(0, 0, canvasWidth,
				canvasHeight, null, Canvas.ALL_SAVE_FLAG);
		cutoutCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		if (pathPoints.size() > 0) {
			// Repeats the first point at the end so the polygon closes; pathPoints grows by one
			// entry on each call.
			pathPoints.add(pathPoints.size(), pathPoints.get(0));

			strokePath.reset();// 重置path的
			cutoutPath.reset();

			// Rebuilt from pathPoints, which addPoint mapped through the image matrix, not from
			// the raw touch positions.
			strokePath.moveTo((pathPoints.get(0)).x, (pathPoints.get(0)).y);// 展示画布上的path,

			// Smallest x and y over all points; for (30,40), (10,90), (50,20) this gives minX 10
			// and minY 20.
			float minX = (pathPoints.get(0)).x;
			for (int i = 1; i < pathPoints.size(); i++) {
				if ((pathPoints.get(i)).x < minX) {
					minX = (pathPoints.get(i)).x;
				}
			}

			float minY = (pathPoints.get(0)).y;
			for (int i = 1; i < pathPoints.size(); i++) {
				if ((pathPoints.get(i)).y < minY) {
					minY = (pathPoints.get(i)).y;
				}
			}

			cutoutPath.moveTo((pathPoints.get(0)).x - minX,
					(pathPoints.get(0)).y - minY);

			for (int i = 1; i < pathPoints.size(); ++i) {
				// With the previous point as both the segment start and the control point, each
				// quadTo is a straight edge, so the mask is a polygon through the points.
				strokePath.quadTo((pathPoints.get(i - 1)).x,
						(pathPoints.get(i - 1)).y, (pathPoints.get(i)).x,
						(pathPoints.get(i)).y);
				cutoutPath.quadTo((pathPoints.get(i - 1)).x - minX,
						(pathPoints.get(i - 1)).y - minY,
						(pathPoints.get(i)).x - minX, (pathPoints.get(i)).y
								- minY);
			}
			cutoutCanvas.drawPath(strokePath, maskPaint);
		}

		// Path.op needs API 19; there the path is clipped to the canvas rectangle, and on older
		// versions only the clamping below limits the bounds.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final Path boundsPath = new Path();
			boundsPath.addRect(0, 0, canvasWidth, canvasHeight,
					Path.Direction.CCW);
			final Path intersectPath = new Path();
			intersectPath.op(boundsPath, strokePath, Path.Op.INTERSECT);
			strokePath = intersectPath;
		}

		// /////////////// 计算裁剪路径整个图形的边界 ////////////////////
		final PathMeasure measure = new PathMeasure(strokePath, true);
		final float[] pts = new float[2];
		measure.getPosTan(0.0f, pts, null);
		float leftX = pts[0];
		float rightX = pts[0];
		float topY = pts[1];
		float bottomY = pts[1];
		for (float i = 0.0f; i < measure.getLength(); i += 1.0f) {
			measure.getPosTan(i, pts, null);
			if (pts[0] < leftX) {
				leftX = pts[0];
			}
			if (pts[0] > rightX) {
				rightX = pts[0];
			}
			if (pts[1] < topY) {
				topY = pts[1];
			}
			if (pts[1] > bottomY) {
				bottomY = pts[1];
			}
		}
		/** 边界处理下 ***/
		if (leftX < 0.0f) {
			leftX = 0.0f;
		}
		if (rightX > this.getWidth()) {
			rightX = this.getWidth();
		}
		if (topY < 0.0f) {
			topY = 0.0f;
		}
		if (bottomY > this.getHeight()) {
			bottomY = this.getHeight();
		}

		// Shifts the path so its bounding box starts at the origin, matching the cropped bitmap;
		// strokePath and cutoutPath then refer to this same Path.
		final Matrix matrix = new Matrix();
		matrix.postTranslate(-leftX, -topY);
		strokePath.transform(matrix);

		setPath(strokePath);
		// SRC_IN：只保留与路径重叠部分的图片

		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		/** 按图片的变换矩阵imageMatrix绘制原图 ***/
		cutoutCanvas.drawBitmap(bitmap, imageMatrix, maskPaint);
		cutoutCanvas.restoreToCount(saveCount);

		Bitmap finalBitmap = null;

		// Sizes are truncated, so leftX 12.7 and rightX 112.2 give a 99 px width starting at x 12;
		// if width or height is not positive, the whole canvas bitmap is returned.
		final int croppedBitmapWidth = (int) (rightX - leftX);
		if (croppedBitmapWidth > 0) {
			final int croppedBitmapHeight = (int) (bottomY - topY);
			if (croppedBitmapHeight > 0) {
				finalBitmap = Bitmap.createBitmap(cutoutBitmap, (int) leftX,
						(int) topY, croppedBitmapWidth, croppedBitmapHeight);
			}
		}

		if (finalBitmap != null) {
			return finalBitmap;
		} else {
			return cutoutBitmap;
		}
	}	
	/**
	 * Crops to the selected shape instead of a freehand path: the first path element's d attribute
	 * from the shape/path asset named by shapeIndex is parsed and mapped through baseMatrix, so it
	 * lines up with the mask as drawn on screen.
	 */
	private Bitmap cropWithShapePath(final Bitmap bitmap,
									final Matrix imageMatrix, final int canvasWidth,
									final int canvasHeight) {
		final Paint maskPaint = new Paint();
		maskPaint.setAntiAlias(true);
		maskPaint.setDither(true);
		maskPaint.setStyle(Paint.Style.FILL);

		Bitmap cutoutBitmap;
		try {
			cutoutBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight,
					Bitmap.Config.ARGB_8888);// 注意在内存不溢出的情况下用ARGB_8888
		} catch (final OutOfMemoryError e) {
			cutoutBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight,
					Bitmap.Config.ARGB_4444);
		}

		final Canvas cutoutCanvas = new Canvas(cutoutBitmap); // 画布绘制到bitmap上
		final int saveCount = cutoutCanvas.saveLayer(0, 0, canvasWidth,
				canvasHeight, null, Canvas.ALL_SAVE_FLAG);
		cutoutCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		/** 从xml获取数据 **/
		String pathData = null;
		// On any read or parse failure the stack trace is printed and pathData stays null.
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			AssetManager am = getContext().getAssets();
			InputStream is = am.open("shape/path/" + shapeIndex + ".xml");
			Document doc;
			try {
				doc = builder.parse(is);
			} finally {
				is.close();
			}
			Element root = doc.getDocumentElement();
			NodeList nodeList = root.getElementsByTagName("path");
			Node node = nodeList.item(0);
			NamedNodeMap nnmap = node.getAttributes();
			pathData = nnmap.getNamedItem("d").getNodeValue();
		} catch (Exception e) {
			e.printStackTrace();
		}

		/** 把pathData解析成Path **/
		PathParser pathParser = new PathParser();
		try {
			// If parsing throws, cutoutPath keeps its previous value and the steps below use that.
			cutoutPath = pathParser.parse(pathData);
			cutoutPath.transform(baseMatrix);

			// A second parse gives an independent path for the mask; only its alpha matters to
			// SRC_IN, so the blue colour does not show.
			Path path = pathParser.parse(pathData);
			path.transform(baseMatrix);
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLUE);
			cutoutCanvas.drawPath(path,paint);

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final Path boundsPath = new Path();
			boundsPath.addRect(0, 0, canvasWidth, canvasHeight,
					Path.Direction.CCW);
			final Path intersectPath = new Path();
			intersectPath.op(boundsPath, cutoutPath, Path.Op.INTERSECT);
			cutoutPath = intersectPath;
		}
		// /////////////// 计算裁剪路径整个图形的边界 ////////////////////
		final PathMeasure measure = new PathMeasure(cutoutPath, true);
		final float[] pts = new float[2];
		measure.getPosTan(0.0f, pts, null);
		float leftX = pts[0];
		float rightX = pts[0];
		float topY = pts[1];
		float bottomY = pts[1];
		for (float i = 0.0f; i < measure.getLength(); i += 1.0f) {
			measure.getPosTan(i, pts, null);
			if (pts[0] < leftX) {
				leftX = pts[0];
			}
			if (pts[0] > rightX) {
				rightX = pts[0];
			}
			if (pts[1] < topY) {
				topY = pts[1];
			}
			if (pts[1] > bottomY) {
				bottomY = pts[1];
			}
		}

		/** 边界处理下 ***/
		if (leftX < 0.0f) {
			leftX = 0.0f;
		}
		if (rightX > this.getWidth()) {
			rightX = this.getWidth();
		}
		if (topY < 0.0f) {
			topY = 0.0f;
		}
		if (bottomY > this.getHeight()) {
			bottomY = this.getHeight();
		}

		final Matrix matrix = new Matrix();
		matrix.postTranslate(-leftX, -topY);
		cutoutPath.transform(matrix);

		setPath(cutoutPath);

		/** SRC_IN：只保留与形状重叠部分的图片 ***/
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		/** 按图片的变换矩阵imageMatrix绘制原图 ***/
		cutoutCanvas.drawBitmap(bitmap, imageMatrix, maskPaint);
		cutoutCanvas.restoreToCount(saveCount);

		Bitmap finalBitmap = null;
		// Unlike the freehand version, the size stays a float through the positive check and is
		// truncated only when passed to createBitmap.
		final float croppedBitmapWidth = (rightX - leftX);
		if (croppedBitmapWidth > 0) {
			final float croppedBitmapHeight = (bottomY - topY);
			if (croppedBitmapHeight > 0) {
				finalBitmap = Bitmap.createBitmap(cutoutBitmap, (int) leftX,
						(int) topY, (int) croppedBitmapWidth, (int) croppedBitmapHeight);
			}
		}

		if (finalBitmap != null) {
			return finalBitmap;
		} else {
			return cutoutBitmap;
		}
	}
	/**
	 * Euclidean distance; (0,0) to (3,4) gives 5.
	 */
	private float pointDistance(final PointF a, final PointF b) {
		final float dx = b.x - a.x;
		final float dy = b.y - a.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * With DST_OUT, the opaque fill clears every pixel inside the closed outline, including the
	 * dimmed background, on the view's software layer.
	 */
	private void drawOverlay(final Canvas canvas) {

		final Paint overlayPaint = new Paint();
		overlayPaint.setAntiAlias(true);
		overlayPaint.setDither(true);
		overlayPaint.setStyle(Paint.Style.FILL);
		overlayPaint.setColor(Color.WHITE);
		overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT)); // 擦除

		if (pathClosed) {
			canvas.drawPath(strokePath, overlayPaint);
		}

		overlayPaint.setXfermode(null);
	}

	/**
	 * Draws a marker of radius padding around the first touch; onTouchEvent switches its drawable
	 * from red to green once the outline closes.
	 */
	private void drawStartPoint(final Canvas canvas) {
		if (startPoint != null) {
			pointDrawable.setBounds((int) (startPoint.x - padding),
					(int) (startPoint.y - padding),
					(int) (startPoint.x + padding),
					(int) (startPoint.y + padding));
			pointDrawable.draw(canvas);
		}
	}

	/**
	 * Draws the mask's frame and zoom icon; its outline is only drawn when a mask bitmap is
	 * present and not recycled.
	 */
	public void drawFrame(final Canvas canvas) {
		final Paint linePaint = new Paint();
		linePaint.setDither(true);
		linePaint.setAntiAlias(true);
		linePaint.setColor(Color.parseColor("#ff2471"));
		linePaint.setStrokeWidth(lineWidth);
		if (maskBitmap != null && !maskBitmap.isRecycled()) {
			final float[] bounds = new float[8];
			// Corners in pairs: [0,1] top-left, [2,3] bottom-right, [4,5] bottom-left, [6,7]
			// top-right; for a 200x100 mask with padding 20 and offset 40 they span (-20,-20) to
			// (220,120) before mapping.
			bounds[0] = padding - offset;
			bounds[1] = padding - offset;

			bounds[2] = this.maskBitmap.getWidth() + padding;
			bounds[3] = this.maskBitmap.getHeight() + padding;

			bounds[4] = padding - offset;
			bounds[5] = this.maskBitmap.getHeight() + padding;

			bounds[6] = this.maskBitmap.getWidth() + padding;
			bounds[7] = padding - offset;

			// Mapping through baseMatrix makes the frame follow the mask's translation, scaling
			// and rotation.
			baseMatrix.mapPoints(bounds); /** 变换形状后的所有的点 ***/
			canvas.drawLine(bounds[0], bounds[1], bounds[6], bounds[7],
					linePaint);
			canvas.drawLine(bounds[0], bounds[1], bounds[4], bounds[5],
					linePaint);
			canvas.drawLine(bounds[4], bounds[5], bounds[2], bounds[3],
					linePaint);
			canvas.drawLine(bounds[6], bounds[7], bounds[2], bounds[3],
					linePaint);

			// The icon sits on the mapped bottom-right corner; isZoomHit tests these bounds, so a
			// zoom hit needs a frame drawn first.
			zoomIcon.setBounds((int) (bounds[2] - iconSize),
					(int) (bounds[3] - iconSize), (int) (bounds[2] + iconSize),
					(int) (bounds[3] + iconSize));
			zoomIcon.draw(canvas);
		}
	}
	
	public void onBoundsChanged(final boolean changed, final float dx,
			final float dy) { 
	}

	public Matrix getBaseMatrix() {
		return baseMatrix;
	}

	/**
	 * Same corners as drawFrame, mapped and kept in boundsPoints; needs a non-null maskBitmap.
	 */
	public float[] getBoundsPoints() {
		final float[] bounds = new float[8];

		bounds[0] = padding - offset;
		bounds[1] = padding - offset;

		bounds[2] = this.maskBitmap.getWidth() + padding;
		bounds[3] = this.maskBitmap.getHeight() + padding;

		bounds[4] = padding - offset;
		bounds[5] = this.maskBitmap.getHeight() + padding;

		bounds[6] = this.maskBitmap.getWidth() + padding;
		bounds[7] = padding - offset;
		boundsPoints = bounds;
		baseMatrix.mapPoints(boundsPoints); /** 变换形状后的所有的点 ***/
		return boundsPoints;
	}

	public float getDistance() {
		return distance;
	}

	/**
	 * After a crop this is the path shifted to the cropped bitmap's origin.
	 */
	public Path getPath() {
		return cutoutPath;
	}

	/**
	 * Copies the window's drawing cache and cuts an 80 dp square centred on the touch point,
	 * offset by the view's location in the window.
	 */
	public Bitmap getThumbnailsBitmap() {

		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();

		int width = DensityUtil.dpToPx(getContext(), 80);
		int height = width;
		// At density 2 the square is 160 px; touch (10,10) with location (0,200) gives x = 10 - 80
		// = -70, clamped to 0, and y = 210 - 80 = 130.
		float x = location[0] + touchPoint.x - width / 2;
		float y = location[1] + touchPoint.y - width / 2;
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;
		// 保证截取区域在屏幕内
		if (x + width > bitmap.getWidth()) {
			x = bitmap.getWidth() - width;
		}
		if (y + height > bitmap.getHeight()) {
			y = bitmap.getHeight() - height;
		}

		Rect rect = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(rect);

		Bitmap cropBitmap = Bitmap.createBitmap(bitmap, (int) x, (int) y,
				width, height);

		// The copy is cut before the cache is disabled, which lets the decor view drop its cached
		// bitmap.
		view.setDrawingCacheEnabled(false);
		return cropBitmap;
	}

	public boolean hasCutout() {
		// True once a shape mask is set or a freehand outline has been closed.
		return (maskBitmap != null || pathClosed);
	}

	/**
	 * 绕中心点旋转
	 * 
	 * @param degrees
	 */
	public void rotate(float degrees) {
		// Needs maskCenter set, which ACTION_DOWN and ACTION_POINTER_DOWN do.
		baseMatrix.postRotate(degrees, maskCenter.x, maskCenter.y);
		invalidate();
	}

	/**
	 * 缩放倍数函数
	 * 
	 * @param scale
	 */
	public void scaleBy(float scale) {
		baseMatrix.postScale(scale, scale, maskCenter.x, maskCenter.y);
		invalidate();
	}

	/**
	 * 是否为绘画模式
	 */
	public boolean isDrawMode() {
		return this.drawMode;
	}

	@Override
	public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		// Stored for updateThumbnailRect, which places the right-hand magnifier square from it.
		canvasWidth = canvas.getWidth();
		canvas.getHeight();
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		if (drawMode) {
			drawOverlay(canvas);

			canvas.drawPath(strokePath, strokePaint);
			drawStartPoint(canvas);

			// The magnifier shows only while a finger is down in draw mode; ACTION_UP clears
			// touchPoint.
			if (touchPoint != null && thumbnailRect != null) {
				Bitmap bitmap = getThumbnailsBitmap();
				Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
				canvas.drawBitmap(bitmap, rect, thumbnailRect, strokePaint);
				canvas.drawRect(thumbnailRect, strokePaint);
			}
		} else {
			// strokePaint stays DST_OUT from here on until setDraw calls initPaint again; drawing
			// the mask with it makes the mask's opaque pixels a hole in the view.
			strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT)); // 擦除
			if (baseMatrix != null && maskBitmap != null && !maskBitmap.isRecycled()) {
				canvas.drawBitmap(maskBitmap, baseMatrix, strokePaint);
			}
			drawFrame(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		int action = event.getAction();
		int eventCode = action & MotionEvent.ACTION_MASK;
		switch (eventCode) {

			case MotionEvent.ACTION_DOWN:
				// Called on every touch, so the listener must be set first.
				pointerMoveListener.onPointerDown();
				// Every new touch discards the previous outline, in both modes.
				initPaths();
				xCoords.clear();
				yCoords.clear();
				startPath(event);
				transforming = false;
				/** 图片中心点赋值给当前变量 **/
				maskCenter = getMaskCenter();
				if(!drawMode)
				{
					// Touching the zoom icon starts a single-finger scale and rotate around the
					// mask centre; anywhere else drags the mask.
					if (isZoomHit((int) event.getX(), (int) event.getY())) {
						downPoint.set(event.getX(), event.getY());
						lastDistance = pointDistance(maskCenter,downPoint);

						/** 触碰点上一个旋转角度 **/
						previousAngle = getSingleFingerAngle(event);
						transforming = true;
					} else {
						transforming = false;
					}

				}else{
					pointDrawable = getResources().getDrawable(R.drawable.shape_oval_red);
					setBackgroundColor(Color.parseColor("#00000000"));
					pathClosed = false;
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (event.getPointerCount() > 1) {
					lastSpacing = getFingerSpacing(event);
					lastRotation = getTwoFingerAngle(event);
					// During a pinch the pivot becomes the midpoint of the two fingers rather than
					// the mask centre.
					maskCenter = new PointF((event.getX(0) + event.getX(1)) / 2,
							(event.getY(0) + event.getY(1)) / 2);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				movePath(event);
				// Updated in both modes, though only draw mode shows the magnifier.
				touchPoint = new PointF(event.getX(), event.getY());
				updateThumbnailRect(event);
				break;
		case MotionEvent.ACTION_UP:
			if (drawMode) {
				endPoint = new PointF(event.getX(), event.getY());
				try {
					// Closes the outline with a curve whose control point is the lift position and
					// whose end is the first touch.
					strokePath.quadTo(endPoint.x, endPoint.y, startPoint.x,
							startPoint.y);
				} catch (Exception e) {
					e.printStackTrace();
				}
				strokePath.close();
				pathClosed = true;
				pointDrawable = getResources().getDrawable(R.drawable.shape_oval_green);
				this.setBackgroundColor(Color.parseColor("#bb000000"));
				touchPoint = null;
			}
			break;
		}
		invalidate();
		// Returning true keeps the move and up events of this gesture coming to this view.
		return true;
	}

	private void initPaint() {
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		// 5 dp wide with round caps, used both for the outline and, in shape mode, as the DST_OUT
		// mask paint.
		strokePaint
				.setStrokeWidth(DensityUtil.dpToPx(getContext(), 5.0F));
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		/**
		 * 线框的颜色
		 */
		strokePaint.setColor(Color.parseColor("#ff2471"));
	}

	private void initPaths() {
		strokePath = new Path();
		cutoutPath = new Path();
	}

	private boolean isZoomHit(final int x, final int y) {
		final Rect bounds = zoomIcon.getBounds();
		// Grows the hit area by 4 px on each side so touches just outside the icon still count.
		bounds.inset(-4, -4);
		return bounds.contains(x, y);
	}


	/**
	 * 获取缩放时两个手指手指形成夹角
	 * 
	 * @param event
	 *            触摸事件
	 */
	private float getTwoFingerAngle(MotionEvent event) {
		// atan2 gives degrees in (-180, 180]; onTouchEvent rotates by the change between calls,
		// e.g. from 0 to 90 is a 90 degree turn.
		double y = (double) (event.getY(0) - event.getY(1));
		double x = (double) (event.getX(0) - event.getX(1));
		double radians = Math.atan2(y, x);
		return (float) Math.toDegrees(radians);
	}

	/**
	 * 获取旋转时候，计算夹角
	 * 
	 * @param event
	 * @return
	 */
	private float getSingleFingerAngle(MotionEvent event) {

		// Angle of the finger around the mask centre; moving from 0 to 30 degrees rotates the mask
		// by 30 degrees.
		double y = event.getY() - maskCenter.y;
		double x = event.getX() - maskCenter.x;
		double radians = Math.atan2(y, x);
		return (float) Math.toDegrees(radians);
	}

	/**
	 * 计算两个手指的距离
	 */
	private float getFingerSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// movePath scales by the ratio of successive spacings, so 150 after 100 scales by 1.5.
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 开始路径
	 * 
	 * @param event
	 */
	private void startPath(MotionEvent event) {
		// The stroke uses raw view coordinates, while addPoint stores the image-matrix-mapped
		// point for cropping.
		strokePath.reset();
		startPoint = new PointF(event.getX(), event.getY());
		pathPoints.clear();
		// 保存x与y的坐标
		lastX = event.getX();
		lastY = event.getY();
		/** 点添加到PathPoint数组当中 **/
		addPoint(lastX, lastY);
		strokePath.moveTo(lastX, lastY);
	}

	/**
	 * 移动路径
	 * 
	 * @param event
	 */
	private void movePath(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);
		// Moves under 2 px on both axes are ignored, and lastX and lastY stay put so small moves
		// accumulate.
		if (dx >= 2.0f || dy >= 2.0f) {
			// Midpoint smoothing: last (100,100) and new (110,104) give mid (105,102), the end of
			// the next curve whose control point is the last touch.
			midX = (x + lastX) / 2;
			midY = (y + lastY) / 2;
			addPoint(midX, midY);
			
			if(drawMode){
				pathClosed = false;
			}else{
				
				if (transforming) {
					float distance = pointDistance(maskCenter, new PointF(event.getX(), event.getY()));
					// Scale follows the change in finger distance from the mask centre; moving
					// from 100 to 120 px away gives 1.2.
					scale = distance / lastDistance;

					/** 图片不能变得太小 ***/
					if (maskBitmap != null) {
						int limitSize = (int) (50 * getContext().getResources().getDisplayMetrics().density + 0.5);
	
						final float[] pts = getUpdatedCornerPts();
	
						// Squared diagonal of the mapped mask; at density 2 the limit is 100 px,
						// so shrinking stops once this drops below 10000.
						float d =  ((pts[0] - pts[2]) * (pts[0] - pts[2]) + (pts[1] - pts[3]) * (pts[1] - pts[3]));
						if (d < (limitSize * limitSize) && scale <= 1.0f) {
							// Returning here skips the update of lastX and lastY, so the next move
							// is measured from the older position.
							return;
						}
					}
	
					scaleBy(scale); /** 控制图片手动缩小与放大 **/
	
					lastDistance = distance;
					float angle = getSingleFingerAngle(event);
					/** 移动方向，顺时针 或者逆时针 ***/
					rotate(angle - previousAngle);
	
					previousAngle = angle; /** 获取旋转角度的变化情况 ***/
				} else {
					/** 移动图片 ***/
					baseMatrix.postTranslate((midX - lastX) * 2, (midY - lastY) * 2);
	
					if (event.getPointerCount() >= 2) {
						float spacing = getFingerSpacing(event);
						if (lastSpacing != 0.0f) {
							scaleBy(spacing / lastSpacing);
						}
	
						lastSpacing = spacing;
	
						float rotation = getTwoFingerAngle(event);
						rotate(rotation - lastRotation);
	
						lastRotation = rotation;
					}
				}
			}

			strokePath.quadTo(lastX, lastY, midX, midY);
			lastX = x;
			lastY = y;
		}
	}

	/**
	 * 根据图像的转换矩阵，把 点添加到PathPoint数组当中
	 * 
	 * @param x
	 * @param y
	 */
	private void addPoint(final float x, final float y) {
		// Points are mapped through the view's image matrix; an identity matrix leaves them
		// unchanged.
		final float[] dst = new float[2];
		final float[] src = new float[2];
		src[0] = x;
		src[1] = y;
		this.getImageMatrix().mapPoints(dst, src);
		final PointF p = new PointF();
		p.set(dst[0], dst[1]);
		pathPoints.add(p);
	}

	/**
	 * Mapped bottom-right corner in [0,1] and top-left in [2,3], used for the minimum-size check.
	 */
	private float[] getUpdatedCornerPts() {
		final float[] pts = new float[4];
		pts[0] = this.maskBitmap.getWidth();
		pts[1] = this.maskBitmap.getHeight();
		pts[2] = 0;
		pts[3] = 0;
		baseMatrix.mapPoints(pts); /** 变换形状后的所有的点 ***/
		return pts;
	}

	private PointF getMaskCenter() {

		if (maskBitmap == null) {
			return null;
		}

		final float[] pts = new float[2];
		// Midpoint of the frame corners, including offset; a 200x100 mask with padding 20 and
		// offset 40 gives (100,50) before mapping.
		pts[0] = ((padding - offset)
				+ (this.maskBitmap.getWidth() + padding)) / 2;
		pts[1] = ((padding - offset)
				+ (this.maskBitmap.getHeight() + padding)) / 2;

		baseMatrix.mapPoints(pts);
		return new PointF(pts[0], pts[1]);
	}

	private Point getMaxPoint() {
		if (yCoords.size() > 0 && xCoords.size() > 0) {
			Collections.sort(xCoords);
			Collections.sort(yCoords);
			return new Point(xCoords.get(xCoords.size() - 1),
					yCoords.get(yCoords.size() - 1));
		}
		return null;
	}

	private Point getMinPoint() {
		if (yCoords.size() > 0 && xCoords.size() > 0) {
			Collections.sort(xCoords);
			Collections.sort(yCoords);
			return new Point(xCoords.get(0), yCoords.get(0));
		}
		return null;
	}

	/** 设置截取缩略图所用的Activity和视图位置 ***/
	public void setActivityAndLocation(Activity activity, int[] location) {
		// location holds the view's x and y in the window at indexes 0 and 1, added to touch
		// coordinates in getThumbnailsBitmap.
		this.activity = activity;
		this.location = location;
	}

	public void setDistance(float distance) {
		this.distance = distance;
		invalidate();
	}

	/**
	 * 绘制形状之前，进行一些初始化操作
	 * @param drawMode
	 */
	public void setDraw(boolean drawMode) {
		// Switching modes discards the outline, points and mask transform, and rebuilds
		// strokePaint so it loses the DST_OUT mode onDraw gave it.
		this.drawMode = drawMode;

		// 绘画模式初始化一些变量
		initPaint();
		initPaths();
		yCoords.clear();
		xCoords.clear();
		pathPoints.clear();
		baseMatrix.reset();
		startPoint = endPoint = null;
		midX = midY = 0;
		// 选择形状
		if (!drawMode) {
			if (maskBitmap != null && !maskBitmap.isRecycled()) {
				final float[] src = new float[2];
				final float[] dst = new float[2];
				src[0] = getWidth() / 2;
				src[1] = getHeight() / 2;
				baseMatrix.mapPoints(dst, src); /** 获取使变后的中心点的位置 **/
				// Translates the mask so its centre meets the view centre; a 1080x1200 view with a
				// 400x400 mask moves it by (340,400).
				final float dx = src[0] - (maskBitmap.getWidth() / 2);
				final float dy = src[1] - (maskBitmap.getHeight() / 2);
				/** 中点移动的时候像素 **/
				baseMatrix.postTranslate(dx, dy);
			}
		}else{ 
			if(maskBitmap != null && !maskBitmap.isRecycled()){
				// Draw mode recycles the mask, so hasCutout then depends only on a closed outline.
				maskBitmap.recycle(); 
				maskBitmap = null;
			} 
		} 
		int bg = drawMode ? Color.TRANSPARENT : Color.parseColor("#bb000000");
		this.setBackgroundColor(bg);
		invalidate(); 
	} 

	/**
	 * Which top corner square the finger is in, so the magnifier can be placed in the other one.
	 */
	private enum HitArea {
		left, right, def
	}

	private int canvasWidth;
	/**
	 * Last touch position accepted by movePath, used for the 2 px threshold and midpoint
	 * smoothing.
	 */
	private float lastX;
	private float lastY;
	/**
	 * Finger distance from the mask centre at the previous step of a zoom-icon drag.
	 */
	private float lastDistance;
	private float previousAngle;
	private float midX;
	private float midY;

	/**
	 * Finger spacing and angle from the previous two-finger step; the next step scales and rotates
	 * by the difference.
	 */
	protected float lastSpacing;

	protected float lastRotation;

	private float[] boundsPoints;
	private int padding;
	private float offset;
	private float iconSize;
	private float lineWidth;
	private float distance;

	private PointF downPoint;
	private PointF maskCenter;
	/**
	 * True only while a zoom-icon gesture scales and rotates the mask.
	 */
	private boolean transforming;

	private float scale;

	private Bitmap maskBitmap;

	/**
	 * The old mask is recycled here, so callers must not keep using it.
	 */
	public void setMaskBitmap(Bitmap maskBitmap) {
		if (this.maskBitmap != null && !this.maskBitmap.isRecycled()) {
			this.maskBitmap.recycle();
		}
		this.maskBitmap = maskBitmap;
		this.invalidate();
	}

	// 描边画笔
	private Paint strokePaint;

	// 起点
	private PointF startPoint;
	private PointF endPoint;
	private int sectionWidth;
	private Path strokePath;
	// 裁剪区域路径
	private Path cutoutPath;
	// 是否闭合
	private boolean pathClosed;
	/**
	 * Outline points in image-matrix coordinates, read by cropWithFreehandPath.
	 */
	private List<PointF> pathPoints;
	private List<Integer> xCoords = new ArrayList<Integer>();
	private List<Integer> yCoords = new ArrayList<Integer>();
	private OnPointerMoveListener pointerMoveListener;
	private PointF touchPoint;
	private RectF thumbnailRect;
	private Drawable pointDrawable;
	private Drawable zoomIcon;
	private Activity activity;
	private int[] location;
	/**
	 * Finger in the top-left square puts the magnifier top-right; anywhere else puts it top-left.
	 * With sectionWidth 360 and a 1080 px canvas, touch (900,100) is in the right square and gets
	 * the left one.
	 */
	private void updateThumbnailRect(MotionEvent me) {
		final int x = (int) me.getX();
		final int y = (int) me.getY();
		HitArea hitArea = HitArea.def;
		final Rect defRect = new Rect(0, 0, sectionWidth, sectionWidth);
		final Rect rightRect = new Rect(canvasWidth - sectionWidth, 0,
				canvasWidth, sectionWidth);
		if (defRect.contains(x, y)) {
			hitArea = HitArea.left;
		} else {
			if (rightRect.contains(x, y)) {
				hitArea = HitArea.right;
			}
		}
		Rect tmp = rightRect;
		switch (hitArea) {
			case left:
				tmp = rightRect;
				break;
			case right:
				tmp = defRect;
				break;
			case def:
				tmp = new Rect(0, 0, sectionWidth, sectionWidth);
			default:
				break;
		}
		thumbnailRect = new RectF(tmp);
	}
	/**
	 * Notified at the start of every touch gesture.
	 */
	public interface OnPointerMoveListener {
		public void onPointerDown();
	}
	/**
	 * Number of the shape asset read by cropWithShapePath; setShape changes it.
	 */
	private int shapeIndex = 1;
	/**
	 * Maps mask bitmap coordinates into the view; drawing, the frame, the zoom hit area and shape
	 * cropping all read it.
	 */
	private Matrix  baseMatrix = new Matrix();
	// 默认为手绘模式
	private boolean drawMode = true;

	public void setOnPointerMoveListener(
			final OnPointerMoveListener pointerMoveListener) {
		this.pointerMoveListener = pointerMoveListener;
	}

	/**
	 * The bitmap and index should describe the same shape, since the screen draws the bitmap and
	 * the crop parses the asset.
	 */
	public void setShape(Bitmap bitmap, int index){
		if (maskBitmap != null && !maskBitmap.isRecycled()) {
			maskBitmap.recycle();
		}
		maskBitmap = bitmap;
		shapeIndex = index;
		invalidate();
	}

	public void setPath(Path path){
		this.cutoutPath = path;
	}

	/**
	 * imageMatrix places the source on a canvasWidth by canvasHeight canvas; the result is trimmed
	 * to the cut path, or the whole canvas when trimming gives an empty size.
	 */
	public Bitmap cropBitmap(final Bitmap bitmap, final Matrix imageMatrix,
							 final int canvasWidth, final int canvasHeight){

			final Bitmap finalBitmap;
			if (this.drawMode) {
				// 路径划线裁剪
				finalBitmap = this.cropWithFreehandPath(bitmap, imageMatrix, canvasWidth,canvasHeight);
			} else {
				// 形状裁剪
				finalBitmap = this.cropWithShapePath(bitmap,imageMatrix, canvasWidth, canvasHeight);
			}
		return finalBitmap;
	}

}
