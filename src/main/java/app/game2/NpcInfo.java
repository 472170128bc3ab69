package app.game2;

// What identifies an NPC to the server: the id its menu messages carry.
public final class NpcInfo {
    public int typeId;
}
