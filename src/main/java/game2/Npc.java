package game2;

/**
 * An NPC of the map as the bot's command layer sees it (GameScreen.npcs): id, position, type, the id the
 * bot walks to (targetId) and its template. begin() starts a short walk to and fro against idling.
 */
public final class Npc implements Runnable {
    public static NpcTemplate[] templates = new NpcTemplate[0];
    private static volatile boolean walking;

    public int id;
    public int x;
    public int y;
    public int type;
    public int targetId;
    public int templateId;

    public Npc(int id, int templateId, int type, int x, int y) {
        this.id = id;
        this.templateId = templateId;
        this.type = type;
        this.x = x;
        this.y = y;
        this.targetId = id;
    }

    public final NpcTemplate getTemplate() {
        for (int i = 0; i < templates.length; i++) {
            if (templates[i] != null && templates[i].id == this.templateId) {
                return templates[i];
            }
        }
        return new NpcTemplate(this.templateId, "");
    }

    public static Npc findById(int id) {
        for (int i = 0; i < GameScreen.npcs.size(); i++) {
            Npc npc = (Npc) GameScreen.npcs.elementAt(i);
            if (npc.id == id) {
                return npc;
            }
        }
        return null;
    }

    public static boolean isRunning() {
        return walking;
    }

    /** Walks a few steps aside and back, on its own thread. */
    public static void begin() {
        if (!walking) {
            walking = true;
            new Thread(new Npc(-1, -1, -1, 0, 0)).start();
        }
    }

    public final void run() {
        try {
            Player self = Player.getPlayer();
            int x = self.x;
            int y = self.y;
            Player.moveTo(x + 24, y);
            GameController.sleep(1000L);
            Player.moveTo(x, y);
        } finally {
            walking = false;
        }
    }
}
