/*
 * Holds no members; loading the class only constructs an InitHook from its static initializer.
 */
package app.game2;

public final class AppConstants {
   static {
      new InitHook();
   }
}
