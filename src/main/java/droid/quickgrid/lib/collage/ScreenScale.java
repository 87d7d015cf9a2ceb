/*
 * Computes the display area that fits a given width-to-height ratio on the screen, plus a scale
 * factor against a 1000-unit design width for converting design values to pixels. setScreenSize
 * must run before create, which builds the singleton that getInstance returns. The remaining
 * methods are plain multiplications.
 */
package droid.quickgrid.lib.collage;

import android.content.Context;
import android.graphics.RectF;
import android.util.Log;

import java.util.Objects;

import app.core.graphics.util.DensityUtil;

/**
 * 根据屏幕尺寸计算显示区域和缩放比例
 */
public class ScreenScale {

    private float defaultSize = 50;
    private float largeSize = 72;

    /**
     * Static and -1 until setScreenSize is called; the constructor throws while either value is
     * still -1.
     */
    private static float screenWidth = -1;
    private static float screenHeight = -1;

    private float sizePx;
    private float displaySize;
    private float scale = 1;


    /**
     * ratioWH is width over height. The height available is the screen height minus 50dp when a
     * navigation bar is present. sizePx ends up as the display height and displaySize as the
     * width. Example: on a 1080x1920 screen with ratio 0.75, 0.75 is not below 0.5625, so width is
     * 1080, height is 1440 and scale is 1.44. With ratio 0.5, height is 1920 and width is 960.
     */
    private ScreenScale(Context context, float ratioWH) {

        if(screenHeight != -1 && screenWidth != -1) {

            boolean min = false;
            boolean max = false;

            if (screenWidth < 480){
                min = true;
            }
            if (screenWidth == 480){
                min = false;
                max=false;
            } else {
                max = true;
            }
            int offset = 0;
            boolean isBar = DensityUtil.hasNavigationBar(context);
            if (isBar)
                offset = DensityUtil.dpToPx(context, 50);

            Log.i("MyData","soft "+offset);
            float sm = screenHeight - offset;
            // A square area takes the smaller of the available height and the screen width, which
            // is 1080 on a 1080x1920 screen with no navigation bar.
            if (ratioWH == 1) {
                //显示区域为正方形
                //计算屏幕能显示的最大区域
                sm = sm > screenWidth ? screenWidth : sm;
                sizePx = displaySize = sm;
            } else if (ratioWH < (screenWidth / sm)) {
                sizePx = sm;
                sm *= ratioWH; //屏幕高度开始，按比例尺寸
                displaySize = sm;
            } else {
                displaySize = screenWidth;
                sizePx = screenWidth/ratioWH;

            }
            // scale maps design units to pixels: with sizePx 1440, defaultSize becomes 72 and
            // largeSize goes from 72 to 103.68.
            scale = sizePx/designWidth;
            defaultSize = scaleValue(50);
            largeSize = scaleValue(largeSize);

        } else {
            throw new IllegalStateException("没有初始化显示的范围。在onCreate() 里面调用 InitMaxShowSize()");
        }

    }


    private static ScreenScale instance;

    /**
     * A null context keeps the previous instance, which may still be null.
     */
    public static ScreenScale create(Context context,float ratioWH) {
        if(context != null) {
            instance = new ScreenScale(context,ratioWH);
        }
        return instance;
    }

    public static void setScreenSize(int width,int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public static ScreenScale getInstance() {
        Objects.requireNonNull(instance, "没有调用 CreateSingleton()");
        return instance;
    }

    /**
     * Public and mutable; changing it affects the scale of later instances and every
     * scaleValue(width, newWidth) call.
     */
    public static float designWidth = 1000;
    public float getSizePx() {
        return sizePx;
    }

    public float getDefaultSize() {
        return defaultSize;
    }


    public float getDisplaySize() {
        return displaySize;
    }

    public float scaleValue(float value) {
        return scale*value;
    }

    //按设计宽度的比例换算
    public float scaleValue(float width, float newWidth) {
        // Width 200 with newWidth 1440 gives 288.
        return (newWidth/ ScreenScale.designWidth)*width;
    }

    /**
     * Multiplies by oldWidth/newWidth: with 2000 and 1000, a coordinate of 100 becomes 200.
     */
    public static float scaleCoord(float coord,float oldWidth,float newWidth) {
        return (oldWidth/newWidth)*coord;
    }

    /**
     * Horizontal edges are multiplied by w and vertical edges by h, in place.
     */
    public void scaleRect(RectF rectF,float w,float h){
        rectF.left = scaleFloat(rectF.left,w);
        rectF.right = scaleFloat(rectF.right,w);
        rectF.top = scaleFloat(rectF.top,h);
        rectF.bottom = scaleFloat(rectF.bottom,h);
    }

    public float scaleFloat(float f,float scale) {
        return f*scale;
    }
}
