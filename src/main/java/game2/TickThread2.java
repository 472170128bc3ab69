/*
 * Sends the owner's progress through ServerActions while the screen is a World, sleeping tickLimit
 * milliseconds after each send. It sends at least once, then stops after ownerId sends, on a
 * screen change, when AutoPlayer's queue is empty at the loop's end, or on interruption.
 */
package game2;

public class TickThread2 implements Runnable {
   private Job owner;
   private long lastTick;

   static {
      new SyncVector();
   }

   TickThread2(Job owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      int sentCount = 0;

      try {
         do {
            if (!(GameScreen.currentScreen instanceof World)) {
               return;
            }

            if (System.currentTimeMillis() - this.lastTick >= (long)GameMenuController.tickLimit) {
               ServerActions.getInstance().sendByteB(this.owner.progress);
               Thread.sleep((long)GameMenuController.tickLimit);
               this.lastTick = System.currentTimeMillis();
               ++sentCount;
               if (sentCount >= this.owner.ownerId) {
                  return;
               }
            }
         } while(AutoPlayer.queueSize() > 0);

      } catch (InterruptedException e) {
      }
   }
}
