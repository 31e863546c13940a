// Stand-in for Expo modules' Module: the host sets the app context and the listener that sendEvent
// reaches (as JS's addListener would), and reads definition().
package expo.modules.kotlin.modules

import K9.c_2

abstract class Module {
  lateinit var appContext: c_2

  var eventListener: ((name: String, body: Map<String, Any?>?) -> Unit)? = null

  fun sendEvent(name: String, body: Map<String, Any?>? = null) {
    eventListener?.invoke(name, body)
  }

  abstract fun definition(): ModuleDefinition
}
