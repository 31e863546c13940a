package app.security

import android.app.Activity
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** Plays the system's capture notifications through the framework's own objects, then idles the main looper. */
object CaptureSystem {
  fun idle() = shadowOf(Looper.getMainLooper()).idle()

  fun screenshot(activity: Activity) {
    val handler = ReflectionHelpers.getField<Any>(activity, "mScreenCaptureCallbackHandler")
    ReflectionHelpers.callInstanceMethod<Any>(ReflectionHelpers.getField<Any>(handler, "mObserver"), "onScreenCaptured")
    idle()
  }

  /** With no recording callback registered, the system tells no one. */
  fun recording(visible: Boolean) {
    val callbacks = ReflectionHelpers.callStaticMethod<Any>(Class.forName("android.view.ScreenRecordingCallbacks"), "getInstance")
    val notifier = ReflectionHelpers.getField<Any?>(callbacks, "mCallbackNotifier") ?: return
    ReflectionHelpers.callInstanceMethod<Any>(notifier, "onScreenRecordingStateChanged",
      ReflectionHelpers.ClassParameter.from(Boolean::class.javaPrimitiveType, visible))
    idle()
  }
}
