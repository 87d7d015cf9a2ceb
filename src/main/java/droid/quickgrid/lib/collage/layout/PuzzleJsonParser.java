/*
 * Walks a template JSON object and reports each element to a PuzzleBuilder, which decides what to
 * build. Everything is read from the data object in a fixed order: background options, movable
 * lines, fixed lines, the rect pieces, and then stickers, controls and bindings. Builders that
 * resolve piece edges by line name rely on lines arriving before pieces. Optional keys fall back
 * to defaults when missing or null, while required ones such as name, position and rect throw, and
 * any JSONException is logged and ends the walk without undoing callbacks already made.
 */
package droid.quickgrid.lib.collage.layout;

import android.graphics.Rect;

import droid.quickgrid.lib.collage.ItemConfig;
import droid.quickgrid.lib.collage.ShapeOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PuzzleJsonParser {

	public void parseLayout(JSONObject jsonObject, PuzzleBuilder layout) {
		// 获得大模板的数据
		try {
			// The template's fields sit under a data key; the parameter is reassigned so every
			// later read uses that inner object.
			jsonObject = jsonObject.getJSONObject("data");
			// Without puzzle_extras the builder still gets a background call, with default options
			// and hidden set to false, so addBackground is reached in both branches.
			if (jsonObject.isNull("puzzle_extras")) {
				ShapeOptions options = new ShapeOptions();
				options.setHidden(false);
				layout.addBackground(options);
			} else {
				JSONObject sdObject = jsonObject.getJSONObject("puzzle_extras");

				boolean blur_background = false;
				if (!sdObject.isNull("blur_background")) {
					blur_background = sdObject.getBoolean("blur_background");
				}
				int blur_image_number = 0;
				if (!sdObject.isNull("blur_image_number")) {
					blur_image_number = sdObject.getInt("blur_image_number");
				}
				boolean circular = false;
				if (!sdObject.isNull("circular")) {
					circular = sdObject.getBoolean("circular");
				}
				boolean isImageBackground = false;
				if (!sdObject.isNull("isImageBackground")) {
					isImageBackground = sdObject
							.getBoolean("isImageBackground");
				}
				String imageName = "";
				if (!sdObject.isNull("imageName")) {
					imageName = sdObject.getString("imageName");
				}
				boolean shadowSelected = false;
				if (!sdObject.isNull("shadowSelected")) {
					shadowSelected = sdObject.getBoolean("shadowSelected");
				}
				boolean isMaskImage = false;
				if (!sdObject.isNull("isMaskImage")) {
					isMaskImage = sdObject.getBoolean("isMaskImage");
				}
				String maskImagePath = "";
				if (isMaskImage && !sdObject.isNull("maskImagePath")) {
					maskImagePath = sdObject.getString("maskImagePath");
				}
				boolean isoverlap = false;
				if (!sdObject.isNull("isoverlap")) {
					isoverlap = sdObject.getBoolean("isoverlap");
				}
				double scaleWH = 1;
				if (!sdObject.isNull("scaleWH")) {
					scaleWH = sdObject.getDouble("scaleWH");
				}
				// The JSON keys map to differently named options: blur_background to bordered,
				// blur_image_number to index, circular to smooth, isImageBackground to filled,
				// isMaskImage to clipped, shadowSelected to hidden, isoverlap to snap and scaleWH
				// to scale, which defaults to 1.
				ShapeOptions options = new ShapeOptions();
				options.setBordered(blur_background);
				options.setIndex(blur_image_number);
				options.setSmooth(circular);
				options.setFilled(isImageBackground);
				options.setClipped(isMaskImage);
				options.setHidden(shadowSelected);
				options.setSnap(isoverlap);
				options.setScale((float) scaleWH);
				// The image name and mask path are passed on only when their flags are true;
				// otherwise setName and setLabel are not called.
				if (isImageBackground) {
					options.setName(imageName);
				}
				if (isMaskImage) {
					options.setLabel(maskImagePath);
				}
				layout.addBackground(options);
			}
			// 将楞线抽取出来，一并存放

			if (!jsonObject.isNull("public_lines")) {
				// Each movable line gives a name, a position and optional border settings;
				// position holds left, top, right and bottom.
				JSONArray linesArray = jsonObject.getJSONArray("public_lines");
				for (int i = 0; i < linesArray.length(); i++) {
					JSONObject squareObject = linesArray.getJSONObject(i);
					String name = squareObject.getString("name");
					JSONArray positionArray = squareObject
							.getJSONArray("position");
					// Position entries fill the slots in order, and with fewer than four entries
					// the rest stay 0: [0, 100, 720] gives Rect(0, 100, 720, 0).
					int position[] = new int[4];
					for (int j = 0; j < positionArray.length(); j++) {
						position[j] = positionArray.getInt(j);
					}
					Rect rect = new Rect(position[0], position[1], position[2],
							position[3]);

					boolean borderFromY = false;
					if (!squareObject.isNull("border_from_y")) {
						borderFromY = squareObject.getBoolean("border_from_y");
					}
					// border_min and border_max default to -1 and are read as ints, so a
					// fractional value is truncated before widening to float.
					float borderMin = -1;
					if (!squareObject.isNull("border_min")) {
						borderMin = squareObject.getInt("border_min");
					}
					float borderMax = -1;
					if (!squareObject.isNull("border_max")) {
						borderMax = squareObject.getInt("border_max");
					}
					layout.addMovableLine(name, rect, borderFromY, borderMin,
							borderMax);
				}
			}

			// Fixed lines carry only a name and a position.
			if (!jsonObject.isNull("private_lines")) {
				JSONArray linesArray = jsonObject.getJSONArray("private_lines");
				for (int i = 0; i < linesArray.length(); i++) {
					JSONObject squareObject = linesArray.getJSONObject(i);
					String name = squareObject.getString("name");
					JSONArray positionArray = squareObject
							.getJSONArray("position");
					int position[] = new int[4];
					for (int j = 0; j < positionArray.length(); j++) {
						position[j] = positionArray.getInt(j);
					}
					Rect rect = new Rect(position[0], position[1], position[2],
							position[3]);
					layout.addBaseLine(name, rect);
				}
			}

			// rect is required; if it is missing, the exception ends parsing after the background
			// and lines have already been delivered.
			JSONArray rectArray = jsonObject.getJSONArray("rect");
			// 分割图
			for (int i = 0; i < rectArray.length(); i++) {
				JSONObject squareObject = rectArray.getJSONObject(i);
				String name = squareObject.getString("name");
				JSONArray positionArray = squareObject.getJSONArray("position");
				int position[] = new int[4];
				for (int j = 0; j < positionArray.length(); j++) {
					position[j] = positionArray.getInt(j);
				}
				Rect rect = new Rect(position[0], position[1], position[2],
						position[3]);

				boolean horizontalFlip = false;
				if (!squareObject.isNull("flip_horizontal")) {
					horizontalFlip = squareObject
							.getBoolean("flip_horizontal");
				}
				boolean verticalFlip = false;
				if (!squareObject.isNull("flip_vertical")) {
					verticalFlip = squareObject.getBoolean("flip_vertical");
				}
				// image defaults to -1 when absent and is stored as the item's spacing.
				int image = -1;
				if (!squareObject.isNull("image")) {
					image = squareObject.getInt("image");
				}

				boolean circular = false;
				if (!squareObject.isNull("circular")) {
					circular = squareObject.getBoolean("circular");
				}

				boolean isMaskLayout = false;
				if (!squareObject.isNull("isMaskLayout")) {
					isMaskLayout = squareObject.getBoolean("isMaskLayout");
				}
				boolean PathMaskFlag = false;
				if (!squareObject.isNull("PathMaskFlag")) {
					PathMaskFlag = squareObject.getBoolean("PathMaskFlag");
				}
				String PathMaskType = null;
				if (!squareObject.isNull("PathMaskType")) {
					PathMaskType = squareObject.getString("PathMaskType");
				}
				String PathMaskData = null;
				if (!squareObject.isNull("PathMaskData")) {
					PathMaskData = squareObject.getString("PathMaskData");
				}

				ItemConfig item = new ItemConfig();
				// The mask is applied only when isMaskLayout is true and maskImagePath is present;
				// either one alone leaves the item's hidden flag and mask path unset.
				if (isMaskLayout && !squareObject.isNull("maskImagePath")) {
					// 有蒙板
					item.setHidden(isMaskLayout);
					item.setMaskPath(squareObject.getString("maskImagePath"));
				}
				// PathMaskFlag makes the piece a shaped cell. The type selects the cell kind in
				// the builder, and the data is the string JsonLayoutBuilder parses as a JSON array
				// of mask assets.
				if (PathMaskFlag) {
					item.setSelected(PathMaskFlag);
					item.setShapeType(PathMaskType);
					item.setLabel(PathMaskData);
				}
				String lineOrder = null;
				if (!squareObject.isNull("line_order")) {
					lineOrder = squareObject.getString("line_order");
				}

				if (!squareObject.isNull("change_line")) {
					JSONArray array = squareObject.getJSONArray("change_line");
					item.setPoints(array);
				}

				// line_order is the comma-separated list of line names that bounds a bezier piece,
				// and it is stored in the item's image path field.
				if (lineOrder != null) {
					// 贝塞尔模式
					item.setImagePath(lineOrder);
				}

				// The padding_orientation entries are strings that the builder splits at "-" into
				// key and value pairs.
				if (!squareObject.isNull("padding_orientation")) {
					JSONArray array = squareObject
							.getJSONArray("padding_orientation");
					// padding 方向的设置
					item.setExtraPoints(array);
				}
				// These flags also land under other names: flip_horizontal sets vertical,
				// flip_vertical sets locked, image sets spacing, and circular sets horizontal,
				// which JsonLayoutBuilder uses to add a ClipRenderer.
				item.setVertical(horizontalFlip);
				item.setLocked(verticalFlip);
				item.setSpacing(image);
				item.setHorizontal(circular);
				layout.addPiece(name, rect, item);
			}

			// Stickers need a name, a position and sticker_path, and a missing one ends parsing.
			if (!jsonObject.isNull("stickers")) {
				JSONArray stickerArray = jsonObject.getJSONArray("stickers");
				for (int i = 0; i < stickerArray.length(); i++) {

					JSONObject squareObject = stickerArray.getJSONObject(i);
					String name = squareObject.getString("name");
					JSONArray positionArray = squareObject
							.getJSONArray("position");
					int position[] = new int[4];
					for (int j = 0; j < positionArray.length(); j++) {
						position[j] = positionArray.getInt(j);
					}
					Rect rect = new Rect(position[0], position[1], position[2],
							position[3]);

					String stickerPath = squareObject.getString("sticker_path");
					layout.addImage(name, rect, stickerPath);
				}
			}

			// Horizontal and vertical controls have the same form, a name plus a position, and go
			// to separate callbacks.
			if (!jsonObject.isNull("horizontal_control")) {
				JSONArray horizontalControlArray = jsonObject
						.getJSONArray("horizontal_control");
				for (int i = 0; i < horizontalControlArray.length(); i++) {

					JSONObject squareObject = horizontalControlArray.getJSONObject(i);
					String name = squareObject.getString("name");
					JSONArray positionArray = squareObject
							.getJSONArray("position");
					int position[] = new int[4];

					for (int j = 0; j < positionArray.length(); j++) {
						position[j] = positionArray.getInt(j);
					}
					Rect rect = new Rect(position[0], position[1], position[2],
							position[3]);

					layout.addHorizontalLine(name, rect);
				}
			}

			if (!jsonObject.isNull("vertical_control")) {
				JSONArray verticalControlArray = jsonObject
						.getJSONArray("vertical_control");
				for (int i = 0; i < verticalControlArray.length(); i++) {

					JSONObject squareObject = verticalControlArray.getJSONObject(i);
					String name = squareObject.getString("name");
					JSONArray positionArray = squareObject
							.getJSONArray("position");
					int position[] = new int[4];

					for (int j = 0; j < positionArray.length(); j++) {
						position[j] = positionArray.getInt(j);
					}
					Rect rect = new Rect(position[0], position[1], position[2],
							position[3]);

					layout.addVerticalLine(name, rect);
				}
			}

			// Tilt controls also pass line_name as the third argument of addSpanPiece.
			if (!jsonObject.isNull("tilt_control")) {
				JSONArray tiltControlArray = jsonObject.getJSONArray("tilt_control");
				for (int i = 0; i < tiltControlArray.length(); i++) {

					JSONObject squareObject = tiltControlArray.getJSONObject(i);
					String name = squareObject.getString("name");
					JSONArray positionArray = squareObject
							.getJSONArray("position");
					int position[] = new int[4];

					for (int j = 0; j < positionArray.length(); j++) {
						position[j] = positionArray.getInt(j);
					}
					Rect rect = new Rect(position[0], position[1], position[2],
							position[3]);

					layout.addSpanPiece(name, rect,
							squareObject.getString("line_name"));
				}
			}

			// Each horizontal binding names two required lists of rect names, top_rect and
			// bottom_rect; the vertical bindings below use left_rect and right_rect the same way.
			if (!jsonObject.isNull("horizontal_binding")) {
				JSONArray horizontalBindingArray = jsonObject
						.getJSONArray("horizontal_binding");
				for (int i = 0; i < horizontalBindingArray.length(); i++) {
					JSONObject squareObject = horizontalBindingArray.getJSONObject(i);
					String bindName = squareObject.getString("name");
					List<String> top = new ArrayList<String>();
					JSONArray topArray = squareObject
							.getJSONArray("top_rect");
					for (int j = 0; j < topArray.length(); j++) {
						top.add(topArray.getString(j));
					}
					List<String> bottom = new ArrayList<String>();
					JSONArray bottomArray = squareObject
							.getJSONArray("bottom_rect");
					for (int j = 0; j < bottomArray.length(); j++) {
						bottom.add(bottomArray.getString(j));
					}
					layout.linkOverlaps(bindName, top, bottom);
				}
			}

			if (!jsonObject.isNull("vertical_binding")) {
				JSONArray verticalBindingArray = jsonObject
						.getJSONArray("vertical_binding");
				for (int i = 0; i < verticalBindingArray.length(); i++) {
					JSONObject squareObject = verticalBindingArray.getJSONObject(i);
					String bindName = squareObject.getString("name");
					List<String> left = new ArrayList<String>();
					JSONArray leftArray = squareObject
							.getJSONArray("left_rect");
					for (int j = 0; j < leftArray.length(); j++) {
						left.add(leftArray.getString(j));
					}
					List<String> right = new ArrayList<String>();
					JSONArray rightArray = squareObject
							.getJSONArray("right_rect");
					for (int j = 0; j < rightArray.length(); j++) {
						right.add(rightArray.getString(j));
					}
					layout.linkNeighbors(bindName, left, right);
				}
			}
		} catch (JSONException e) {
			// Only JSONException is caught here; the error is printed and the method returns with
			// the earlier callbacks already made.
			e.printStackTrace();
		}

	}
}
