/*
 * Masks a collage item's bitmap with a shape from an SVG asset: the d attribute of the first path
 * element is parsed into a Path, scaled to the item's width, painted white into an offscreen
 * layer, and the bitmap is drawn over it with SRC_IN so only pixels inside the shape remain.
 * drawContent loads the path on first use and draws at view size; drawShape redraws the same mask
 * scaled from frame to target size, and containsPoint hit-tests against it. drawShape and
 * containsPoint never load the path, so before the first drawContent they draw nothing or return
 * false.
 */
package droid.quickgrid.lib.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;

import java.io.InputStream;
import java.text.ParseException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import droid.quickgrid.lib.collage.element.CollageItemView;
import media.core.widget.image.zoom.drawable.MaskImageDrawable;

public class SvgMaskDrawer implements ShapeDrawer{

	private CollageItemView imageView;
    /**
     * Stays null with the one-argument constructor, in which case no mask is loaded.
     */
    private String assetPath;
    /**
     * Null until loaded; a read or parse failure leaves an empty Path, which also stops further
     * loading because drawContent loads only while this is null.
     */
    private Path clipPath;
    private Context context;
    
	public SvgMaskDrawer(CollageItemView imageView){
		this.imageView = imageView;
		context = imageView.getContext();
	}

	public SvgMaskDrawer(CollageItemView imageView, String assetPath){
		this(imageView);
		this.assetPath = assetPath;

	}

	private void loadClipPath() {

		if (assetPath != null && !assetPath.equals("")) {

			String pathData = null;

			// 从assets读取svg文件（xml），只取第一个元素的path属性（d）的值
			try {
				DocumentBuilder docBuilder = DocumentBuilderFactory
						.newInstance().newDocumentBuilder();
				// 解析输入流 得到Document实例
				InputStream inputStream = context.getAssets().open(assetPath);
				Document doc;
				try {
					doc = docBuilder.parse(inputStream);
				} finally {
					inputStream.close();
				}
				Element rootElement = doc.getDocumentElement();// 根元素

				NodeList pathList = rootElement.getElementsByTagName("path");// 通过元素名获取该元素的元素列表

				// A file with no path element makes item(0) null; the resulting exception is
				// caught below and pathData stays null.
				Node path = pathList.item(0);// 该元素的节点
				Node attr = path.getAttributes().getNamedItem("d");
				pathData = attr.getNodeValue();
			} catch (Exception e) {
				e.printStackTrace();
			}

			PathParser parser = new PathParser();
			if (pathData != null && pathData.length() > 0) {
				try {
					clipPath = parser.parse(pathData);
				} catch (ParseException e) {
					e.printStackTrace();
					clipPath = new Path();
					// Returns before scaling, leaving an empty path.
					return;
				}
				
				// 把svg的图形缩放到布局区域的宽度
				RectF boundBox = new RectF();
				clipPath.computeBounds(boundBox, false);
				
				RectF locationRect = new RectF();
				imageView.getLocationRect(locationRect);

				// One factor for both axes, so height keeps the SVG's aspect: a 100-wide shape in
				// a 300-wide item is scaled by 3 each way, about the origin.
				float clipRatio = locationRect.width() / boundBox.width();
				Matrix drawMatrix = new Matrix();
				drawMatrix.setScale(clipRatio, clipRatio);
				clipPath.transform(drawMatrix);

			}else{
				clipPath = new Path();
			}
		}
	}
    
	 @Override
	    public void drawShape(Canvas canvas, int targetWidth, int targetHeight, int framewidth, int frameheight) {
	    	canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
	    	RectF srcPart = new RectF();
			// srcPart is the item's padded rect in frame coordinates; destPart maps each edge to
			// the target size through scaleCoord.
			imageView.getPaddedRect(srcPart);
	    	ScreenScale screenScale = ScreenScale.getInstance();
	    	RectF destPart = new RectF(screenScale.scaleCoord(srcPart.left, targetWidth, framewidth),screenScale.scaleCoord(srcPart.top, targetHeight, frameheight),screenScale.scaleCoord(srcPart.right, targetWidth, framewidth),screenScale.scaleCoord(srcPart.bottom, targetHeight, frameheight));
	    	// The cast requires a MaskImageDrawable; any other drawable type throws
	    	// ClassCastException.
	    	MaskImageDrawable drawable = (MaskImageDrawable)imageView.getDrawable();
	    	if (drawable!=null) {
				Bitmap bitmap = imageView.getBitmap();
				if (bitmap==null || bitmap.isRecycled())
					return;

				Matrix matrixTemp = imageView.getImageViewMatrix();
				Matrix matrix = new Matrix();
				matrix.set(matrixTemp);

				Paint paint = new Paint();
				paint.setColor(Color.WHITE);
				paint.setStyle(Paint.Style.FILL);

				
				RectF postPart = new RectF();
				postPart.set(destPart);
				if(clipPath!=null){

					RectF boundBox = new RectF();
					clipPath.computeBounds(boundBox, false);
		            float scale =  postPart.width() / boundBox.width();

					// The copy is rescaled to destPart's width, leaving clipPath untouched so
					// repeated calls do not compound the scale.
					Path path = new Path(clipPath);
					
					Matrix scaleMatrix = new Matrix();
					scaleMatrix.setScale(scale, scale);
					scaleMatrix.postTranslate(destPart.left, screenScale.scaleCoord(srcPart.top, targetWidth, framewidth));
					path.transform(scaleMatrix);

					// The bitmap matrix is the on-screen image matrix moved to the item's frame
					// offset, then scaled by target over frame width, e.g. 2 for a 1080 frame
					// drawn at 2160.
					float scaleXY = (float)targetWidth/(float)framewidth;
					matrix.postTranslate(srcPart.left, srcPart.top);
					matrix.postScale(scaleXY, scaleXY);

					// The layer bounds come from mapping two bitmap corners, each one pixel in,
					// through that matrix.
					float[] values = new float[4];
		    		values[0] = 1;
		    		values[1] = 1;
		    		values[2] = bitmap.getWidth() - 1;
		    		values[3] = bitmap.getHeight() - 1;
		    		matrix.mapPoints(values);

		    		int saved = canvas.saveLayer(values[0],
		    				values[1], values[2],
		    				values[3], null, Canvas.ALL_SAVE_FLAG);
		    		// White path first, then SRC_IN keeps bitmap pixels only where the path was
		    		// painted; restoreToCount composites the result onto the canvas.
		    		canvas.drawPath(path, paint);
		    		paint.setXfermode(new PorterDuffXfermode(
							PorterDuff.Mode.SRC_IN));
		    		canvas.drawBitmap(bitmap,matrix,paint);
		    		paint.setXfermode(null);
		    		canvas.restoreToCount(saved);
				}
				
			}
	    }
    
    @Override
    public void drawContent(Canvas canvas) {
    	
    	if(clipPath==null)
			loadClipPath();
    	if(clipPath==null)
    		return;

    	canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
    			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

    	Paint paint = new Paint();
    	paint.setColor(Color.WHITE);
    	paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

    	// The layer covers the whole view, so clipPath and the image matrix here are in view
    	// coordinates.
    	int saved = canvas.saveLayer(0, 0,
    			imageView.getWidth(), imageView.getHeight(),
    			null, Canvas.ALL_SAVE_FLAG);
    	canvas.drawPath(clipPath, paint);
    	
		Paint maskPaint = new Paint();
		maskPaint.setStyle(Paint.Style.FILL);
		maskPaint.setAntiAlias(true);
		maskPaint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.SRC_IN));

		Bitmap bitmap = imageView.getBitmap();
		if(bitmap!=null && !bitmap.isRecycled()){
			canvas.drawBitmap(bitmap, imageView.getImageMatrix(),maskPaint);
		}
		canvas.restoreToCount(saved);
		// Both overlays are drawn after the layer is restored, so SRC_IN does not clip them, and
		// drawColor tints the whole canvas rather than only the path.
		if (imageView.isAvoid()) {
			Paint avoidPaint = new Paint();
			avoidPaint.setStyle(Paint.Style.FILL);
			avoidPaint.setColor(Color.parseColor("#99000000"));
			canvas.drawPath(clipPath, avoidPaint);
		}

		if(imageView.isMaskColor()){
			canvas.drawColor(imageView.getMaskColor());
		}
    	
    }
    
    
    public boolean containsPoint(float x, float y){
    	
    	
    	if(clipPath==null)
    		return false;
		RectF borderRect = new RectF();
		imageView.getLocationRect(borderRect);
		// x and y are expected relative to the item, since the border box is shifted to start at
		// 0,0; a point must lie in that box and in the path's region.
		float offsetX = borderRect.left;
		float offsetY = borderRect.top;

		borderRect.left = borderRect.left - offsetX;
		borderRect.top = borderRect.top - offsetY;
		borderRect.right = borderRect.right - offsetX;
		borderRect.bottom = borderRect.bottom - offsetY;
		Region touchRegion = new Region();
        
    	if(clipPath==null)
    		return false;
    	
    	RectF pathLoc = new RectF();
    	if(!borderRect.contains(x,y))
    		return false;
    	else{
		    // 计算路径的边界，转换为int用于Region
		    clipPath.computeBounds(pathLoc, true);
		    Region r = new Region((int) pathLoc.left,
		            (int) pathLoc.top,
		            (int) pathLoc.right,
		            (int) pathLoc.bottom);  

			touchRegion.setPath(clipPath, r);
			// Coordinates are truncated, so 9.9 tests pixel 9.
			if (touchRegion.contains((int)x, (int)y)) {
				return true;
			}
    	}
	    return false;

    	
    }
    
}
