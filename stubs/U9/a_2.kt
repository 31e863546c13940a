// Stand-in for the Expo runtime's enum of the JS types that a converter accepts.
package U9

enum class a_2 {
  SHARED_OBJECT_ID,
  INT,
}
