package game3;

/**
 * NPC/interactable entity.
 */
public final class Npc {
    /**
     * Resource id for display.
     */
    public short frameId;

    /**
     * Label text.
     */
    public String label;

    /**
     * Npc level.
     */
    public int level;

    /**
     * Object id.
     */
    public int id;

    public boolean selected;

    public int count;

    /**
     * Actor resolved from {@link #id}.
     */
    public Actor owner;

    static {
        new ObjectList();
    }

    /**
     * Creates an entry with a count and a level.
     *
     * @param type frame type
     * @param count count
     * @param label label
     * @param level level
     */
    public Npc(final byte type, final int count, final String label, final int level) {
        switch (type) {
            case 0:
                this.frameId = 647;
                break;
            case 1:
                this.frameId = 1182;
                break;
            case 2:
                this.frameId = 1181;
                break;
            case 3:
                this.frameId = 643;
                break;
            case 4:
                this.frameId = 645;
                break;
            case 5:
                this.frameId = 676;
                break;
            case 6:
                this.frameId = 1119;
                break;
            default:
                break;
        }
        this.label = label;
        this.count = count;
        this.level = level;
    }

    /**
     * Creates an entry bound to the actor with the given id.
     *
     * @param id object id
     * @param type frame type
     * @param label label
     * @param selected selected flag
     */
    public Npc(final int id, final byte type, final String label, final boolean selected) {
        this.id = id;
        this.selected = selected;
        switch (type) {
            case 0:
                this.frameId = 647;
                break;
            case 1:
                this.frameId = 1182;
                break;
            case 2:
                this.frameId = 1181;
                break;
            case 3:
                this.frameId = 643;
                break;
            case 4:
                this.frameId = 645;
                break;
            case 5:
                this.frameId = 676;
                break;
            case 6:
                this.frameId = 1119;
                break;
            default:
                break;
        }
        this.label = label;
        if (id == Actor.getPlayer().actorId) {
            this.owner = Actor.getPlayer();
        } else {
            this.owner = Game.findActor(id);
        }
    }

    /**
     * Rebinds entries to active actors, except entries of the player.
     */
    public static void refreshOwners() {
        for (int i = 0; i < Game.npcs.size(); ++i) {
            final Npc npc;
            if ((npc = (Npc) Game.npcs.elementAt(i)).id != Actor.getPlayer().actorId) {
                npc.owner = Game.findActor(npc.id);
            }
        }
    }

    /**
     * Clears the owner of the first entry with the given object id.
     *
     * @param id object id
     */
    public static void clearOwner(final int id) {
        for (int i = 0; i < Game.npcs.size(); ++i) {
            final Npc npc;
            if ((npc = (Npc) Game.npcs.elementAt(i)).id == id) {
                npc.owner = null;
                break;
            }
        }
    }
}
