/*
 * Builds roster rows in two forms: one for a player, with id, online state and linked Player, and
 * one for a ranking, with points and rank. Both map a kind byte from 0 to 6 to a sprite id. The
 * static helpers refresh or clear the linked Player references across Game.roster.
 */
package app.game;

/** A player's roster entry (id, name, points) plus a reference to their entity if tracked. */
public final class RosterEntry {
    public Player linked;
    public short spriteId;
    public String name;
    public int rank;
    public int level;
    public int id;
    public boolean online;

    static {
        new SyncVector();
    }

    public RosterEntry(int id, byte kind, String name, boolean online) {
        this.id = id;
        this.online = online;
        // Kinds outside 0 to 6 leave spriteId at 0.
        switch (kind) {
            case 0: this.spriteId = 647; break;
            case 1: this.spriteId = 1182; break;
            case 2: this.spriteId = 1181; break;
            case 3: this.spriteId = 643; break;
            case 4: this.spriteId = 645; break;
            case 5: this.spriteId = 676; break;
            case 6: this.spriteId = 1119; break;
        }
        this.name = name;
        // The local player is linked directly. Other players are looked up and may be null when
        // not found.
        if (id == Player.getLocalPlayer().id) {
            this.linked = Player.getLocalPlayer();
        } else {
            this.linked = Game.findPlayer(id);
        }
    }

    public RosterEntry(byte kind, int points, String name, int rank) {
        switch (kind) {
            case 0: this.spriteId = 647; break;
            case 1: this.spriteId = 1182; break;
            case 2: this.spriteId = 1181; break;
            case 3: this.spriteId = 643; break;
            case 4: this.spriteId = 645; break;
            case 5: this.spriteId = 676; break;
            case 6: this.spriteId = 1119; break;
        }
        this.name = name;
        // Points go into rank and the rank argument into level. id stays 0 and no player is
        // linked.
        this.rank = points;
        this.level = rank;
    }

    /** Re-resolve the player of every roster entry other than the local player. */
    public static void relinkAll() {
        for (int i = 0; i < Game.roster.size(); i++) {
            RosterEntry entry = (RosterEntry) Game.roster.elementAt(i);
            if (entry.id != Player.getLocalPlayer().id) {
                entry.linked = Game.findPlayer(entry.id);
            }
        }
    }

    /**
     * Clears the link of the first entry with this id only; later duplicates keep theirs.
     */
    public static void unlinkById(int id) {
        for (int i = 0; i < Game.roster.size(); i++) {
            RosterEntry entry = (RosterEntry) Game.roster.elementAt(i);
            if (entry.id == id) {
                entry.linked = null;
                return;
            }
        }
    }
}
