/*
 * Hosts the cells, stickers and dividers of a LayoutData as child views and turns touches into
 * edits of that collage. On a down event, dispatchTouchEvent hit-tests the dividers and stores any
 * it grabs in the touched* fields. Later move events pass the delta from touchPoint to
 * moveVerticalBorder, moveHorizontalBorder and moveSelectedLine. Taps on cells arrive through
 * onSelected, which drives the SelectionView and HintControlView. While swapLayout is set, every
 * touch goes to the drag-to-swap path instead. setLayoutPuzzle must run before most other methods,
 * because they dereference puzzleLayout without a null check, and drawCollage re-renders the same
 * state onto an export canvas of any size.
 */
package droid.quickgrid.lib.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;

import droid.quickgrid.lib.collage.element.BezierLayout;
import droid.quickgrid.lib.collage.element.ClipPathLayout;
import droid.quickgrid.lib.collage.element.CollageItemView;
import droid.quickgrid.lib.collage.element.GroupItem;
import droid.quickgrid.lib.collage.element.HorizontalLine;
import droid.quickgrid.lib.collage.element.ImageItem;
import droid.quickgrid.lib.collage.element.LayoutLine;
import droid.quickgrid.lib.collage.element.LayoutListener;
import droid.quickgrid.lib.collage.element.LineItem;
import droid.quickgrid.lib.collage.element.PathLayout;
import droid.quickgrid.lib.collage.layout.LayoutData;
import app.core.graphics.bitmap.BitmapLoader;
import editor.lib.core.bitmap.BitmapLoadListener;
import editor.lib.core.gpu.callback.FilterResultListener;
import editor.lib.core.gpu.filter.GpuFilterType;
import editor.lib.filter.FilterProcessor;
import media.core.widget.image.zoom.ZoomableLayout;
import media.core.widget.image.zoom.drawable.MaskImageDrawable;

/**
 * Registers itself as each cell's SelectedListener in setLayoutPuzzle, so cell taps come back
 * through onSelected.
 */
public class CollageView extends RelativeLayout implements CollageItemView.SelectedListener {
	private RelativeLayout selectedLayoutContainer;
	private OnMoveListener moveListener;
	private LayoutData puzzleLayout;
	/**
	 * Holds the last pointer position. Each move computes its delta against it and then overwrites
	 * it, so borders move by small increments rather than by the distance from the down point.
	 */
	private PointF touchPoint = new PointF();
	/**
	 * Set on ACTION_DOWN when a HorizontalLine is hit; moveVerticalBorder moves it along y.
	 */
	private HorizontalLine touchedBorder;
	/**
	 * Set on ACTION_DOWN when a GroupItem is hit; moveHorizontalBorder moves it along x.
	 */
	private GroupItem touchedVerticalBorder;
	/**
	 * Stays null until the first scaleHorizontal or scaleVertical call, which seeds it from the
	 * current view size. Later calls keep scaling the stored floats, so layout params are never
	 * rounded from already rounded values; setLayoutPuzzle resets it.
	 */
	private PointF layoutSize;
	private boolean touchEnabled = true;
	private HintControlView editPanel;
	private SelectionView selectedLayout;
	private Handler handler = new Handler();
	private float paddingLayout;
	ParamListener flurryAgentListener;
	private float layoutRound = 0f;
	/**
	 * Becomes true once a control is grabbed. The 3-second hide task in setLayoutPuzzle checks it
	 * so it does not hide the panel while the user is dragging.
	 */
	private boolean touchActive = false;
	/**
	 * Scratch rectangle shared by both border-move methods; it is overwritten for each child
	 * checked.
	 */
	private RectF locationRect = new RectF();
	private Paint borderPaint = new Paint();
	/**
	 * Holds a copy of a child's rectangle so a border move can be tried out and measured before
	 * anything real is changed.
	 */
	private ClipRect helper;

	private OnSelectionVisibilityListener selectedEditListener;
	public CollageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.BLUE);
		borderPaint.setStrokeWidth(5);
		helper = new ClipRect();
	}

	/**
	 * The order matters: crossovers on every line are cleared first, then each BezierLayout
	 * rebuilds its path and items, and only then do the lines find their extreme points against
	 * those updated paths.
	 */
	private void refreshLayouts() {
		for (LayoutLine control : puzzleLayout.getLines())
			control.clearCrossovers();
		for (CollageItemView v : puzzleLayout.getCells()) {
			if (v instanceof BezierLayout) {
				BezierLayout bv = (BezierLayout) v;
				bv.updatePath();
				bv.updateItems();
			}
		}
		for (LayoutLine control : puzzleLayout.getLines()) {
			control.findExtremePoints();
		}
	}

	/**
	 * Each move method does nothing when its target field is null, so only the controls grabbed on
	 * ACTION_DOWN move. For example, with touchPoint at (100,200) and the event at (104,190),
	 * distanceY is -10 and distanceX is 4.
	 */
	private void onTouchMove(MotionEvent event) {
		final float distanceY = event.getY() - touchPoint.y;

		moveVerticalBorder(distanceY);

		final float distanceX = event.getX() - touchPoint.x;

		moveHorizontalBorder(distanceX);
		
		moveSelectedLine(distanceX, distanceY);
		// Called on every move event in normal mode, even when nothing was grabbed or a move was
		// refused.
		if (moveListener != null)
			moveListener.onLayoutMoved();
	}

	/**
	 * Non-null during a drag-to-swap; dispatchTouchEvent then sends every event to
	 * handleSwapTouch.
	 */
	SwapLayout swapLayout;

	/**
	 * The source cell (swapLayout.getImageLayout()) takes the target's mask, URI and filter first.
	 * The target then reads swapLayout's own getters, not the source cell's, because the source
	 * has just been overwritten.
	 */
	private void swapImageLayouts(final CollageItemView imageLayout) {
		swapLayout.getImageLayout().setIsMaskColor(imageLayout.isMaskColor());
		swapLayout.getImageLayout().setMaskColor(imageLayout.getMaskColor());
		swapLayout.getImageLayout().setOriImageUri(imageLayout.getOriImageUri());
		swapLayout.getImageLayout().setGpuFilterType(imageLayout.getGpuFilterType());
		imageLayout.setIsMaskColor(swapLayout.isMaskColor());
		imageLayout.setMaskColor(swapLayout.getMaskColor());
		imageLayout.setOriImageUri(swapLayout.getOriImageUri());
		imageLayout.setGpuFilterType(swapLayout.getGpuFilterType());
		// The ratio of the smaller image size to the larger one, in (0,1]. For example, 900 and
		// 1000 give 0.9 and take the direct exchange, while 800 and 1000 give exactly 0.8 and
		// reload. If both sizes are 0, the result is NaN, which fails the test and reloads.
		float size = Math.min((float) imageLayout.getImageSize(),
				(float) swapLayout.getImageSize())
				/ Math.max((float) imageLayout.getImageSize(),
						(float) swapLayout.getImageSize());
		// Similar image sizes: exchange the bitmaps directly, otherwise reload both from their sources.
		if (size > 0.8) {
			// Each bitmap travels with its own display matrix. The source takes the target's pair
			// and the target takes the overlay's pair, then swap mode ends.
			swapLayout.getImageLayout().applyBitmapMatrix(imageLayout.getBitmap(), imageLayout.getDisplayMatrix());
			imageLayout.applyBitmapMatrix(swapLayout.getBitmap(), swapLayout.getDisplayMatrix());
			imageLayout.invalidate();
			swapLayout.getImageLayout().invalidate();
			removeView(swapLayout);
			swapLayout = null;
		} else {
			{
				// The reload branch releases and recycles both current bitmaps before newImage
				// decodes them again from their URIs. swapLayout stays set here; the loader
				// callbacks in newImage clear it.
				final Bitmap bitmap = imageLayout.getBitmap();
				imageLayout.recycleImage();
				if (bitmap != null && !bitmap.isRecycled())
					bitmap.recycle();
			}
			{
				final Bitmap bitmap = swapLayout.getBitmap();
				swapLayout.recycleImage();
				if (bitmap != null && !bitmap.isRecycled())
					bitmap.recycle();				
			}
			newImage(imageLayout);
			removeView(swapLayout);
		}
	}

	/**
	 * Loads the two images one after the other. loader2 fills the source cell using the target's
	 * display matrix, and only its callback starts loader3, which fills the target using
	 * swapLayout's matrix.
	 */
	private void newImage(final CollageItemView imageLayout) {
		BitmapLoader loader2 = new BitmapLoader();
		loader2.configure(getContext(), swapLayout.getImageLayout()
				.getOriImageUri(), swapLayout.getImageLayout().getImageSize());
		final BitmapLoader loader3 = new BitmapLoader();
		loader3.configure(getContext(), imageLayout.getOriImageUri(),
				imageLayout.getImageSize());
		loader2.setListener(new BitmapLoadListener() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap) {
				// If swap mode has already ended, the callback returns before starting loader3, so
				// the target cell is left without a reloaded bitmap.
				if (swapLayout == null || swapLayout.getImageLayout() == null)
					return;
				GpuFilterType filter = swapLayout.getImageLayout()
						.getGpuFilterType();
				if (filter == GpuFilterType.NOFILTER) {
					swapLayout.getImageLayout().applyBitmapMatrix(bitmap,  imageLayout.getDisplayMatrix());
				} else {
					// The unfiltered bitmap is recycled only once the filtered copy arrives.
					// loader3 starts right after the filter is requested, not after it finishes.
					FilterProcessor.applyFilter(getContext(), bitmap, filter,
							new FilterResultListener() {
								// The cell is captured when the listener is created, so the
								// filtered result still reaches it if swapLayout is cleared first.
								private final CollageItemView layout = swapLayout
										.getImageLayout();

								@Override
								public void onFilterResult(Bitmap filtered) {
                                    if(bitmap != null && !bitmap.isRecycled())
									    bitmap.recycle();
									layout.applyBitmapMatrix(filtered,
																 imageLayout.getDisplayMatrix());
								}
							});
				}
				loader3.start();
			}
		});
		loader3.setListener(new BitmapLoadListener() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap) {
				// Clearing swapLayout in either branch below ends swap mode and returns touches to
				// the normal path.
				if (swapLayout != null) {
					GpuFilterType filter = swapLayout.getGpuFilterType();
					if (filter != GpuFilterType.NOFILTER) {
						FilterProcessor.applyFilter(getContext(), bitmap, filter,
								new FilterResultListener() {
										// The matrix is captured now, because swapLayout is set to
										// null in the result callback.
										private final Matrix matrix = swapLayout
												.getDisplayMatrix();

										@Override
										public void onFilterResult(
												Bitmap filtered) {
											if(bitmap != null && !bitmap.isRecycled())
												bitmap.recycle();
										imageLayout.applyBitmapMatrix(filtered,
																	   matrix);
										swapLayout = null;
									}

								});
					} else {
						imageLayout.applyBitmapMatrix(bitmap,  swapLayout.getDisplayMatrix());
						swapLayout = null;

					}
				}
			}
		});
		loader2.start();
	}

	/***
	 * Moves border that was touch.
	 * 
	 * @param distance
	 *            - movement distance of the border.
	 */
	public void moveVerticalBorder(float distance) {
		// Every top and bottom child is tried on helper first, and any single failure refuses the
		// whole move. A move fails if a child's height would be at or below getDefaultSize(), or
		// its edges would leave 0..getSizePx(). Top children move their bottom edge; nested
		// HorizontalLines move both edges. For example, a top child spanning 0..120 with a default
		// size of 100 and a distance of -25 would be 95 tall, so the move is refused.
		ScreenScale ss = ScreenScale.getInstance();
		if (touchedBorder != null) {
			boolean canMove = true;

			for (LayoutListener item : touchedBorder.getTopChildren()) {
				item.getLocationRect(locationRect);
				helper.setLocationRect(locationRect);
				if (item instanceof HorizontalLine) {
					helper.moveBottom(distance);
					helper.moveTop(distance);
				} else {
					helper.moveBottom(distance);
				}
				helper.getLocationRect(locationRect);
				if (helper.getRectHeight() <= ss.getDefaultSize()
						|| locationRect.top < 0
						|| (int) locationRect.bottom > ss.getSizePx()) {
					canMove = false;
					break;
				}
			}
			// Bottom children move their top edge; a nested HorizontalLine moves its bottom edge
			// as well, so it shifts as a whole.
			for (LayoutListener item : touchedBorder.getBottomChildren()) {
				item.getLocationRect(locationRect);
				helper.setLocationRect(locationRect);
				if (item instanceof HorizontalLine) {
					helper.moveBottom(distance);
				}
				helper.moveTop(distance);
				helper.getLocationRect(locationRect);
				if (helper.getRectHeight() <= ss.getDefaultSize()
						|| locationRect.top < 0
						|| (int) locationRect.bottom > ss.getSizePx()) {
					canMove = false;
					break;
				}
			}
			if (canMove) {
				// A zero distance goes to moveTop.
				if (distance <= 0) {
					touchedBorder.moveTop(distance);
				} else {
					touchedBorder.moveBottom(distance);
				}
			}
		}
	}

	/**
	 * Tapping the cell that is already selected and shown hides the selection and returns the
	 * panel to ALL mode. Any other tap moves the selection frame to that cell's padded rectangle.
	 * The layout listener moves from the old cell to the new one, so only the selected cell
	 * reports to the SelectionView. Before setLayoutPuzzle has created the views, the method only
	 * invalidates the cell.
	 */
	@Override
	public void onSelected(CollageItemView imageLayout) {
		imageLayout.invalidate();
		if (selectedLayout == null || editPanel == null)
			return;
		
		if (selectedLayout.getVisibility() == View.VISIBLE && selectedLayout.getSelectedImageLayout() == imageLayout) {
			editPanel.setHintControlState(HintControlView.HintControlMode.ALL);
			selectedLayout.setVisibility(View.INVISIBLE);
			editPanel.setVisibilityImmediately(View.INVISIBLE);;
			if (selectedEditListener == null) return;
			selectedEditListener.onSelectionVisibilityChanged(selectedLayout.getVisibility() == View.VISIBLE);
			return;
		}
		RectF rect = new RectF();
		imageLayout.getPaddedRect(rect);
		selectedLayout.setLocationRect(rect);
		CollageItemView oldLayout = selectedLayout.getSelectedImageLayout();
		if (oldLayout != null)
			oldLayout.setLayoutListener(null);
		imageLayout.setLayoutListener(selectedLayout);
		selectedLayout.setSelectedImageLayout(imageLayout);
		editPanel.setHintControlState(HintControlView.HintControlMode.SINGLE);
		editPanel.setImageLayout(imageLayout);
		selectedLayout.setVisibility(View.VISIBLE);;
		editPanel.setVisibilityImmediately(View.VISIBLE);;
		editPanel.invalidate();
		if (selectedEditListener == null) return;
		selectedEditListener.onSelectionVisibilityChanged(selectedLayout.getVisibility() == View.VISIBLE);
	}

	/**
	 * The checks run in a fixed order. With two or more pointers, every cell is told the pointer
	 * count. Swap mode then takes the event, and an inactive layout passes it straight to the
	 * children.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (puzzleLayout == null)
			return super.dispatchTouchEvent(event);
		if (event.getPointerCount() >= 2)
			for (CollageItemView ii : puzzleLayout.getCells())
				ii.setPoint(event.getPointerCount());
		if (swapLayout != null)
			return handleSwapTouch(event);

		if (puzzleLayout != null)
			touchEnabled = puzzleLayout.isActive();
		if (!touchEnabled)
			return super.dispatchTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchedBorder = null;
			touchedVerticalBorder = null;
			touchedLine = null;

			touchPoint.set(event.getX(), event.getY());
			boolean selectControl = false;
			// Each of the three hit-test lists stops at its first hit. A later list can still set
			// its own field, so one down event can grab a border, a binding and a control line
			// together.
			for (HorizontalLine v : puzzleLayout.getHorizontalLines())
				if (v.hitTest(event.getX(), event.getY())) {
					touchedBorder = v;
					selectControl = true;
					break;
				}
			for (GroupItem v : puzzleLayout.getBindings())
				if (v.hitTest(event.getX(), event.getY())) {
					touchedVerticalBorder = v;
					selectControl = true;
					break;
				}
			
			// Refreshes line geometry before the control lines are hit-tested, so the test runs
			// against their current positions.
			if (puzzleLayout.getControls() != null)
				refreshLayouts();
			
			for (LineItem v : puzzleLayout.getControls())
				if (v.hitTest(event.getX(), event.getY())) {
					touchedLine = v;
					selectControl = true;
					break;
				}
			
			if (selectControl) {
				touchActive = true;
				// Disabling the layout makes the end of this method consume the event instead of
				// passing it to the cells, so a cell does not pan while a divider is dragged.
				// ACTION_UP enables it again.
				puzzleLayout.setEnabled(false);
				if (editPanel != null)
					editPanel.setVisibility(View.VISIBLE);;
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			onTouchMove(event);
			touchPoint.x = event.getX();
			touchPoint.y = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			puzzleLayout.setEnabled(true);
			if (selectedLayout  != null && editPanel != null  &&
					selectedLayout.getVisibility() == View.INVISIBLE) 
				editPanel.setVisibility(View.INVISIBLE);;
		}
		if (editPanel != null) editPanel.invalidate();
		// When enabled, the cells get the event for their own pan and zoom. Otherwise it is
		// consumed here, and requestLayout lets moved borders take effect.
		if (puzzleLayout.isEnabled()) {
			return super.dispatchTouchEvent(event);
		} else {
			requestLayout();
			return true;
		}
	}

	public float getLayoutRoundScale() {
		return layoutRound;
	}

	public float getPaddingLayout() {
		return paddingLayout;
	}

	public SelectionView getSelectedLayout() {
		return selectedLayout;
	}

	public RelativeLayout getSelectedLayoutCan() {
		return selectedLayoutContainer;
	}

	/**
	 * Only the frame is hidden; the edit panel and selectedEditListener are not updated.
	 */
	public void hideSelectedLayout() {
		if (selectedLayout != null)
			selectedLayout.setVisibility(View.INVISIBLE);
	}

	private LineItem touchedLine;

	@Override
	public void invalidate() {		
		super.invalidate();

	}

	/**
	 * Picks a drawer for the selected cell. A cell whose drawer is not a ClipRenderer gets a new
	 * ClipRenderer. One that already has a ClipRenderer gets a path or outline drawer by cell
	 * type, a RoundRectDrawer if rounding is set, or null. Repeated calls therefore alternate
	 * between the two.
	 */
	public void updateLayoutDraw() {
		if (selectedLayout != null) {
			final CollageItemView layout = selectedLayout.getSelectedImageLayout();
			if (layout != null) {
				ShapeDrawer drawer = null;
				if (!(layout.getLayoutDraw() instanceof ClipRenderer)) {
					drawer = new ClipRenderer(layout);
				} else if (layout instanceof ClipPathLayout) {
					drawer = new PathClipDrawer(layout,
							((ClipPathLayout) layout).getDrawPath());
				} else if (layout instanceof PathLayout) {
					drawer = new OutlineDrawer(layout, ((PathLayout) layout).getDrawPath());					
				} else if (layout instanceof BezierLayout) {
					drawer = new PathClipDrawer(layout, ((BezierLayout) layout).getPath());					
				} else if (layoutRound != 0) {
					RoundRectDrawer c;
					drawer = c = new RoundRectDrawer(layout);
					c.setCornerRatio(layoutRound);
					c.setCornerScale(puzzleLayout.getScale());					
				}
				layout.setLayoutDraw(drawer);
				layout.invalidate();
			}
		}
	}

	/**
	 * Draws one cell into an output canvas of width by height. Each edge is mapped from view
	 * coordinates by scaleCoord, using the output and view sizes of its own axis. save and restore
	 * keep the clip to this cell.
	 */
	public void drawLayout(CollageItemView layout, Canvas canvas, int width, int height) {
		canvas.save();
		RectF rect = new RectF();
		layout.getPaddedRect(rect);
		ScreenScale ss = ScreenScale.getInstance();
		RectF scaledRect = new RectF(
			ss.scaleCoord(rect.left, width, getWidth()),
		ss.scaleCoord(rect.top, height, getHeight()),
		ss.scaleCoord(rect.right, width, getWidth()),
		ss.scaleCoord(rect.bottom, height, getHeight()));
		canvas.clipRect(scaledRect);
		if (layout.getLayoutDraw() != null) {
			// A drawer takes over all drawing, including how the image is placed.
			layout.getLayoutDraw().drawShape(canvas, width, height, getWidth(), getHeight());
		} else {
			final MaskImageDrawable drawable = (MaskImageDrawable) layout
					.getDrawable();
            if(drawable != null) {
                final Bitmap bitmap = drawable.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    final Matrix m = layout.getImageViewMatrix();
                    Matrix drawMatrix = new Matrix();
                    drawMatrix.set(m);
                    // The image matrix is moved to the cell's padded origin in view pixels, then
                    // scaled by the width ratio on both axes. For example, with a 1000-pixel view,
                    // a 2000-pixel output and an identity matrix, a cell at (50,80) is drawn at
                    // (100,160).
                    float ratio = (float) width / (float) getWidth();
                    drawMatrix.postTranslate(rect.left, rect.top);
                    drawMatrix.postScale(ratio, ratio);
                    canvas.drawBitmap(bitmap, drawMatrix, null);
                }
            }
		}
		// The mask is painted over the whole clipped area, after the image.
		if (layout.isMaskColor()) {
			canvas.drawColor(layout.getMaskColor());
		}
		canvas.restore();
	}

	/**
	 * Does nothing when no cell is selected.
	 */
	public void flipSelectedHorizontal() {
		if (selectedLayout != null) {
			CollageItemView imageLayout = selectedLayout.getSelectedImageLayout();
				if (imageLayout != null) {
					imageLayout.flipHorizontal();
				}
		}
	}

	public void flipSelectedVertical() {
		if (selectedLayout != null) {
			CollageItemView imageLayout = selectedLayout.getSelectedImageLayout();
				if (imageLayout != null) {					
					imageLayout.flipVertical();
				}
		}

	}

	/**
	 * Draws every cell, then every sticker on top with the same coordinate scaling, and records
	 * style flags along the way. The flags are reported as a "share4" event, and the template name
	 * as "template4". Any width different from the height is reported as "5:4".
	 */
	public void drawCollage(Canvas canvas, int width, int height) {
		boolean isFilter = false;
		boolean isRound = false;
		boolean isIrregular = false;
		for (CollageItemView ll : puzzleLayout.getCells()) {
			if (ll.getGpuFilterType() != GpuFilterType.NOFILTER)
				isFilter = true;
			if (ll.getLayoutDraw() instanceof ClipRenderer
					|| ll.getLayoutDraw() instanceof RoundRectDrawer)
				isRound = true;
			if (ll.getLayoutDraw() instanceof PathClipDrawer)
				isIrregular = true;
			drawLayout(ll, canvas, width, height);
		}
		for (ImageItem ii : puzzleLayout.getStickers()) {
			RectF rect = new RectF();
			ii.getLocationRect(rect);
			ScreenScale ss = ScreenScale.getInstance();

			RectF s =  new RectF(ss.scaleCoord(rect.left, width, getWidth()),
		ss.scaleCoord(rect.top, height, getHeight()),
		ss.scaleCoord(rect.right, width, getWidth()),
		ss.scaleCoord(rect.bottom, height, getHeight()));
			Bitmap b = ii.getBitmap();
			// Stretches the whole sticker bitmap into its scaled rectangle; a missing or recycled
			// bitmap is skipped.
			if (b != null && !b.isRecycled()) canvas.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()), s, null);
		}
		HashMap<String, String> map = new HashMap<String, String>();
		if (isFilter)
			map.put("isFilter", "YES");
		else
			map.put("isFilter", "NO");
		if (paddingLayout == 0.0f)
			map.put("isPadding", "NO");
		else
			map.put("isPadding", "YES");
		if (isRound)
			map.put("isRound", "YES");
		else
			map.put("isRound", "NO");
		if (isIrregular)
			map.put("isIrregular", "YES");
		else
			map.put("isIrregular", "NO");
		if (width == height)
			map.put("isScale", "1:1");
		else
			map.put("isScale", "5:4");
		if (flurryAgentListener != null) flurryAgentListener.onEvent("share4", map);
		map = new HashMap<String, String>();
		map.put("templateName", puzzleLayout.getImageName());
		if (flurryAgentListener != null) flurryAgentListener.onEvent("template4", map);;
	}

	/**
	 * Same check as moveVerticalBorder along x, but bounded by getDisplaySize(). Right children
	 * (the cells left of the divider) change at their right edge, left children at their left
	 * edge, and GroupItem children move as a whole.
	 */
	public void moveHorizontalBorder(float distance) {		
		ScreenScale ss = ScreenScale.getInstance();
		if (touchedVerticalBorder != null) {
			boolean canMove = true;

			for (LayoutListener item : touchedVerticalBorder.getRightChildren()) {
				item.getLocationRect(locationRect);
				helper.setLocationRect(locationRect);
				if (item instanceof GroupItem) {
					helper.moveLeft(distance);
				}
				helper.moveRight(distance);
				helper.getLocationRect(locationRect);
				// For example, a right child spanning 0..150 with a default size of 100 and a
				// distance of -60 would be 90 wide, so the move is refused.
				if(helper.getRectWidth() <= ss.getDefaultSize() || 
						locationRect.left < 0 
						|| (int) locationRect.right > ss.getDisplaySize()) {
					canMove = false;
					break;
				}
			}
			for (LayoutListener item : touchedVerticalBorder.getLeftChildren()) {
				item.getLocationRect(locationRect);
				helper.setLocationRect(locationRect);
				if (item instanceof GroupItem) {
					helper.moveLeft(distance);
					helper.moveRight(distance);
				} else {
					helper.moveLeft(distance);
				}
				helper.getLocationRect(locationRect);
				if (helper.getRectWidth() <= ss.getDefaultSize() || 
						locationRect.left < 0 ||
						(int) locationRect.right > ss.getDisplaySize()) {
					canMove = false;
					break;
				}
			}
			// A zero distance goes to moveLeft.
			if (canMove) {
				if (distance <= 0) {
					touchedVerticalBorder.moveLeft(distance);
				} else {
					touchedVerticalBorder.moveRight(distance);
				}
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public static enum Direction {
		BOTTOM, LEFT, RIGHT, TOP
	};

	/**
	 * Moves the selected cell by 1% of its own size along one axis. For example, TOP on a
	 * 400-pixel-tall cell gives dy = -4 and dx = 0.
	 */
	public void nudgeSelected(Direction direction) {
		if (selectedLayout != null) {
			CollageItemView zl = selectedLayout.getSelectedImageLayout();
			if (zl == null)
				return;
			float dx = 0, dy = 0;
			switch (direction) {
			case TOP:
				dy = -0.01f * zl.getHeight();
				break;
			case LEFT:
				dx = -0.01f * zl.getWidth();
				break;
			case BOTTOM:
				dy = 0.01f * zl.getHeight();
				break;
			case RIGHT:
				dx = 0.01f * zl.getWidth();
				break;
			}
			zl.moveBy(dx, dy);
		}
	}

	/**
	 * Adds a fixed 0.15 to the current scale rather than multiplying it.
	 */
	public void zoomInSelected() {
		if (selectedLayout != null) {
			ZoomableLayout zl = selectedLayout.getSelectedImageLayout();
			if (zl != null) {
				zl.scaleTo(zl.getScale() + 0.15f, 100f);
			}
		}
	}

	/**
	 * Subtracts 0.15, so 1.0 becomes 0.85. This method applies no lower bound itself.
	 */
	public void zoomOutSelected() {
		if (selectedLayout != null) {
			ZoomableLayout zl = selectedLayout.getSelectedImageLayout();
			if (zl != null) {
				zl.scaleTo(zl.getScale() - 0.15f, 100f);
			}
		}
	}

	/**
	 * Sets the padding for each image in the photo collage.
	 * 
	 * @param padding
	 */
	public void setAllpadding(float padding) {
		paddingLayout = ScreenScale.getInstance().scaleValue(padding);
		paddingLayout = padding;
		// The same raw padding goes to every cell and becomes the touch padding of every control
		// line. puzzleLayout must already be set.
		for (CollageItemView ii : puzzleLayout.getCells()){
			ii.setPaddingLayout(padding);
		}
		if (puzzleLayout.getControls() != null) {
			for (LineItem controlLine : puzzleLayout.getControls())
				controlLine.setTouchPadding(padding);
		}
	}

	public void setFlurryAgentListener(ParamListener listener) {
		this.flurryAgentListener = listener;
	}

	/***
	 * Sets the photo collage.
	 * 
	 * @param puzzleLayout
	 */
	public void setLayoutPuzzle(LayoutData puzzleLayout) {
		// Tears down the previous collage. Cells are hidden and their bitmaps detached before
		// being recycled, stickers release their bitmaps, and the selection frame and panel are
		// dropped so nothing still points at old cells.
		if (this.puzzleLayout != null) {
			for (CollageItemView v : this.puzzleLayout.getCells()) {
				if (v != null) {
					v.setVisibility(View.INVISIBLE);
					final Bitmap m = v.getBitmap();
					v.setImageBitmap(null);
					if (m != null && !m.isRecycled())
						m.recycle();					
				}
			}
			for (ImageItem ii : this.puzzleLayout.getStickers()) {
				ii.recycleBitmap();				
			}
			removeAllViews();
			selectedLayout = null;
			if (selectedLayoutContainer != null)
				selectedLayoutContainer.removeAllViews();
			editPanel = null;

		}
		// Passing null leaves the view empty and stops here.
		this.puzzleLayout = puzzleLayout;
		if (puzzleLayout == null)
			return;
		touchActive = false;
		puzzleLayout.setCollageView(this);
		for (CollageItemView ii : puzzleLayout.getCells()) {
			addView(ii);
			ii.setSelectedLayoutListener(this);
		}
		
		// Stickers are added after the cells, so they draw above them.
		for (ImageItem ii : puzzleLayout.getStickers()) {
			ii.loadBitmap();
			addView(ii);
		}
		
		selectedLayout = new SelectionView(this.getContext());
		selectedLayout.setLayoutPuzzle(puzzleLayout);
		selectedLayout.setVisibility(View.INVISIBLE);

		editPanel = new HintControlView(this.getContext(), puzzleLayout); 
		layoutSize = null;
		// The selection frame and panel go into the external container if one was given, and
		// otherwise on top of this view.
		if (selectedLayoutContainer != null) {
			selectedLayoutContainer.addView(selectedLayout);
			selectedLayoutContainer.addView(editPanel, new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} else {
			addView(selectedLayout);
			addView(editPanel, new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		// After 500 ms, the line geometry is recomputed and the layout requested again, provided a
		// collage is still set.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (CollageView.this.puzzleLayout != null
						&& CollageView.this.puzzleLayout.getLines() != null) {
					refreshLayouts();
					requestLayout();
				}
			}
		}, 500L);
		// After 3 s, the panel is hidden unless a control was grabbed, the selection is visible,
		// or a later setLayoutPuzzle call has replaced the panel; the last case is detected
		// through the captured actual field.
		handler.postDelayed(new Runnable() {
			HintControlView actual = editPanel;
			@Override
			public void run() {
				if (!touchActive && editPanel != null  && 
						selectedLayout != null && actual == editPanel &&
						selectedLayout.getVisibility() != View.VISIBLE) 					editPanel.setVisibility(View.INVISIBLE);;
			}
		}, 3000L);
		invalidate();
	}

	/**
	 * A zero value removes only RoundRectDrawers and leaves other drawers in place. A non-zero
	 * value gives a RoundRectDrawer to cells that have no drawer, then applies the ratio to every
	 * RoundRectDrawer. Path-based cells also receive the value, and refreshLayouts then rebuilds
	 * the bezier paths and line extremes.
	 */
	public void setLayoutRound(float i) {
		layoutRound = i;
		if (i == 0) {
			for (CollageItemView ll : puzzleLayout.getCells()) {
				if (ll.getLayoutDraw() instanceof RoundRectDrawer) {
					ll.setLayoutDraw(null);
					ll.invalidate();
				}
			}
		} else {
			for (CollageItemView ll : puzzleLayout.getCells()) {
				if (ll.getLayoutDraw() == null) {
					RoundRectDrawer drawer = new RoundRectDrawer(ll);
					drawer.setCornerScale(puzzleLayout.getScale());
					ll.setLayoutDraw(drawer);
				}
			}
			for (CollageItemView ll : puzzleLayout.getCells()) {
				final ShapeDrawer drawer = ll.getLayoutDraw();
				if (drawer instanceof RoundRectDrawer) {
					((RoundRectDrawer) drawer).setCornerRatio(layoutRound);
					ll.invalidate();
				}
			}
		}
		for (CollageItemView ll : puzzleLayout.getCells()) {
			if (ll instanceof BezierLayout) {
				((BezierLayout) ll).setLayoutRound(i);
			}
 			if (ll instanceof ClipPathLayout) {
				((ClipPathLayout) ll).setLayoutRound(i);
			}
 			if (ll instanceof PathLayout) {
				((PathLayout) ll).setLayoutRound(i);
			}			
		}
		if (puzzleLayout.getLines() != null)
			refreshLayouts();
	}

	/**
	 * Stores the value only; no drawer or cell is updated.
	 */
	public void setLayoutRoundScale(float scale) {
		layoutRound = scale;
	}

	public void setOnMoveListener(OnMoveListener moveListener) {
		this.moveListener = moveListener;
	}
		public void setSelectedEditListener(OnSelectionVisibilityListener listener) {
		selectedEditListener = listener;
	}

	public void setSelectedLayoutCan(RelativeLayout selectedLayoutContainer) {
		this.selectedLayoutContainer = selectedLayoutContainer;
	}

	/***
	 * Sets the mask color of the selected image; 0xFFFFFFFF removes the mask.
	 * 
	 * @param color
	 */
	public void setSelectedLayoutColor(int color) {
		// Ignored unless the selection frame is showing. Any color other than opaque white,
		// including a transparent one, turns the mask on.
		if (selectedLayout == null || selectedLayout.getVisibility() != View.VISIBLE)
			return;
		CollageItemView sil = selectedLayout.getSelectedImageLayout();
		if (sil != null) {
			if (color == 0xFFFFFFFF) {
				sil.setIsMaskColor(false);
			} else {
				sil.setIsMaskColor(true);
				sil.setMaskColor(color);
			}
			sil.invalidate();
		}
	}

	/**
	 * Rotate the image in the clockwise direction (90 degrees).
	 */
	
	public void rotateSelected() {
		if (selectedLayout != null) {
			final CollageItemView imageLayout = selectedLayout.getSelectedImageLayout();
				if (imageLayout != null) {
					Bitmap bmp = imageLayout.getBitmap();
					if (bmp != null && !bmp.isRecycled()) {
						Matrix matrix = new Matrix();
						matrix.postRotate(90, bmp.getWidth() / 2, bmp.getHeight() / 2);
						Bitmap bm = Bitmap.createBitmap(bmp, 0, 0,
								bmp.getWidth(), bmp.getHeight(), matrix, true);
						if (bmp != bm && bmp != null && !bmp.isRecycled()) {
							imageLayout.setImageBitmap(null);
							bmp.recycle();
						}	
						imageLayout.setImageBitmapWithMatrix(bm, imageLayout.getDisplayMatrix(), 1, 4);
					}
				}
		}
	}

	/**
	 * Cells and HorizontalLines are scaled as whole rectangles along x, and BezierLayouts also
	 * rescale their paths. A GroupItem keeps its width and only its centre is scaled; a binding
	 * spanning 90..110 keeps its half-width of 10 around the scaled centre.
	 */
	public void scaleHorizontal(float scaleX) {
		ScreenScale ss = ScreenScale.getInstance();
        RectF scaledRect = new RectF();
		for (CollageItemView child : puzzleLayout.getCells()) {
			child.getLocationRect(scaledRect);
			ss.scaleRect(scaledRect, scaleX, 1);
			RectF dd = new RectF();
			dd.left = scaledRect.left * scaleX;
			child.setLocationRect(scaledRect);
			if (child instanceof BezierLayout) {
				BezierLayout bv = (BezierLayout) child;
				bv.scaleWidth(scaleX);
			}
		}
		for (HorizontalLine line : puzzleLayout.getHorizontalLines()) {
			line.getLocationRect(scaledRect);
			ss.scaleRect(scaledRect, scaleX, 1f);
			line.setLocationRect(scaledRect);
		}

		for (GroupItem binding : puzzleLayout.getBindings()) {
			binding.getLocationRect(scaledRect);
			float rx = ss.scaleFloat(scaledRect.left +scaledRect.width() / 2, scaleX);
			float l = scaledRect.width() / 2;
			scaledRect.left = rx - l;
			scaledRect.right = rx + l;
			binding.setLocationRect(scaledRect);
		}

		// The accumulated width is rounded half up into the layout params, so 640.6 becomes 641.
		if (layoutSize == null)
			layoutSize = new PointF(getWidth(), getHeight());

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
		layoutSize.x = ss.scaleFloat(layoutSize.x, scaleX);
		layoutParams.width = (int) (layoutSize.x + 0.5f);
		if (editPanel != null) 
			editPanel.scaleWidth(scaleX);;
	}

	/**
	 * Mirrors scaleHorizontal along y. Here HorizontalLines keep their thickness and only their
	 * centre is scaled, while GroupItems are scaled as whole rectangles.
	 */
	public void scaleVertical(float scaleY) {
		ScreenScale ss = ScreenScale.getInstance();
        RectF scaledRect = new RectF();
		for (CollageItemView child : puzzleLayout.getCells()) {
			child.getLocationRect(scaledRect);
			ss.scaleRect(scaledRect, 1, scaleY);
			child.setLocationRect(scaledRect);
			if (child instanceof BezierLayout) {
				final BezierLayout bv = (BezierLayout) child;
				bv.scaleHeight(scaleY);
			}
		}

		for (HorizontalLine line : puzzleLayout.getHorizontalLines()) {
			line.getLocationRect(scaledRect);
			float ry = ss.scaleFloat(scaledRect.top +scaledRect.height() / 2, scaleY);			
			float u = scaledRect.height() / 2;
			scaledRect.top = ry - u;
			scaledRect.bottom = ry + u;
			line.setLocationRect(scaledRect);
		}

		for (GroupItem binding : puzzleLayout.getBindings()) {
			binding.getLocationRect(scaledRect);
			ss.scaleRect(scaledRect, 1, scaleY);
			binding.setLocationRect(scaledRect);
		}

		if (layoutSize == null)
			layoutSize = new PointF(getWidth(), getHeight());

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
		layoutSize.y = ss.scaleFloat(layoutSize.y, scaleY);
		layoutParams.height = (int) (layoutSize.y + 0.5f);;
		if (editPanel != null) editPanel.scaleHeight(scaleY);
	}

	/**
	 * Posted to the handler, so it runs later on its looper. A null swap, or one arriving while a
	 * swap is already active, is ignored. Every cell is marked avoid until the finger passes over
	 * one.
	 */
	public void setSwapLayout(final SwapLayout swap) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if(swap == null || swapLayout != null)return;
				swapLayout = swap;
				addView(swapLayout);

				for (CollageItemView layout : puzzleLayout.getCells()) {
					layout.setIsAvoid(true);
					layout.invalidate();
				}

			}
		});

	}

	/**
	 * Always returns true, so the children see no events during swap mode.
	 */
	public boolean handleSwapTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchPoint.set(event.getX(), event.getY());
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float distanceY = event.getY() - touchPoint.y;
			if (distanceY > 0)
				swapLayout.moveBottom(distanceY);
			else
				swapLayout.moveTop(distanceY);
			float distanceX = event.getX() - touchPoint.x;
			if (distanceX > 0)
				swapLayout.moveRight(distanceX);
			else
				swapLayout.moveLeft(distanceX);
			// During a move, only the cell under the finger has avoid turned off, which highlights
			// the current drop target.
			for (CollageItemView layout : puzzleLayout.getCells()) {
				if (layout.isPointInside(event.getX(), event.getY())) {
					layout.setIsAvoid(false);
				} else
					layout.setIsAvoid(true);
				layout.invalidate();
			}
			touchPoint.x = event.getX();
			touchPoint.y = event.getY();
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			boolean droppedOutside = true;
			// Every cell containing the release point swaps with the source. When the first swap
			// clears swapLayout, the null check stops any further swaps.
			for (CollageItemView layout : puzzleLayout.getCells()) {
				layout.setIsAvoid(false);
				layout.invalidate();
				if (swapLayout != null
						&& layout.isPointInside(event.getX(), event.getY())) {
					swapImageLayouts(layout);
					droppedOutside = false;
				}
			}
			// A drop outside all cells runs the swap with the source cell as the target, so it
			// takes back the overlay's stored settings and the overlay is removed.
			if (droppedOutside && swapLayout != null)
				swapImageLayouts(swapLayout.getImageLayout());
			invalidate();
		}
		return true;
	}
	
    /***
     * Moves special line that was touch.
     * 
     * @param distanceX
     *            - movement distance of the line on X axis.
     * @param distanceY
     *            - movement distance of the line on Y axis.
     */	
	public void moveSelectedLine(float distanceX, float distanceY) {
		if (touchedLine != null) {			
			if (distanceX > 0) {
				touchedLine.moveRight(distanceX);
			} else {
				touchedLine.moveLeft(distanceX);
			}
			if (distanceY > 0) {
				touchedLine.moveBottom(distanceY);
			} else {
				touchedLine.moveTop(distanceY);
			}
			refreshLayouts();					
		}
	}

	/**
	 * Notified by onTouchMove after each move event in normal touch mode.
	 */
	public static interface OnMoveListener {
		void onLayoutMoved();
	}

	/**
	 * Receives the selection frame's new visibility each time onSelected shows or hides it.
	 */
	public static interface OnSelectionVisibilityListener {
		void onSelectionVisibilityChanged(boolean visible);
	}


}
