/*
 * Receives layout elements through the PuzzleBuilder callbacks, in the order PuzzleJsonParser
 * delivers them, and assembles them into one LayoutData that getLayout returns. Every coordinate
 * is passed through ScreenScale against the screen width in pixels before it is used. Movable and
 * fixed lines are kept in two lists so that later pieces can look up their edges by name, which
 * needs the line callbacks to come before addPiece; the parser's order gives this. Each piece
 * becomes a cell view whose class depends on its ItemConfig flags, and shaped cells load their
 * outlines from SVG assets. Sticker, control and binding callbacks are accepted but do nothing
 * here.
 */
package droid.quickgrid.lib.collage.layout;

import android.content.Context;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;

import droid.quickgrid.lib.collage.ItemConfig;
import droid.quickgrid.lib.collage.PathParser;
import droid.quickgrid.lib.collage.ScreenScale;
import droid.quickgrid.lib.collage.ShapeOptions;
import droid.quickgrid.lib.collage.SvgMaskDrawer;
import droid.quickgrid.lib.collage.ClipRenderer;
import droid.quickgrid.lib.collage.element.BezierLayout;
import droid.quickgrid.lib.collage.element.CollageItemView;
import droid.quickgrid.lib.collage.element.ClipPathLayout;
import droid.quickgrid.lib.collage.element.LayoutLine;
import droid.quickgrid.lib.collage.element.PathLayout;
import droid.quickgrid.lib.collage.element.PathMask;

import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.core.graphics.util.DensityUtil;

public class JsonLayoutBuilder implements PuzzleBuilder {
	private Context context;
	/**
	 * Starts out disabled and inactive, as set in the constructor; every cell built here is added
	 * to it and is given a reference back to it.
	 */
	private LayoutData layout = new LayoutData();
	/**
	 * screenWidth converted by DensityUtil, used as the target for every scaleValue call.
	 */
	private int screenWidthPx;
	/**
	 * Both line lists stay null until the first line of that kind arrives; addPiece treats a null
	 * list as holding no lines.
	 */
	private List<LayoutLine> publicLines; // movable line
	private List<LayoutLine> privateLines; // immovable line

	/**
	 * screenWidth is taken as dp and converted once, so every later scale call uses the same pixel
	 * width.
	 */
	public JsonLayoutBuilder(Context context, int screenWidth) {
		this.context = context;
		layout.setEnabled(false);
		layout.setActive(false);
		screenWidthPx = DensityUtil.dpToPx(context, screenWidth);
	}

	@Override
	public void addImage(String name, Rect rect, String image) {
	}

	@Override
	public void addVerticalLine(String bindName, Rect rect) {
	}

	@Override
	public void addBackground(ShapeOptions extras) {
		// Besides storing the options, this sets up ScreenScale with the template's scale value.
		// The parser calls this before any line or piece, and those later callbacks scale through
		// ScreenScale.getInstance().
		layout.setExtras(extras);
		ScreenScale.create(context, extras.getScale());
	}

	@Override
	public void linkNeighbors(String bindName, List<String> left, List<String> right) {
	}

	@Override
	public void addHorizontalLine(String bindName, Rect rect) {
	}

	@Override
	public void linkOverlaps(String bindName, List<String> top, List<String> bottom) {
	}

	@Override
	public void addPiece(String name, Rect rect, ItemConfig item) {
		// rect is overwritten in place with the scaled values, and the int casts drop any
		// fraction; the parser gives each piece its own Rect.
		ScreenScale screen = ScreenScale.getInstance();
		rect.left = (int) screen.scaleValue(rect.left, screenWidthPx);
		rect.right = (int) screen.scaleValue(rect.right, screenWidthPx);
		rect.top = (int) screen.scaleValue(rect.top, screenWidthPx);
		rect.bottom = (int) screen.scaleValue(rect.bottom, screenWidthPx);
		CollageItemView cell;
		// The cell class is chosen from the item. Not selected gives a plain CollageItemView.
		// Selected with shape type special_shape gives a PathLayout, and shape gives a
		// ClipPathLayout, both with masks loaded from SVG. Any other type, null included, gives a
		// BezierLayout whose edges come from comma-separated line names.
		if (!item.isSelected()) { // normal rectangle
			cell = new CollageItemView(context);
		} else if ("special_shape".equals(item.getShapeType())) {
			// shape with special lines
			PathLayout pathLayout = new PathLayout(context);
			cell = pathLayout;
			loadSpecialShapeMasks(item, pathLayout, rect);
			cell.setName(name);
		} else if ("shape".equals(item.getShapeType())) {
			// shape
			ClipPathLayout clipPathLayout = new ClipPathLayout(context);
			cell = clipPathLayout;
			loadShapeMasks(item, clipPathLayout, rect);
			cell.setName(name);
		} else {
			// bezier area
			BezierLayout result = new BezierLayout(context);
			cell = result;
			cell.setName(name);
			// Example: an image path of "l1,l2,l3" looks up three names. Each is searched first
			// among movable lines and then among fixed lines, and names found in neither are
			// skipped, so the edge list can be shorter than the name list.
			String[] lines = item.getImagePath().split(",");
			List<LayoutLine> edges = new ArrayList<LayoutLine>();
			for (String line : lines) {
				// The probe carries only the name, with zero coordinates, and indexOf finds a list
				// entry through LayoutLine's own comparison.
				LayoutLine target = new LayoutLine(line, 0, 0, 0, 0);
				int index = publicLines == null ? -1 : publicLines.indexOf(target);
				if (index != -1) {
					// Movable lines are added as the shared instance, so every cell bounded by the
					// same movable line holds the same object, while fixed lines are cloned for
					// each cell.
					edges.add(publicLines.get(index));
				} else {
					index = privateLines == null ? -1 : privateLines.indexOf(target);
					if (index != -1) {
						edges.add(privateLines.get(index)
								.clone());
					}
				}
			}
			result.setLineList(edges);
			Map<String, String> maps = parseOrientationMap(item);
			result.setPaddingOrientation(maps);
		}
		// isHorizontal holds the template's circular flag and isHidden its mask-layout flag, as
		// the parser sets them. Both can be true for one cell, and the SvgMaskDrawer call then
		// comes second.
		if (item.isHorizontal()) {
			cell.setLayoutDraw(new ClipRenderer(cell));
		}
		if (item.isHidden()) {
			cell.setLayoutDraw(new SvgMaskDrawer(cell, item.getMaskPath()));
		}
		// The name is set again here so that the plain-rectangle branch gets one too.
		cell.setLocationRect(new RectF(rect));
		cell.setName(name);
		cell.setLayoutPuzzle(layout);
		cell.setImageExtras(item);
		layout.addCell(cell);
	}

	// Parse JSON to valid map format
	private Map<String, String> parseOrientationMap(ItemConfig item) {
		// Each entry is a string split at "-" into a key and a value, so "a-b" maps a to b. Only
		// the first two parts are used, and a later entry with the same key replaces the earlier
		// one. An entry for which getString throws is logged and skipped, and with no extra points
		// the map is empty.
		JSONArray orientations = item.getExtraPoints();
		Map<String, String> maps = new HashMap<String, String>();
		if (orientations != null) {
			int j = 0;
			while (j < orientations.length()) {
				try {
					String keyValue = orientations.getString(j);
					String kvs[] = keyValue.split("-");
					maps.put(kvs[0], kvs[1]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				j++;
			}
		}
		return maps;
	}

	@Override
	public void addSpanPiece(String bindName, Rect rect, String name) {
	}

	@Override
	public void addBaseLine(String name, Rect rect) {
		// Fixed lines are scaled the same way as pieces and kept only for lookup by BezierLayout
		// cells, which receive clones of them.
		if (privateLines == null) {
			privateLines = new ArrayList<LayoutLine>();
		}
		ScreenScale screen = ScreenScale.getInstance();
		rect.left = (int) screen.scaleValue(rect.left, screenWidthPx);
		rect.right = (int) screen.scaleValue(rect.right, screenWidthPx);
		rect.top = (int) screen.scaleValue(rect.top, screenWidthPx);
		rect.bottom = (int) screen.scaleValue(rect.bottom, screenWidthPx);
		privateLines.add(new LayoutLine(name, rect.left, rect.top, rect.right, rect.bottom));
	}

	@Override
	public void addMovableLine(String name, Rect rect, boolean axis, float min, float max) {
		// Movable lines are stored once here and handed uncloned to each Bezier cell that names
		// them.
		if (publicLines == null) {
			publicLines = new ArrayList<LayoutLine>();
		}
		// public line and private are scaled
		ScreenScale screen = ScreenScale.getInstance();
		rect.left = (int) screen.scaleValue(rect.left, screenWidthPx);
		rect.right = (int) screen.scaleValue(rect.right, screenWidthPx);
		rect.top = (int) screen.scaleValue(rect.top, screenWidthPx);
		rect.bottom = (int) screen.scaleValue(rect.bottom, screenWidthPx);
		publicLines.add(new LayoutLine(name, rect.left, rect.top, rect.right, rect.bottom));
	}

	// arbitrary shape pre-mask
	private void loadShapeMasks(ItemConfig item, ClipPathLayout layout, Rect rect) {
		// The item label must be a JSON array of objects, each with PathMaskPath naming an SVG
		// asset and an optional PathMaskGravity. For each, the d attribute of the first path
		// element is parsed into a Path and wrapped in a PathMask scaled to the screen. A failure
		// reading the asset or parsing the path skips only that mask, while a JSONException from
		// the array stops the loop and keeps the masks already added.
		try {
			String path = item.getLabel();
			JSONArray jsonMask = new JSONArray(path);
			for (int i = 0; i < jsonMask.length(); i++) {
				JSONObject jsonObject = jsonMask.getJSONObject(i);
				String svg = null;
				// The asset name is read inside the resource expression, so a missing PathMaskPath
				// is caught by the catch below and skips this entry.
				try (InputStream in = context.getAssets().open(jsonObject.getString("PathMaskPath"))) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(in);
					Element rootElement = doc.getDocumentElement();
					// Get to the first path in the svg (beneath the svg tag)
					NodeList items = rootElement.getElementsByTagName("path");
					Node pathNode = items.item(0);
					NamedNodeMap attributes = pathNode.getAttributes();
					Node nameNode = attributes.getNamedItem("d");
					svg = nameNode.getNodeValue();
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				Path end = null;
				try {
					end = new PathParser().parse(svg);
				} catch (ParseException e) {
					e.printStackTrace();
					continue;
				}
				// The ratio of the scaled value to the unscaled one gives a plain factor: if
				// scaleValue(1000) returned 750, the path would be scaled by 0.75.
				float scale = ScreenScale.getInstance().scaleValue(1000.0F) / 1000.0F;
				PathMask mask = new PathMask();
				mask.setPath(end, scale);
				// isNull also treats an explicit JSON null as absent, so a null gravity leaves the
				// mask's type unset.
				if (!jsonObject.isNull("PathMaskGravity")) {
					String choice = jsonObject.getString("PathMaskGravity");
					// Unrecognised values behave like "no_gravity". When the key is
					// absent, setGravity is never called.
					int gravity = Gravity.NO_GRAVITY;
					if ("bottom".equals(choice)) {
						gravity = Gravity.BOTTOM;
					} else if ("top".equals(choice)) {
						gravity = Gravity.TOP;
					} else if ("right".equals(choice)) {
						gravity = Gravity.RIGHT;
					} else if ("left".equals(choice)) {
						gravity = Gravity.LEFT;
					} else if ("center".equals(choice)) {
						gravity = Gravity.CENTER;
					} else if ("no_gravity".equals(choice)) {
						gravity = Gravity.NO_GRAVITY;
					}
					mask.setType(gravity);
				}
				layout.addItem(mask);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// special_shape
	private void loadSpecialShapeMasks(ItemConfig item, PathLayout layout, Rect rect) {
		// Same procedure as loadShapeMasks, but the masks go to a PathLayout. Gravity follows the
		// same string mapping, and unrecognised values give NO_GRAVITY.
		try {
			String path = item.getLabel();
			JSONArray jsonMask = new JSONArray(path);
			for (int i = 0; i < jsonMask.length(); i++) {
				JSONObject jsonObject = jsonMask.getJSONObject(i);
				String svg = null;
				try (InputStream in = context.getAssets().open(jsonObject.getString("PathMaskPath"))) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(in);
					Element rootElement = doc.getDocumentElement();
					// Get to the first path in the svg (beneath the svg tag)
					NodeList items = rootElement.getElementsByTagName("path");
					Node pathNode = items.item(0);
					NamedNodeMap attributes = pathNode.getAttributes();
					Node nameNode = attributes.getNamedItem("d");
					svg = nameNode.getNodeValue();
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				Path end = null;
				try {
					end = new PathParser().parse(svg);
				} catch (ParseException e) {
					e.printStackTrace();
					continue;
				}
				float scale = ScreenScale.getInstance().scaleValue(1000.0F) / 1000.0F;
				PathMask mask = new PathMask();
				mask.setPath(end, scale);
				if (!jsonObject.isNull("PathMaskGravity")) {
					String choice = jsonObject.getString("PathMaskGravity");
					int gravity = Gravity.NO_GRAVITY;
					if ("bottom".equals(choice)) {
						gravity = Gravity.BOTTOM;
					} else if ("top".equals(choice)) {
						gravity = Gravity.TOP;
					} else if ("right".equals(choice)) {
						gravity = Gravity.RIGHT;
					} else if ("left".equals(choice)) {
						gravity = Gravity.LEFT;
					} else if ("center".equals(choice)) {
						gravity = Gravity.CENTER;
					} else if ("no_gravity".equals(choice)) {
						gravity = Gravity.NO_GRAVITY;
					}
					mask.setType(gravity);
				}
				layout.addItem(mask);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the one LayoutData this builder fills, so calling it before parsing ends gives a
	 * partly built layout.
	 */
	public LayoutData getLayout() {
		return layout;
	}
}
