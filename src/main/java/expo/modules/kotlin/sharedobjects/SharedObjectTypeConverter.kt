/*
 * Turns an incoming Int or Dynamic id into a shared object by passing it through c_2.b, then c_2.f
 * with appContext.r(), and casting the result to T without a check.
 */
package expo.modules.kotlin.sharedobjects

import Z9.c_2
import com.facebook.react.bridge.Dynamic
import expo.modules.kotlin.jni.ExpectedType
import expo.modules.kotlin.types.a_2
import kotlin.reflect.KType

class SharedObjectTypeConverter<T : SharedObject>(
  private val type: KType,
) : a_2<T>() {

  override fun b() = ExpectedType(U9.a_2.SHARED_OBJECT_ID, U9.a_2.INT)

  override fun d(value: Any, appContext: K9.c_2?, forceConversion: Boolean): T {
    val objectId = when (value) {
      is Dynamic -> value.asInt()
      else -> value as Int
    }
    val sharedObjectId = c_2.b(objectId)
    // The id is read and passed to c_2.b before this check, so a null appContext throws only after
    // that call.
    if (appContext == null) throw S9.e_2()

    return c_2.f(sharedObjectId, appContext.r()) as T
  }

  override fun a() = false
}
