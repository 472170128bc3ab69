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
                    int i = ps.getDataInput().readInt();
                    Player pl = null;
                    if(Player.getLocalPlayer().id == i)
                        pl = Player.getLocalPlayer();
                    else
                        pl = Session.findPlayer(i);
                    if(pl != null)
                    {
                        pl.equipment = new GameItem[5];
                        for(int k = 0; k < pl.equipment.length; k++)
                        {

                            short id = ps.getDataInput().readShort();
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
                                int j1 = ps.getDataInput().readByte();
                                wi.effects = new ObjectList();
                                for(int k1 = 0; k1 < j1; k1++)
                                {
                                    int l1 = ps.getDataInput().readUnsignedByte();
                                    int i2 = ps.getDataInput().readInt();
                                    LevelRef tie = new LevelRef(l1, i2);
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
                    int j = ps.getDataInput().readInt();
                    Player player1 = null;
                    if(Player.getLocalPlayer().id == j)
                        player1 = Player.getLocalPlayer();
                    else
                        player1 = Session.findPlayer(j);
                    if(player1 != null)
                    {
                        int i1 = ps.getDataInput().readShort();
                        boolean flag2 = ps.getDataInput().readByte() != 0;
                        if(i1 > 0)
                        {
                            int x = player1.posX;
                            int y = player1.posY - 40;
                            Item item_1 = new Item((short)-1, false, false, false, false, false, (short)i1, 1, 0, 0, 0, (short)x, (short)y, (byte)4, (byte)0, flag2, false);
                            player1.overlayItem = item_1;
                            player1.overlayItem.duration = 5;
                        } else
                        {
                            player1.overlayItem = null;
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
                    short i = ps.getDataInput().readShort();
                    String s = ps.getDataInput().readUTF();
                    int k = ps.getDataInput().readInt();
                    short counter = ps.getDataInput().readShort();
                    byte byte1 = ps.getDataInput().readByte();
                    short mapId = ps.getDataInput().readShort();
                    int done = ps.getDataInput().readInt();
                    // the tasks' record of it by its id (Player.findItemInfo: LevelController 0, SpecState 1): the map
                    // it is for, how much of its seconds is done, its slot the monster kind
                    Player.getLocalPlayer().addQuest(new ItemInfo((byte) i, done, k, s, s, counter, mapId));
                    Waiter.notifyPhaseThree();
                    if(k >= 0)
                    {
                        short i1 = (short)i;
                        ExpiringRecord record = null;
                        for(int i2 = 0; i2 < Session.expiringRecords.size(); i2++)
                        {
                            ExpiringRecord record1;
                            if((record1 = (ExpiringRecord)Session.expiringRecords.elementAt(i2)) != null && record1.itemId == i1)
                            {
                                record = record1;
                                break;
                            }
                        }

                        if(record == null)
                        {
                            record = new ExpiringRecord(i1, counter, k, s, byte1);
                            Session.expiringRecords.addElement(record);
                        }
                        if(record != null)
                        {
                            record.label = s;
                            record.slot = counter;
                            record.expiresAt = System.currentTimeMillis() + (long)k * 1000L;
                            if(byte1 == -2)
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
