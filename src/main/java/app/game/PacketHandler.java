/*
 * Reads one message from a DataStream. The first byte picks the kind, and the matching handler
 * reads the rest in a fixed order and updates shared game state. Equipment and card messages write
 * onto the local player or onto a player found by id. Cooldown messages update Game.cooldowns and
 * keep a record through Player.keepRecord. Read errors and unknown kinds are swallowed, leaving
 * whatever state was already changed.
 */
package app.game;

/** Decodes server packets: 0 = player equipment, 1 = player card, 2 = cooldown entry. */
public final class PacketHandler {
    static {
        new SyncVector();
    }

    public PacketHandler() {}

    public void handle(DataStream ds) {
        try {
            switch (ds.getInput().readByte()) {
                case 0:
                    handleEquipment(ds);
                    return;
                case 1:
                    handleCard(ds);
                    return;
                case 2:
                    handleCooldown(ds);
                    return;
            }
        } catch (Exception e) {
        }
    }

    /** Per-player equipment + level dump. */
    private void handleEquipment(DataStream ds) {
        try {
            int playerId = ds.getInput().readInt();
            Player player = null;
            if (Player.getLocalPlayer().id == playerId) {
                player = Player.getLocalPlayer();
            } else {
                player = Game.findPlayer(playerId);
            }
            // An unknown player skips the whole body, and nothing after the id is read.
            if (player != null) {
                // The slot array is rebuilt from scratch each time, so a slot with a negative id
                // ends up null.
                player.units = new Unit[5];
                for (int i = 0; i < player.units.length; i++) {
                    short itemId = ds.getInput().readShort();
                    // A negative item id marks an empty slot with no further bytes. Otherwise the
                    // slot carries a level byte, a timestamp long, a tier byte, an effect count
                    // byte, and that many pairs of an unsigned byte and an int.
                    if (itemId >= 0) {
                        player.units[i] = new Unit();
                        // speed holds the slot index, 0 to 4.
                        player.units[i].speed = i;
                        player.units[i].kind = 51;
                        player.units[i].info = ItemRegistry.find(itemId);
                        player.units[i].level = ds.getInput().readByte();
                        player.units[i].timestamp = ds.getInput().readLong();
                        player.units[i].tier = ds.getInput().readByte();
                        byte effectCount = ds.getInput().readByte();
                        player.units[i].effects = new SyncVector();
                        for (int j = 0; j < effectCount; j++) {
                            player.units[i].effects.addElement(new StageLabel(ds.getInput().readUnsignedByte(), ds.getInput().readInt()));
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private void handleCard(DataStream ds) {
        try {
            int playerId = ds.getInput().readInt();
            Player target = null;
            if (Player.getLocalPlayer().id == playerId) {
                target = Player.getLocalPlayer();
            } else {
                target = Game.findPlayer(playerId);
            }
            // Without a matching player, the spell id and variant are left unread.
            if (target == null) return;
            short spellId = ds.getInput().readShort();
            short variant = (short) ds.getInput().readByte();
            // A spell id of zero or less removes the player's card.
            if (spellId <= 0) {
                target.card = null;
                return;
            }
            // The card is placed 40 px above the player's position, and a non-zero variant byte
            // sets its flag.
            short sx = (short) target.posX;
            short sy = (short) (target.posY - 40);
            target.card = new Card((short) -1, false, false, false, false, false, spellId, 1, 0, 0, 0, sx, sy, (byte) 4, (byte) 0, variant != 0, false);
            target.card.duration = 5;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Cooldown entry: itemId + name + duration + slot + flag. */
    private void handleCooldown(DataStream ds) {
        try {
            // Reads follow the message layout: short id, UTF name, int duration, short slot, byte
            // flag, short map id, int done.
            short itemId = ds.getInput().readShort();
            String name = ds.getInput().readUTF();
            int duration = ds.getInput().readInt();
            short slot = ds.getInput().readShort();
            byte flag = ds.getInput().readByte();
            short mapId = ds.getInput().readShort();
            int done = ds.getInput().readInt();
            // kept also as the record the timed tasks read (ItemScreen id 1, LevelState id 0): done of seconds, the slot's kind, its map
            Player.keepRecord(new Record((byte) itemId, done, duration, name, null, slot, mapId));
            // The record is kept before this check, so a negative duration is still recorded but
            // creates or updates no cooldown.
            if (duration < 0) return;
            ItemCooldown cool = null;
            // Finds an existing cooldown for this item id; cool ends as null if none matches.
            for (int i = 0; i < Game.cooldowns.size(); i++) {
                cool = (ItemCooldown) Game.cooldowns.elementAt(i);
                if (cool != null && cool.itemId == itemId) break;
                cool = null;
            }
            if (cool == null) {
                // The flag reaches the constructor only for a new entry. Later messages use it
                // only to mark expiry.
                cool = new ItemCooldown(itemId, slot, duration, name, flag);
                Game.cooldowns.addElement(cool);
            }
            if (cool != null) {
                cool.label = name;
                cool.slot = slot;
                // The long multiplier keeps large durations from overflowing an int. A duration of
                // 90 sets expiry 90000 ms from now.
                cool.expiresAt = System.currentTimeMillis() + duration * 1000L;
                // A flag of -2 marks the cooldown expired; other values leave expired as it was.
                if (flag == -2) cool.expired = true;
            }
        } catch (Exception e) {
        }
    }
}
