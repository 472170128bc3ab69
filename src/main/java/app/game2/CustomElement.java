/*
 * Subclass of BaseElement whose constructor takes a parent layer, an anchor, a capacity and a
 * depth but keeps none of them.
 */
package app.game2;

final class CustomElement extends BaseElement {

   CustomElement(ParticleLayer parent, Point anchor, int capacity, int maxDepth) {
   }

   static {
      new ObjectList();
   }
}
