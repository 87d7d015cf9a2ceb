/*
 * Callback that receives a font name together with its attribute map.
 */
package droid.quickgrid.lib.instatextview.utils;

import java.util.Map;

public interface AttributeCallback {

	public void onAttributes(String fontName, Map<String, String> font_attrs);
}
