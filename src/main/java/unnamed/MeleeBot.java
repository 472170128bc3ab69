package unnamed;

/** Grinds on its map and zone, and walks straight to the spot it is sent to (see AutoWalker). */
public class MeleeBot extends AutoWalker {
	static {
		new SyncList();
	}

	public MeleeBot(int map, int zone) {
		super.resetState();
		this.cachedStep = map;
		this.targetIndex = zone;
	}

	@Override
	protected void update() {
		if (isInactive(Player2.getLocalPlayer())) {
			clearTargets(true);
			return;
		}
		if (Config.currentMap == this.cachedStep && Config.currentLevel == this.targetIndex) {
			processCombat();
		} else {
			handleInput(this.cachedStep, this.targetIndex, -1, -1);
		}
	}

	@Override
	public String toString() {
		return "";
	}
}
