/*
 * A homing shot held in Actor.actors and updated and drawn along with the other actors. The
 * constructor taking a Player makes mode 0, which flies to that player and calls its onMissileHit
 * on arrival. The constructor taking a NamedEntry makes mode 1, which flies to the entry's power
 * and rank values as x and y and sets the entry active on arrival. damage, frameIndex and trails
 * are static, so each Player spawn overwrites the damage every live missile uses for its trails
 * and sprite, and all missiles share one trail list.
 */
package game2;

import java.util.Vector;

/**
 * Homing missile actor.
 */
public final class Missile
        extends Actor
{
    private int mode, speedIndex, power, posX, posY, dx, dy, angle,
            dirIndex, kind, frame, age;
    private short speed = 256;
    private static int segmentBounds[] = {};
    private NamedEntry target;
    private static byte frameTable[] = {};
    private static int colorTable[] = {};
    private Player owner;
    private int shotCount;
    private boolean friendly, done = false;
    /**
     * Set only by the Player spawn and read as a tier: above 100, 51 to 100, 31 to 50, or 1 to 30;
     * zero or below gives no trail and no hostile sprite.
     */
    private static int damage;
    private static int frameIndex = 0;
    private static Vector trails = new Vector();

    static
    {
        new SyncVector();
    }

    private Missile(int posX, int posY, boolean friendly, short damage,
                    int kind, int speedIndex, int power, Player player)
    {
        shotCount = 1;
        frame = 0;
        mode = 0;
        this.posX = posX;
        this.posY = posY;
        this.friendly = friendly;
        this.kind = kind;
        this.speedIndex = speedIndex;
        this.power = power;
        owner = player;

        if (friendly)
        {
            // shotCount is 1 here, so a friendly shot starts at heading 90; a hostile shot starts
            // at 240 when it is to the right of the player, otherwise at 300.
            setAngle(shotCount * 90);
            shotCount++;
            if (shotCount > 3)
            {
                shotCount = 1;
            }
        }
        else
        {
            if (posX > player.posX)
            {
                setAngle(240);
            }
            else
            {
                setAngle(300);
            }
        }
    }

    private Missile(int posX, int posY, NamedEntry target)
    {
        shotCount = 1;
        frame = 0;
        mode = 1;
        this.posX = posX;
        this.posY = posY;
        this.target = target;

        if (posX > target.power)
        {
            setAngle(240);
        }
        else
        {
            setAngle(300);
        }

        // The heading is then reset to 180 at speed 256, replacing the 240 or 300 chosen just
        // above.
        speed = 256;
        angle = 180;
        dx = (speed * MathUtil.cos(angle)) >> 10;
        dy = (speed * MathUtil.sin(angle)) >> 10;
    }

    public static void spawn(int posX, int posY, NamedEntry target)
    {
        Actor.actors.addElement(new Missile(posX, posY, target));
    }

    private void setAngle(int degrees)
    {
        angle = degrees;
        // Velocity is speed times the trig value shifted right 10 bits, which divides by 1024 and
        // rounds toward negative infinity.
        dx = (speed * MathUtil.cos(angle)) >> 10;
        dy = (speed * MathUtil.sin(angle)) >> 10;
    }

    public static void spawn(int originX, int originY, boolean friendly,
                             short power, int kind, int speedIndex, int effectMagnitude,
                             Player sender)
    {
        damage = power;
        Actor.actors
        .addElement(new Missile(originX, originY, friendly, power, kind, speedIndex,
                            effectMagnitude, sender));
    }

    /**
     * Each update adds one trail icon whose style (2, 5, 4 or 3) follows the damage tier, then
     * steers and moves the missile and ages the trails.
     */
    @Override
    public final void update()
    {
        // spawn trails based on damage
        if (damage > 100)
        {
            StatusIcon icon = new StatusIcon(posX, posY, 2);
            trails.addElement(icon);
        }
        else if (damage > 50 && damage <= 100)
        {
            StatusIcon icon = new StatusIcon(posX, posY, 5);
            trails.addElement(icon);
        }
        else if (damage > 30 && damage <= 50)
        {
            StatusIcon icon = new StatusIcon(posX, posY, 4);
            trails.addElement(icon);
        }
        else if (damage > 0 && damage <= 30)
        {
            StatusIcon icon = new StatusIcon(posX, posY, 3);
            trails.addElement(icon);
        }
        // home in on the owner
        if (owner != null)
        {
            // When there is an owner, the missile aims at the owner's mid-height and, while it is
            // 16 px or more away on some axis and age is at most 60, it turns, speeds up and
            // moves.
            int adjustX = owner.posX - posX;
            int adjustY = (owner.posY - (owner.height >> 1)) - posY;

            age++;
            if ((MathUtil.abs(adjustX) >= 16 || MathUtil.abs(adjustY) >= 16) &&
                    age <= 60)
            {
                int bearing = MathUtil.angle(adjustX, adjustY);

                // It turns only when the bearing is within 90 degrees of the heading or the owner
                // is more than 64 px away (the squared compare avoids a root). Within 15 degrees
                // it snaps to the bearing; otherwise it turns 15 degrees the shorter way. For
                // example, heading 350 with bearing 10 gives a difference of -340, which is below
                // -180, so it turns +15.
                if (Math.abs(bearing - angle) < 90 ||
                        (adjustX * adjustX + adjustY * adjustY) > 64 * 64)
                {
                    if (Math.abs(bearing - angle) < 15)
                    {
                        angle = bearing;
                    }
                    else if (bearing - angle >= 0 &&
                             bearing - angle < 180 || bearing - angle < -180)
                    {
                        angle = MathUtil.normalizeAngle(angle + 15);
                    }
                    else
                    {
                        angle = MathUtil.normalizeAngle(angle - 15);
                    }
                }

                // Speed climbs by 1024 per update from 256 and stops once it reaches 8192 or more,
                // which is 8448 after eight updates.
                if (speed < 8 * 1024)
                {
                    speed += 1024;
                }

                dx = (speed * MathUtil.cos(angle)) >> 10;
                dy = (speed * MathUtil.sin(angle)) >> 10;
                // The step is the gap plus the velocity, shifted right 10 bits; a gap of 2048 with
                // dx 0 moves 2 px.
                int xd = (int)(adjustX + dx) >> 10;
                posX += xd;
                int yd = (int)(adjustY + dy) >> 10;
                posY += yd;

                // The heading of the actual step, with y negated, is looked up in segmentBounds;
                // an index of 16 or more wraps to 0 and selects frame and frameIndex for draw.
                int heading = MathUtil.angle(xd, -yd);

                // Compute the value of dir from the heading.
                int dir = 0;
                for (int i = 0; i < segmentBounds.length - 1; i++)
                {
                    if (heading >= segmentBounds[i] &&
                            heading <= segmentBounds[i + 1])
                    {
                        if (i >= 16)
                        {
                            i = 0;
                        }
                        dir = i;

                        break;
                    }
                }

                // Get the animation frame based on dir
                dirIndex = dir;
                frame = frameTable[dirIndex];
                frameIndex = colorTable[dirIndex];
            }
        }

        int adjustX = 0, adjustY = 0;

        if (mode == 0)
        {
            // Mode 0 needs an owner. With one, age has already risen once above, so it grows by 2
            // per update and the 60 limit forces arrival on the 31st update.
            adjustX = owner.posX - posX;
            adjustY = (owner.posY - 10) - posY;

            age++;
            // In owner states 5 and 14, the missile jumps half the remaining gap each update.
            if (owner.state == 5 || owner.state == 14)
            {
                posX += (owner.posX - posX) / 2;
                posY += (owner.posY - posY) / 2;
            }
            if ((MathUtil.abs(adjustX) < 16 &&
                    MathUtil.abs(adjustY) < 16) ||
                    age > 60)
            {
                // Arrival reports speedIndex, power, the friendly flag and kind to the owner, and
                // removes the missile before the trails are advanced.
                owner.onMissileHit(speedIndex, power, friendly, kind);
                actors.removeElement(this);
                return;
            }
        }
        else if (mode == 1)
        {
            // Mode 1 reads the entry's power as x and its rank minus 10 as y.
            adjustX = target.power - posX;
            adjustY = target.rank - 10 - posY;

            age++;
            if ((MathUtil.abs(adjustX) < 16 &&
                    MathUtil.abs(adjustY) < 16) ||
                    age > 60)
            {
            	target.active=true;
                actors.removeElement(this);
                return;
            }
        }
        // Same turning rule as above, using the gap from the mode block; the move below still uses
        // the dx and dy last computed.
        int bearing = MathUtil.angle(adjustX, adjustY);

        if (Math.abs(bearing - angle) < 90 ||
                (adjustX * adjustX + adjustY * adjustY) > 64 * 64)
        {
            if (Math.abs(bearing - angle) < 15)
            {
                angle = bearing;
            }
            else if ((bearing - angle >= 0 && bearing - angle < 180) ||
                     bearing - angle < -180)
            {
                angle = MathUtil.normalizeAngle(angle + 15);
            }
            else
            {
                angle = MathUtil.normalizeAngle(angle - 15);
            }
        }

        int xd = (int)(adjustX + dx) >> 10;
        posX += xd;
        int yd = (int)(adjustY + dy) >> 10;
        posY += yd;
        // Each trail icon advances one frame and leaves the shared list once its frame passes 3.
        for (int n = 0; n < trails.size(); n++)
        {
            StatusIcon icon = (StatusIcon)trails.elementAt(n);
            icon.advance();
            if (icon.frame > 3)
            {
                trails.removeElementAt(n);
            }
        }
    }

    @Override
    public final void draw(ScaledGraphics g)
    {
        if (friendly)
        {
            // Friendly shots pick tiles by kind from frameCount. Kind 114 shows one tile for 4 of
            // every 7 frames and another for the other 3. The other listed kinds use 4-frame slots
            // in a 20- or 17-frame cycle, leaving the last frames of the cycle blank. Kinds not
            // listed draw nothing.
            int time = (GameScreen.frameCount % 7);
            if (kind == 114)
            {
                if (time < 4)
                {
                    Draw.drawTile(g, 1299, posX, posY, 0, 3);
                }
                else
                {
                    Draw.drawTile(g, 1307, posX, posY, 0, 3);
                }
            }
            else if (kind == 115)
            {
                time = (GameScreen.frameCount % 20);
                if (time < 4)
                {
                    Draw.drawTile(g, 1379, this.posX, this.posY, 0, 3);
                }
                else if (time < 8)
                {
                    Draw.drawTile(g, 1380, this.posX, this.posY, 0, 3);
                }
                else if (time < 12)
                {
                    Draw.drawTile(g, 1379, this.posX, this.posY, 0, 3);
                }
                else if (time < 16)
                {
                    Draw.drawTile(g, 1382, this.posX, this.posY, 0, 3);
                }
            }
            else if (kind == 116)
            {
                time = (GameScreen.frameCount % 17);
                if (time < 4)
                {
                    Draw.drawTile(g, 1399, this.posX, this.posY, 0, 3);
                }
                else if (time < 8)
                {
                    Draw.drawTile(g, 1400, this.posX, this.posY, 0, 3);
                }
                else if (time < 12)
                {
                    Draw.drawTile(g, 1401, this.posX, this.posY, 0, 3);
                }
                else if (time < 16)
                {
                    Draw.drawTile(g, 1402, this.posX, this.posY, 0, 3);
                }
            }
            else if (kind == 139)
            {
                time = (GameScreen.frameCount % 20);
                if (time < 4)
                {
                    Draw.drawTile(g, 1459, this.posX, this.posY, 0, 3);
                }
                else if (time < 8)
                {
                    Draw.drawTile(g, 1380, this.posX, this.posY, 0, 3);
                }
                else if (time < 12)
                {
                    Draw.drawTile(g, 1461, this.posX, this.posY, 0, 3);
                }
                else if (time < 16)
                {
                    Draw.drawTile(g, 1382, this.posX, this.posY, 0, 3);
                }
            }
            else if ((kind == 144) || (kind == 163))
            {
                time = (GameScreen.frameCount % 20);
                if (time < 4)
                {
                    Draw.drawTile(g, 1459, this.posX, this.posY, 0, 3);
                }
                else if (time < 8)
                {
                    Draw.drawTile(g, 1380, this.posX, this.posY, 0, 3);
                }
                else if (time < 12)
                {
                    Draw.drawTile(g, 1461, this.posX, this.posY, 0, 3);
                }
                else if (time < 16)
                {
                    Draw.drawTile(g, 1382, this.posX, this.posY, 0, 3);
                }
            }
            // Friendly shots return here, so trails are drawn only alongside hostile ones.
            return;
        }
        else
        {
            if (damage > 100)
            {
                // Hostile sprites come from World.missileSheet by damage tier: above 100 uses a 31
                // by 23 cell at row frame, and lower tiers use a fixed 14 or 8 px square at the
                // top left.
                g.drawRegion(World.missileSheet, 0, this.frame * 23, 31, 23, this.frameIndex, this.posX, this.posY, 0);
            }
            else if (damage > 50 && damage <= 100)
            {
                g.drawRegion(World.missileSheet, 0, 0, 14, 14, this.frameIndex, this.posX, this.posY, 0);
            }
            else if (damage > 30 && damage <= 50)
            {
                g.drawRegion(World.missileSheet, 0, 0, 8, 8, this.frameIndex, this.posX, this.posY, 0);
            }
            else if (damage > 0 && damage <= 30)
            {
                g.drawRegion(World.missileSheet, 0, 0, 8, 8, this.frameIndex, this.posX, this.posY, 0);
            }
        }
        for (int n = 0; n < trails.size(); n++)
        {
            StatusIcon icon = (StatusIcon)trails.elementAt(n);
            if (icon != null)
            {
                icon.draw(g);
            }
        }
    }
}
