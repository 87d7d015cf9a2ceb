/*
 * Builds an editing toolbar for a selected collage piece by inflating view_scrap_single_pic_bar
 * into itself and turning each button click into one ScrapPicAction sent to the registered
 * ScrapPicListener. Hide, zoom-in and zoom-out clicks go through whenever a listener is set. Cut,
 * rotate, mirror and flip clicks also require the clickable flag. setNormalState and
 * setPressedState swap the icons of those four buttons and set that flag together, so the icons
 * and whether taps pass through stay in step.
 */
package droid.quickgrid.quickgridcollage.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import droid.quickgrid.quickgridcollage.R;

public class ScrapPicBar extends RelativeLayout {

    /**
     * Icon views of the four gated buttons; only their images are changed here. Their clicks are
     * handled on the btn_* views found in initViews, not on these images.
     */
    private ImageView mirrorButton;
    private ImageView flipButton;
    private ImageView rotateButton;
    private ImageView cutButton;

    /**
     * Receives every action; it is null until setSinglePicListener is called, and each click
     * handler checks it, so clicks before then are dropped.
     */
    private ScrapPicListener listener;

    /**
     * Starts false, so cut, rotate, mirror and flip ignore clicks until setNormalState or
     * setClick(true) runs.
     */
    private boolean clickable;

    public ScrapPicBar(Context context) {
        super(context);
        initViews();
    }

    /**
     * Must run from the constructor before any state method, because setNormalState and
     * setPressedState dereference the button fields assigned here.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_scrap_single_pic_bar, this, true);
        ImageView upImage = (ImageView) findViewById(R.id.up_tips);
        ImageView downImage = (ImageView) findViewById(R.id.down_tips);

        mirrorButton = (ImageView) findViewById(R.id.btn_mirror_img);
        flipButton = (ImageView) findViewById(R.id.btn_flip_img);
        rotateButton = (ImageView) findViewById(R.id.btn_rotate_img);
        cutButton = (ImageView) findViewById(R.id.btn_cut_img);

        findViewById(R.id.btn_hide).setOnClickListener(new ScrapPicBreakClickListener());
        findViewById(R.id.btn_flip).setOnClickListener(new ScrapPicFlipClickListener());
        findViewById(R.id.btn_mirror).setOnClickListener(new ScrapPicMirrorClickListener());
        findViewById(R.id.btn_rotate).setOnClickListener(new ScrapPicRotateClickListener());
        findViewById(R.id.btn_up_pic).setOnClickListener(new ScrapPicZoomInClickListener());
        findViewById(R.id.btn_down_pic).setOnClickListener(new ScrapPicZoomOutClickListener());
        findViewById(R.id.btn_cut).setOnClickListener(new ScrapPicCutClickListener());
    }


    /**
     * Each listener class maps one button to one action; only cut, rotate, mirror and flip also
     * check clickable.
     */
    class ScrapPicCutClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (listener != null && clickable) {
                listener.onAction(ScrapPicAction.PIC_CUT);
            }
        }
    }

    class ScrapPicZoomOutClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onAction(ScrapPicAction.ZOOM_OUT);
            }
        }
    }

    class ScrapPicZoomInClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onAction(ScrapPicAction.ZOOM_IN);
            }
        }
    }


    class ScrapPicRotateClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (listener != null && clickable) {
                listener.onAction(ScrapPicAction.ROTATE);
            }
        }
    }

    class ScrapPicMirrorClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (listener != null && clickable) {
                listener.onAction(ScrapPicAction.MIRROR);
            }
        }
    }

    class ScrapPicFlipClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (listener != null && clickable) {
                listener.onAction(ScrapPicAction.FLIP);
            }
        }
    }

    class ScrapPicBreakClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onAction(ScrapPicAction.BREAK);
            }
        }
    }

    /**
     * Shows the selector icons and enables the four gated buttons.
     */
    public void setNormalState() {
        mirrorButton.setImageResource(R.drawable.btn_mirror2_selector);
        flipButton.setImageResource(R.drawable.btn_flip2_selector);
        rotateButton.setImageResource(R.drawable.btn_rotate_sclector);
        cutButton.setImageResource(R.drawable.btn_cut_selector);
        setClick(true);
    }

    /**
     * Shows the fixed pressed icons and blocks the four gated buttons, while hide and zoom keep
     * working.
     */
    public void setPressedState() {
        mirrorButton.setImageResource(R.drawable.img_mirror2_pressed);
        flipButton.setImageResource(R.drawable.img_flip2_pressed);
        rotateButton.setImageResource(R.drawable.img_rotate_pressed);
        cutButton.setImageResource(R.drawable.img_cut_pressed);
        setClick(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Only sets the gate and leaves the icons unchanged, so callers that want the icons to match
     * should use setNormalState or setPressedState.
     */
    public void setClick(boolean canClick) {
        this.clickable = canClick;
    }

    /**
     * One value per button; the listener receives exactly one per accepted click.
     */
    public enum ScrapPicAction {
        BREAK,
        FLIP,
        MIRROR,
        ROTATE,
        ZOOM_IN,
        ZOOM_OUT,
        PIC_CUT
    }

    /**
     * Replaces any earlier listener; passing null silences all buttons.
     */
    public void setSinglePicListener(ScrapPicListener listener) {
        this.listener = listener;
    }

    public interface ScrapPicListener {
        void onAction(ScrapPicAction action);
    }

}
