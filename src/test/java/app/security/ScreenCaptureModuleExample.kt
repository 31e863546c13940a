/*
 * Plays the Expo host's part around ScreenCaptureModule and prints each result. It wires an app
 * context and an event listener, reads the definition, runs the check coroutine, and starts
 * observing onScreenCapture. It then has the system report a screenshot and a recording start,
 * stops observing, and reports one more screenshot.
 */
package app.security

import android.app.Activity
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Does the Expo host's part: creates the module, reads its definition, calls check and observes onScreenCapture. */
@RunWith(RobolectricTestRunner::class)
class ScreenCaptureModuleExample {
  @Test
  fun run() {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val module = ScreenCaptureModule()
    // The activity becomes the current activity and its application the React context.
    module.appContext = K9.c_2(activity, activity.application)
    module.eventListener = { name, body -> println("event $name $body") }
    val definition = module.definition()
    println("name: ${definition.name}, events: ${definition.events}")
    // Constants are stored as lambdas, so the value is computed on this call.
    println("screenCapture: ${definition.constants.getValue("screenCapture")()}")
    println("check: ${runBlocking { definition.asyncFunctions.getValue("check")() }}")
    println("start observing onScreenCapture; the system reports a screenshot, then a recording start")
    definition.onStartObserving.getValue("onScreenCapture")()
    // Idles the main looper so anything the start handler queued there runs before the system
    // reports a capture.
    CaptureSystem.idle()
    CaptureSystem.screenshot(activity)
    CaptureSystem.recording(true)
    println("stop observing onScreenCapture; the system reports a screenshot")
    definition.onStopObserving.getValue("onScreenCapture")()
    CaptureSystem.idle()
    // After stopping, this screenshot prints no event.
    CaptureSystem.screenshot(activity)
    println("done")
  }
}
