/*
 * Holds an item's properties and, through parseRecords, turns newline-separated comma records into
 * display text. Each record is a name, a type, a number and a fourth field. Types 0 to 5 append
 * the label at StringTable.tierLabels index type+1, the formatted number, tierLabels[0] and the
 * fourth field; any other type keeps just the name. Blank lines are skipped, and a record that
 * fails to parse is dropped without affecting the others.
 */
package app.game2;

public final class ItemData {
   public String label;
   public int stock;
   public int index;
   public String name = "";
   public String tag = "";
   public String icon;
   public int weight;
   public int width;
   public int maxStack;
   public int value;
   public int quality;
   public int slot;
   public int level;
   public GameItem[] effects;
   public int kind;
   public String text;

   public ItemData() {
      this.icon = "";
      this.text = "";
      this.label = "";
      new ObjectList();
   }

   public final void parseRecords(String raw) {
      String[] records = Util.split(raw, "\n");
      // text is reset first, so each call replaces earlier output instead of adding to it.
      this.text = "";

      try {
         for(int i = 0; i < records.length; ++i) {
            String currLine = records[i].trim();
            if (!currLine.equals("")) {
               try {
                  String[] fields = Util.split(currLine, ",");
                  String formatted = fields[0];
                  int currType = Integer.parseInt(fields[1]);
                  if (currType == 0) {
                     // Types 0 and 4 put no space between the name and the label, unlike the
                     // others; e.g. "Sword,1,1500,3" becomes Sword, space, tierLabels[2], space,
                     // formatted 1500, space, tierLabels[0], space, 3.
                     formatted = formatted + StringTable.tierLabels[1] + " " + Util.formatNumber(fields[2]) + " " + StringTable.tierLabels[0] + " " + fields[3];
                  } else if (currType == 1) {
                     formatted = formatted + " " + StringTable.tierLabels[2] + " " + Util.formatNumber(fields[2]) + " " + StringTable.tierLabels[0] + " " + fields[3];
                  } else if (currType == 2) {
                     formatted = formatted + " " + StringTable.tierLabels[3] + " " + Util.formatNumber(fields[2]) + " " + StringTable.tierLabels[0] + " " + fields[3];
                  } else if (currType == 3) {
                     formatted = formatted + " " + StringTable.tierLabels[4] + " " + Util.formatNumber(fields[2]) + " " + StringTable.tierLabels[0] + " " + fields[3];
                  } else if (currType == 4) {
                     formatted = formatted + StringTable.tierLabels[5] + " " + Util.formatNumber(fields[2]) + " " + StringTable.tierLabels[0] + " " + fields[3];
                  } else if (currType == 5) {
                     formatted = formatted + " " + StringTable.tierLabels[6] + " " + Util.formatNumber(fields[2]) + " " + StringTable.tierLabels[0] + " " + fields[3];
                  }

                  // A record with missing fields or a non-numeric type throws before this line and
                  // is skipped; every kept record ends with a newline.
                  this.text = this.text + formatted + "\n";
               } catch (Exception e) {
               }
            }
         }
      } catch (Exception e) {
      }

   }

   static {
      new ObjectList();
   }
}
