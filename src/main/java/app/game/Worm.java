/*
 * Draws a short-lived jagged line effect from an origin point to a set of target points, with
 * small side branches. spawn drops targets too far from the origin, builds the chains and adds the
 * worm to Renderer.activeEffects. On every other game frame, update resets the link markers on all
 * points and rebuilds fresh random chains; in animated mode the head also steps along the point
 * list. draw follows each chain's links and paints a line pair per link. buildChains and draw
 * share the Position fields: flags holds the index of the element a point links back to, and
 * lastId marks whether a point is free or is a branch.
 */
package app.game;

public final class Worm extends Renderer {

    /**
     * Time of the last head advance, in hundredths of a second (currentTimeMillis / 10).
     */
    private long lastTickTime;
    private boolean animated;
    private boolean doubled;
    private int age;
    private int frameCounter;
    private int drawCount;
    /**
     * In animated mode, caps how many links draw may paint in one call; it grows by 7 after each
     * capped frame, so the drawing spreads out over frames.
     */
    private int drawLimit;
    private Position head;
    private SyncVector points;
    /**
     * One chain per target point, in the same order as points; each holds the start point, the
     * path segments, the end copy and any branches.
     */
    private SyncVector[] chains;
    /**
     * colors[0] is the main line colour; colors[1] paints the offset line beside it and is
     * replaced by spawn's color argument.
     */
    private int[] colors;

    static {
        new SyncVector();
    }

    public Worm() {
        this.colors = new int[]{16579837, 11188220};
        this.points = new SyncVector();
        this.lastTickTime = 0L;
        this.animated = false;
        this.doubled = true;
        this.age = 0;
        this.frameCounter = 0;
        this.drawCount = 0;
        this.drawLimit = 7;
    }

    public static void spawn(SyncVector list, Position origin, boolean animate, int color) {
        Worm worm = new Worm();
        worm.colors[1] = color;

        // drop points that are too far from the origin
        for (int index = 0; index < list.size(); ++index) {
            Position point = (Position) list.elementAt(index);
            // A point is dropped when it lies 100 or more units away horizontally, or 50 or more
            // vertically: dx=99 stays and dx=100 goes.
            if (point != null && (MathUtil.absValue(point.x - origin.x) >= 100 || MathUtil.absValue(point.y - origin.y) >= 50))
                list.removeElementAt(index);
        }

        // The effect must be built before it is registered, because update and draw rely on head
        // and chains.
        worm.buildChains(list, origin, animate);
        Renderer.activeEffects.addElement(worm);
    }

    @Override
    public final void update() {
        // With no head, no chains were ever built, so the effect is handed to deferredEffects
        // instead of being updated.
        if (this.head == null) {
            Renderer.deferredEffects.addElement(this);
        } else {
            try {
                // Work is done only on odd game frames, so the shape is rebuilt at half the frame
                // rate.
                if (Game.frameCounter % 2 != 1) {
                    return;
                }
                Position pt;

                // All markers go back to -1 so that the random target selection in buildChains
                // treats every point as free again and draw paints fresh links.
                this.head.flags = -1;
                this.head.lastId = -1;

                for (int i = 0; i < this.points.size(); ++i) {
                    (pt = (Position) this.points.elementAt(i)).lastId = -1;
                    pt.flags = -1;
                }

                if (this.animated && this.doubled) {
                    if (points.size() > 1) {
                        // The head moves to the next point at most once every 300 ms (more than 30
                        // hundredths), and only while at least two points remain.
                        if (System.currentTimeMillis() / 10L - this.lastTickTime > 30L) {
                            this.lastTickTime = System.currentTimeMillis() / 10L;
                            this.head = (Position) this.points.elementAt(0);
                            this.points.removeElementAt(0);
                        }
                    }
                }

                this.buildChains(this.points, this.head, this.animated);
                // Ages 0 to 3 pass, so the effect is rebuilt five times and is removed from
                // activeEffects during the fifth processed update.
                if (this.age > 3) {
                    this.drawLimit = 7;
                    activeEffects.removeElement(this);
                }

                ++this.age;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public final void draw(ScaledGraphics g) {
        // The per-call link count starts from zero each time; frameCounter cycles through 0 to 11.
        this.drawCount = 0;
        ++frameCounter;
        if (frameCounter >= 12) {
            frameCounter = 0;
        }

        if (this.chains != null) {
            for (int i = 0; i < this.chains.length; ++i) {
                for (int j = 0; j < this.chains[i].size(); ++j) {
                    Position from = (Position) chains[i].elementAt(j);
                    // flags is the index of the element this one links to; a negative or
                    // out-of-range link, such as a chain's start, is not drawn.
                    if (from.flags >= 0 && from.flags < this.chains[i].size()) {
                        Position to = (Position) this.chains[i].elementAt(from.flags);
                        if (Game.isCursorVisible(from.x, from.y) && Game.isCursorVisible(to.x, to.y)) {
                            g.setColor(this.colors[0]);
                            g.drawLine(from.x, from.y, to.x, to.y);
                            // Only path points (lastId -1) get the coloured offset line, and a
                            // third line as well in animated mode; branches (lastId 0) are drawn
                            // as a single line.
                            if (from.lastId == -1) {
                                g.setColor(this.colors[1]);
                                g.drawLine(from.x - 1, from.y, to.x - 1, to.y);
                                if (this.animated && this.doubled)
                                    g.drawLine(from.x + 1, from.y, to.x + 1, to.y);
                            }
                        }

                        // Each link checked counts toward drawLimit even if it was off screen;
                        // reaching the cap ends this call early and also skips the state update
                        // below.
                        if (this.animated && this.doubled) {
                            ++this.drawCount;
                            if (this.drawCount >= this.drawLimit) {
                                this.drawLimit += 7;
                                return;
                            }
                        }
                    }
                }

                // Each point's state also cycles 0 to 11, going forward once per chain drawn.
                Position point = (Position) this.points.elementAt(i);
                point.state++;
                if (point.state >= 12) {
                    point.state = 0;
                }
            }

        }
    }

    private void buildChains(SyncVector list, Position origin, boolean animate) {
        // An empty list leaves the existing chains, head and mode unchanged.
        if (list.size() != 0) {
            this.animated = animate;
            Position temp;
            if (!this.animated) {
                // order the points by x
                SyncVector sorted = list;
                int size = list.size();
                // Exchange sort into ascending x, done in place, so the caller's vector is
                // reordered too.
                for (int i = 0; i < size - 1; ++i) {
                    temp = (Position) sorted.elementAt(i);
                    for (int k = i + 1; k < size; ++k) {
                        Position other = (Position) sorted.elementAt(k);
                        if (temp.x > other.x) {
                            sorted.setElementAt(temp, k);
                            sorted.setElementAt(other, i);
                            temp = other;
                        }
                    }
                }
            }

            this.points = list;
            this.head = origin;
            // There is one chain per point, and only chain 0 starts with the origin; the others
            // begin with the first segment added to them.
            this.chains = new SyncVector[list.size()];

            int index;
            for (index = 0; index < this.chains.length; ++index) {
                this.chains[index] = new SyncVector();
            }

            origin.flags = -1;
            this.chains[0].addElement(origin);
            int target = -1;
            index = 0;

            while (index < list.size()) {
                int startX = origin.x;
                int startY = origin.y;
                // In animated mode each chain begins at the previous target, giving one continuous
                // path through the points in order; otherwise every chain begins at the origin.
                if (this.animated && target != -1) {
                    temp = (Position) list.elementAt(target);
                    startX = temp.x;
                    startY = temp.y;
                }

                if (this.animated) {
                    ++target;
                } else {
                    // pick a random point that is not linked yet
                    int freeCount = 0;
                    SyncVector candidates = list;

                    int pick;
                    for (pick = 0; pick < candidates.size(); ++pick) {
                        temp = (Position) candidates.elementAt(pick);
                        // Points with lastId -1 are still free; choosing one sets lastId to 0, so
                        // each point is chosen once while the pass lasts.
                        if (temp.lastId == -1) {
                            ++freeCount;
                        }
                    }

                    target = -1;
                    if (freeCount != 0) {
                        pick = MathUtil.randomInt(freeCount);
                        int seen = 0;
                        int k = 0;

                        while (k < candidates.size()) {
                            temp = (Position) candidates.elementAt(k);
                            if (temp.lastId == -1) {
                                if (pick == seen) {
                                    temp.lastId = 0;
                                    target = k;
                                    break;
                                }

                                ++seen;
                            }

                            ++k;
                        }
                    }
                }

                // nextId makes each new segment link to the element added just before it; a chain
                // that starts empty gives its first segment link -1, which draw skips.
                int nextId = this.chains[target].size() - 1;
                temp = (Position) list.elementAt(target);
                // The y difference is negated because screen y grows downward, while the angle is
                // measured with y pointing up.
                int angle = MathUtil.angleOf(temp.x - startX, -(temp.y - startY));
                int step = MathUtil.randomInt(15) + 10;
                Position segment = null;

                // Segments go out step*n from the start at a jittered angle, and the walk stops
                // once a segment is within 20 units of the target's distance; for n=0 the offset
                // is zero, so the first segment sits on the start point.
                for (int n = 0; segment == null || MathUtil.distance(startX, startY, segment.x, segment.y) < MathUtil.distance(startX, startY, temp.x, temp.y) - 20; ++n) {
                    int jitter = 0;
                    if (n != 0) {
                        jitter = angle + (-5 + MathUtil.randomInt(10));
                    }

                    int normalized;
                    normalized = MathUtil.normalizeAngle(jitter);
                    // The lookups are fixed-point scaled by 1024, as the >> 10 shows; for example,
                    // step 20, n 3 and a cosine of 1024 give offsetX = 60.
                    int offsetX = step * n * MathUtil.cosLookup(normalized) >> 10;
                    int offsetY = -(step * n * MathUtil.sinLookup(normalized)) >> 10;
                    segment = new Position(startX + offsetX, startY + offsetY, nextId++);
                    this.chains[target].addElement(segment);
                }

                ++index;
            }

            for (index = 0; index < this.chains.length; ++index) {
                int chainSize = this.chains[index].size();
                Position end;
                (end = (Position) list.elementAt(index)).flags = (byte) (this.chains[index].size() - 1);
                end.lastId = -1;
                Position endCopy = new Position(end.x, end.y, end.flags);
                endCopy.lastId = -1;
                this.chains[index].addElement(endCopy);

                // add short random branches along the chain
                for (int k = 1; k < chainSize; ++k) {
                    Position base = (Position) this.chains[index].elementAt(k);
                    // chainSize was taken before the end copy and the branches were added, so
                    // branches grow only from path segments and never from the start or from other
                    // branches.
                    int branches = MathUtil.randomInt(2);

                    for (int b = 0; b < branches; ++b) {
                        // Branch angles run from 180 to 359 in the upward-y convention, which
                        // points them downward on screen, and the lengths are 5 plus a random
                        // value.
                        int branchAngle = 180 + MathUtil.randomInt(180);
                        int length = 5 + MathUtil.randomInt(10);
                        int offsetX = length * MathUtil.cosLookup(MathUtil.normalizeAngle(branchAngle)) >> 10;
                        int offsetY = -(length * MathUtil.sinLookup(MathUtil.normalizeAngle(branchAngle))) >> 10;
                        Position branch;
                        (branch = new Position(base.x + offsetX, base.y + offsetY, k)).lastId = 0;
                        this.chains[index].addElement(branch);
                    }
                }
            }

        }
    }
}
