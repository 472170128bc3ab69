package app.game;

public final class SpawnTable {
   private static StringMap spellMap;
   public static StringMap npcMap;
   public static StringMap monsterMap = new StringMap();
   public static StringMap itemMap;
   public static StringMap recipeMap;
   public StringMap subEntries = new StringMap();
   public static StringMap shopMap;
   public int entryId;
   public static StringMap questMap;
   public static StringMap skillMap;
   public int posX;
   public int posY;

   static {
      itemMap = new StringMap();
      npcMap = new StringMap();
      shopMap = new StringMap();
      questMap = new StringMap();
      skillMap = new StringMap();
      spellMap = new StringMap();
      recipeMap = new StringMap();
      new SyncVector();
   }

   public SpawnTable() {
      this.posX = 0;
      this.posY = 0;
   }

   public static void loadTables(DataStream stream) {
      try {
         npcMap.map.clear();
         monsterMap.map.clear();
         itemMap.map.clear();
         skillMap.map.clear();
         shopMap.map.clear();
         questMap.map.clear();
         recipeMap.map.clear();

         int groupCount = stream.getInput().readUnsignedByte();
         for(int i = 0; i < groupCount; ++i) {
            byte length = stream.getInput().readByte();
            short key = stream.getInput().readShort();
            short id = stream.getInput().readShort();
            SpawnTable entry = new SpawnTable();
            entry.entryId = id;
            for(int j = 0; j < length - 2; j += 3) {
               short subKey = stream.getInput().readShort();
               short subX = stream.getInput().readShort();
               short subY = stream.getInput().readShort();
               SpawnTable sub = new SpawnTable();
               sub.posX = subX;
               sub.posY = subY;
               entry.subEntries.put(String.valueOf(subKey), sub);
            }
            monsterMap.put(String.valueOf(key), entry);
         }

         for(int i = 0; i < groupCount; ++i) {
            byte length = stream.getInput().readByte();
            short key = stream.getInput().readShort();
            short id = stream.getInput().readShort();
            SpawnTable entry = new SpawnTable();
            entry.entryId = id;
            for(int j = 0; j < length - 2; j += 3) {
               short subKey = stream.getInput().readShort();
               short subX = stream.getInput().readShort();
               short subY = stream.getInput().readShort();
               SpawnTable sub = new SpawnTable();
               sub.posX = subX;
               sub.posY = subY;
               entry.subEntries.put(String.valueOf(subKey), sub);
            }
            itemMap.put(String.valueOf(key), entry);
         }

         for(int i = 0; i < groupCount; ++i) {
            byte length = stream.getInput().readByte();
            short key = stream.getInput().readShort();
            short id = stream.getInput().readShort();
            SpawnTable entry = new SpawnTable();
            entry.entryId = id;
            for(int j = 0; j < length - 2; j += 3) {
               short subKey = stream.getInput().readShort();
               short subX = stream.getInput().readShort();
               short subY = stream.getInput().readShort();
               SpawnTable sub = new SpawnTable();
               sub.posX = subX;
               sub.posY = subY;
               entry.subEntries.put(String.valueOf(subKey), sub);
            }
            npcMap.put(String.valueOf(key), entry);
         }

         int spellCount = stream.getInput().readUnsignedByte();
         for(int i = 0; i < spellCount; i += 2) {
            short key = stream.getInput().readShort();
            short id = stream.getInput().readShort();
            SpawnTable entry = new SpawnTable();
            entry.entryId = id;
            spellMap.put(String.valueOf(key), entry);
         }

         int shopCount = stream.getInput().readUnsignedByte();
         for(int i = 0; i < shopCount; ++i) {
            byte length = stream.getInput().readByte();
            short key = stream.getInput().readShort();
            short id = stream.getInput().readShort();
            SpawnTable entry = new SpawnTable();
            entry.entryId = id;
            for(int j = 0; j < length - 2; j += 3) {
               short subKey = stream.getInput().readShort();
               short subX = stream.getInput().readShort();
               short subY = stream.getInput().readShort();
               SpawnTable sub = new SpawnTable();
               sub.posX = subX;
               sub.posY = subY;
               entry.subEntries.put(String.valueOf(subKey), sub);
            }
            shopMap.put(String.valueOf(key), entry);
         }

         for(int i = 0; i < shopCount; ++i) {
            byte length = stream.getInput().readByte();
            short key = stream.getInput().readShort();
            short id = stream.getInput().readShort();
            SpawnTable entry = new SpawnTable();
            entry.entryId = id;
            for(int j = 0; j < length - 2; j += 3) {
               short subKey = stream.getInput().readShort();
               short subX = stream.getInput().readShort();
               short subY = stream.getInput().readShort();
               SpawnTable sub = new SpawnTable();
               sub.posX = subX;
               sub.posY = subY;
               entry.subEntries.put(String.valueOf(subKey), sub);
            }
            questMap.put(String.valueOf(key), entry);
         }

         for(int i = 0; i < shopCount; ++i) {
            byte length = stream.getInput().readByte();
            short key = stream.getInput().readShort();
            short id = stream.getInput().readShort();
            SpawnTable entry = new SpawnTable();
            entry.entryId = id;
            for(int j = 0; j < length - 2; j += 3) {
               short subKey = stream.getInput().readShort();
               short subX = stream.getInput().readShort();
               short subY = stream.getInput().readShort();
               SpawnTable sub = new SpawnTable();
               sub.posX = subX;
               sub.posY = subY;
               entry.subEntries.put(String.valueOf(subKey), sub);
            }
            skillMap.put(String.valueOf(key), entry);
         }

         byte recipeCount = stream.getInput().readByte();
         for(int i = 0; i < recipeCount; ++i) {
            short key = stream.getInput().readShort();
            int[][] rows = new int[6][];
            for(int j = 0; j < 6; ++j) {
               byte rowLength = stream.getInput().readByte();
               rows[j] = new int[rowLength];
               for(int k = 0; k < rowLength; ++k) {
                  rows[j][k] = stream.getInput().readShort();
               }
            }
            recipeMap.put(String.valueOf(key), rows);
         }
      } catch (Exception e) {
         return;
      }
   }
}
