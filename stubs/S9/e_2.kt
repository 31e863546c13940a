// Stand-in for the Expo runtime's exception for a lost app context.
package S9

class e_2 : IllegalStateException("The app context has been lost")
