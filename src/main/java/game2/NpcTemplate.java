package game2;

/** A kind of NPC: its id and name. */
public final class NpcTemplate {
    public int id;
    public String name = "";

    public NpcTemplate(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
