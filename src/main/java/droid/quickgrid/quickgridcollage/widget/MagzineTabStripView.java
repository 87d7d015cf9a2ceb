/*
 * Builds five equal-width text tabs labelled 1 to 5, with tab 1 highlighted at construction. A tap
 * highlights its tab, then calls the listener with its 1-based number. selectTab can be called
 * directly to move the highlight without any callback. The highlight is the only state kept: each
 * tab's selected flag, text colour and background.
 */
package droid.quickgrid.quickgridcollage.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;

/**
 * Row of tabs "1" to "5", one per number of pictures in a magazine. A tap selects the tab and
 * reports it; selectTab only moves the highlight.
 */
public class MagzineTabStripView extends LinearLayout {
    /**
     * tabs[i] holds the tab numbered i + 1.
     */
    private static final int TAB_COUNT = 5;
    private TextView[] tabs = new TextView[TAB_COUNT];
    private TabSelectListener listener;

    public MagzineTabStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < TAB_COUNT; i++) {
            // 1-based tab number captured by this tab's click listener.
            final int tab = i + 1;
            TextView tabView = new TextView(context);
            tabView.setText(String.valueOf(tab));
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextSize(16);
            tabView.setTypeface(CollageQuickApplication.gothamFont);
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab);
                    if (listener != null) {
                        listener.onTabSelected(tab);
                    }
                }
            });
            // Zero width with weight 1 splits the row evenly among the five tabs.
            addView(tabView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs[i] = tabView;
        }
        // No listener can exist yet, so this first highlight reports nothing.
        selectTab(1);
    }

    public void setListener(TabSelectListener listener) {
        this.listener = listener;
    }

    /**
     * tab is 1-based.
     */
    public void selectTab(int tab) {
        for (int i = 0; i < TAB_COUNT; i++) {
            // A number outside 1..5 matches no index, so every tab is then shown unselected.
            boolean selected = i == tab - 1;
            tabs[i].setSelected(selected);
            tabs[i].setTextColor(selected ? Color.WHITE : Color.parseColor("#9e9e9e"));
            tabs[i].setBackgroundColor(selected ? Color.parseColor("#8cc943") : Color.TRANSPARENT);
        }
    }

    public interface TabSelectListener {
        void onTabSelected(int tab);
    }
}
