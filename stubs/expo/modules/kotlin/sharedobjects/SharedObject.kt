// Stand-in for the Expo runtime's SharedObject: a native object that JS holds by its id.
package expo.modules.kotlin.sharedobjects

open class SharedObject
