/*
 * A bottom toolbar that turns button taps and long presses into BottomBarItem callbacks on one
 * BottomBarListener. Template, blur, adjust and filter taps first clear the selected state of five
 * buttons. Each then marks its own button and shows one of four indicator views through showPanel.
 * Sticker and font taps only notify the listener. The shadow tap flips the static shadowDisabled
 * flag and swaps its icon, and setBgLock can detach the blur tap handler. With no listener set, a
 * tap changes nothing, and a long press is consumed but does nothing else.
 */
package droid.quickgrid.quickgridcollage.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import app.core.graphics.util.DensityUtil;
import droid.quickgrid.quickgridcollage.R;

public class BottomBarView extends FrameLayout {
    /**
     * Static, so its value is shared by every BottomBarView and outlives any one instance. The
     * shadow tap and setShadowImage write it, and initViews reads it to pick the shadow icon. true
     * means the invalid shadow icon is shown.
     */
    public static boolean shadowDisabled = false;
    /**
     * Static, and cleared by the first onSizeChanged that finds a scrollView, so the scroll hint
     * plays once for all instances in the process, not once per bar.
     */
    private static boolean scrollHintPending = true;
    /**
     * Holds the last value given to setBgLock, so a repeated call with the same value does
     * nothing.
     */
    private boolean bgLocked;
    private BottomBarListener listener;

    private boolean shadowLocked;
    private View adjustButton;
    private View blurButton;
    private ImageView blurImage;
    private View stickerButton;
    private View templateButton;
    private HorizontalScrollView scrollView;
    private View filterButton;
    private View fontButton;
    private ImageView shadowImage;
    private View shadowButton;
    /**
     * Indicator views that showPanel chooses between: 1 for template, 2 for blur, 3 for adjust, 4
     * for filter.
     */
    private View selectImage2;
    private View selectImage1;
    private View selectImage3;
    private View selectImage4;

    /**
     * Held in a field because setBgLock reattaches this same instance to the blur button after
     * unlocking.
     */
    private OnClickListener blurClickListener = new OnClickListener() {
        public void onClick(View view) {
            if (BottomBarView.this.listener != null) {
                BottomBarView.this.clearSelection();
                BottomBarView.this.listener.onToolSelected(BottomBarItem.BLUR);
                // clearSelection has just unselected the blur button, so this toggle always leaves
                // it selected.
                BottomBarView.this.blurButton.setSelected(!BottomBarView.this.blurButton.isSelected());
                BottomBarView.this.showPanel(BottomBarView.this.selectImage2);
            }
        }
    };
    /**
     * Bound to the Looper of the thread that constructs the view; onSizeChanged posts the delayed
     * scroll-hint runnables to it.
     */
    private Handler handler = new Handler();
    private OnClickListener shadowClickListener = new OnClickListener() {
        public void onClick(View view) {
            if (BottomBarView.this.listener != null) {
                BottomBarView.this.clearSelection();
                // Flips the shared static flag, so other bar instances and later ones see the new
                // value, though only this bar's icon is updated here.
                shadowDisabled = !BottomBarView.shadowDisabled;
                if (shadowDisabled) {
                    BottomBarView.this.shadowImage.setImageResource(R.drawable.img_shadow_invalid);
                } else {
                    BottomBarView.this.shadowImage.setImageResource(R.drawable.img_shadow);
                }
                // The listener is told after the flag flips, so BottomBarView.shadowDisabled
                // already holds the new state. No indicator changes for shadow.
                BottomBarView.this.listener.onToolSelected(BottomBarItem.SHADOW);
            }
        }
    };

    /**
     * This bar sends ADJUST, BLUR, FLITER, FONT, TEMPLATE, STICKER and SHADOW through
     * BottomBarListener.
     */
    public enum BottomBarItem {
        ADJUST,
        BLUR,
        FLITER,
        FONT,
        SCALE,
        TEMPLATE,
        STICKER,
        SHADOW,
        SNAP
    }

    public interface BottomBarListener {
        /**
         * Receives the pressed button view together with the item.
         */
        void onToolLongPressed(View view, BottomBarItem bottomBarItem);

        void onToolSelected(BottomBarItem bottomBarItem);
    }

    class BottomBarAdjustClickListener implements OnClickListener {
        BottomBarAdjustClickListener() {
        }

        public void onClick(View view) {
            if (BottomBarView.this.listener != null) {
                BottomBarView.this.clearSelection();
                BottomBarView.this.listener.onToolSelected(BottomBarItem.ADJUST);
                // Sets selected outright; the toggling handlers reach the same result because
                // clearSelection runs before them.
                BottomBarView.this.adjustButton.setSelected(true);
                BottomBarView.this.showPanel(BottomBarView.this.selectImage3);
            }
        }
    }

    class BottomBarAdjustLongClickListener implements OnLongClickListener {
        BottomBarAdjustLongClickListener() {
        }

        public boolean onLongClick(View view) {
            if (BottomBarView.this.listener != null) {
                BottomBarView.this.listener.onToolLongPressed(view, BottomBarItem.ADJUST);
            }
            // Returning true consumes the long press, so Android does not also deliver a click to
            // the button. Every long-press handler here returns true, listener or not.
            return true;
        }
    }

    class BottomBarBlurLongClickListener implements OnLongClickListener {
        BottomBarBlurLongClickListener() {
        }

        public boolean onLongClick(View view) {
            if (BottomBarView.this.listener != null) {
                BottomBarView.this.listener.onToolLongPressed(view, BottomBarItem.BLUR);
            }
            return true;
        }
    }

    class BottomBarFilterClickListener implements OnClickListener {
        BottomBarFilterClickListener() {
        }

        public void onClick(View view) {
            if (BottomBarView.this.listener != null) {
                BottomBarView.this.clearSelection();
                // The indicator switches before the listener is notified, while the blur handler
                // notifies first.
                BottomBarView.this.showPanel(BottomBarView.this.selectImage4);
                BottomBarView.this.listener.onToolSelected(BottomBarItem.FLITER);
                BottomBarView.this.filterButton.setSelected(!BottomBarView.this.filterButton.isSelected());
            }
        }
    }

    class BottomBarFilterLongClickListener implements OnLongClickListener {
        BottomBarFilterLongClickListener() {
        }

        public boolean onLongClick(View view) {
            if (BottomBarView.this.listener != null) {
                BottomBarView.this.listener.onToolLongPressed(view, BottomBarItem.FLITER);
            }
            return true;
        }
    }

    class BottomBarStickerClickListener implements OnClickListener {
        BottomBarStickerClickListener() {
        }

        public void onClick(View view) {
            if (BottomBarView.this.listener != null) {
                // Sticker taps leave button selection and indicators as they are.
                BottomBarView.this.listener.onToolSelected(BottomBarItem.STICKER);
            }
        }
    }

    class BottomBarStickerLongClickListener implements OnLongClickListener {
        BottomBarStickerLongClickListener() {
        }

        public boolean onLongClick(View view) {
            if (BottomBarView.this.listener != null) {
                BottomBarView.this.listener.onToolLongPressed(view, BottomBarItem.STICKER);
            }
            return true;
        }
    }

    class BottomBarTemplateClickListener implements OnClickListener {
        BottomBarTemplateClickListener() {
        }

        public void onClick(View view) {
            if (BottomBarView.this.listener != null) {
                BottomBarView.this.clearSelection();
                BottomBarView.this.showPanel(BottomBarView.this.selectImage1);
                BottomBarView.this.listener.onToolSelected(BottomBarItem.TEMPLATE);
                BottomBarView.this.templateButton.setSelected(!BottomBarView.this.templateButton.isSelected());
            }
        }
    }

    class BottomBarTemplateLongClickListener implements OnLongClickListener {
        BottomBarTemplateLongClickListener() {
        }

        public boolean onLongClick(View view) {
            if (BottomBarView.this.listener != null) {
                BottomBarView.this.listener.onToolLongPressed(view, BottomBarItem.TEMPLATE);
            }
            return true;
        }
    }

    /**
     * Only this Context constructor is declared, so the view is created in code; inflating it from
     * an XML layout would fail.
     */
    public BottomBarView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Locking detaches the tap handler and shows the invalid background icon. The long-press
     * handler stays attached, so long presses still reach the listener. Calls with the current
     * value are ignored.
     */
    public void setBgLock(boolean lock) {
        if (this.bgLocked != lock) {
            this.bgLocked = lock;
            if (this.bgLocked) {
                this.blurButton.setOnClickListener(null);
                this.blurImage.setImageResource(R.drawable.img_background_invalid);
                return;
            }
            this.blurButton.setOnClickListener(this.blurClickListener);
            this.blurImage.setImageResource(R.drawable.img_background);
        }
    }

    /**
     * Runs on every size change, but the hint is scheduled only while scrollHintPending is set and
     * only if initViews kept a scrollView, which it does for screens 420dp wide or less.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Scrolls the bar forth and back once to show that it can scroll
        if (scrollHintPending && this.scrollView != null) {
            // Cleared before posting, so a second size change or a second bar does not schedule
            // the hint again.
            scrollHintPending = false;
            // At 1000 ms the bar scrolls 420dp to the right, converted to pixels for the current
            // density.
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    BottomBarView.this.scrollView.smoothScrollBy(DensityUtil.dpToPx(BottomBarView.this.getContext(), 420.0f), 0);
                }
            }, 1000);
            // At 2300 ms it scrolls the same distance back, which gives the first smooth scroll
            // 1300 ms to play.
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    BottomBarView.this.scrollView.smoothScrollBy(-DensityUtil.dpToPx(BottomBarView.this.getContext(), 420.0f), 0);
                }
            }, 2300);
        }
    }

    /**
     * Replaces any earlier listener. Passing null makes every tap inert.
     */
    public void setBottomBarListener(BottomBarListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the shadow icon and the shared static flag without notifying the listener; true selects
     * the invalid icon.
     */
    public void setShadowImage(boolean set) {
        if (set) {
            this.shadowImage.setImageResource(R.drawable.img_shadow_invalid);
        } else {
            this.shadowImage.setImageResource(R.drawable.img_shadow);
        }
        shadowDisabled = set;
    }

    public void setShadowLock(boolean lock) {
        if (this.shadowLocked != lock) {
            this.shadowLocked = lock;
        }
    }

    /**
     * Must run before any public setter, because setBgLock and setShadowImage use the views found
     * here.
     */
    private void initViews() {
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_bottom_bar, this, true);
        this.selectImage1 = findViewById(R.id.img_select_1);
        this.selectImage2 = findViewById(R.id.img_select_2);
        this.selectImage3 = findViewById(R.id.img_select_3);
        this.selectImage4 = findViewById(R.id.img_select_4);
        this.adjustButton = findViewById(R.id.btn_adjust);
        this.adjustButton.setOnClickListener(new BottomBarAdjustClickListener());
        this.adjustButton.setOnLongClickListener(new BottomBarAdjustLongClickListener());
        this.blurButton = findViewById(R.id.btn_blur);
        this.blurButton.setOnClickListener(this.blurClickListener);
        this.blurButton.setOnLongClickListener(new BottomBarBlurLongClickListener());
        this.filterButton = findViewById(R.id.btn_filter);
        this.filterButton.setOnClickListener(new BottomBarFilterClickListener());
        this.filterButton.setOnLongClickListener(new BottomBarFilterLongClickListener());
        this.stickerButton = findViewById(R.id.btn_sticker);
        this.stickerButton.setOnClickListener(new BottomBarStickerClickListener());
        this.stickerButton.setOnLongClickListener(new BottomBarStickerLongClickListener());
        this.templateButton = findViewById(R.id.btn_template);
        this.templateButton.setOnClickListener(new BottomBarTemplateClickListener());
        this.templateButton.setOnLongClickListener(new BottomBarTemplateLongClickListener());
        // The template button starts selected; clearSelection and the tap handlers take over from
        // the first tap.
        this.templateButton.setSelected(true);
        this.fontButton = findViewById(R.id.btn_font);
        this.fontButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (BottomBarView.this.listener != null) {
                    BottomBarView.this.listener.onToolSelected(BottomBarItem.FONT);
                }
            }
        });
        this.fontButton.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View view) {
                if (BottomBarView.this.listener != null) {
                    BottomBarView.this.listener.onToolLongPressed(view, BottomBarItem.FONT);
                }
                return true;
            }
        });
        // This class never gives the shadow button a selected state, and clearSelection leaves it
        // alone.
        this.shadowButton = findViewById(R.id.btn_shadow);
        this.shadowButton.setOnClickListener(this.shadowClickListener);
        this.shadowButton.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View view) {
                if (BottomBarView.this.listener != null) {
                    BottomBarView.this.listener.onToolLongPressed(view, BottomBarItem.SHADOW);
                }
                return true;
            }
        });
        // setBgLock and setShadowImage draw into these two image views, which is why initViews
        // must run before them.
        this.blurImage = (ImageView) findViewById(R.id.btn_blur_img);
        this.shadowImage = (ImageView) findViewById(R.id.btn_shadow_img);
        // Wider than 420dp: the root is stretched to the full screen width and scrollView stays null.
        if (DensityUtil.getScreenWidthDp(getContext()) > 420) {
            LayoutParams param = new LayoutParams(DensityUtil.getScreenWidth(getContext()), LayoutParams.MATCH_PARENT);
            View bottomRoot = findViewById(R.id.bottom_root_layout);
            bottomRoot.setMinimumWidth(DensityUtil.getScreenWidth(getContext()));
            bottomRoot.setLayoutParams(param);
        } else {
            // Only narrow screens keep a reference to the scroll view, and that reference is what
            // enables the hint in onSizeChanged.
            this.scrollView = (HorizontalScrollView) findViewById(R.id.bottom_bar_scroll);
        }
        // Restores the icon from the static flag, so a new bar shows the state an earlier bar set;
        // otherwise the layout's own icon stays.
        if (shadowDisabled) {
            this.shadowImage.setImageResource(R.drawable.img_shadow_invalid);
        }
    }

    /**
     * Hidden indicators are INVISIBLE, so they keep their space. Afterwards exactly one of the
     * four indicators is shown.
     */
    private void showPanel(View panel) {
        this.selectImage1.setVisibility(View.INVISIBLE);
        this.selectImage2.setVisibility(View.INVISIBLE);
        this.selectImage3.setVisibility(View.INVISIBLE);
        this.selectImage4.setVisibility(View.INVISIBLE);
        panel.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the five buttons that tap handlers mark selected; font and shadow are not touched.
     * Every handler that switches an indicator calls it, and the shadow handler calls it too.
     */
    private void clearSelection() {
        this.adjustButton.setSelected(false);
        this.stickerButton.setSelected(false);
        this.templateButton.setSelected(false);
        this.filterButton.setSelected(false);
        this.blurButton.setSelected(false);
    }
}
