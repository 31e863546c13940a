// Stand-in for Expo modules' ModuleDefinition DSL: it keeps what a module declares so that the host
// can read the name, the events and the constants, run the async functions, and fire the observing
// and lifecycle handlers.
package expo.modules.kotlin.modules

class ModuleDefinition(body: ModuleDefinition.() -> Unit) {
  var name: String? = null
    private set
  val events = mutableListOf<String>()
  val constants = mutableMapOf<String, () -> Any?>()
  val asyncFunctions = mutableMapOf<String, suspend () -> Any?>()
  val onStartObserving = mutableMapOf<String, () -> Unit>()
  val onStopObserving = mutableMapOf<String, () -> Unit>()
  var onActivityEntersForeground: () -> Unit = {}
    private set
  var onActivityEntersBackground: () -> Unit = {}
    private set
  var onActivityDestroys: () -> Unit = {}
    private set
  var onDestroy: () -> Unit = {}
    private set

  init {
    body()
  }

  fun Name(name: String) {
    this.name = name
  }

  fun Events(vararg names: String) {
    events += names
  }

  fun Constant(name: String, body: () -> Any?) {
    constants[name] = body
  }

  fun AsyncFunction(name: String): (suspend () -> Any?) -> Unit = { asyncFunctions[name] = it }

  fun OnStartObserving(eventName: String, body: () -> Unit) {
    onStartObserving[eventName] = body
  }

  fun OnStopObserving(eventName: String, body: () -> Unit) {
    onStopObserving[eventName] = body
  }

  fun OnActivityEntersForeground(body: () -> Unit) {
    onActivityEntersForeground = body
  }

  fun OnActivityEntersBackground(body: () -> Unit) {
    onActivityEntersBackground = body
  }

  fun OnActivityDestroys(body: () -> Unit) {
    onActivityDestroys = body
  }

  fun OnDestroy(body: () -> Unit) {
    onDestroy = body
  }
}
