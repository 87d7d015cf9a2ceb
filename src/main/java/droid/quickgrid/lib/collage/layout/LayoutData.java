/*
 * Holds everything one collage template produces: the cells, lines and other element lists, the
 * background options and flags, and a link to the CollageView it is shown in. The add methods
 * append to lists created with the object and ignore null. The getters hand out those same lists,
 * so changes made through them are seen by every holder.
 */
package droid.quickgrid.lib.collage.layout;

import droid.quickgrid.lib.collage.CollageView;
import droid.quickgrid.lib.collage.ShapeOptions;
import droid.quickgrid.lib.collage.element.CollageItemView;
import droid.quickgrid.lib.collage.element.GroupItem;
import droid.quickgrid.lib.collage.element.HorizontalLine;
import droid.quickgrid.lib.collage.element.ImageItem;
import droid.quickgrid.lib.collage.element.LayoutLine;
import droid.quickgrid.lib.collage.element.LineItem;

import java.util.ArrayList;
import java.util.List;

public class LayoutData {
	private float scale;
	private String imageName;
	private ShapeOptions extras;
	private List<HorizontalLine> horizontalLines = new ArrayList<HorizontalLine>();
	private List<CollageItemView> cells = new ArrayList<CollageItemView>();
	private List<LayoutLine> lines = new ArrayList<LayoutLine>();
	private List<ImageItem> stickers = new ArrayList<ImageItem>();
	private List<LineItem> controls = new ArrayList<LineItem>();
	private List<GroupItem> bindings = new ArrayList<GroupItem>();
	/**
	 * Both flags start true; JsonLayoutBuilder turns them off when it creates its layout.
	 */
	private boolean active = true;
	private boolean enabled = true;
	private CollageView collageView;

	public LayoutData() {
	}

	public void addHorizontalLine(HorizontalLine line) {
		if (line != null) {
			horizontalLines.add(line);
		}
	}

	public void addCell(CollageItemView cell) {
		if (cell != null) {
			cells.add(cell);
		}
	}

	public void addLine(LayoutLine line) {
		if (line != null) {
			lines.add(line);
		}
	}

	public void addSticker(ImageItem sticker) {
		if (sticker != null) {
			stickers.add(sticker);
		}
	}

	public void addControl(LineItem control) {
		if (control != null) {
			controls.add(control);
		}
	}

	public void addBinding(GroupItem binding) {
		if (binding != null) {
			bindings.add(binding);
		}
	}

	public List<HorizontalLine> getHorizontalLines() {
		return horizontalLines;
	}

	public List<CollageItemView> getCells() {
		return cells;
	}

	public List<LayoutLine> getLines() {
		return lines;
	}

	public float getScale() {
		return scale;
	}

	public String getImageName() {
		return imageName;
	}

	public ShapeOptions getExtras() {
		return extras;
	}

	public List<ImageItem> getStickers() {
		return stickers;
	}

	public List<LineItem> getControls() {
		return controls;
	}

	public List<GroupItem> getBindings() {
		return bindings;
	}

	/**
	 * Only the active flag is read and written under the object's lock; the other fields are not
	 * synchronized.
	 */
	public synchronized boolean isActive() {
		return active;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public synchronized void setActive(boolean active) {
		this.active = active;
	}

	public void setCollageView(CollageView collageView) {
		this.collageView = collageView;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setExtras(ShapeOptions extras) {
		this.extras = extras;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * setCollageView must have been called first, since the exported item is passed straight to
	 * that view. The bitmap is cleared only after the export, so the export sees the cell with its
	 * image still set.
	 */
	public void releaseCell(CollageItemView cell) {
		collageView.setSwapLayout(cell.exportItem());
		cell.setImageBitmap(null);
	}
}
