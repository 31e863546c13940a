/*
 * Checks that SharedObjectTypeConverter returns the very objects the runtime registered, reached
 * from an Int id or a Dynamic. It also checks the accepted types, the trivial flag, and that a
 * null app context throws.
 */
package expo.modules.kotlin.sharedobjects

import com.facebook.react.bridge.Dynamic
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import kotlin.reflect.typeOf

class SharedObjectTypeConverterTest {
  /**
   * Built for the SharedObject base type itself, so any registered object matches.
   */
  private val converter = SharedObjectTypeConverter<SharedObject>(typeOf<SharedObject>())

  @Test
  fun convertsIdsToTheSharedObjectsTheRuntimeHolds() {
    val appContext = K9.c_2()
    val first = SharedObject()
    val second = SharedObject()
    val firstId = appContext.r().register(first)
    val secondId = appContext.r().register(second)
    assertSame(first, converter.d(firstId, appContext, false))
    assertSame(second, converter.d(Dynamic(secondId.toDouble()), appContext, false))
    // Accepted JS types, in this order: a shared object id, then an Int.
    assertEquals(listOf(U9.a_2.SHARED_OBJECT_ID, U9.a_2.INT), converter.b().possibleTypes.toList())
    assertFalse(converter.a())
  }

  @Test(expected = S9.e_2::class)
  fun aNullAppContextThrows() {
    // The id is irrelevant, since a null app context throws first.
    converter.d(1, null, false)
  }
}
