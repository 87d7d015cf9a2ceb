/*
 * Builds the editing toolbar for a single collage picture: it inflates view_single_pic_bar into
 * itself and converts each button tap into one SinglePicAction for the registered
 * SinglePicListener, dropping taps while none is set. Screen width decides the layout. Above 540
 * dp the button row is stretched to full screen width and no scroll view is kept. Otherwise the
 * HorizontalScrollView is stored so that onSizeChanged can run a one-time hint scroll. The
 * circular button also keeps its own on/off icon state, and removePicView lets callers drop
 * buttons from the row after construction.
 */
package droid.quickgrid.quickgridcollage.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import droid.quickgrid.quickgridcollage.R;
import app.core.graphics.util.DensityUtil;

public class SinglePicBar extends RelativeLayout {

    /**
     * Null on screens wider than 540 dp, which is what skips the hint scroll there.
     */
    private HorizontalScrollView scrollView;
    /**
     * Created on the thread that constructs the view, so the delayed scroll runnables run on that
     * thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * Static, so it is shared by every instance in the process. Once cleared it is never set back,
     * so the hint scroll runs for at most one bar.
     */
    private static boolean firstLaunch = true;

    /**
     * Starts false, so the first accepted tap shows img_round_pressed and the next one restores
     * img_round.
     */
    private boolean circularActive;

    /**
     * Null until setSinglePicListener is called; every handler checks it before sending.
     */
    private SinglePicListener listener;

    public SinglePicBar(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_single_pic_bar, this, true);
        // Example: a 600 dp wide screen takes this branch. The row gets the screen width in pixels
        // as both its width and its minimum width, and scrollView stays null.
        if(DensityUtil.getScreenWidthDp(getContext())>540){
            View layout = findViewById(R.id.single_pic_layout);
            layout.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(getContext()),RelativeLayout.LayoutParams.MATCH_PARENT));
            layout.setMinimumWidth(DensityUtil.getScreenWidth(getContext()));
        }else{
            scrollView = (HorizontalScrollView) findViewById(R.id.single_pic_scroll);
        }
        // Final so the anonymous circular handler can swap its image.
        final ImageView circularImage = (ImageView) findViewById(R.id.btn_circular_img);

        findViewById(R.id.btn_hide).setOnClickListener(new PicBreakClickListener());
        findViewById(R.id.btn_replace).setOnClickListener(new PicReplaceClickListener());
        findViewById(R.id.btn_flip).setOnClickListener(new PicFlipClickListener());
        findViewById(R.id.btn_mirror).setOnClickListener(new PicMirrorClickListener());
        findViewById(R.id.btn_rotate).setOnClickListener(new PicRotateClickListener());
        findViewById(R.id.btn_circular).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon toggles only when the action is actually delivered, so without a
                // listener both the state and the icon stay unchanged.
                if (listener != null) {
                    listener.onAction(SinglePicAction.CIRCULAR);
                    if (circularActive) {
                        circularImage.setImageResource(R.drawable.img_round);
                        circularActive = false;
                    } else {
                        circularImage.setImageResource(R.drawable.img_round_pressed);
                        circularActive = true;
                    }
                }
            }
        });
        findViewById(R.id.btn_zoom_in).setOnClickListener(new PicZoomInClickListener());
        findViewById(R.id.btn_zoom_out).setOnClickListener(new PicZoomOutClickListener());
        // Top uses a named class while bottom, left and right use inline handlers; all four only
        // forward their direction.
        findViewById(R.id.btn_shang).setOnClickListener(new PicTopClickListener());
        findViewById(R.id.btn_xia).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(SinglePicAction.BOTTOM);
                }
            }
        });
        findViewById(R.id.btn_zuo).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(SinglePicAction.LEFT);
                }
            }
        });
        findViewById(R.id.btn_you).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(SinglePicAction.RIGHT);
                }
            }
        });
    }

    class PicTopClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onAction(SinglePicAction.TOP);
            }
        }
    }

    class PicZoomOutClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onAction(SinglePicAction.ZOOM_OUT);
            }
        }
    }

    class PicZoomInClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onAction(SinglePicAction.ZOOM_IN);
            }
        }
    }


    class PicRotateClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onAction(SinglePicAction.ROTATE);
            }
        }
    }

    class PicMirrorClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onAction(SinglePicAction.MIRROR);
            }
        }
    }

    class PicFlipClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onAction(SinglePicAction.FLIP);
            }
        }
    }

    class PicReplaceClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onAction(SinglePicAction.REPLACE);
            }
        }
    }

    class PicBreakClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onAction(SinglePicAction.BREAK);
            }
        }
    }

    /**
     * Looks up the child by id across the whole bar and removes it from the single_pic_layout row,
     * which is cast to LinearLayout.
     */
    public void removePicView(int id) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.single_pic_layout);
        layout.removeView(findViewById(id));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Scroll the bar forth and back once to show that it can be scrolled
        if (firstLaunch && scrollView!=null) {
            // Cleared before posting so that any later size change does not queue the scroll
            // again.
            firstLaunch = false;
            // Scrolls right by 388 dp converted to pixels after 1000 ms. The second runnable then
            // scrolls back by the same amount at 2300 ms, 1300 ms later.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollBy(DensityUtil.dpToPx(getContext(), 388), 0);
                }
            }, 1000);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    scrollView.smoothScrollBy(-DensityUtil.dpToPx(getContext(), 388), 0);
                }
            }, 2300);
        }
    }

    /**
     * Replaces any earlier listener.
     */
    public void setSinglePicListener(SinglePicListener listener) {
        this.listener = listener;
    }

    /**
     * One value is delivered per tap; CIRCULAR is sent on every tap, while the bar itself tracks
     * the on/off icon.
     */
    public enum SinglePicAction {
        BREAK,
        REPLACE,
        FLIP,
        MIRROR,
        ROTATE,
        CIRCULAR,
        ZOOM_IN,
        ZOOM_OUT,
        TOP,
        BOTTOM,
        LEFT,
        RIGHT,
    }

    public interface SinglePicListener {
        void onAction(SinglePicAction action);
    }

}
