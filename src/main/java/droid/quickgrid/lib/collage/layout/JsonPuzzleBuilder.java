/*
 * Builds a LayoutData collage layout from a series of builder calls, turning each call into a
 * layout element and registering it with one shared layout object. addBackground creates the
 * ScreenScale instance that every other add method reads through getInstance to convert design
 * coordinates into screen values, so it is expected first. Base and movable lines are kept in
 * their own lists as they arrive, and pieces, span pieces and line handlers added later look them
 * up by name, so lines must be added before the items that name them. Likewise, the link methods
 * only connect items that have already been added. Each piece also lowers minSize, which getPuzzle
 * writes onto the layout as its scale before returning it.
 */
package droid.quickgrid.lib.collage.layout;

import android.content.Context;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;

import droid.quickgrid.lib.collage.ClipRenderer;
import droid.quickgrid.lib.collage.ItemConfig;
import droid.quickgrid.lib.collage.PathParser;
import droid.quickgrid.lib.collage.ScreenScale;
import droid.quickgrid.lib.collage.ShapeOptions;
import droid.quickgrid.lib.collage.SvgMaskDrawer;
import droid.quickgrid.lib.collage.element.BezierLayout;
import droid.quickgrid.lib.collage.element.ClipPathLayout;
import droid.quickgrid.lib.collage.element.CollageItemView;
import droid.quickgrid.lib.collage.element.GroupItem;
import droid.quickgrid.lib.collage.element.HorizontalLine;
import droid.quickgrid.lib.collage.element.ImageItem;
import droid.quickgrid.lib.collage.element.LayoutLine;
import droid.quickgrid.lib.collage.element.LayoutListener;
import droid.quickgrid.lib.collage.element.LineHandler;
import droid.quickgrid.lib.collage.element.LineItem;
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
import org.w3c.dom.Node;

public class JsonPuzzleBuilder implements PuzzleBuilder {

    private Context context;
    /**
     * The single layout object that every add and link method writes into; getPuzzle returns this
     * same instance.
     */
    private LayoutData puzzle;
    /**
     * Lines registered by addBaseLine, in arrival order; the list stays null until the first such
     * call, and lookups from it hand out clones.
     */
    private List<LayoutLine> baseLines;
    /**
     * Lines registered by addMovableLine; lookups hand out these same instances, so every cell,
     * handler and span piece that names one movable line shares it. The list stays null until the
     * first movable line is added.
     */
    private List<LayoutLine> extraLines;
    /**
     * Smallest unscaled width or height seen across all pieces; it starts from the design width,
     * so a layout with no pieces keeps that value.
     */
    private float minSize = ScreenScale.designWidth;

    public JsonPuzzleBuilder(Context context) {
        this.context = context;
        puzzle = new LayoutData();
    }

    /**
     * Turns the item's points array into line handlers for a Bezier cell, and gives an empty list
     * when the array is null. Each point object names a movable line that must already be in
     * extraLines. A JSONException on one point drops only that handler, and the loop goes on with
     * the next.
     */
    private List<LineHandler> parseHandlers(BezierLayout bezierLayout, ItemConfig item) {
        JSONArray jsonPoints = item.getPoints();
        List<LineHandler> handlers = new ArrayList<>();
        if (jsonPoints != null) {
            ScreenScale screenScale = ScreenScale.getInstance();
            for (int i = 0; i < jsonPoints.length(); i++) {
                try {
                    LineHandler handler = new LineHandler();
                    handler.setLayout(bezierLayout);
                    JSONObject jsonPoint = jsonPoints.getJSONObject(i);
                    String line_name = jsonPoint.getString("name");
                    // This probe line carries only the name and is matched through
                    // LayoutLine.equals to find the registered movable line.
                    int index = extraLines.indexOf(new LayoutLine(line_name, 0, 0, 0, 0));
                    handler.setLine(extraLines.get(index));
                    if (!jsonPoint.isNull("limit"))
                        handler.setLimit((int) screenScale.scaleValue(Integer.valueOf(jsonPoint.getString("limit"))));
                    // Both limit keys go through setLimit. When a point has both, limit_y is
                    // applied second, so its value wins and the handler is flagged as limited on
                    // Y.
                    if (!jsonPoint.isNull("limit_y")) {
                        handler.setLimit((int) screenScale.scaleValue(Integer.valueOf(jsonPoint.getString("limit_y"))));
                        handler.setLimitOnY(true);
                    }
                    // Only "add" and "del" set an action; any other string leaves the handler's
                    // greater-than action untouched. The same holds for the less-than and padding
                    // blocks below.
                    if (!jsonPoint.isNull("greater_than")) {
                        String strHandler = jsonPoint.getString("greater_than");
                        if ("add".equals(strHandler)) handler.setGreaterThanAction(LineHandler.HandlerAction.ADD);
                        else if ("del".equals(strHandler)) handler.setGreaterThanAction(LineHandler.HandlerAction.DEL);
                    }
                    if (!jsonPoint.isNull("less_than")) {
                        String strHandler = jsonPoint.getString("less_than");
                        if ("add".equals(strHandler)) handler.setLessThanAction(LineHandler.HandlerAction.ADD);
                        else if ("del".equals(strHandler)) handler.setLessThanAction(LineHandler.HandlerAction.DEL);
                    }
                    if (!jsonPoint.isNull("padding_change")) {
                        String strHandler = jsonPoint.getString("padding_change");
                        if ("add".equals(strHandler)) handler.setPaddingChangeAction(LineHandler.HandlerAction.ADD);
                        else if ("del".equals(strHandler)) handler.setPaddingChangeAction(LineHandler.HandlerAction.DEL);
                    }

                    // Each add_lines entry names a base line, which is cloned. It also names a
                    // previous line, resolved first among the movable lines (the shared instance)
                    // and then among the base lines (a clone).
                    if (!jsonPoint.isNull("add_lines")) {
                        JSONArray lines = jsonPoint.getJSONArray("add_lines");
                        List<LayoutLine> layoutLines = new ArrayList<>();
                        for (int j = 0; j < lines.length(); j++) {
                            LayoutLine line = null;
                            JSONObject pointLine = lines.getJSONObject(j);

                            line = baseLines.get(baseLines.indexOf(new LayoutLine(pointLine.getString("name"), 0, 0, 0, 0))).clone();

                            // a line is only added when its previous line is known
                            LayoutLine previousLine = null;
                            int previous = extraLines.indexOf(new LayoutLine(pointLine.getString("previous"), 0, 0, 0, 0));
                            if (previous != -1) {
                                previousLine = extraLines.get(previous);
                                line.setPreviousLine(previousLine);
                                layoutLines.add(line);
                            } else {
                                previous = baseLines.indexOf(new LayoutLine(pointLine.getString("previous"), 0, 0, 0, 0));
                                if (previous != -1) {
                                    previousLine = baseLines.get(previous).clone();
                                    line.setPreviousLine(previousLine);
                                    layoutLines.add(line);
                                }
                            }

                        }
                        handler.setAddLines(layoutLines);
                    }
                    // The handler is kept even when add_lines is absent or every entry in it was
                    // dropped.
                    handlers.add(handler);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return handlers;
    }

    /**
     * Maps each extra-point string written as "key-value" to a key/value pair; for example,
     * "left-top" maps left to top. Only the first two dash-separated parts are used, and a
     * repeated key keeps the last value put.
     */
    private Map<String, String> parsePaddingOrientation(ItemConfig item) {
        JSONArray jsonPoints = item.getExtraPoints();
        Map<String, String> paddingMap = new HashMap<>();
        if (jsonPoints != null) {
            for (int i = 0; i < jsonPoints.length(); i++) {
                try {
                    String strPaddingOrientation = jsonPoints.getString(i);
                    String[] s = strPaddingOrientation.split("-");
                    paddingMap.put(s[0], s[1]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return paddingMap;
    }

    /**
     * Adds one PathMask per entry of the item's label, which must hold a JSON array of objects.
     * Each entry names an asset file whose first path element's d attribute is parsed into a Path.
     * A failure to open, read or parse that file skips only that entry, while a JSONException
     * outside it stops all remaining entries.
     */
    private void applyShapeMasks(ItemConfig item, ClipPathLayout clipPathLayout, Rect locationRect) {
        try {
            JSONArray shape_masks = new JSONArray(item.getLabel());
            for (int i = 0; i < shape_masks.length(); i++) {
                JSONObject json_item = shape_masks.getJSONObject(i);
                String value = null;
                // The asset name is read inside the resource header, so a missing PathMaskPath key
                // also lands in the catch below and skips just this entry.
                try (InputStream in = context.getAssets().open(json_item.getString("PathMaskPath"))) {
                    DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    Document dom = docBuilder.parse(in);
                    Element rootElement = dom.getDocumentElement();
                    // Only the first path element of the document is read; any further paths in
                    // the file are ignored.
                    Node aPath = rootElement.getElementsByTagName("path").item(0);
                    value = aPath.getAttributes().getNamedItem("d").getNodeValue();
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                Path path = null;
                try {
                    path = new PathParser().parse(value);
                } catch (ParseException e) {
                    e.printStackTrace();
                    continue;
                }
                // The factor passed to setPath is found by scaling 1000 and dividing back: if
                // ScreenScale maps 1000 to 750, the factor is 0.75.
                float scale = ScreenScale.getInstance().scaleValue(1000) / 1000f;
                PathMask pathMask = new PathMask();
                pathMask.setPath(path, scale);

                if (!json_item.isNull("PathMaskGravity")) {
                    // An unrecognised gravity name behaves like "no_gravity".
                    int gravity = Gravity.NO_GRAVITY;
                    String g_str = json_item.getString("PathMaskGravity");
                    if ("bottom".equals(g_str)) gravity = Gravity.BOTTOM;
                    else if ("top".equals(g_str)) gravity = Gravity.TOP;
                    else if ("right".equals(g_str)) gravity = Gravity.RIGHT;
                    else if ("left".equals(g_str)) gravity = Gravity.LEFT;
                    else if ("center".equals(g_str)) gravity = Gravity.CENTER;
                    else if ("no_gravity".equals(g_str)) gravity = Gravity.NO_GRAVITY;
                    pathMask.setType(gravity);
                }
                clipPathLayout.addItem(pathMask);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads masks the same way as applyShapeMasks, step for step, but adds them to the PathLayout
     * built for the special_shape type.
     */
    private void applySpecialShapeMasks(ItemConfig item, PathLayout pathLayout, Rect locationRect) {
        try {
            JSONArray shape_masks = new JSONArray(item.getLabel());
            for (int i = 0; i < shape_masks.length(); i++) {
                JSONObject json_item = shape_masks.getJSONObject(i);
                String value = null;
                try (InputStream in = context.getAssets().open(json_item.getString("PathMaskPath"))) {
                    DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    Document dom = docBuilder.parse(in);
                    Element rootElement = dom.getDocumentElement();
                    Node aPath = rootElement.getElementsByTagName("path").item(0);
                    value = aPath.getAttributes().getNamedItem("d").getNodeValue();
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                Path path = null;
                try {
                    path = new PathParser().parse(value);
                } catch (ParseException e) {
                    e.printStackTrace();
                    continue;
                }
                float scale = ScreenScale.getInstance().scaleValue(1000) / 1000f;
                PathMask pathMask = new PathMask();
                pathMask.setPath(path, scale);

                if (!json_item.isNull("PathMaskGravity")) {
                    int gravity = Gravity.NO_GRAVITY;
                    String g_str = json_item.getString("PathMaskGravity");
                    if ("bottom".equals(g_str)) gravity = Gravity.BOTTOM;
                    else if ("top".equals(g_str)) gravity = Gravity.TOP;
                    else if ("right".equals(g_str)) gravity = Gravity.RIGHT;
                    else if ("left".equals(g_str)) gravity = Gravity.LEFT;
                    else if ("center".equals(g_str)) gravity = Gravity.CENTER;
                    else if ("no_gravity".equals(g_str)) gravity = Gravity.NO_GRAVITY;
                    pathMask.setType(gravity);
                }
                pathLayout.addItem(pathMask);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers an image sticker, loaded from filename, at the scaled rectangle.
     */
    @Override
    public void addImage(String name, Rect locationRect, String filename) {
        ScreenScale screenScale = ScreenScale.getInstance();
        // Scales the caller's Rect in place, so the passed Rect holds screen values after the
        // call; the RectF below is built from these scaled values.
        locationRect.left = (int) screenScale.scaleValue(locationRect.left);
        locationRect.right = (int) screenScale.scaleValue(locationRect.right);
        locationRect.top = (int) screenScale.scaleValue(locationRect.top);
        locationRect.bottom = (int) screenScale.scaleValue(locationRect.bottom);

        ImageItem imageItem = new ImageItem(context);
        imageItem.setName(name);
        imageItem.setImagePathFile(filename);
        imageItem.setLocationRect(new RectF(locationRect));
        puzzle.addSticker(imageItem);
    }

    /**
     * Stores the shape options on the layout and creates the ScreenScale instance from their
     * scale; later add calls convert their coordinates with that instance.
     */
    @Override
    public void addBackground(ShapeOptions shapeOptions) {
        puzzle.setExtras(shapeOptions);
        ScreenScale.create(context, shapeOptions.getScale());
    }

    @Override
    public void addVerticalLine(String name, Rect locationRect) {
        ScreenScale screenScale = ScreenScale.getInstance();
        // Widens the binding by 36 design units on each side before scaling. A line with left and
        // right both at 100 therefore gets a band from 64 to 136, 72 units wide.
        locationRect.left = (int) screenScale.scaleValue(locationRect.left - 36);
        locationRect.right = (int) screenScale.scaleValue(locationRect.right + 36);
        locationRect.top = (int) screenScale.scaleValue(locationRect.top);
        locationRect.bottom = (int) screenScale.scaleValue(locationRect.bottom);

        GroupItem groupItem = new GroupItem();
        groupItem.setName(name);
        groupItem.setLocationRect(new RectF(locationRect));
        // Registered as a binding, which linkNeighbors searches by name.
        puzzle.addBinding(groupItem);
    }

    /**
     * Connects the binding called name to every cell, horizontal line or binding whose name
     * appears in left (as neighbours before) or in right (as neighbours after). Matching is by
     * name across all three lists, so a name shared by several items links each of them. Names not
     * yet added are skipped, and a binding name with no match does nothing.
     */
    @Override
    public void linkNeighbors(String name, List<String> left, List<String> right) {

        for (LayoutListener groupItem : puzzle.getBindings()) {
            if (groupItem.getName().equals(name)) {

                for (String leftName : left) {
                    for (LayoutListener layoutListener : puzzle.getCells()) {
                        if (layoutListener.getName().equals(leftName)) {
                            groupItem.addNeighbourBefore(layoutListener);
                        }
                    }
                    for (LayoutListener layoutListener : puzzle.getHorizontalLines()) {
                        if (layoutListener.getName().equals(leftName)) {
                            groupItem.addNeighbourBefore(layoutListener);
                        }
                    }
                    for (LayoutListener layoutListener : puzzle.getBindings()) {
                        if (layoutListener.getName().equals(leftName)) {
                            groupItem.addNeighbourBefore(layoutListener);
                        }
                    }
                }
                for (String rightName : right) {
                    for (LayoutListener layoutListener : puzzle.getCells()) {
                        if (layoutListener.getName().equals(rightName)) {
                            groupItem.addNeighbourAfter(layoutListener);
                        }
                    }
                    for (LayoutListener layoutListener : puzzle.getHorizontalLines()) {
                        if (layoutListener.getName().equals(rightName)) {
                            groupItem.addNeighbourAfter(layoutListener);
                        }
                    }
                    for (LayoutListener layoutListener : puzzle.getBindings()) {
                        if (layoutListener.getName().equals(rightName)) {
                            groupItem.addNeighbourAfter(layoutListener);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void addHorizontalLine(String name, Rect locationRect) {
        ScreenScale screenScale = ScreenScale.getInstance();
        locationRect.left = (int) screenScale.scaleValue(locationRect.left);
        locationRect.right = (int) screenScale.scaleValue(locationRect.right);
        // Grows the band by 36 design units above and below before scaling, the vertical
        // counterpart of the widening in addVerticalLine.
        locationRect.top = (int) screenScale.scaleValue(locationRect.top - 36);
        locationRect.bottom = (int) screenScale.scaleValue(locationRect.bottom + 36);

        HorizontalLine horizontalLine = new HorizontalLine();
        horizontalLine.setItemName(name);
        horizontalLine.setLocationRect(new RectF(locationRect));
        // linkOverlaps finds horizontal lines here by name.
        puzzle.addHorizontalLine(horizontalLine);
    }

    /**
     * Links the same way as linkNeighbors, but starts from the horizontal line called name. Top
     * names become neighbours before and bottom names become neighbours after; both are searched
     * among cells, bindings and horizontal lines.
     */
    @Override
    public void linkOverlaps(String name, List<String> top, List<String> bottom) {
        for (LayoutListener line : puzzle.getHorizontalLines()) {
            if (line.getName().equals(name)) {
                for (String topName : top) {
                    for (LayoutListener layoutListener : puzzle.getCells()) {
                        if (layoutListener.getName().equals(topName)) {
                            line.addNeighbourBefore(layoutListener);
                        }
                    }
                    for (LayoutListener layoutListener : puzzle.getBindings()) {
                        if (layoutListener.getName().equals(topName)) {
                            line.addNeighbourBefore(layoutListener);
                        }
                    }
                    for (LayoutListener layoutListener : puzzle.getHorizontalLines()) {
                        if (layoutListener.getName().equals(topName)) {
                            line.addNeighbourBefore(layoutListener);
                        }
                    }
                }
                for (String bottomName : bottom) {
                    for (LayoutListener layoutListener : puzzle.getCells()) {
                        if (layoutListener.getName().equals(bottomName)) {
                            line.addNeighbourAfter(layoutListener);
                        }
                    }
                    for (LayoutListener layoutListener : puzzle.getBindings()) {
                        if (layoutListener.getName().equals(bottomName)) {
                            line.addNeighbourAfter(layoutListener);
                        }
                    }
                    for (LayoutListener layoutListener : puzzle.getHorizontalLines()) {
                        if (layoutListener.getName().equals(bottomName)) {
                            line.addNeighbourAfter(layoutListener);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void addPiece(String name, Rect locationRect, ItemConfig item) {
        ScreenScale screenScale = ScreenScale.getInstance();

        // minSize is taken from the unscaled rectangle, before the scaling below, so it stays in
        // design units. For example, pieces of 300x500 and 400x200 leave it at 200 when the design
        // width is larger.
        minSize = Math.min(locationRect.width(), minSize);
        minSize = Math.min(locationRect.height(), minSize);

        locationRect.left = (int) screenScale.scaleValue(locationRect.left);
        locationRect.right = (int) screenScale.scaleValue(locationRect.right);
        locationRect.top = (int) screenScale.scaleValue(locationRect.top);
        locationRect.bottom = (int) screenScale.scaleValue(locationRect.bottom);

        // Unselected items get a plain CollageItemView. Selected ones choose their view from the
        // shape type, and any type other than special_shape or shape builds a BezierLayout.
        CollageItemView collageItemView = null;
        if (!item.isSelected()) {
            collageItemView = new CollageItemView(context);
        } else {
            if ("special_shape".equals(item.getShapeType())) {
                collageItemView = new PathLayout(context);
                applySpecialShapeMasks(item, (PathLayout) collageItemView, locationRect);
                collageItemView.setName(name);
            } else if ("shape".equals(item.getShapeType())) {
                collageItemView = new ClipPathLayout(context);
                collageItemView.setName(name);
                applyShapeMasks(item, (ClipPathLayout) collageItemView, locationRect);
            } else {
                collageItemView = new BezierLayout(context);
                collageItemView.setName(name);
                // The image path holds comma-separated line names. Each is looked up first among
                // the movable lines (the shared instance) and then among the base lines (a clone),
                // and a name found in neither is left out. Either list may still be null here,
                // which counts as not found.
                String[] paths = item.getImagePath().split(",");

                List<LayoutLine> layoutLines = new ArrayList<>();
                for (String path : paths) {
                    LayoutLine line = new LayoutLine(path, 0, 0, 0, 0);
                    int index = extraLines == null ? -1 : extraLines.indexOf(line);
                    if (index != -1) {
                        layoutLines.add(extraLines.get(index));
                    } else {
                        index = baseLines == null ? -1 : baseLines.indexOf(line);
                        if (index != -1) {
                            layoutLines.add(baseLines.get(index).clone());
                        }
                    }

                }
                // When the item has points, at least one movable line must have been added
                // beforehand, since parseHandlers reads extraLines without a null check.
                List<LineHandler> lineHandlers = parseHandlers((BezierLayout) collageItemView, item);
                ((BezierLayout) collageItemView).setLineList(layoutLines);
                ((BezierLayout) collageItemView).setHandlers(lineHandlers);

                Map<String, String> orientationMap = parsePaddingOrientation(item);
                ((BezierLayout) collageItemView).setPaddingOrientation(orientationMap);
            }
        }
        // If both flags are set, the SvgMaskDrawer is set after the ClipRenderer.
        if (item.isHorizontal()) collageItemView.setLayoutDraw(new ClipRenderer(collageItemView));
        if (item.isHidden()) collageItemView.setLayoutDraw(new SvgMaskDrawer(collageItemView, item.getMaskPath()));

        collageItemView.setLocationRect(new RectF(locationRect));
        // The name is set again here because the plain CollageItemView branch never sets it.
        collageItemView.setName(name);
        // The cell keeps a reference to the shared layout it is added to.
        collageItemView.setLayoutPuzzle(puzzle);
        collageItemView.setImageExtras(item);
        puzzle.addCell(collageItemView);
    }

    /**
     * Adds a control bound to a movable line; lineName must match a line already added through
     * addMovableLine.
     */
    @Override
    public void addSpanPiece(String name, Rect locationRect, String lineName) {
        ScreenScale screenScale = ScreenScale.getInstance();
        locationRect.left = (int) screenScale.scaleValue(locationRect.left);
        locationRect.right = (int) screenScale.scaleValue(locationRect.right);
        locationRect.top = (int) screenScale.scaleValue(locationRect.top);
        locationRect.bottom = (int) screenScale.scaleValue(locationRect.bottom);

        LineItem lineItem = new LineItem(context);
        lineItem.setName(name);
        lineItem.setLocationRect(new RectF(locationRect));
        LayoutLine line = new LayoutLine(lineName, 0, 0, 0, 0);
        lineItem.setLine(extraLines.get(extraLines.indexOf(line)));

        puzzle.addControl(lineItem);
    }

    /**
     * Records a fixed line both in baseLines, for later lookups by name, and in the layout's line
     * list. Unlike movable lines, it gets no borders and is not marked public.
     */
    @Override
    public void addBaseLine(String name, Rect locationRect) {
        if (baseLines == null) baseLines = new ArrayList<>();

        ScreenScale screenScale = ScreenScale.getInstance();
        locationRect.left = (int) screenScale.scaleValue(locationRect.left);
        locationRect.right = (int) screenScale.scaleValue(locationRect.right);
        locationRect.top = (int) screenScale.scaleValue(locationRect.top);
        locationRect.bottom = (int) screenScale.scaleValue(locationRect.bottom);
        // Coordinates are stored already scaled, so the handlers and cells that receive this line
        // see screen positions.
        LayoutLine line = new LayoutLine(name, locationRect.left, locationRect.top, locationRect.right, locationRect.bottom);
        baseLines.add(line);
        puzzle.addLine(line);
    }

    /**
     * Records a movable line and shares it with the layout. Its top and bottom arguments are
     * scaled into the minimum and maximum border, and isY is passed on as the border axis flag.
     */
    @Override
    public void addMovableLine(String name, Rect locationRect, boolean isY, float top, float bottom) {
        if (extraLines == null) extraLines = new ArrayList<>();

        ScreenScale screenScale = ScreenScale.getInstance();
        locationRect.left = (int) screenScale.scaleValue(locationRect.left);
        locationRect.right = (int) screenScale.scaleValue(locationRect.right);
        locationRect.top = (int) screenScale.scaleValue(locationRect.top);
        locationRect.bottom = (int) screenScale.scaleValue(locationRect.bottom);
        LayoutLine line = new LayoutLine(name, locationRect.left, locationRect.top, locationRect.right, locationRect.bottom);
        line.setPublic(true);
        line.setBorderFromY(isY);
        line.setMinBorder(screenScale.scaleValue(top));
        line.setMaxBorder(screenScale.scaleValue(bottom));
        extraLines.add(line);
        puzzle.addLine(line);
    }

    /**
     * Writes the current minSize as the layout's scale on every call. Calling this before all
     * pieces are added can therefore give a larger scale than calling it afterwards.
     */
    public LayoutData getPuzzle() {
        puzzle.setScale(minSize);
        return puzzle;
    }
}
