/*
 * The host's part of the start command: Robolectric plays the device. It launches the manifest's
 * launcher activity as a user who has granted every permission the app asks for, on a device whose
 * photo library (MediaStore) holds the pictures of a folder, then carries out the given steps in
 * order. After each step it prints the screen in front and writes a PNG of it (native graphics).
 * Steps: click:ID  item:ID:N  tap:X,Y  drag:X1,Y1,X2,Y2[,X3,Y3,...]  hold:X1,Y1[,X2,Y2,...]  type:TEXT
 * back  shake  wait:MS  answer:N (N counts the library's pictures from 1, in MediaStoreProvider's
 * order). It plays the soft keyboard too: while the app shows it, an adjustResize window's content
 * gives up 40 % of the screen's height. Started by host.Start.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceInputMethodManager.class)
public class AppRun {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** The request code each screen of the stack was started with (-1: not for a result). */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    private Application app;
    private File out;
    private List<File> pictures;
    /** The latest request to another app that waits for an answer (photo picker or camera). */
    private ShadowActivity.IntentForResult pending;
    private Activity pendingRequester;
    private int toasts;
    private Bitmap frameBuffer;

    @Test
    public void run() throws Exception {
        File folder = new File(System.getProperty("start.pictures"));
        out = new File(System.getProperty("start.out"));
        out.mkdirs();
        app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions);
        SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        pictures = MediaStoreProvider.install(folder).pictures();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(pkg);
        stack.push(Robolectric.buildActivity(activityClass(launch), launch).setup());
        settle();
        report(0, "start");
        String steps = System.getProperty("start.steps", "");
        int n = 1;
        for (String step : steps.isEmpty() ? new String[0] : steps.split("\n")) {
            perform(step);
            settle();
            report(n++, step);
        }
    }

    private Activity front() {
        return stack.peek().get();
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** Runs the main looper, and gives worker threads time, until the app is quiet; then follows new screens. */
    private void settle() throws Exception {
        for (int round = 0; round < 40; round++) {
            drain();
            frame();
            Thread.sleep(15);
            if (!follow() && round > 8 && shadowOf(Looper.getMainLooper()).isIdle()) {
                break;
            }
        }
    }

    /** Starts the screens the app asked for and closes finished ones. Returns whether anything changed. */
    private boolean follow() throws Exception {
        boolean changed = false;
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(front()).getNextStartedActivityForResult()) != null) {
            shadowOf(app).getNextStartedActivity();
            changed = true;
            Intent intent = started.intent;
            ComponentName component = intent.getComponent();
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                ActivityController<? extends Activity> previous = stack.peek();
                previous.pause();
                stack.push(Robolectric.buildActivity(activityClass(intent), intent).setup());
                requestCodes.put(front(), started.requestCode);
                previous.stop();
            } else {
                // A request to another app is only logged; nothing opens, as it would on a device.
                // A request that waits for a result stays pending until an answer step.
                System.out.println("intent to another app: " + describe(intent));
                if (started.requestCode >= 0) {
                    pending = started;
                    pendingRequester = front();
                }
            }
        }
        while (stack.size() > 1 && (front().isFinishing() || front().isDestroyed())) {
            changed = true;
            ActivityController<? extends Activity> done = stack.pop();
            Activity finished = done.get();
            done.pause().stop().destroy();
            ActivityController<? extends Activity> previous = stack.peek();
            previous.restart();
            if (requestCodes.remove(finished) >= 0) {
                ShadowActivity shadow = shadowOf(finished);
                shadowOf(previous.get()).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
            }
            previous.resume();
        }
        if (stack.size() == 1 && front().isFinishing() && !front().isDestroyed()) {
            stack.peek().pause().stop().destroy();
            changed = true;
        }
        return changed;
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder("action=" + intent.getAction() + " type=" + intent.getType()
                + " data=" + intent.getData() + " package=" + intent.getPackage());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            text.append(" extras={");
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                text.append(' ').append(key).append('=')
                        .append(value instanceof Intent ? "[" + describe((Intent) value) + "]" : value);
            }
            text.append(" }");
        }
        return text.toString();
    }

    private void perform(String step) throws Exception {
        String[] parts = step.split(":", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "click": {
                View view = shownView(arg);
                if (!view.performClick()) {
                    // A view that handles touches itself (no click listener) gets a real tap.
                    tapCenter(view);
                }
                break;
            }
            case "item": {
                int colon = arg.lastIndexOf(':');
                View view = shownView(arg.substring(0, colon));
                int position = Integer.parseInt(arg.substring(colon + 1));
                View item;
                if (view instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view;
                    item = list.getChildAt(position - list.getFirstVisiblePosition());
                    if (list.performItemClick(item, position, list.getItemIdAtPosition(position))) {
                        break;
                    }
                } else {
                    RecyclerView recycler = (RecyclerView) view;
                    recycler.scrollToPosition(position);
                    recycler.measure(View.MeasureSpec.makeMeasureSpec(recycler.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(recycler.getHeight(), View.MeasureSpec.EXACTLY));
                    recycler.layout(recycler.getLeft(), recycler.getTop(), recycler.getRight(), recycler.getBottom());
                    item = recycler.findViewHolderForAdapterPosition(position).itemView;
                    if (item.performClick()) {
                        break;
                    }
                }
                // The app listens on a view inside the item, or on touches: a real tap on the item.
                tapCenter(item);
                break;
            }
            case "tap":
            case "drag":
                touch(window(), false, numbers(arg));
                break;
            case "hold":
                touch(window(), true, numbers(arg));
                break;
            case "type": {
                View focused = window().findFocus();
                EditText field = (EditText) focused;
                field.getText().replace(Math.max(field.getSelectionStart(), 0),
                        Math.max(field.getSelectionEnd(), 0), arg);
                break;
            }
            case "back": {
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                } else {
                    front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                break;
            }
            case "shake": {
                SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
                Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                float[][] samples = {{0, 0, 9.8f}, {30, 30, 9.8f}, {-30, -30, 9.8f}, {30, 30, 9.8f}};
                for (float[] sample : samples) {
                    pass(150);
                    Thread.sleep(150);
                    shadowOf(sensors).sendSensorEventToListeners(
                            SensorEventBuilder.newBuilder().setSensor(sensor).setValues(sample).build());
                }
                break;
            }
            case "wait":
                pass(Long.parseLong(arg));
                break;
            case "answer":
                answer(pictures.get(Integer.parseInt(arg) - 1));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    /** Answers the pending photo picker or camera request with a picture of the library. */
    private void answer(File picture) throws Exception {
        Intent request = pending.intent;
        Intent result = new Intent();
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            try (OutputStream stream = app.getContentResolver().openOutputStream(output)) {
                Files.copy(picture.toPath(), stream);
            }
            // As the device's media scanner does once the camera has written the picture.
            ContentValues size = new ContentValues();
            size.put("_size", picture.length());
            app.getContentResolver().update(output, size, null, null);
        } else {
            try (Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_id"}, "_data = ?", new String[]{picture.getAbsolutePath()}, null)) {
                row.moveToFirst();
                result.setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getString(0)));
            }
        }
        shadowOf(pendingRequester).receiveResult(request, Activity.RESULT_OK, result);
        pending = null;
    }

    private void tapCenter(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        touch(view.getRootView(), false, x, y);
    }

    private static float[] numbers(String arg) {
        String[] parts = arg.split(",");
        float[] values = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Float.parseFloat(parts[i].trim());
        }
        return values;
    }

    /**
     * A finger that goes down at the first point (x, y pairs), rests there past the long-press
     * timeout when it holds, moves in steps along each segment and lifts at the last.
     */
    private void touch(View root, boolean hold, float... p) {
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        if (hold) {
            pass(ViewConfiguration.getLongPressTimeout() + 100);
        }
        for (int at = 2; at + 1 < p.length; at += 2) {
            float x1 = p[at - 2], y1 = p[at - 1], x2 = p[at], y2 = p[at + 1];
            // Every segment is ten moves 16 ms apart, whatever its length, so a longer segment is
            // a faster finger. A segment between two equal points sends no move.
            int moves = x1 == x2 && y1 == y2 ? 0 : 10;
            for (int i = 1; i <= moves; i++) {
                pass(16);
                root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                        x1 + (x2 - x1) * i / moves, y1 + (y2 - y1) * i / moves, 0));
            }
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                p[p.length - 2], p[p.length - 1], 0));
    }

    /** The window in front: a showing dialog, else the front activity. */
    private View window() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return front().getWindow().getDecorView();
    }

    /**
     * The view with that id in a showing dialog, else in the front activity; in each window one on
     * screen first (a pager's page in view), else any shown.
     */
    private View shownView(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> roots = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(front().getWindow().getDecorView());
        for (View root : roots) {
            for (boolean onScreen : new boolean[]{true, false}) {
                View view = find(root, id, onScreen);
                if (view != null) {
                    return view;
                }
            }
        }
        throw new IllegalStateException("no shown view with id " + idName + " on " + front().getClass().getName());
    }

    private static View find(View view, int id, boolean onScreen) {
        if (view.getId() == id && view.isShown() && (!onScreen || view.getGlobalVisibleRect(new Rect()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id, onScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper's due work; work that keeps posting itself (a fling) sees time move on, as on a device. */
    private static void drain() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int task = 1; !main.isIdle(); task++) {
            main.runOneTask();
            if (task % 100 == 0) {
                // The clock moves only as the code here and in pass advances it: 16 ms per 100
                // tasks. On a device time passes while each task runs.
                ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            }
        }
    }

    /** Lets time pass, a display frame at a time. */
    private void pass(long millis) {
        for (long left = millis; left > 0; left -= 16) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(Math.min(16, left)));
            drain();
            frame();
        }
    }

    /** Draws the windows in front once, as a display frame does, so running view animations move on. */
    private void frame() {
        if (stack.isEmpty() || front().isDestroyed()) {
            return;
        }
        View decor = front().getWindow().getDecorView();
        // A display frame stamps its drawing time; view animations read it to know how far they are.
        Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
        if (attachInfo != null) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        }
        if (frameBuffer == null || frameBuffer.getWidth() != decor.getWidth() || frameBuffer.getHeight() != decor.getHeight()) {
            frameBuffer = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
        }
        playKeyboard(decor);
        Canvas canvas = new Canvas(frameBuffer);
        decor.draw(canvas);
        finishAnimations(decor);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.getWindow().getDecorView().draw(canvas);
        }
    }

    /** The device's soft keyboard: while it shows, an adjustResize window's content is a keyboard's height shorter. */
    private void playKeyboard(View decor) {
        InputMethodManager input = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        int adjust = front().getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
        int keyboard = shadowOf(input).isSoftInputVisible() && adjust == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                ? decor.getHeight() * 2 / 5 : 0;
        // The keyboard is imitated by bottom padding on the parent of the content view. A device
        // resizes the window itself and sets no padding.
        View content = (View) decor.findViewById(android.R.id.content).getParent();
        if (content.getPaddingBottom() != keyboard) {
            content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), content.getPaddingRight(), keyboard);
        }
    }

    /** Lets go of removed views whose closing animation has ended, as the display's next frame does. */
    private static void finishAnimations(View view) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        List<View> leaving = ReflectionHelpers.getField(group, "mDisappearingChildren");
        if (leaving != null) {
            for (View child : new ArrayList<>(leaving)) {
                Animation animation = child.getAnimation();
                if (animation == null || animation.hasEnded()) {
                    ReflectionHelpers.callInstanceMethod(group, "finishAnimatingView",
                            ReflectionHelpers.ClassParameter.from(View.class, child),
                            ReflectionHelpers.ClassParameter.from(Animation.class, animation));
                }
            }
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            finishAnimations(group.getChildAt(i));
        }
    }

    private void report(int n, String step) throws Exception {
        String screen = stack.isEmpty() || front().isDestroyed() ? "(the app has closed)" : front().getClass().getName();
        System.out.println("step " + n + " " + step + ": " + screen);
        for (int count = ShadowToast.shownToastCount(); toasts < count; toasts++) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (front().isDestroyed()) {
            return;
        }
        View decor = front().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            System.out.println("  dialog: " + dialog.getClass().getName());
            // A dialog is always drawn centred over the activity, whatever its window's gravity.
            // On a device its window attributes place it.
            canvas.translate((bitmap.getWidth() - dialogView.getWidth()) / 2f, (bitmap.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        File png = new File(out, String.format("%02d-%s.png", n, step.replaceAll("[^A-Za-z0-9_,.-]", "_")));
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("  screen: " + png);
    }
}
