/*
 * A plain record of thirteen combat attributes, all starting at 0.
 */
package app.game;

public final class Stats2
{
    public int strength;
    public int agility;
    public int intellect;
    public int vitality;
    public int wisdom;
    public int armor;
    public int luck;
    public int speed;
    public int minDamage;
    public int maxDamage;
    public int critRate;
    public int resistance;
    public int evasion;

    public Stats2()
    {
    }

    static 
    {
        new SyncVector();
    }
}
