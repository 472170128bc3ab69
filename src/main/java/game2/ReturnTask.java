package game2;

/** Goes back to the home map, then resumes the task it interrupted (resumeTask). */
public final class ReturnTask extends Task {
    public static Task resumeTask;

    public final void prepare() {
        resume();
        this.mapId = Config.homeMap;
    }

    public final void tick() {
        if (Config.isHome(Config.mapId) || Config.isCity(Config.mapId)) {
            AutoPlayer.current = resumeTask;
            resumeTask = null;
            return;
        }
        Config.travelTo(this.mapId);
    }
}
