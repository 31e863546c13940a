/*
 * Registers two Counter objects with an app context's runtime and converts their ids back through
 * SharedObjectTypeConverter. The ids are passed both as an Int and as a Dynamic number. The same
 * call is then made with a null app context, and the exception it throws is printed.
 */
package expo.modules.kotlin.sharedobjects

import com.facebook.react.bridge.Dynamic
import kotlin.reflect.typeOf

class Counter(val name: String) : SharedObject()

/** Registers two shared objects with an app context's runtime and converts their ids back. */
fun main() {
  val appContext = K9.c_2()
  val first = Counter("first")
  val second = Counter("second")
  /**
   * The runtime hands out ids as its size plus one, so first gets 1 and second gets 2.
   */
  val firstId = appContext.r().register(first)
  val secondId = appContext.r().register(second)
  val converter = SharedObjectTypeConverter<Counter>(typeOf<Counter>())
  println("expected types: ${converter.b().possibleTypes.toList()}, trivial: ${converter.a()}")
  val fromInt = converter.d(firstId, appContext, false)
  println("id $firstId as Int -> ${fromInt.name}, the very object registered: ${fromInt === first}")
  /**
   * JS numbers arrive as doubles, and Dynamic.asInt turns 2.0 back into 2.
   */
  val fromDynamic = converter.d(Dynamic(secondId.toDouble()), appContext, false)
  println("id $secondId as Dynamic -> ${fromDynamic.name}, the very object registered: ${fromDynamic === second}")
  try {
    converter.d(firstId, null, false)
  } catch (e: S9.e_2) {
    println("null app context: $e")
  }
}
