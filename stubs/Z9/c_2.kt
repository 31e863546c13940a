// Stand-in for the Expo runtime's shared object id: b() makes the id from an Int, f() finds the
// shared object that a JS runtime holds under it.
package Z9

import K9.JSRuntime
import expo.modules.kotlin.sharedobjects.SharedObject

object c_2 {
  fun b(value: Int): Int = value

  fun f(id: Int, runtime: JSRuntime): SharedObject? = runtime.find(id)
}
