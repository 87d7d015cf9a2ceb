/*
 * Callback that receives a named event with string key-value parameters.
 */
package droid.quickgrid.lib.collage;

import java.util.Map;

public interface ParamListener {
    void onEvent(String eventName, Map<String, String> params);
}
