/*
 * Ties a map id to a player, an icon id and a label, for entries kept in World.members. Both
 * constructors turn a type byte from 0 to 6 into an icon id and leave it 0 for any other value.
 * The second constructor also resolves owner at once, while refreshOwners and unlinkOwner later
 * re-resolve or clear it across the whole list.
 */
package game2;

public final class MapOwner {
  public Player owner;
  
  public short iconId;
  
  public String label;
  
  public int tag;
  
  public int mapId;
  
  public boolean selected;
  
  public int value;

  static {
    new SyncVector();
  }

  public MapOwner(byte type, int value, String label, int tag) {
    switch (type) {
    case 0: iconId = 647; break;
    case 1: iconId = 1182; break;
    case 2: iconId = 1181; break;
    case 3: iconId = 643; break;
    case 4: iconId = 645; break;
    case 5: iconId = 676; break;
    case 6: iconId = 1119; break;
    }
    this.label = label;
    this.value = value;
    this.tag = tag;
  }

  public MapOwner(int mapId, byte ownerType, String label, boolean selected) {
    this.mapId = mapId;
    this.selected = selected;
    switch (ownerType) {
    case 0: iconId = 647; break;
    case 1: iconId = 1182; break;
    case 2: iconId = 1181; break;
    case 3: iconId = 643; break;
    case 4: iconId = 645; break;
    case 5: iconId = 676; break;
    case 6: iconId = 1119; break;
    }
    this.label = label;
    // The local player is never looked up through World.findPlayer, here or in refreshOwners, so
    // its entry keeps the object set here.
    if(mapId == Player.getLocalPlayer().playerId) {
      owner = Player.getLocalPlayer();
      return;
    } else {
      owner = World.findPlayer(mapId);
    }
    return;
  }

  public static void refreshOwners() {
    for(int i = 0; i < World.members.size(); i++) {
      // Every element of World.members is cast to MapOwner, so any other object in that list
      // throws ClassCastException.
      MapOwner r = (MapOwner)World.members.elementAt(i);
      if(r.mapId != Player.getLocalPlayer().playerId) {
        r.owner = World.findPlayer(r.mapId);
      }
    }
  }

  public static void unlinkOwner(int mapId) {
    for(int i = 0; i < World.members.size(); i++) {
      MapOwner r = (MapOwner)World.members.elementAt(i);
      if(r.mapId == mapId) {
        // Only the first entry with a matching map id is cleared; later duplicates keep their
        // owner.
        r.owner = null;
        return;
      }
    }
  }
}
