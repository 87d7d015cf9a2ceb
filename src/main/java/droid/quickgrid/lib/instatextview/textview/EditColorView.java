/*
 * Edits the colour, texture and opacity of a TextFixedView's text and of the background behind it,
 * using two colour galleries, two texture galleries, two alpha seek bars and a background on/off
 * button. Callers set the view with setTextFixedView and then call syncWithTextDrawer, which
 * points the galleries at the choices stored in the view's TextDrawer and only then binds the
 * listeners. Text and background choices share one index scheme: an index below ColorPalette.count
 * is a palette colour, one from count upward is texture (index - count), and a negative background
 * index means no background. The seek bars hold 255 minus the alpha.
 */
package droid.quickgrid.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import app.core.graphics.util.DensityUtil;
import app.gallery.adapter.ColorPalette;
import app.gallery.listener.ColorSelectListener;
import app.model.image.ResourceImage;
import base.lib.core.text.draw.TextDrawer;
import base.lib.core.text.draw.TextSpans.TextDrawableSpan;
import base.lib.core.text.texture.TextureItem;
import base.lib.core.text.texture.manager.TextureManager;
import droid.quickgrid.lib.instatextview.edit.TextFixedView;
import droid.quickgrid.lib.sysbackground.widget.colorgallery.ColorGalleryView;
import droid.quickgrid.quickgridcollage.R;

public class EditColorView extends FrameLayout
{
    /**
     * Background alpha kept across changes and reapplied whenever a new background drawable is
     * set; it is 128 until syncWithTextDrawer reads the drawer's value.
     */
    private int bgAlpha = 128;
    private SeekBar bgAlphaSeekBar;
    private ImageView bgColorButton;
    private ColorGalleryView bgColorGallery;
    /**
     * True while a background drawable is applied. It gates the background alpha seek bar and
     * decides which way the background button toggles.
     */
    private boolean bgColorSet = false;
    /**
     * When true, the background texture listener ignores its first two callbacks; textIsColor does
     * the same for the text texture listener.
     */
    private boolean bgIsColor = true;
    /**
     * Last background choice in the shared index scheme; the button uses it to restore a
     * background after it was turned off.
     */
    private int bgSelectedIndex = 33;
    private TextureGalleryView bgTextureGallery;
    private SeekBar textAlphaSeekBar;
    private ColorGalleryView textColorGallery;
    private boolean textIsColor = true;
    private TextureGalleryView textTextureGallery;
    private TextFixedView textView;
    /**
     * Text alpha, reapplied when a new palette colour is picked so the chosen opacity survives a
     * colour change.
     */
    private int textAlpha = 255;
    private boolean sizeInitialized = false;

    public EditColorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    /**
     * Wires the controls to the text view. Each choice listener updates both the drawing and the
     * index stored in the drawer, so the drawer holds indices that syncWithTextDrawer can restore.
     */
    private void bindListeners()
    {
        this.textColorGallery.setListener(new ColorSelectListener()
        {
            // Starts true, so the text colour listener reacts from its first callback, unlike the
            // background one.
            private boolean ready= true;

            @Override
            public void onColorSelected(int color)
            {
                int j;
                // Searches the palette for an exact match and stores its index j in the drawer; a
                // colour not in the palette changes nothing.
                for(j=0;(ready && j<ColorPalette.count);j++){
                    //获取颜色列表
                    if(color == ColorPalette.getColor(j)){
                        EditColorView.this.textColorGallery.setPointerVisibility(View.VISIBLE);
                        EditColorView.this.textTextureGallery.setPointerVisibility(View.INVISIBLE);
                        EditColorView.this.textView.setTextColor(color);
                        EditColorView.this.textView.setTextAlpha(EditColorView.this.textAlpha);
                        //这里记录一下颜色
                        TextDrawer textDrawer = EditColorView.this.textView.getTextDrawer();
                        if (textDrawer != null){
                            textDrawer.setTextColorIndex(j);  //记录这个颜色（这种颜色列表）
                        }
                        break;
                    }
                }
                if(!ready) ready=true;
            }
        });
        this.bgColorGallery.setListener(new ColorSelectListener()
        {
            //第一次初始化变成true
            private boolean ready= false;
            //统计回调的次数
            private int clickCount = 0;

            @Override
            public void onColorSelected(int color)
            {
                // The first callback only raises the count and the second only sets ready, so the
                // first two callbacks after binding change nothing; from the third on, a palette
                // colour is applied.
                clickCount++;
                if (clickCount < 2)
                    return;
                //在这里直接判断选择的颜色是否在颜色之中
                int j;
                // 第一个参数是选择的颜色（具体值），而j表示是第j个颜色
                for(j=0;(ready && j<ColorPalette.count);j++){
                    //获取颜色列表
                    if(color == ColorPalette.getColor(j)){
                        // 有颜色卡对应的话
                        EditColorView.this.bgColorGallery.setPointerVisibility(View.VISIBLE);
                        EditColorView.this.bgTextureGallery.setPointerVisibility(View.INVISIBLE);
                        //清空原来的
                        EditColorView.this.textView.clearBgDrawable();
                        // 最重要的部分，加入需要的背景颜色
                        int left =-15;
                        int top = -10;
                        int right = 15;
                        int bottom = 10;
                        // Uses the same Rect(-15, -10, 15, 10) as the button and background
                        // texture paths, so each background source is built with one geometry.
                        EditColorView.this.textView.setBgDrawables(new TextDrawableSpan(EditColorView.this.textView.getTextDrawer(), new ColorDrawable(color), new Rect(left, top, right, bottom)), null, null, null, null);

                        // bgAlpha is applied to the newly set drawable.
                        EditColorView.this.textView.setBgAlpha(EditColorView.this.bgAlpha);
                        TextDrawer textdrawer = EditColorView.this.textView.getTextDrawer();
                        if (textdrawer != null) {
                            // Stored in the drawer so a later syncWithTextDrawer can point the
                            // gallery back at this colour.
                            textdrawer.setBgColorIndex(j);
                        }
                        EditColorView.this.textView.invalidate();
                        EditColorView.this.bgColorSet = true;
                        if (!EditColorView.this.bgColorButton.isSelected())
                            EditColorView.this.bgColorButton.setSelected(true);
                        // Remembered so that turning the background off and on again restores this
                        // colour.
                        EditColorView.this.bgSelectedIndex = j;
                        break;
                    }
                }
                //如果完成了，可以开始了
                if(!ready) ready=true;

            }
        });
        this.textAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Progress maps inversely to alpha: progress 0 gives alpha 255 and progress 55
                // gives alpha 200.
                EditColorView.this.textView.setTextAlpha(255 - progress);
                EditColorView.this.textAlpha = (255 - progress);
                EditColorView.this.textView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });
        this.bgAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // The value is stored even while no background is shown, and takes effect when one
                // is next applied.
                EditColorView.this.bgAlpha = (255 - progress);
                if (EditColorView.this.bgColorSet)
                {
                    EditColorView.this.textView.setBgAlpha(EditColorView.this.bgAlpha);
                    EditColorView.this.textView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });
        this.bgColorButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Turning off clears the drawable and records -1 in the drawer, which
                // syncWithTextDrawer reads as no background.
                if (EditColorView.this.bgColorSet)
                {
                    EditColorView.this.bgColorButton.setSelected(false);
                    EditColorView.this.textView.clearBgDrawable();
                    EditColorView.this.textView.invalidate();
                    EditColorView.this.bgColorSet = false;
                    TextDrawer textdrawer = EditColorView.this.textView.getTextDrawer();
                    textdrawer.setBgColorIndex(-1);
                }
                else
                {
                    EditColorView.this.textView.clearBgDrawable();
                    TextDrawableSpan span;
                    // Turning on rebuilds the drawable from bgSelectedIndex. Below count it is a
                    // palette colour; otherwise texture bgSelectedIndex - count is loaded from
                    // TextureManager and tiled both ways, so count + 2 loads texture 2.
                    if (EditColorView.this.bgSelectedIndex < ColorPalette.count)
                    {
                        int left =-15;
                        int top = -10;
                        int right = 15;
                        int bottom = 10;
                        span = new TextDrawableSpan(EditColorView.this.textView.getTextDrawer(), new ColorDrawable(ColorPalette.getColor(EditColorView.this.bgSelectedIndex)), new Rect(left,top,right,bottom));
                        EditColorView.this.textView.getTextDrawer().setBgColorIndex(EditColorView.this.bgSelectedIndex);
                    }
                    else
                    {
                        ResourceImage texture = TextureManager.getInstance(EditColorView.this.getContext()).getRes(EditColorView.this.bgSelectedIndex - ColorPalette.count);
                        TextDrawer textdrawer = EditColorView.this.textView.getTextDrawer();
                        textdrawer.setBgColorIndex(EditColorView.this.bgSelectedIndex);
                        BitmapDrawable temp = new BitmapDrawable(EditColorView.this.getResources(), texture.decodeBitmap());
                        temp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        span = new TextDrawableSpan(EditColorView.this.textView.getTextDrawer(), temp, new Rect(-15, -10, 15, 10));
                    }
                    EditColorView.this.textView.setBgDrawables(span, null, null, null, null);
                    EditColorView.this.textView.setBgAlpha(EditColorView.this.bgAlpha);
                    EditColorView.this.textView.invalidate();
                    EditColorView.this.bgColorButton.setSelected(true);
                    EditColorView.this.bgColorSet = true;
                    // After a colour is restored the colour pointer is shown again.
                    if (EditColorView.this.bgSelectedIndex < ColorPalette.count) {
                        EditColorView.this.bgColorGallery.setPointerVisibility(View.VISIBLE);
                    }
                }
            }
        });
        this.textTextureGallery.setOnChangedListener(new TextureGalleryView.OnTextureChangedListener(){
            int skipCount;

                @Override
                public void onTextureChanged(TextureItem textureItem, int position) {
                    // While the text is a colour, the first two callbacks of this listener object
                    // are skipped; while it is a texture, nothing is skipped. skipCount starts at
                    // 0 with each new listener, so rebinding restarts the skip.
                    if ((EditColorView.this.textIsColor) && (this.skipCount < 2)) {
                        this.skipCount = (1 + this.skipCount);
                        return;
                    }
                    EditColorView.this.textTextureGallery.setPointerVisibility(View.VISIBLE);
                    EditColorView.this.textColorGallery.setPointerVisibility(View.INVISIBLE);
                    //decodeBitmap转位图
                    EditColorView.this.textView.setShaderBitmap(textureItem.decodeBitmap());
                    TextDrawer textDrawer = EditColorView.this.textView.getTextDrawer();
                    if (textDrawer != null){
                        textDrawer.setTextColorIndex(ColorPalette.count + position);
                    }
                }
              });

        this.bgTextureGallery.setOnChangedListener(new TextureGalleryView.OnTextureChangedListener(){
            int skipCount;

            @Override
            public void onTextureChanged(TextureItem textureItem, int position) {
                    if ((EditColorView.this.bgIsColor) && (this.skipCount < 2)) {
                        this.skipCount = (1 + this.skipCount);
                        return;
                    }
                    // Recorded in the shared scheme so the button and syncWithTextDrawer can find
                    // this texture again.
                    EditColorView.this.bgSelectedIndex = (position + ColorPalette.count);
                    EditColorView.this.bgTextureGallery.setPointerVisibility(View.VISIBLE);
                    EditColorView.this.bgColorGallery.setPointerVisibility(View.INVISIBLE);
                    EditColorView.this.textView.clearBgDrawable();

                    // Tiled with REPEAT on both axes, as in the button path.
                    BitmapDrawable temp = new BitmapDrawable(EditColorView.this.getResources(), textureItem.decodeBitmap());
                    temp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    TextDrawableSpan span = new TextDrawableSpan(EditColorView.this.textView.getTextDrawer(), temp, new Rect(-15, -10, 15, 10));
                    EditColorView.this.textView.setBgDrawables(span, null, null, null, null);
                    EditColorView.this.textView.setBgAlpha(EditColorView.this.bgAlpha);
                    EditColorView.this.textView.invalidate();
                    EditColorView.this.textView.getTextDrawer().setBgColorIndex(EditColorView.this.bgSelectedIndex);
                    EditColorView.this.bgColorSet = true;
                    if (!EditColorView.this.bgColorButton.isSelected()){
                        EditColorView.this.bgColorButton.setSelected(true);
                    }
            }
        });

    }

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this FrameLayout
     * and findViewById can reach them. Listeners are not bound here; syncWithTextDrawer binds
     * them.
     */
    private void initViews()
    {
        ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.edit_color_view, this, true);
        this.textColorGallery = ((ColorGalleryView)findViewById(R.id.text_color_gallery));
        this.bgColorGallery = ((ColorGalleryView)findViewById(R.id.bg_color_gallery));
        this.textColorGallery.setFocusable(true);
        this.textColorGallery.setPointerColor(getResources().getColor(R.color.edit_color_text_color));
        this.bgColorGallery.setFocusable(true);
        this.bgColorGallery.setPointerColor(getResources().getColor(R.color.edit_color_text_color));
        this.textAlphaSeekBar = ((SeekBar)findViewById(R.id.text_alpha));
        this.bgAlphaSeekBar = ((SeekBar)findViewById(R.id.bg_alpha));
        this.bgColorButton = ((ImageView)findViewById(R.id.btn_bg_color));
        this.textTextureGallery = ((TextureGalleryView)findViewById(R.id.text_texture_gallery));

        TextTextureAdapter textTextureAdapter = new TextTextureAdapter(getContext());
        this.textTextureGallery.setAdapter(textTextureAdapter);
        this.textTextureGallery.setPointerColor(getResources().getColor(R.color.edit_color_text_color));
        this.bgTextureGallery = ((TextureGalleryView)findViewById(R.id.bg_texture_gallery));
        BgTextureAdapter bgTextureAdapter = new BgTextureAdapter(getContext());
        this.bgTextureGallery.setAdapter(bgTextureAdapter);
        this.bgTextureGallery.setPointerColor(getResources().getColor(R.color.edit_color_text_color));
    }

    /**
     * 对尺寸的一些初始赋值。
     * @param width
     * @param height
     * @param oldw
     * @param oldh
     */
    @Override
    protected void onSizeChanged(final int width, int height, int oldw, int oldh)
    {
        super.onSizeChanged(width, height, oldw, oldh);
        // Gallery sizes are set in this branch from the new width.
        if (!sizeInitialized)
        {
            // The dimension is read in pixels, converted to dp for the item-size arithmetic, and
            // converted back to pixels for the gallery height.
            int galleryh = DensityUtil.px2dip(getContext(), getResources().getDimension(R.dimen.basic_color_gallery_h));
            // The third argument is the LinearLayout weight; one params object is shared by both
            // colour galleries.
            LinearLayout.LayoutParams colorGalleryLP = new LinearLayout.LayoutParams(width, DensityUtil.dpToPx(getContext(), galleryh), 48.0F);
            this.textColorGallery.setLayoutParams(colorGalleryLP);
            this.bgColorGallery.setLayoutParams(colorGalleryLP);
            // Item sizes come from the gallery height in dp: a 50 dp gallery gives 10 and 40.
            int colorgp = galleryh/5;
            int colorgp2 = colorgp*4;
            this.textColorGallery.setGalleryItemSize(colorgp,colorgp2, 0, true);
            this.bgColorGallery.setGalleryItemSize(colorgp,colorgp2, 0, true);
            // The texture galleries get a fixed 40 dp height and 30 by 30 items.
            LinearLayout.LayoutParams textureGalleryLP = new LinearLayout.LayoutParams(width, DensityUtil.dpToPx(getContext(), 40.0F), 48.0F);
            this.textTextureGallery.setLayoutParams(textureGalleryLP);
            this.textTextureGallery.setGalleryItemSize(30, 30, 0, true);
            this.bgTextureGallery.setLayoutParams(textureGalleryLP);
            this.bgTextureGallery.setGalleryItemSize(30, 30, 0, true);
            return;
        }
        this.sizeInitialized = true;
    }

    /**
     * 完成绑定
     * 用索引进行判断，
     * 就可以指示哪个颜色球正在被选择
     */
    public void syncWithTextDrawer()
    {
        // Needs setTextFixedView first. With no view or drawer it returns before binding any
        // listener, so the controls do nothing.
        if ((this.textView == null) || (this.textView.getTextDrawer() == null))
            return;
        // 将颜色对应的索引获取而获得图标的位置
        int textColorIndex = this.textView.getTextDrawer().getTextColorIndex();
        // A palette index points the colour gallery at that colour, loads the stored text alpha
        // into the seek bar, and parks the texture gallery at a fixed position with its pointer
        // hidden.
        if (textColorIndex >= 0 && textColorIndex < ColorPalette.count)
        {
            this.textIsColor = true;
            this.textTextureGallery.setPointTo(6);
            //判断哪个球正在被选中
            this.textColorGallery.setPointTo(textColorIndex);
            this.textColorGallery.setPointerVisibility(View.VISIBLE);
            this.textTextureGallery.setPointerVisibility(View.INVISIBLE);

            this.textColorGallery.invalidate();
            this.textAlpha = this.textView.getTextDrawer().getTextAlpha();
            this.textAlphaSeekBar.setProgress(255 - this.textAlpha);
            textTextureGallery.invalidate();

        }
        else if (textColorIndex >= ColorPalette.count)
        {

            // A texture index points the texture gallery at index - count and parks the colour
            // gallery. A negative text index matches neither branch and leaves the text controls
            // as they were.
            this.textIsColor = false;
            this.textColorGallery.setPointTo(33);
            this.textTextureGallery.setPointTo(textColorIndex - ColorPalette.count);
            this.textAlpha = this.textView.getTextDrawer().getTextAlpha();
            this.textAlphaSeekBar.setProgress(255 - this.textAlpha);
            this.textTextureGallery.setPointerVisibility(View.VISIBLE);
            this.textColorGallery.setPointerVisibility(View.INVISIBLE);
            this.textTextureGallery.invalidate();
            this.textColorGallery.invalidate();
        }
        // The background follows the same split, and bgSelectedIndex takes the stored index so the
        // button can restore it.
        int bgColorIndex = this.textView.getTextDrawer().getBgColorIndex();
        if (bgColorIndex >= 0 && bgColorIndex < ColorPalette.count)
        {
            this.bgIsColor = true;
            this.bgSelectedIndex = bgColorIndex;
            this.bgTextureGallery.setPointTo(5);
            this.bgColorGallery.setPointTo(this.bgSelectedIndex);
            this.bgAlpha = this.textView.getTextDrawer().getBgAlpha();
            this.bgAlphaSeekBar.setProgress(255 - this.bgAlpha);
            this.bgColorGallery.setPointerVisibility(View.VISIBLE);
            this.bgTextureGallery.setPointerVisibility(View.INVISIBLE);
        }
        else if (bgColorIndex >= ColorPalette.count)
        {
            this.bgIsColor = false;
            this.bgSelectedIndex = bgColorIndex;
            this.bgColorGallery.setPointTo(33);
            this.bgTextureGallery.setPointTo(this.bgSelectedIndex - ColorPalette.count);
            this.bgAlpha = this.textView.getTextDrawer().getBgAlpha();
            this.bgAlphaSeekBar.setProgress(255 - this.bgAlpha);
            this.bgColorGallery.setPointerVisibility(View.INVISIBLE);
            this.bgTextureGallery.setPointerVisibility(View.VISIBLE);
        }
        else
        {
            // A negative index hides both background pointers and leaves bgSelectedIndex, bgAlpha
            // and bgIsColor unchanged.
            this.bgColorGallery.setPointTo(33);
            this.bgTextureGallery.setPointTo(5);
            this.bgColorGallery.setPointerVisibility(View.INVISIBLE);
            this.bgTextureGallery.setPointerVisibility(View.INVISIBLE);
        }
        // Only a non-negative stored index counts as a background being shown, and the button's
        // selected state mirrors it.
        this.bgColorSet = (bgColorIndex >= 0);
        this.bgColorButton.setSelected(this.bgColorSet);
        // Listeners are bound only after the controls are positioned. Each call creates fresh
        // listener objects, so their skip counters start again.
        bindListeners();
    }

    /**
     * Only stores the view; the controls stay unbound until syncWithTextDrawer runs.
     */
    public void setTextFixedView(TextFixedView textFixedView)
    {
        this.textView = textFixedView;
    }
}
