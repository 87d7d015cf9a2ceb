/*
 * A Layer that carries one boolean flag, false until set; the type goes straight to Layer's
 * constructor.
 */
package droid.quickgrid.quickgridcollage.widget;

import app.image.base.Layer;

public class FlaggedItem extends Layer {
    private boolean flagged;

    public FlaggedItem(int type) {
        super(type);
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }
}
