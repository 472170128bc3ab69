/*
 * Holds hit points, maximum and starting maximum, a speed that starts at 3, and a dead flag.
 */
package app.game2;

public final class Stats {
    // --- Fields ---
    public int hp;
    public int maxHp;
    public int startHp;
    public int speed = 3;
    public boolean dead;

    // --- Static initializer ---
    static {
        new Bootstrap();
    }

    public Stats(int hp, int maxHp) {
        this.hp = hp;
        this.maxHp = maxHp;
        // startHp copies the maximum given here, so it keeps that value if maxHp changes later.
        this.startHp = maxHp;
        this.dead = false;
    }
}
