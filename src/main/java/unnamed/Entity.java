package unnamed;

import java.util.Hashtable;

/**
 * A monster on the map (World.entities): the index the attack message names it by, its type, where it is
 * (posX/posY and the grid cell it stands on), its health, and what the bot has noted about it.
 */
public final class Entity {
	// the base of each monster type: its step is the health of an ordinary monster of the type
	private static Hashtable defs = new Hashtable();
	public int index;
	public int typeId;
	public short itemId;
	// 0 ordinary, 1 strong (ten steps), 2 boss (a hundred steps), 3 marked by the server
	public int kind;
	// 0 dead or gone, 2 alive (the bot's hunt takes a monster in neither phase 0 nor 1, AutoWalker.chooseItem)
	public int phase = 2;
	public int quantity = 1;
	public int spacing;
	public int state;
	public int posX;
	public int posY;
	public int gridX;
	public int gridY;
	public int health;
	public int maxHealth;
	// 0 ordinary, 1 strong, 2 boss: its full health against its type's base (as AutoWalker.addItem ranks it)
	public int tier;
	public boolean flagged;

	static {
		new SyncList();
	}

	/** A monster type's base values. */
	public static final class Def {
		public int step;
	}

	public Entity(int index, int typeId, int x, int y, int health, int maxHealth) {
		this.index = index;
		this.typeId = typeId;
		this.spacing = maxHealth;
		setPosition(x, y);
		setHealth(health, maxHealth);
	}

	public final void setPosition(int x, int y) {
		this.posX = this.gridX = x;
		this.posY = this.gridY = y;
	}

	public final void setHealth(int health, int maxHealth) {
		this.health = health;
		this.maxHealth = maxHealth;
		this.phase = health > 0 ? 2 : 0;
		int step = getDef().step;
		this.tier = step > 0 && maxHealth >= 100 * step ? 2 : (step > 0 && maxHealth >= 10 * step ? 1 : 0);
	}

	public final Def getDef() {
		Def def = (Def) defs.get(new Integer(this.typeId));
		if (def == null) {
			def = new Def();
			def.step = this.maxHealth;
			defs.put(new Integer(this.typeId), def);
		}
		return def;
	}
}
