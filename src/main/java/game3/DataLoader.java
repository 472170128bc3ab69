/*
 * Parses one binary packet into seven static PropertyMaps keyed by the decimal string of a short
 * id, using DataLoader instances as records. A top-level record holds a parentId and a children
 * map, and each child holds a slot and a count. load clears the seven public maps, reads models,
 * floors and spells with one shared count, adds entries to cache, reads objects, npcs and items
 * with a second count, and finally reads animations as six int arrays per key. The read order must
 * match the stream exactly, and any exception ends the load silently.
 */
package game3;

public final class DataLoader {
    /**
     * Refilled by load after being cleared; callers see partial contents if a load stops early.
     */
    public static PropertyMap models, floors, spells, objects, npcs, items, animations;
    /**
     * Not among the maps load clears, so its entries carry over from one load to the next.
     */
    private static PropertyMap cache;
    /**
     * Keyed by the string form of a child's short id; only top-level records put anything in it.
     */
    public PropertyMap children;
    /**
     * parentId is set on top-level records, while slot and count are set on children. Each starts
     * at zero.
     */
    public int parentId, slot, count;

    public DataLoader() {
        children = new PropertyMap();
        slot = 0;
        count = 0;
    }
    static {
        models = new PropertyMap();
        floors = new PropertyMap();
        spells = new PropertyMap();
        objects = new PropertyMap();
        npcs = new PropertyMap();
        items = new PropertyMap();
        cache = new PropertyMap();
        animations = new PropertyMap();
        new ObjectList();
    }

    public static void load(PacketStream stream) {
        try {
            spells.table.clear();
            models.table.clear();
            floors.table.clear();
            items.table.clear();
            objects.table.clear();
            npcs.table.clear();
            animations.table.clear();
            // Unsigned, so 0 to 255 records; the same count serves models, floors and spells.
            int count = stream.getInput().readUnsignedByte();
            int sz = 0;
            int i = 0;

            for (i = 0; i < count; i++) {
                // Record layout: signed byte sz, short key, short parentId, then children of three
                // shorts each.
                sz = stream.getInput().readByte();
                short key = stream.getInput().readShort();
                short parentId = stream.getInput().readShort();
                DataLoader dep = new DataLoader();
                dep.parentId = parentId;
                // The step of 3 against sz-2 decides the child count. For sz=8, c runs 0 and 3,
                // giving two children; sz=5 gives one; sz of 2 or less, or a byte above 127 read
                // as negative, gives none.
                for (int c = 0; c < sz - 2; c += 3) {
                    short k = stream.getInput().readShort();
                    short slot = stream.getInput().readShort();
                    short count2 = stream.getInput().readShort();
                    DataLoader ch = new DataLoader();
                    ch.slot = slot;
                    ch.count = count2;
                    dep.children.put(String.valueOf(k), ch);
                }
                models.put(String.valueOf(key), dep);
            }
            for (i = 0; i < count; i++) {
                sz = stream.getInput().readByte();
                short key = stream.getInput().readShort();
                short parentId = stream.getInput().readShort();
                DataLoader dep = new DataLoader();
                dep.parentId = parentId;
                for (int c = 0; c < sz - 2; c += 3) {
                    short k = stream.getInput().readShort();
                    short slot = stream.getInput().readShort();
                    short count2 = stream.getInput().readShort();
                    DataLoader ch = new DataLoader();
                    ch.slot = slot;
                    ch.count = count2;
                    dep.children.put(String.valueOf(k), ch);
                }
                floors.put(String.valueOf(key), dep);
            }
            for (i = 0; i < count; i++) {
                sz = stream.getInput().readByte();
                short key = stream.getInput().readShort();
                short parentId = stream.getInput().readShort();
                DataLoader dep = new DataLoader();
                dep.parentId = parentId;
                for (int c = 0; c < sz - 2; c += 3) {
                    short k = stream.getInput().readShort();
                    short slot = stream.getInput().readShort();
                    short count2 = stream.getInput().readShort();
                    DataLoader ch = new DataLoader();
                    ch.slot = slot;
                    ch.count = count2;
                    dep.children.put(String.valueOf(k), ch);
                }
                spells.put(String.valueOf(key), dep);
            }
            // Unlike the other counts, this one steps by 2 below. A value of 4 reads two entries,
            // and 3 also reads two (j = 0, 2).
            int count3 = stream.getInput().readUnsignedByte();

            for (int j = 0; j < count3; j += 2) {
                short key = stream.getInput().readShort();
                short parentId = stream.getInput().readShort();
                DataLoader dep = new DataLoader();
                dep.parentId = parentId;
                // cache entries have no children; they carry only parentId.
                cache.put(String.valueOf(key), dep);
            }
            // A fresh count, read after the cache block, shared by objects, npcs and items.
            count = stream.getInput().readUnsignedByte();
            for (i = 0; i < count; i++) {
                sz = stream.getInput().readByte();
                short key = stream.getInput().readShort();
                short parentId = stream.getInput().readShort();
                DataLoader dep = new DataLoader();
                dep.parentId = parentId;
                for (int c = 0; c < sz - 2; c += 3) {
                    short k = stream.getInput().readShort();
                    short slot = stream.getInput().readShort();
                    short count2 = stream.getInput().readShort();
                    DataLoader ch = new DataLoader();
                    ch.slot = slot;
                    ch.count = count2;
                    dep.children.put(String.valueOf(k), ch);
                }
                objects.put(String.valueOf(key), dep);
            }
            for (i = 0; i < count; i++) {
                sz = stream.getInput().readByte();
                short key = stream.getInput().readShort();
                short parentId = stream.getInput().readShort();
                DataLoader dep = new DataLoader();
                dep.parentId = parentId;
                for (int c = 0; c < sz - 2; c += 3) {
                    short k = stream.getInput().readShort();
                    short slot = stream.getInput().readShort();
                    short count2 = stream.getInput().readShort();
                    DataLoader ch = new DataLoader();
                    ch.slot = slot;
                    ch.count = count2;
                    dep.children.put(String.valueOf(k), ch);
                }
                npcs.put(String.valueOf(key), dep);
            }
            for (i = 0; i < count; i++) {
                sz = stream.getInput().readByte();
                short key = stream.getInput().readShort();
                short parentId = stream.getInput().readShort();
                DataLoader dep = new DataLoader();
                dep.parentId = parentId;
                for (int c = 0; c < sz - 2; c += 3) {
                    short k = stream.getInput().readShort();
                    short slot = stream.getInput().readShort();
                    short count2 = stream.getInput().readShort();
                    DataLoader ch = new DataLoader();
                    ch.slot = slot;
                    ch.count = count2;
                    dep.children.put(String.valueOf(k), ch);
                }
                items.put(String.valueOf(key), dep);
            }
            // i is reused as the signed animation count; a value above 127 reads as negative and
            // the loop reads nothing.
            i = stream.getInput().readByte();
            for (int c = 0; c < i; c++) {
                short key = stream.getInput().readShort();
                // Each animation key maps to exactly six arrays, and each has a signed byte length
                // followed by that many shorts widened to int.
                int[][] dep = new int[6][];
                for (int k = 0; k < 6; k++) {
                    byte slot = stream.getInput().readByte();
                    // A negative length byte makes new int[] throw, and the catch then ends the
                    // load.
                    dep[k] = new int[slot];
                    for (int j = 0; j < slot; j++)
                        dep[k][j] = stream.getInput().readShort();
                }
                animations.put(String.valueOf(key), dep);
            }

        } catch (Exception ex) {
            // Any read failure, including running out of stream, leaves the maps read so far
            // filled and the later ones empty, because all seven were cleared at the start.
            return;
        }
    }
}
