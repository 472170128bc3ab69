/*
 * Reads one command byte from a packet and decodes the rest according to it. Command 0 replaces a
 * player's timed items, command 1 sets or clears the card drawn over a player, and command 2
 * creates or updates a timed notice and the matching frame. Fields are read in a fixed order, so
 * the reads must stay in step with the sender. Any exception ends that command quietly; only
 * command 1 prints a stack trace.
 */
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
                    try {
                        Actor2 player;
                        int playerSlot = input.getDataInput().readInt();
                        // The local player is matched by id first, and other ids come from the
                        // session's player list. When no player is found, the rest of the payload
                        // is left unread.
                        if (Actor2.getLocalPlayer().id == playerSlot)  player = Actor2.getLocalPlayer();
                        else player = Session.findPlayer(playerSlot);
                        if (player != null) {
                            // The array is replaced before reading, so a read that fails partway
                            // leaves the later slots null.
                            player.timedItems = new TimedItem[5];

                            for(int i = 0; i< player.timedItems.length; ++i) {
                                short id = input.getDataInput().readShort();
                                // A negative id marks an empty slot, and nothing more is read for
                                // it. Otherwise the layout is slot byte, remaining time as a long,
                                // cost byte, count byte, then count pairs of an unsigned byte and
                                // an int. A count of 0 or below gives an empty effects list.
                                if (id >= 0) {
                                    player.timedItems[i] = new TimedItem();
                                    player.timedItems[i].bonus = i;
                                    player.timedItems[i].kind = 51;

                                    player.timedItems[i].info = ItemRegistry.find(id);
                                    player.timedItems[i].slot = input.getDataInput().readByte();
                                    player.timedItems[i].timeLeft = input.getDataInput().readLong();
                                    player.timedItems[i].baseCost = input.getDataInput().readByte();
                                    byte modifierCount = input.getDataInput().readByte();

                                    player.timedItems[i].effects = new SyncVector();
                                    for(int j = 0; j < modifierCount; ++j) {
                                        player.timedItems[i].effects.addElement(new SkillLevel(input.getDataInput().readUnsignedByte(), input.getDataInput().readInt()));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) { }
                    break;
                case 1:
                    try {
                        int playerSlot = input.getDataInput().readInt();
                       Actor2 player;
                        if (Actor2.getLocalPlayer().id == playerSlot)
                            player = Actor2.getLocalPlayer();
                        else
                            player = Session.findPlayer(playerSlot);


                        if (player != null) {
                            short cardId = input.getDataInput().readShort();
                            short powerup = input.getDataInput().readByte();
                            // A positive card id creates a card placed 40 pixels above the
                            // player's position; 0 or a negative id removes the card.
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
                    try {
                        short tipId = input.getDataInput().readShort();
                        String tipText = input.getDataInput().readUTF();
                        int duration = input.getDataInput().readInt();
                        short tipKind = input.getDataInput().readShort();
                        byte quantity = input.getDataInput().readByte();
                        short statusMap = input.getDataInput().readShort(); // the map the status is for
                        int statusDone = input.getDataInput().readInt(); // how much of its seconds is done
                        // All seven fields are read before this check, so a negative duration
                        // consumes the packet but changes nothing.
                        if (duration >= 0) {
                            Notice existingTip = null;
                            for(int i = 0; i < Session.notices.size(); ++i) {
                                Notice candidate = (Notice) Session.notices.elementAt(i);
                                if (candidate != null && candidate.id == tipId ) {
                                    existingTip = candidate;
                                    break;
                                }
                            }
                            Notice notice = existingTip;
                            // An existing notice with the same id is reused, so a repeated packet
                            // updates it instead of adding a duplicate.
                            if (existingTip == null) {
                                notice = new Notice(tipId, tipKind, duration, tipText, quantity);

                                Session.notices.addElement(notice);
                            }
                            // the status the bot's tasks read (SkillTask findFrame(id), LevelScreen getFrame(0)): its
                            // map and done kept in the frame they hold, so a status sent again is seen as it grows
                            FrameData frame = Actor2.getFrame(tipId);
                            if (frame == null) {
                                frame = new FrameData((byte) tipId, 0, duration, tipText, tipText, tipKind, statusMap);
                                Actor2.frames.addElement(frame);
                            }
                            // These assignments run for new and existing frames alike, so the
                            // latest packet's done, map, duration and kind always win.
                            frame.x = statusDone;
                            frame.height = statusMap;
                            frame.width = duration;
                            frame.rows = tipKind;
                            if (notice != null) {
                                notice.text = tipText;
                                notice. kind  =  tipKind;
                                // Duration is in seconds and is multiplied as a long, so large
                                // values cannot overflow an int. For example, 30 gives an end time
                                // 30000 ms from now.
                                notice.endTime = System.currentTimeMillis() +  duration*1000L;
                                // A quantity of -2 marks the notice expired, with its text and
                                // time still updated.
                                if (quantity == -2)
                                    notice.expired = true;
                            }
                        }
                    } catch (Exception e) { }
                    break;

            }
        } catch (Exception ignored) {}

    }
}
