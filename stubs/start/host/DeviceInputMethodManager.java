/*
 * Host stand-in for the device's input method, for the start command (AppRun) under Robolectric,
 * whose own shadow never reports a view as served. As on a device, the view the app shows the soft
 * keyboard for is served, and the input method is active while that view keeps the focus.
 */
package host;

import android.os.ResultReceiver;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

@Implements(InputMethodManager.class)
public class DeviceInputMethodManager extends ShadowInputMethodManager {
    private View served;

    @Implementation
    @Override
    protected boolean showSoftInput(View view, int flags, ResultReceiver resultReceiver) {
        served = view;
        return super.showSoftInput(view, flags, resultReceiver);
    }

    @Implementation
    @Override
    protected boolean isActive() {
        return served != null && served.isAttachedToWindow() && served.isFocused();
    }
}
