/*
 * Decodes one incoming message: a leading opcode byte picks the case, then fields are read from
 * the stream in a fixed order. Case 0 rebuilds a player's five equipment slots, case 1 sets or
 * clears the icon floating above a player, and case 2 adds a task to the local player and creates
 * or updates its timed record in Session. Each case catches its own exceptions and an outer catch
 * covers the opcode read, so a short or bad packet just stops being read. Only case 1 prints its
 * error.
 */
package app.game2;

public final class PacketHandler
{

    public PacketHandler()
    {
    }

    public final void handlePacket(PacketStream ps)
    {
        try
        {
            switch(ps.getDataInput().readByte())
            {
            case 0: // '\0'
                try
                {
                    int playerId = ps.getDataInput().readInt();
                    Player pl = null;
                    // The local player is matched by id first; any other id is looked up in
                    // Session, and an unknown id skips the rest of the packet.
                    if(Player.getLocalPlayer().id == playerId)
                        pl = Player.getLocalPlayer();
                    else
                        pl = Session.findPlayer(playerId);
                    if(pl != null)
                    {
                        // Replaces the whole equipment array, so any slot this packet does not
                        // fill ends up empty.
                        pl.equipment = new GameItem[5];
                        for(int k = 0; k < pl.equipment.length; k++)
                        {

                            short id = ps.getDataInput().readShort();
                            // A negative id marks an empty slot, which stays null, and no further
                            // bytes are read for that slot.
                            if(id >= 0)
                            {
                                GameItem wi = new GameItem();
                                pl.equipment[k] = wi;
                                wi.tier = k;
                                wi.kind = 51;
                                wi.info = UnitRegistry.find(id);
                                wi.level = ps.getDataInput().readByte();
                                wi.expiry = ps.getDataInput().readLong();
                                wi.group = ps.getDataInput().readByte();
                                // The count is a signed byte, so zero or a negative value adds no
                                // effects; each effect then reads one unsigned byte and one int.
                                int effectCount = ps.getDataInput().readByte();
                                wi.effects = new ObjectList();
                                for(int k1 = 0; k1 < effectCount; k1++)
                                {
                                    int typeIndex = ps.getDataInput().readUnsignedByte();
                                    int stageIndex = ps.getDataInput().readInt();
                                    LevelRef tie = new LevelRef(typeIndex, stageIndex);
                                    wi.effects.addElement(tie);
                                }
                            }
                        }

                    }
                }
                catch(Exception exception7) { }
                break;

            case 1: // '\001'
                try
                {
                    int playerId = ps.getDataInput().readInt();
                    Player player = null;
                    if(Player.getLocalPlayer().id == playerId)
                        player = Player.getLocalPlayer();
                    else
                        player = Session.findPlayer(playerId);
                    if(player != null)
                    {
                        int iconKind = ps.getDataInput().readShort();
                        boolean flag = ps.getDataInput().readByte() != 0;
                        // A positive kind places a new item at the player's x, 40 pixels above the
                        // player, with a duration of 5; zero or less removes the overlay. The flag
                        // byte is read in both cases.
                        if(iconKind > 0)
                        {
                            int x = player.posX;
                            int y = player.posY - 40;
                            Item item_1 = new Item((short)-1, false, false, false, false, false, (short)iconKind, 1, 0, 0, 0, (short)x, (short)y, (byte)4, (byte)0, flag, false);
                            player.overlayItem = item_1;
                            player.overlayItem.duration = 5;
                        } else
                        {
                            player.overlayItem = null;
                        }
                    }
                }
                catch(Exception exception3)
                {
                    exception3.printStackTrace();
                }
                break;

            case 2: // '\002'
                try
                {
                    short id = ps.getDataInput().readShort();
                    String label = ps.getDataInput().readUTF();
                    int seconds = ps.getDataInput().readInt();
                    short counter = ps.getDataInput().readShort();
                    byte flag = ps.getDataInput().readByte();
                    short mapId = ps.getDataInput().readShort();
                    // The seven fields are read in this order. The task's id is later narrowed to
                    // a byte, so 200 becomes -56, while the timed record keeps the full short.
                    int done = ps.getDataInput().readInt();
                    // the tasks' record of it by its id (Player.findItemInfo: LevelController 0, SpecState 1): the map
                    // it is for, how much of its seconds is done, its slot the monster kind
                    Player.getLocalPlayer().addQuest(new ItemInfo((byte) id, done, seconds, label, label, counter, mapId));
                    Waiter.notifyPhaseThree();
                    // Only a non-negative time creates or updates a timed record; a negative time
                    // adds the task alone.
                    if(seconds >= 0)
                    {
                        ExpiringRecord record = null;
                        // Looks for an existing record with the same id, skipping null entries.
                        for(int n = 0; n < Session.expiringRecords.size(); n++)
                        {
                            ExpiringRecord candidate;
                            if((candidate = (ExpiringRecord)Session.expiringRecords.elementAt(n)) != null && candidate.itemId == id)
                            {
                                record = candidate;
                                break;
                            }
                        }

                        if(record == null)
                        {
                            // A new record is appended to the list; the lines below then set
                            // label, slot and expiry for both new and found records.
                            record = new ExpiringRecord(id, counter, seconds, label, flag);
                            Session.expiringRecords.addElement(record);
                        }
                        if(record != null)
                        {
                            record.label = label;
                            record.slot = counter;
                            // Widening to long before multiplying avoids int overflow: 3,000,000
                            // seconds gives 3,000,000,000 ms, which is past the int range.
                            record.expiresAt = System.currentTimeMillis() + (long)seconds * 1000L;
                            // A flag of -2 marks the record expired at once and ends handling.
                            if(flag == -2)
                            {
                                record.expired = true;
                                return;
                            }
                        }
                    }
                }
                catch(Exception exception5) { }
            }
        }
        catch(Exception exception1) { }
    }

    static
    {
        new ObjectList();
    }
}
