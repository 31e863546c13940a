// Stand-in for the Expo runtime's type converter base: b() gives the JS types it accepts, d() converts
// a non-null value, a() tells whether the conversion is trivial.
package expo.modules.kotlin.types

import expo.modules.kotlin.jni.ExpectedType

abstract class a_2<T> {
  abstract fun b(): ExpectedType

  abstract fun d(value: Any, appContext: K9.c_2?, forceConversion: Boolean): T

  abstract fun a(): Boolean
}
