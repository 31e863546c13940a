/*
 * Forwards screen-capture reports and integrity checks to JS. Observer start and stop set a shared
 * flag, and they and foreground entry call refreshMonitor. Background, activity destruction and
 * module destruction detach the monitor. Every monitor change is posted to the main looper, so
 * each one runs in posting order on one thread.
 */
package app.security

import android.os.Build
import android.os.Handler
import android.os.Looper
import expo.modules.kotlin.functions.Coroutine
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Expo module that forwards [ScreenCaptureMonitor] reports to JS as `onScreenCapture` while that
 * event is observed, and exposes the `check` function backed by [IntegrityChecker].
 */
class ScreenCaptureModule : Module() {

  @Volatile
  private var observing = false

  private val captureMonitor = ScreenCaptureMonitor { kind ->
    sendEvent("onScreenCapture", mapOf("kind" to kind))
  }

  private val mainHandler = Handler(Looper.getMainLooper())

  override fun definition() = ModuleDefinition {
    Name("MassariSecurity")

    Events("onScreenCapture")

    Constant("screenCapture") {
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
    }

    // When appContext.z() yields null, the function returns this single-item list without running
    // any indicator collection.
    AsyncFunction("check") Coroutine { ->
      val context = appContext.z() ?: return@Coroutine listOf("context.unavailable")
      withContext(Dispatchers.IO) {
        IntegrityChecker.INSTANCE.collectIndicators(context)
      }
    }

    OnStartObserving("onScreenCapture") {
      observing = true
      refreshMonitor()
    }

    OnStopObserving("onScreenCapture") {
      observing = false
      refreshMonitor()
    }

    OnActivityEntersForeground {
      refreshMonitor()
    }

    OnActivityEntersBackground {
      mainHandler.post { captureMonitor.detach() }
    }

    OnActivityDestroys {
      mainHandler.post { captureMonitor.detach() }
    }

    OnDestroy {
      mainHandler.post { captureMonitor.detach() }
    }
  }

  // Attaches the monitor to the current activity while observed; detaches it otherwise.
  private fun refreshMonitor() {
    mainHandler.post {
      val activity = appContext.a()
      // The flag and activity are read when the post runs, so a stop queued after a start leaves
      // the monitor detached; a finishing activity is never attached.
      if (!observing || activity == null || activity.isFinishing) {
        captureMonitor.detach()
        return@post
      }
      captureMonitor.setActivity(activity)
    }
  }
}
