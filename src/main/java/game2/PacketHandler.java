/*
 * Dispatches a packet on its first byte: 0 rebuilds a player's five job slots, 1 sets or clears a
 * player's action, and 2 records a status entry. Other values read nothing more. A read error ends
 * handling, and only case 1 prints the trace.
 */
package game2;

public final class PacketHandler {
  
  static {
    new SyncVector();
  }

  public PacketHandler() {}

  public final void handlePacket(DataPacket packet) {
    try {
      switch(packet.getDataInput().readByte()) {
        case 0:
        {
          DataPacket packets = packet;
          try {
            Player player;
            int playerId = packets.getDataInput().readInt();
            // The local player is matched by id first, and otherwise World.findPlayer is asked; an
            // unknown id ends handling with the rest left unread.
            if(Player.getLocalPlayer().playerId == playerId) {
              player = Player.getLocalPlayer();
            } else {
              player = World.findPlayer(playerId);
            }
            if(player == null) {
              return;
            }
            // The job array is replaced before reading, so a read failure leaves the slots filled
            // so far and null in the rest.
            player.jobs = new Job[5];
            for(int i = 0; i < player.jobs.length; i++) {
              short progress = packets.getDataInput().readShort();
              // A negative short leaves the slot null and reads nothing more for it; the next
              // slot's short follows at once.
              if(progress < 0) {
                continue;
              }
              player.jobs[i] = new Job();
              // The job's progress field gets the slot index, while the short read above is the
              // key passed to TemplateRegistry.find.
              player.jobs[i].progress = i;
              player.jobs[i].kind = 51;
              player.jobs[i].template = TemplateRegistry.find(progress);
              player.jobs[i].level = packets.getDataInput().readByte();
              player.jobs[i].endTime = packets.getDataInput().readLong();
              player.jobs[i].cost = packets.getDataInput().readByte();
              byte effectCount = packets.getDataInput().readByte();
              player.jobs[i].effects = new SyncVector();
              // The count is a signed byte, so a negative count reads no effects; each effect is
              // an unsigned byte followed by an int.
              for(int j = 0; j < effectCount; j++) {
                player.jobs[i].effects.addElement(new Effect(packets.getDataInput().readUnsignedByte(), packets.getDataInput().readInt()));
              }

            }

          } catch(Exception ex) {}
          return;
        }
        case 1:
        {
          DataPacket packets = packet;
          try {
            Player player;
            int playerId = packets.getDataInput().readInt();
            if(Player.getLocalPlayer().playerId == playerId) {
              player = Player.getLocalPlayer();
            } else {
              player = World.findPlayer(playerId);
            }
            if(player != null) {
              short effectTime = packets.getDataInput().readShort();
              short cost = (short)packets.getDataInput().readByte();
              // A positive time builds an action at the player's x and 40 above its y, so a player
              // at (100, 200) gets (100, 160); zero or a negative time clears the action.
              if(effectTime > 0) {
                short effectX = (short)(player.posX + 0);
                short effectY = (short)((player.posY + 0) - 0 - 40);
                player.action = new Action((short)-1, false, false, false, false, false, effectTime, 1, 0, 0, 0, effectX, effectY, (byte)4, (byte)0, cost != 0, false);
                player.action.ticks = 5;
                return;
              }
              player.action = null;
            }
          } catch(Exception ex) {
            ex.printStackTrace();
          }
          return;
        }
        case 2:
          try {
            short itemId = packet.getDataInput().readShort();
            String label = packet.getDataInput().readUTF();
            int expires = packet.getDataInput().readInt();
            short position = packet.getDataInput().readShort();
            byte command = packet.getDataInput().readByte();
            // Java evaluates arguments left to right, so the extra short and int are read after
            // the command byte, in that order.
            Player.keepStatus(itemId, label, expires, position, packet.getDataInput().readShort(), packet.getDataInput().readInt());
            // A negative expiry stops after keepStatus and touches no status icon.
            if(expires < 0) {
              return;
            }
            StatusEntry entry = null;
            // The first entry with the same item id is reused; a new one is appended only when
            // none exists.
            for(int index = 0; index < World.statusIcons.size(); index++) {
              StatusEntry existing = (StatusEntry)World.statusIcons.elementAt(index);
              if(existing != null && existing.itemId == itemId) {
                entry = existing;
                break;
              }
            }

            if(entry == null) {
              entry = new StatusEntry(itemId, position, expires, label, command);
              World.statusIcons.addElement(entry);
            }
            if(entry != null) {
              entry.label = label;
              entry.position = position;
              // Multiplying by 1000L keeps the arithmetic in long, so large second counts do not
              // overflow int.
              entry.expiryTime = System.currentTimeMillis() + expires * 1000L;
              // Command -2 marks the entry expired.
              if(command == -2) {
                entry.expired = true;
              }
            }
          } catch(Exception ex) {}
          return;
      }
    } catch(Exception e) { }
  }
}
