// Stand-in for the Expo runtime's app context, which the Expo host creates and hands to each module:
// it holds the activity and the React context that the host gives it, and the JS runtime.
package K9

import android.app.Activity
import android.content.Context
import expo.modules.kotlin.sharedobjects.SharedObject

class c_2(
  var currentActivity: Activity? = null,
  var reactContext: Context? = null,
) {
  private val runtime = JSRuntime()

  /** The current activity, or null. */
  fun a(): Activity? = currentActivity

  /** The React context, or null. */
  fun z(): Context? = reactContext

  /** The JS runtime. */
  fun r(): JSRuntime = runtime
}

/** Stand-in for the JS runtime: its registry gives each shared object an id and finds it by that id. */
class JSRuntime {
  private val sharedObjects = HashMap<Int, SharedObject>()

  @Synchronized
  fun register(sharedObject: SharedObject): Int {
    val id = sharedObjects.size + 1
    sharedObjects[id] = sharedObject
    return id
  }

  @Synchronized
  fun find(id: Int): SharedObject? = sharedObjects[id]
}
