package app.game3;

public final class PacketHandler {
    static {
        new SyncVector();
    }

    public final void handlePacket(PacketStream input) {
        try {
            byte commandId = input.getDataInput().readByte();
            switch (commandId) {
                case 0:
                    PacketStream data = input;
                    try {
                        Actor2 player;
                        int playerSlot = data.getDataInput().readInt();
                        if (Actor2.getLocalPlayer().id == playerSlot)  player = Actor2.getLocalPlayer();
                        else player = Session.findPlayer(playerSlot);
                        if (player != null) {
                            player.timedItems = new TimedItem[5];

                            for(int i = 0; i< player.timedItems.length; ++i) {
                                short id = data.getDataInput().readShort();
                                if (id >= 0) {
                                    player.timedItems[i] = new TimedItem();
                                    player.timedItems[i].bonus = i;
                                    player.timedItems[i].kind = 51;

                                    player.timedItems[i].info = ItemRegistry.find(id);
                                    player.timedItems[i].slot = data.getDataInput().readByte();
                                    player.timedItems[i].timeLeft = data.getDataInput().readLong();
                                    player.timedItems[i].baseCost = data.getDataInput().readByte();
                                    byte modifierCount = data.getDataInput().readByte();

                                    player.timedItems[i].effects = new SyncVector();
                                    for(int j = 0; j < modifierCount; ++j) {
                                        player.timedItems[i].effects.addElement(new SkillLevel(data.getDataInput().readUnsignedByte(), data.getDataInput().readInt()));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) { }
                    break;
                case 1:
                    PacketStream data2 = input;
                    try {
                        int playerSlot = data2.getDataInput().readInt();
                       Actor2 player;
                        if (Actor2.getLocalPlayer().id == playerSlot)
                            player = Actor2.getLocalPlayer();
                        else
                            player = Session.findPlayer(playerSlot);


                        if (player != null) {
                            short cardId = data2.getDataInput().readShort();
                            short powerup = data2.getDataInput().readByte();
                            if (cardId > 0) {
                                player.overheadCard = new CardRef((short)-1, false, false, false, false,
                                        false, cardId, 1, 0, 0,
                                        0, (short) player.posX, (short) (player.posY - 40), (byte)4, (byte)0, powerup != 0, false);
                                player.overheadCard.displayMode = 5;
                            } else {
                                player.overheadCard = null;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    PacketStream data3 = input;
                    try {
                        short tipId = data3.getDataInput().readShort();
                        String tipText = data3.getDataInput().readUTF();
                        int duration = data3.getDataInput().readInt();
                        short tipKind = data3.getDataInput().readShort();
                        byte quantity = data3.getDataInput().readByte();
                        short statusMap = data3.getDataInput().readShort(); // the map the status is for
                        int statusDone = data3.getDataInput().readInt(); // how much of its seconds is done
                        if (duration >= 0) {
                            Notice existingTip = null;
                            for(int i = 0; i < Session.notices.size(); ++i) {
                                Notice tip_getter = (Notice) Session.notices.elementAt(i);
                                if (tip_getter != null && tip_getter.id == tipId ) {
                                    existingTip = tip_getter;
                                    break;
                                }
                            }
                            Notice tip_getter_again = existingTip;
                            if (existingTip == null) {
                                tip_getter_again = new Notice(tipId, tipKind, duration, tipText, quantity);

                                Session.notices.addElement(tip_getter_again);
                            }
                            // the status the bot's tasks read (SkillTask findFrame(id), LevelScreen getFrame(0)): its
                            // map and done kept in the frame they hold, so a status sent again is seen as it grows
                            FrameData frame = Actor2.getFrame(tipId);
                            if (frame == null) {
                                frame = new FrameData((byte) tipId, 0, duration, tipText, tipText, tipKind, statusMap);
                                Actor2.frames.addElement(frame);
                            }
                            frame.x = statusDone;
                            frame.height = statusMap;
                            frame.width = duration;
                            frame.rows = tipKind;
                            if (tip_getter_again != null) {
                                tip_getter_again.text = tipText;
                                tip_getter_again. kind  =  tipKind;
                                tip_getter_again.endTime = System.currentTimeMillis() +  duration*1000L;
                                if (quantity == -2)
                                    tip_getter_again.expired = true;
                            }
                        }
                    } catch (Exception e) { }
                    break;

            }
        } catch (Exception ignored) {}

    }
}
