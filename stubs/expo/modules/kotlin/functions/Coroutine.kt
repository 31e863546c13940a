// Stand-in for Expo modules' `AsyncFunction(name) Coroutine { }`: declares an async function whose
// body is a suspend block.
package expo.modules.kotlin.functions

infix fun ((suspend () -> Any?) -> Unit).Coroutine(body: suspend () -> Any?) = invoke(body)
