/*
 * Tests ScreenCaptureModule under Robolectric against a fresh definition per test. Each event
 * reaching the listener is recorded as a pair of event name and the body's kind. Capture reports
 * are played through CaptureSystem, and the main looper is idled after start, stop and lifecycle
 * calls before reporting. The tests cover the API-level constant, the check results with and
 * without a React context, and which captures produce events.
 */
package app.security

import android.app.Activity
import android.content.pm.PackageInfo
import android.os.Build
import expo.modules.kotlin.modules.ModuleDefinition
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ScreenCaptureModuleTest {
  private lateinit var activity: Activity
  private lateinit var module: ScreenCaptureModule
  private lateinit var definition: ModuleDefinition
  /**
   * Pairs of event name and the body's kind value, in arrival order.
   */
  private val events = mutableListOf<Any?>()

  @Before
  fun createModule() {
    activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    module = ScreenCaptureModule()
    module.appContext = K9.c_2(activity, activity.application)
    module.eventListener = { name, body -> events += name to body?.get("kind") }
    definition = module.definition()
  }

  @Test
  fun screenCaptureIsTrueFromApi34On() {
    // Robolectric's default SDK level must be at least 34 here, or this first assertion fails.
    assertEquals(true, definition.constants.getValue("screenCapture")())
    val sdk = Build.VERSION.SDK_INT
    // Setting SDK_INT to TIRAMISU must flip the constant to false, which shows the level is read
    // on each call.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.TIRAMISU)
    try {
      assertEquals(false, definition.constants.getValue("screenCapture")())
    } finally {
      // SDK_INT is a static field, so it is restored even when the assertion fails.
      ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
    }
  }

  @Test
  fun checkListsIndicatorsOfTheReactContext() {
    // Installs a package whose name the check reports as root.package. containsAll lets the result
    // hold other indicators too.
    shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.topjohnwu.magisk" })
    val indicators = runBlocking { definition.asyncFunctions.getValue("check")() } as List<*>
    assertTrue(indicators.toString(), indicators.containsAll(listOf("root.package", "tamper.signature")))
  }

  @Test
  fun checkWithoutReactContextReportsIt() {
    module.appContext.reactContext = null
    // Without a React context the result is exactly this one entry.
    assertEquals(listOf("context.unavailable"), runBlocking { definition.asyncFunctions.getValue("check")() })
  }

  @Test
  fun observingSendsScreenshotsAndEachRecordingStart() {
    definition.onStartObserving.getValue("onScreenCapture")()
    idle()
    screenshot()
    recording(true)
    recording(true)
    recording(false)
    recording(true)
    definition.onStopObserving.getValue("onScreenCapture")()
    idle()
    screenshot()
    recording(false)
    recording(true)
    val kind = "onScreenCapture"
    // Traced: the screenshot gives screenshot, the first true gives a start, and the repeated true
    // gives nothing. False gives nothing and the next true gives a second start. After stopping,
    // nothing is sent.
    assertEquals(listOf(kind to "screenshot", kind to "recording_start", kind to "recording_start"), events)
  }

  @Test
  fun backgroundDetachesAndForegroundReattachesWhileObserved() {
    definition.onStartObserving.getValue("onScreenCapture")()
    definition.onActivityEntersBackground()
    idle()
    screenshot()
    // Entering background while observed detaches, so the screenshot is lost.
    assertEquals(listOf<Any?>(), events)
    definition.onActivityEntersForeground()
    idle()
    screenshot()
    // Entering foreground reattaches because observing is still on.
    assertEquals(listOf<Any?>("onScreenCapture" to "screenshot"), events)
    definition.onDestroy()
    idle()
    screenshot()
    // After onDestroy the screenshot adds nothing, so the count stays 1.
    assertEquals(1, events.size)
  }

  private fun idle() = CaptureSystem.idle()

  private fun screenshot() = CaptureSystem.screenshot(activity)

  private fun recording(visible: Boolean) = CaptureSystem.recording(visible)
}
