/*
 * Runs a crop animation by ticking a task about every 33 ms on its own single-thread scheduler.
 * Each tick turns elapsed time into a 0-to-1 rate, passes it through the interpolator, caps it at
 * 1 and reports it. Once elapsed time exceeds the duration, the tick reports finish and stops the
 * scheduler. Listener callbacks therefore run on the scheduler thread, not the caller's thread.
 */
package droid.quickgrid.simplecropview.animation;

import android.os.SystemClock;
import android.view.animation.Interpolator;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TimerCropAnimator implements CropAnimator {
    /**
     * 1000 / 30 rounded gives 33 ms per frame.
     */
    private static final int FRAME_INTERVAL = Math.round(1000f / 30);
    long startTime, duration;
    ScheduledExecutorService executor;
    boolean running;
    private AnimationListener listener = new NoOpListener();
    private final Runnable frameTask = new FrameTask();
    private Interpolator interpolator;

    public TimerCropAnimator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public void cancel() {
        if (executor != null) {
            executor.shutdown();
        }
        // Finish is reported only while a run is in progress, so cancelling twice or after
        // completion says nothing.
        if (running) {
            running = false;
            listener.onAnimationFinished();
        }
    }

    @Override
    public void setAnimationListener(AnimationListener listener) {
        // A null listener is ignored and the current one is kept; it starts as a no-op.
        if (listener != null) {
            this.listener = listener;
        }
    }

    @Override
    public void start(long duration) {
        // Negative durations fall back to 150 ms.
        this.duration = duration >= 0 ? duration : 150;
        listener.onAnimationStarted();
        startTime = SystemClock.uptimeMillis();
        // Restarting stops the previous scheduler without reporting finish for it.
        if (executor != null) {
            executor.shutdown();
        }
        running = true;
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleAtFixedRate(frameTask, 0, FRAME_INTERVAL, TimeUnit.MILLISECONDS);
    }

    class FrameTask implements Runnable {
        @Override
        public void run() {
            long nowTime = SystemClock.uptimeMillis();
            long curRunningTime = nowTime - startTime;

            if (curRunningTime > duration) {
                running = false;
                listener.onAnimationFinished();
                executor.shutdown();
            } else {
                // Example: a duration of 300 and a tick at 100 ms give rate 0.33 before
                // interpolation; a zero duration skips the division and uses 1.
                float rate = duration > 0 ? (float)curRunningTime / duration : 1f;
                float value = interpolator.getInterpolation(rate);
                value = Math.min(value, 1.0f);
                listener.onAnimationUpdated(value);
            }
        }
    }

    class NoOpListener implements AnimationListener {
        public void onAnimationStarted() {
        }

        public void onAnimationUpdated(float value) {
        }

        public void onAnimationFinished() {
        }
    }
}
