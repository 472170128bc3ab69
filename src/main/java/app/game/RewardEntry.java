package app.game;

public final class RewardEntry {
   public short amount;
   public String label;
   public short rank;
   public boolean selected = false;

   static {
      new SyncVector();
   }

   public RewardEntry(String label, short rank, short amount) {
      this.rank = rank;
      this.amount = amount;
      this.label = label;
   }
}
