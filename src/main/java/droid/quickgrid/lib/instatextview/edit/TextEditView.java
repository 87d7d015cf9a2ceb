/*
 * Builds a full-screen editing panel around a TextFixedView, with a bottom bar that switches
 * between the soft keyboard, a font list, a colour panel and a settings panel, plus a finish
 * button. beginEditing attaches a TextDrawer, shows the keyboard and brings each panel in line
 * with that drawer. The finish button calls endEditing, which detaches the drawer and passes it to
 * the InstaTextView's removeTextDrawer. Each tab listener first calls hidePanels, which clears
 * every tab's selection, hides the keyboard and clears the editing flag, and then shows its own
 * panel. onSizeChanged measures the keyboard from the drop in height and sizes the panel area to
 * match.
 */
package droid.quickgrid.lib.instatextview.edit;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.core.graphics.util.DensityUtil;
import base.lib.core.text.draw.TextDrawer;
import droid.quickgrid.lib.instatextview.textview.EditColorView;
import droid.quickgrid.lib.instatextview.textview.InstaTextView;
import droid.quickgrid.lib.instatextview.textview.SettingView;
import droid.quickgrid.lib.instatextview.utils.SelectorImageView;
import droid.quickgrid.quickgridcollage.R;

import java.util.HashMap;
import java.util.Map;

public class TextEditView extends FrameLayout {
    private SelectorImageView typefaceImage;
    View rootView;
    private View colorButton;
    private SelectorImageView colorImage;
    private RelativeLayout bgLayout;
    private EditColorView colorView;
    private FrameLayout editLayout;
    private TextFixedView textView;
    private View finishButton;
    private SelectorImageView finishImage;
    /**
     * Created on the constructing thread, so posted work runs on that thread's looper; it is used
     * to move layout changes out of onSizeChanged.
     */
    private Handler handler = new Handler();
    private View keyButton;
    private SelectorImageView keyImage;
    private FrameLayout listLayout;
    private FontListAdapter fontAdapter;
    private ListView fontListView;
    private RelativeLayout settingLayout;
    private SelectorImageView settingImage;
    private SettingView settingView;
    private View settingButton;
    private View typefaceButton;
    private InstaTextView instaTextView;

    /**
     * Becomes true after the first keyboard-driven size change, so that first change never
     * refreshes the InstaTextView.
     */
    private boolean initialized = false;
    private InputMethodManager inputMethodManager;
    /**
     * Set while the keyboard tab is active; onSizeChanged resizes the panels only while it is
     * true.
     */
    private boolean editing = true;
    /**
     * Height from the first size change, treated as the height without the keyboard; later heights
     * are subtracted from it.
     */
    private int originalHeight = 0;

    public TextEditView(Context context) {
        super(context);
        initViews();
    }

    private void initColorView() {
        this.bgLayout = ((RelativeLayout) this.rootView.findViewById(R.id.bg_layout));
        this.colorView = ((EditColorView) this.rootView.findViewById(R.id.edit_color_view));
        this.colorView.setTextFixedView(this.textView);
    }

    private void refreshPanels() {
        this.fontAdapter.setSelectedIndex(this.textView.getTextDrawer().getFontIndex());
        this.colorView.syncWithTextDrawer();
        this.settingView.updateSelection();
    }

    private void initFontList() {
        this.fontAdapter = new FontListAdapter(getContext());
        this.fontAdapter.setTextFixedView(this.textView);
        this.fontListView.setAdapter(this.fontAdapter);
    }

    private void initSettingView() {
        this.settingLayout = ((RelativeLayout) this.rootView.findViewById(R.id.setting_layout));
        this.settingView = ((SettingView) this.rootView.findViewById(R.id.edit_setting_view));
        this.settingView.setTextFixedView(this.textView);
    }

    /**
     * Wires the button container and its image to the same listener so a tap on either works. The
     * edit area is sized to the full screen until onSizeChanged supplies the real size. The panels
     * are set up after the TextFixedView is found because each one is handed that view.
     */
    private void initViews() {
        this.rootView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.edit_text_view, null);
        this.editLayout = ((FrameLayout) this.rootView.findViewById(R.id.edit_layout));
        this.listLayout = ((FrameLayout) this.rootView.findViewById(R.id.list_layout));
        this.keyButton = this.rootView.findViewById(R.id.bottom_key);
        this.typefaceButton = this.rootView.findViewById(R.id.bottom_typeface);
        this.colorButton = this.rootView.findViewById(R.id.bottom_color);
        this.settingButton = this.rootView.findViewById(R.id.bottom_setting);
        this.finishButton = this.rootView.findViewById(R.id.bottom_finish);
        this.fontListView = ((ListView) this.rootView.findViewById(R.id.font_list_view));
        this.textView = ((TextFixedView) this.rootView.findViewById(R.id.editText1));
        this.keyImage = ((SelectorImageView) this.rootView.findViewById(R.id.image_key));
        this.keyImage.setImgPath("text/text_ui/img_keyboard.png");
        String keyPressedPath;
        // With pressed images disabled, the pressed path equals the normal one, so pressing shows
        // no change; each button below follows the same pattern.
        if (!InstaTextView.isPressedImageEnabled()) {
            keyPressedPath = "text/text_ui/img_keyboard.png";
        } else {
            keyPressedPath = "text/text_ui/img_keyboard_pressed.png";
        }
        this.keyImage.setImgPressedPath(keyPressedPath);
        this.keyImage.loadImage();
        this.typefaceImage = ((SelectorImageView) this.rootView.findViewById(R.id.image_typeface));
        this.typefaceImage.setImgPath("text/text_ui/img_text.png");
        String typefacePressedPath;
        if (!InstaTextView.isPressedImageEnabled()) {
            typefacePressedPath = "text/text_ui/img_text.png";
        } else {
            typefacePressedPath = "text/text_ui/img_text_pressed.png";
        }
        this.typefaceImage.setImgPressedPath(typefacePressedPath);
        this.typefaceImage.loadImage();
        this.colorImage = ((SelectorImageView) this.rootView.findViewById(R.id.image_color));
        this.colorImage.setImgPath("text/text_ui/img_color.png");
        String colorPressedPath;
        if (!InstaTextView.isPressedImageEnabled()) {
            colorPressedPath = "text/text_ui/img_color.png";
        } else {
            colorPressedPath = "text/text_ui/img_color_pressed.png";
        }
        this.colorImage.setImgPressedPath(colorPressedPath);
        this.colorImage.loadImage();
        this.settingImage = ((SelectorImageView) this.rootView.findViewById(R.id.image_setting));
        this.settingImage.setImgPath("text/text_ui/img_edit.png");
        String settingPressedPath;
        if (!InstaTextView.isPressedImageEnabled()) {
            settingPressedPath = "text/text_ui/img_edit.png";
        } else {
            settingPressedPath = "text/text_ui/img_edit_pressed.png";
        }
        this.settingImage.setImgPressedPath(settingPressedPath);
        this.settingImage.loadImage();
        this.finishImage = ((SelectorImageView) this.rootView.findViewById(R.id.image_finish));
        this.finishImage.setImgPath("text/text_ui/img_confirm.png");
        String finishPressedPath;
        if (!InstaTextView.isPressedImageEnabled()) {
            finishPressedPath = "text/text_ui/img_confirm.png";
        } else {
            finishPressedPath = "text/text_ui/img_confirm_pressed.png";
        }
        this.finishImage.setImgPressedPath(finishPressedPath);
        this.finishImage.loadImage();
        this.finishImage.setTouchFlag(false);
        this.inputMethodManager = ((InputMethodManager) this.textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        
        KeyClickListener keyClickListener = new KeyClickListener();
        TypefaceClickListener typefaceClickListener = new TypefaceClickListener();
        FinishClickListener finishClickListener = new FinishClickListener();
        SettingClickListener settingClickListener = new SettingClickListener();
        ColorClickListener colorClickListener = new ColorClickListener();
        
        // Set listeners on buttons
        this.keyButton.setOnClickListener(keyClickListener);
        this.typefaceButton.setOnClickListener(typefaceClickListener);
        this.finishButton.setOnClickListener(finishClickListener);
        this.colorButton.setOnClickListener(colorClickListener);
        this.settingButton.setOnClickListener(settingClickListener);
        
        // Also set listeners on image views
        this.keyImage.setOnClickListener(keyClickListener);
        this.typefaceImage.setOnClickListener(typefaceClickListener);
        this.finishImage.setOnClickListener(finishClickListener);
        this.colorImage.setOnClickListener(colorClickListener);
        this.settingImage.setOnClickListener(settingClickListener);
        
        this.editLayout.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.getScreenWidth(getContext()), DensityUtil.getScreenHeight(getContext())));
        initColorView();
        initFontList();
        initSettingView();
        // The keyboard tab is marked as selected only when pressed images are in use.
        if (InstaTextView.isPressedImageEnabled()) {
            selectTab(this.keyImage);
        }
        // Only GONE changes the select rectangles. Any other setting leaves them as the
        // layout declares.
        if (InstaTextView.getEditSelectRectVisibility() == View.GONE) {
            setSelectRectVisibility(View.GONE);
        }
        addView(this.rootView);
    }

    /**
     * Returns to a state with no open tab: all three panels hidden, every button unselected, the
     * keyboard dismissed and editing cleared. Callers that want the keyboard must show it and set
     * editing again afterwards, as beginEditing and the keyboard tab do.
     */
    private void hidePanels() {
        this.fontListView.setVisibility(View.GONE);
        this.bgLayout.setVisibility(View.GONE);
        this.settingLayout.setVisibility(View.GONE);
        this.keyButton.setSelected(false);
        this.typefaceButton.setSelected(false);
        this.colorButton.setSelected(false);
        this.settingButton.setSelected(false);
        this.finishImage.setSelected(false);
        this.inputMethodManager.hideSoftInputFromWindow(this.textView.getWindowToken(), 0);
        this.editing = false;
    }

    /**
     * Affects only the four tab highlight views; the finish button has none.
     */
    private void setSelectRectVisibility(int visibility) {
        this.rootView.findViewById(R.id.image_key_select).setVisibility(visibility);
        this.rootView.findViewById(R.id.image_typeface_select).setVisibility(visibility);
        this.rootView.findViewById(R.id.image_color_select).setVisibility(visibility);
        this.rootView.findViewById(R.id.image_setting_select).setVisibility(visibility);
    }

    /**
     * Exactly one of the four tab images stays selected; the finish image is not part of this
     * group.
     */
    private void selectTab(SelectorImageView selectorImageView) {
        this.keyImage.setSelected(false);
        this.typefaceImage.setSelected(false);
        this.colorImage.setSelected(false);
        this.settingImage.setSelected(false);
        selectorImageView.setSelected(true);
    }

    public void refreshSettings() {
        this.settingView.loadShadows();
    }

    public InstaTextView getInstaTextView() {
        return this.instaTextView;
    }

    @Override
    protected void onSizeChanged(final int width, final int height, int oldWidth, int oldHeight) {
        // Only the first call records the base height, so the keyboard measurement relies on the
        // keyboard being closed when the view is first sized.
        if (this.originalHeight == 0) {
            this.originalHeight = height;
        }
        // Layout params are changed in a posted task so they take effect after the current layout
        // pass instead of inside it.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextEditView.this.inputMethodManager != null && TextEditView.this.editing && TextEditView.this.inputMethodManager.isActive()) {
                    TextEditView.this.editLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                    // Height taken by the soft keyboard
                    int keyboardHeight = TextEditView.this.originalHeight - height;
                    // Example: with a base of 1920, an open keyboard gives height 1100 and
                    // keyboardHeight 820, so the list area becomes 820 tall and fills the
                    // keyboard's place. When the keyboard closes, keyboardHeight returns to 0 and
                    // the InstaTextView is refreshed if this view is visible.
                    if (TextEditView.this.initialized && TextEditView.this.getVisibility() == View.VISIBLE && keyboardHeight == 0) {
                        TextEditView.this.refreshInstaTextView();
                    }
                    if (!TextEditView.this.initialized) {
                        TextEditView.this.initialized = true;
                    }
                    TextEditView.this.listLayout.setLayoutParams(new LinearLayout.LayoutParams(width, keyboardHeight));
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }

    public void setInstaTextView(InstaTextView instaTextView) {
        this.instaTextView = instaTextView;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            this.textView.onShow();
            refreshSettings();
        } else if (visibility == View.INVISIBLE) {
            this.textView.onHide();
            this.settingView.loadShadows();
            this.keyImage.resetState();
            this.typefaceImage.resetState();
            this.colorImage.resetState();
            this.settingImage.resetState();
            this.finishImage.resetState();
        }
    }

    public void refreshInstaTextView() {
        // Does nothing until setInstaTextView has supplied a target.
        if (this.instaTextView != null) {
            this.instaTextView.refreshView();
            this.instaTextView.invalidateView();
        }
    }

    /**
     * A null drawer is ignored. hidePanels runs before the keyboard is shown because it dismisses
     * the keyboard and clears editing, so the opposite order would leave the keyboard hidden.
     * refreshPanels needs the drawer already attached, since it reads the font index from it.
     */
    public void beginEditing(TextDrawer textDrawer) {
        if (textDrawer != null) {
            this.textView.setTextDrawer(textDrawer);
            this.textView.setFocusable(true);
            this.textView.setFocusableInTouchMode(true);
            this.textView.requestFocus();
            hidePanels();
            this.inputMethodManager.showSoftInput(this.textView, 0);
            this.editing = true;
            this.keyButton.setSelected(true);
            refreshPanels();
            if (!this.textView.isShowCaret()) {
                this.textView.setShowCaretFlag(true);
            }
            this.textView.setPaintShadowLayer(textDrawer.getShadowPosition());
            invalidate();
        }
    }

    public void endEditing(TextDrawer textDrawer) {
        // The drawer is detached from the text view before it is passed on; the finish button
        // reads it from the view first, so the argument is the drawer that was being edited.
        this.textView.setTextDrawer(null);
        hidePanels();
        if (this.instaTextView != null) {
            this.instaTextView.removeTextDrawer(textDrawer);
            this.instaTextView.refreshView();
        }
    }

    class ColorClickListener implements View.OnClickListener {
        ColorClickListener() {
        }

        @Override
        public void onClick(View view) {
            // A tap on a tab that is already open skips the panel switch but still sends the
            // tracking event. The caret is hidden while this panel replaces the keyboard.
            if (!TextEditView.this.colorButton.isSelected()) {
                TextEditView.this.hidePanels();
                TextEditView.this.bgLayout.setVisibility(View.VISIBLE);
                TextEditView.this.colorButton.setSelected(true);
                TextEditView.this.selectTab(TextEditView.this.colorImage);
                if (TextEditView.this.textView.isShowCaret()) {
                    TextEditView.this.textView.setShowCaretFlag(false);
                }
            }
            // Tracking is optional; when a tracker is set, each tap sends a TextWidget event that
            // names the button.
            if (InstaTextView.tracker != null) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("editButton", "color");
                InstaTextView.tracker.trackEvent("TextWidget", params);
            }
        }
    }

    class SettingClickListener implements View.OnClickListener {
        SettingClickListener() {
        }

        @Override
        public void onClick(View view) {
            if (!TextEditView.this.settingButton.isSelected()) {
                TextEditView.this.hidePanels();
                TextEditView.this.settingLayout.setVisibility(View.VISIBLE);
                TextEditView.this.settingButton.setSelected(true);
                TextEditView.this.selectTab(TextEditView.this.settingImage);
                if (TextEditView.this.textView.isShowCaret()) {
                    TextEditView.this.textView.setShowCaretFlag(false);
                }
            }
            if (InstaTextView.tracker != null) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("editButton", "setting");
                InstaTextView.tracker.trackEvent("TextWidget", params);
            }
        }
    }

    class FinishClickListener implements View.OnClickListener {
        FinishClickListener() {
        }

        @Override
        public void onClick(View view) {
            TextEditView.this.endEditing(TextEditView.this.textView.getTextDrawer());
        }
    }

    class TypefaceClickListener implements View.OnClickListener {
        TypefaceClickListener() {
        }

        @Override
        public void onClick(View view) {
            if (!TextEditView.this.typefaceButton.isSelected()) {
                TextEditView.this.hidePanels();
                TextEditView.this.fontListView.setVisibility(View.VISIBLE);
                TextEditView.this.typefaceButton.setSelected(true);
                TextEditView.this.selectTab(TextEditView.this.typefaceImage);
                if (TextEditView.this.textView.isShowCaret()) {
                    TextEditView.this.textView.setShowCaretFlag(false);
                }
            }
            if (InstaTextView.tracker != null) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("editButton", "Font");
                InstaTextView.tracker.trackEvent("TextWidget", params);
            }
        }
    }

    class KeyClickListener implements View.OnClickListener {
        KeyClickListener() {
        }

        @Override
        public void onClick(View view) {
            // Works like the other tabs but shows the keyboard and turns the caret back on;
            // editing is set after hidePanels because hidePanels clears it.
            if (!TextEditView.this.keyButton.isSelected()) {
                TextEditView.this.hidePanels();
                TextEditView.this.inputMethodManager.showSoftInput(TextEditView.this.textView, 0);
                TextEditView.this.editing = true;
                TextEditView.this.keyButton.setSelected(true);
                TextEditView.this.selectTab(TextEditView.this.keyImage);
                if (!TextEditView.this.textView.isShowCaret()) {
                    TextEditView.this.textView.setShowCaretFlag(true);
                }
            }
            if (InstaTextView.tracker != null) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("editButton", "key");
                InstaTextView.tracker.trackEvent("TextWidget", params);
            }
        }
    }
}
