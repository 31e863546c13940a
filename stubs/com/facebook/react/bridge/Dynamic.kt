// Stand-in for React Native's Dynamic: a JS value handed to native code without a fixed type.
package com.facebook.react.bridge

class Dynamic(private val value: Any?) {
  fun asInt(): Int = (value as Number).toInt()
}
