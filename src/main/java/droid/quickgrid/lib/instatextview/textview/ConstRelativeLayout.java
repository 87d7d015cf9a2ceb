/*
 * Keeps its height fixed at the first non-zero height it is given, and follows only the width on
 * later size changes.
 */
package droid.quickgrid.lib.instatextview.textview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class ConstRelativeLayout extends RelativeLayout
{
    /**
     * 0 means not yet captured; a change reporting h = 0 leaves it at 0, so the next change
     * captures it instead.
     */
    private int pinnedHeight = 0; 
    private Handler handler = new Handler();

    public ConstRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public int getPinnedHeight()
    {
        return pinnedHeight;
    }

    @Override
    protected void onSizeChanged(final int w, int h, int oldw, int oldh)
    {
        if (this.pinnedHeight == 0)
            this.pinnedHeight = h;
        // Posted to the handler rather than run inline, so the new layout params are set after
        // this size callback returns: the width follows w and the height stays pinned.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                ConstRelativeLayout.this.setLayoutParams(new FrameLayout.LayoutParams(w, ConstRelativeLayout.this.pinnedHeight));
            }
        });
    }
}
