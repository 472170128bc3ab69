/*
 * Base class with no members; loading it constructs one ObjectList in a static initializer.
 */
package app.game2;

public class BaseElement {

   static {
      new ObjectList();
   }
}
