// Stand-in for the Expo runtime's ExpectedType: the JS types that a converter accepts.
package expo.modules.kotlin.jni

class ExpectedType(vararg val possibleTypes: U9.a_2)
