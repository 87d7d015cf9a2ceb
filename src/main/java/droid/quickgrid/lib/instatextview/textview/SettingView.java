/*
 * Builds a text-style panel from an inflated layout: a shadow seek bar plus left, centre and right
 * alignment buttons that apply their choice to a TextFixedView. A click on a button or its
 * surrounding frame sets the text alignment at once, and 100 ms later a Handler-posted updater
 * highlights the matching button. A seek-bar change maps stop index 0–9 to a shadow position on
 * the same view. updateSelection reads shadow and alignment back from the view's TextDrawer to
 * sync the controls. setTextFixedView must be called before any click, seek-bar change or
 * updateSelection, because every one of them goes through textView.
 */
package droid.quickgrid.lib.instatextview.textview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.core.graphics.util.DensityUtil;
import base.lib.core.text.draw.TextDrawer;
import droid.quickgrid.lib.instatextview.edit.TextFixedView;
import droid.quickgrid.lib.instatextview.utils.SelectorImageView;
import droid.quickgrid.quickgridcollage.R;

public class SettingView extends FrameLayout {
    private ShadowSeekBar seekBar;
    private FrameLayout leftLayout;
    private FrameLayout centreLayout;
    private FrameLayout rightLayout;
    private SelectorImageView leftImage;
    private SelectorImageView rightImage;
    private SelectorImageView centreImage;
    /**
     * Assigned only by setTextFixedView and null until then.
     */
    private TextFixedView textView;

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children become children of this FrameLayout and
        // the findViewById calls below can reach them.
        inflater.inflate(R.layout.edit_setting_view, this, true);

        seekBar = (ShadowSeekBar) findViewById(R.id.shadow_seek_bar);
        leftLayout = (FrameLayout) findViewById(R.id.alignment_left_fl);
        centreLayout = (FrameLayout) findViewById(R.id.alignment_centre_fl);
        rightLayout = (FrameLayout) findViewById(R.id.alignment_right_fl);
        leftImage = (SelectorImageView) findViewById(R.id.alignment_left_img);
        centreImage = (SelectorImageView) findViewById(R.id.alignment_centre_img);
        rightImage = (SelectorImageView) findViewById(R.id.alignment_right_img);

        // The frame and the image inside it share one listener, so a tap on either counts as the
        // same choice.
        leftLayout.setOnClickListener(leftClickListener);
        leftImage.setOnClickListener(leftClickListener);
        centreLayout.setOnClickListener(centreClickListener);
        centreImage.setOnClickListener(centreClickListener);
        rightLayout.setOnClickListener(rightClickListener);
        rightImage.setOnClickListener(rightClickListener);

        leftImage.setImgPath("text/text_ui/img_alignment_left.png");
        leftImage.setImgPressedPath("text/text_ui/img_alignment_left_pressed.png");
        centreImage.setImgPath("text/text_ui/img_alignment_center.png");
        centreImage.setImgPressedPath("text/text_ui/img_alignment_center_pressed.png");
        rightImage.setImgPath("text/text_ui/img_alignment_right.png");
        rightImage.setImgPressedPath("text/text_ui/img_alignment_right_pressed.png");
        leftImage.loadImage();
        centreImage.loadImage();
        rightImage.loadImage();
        // Left is highlighted as a starting state before any view is attached; updateSelection
        // replaces it with the real alignment.
        leftImage.setSelected(true);

        seekBar.setListener(new ShadowListener());
    }

    /**
     * Syncs the controls from the current text style without notifying anything back, because
     * setNowPosition does not call the seek-bar listener. The seek-bar stop is the shadow's
     * position in ShadowPosition.values(). ShadowListener maps stops by its own switch, so the
     * round trip holds as long as both use the same order. If no value matches, the seek bar is
     * left where it was.
     */
    public void updateSelection() {
        TextDrawer.ShadowPosition shadowPosition = textView.getTextDrawer().getShadowPosition();
        for (int i = 0; i < TextDrawer.ShadowPosition.values().length; ++i) {
            if (shadowPosition == TextDrawer.ShadowPosition.values()[i]) {
                seekBar.setNowPosition(i);
                break;
            }
        }
        // An alignment other than these three leaves the button highlights unchanged.
        switch (textView.getTextDrawer().getTextAlign()) {
            case LEFT: {
                leftImage.setSelected(true);
                centreImage.setSelected(false);
                rightImage.setSelected(false);
                break;
            }
            case CENTER: {
                leftImage.setSelected(false);
                centreImage.setSelected(true);
                rightImage.setSelected(false);
                break;
            }
            case RIGHT: {
                leftImage.setSelected(false);
                centreImage.setSelected(false);
                rightImage.setSelected(true);
                break;
            }
        }
    }

    public void loadShadows() {
        seekBar.loadShadowBitmaps();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // The check uses the screen width rather than the w and h passed in, so the result is the
        // same on every size change. On screens 480 px wide or narrower, two rows and two titles
        // get fixed, shorter dp heights. The casts need each of these views to sit in a
        // LinearLayout in the inflated layout.
        int realWidth = DensityUtil.getScreenWidth(getContext());
        if (realWidth <= 480) {
            View ll1 = findViewById(R.id.ll_1);
            LinearLayout.LayoutParams ll1P = (LinearLayout.LayoutParams) ll1.getLayoutParams();
            ll1P.height = DensityUtil.dpToPx(getContext(), 70);
            ll1.setLayoutParams(ll1P);

            View title1 = findViewById(R.id.text_1);
            LinearLayout.LayoutParams title1P = (LinearLayout.LayoutParams) title1.getLayoutParams();
            title1P.height = DensityUtil.dpToPx(getContext(), 30);
            title1.setLayoutParams(title1P);

            View ll3 = findViewById(R.id.ll_3);
            LinearLayout.LayoutParams ll3P = (LinearLayout.LayoutParams) ll3.getLayoutParams();
            ll3P.height = DensityUtil.dpToPx(getContext(), 40);
            ll3.setLayoutParams(ll3P);

            View title2 = findViewById(R.id.text_2);
            LinearLayout.LayoutParams title2P = (LinearLayout.LayoutParams) title2.getLayoutParams();
            title2P.height = DensityUtil.dpToPx(getContext(), 30);
            title2.setLayoutParams(title2P);
        }
    }

    /**
     * Turns a seek-bar stop into a shadow on the text view; stop 0 removes the shadow, and an
     * index outside 0–9 is ignored.
     */
    private class ShadowListener implements ShadowSeekBar.OnShadowChangeListener {

        @Override
        public void onChange(int index) {
            switch (index) {
                case 0: {
                    textView.setPaintShadowLayer(TextDrawer.ShadowPosition.NONE);
                    break;
                }
                case 1: {
                    textView.setPaintShadowLayer(TextDrawer.ShadowPosition.CENTER);
                    break;
                }
                case 2: {
                    textView.setPaintShadowLayer(TextDrawer.ShadowPosition.TOP);
                    break;
                }
                case 3: {
                    textView.setPaintShadowLayer(TextDrawer.ShadowPosition.RIGHT_TOP);
                    break;
                }
                case 4: {
                    textView.setPaintShadowLayer(TextDrawer.ShadowPosition.RIGHT);
                    break;
                }
                case 5: {
                    textView.setPaintShadowLayer(TextDrawer.ShadowPosition.RIGHT_BOTTOM);
                    break;
                }
                case 6: {
                    textView.setPaintShadowLayer(TextDrawer.ShadowPosition.BOTTOM);
                    break;
                }
                case 7: {
                    textView.setPaintShadowLayer(TextDrawer.ShadowPosition.LEFT_BOTTOM);
                    break;
                }
                case 8: {
                    textView.setPaintShadowLayer(TextDrawer.ShadowPosition.LEFT);
                    break;
                }
                case 9: {
                    textView.setPaintShadowLayer(TextDrawer.ShadowPosition.LEFT_TOP);
                    break;
                }
            }
        }
    }

    /**
     * Created when the view is constructed, so on that thread's looper; the selection updaters
     * below run there.
     */
    private Handler handler = new Handler();

    private class LeftSelectionUpdater implements Runnable {

        @Override
        public void run() {
            leftImage.setSelected(true);
            centreImage.setSelected(false);
            rightImage.setSelected(false);
        }
    }

    private View.OnClickListener leftClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            textView.setTextAlign(TextDrawer.TextAlign.LEFT);
            // The highlight is posted 100 ms after the click instead of being set inside it. Rapid
            // clicks queue several updaters, and the last one posted wins.
            handler.postDelayed(new LeftSelectionUpdater(), 100);
        }
    };

    private class CentreSelectionUpdater implements Runnable {

        @Override
        public void run() {
            leftImage.setSelected(false);
            centreImage.setSelected(true);
            rightImage.setSelected(false);
        }
    }

    private View.OnClickListener centreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            textView.setTextAlign(TextDrawer.TextAlign.CENTER);
            handler.postDelayed(new CentreSelectionUpdater(), 100);
        }
    };

    private class RightSelectionUpdater implements Runnable {

        @Override
        public void run() {
            leftImage.setSelected(false);
            centreImage.setSelected(false);
            rightImage.setSelected(true);
        }
    }

    private View.OnClickListener rightClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            textView.setTextAlign(TextDrawer.TextAlign.RIGHT);
            handler.postDelayed(new RightSelectionUpdater(), 100);
        }
    };

    /**
     * Must be called before the panel is used, since the listeners and updateSelection read
     * textView without a null check.
     */
    public void setTextFixedView(TextFixedView textFixedView) {
        this.textView = textFixedView;
    }
}
