/*
 * Loads game tables from a packet into static LookupTables keyed by the id as a String. The packet
 * is read as fixed sections in this order: three sections of count entries (items, NPCs,
 * monsters), a prayer section, three sections of mapCount entries (maps, skills, spells), then
 * shapes. Each entry is a TableEntry with a weight and a children table of level and strength
 * nodes. A read error ends load at once, leaving the tables filled up to that point.
 */
package game2;

// Class to represent a table entry with level, strength, and children
public final class TableEntry {
	public static LookupTable mapCache = new LookupTable();
	public static LookupTable shapeCache = new LookupTable();
	public static LookupTable itemCache = new LookupTable();
	public static LookupTable spellCache = new LookupTable();
	public static LookupTable skillCache = new LookupTable();
	public static LookupTable npcCache = new LookupTable();
	public static LookupTable monsterCache = new LookupTable();
	/**
	 * load does not clear this table, so earlier entries stay unless the same id is put again.
	 */
	private static LookupTable prayerCache = new LookupTable();
	public LookupTable children = new LookupTable(); // Child table entries
	public int level; // Entry level
	public int strength; // Entry strength
	public int weight; // Entry weight

	static {
		new SyncVector();
	}

	// Constructor initializing level and strength to 0
	public TableEntry() {
		level = 0;
		strength = 0;
	}

	// Loads entries from data packet into caches, stopping silently on failure
	public static void load(DataPacket packet) {
		try {
			// Clear all loaded data
			TableEntry.monsterCache.entries.clear();
			TableEntry.itemCache.entries.clear();
			TableEntry.npcCache.entries.clear();
			TableEntry.spellCache.entries.clear();
			TableEntry.mapCache.entries.clear();
			TableEntry.skillCache.entries.clear();
			TableEntry.shapeCache.entries.clear();

			// count is an unsigned byte (0 to 255) and sets the length of all three of the
			// following sections.
			int count = packet.getDataInput().readUnsignedByte();
			for (int i = 0; i < count; i++) {
				// size is signed; the child loop runs while j < size - 2 in steps of 3, so size 8
				// gives j = 0 and 3, two children, and size 2 or less gives none.
				byte size = packet.getDataInput().readByte();
				short id = packet.getDataInput().readShort();
				short weight = packet.getDataInput().readShort();
				TableEntry e = new TableEntry();
				e.weight = weight;

				// Each child is three shorts in a row: key, level and strength.
				for (int j = 0; j < size - 2; j += 3) {
                    short key = packet.getDataInput().readShort();
                    short level = packet.getDataInput().readShort();
                    short strength = packet.getDataInput().readShort();
					TableEntry child = new TableEntry();
					child.level = level;
					child.strength = strength;
					e.children.put(String.valueOf(key), child);
				}
				TableEntry.itemCache.put(String.valueOf(id), e);
			}
			// Same layout as the item section, stored in npcCache.
			for (int i = 0; i < count; i++) {
				byte size = packet.getDataInput().readByte();
                short id = packet.getDataInput().readShort();
                short weight = packet.getDataInput().readShort();
				TableEntry e = new TableEntry();
				e.weight = weight;
				for (int j = 0; j < size - 2; j += 3) {
                    short key = packet.getDataInput().readShort();
                    short level = packet.getDataInput().readShort();
                    short strength = packet.getDataInput().readShort();
					TableEntry child = new TableEntry();
					child.level = level;
					child.strength = strength;
					e.children.put(String.valueOf(key), child);
				}
				TableEntry.npcCache.put(String.valueOf(id), e);
			}
			// Same layout again, stored in monsterCache.
			for (int i = 0; i < count; i++) {
				byte size = packet.getDataInput().readByte();
                short id = packet.getDataInput().readShort();
                short weight = packet.getDataInput().readShort();
				TableEntry e = new TableEntry();
				e.weight = weight;
				for (int j = 0; j < size - 2; j += 3) {
                    short key = packet.getDataInput().readShort();
                    short level = packet.getDataInput().readShort();
                    short strength = packet.getDataInput().readShort();
					TableEntry child = new TableEntry();
					child.level = level;
					child.strength = strength;
					e.children.put(String.valueOf(key), child);
				}
				TableEntry.monsterCache.put(String.valueOf(id), e);
			}

			int prayerCount = packet.getDataInput().readUnsignedByte();
			// i steps by 2, so prayerCount 6 reads i = 0, 2 and 4, three entries of two shorts
			// each, and prayerCount 5 also reads three.
			for (int i = 0; i < prayerCount; i += 2) {
                short id = packet.getDataInput().readShort();
                short weight = packet.getDataInput().readShort();
				TableEntry e = new TableEntry();
				e.weight = weight;
				TableEntry.prayerCache.put(String.valueOf(id), e);
			}

			// mapCount sets the length of the map, skill and spell sections.
			int mapCount = packet.getDataInput().readUnsignedByte();

			for (int i = 0; i < mapCount; i++) {
				byte size = packet.getDataInput().readByte();
                short id = packet.getDataInput().readShort();
                short weight = packet.getDataInput().readShort();
				TableEntry e = new TableEntry();
				e.weight = weight;
				for (int j = 0; j < size - 2; j += 3) {
                    short key = packet.getDataInput().readShort();
                    short level = packet.getDataInput().readShort();
                    short strength = packet.getDataInput().readShort();
					TableEntry child = new TableEntry();
					child.level = level;
					child.strength = strength;
					e.children.put(String.valueOf(key), child);
				}
				TableEntry.mapCache.put(String.valueOf(id), e);
			}

			for (int i = 0; i < mapCount; i++) {
				byte size = packet.getDataInput().readByte();
				short id = packet.getDataInput().readShort();
                short weight = packet.getDataInput().readShort();
				TableEntry e = new TableEntry();
				e.weight = weight;
				for (int j = 0; j < size - 2; j += 3) {
					short key = packet.getDataInput().readShort();
                    short level = packet.getDataInput().readShort();
                    short strength = packet.getDataInput().readShort();
					TableEntry child = new TableEntry();
					child.level = level;
					child.strength = strength;
					e.children.put(String.valueOf(key), child);
				}
				TableEntry.skillCache.put(String.valueOf(id), e);
			}

			for (int i = 0; i < mapCount; i++) {
				byte size = packet.getDataInput().readByte();
                short id = packet.getDataInput().readShort();
                short weight = packet.getDataInput().readShort();
				TableEntry e = new TableEntry();
				e.weight = weight;
				for (int j = 0; j < size - 2; j += 3) {
                    short key = packet.getDataInput().readShort();
                    short level = packet.getDataInput().readShort();
                    short strength = packet.getDataInput().readShort();
					TableEntry child = new TableEntry();
					child.level = level;
					child.strength = strength;
					e.children.put(String.valueOf(key), child);
				}
				TableEntry.spellCache.put(String.valueOf(id), e);
			}

			// Each shape has six rows
			byte shapeCount = packet.getDataInput().readByte();
			for (int i = 0; i < shapeCount; i++) {
                short id = packet.getDataInput().readShort();
                int[][] shape = new int[6][];

				for (int j = 0; j < 6; j++) {
					byte count2 = packet.getDataInput().readByte();
					// Each of the six rows starts with its own byte length; a negative length
					// throws, and the catch below ends the load.
					shape[j] = new int[count2];

					for (int k = 0; k < count2; k++) {
						shape[j][k] = packet.getDataInput().readShort();
					}
				}

				// shapeCache stores the int[][] itself, not a TableEntry.
				TableEntry.shapeCache.put(String.valueOf(id), shape);
			}
		} catch (Exception e) {
			return;
		}
	}
}
