/*
 * Reads one opcode byte and handles three packet kinds. Kind 0 replaces an actor's five equipment
 * slots, kind 1 sets or clears the effect shown above an actor, and kind 2 creates or updates a
 * timed effect and its progress record. Any other opcode is ignored, and exceptions end handling
 * without reporting, except that kind 1 prints its stack trace. Fields are read in wire order, so
 * any change to the packet layout must keep the read sequence.
 */
package game3;

/**
 * Packet dispatcher.
 */
public final class PacketHandler {
    static {
        new ObjectList();
    }

    public final void handlePacket(final PacketStream packetStream) {
        try {
            switch (packetStream.getInput().readByte()) {
                case 0: {
                    // equipment of an actor
                    final PacketStream stream = packetStream;
                    try {
                        final int actorId = stream.getInput().readInt();
                        Actor actor;
                        // The player is matched by id first, and other actors are looked up in the
                        // game; if none is found, the rest of the packet is left unread.
                        if (Actor.getPlayer().actorId == actorId) {
                            actor = Actor.getPlayer();
                        } else {
                            actor = Game.findActor(actorId);
                        }
                        if (actor != null) {
                            // A fresh five-slot array replaces the old equipment, so slots absent
                            // from this packet end up null.
                            actor.equipment = new GameItem[5];
                            for (int i = 0; i < actor.equipment.length; ++i) {
                                final short itemId;
                                // A negative item id marks an empty slot, and no further fields
                                // are read for it.
                                if ((itemId = stream.getInput().readShort()) >= 0) {
                                    actor.equipment[i] = new GameItem();
                                    // value keeps the slot index, 0 to 4.
                                    actor.equipment[i].value = i;
                                    actor.equipment[i].type = 51;
                                    actor.equipment[i].info = ItemRegistry.lookup(itemId);
                                    actor.equipment[i].level = stream.getInput().readByte();
                                    actor.equipment[i].timestamp = stream.getInput().readLong();
                                    actor.equipment[i].stage = stream.getInput().readByte();
                                    // The count is a signed byte, so a value of 128 or more reads
                                    // as negative and the effect loop is skipped.
                                    final byte effectCount = stream.getInput().readByte();
                                    actor.equipment[i].effects = new ObjectList();
                                    for (int j = 0; j < effectCount; ++j) {
                                        // Each effect is an unsigned byte followed by an int.
                                        actor.equipment[i].effects.addElement(new SkillLevel(stream.getInput().readUnsignedByte(), stream.getInput().readInt()));
                                    }
                                }
                            }
                        }
                        return;
                    } catch (Exception ex) {
                        return;
                    }
                }
                case 1: {
                    // effect shown above an actor
                    final PacketStream stream = packetStream;
                    try {
                        final int actorId = stream.getInput().readInt();
                        Actor actor;
                        if (Actor.getPlayer().actorId == actorId) {
                            actor = Actor.getPlayer();
                        } else {
                            actor = Game.findActor(actorId);
                        }
                        if (actor != null) {
                            final short effectId = stream.getInput().readShort();
                            final short flag = (short) stream.getInput().readByte();
                            // Only a positive id creates an effect; zero or negative removes the
                            // current one.
                            if (effectId > 0) {
                                final short effectX = (short) actor.posX;
                                // The effect is placed 40 pixels above the actor, with coordinates
                                // narrowed to short: an actor at (100, 300) gets an effect at
                                // (100, 260).
                                final short effectY = (short) (actor.posY - 40);
                                actor.overheadEffect = new GameObject((short) (-1), false, false, false, false, false, effectId, 1, 0, 0, 0, effectX, (short) effectY, (byte) 4, (byte) 0, flag != 0, false);
                                actor.overheadEffect.renderMode = 5;
                            } else {
                                actor.overheadEffect = null;
                            }
                        }
                        return;
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                        return;
                    }
                }
                case 2: {
                    // timed effect, created or updated
                    try {
                        final short mapId = packetStream.getInput().readShort();
                        final String label = packetStream.getInput().readUTF();
                        final int seconds = packetStream.getInput().readInt();
                        final short style = packetStream.getInput().readShort();
                        final byte state = packetStream.getInput().readByte();
                        final short statusMap = packetStream.getInput().readShort(); // the map the status is for
                        final int done = packetStream.getInput().readInt(); // how much of seconds is done
                        // All seven fields are read before this check, and a negative duration
                        // drops the packet with nothing changed.
                        if (seconds < 0) {
                            return;
                        }
                        final short searchId = mapId;
                        TimedLabel found = null;
                        // Effects are matched by map id, and the first match is used.
                        for (int k = 0; k < Game.timedEffects.size(); ++k) {
                            final TimedLabel candidate;
                            if ((candidate = (TimedLabel) Game.timedEffects.elementAt(k)) != null && candidate.mapId == searchId) {
                                found = candidate;
                                break;
                            }
                        }
                        TimedLabel effect = found;
                        if (found == null) {
                            // A new effect also adds a matching progress frame to questFrames, so
                            // findProgress below can locate it.
                            found = (effect = new TimedLabel(searchId, style, seconds, label, state));
                            Game.timedEffects.addElement(effect);
                            // the status the tasks read (findProgress(id)): HealState its map as delay, done of seconds as
                            // x of y, LevelController (the level, id 0) the same as mapId, count of total, its kind targetId
                            Game.questFrames.addElement(new AnimFrame((byte) searchId, 0, seconds, label, label, style, statusMap));
                        }
                        // The progress record gets done as both x and count, seconds as y and
                        // total, the status map as delay and mapId, and style as rate and
                        // targetId.
                        AnimFrame status = Actor.findProgress(searchId);
                        status.x = status.count = done;
                        status.y = status.total = seconds;
                        status.delay = status.mapId = statusMap;
                        status.rate = status.targetId = style;
                        if (effect != null) {
                            effect.label = label;
                            effect.style = style;
                            // The expiry is counted from now in milliseconds, using long
                            // arithmetic: 90 seconds gives now plus 90000.
                            effect.expiresAt = System.currentTimeMillis() + seconds * 1000L;
                            // Only state -2 marks the effect expired; other states leave the flag
                            // as it was.
                            if (state == -2) {
                                effect.expired = true;
                            }
                        }
                        return;
                    } catch (Exception ex3) {
                        return;
                    }
                }
                default: {
                    return;
                }
            }
        } catch (Exception ex4) {
        }
    }
}
