package droid.quickgrid.quickgridcollage.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import droid.quickgrid.quickgridcollage.R;

/**
 * Tool bar with one back button, shown while a sub-list of a panel is open. A tap reports onBack.
 */
public class BackSuperiorMenuView extends FrameLayout {

    public interface OnBackMenuBarListener {
        void onBack();
    }

    private OnBackMenuBarListener listener;

    public BackSuperiorMenuView(Context context) {
        super(context);
        // The hosts add it without params; it covers the whole tool bar it is added to.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_back_superior_menu, this, true);
        findViewById(R.id.btn_back_menu).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBack();
                }
            }
        });
    }

    public void setOnBackMenuBarListener(OnBackMenuBarListener listener) {
        this.listener = listener;
    }
}
