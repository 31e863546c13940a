/*
 * Reports screenshots and the start of screen recording for one activity at a time through emit,
 * as the strings screenshot and recording_start. setActivity detaches from any previous activity
 * before registering on the new one. Each step is gated on the SDK level that introduced the
 * platform API. The callbacks are kept in Object fields so they can be handed back on removal.
 */
package app.security;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

import kotlin.jvm.functions.Function1;

/**
 * Observes capture attempts and screen recording, forwarding each as a single {@code String} event
 * via {@link #emit}.
 */
public final class ScreenCaptureMonitor {
    private final Function1<String, kotlin.Unit> emit;
    private Activity activity;
    private Object screenCaptureCallback;
    private Object recordingCallback;
    /**
     * Last known recording state: only a change from false to true emits recording_start, and
     * unregistering resets it.
     */
    private boolean isRecording;

    public ScreenCaptureMonitor(Function1<String, kotlin.Unit> emit) {
        this.emit = emit;
    }

    // Invoked by the screen-capture callback.
    private static void onScreenCaptured(ScreenCaptureMonitor self) {
        self.emit.invoke("screenshot");
    }

    private void registerScreenCapture(Activity act) {
        try {
            Activity.ScreenCaptureCallback cb =
                    () -> onScreenCaptured(this);
            // If registration throws, the field is left null, so a later unregister skips removal.
            act.registerScreenCaptureCallback(act.getMainExecutor(), cb);
            screenCaptureCallback = cb;
        } catch (Throwable ignored) {
            screenCaptureCallback = null;
        }
    }

    // Invoked by the screen-recording callback.
    private static void onRecordingChanged(ScreenCaptureMonitor self, Integer state) {
        // A null state or any state other than visible counts as not recording.
        boolean recording = state != null && state == WindowManager.SCREEN_RECORDING_STATE_VISIBLE;
        if (recording && !self.isRecording) self.emit.invoke("recording_start");
        self.isRecording = recording;
    }

    private void registerRecordingCallback(Activity act) {
        try {
            java.util.function.Consumer<Integer> cb =
                    state -> onRecordingChanged(this, state);
            // The returned value is the current state, so recording already under way at attach
            // time is emitted once here.
            int initial = act.getWindowManager().addScreenRecordingCallback(act.getMainExecutor(), cb);
            recordingCallback = cb;
            if (initial == WindowManager.SCREEN_RECORDING_STATE_VISIBLE) {
                emit.invoke("recording_start");
                isRecording = true;
            } else {
                isRecording = false;
            }
        } catch (Throwable ignored) {
            recordingCallback = null;
        }
    }

    private void unregisterScreenCapture(Activity act) {
        Object ref = screenCaptureCallback;
        // The instanceof check yields null when nothing was registered, which makes unregister a
        // no-op.
        Activity.ScreenCaptureCallback cb = (ref instanceof Activity.ScreenCaptureCallback) ? (Activity.ScreenCaptureCallback) ref : null;
        if (cb == null) return;
        screenCaptureCallback = null;
        try { act.unregisterScreenCaptureCallback(cb); } catch (Throwable ignored) {}
    }

    private void unregisterRecordingCallback(Activity act) {
        Object ref = recordingCallback;
        @SuppressWarnings("unchecked")
        java.util.function.Consumer<Integer> cb = (ref instanceof java.util.function.Consumer) ? (java.util.function.Consumer<Integer>) ref : null;
        if (cb == null) return;
        recordingCallback = null;
        isRecording = false;
        try { act.getWindowManager().removeScreenRecordingCallback(cb); } catch (Throwable ignored) {}
    }

    public void setActivity(Activity newActivity) {
        if (newActivity == null) return;
        // Passing the same activity again is ignored, which avoids registering duplicate
        // callbacks.
        if (activity == newActivity) return;
        detach();
        activity = newActivity;
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) registerScreenCapture(newActivity);
        if (sdk >= Build.VERSION_CODES.VANILLA_ICE_CREAM) registerRecordingCallback(newActivity);
    }

    public void detach() {
        Activity act = activity;
        if (act == null) return;
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) unregisterScreenCapture(act);
        if (sdk >= Build.VERSION_CODES.VANILLA_ICE_CREAM) unregisterRecordingCallback(act);
        activity = null;
    }
}
