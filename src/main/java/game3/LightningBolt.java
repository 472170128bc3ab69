/*
 * Draws a short-lived jagged bolt from a head point to nearby targets. buildBranches turns target
 * k into segments[k], a list of jittered points and sparks in which each point's type is the index
 * of the point it joins, and draw renders those links. update rebuilds the lists on odd frames so
 * the bolt flickers, then removes it. In animated mode paths chain from target to target and the
 * head creeps forward; otherwise every target is reached from the head in random order.
 */
package game3;

public final class LightningBolt extends Scene
{
    private ObjectList nodes;
    private Point head;
    private int[] colors;
    private ObjectList[] segments;
    private int tick;
    private long lastUpdateTime;
    private boolean animated;
    private boolean active;
    private int branchCounter;
    private int frameCount;
    /**
     * Links an animated bolt may show in one draw call; it grows by 7 each time the cap is hit.
     */
    private int branchLimit;

    static
    {
        new ObjectList();
    }

    public LightningBolt()
    {
        this.colors = new int[]{16579837, 11188220};
        this.nodes = new ObjectList();
        this.lastUpdateTime = 0;
        this.animated = false;
        this.active = true;
        this.frameCount = 0;
        this.tick = 0;
        this.branchCounter = 0;
        this.branchLimit = 7;
    }

    /**
     * The caller's list is filtered in place and then kept by the bolt, so both share it; b
     * selects animated mode and color replaces colors[1].
     */
    public static void spawn(final ObjectList nodes, final Point head, final boolean b, final int color)
    {
        final LightningBolt item = new LightningBolt();
        item.colors[1] = color;

        // Drop nodes that are too far away from the head.
        for (int i = 0; i < nodes.size(); ++i)
        {
            final Point obj;
            // A node stays only while strictly within 100 horizontally and 50 vertically of the
            // head: with head (0,0), (90,49) stays and (120,10) is removed. Null entries stay.
            if ((obj = (Point) nodes.elementAt(i)) != null && (MathUtils.absValue(obj.x - head.x) >= 100 || MathUtils.absValue(obj.y - head.y) >= 50))
            {
                nodes.removeElementAt(i);
                --i;
            }
        }

        item.buildBranches(nodes, head, b);
        Scene.activeItems.addElement(item);
    }

    @Override
    public final void update()
    {
        // Head is still null when buildBranches got an empty list, as when spawn filtered out
        // every node; the bolt then goes to Scene.uiItems instead.
        if (this.head == null)
        {
            Scene.uiItems.addElement(this);
            return;
        }

        try
        {
            if (GameScreen.frameCounter % 2 != 1)
            {
                return;
            }

            // Reset link marks so the random picking in buildBranches, which takes only targets
            // with linkId -1, finds every target free.
            this.head.type = -1;
            this.head.linkId = -1;

            int i = 0;
            Point point;
            while (i < this.nodes.size())
            {
                (point = (Point) this.nodes.elementAt(i)).linkId = -1;
                point.type = -1;
                ++i;
            }

            // Once more than 30 ticks of 10 ms (300 ms) have passed since the last advance, the
            // first target becomes the head and leaves the list, so the bolt creeps forward until
            // one target is left.
            if (this.animated && this.active && this.nodes.size() > 1 && System.currentTimeMillis() / 10L - this.lastUpdateTime > 30L)
            {
                this.lastUpdateTime = System.currentTimeMillis() / 10L;
                this.head = (Point) this.nodes.elementAt(0);
                this.nodes.removeElementAt(0);
            }

            this.buildBranches(this.nodes, this.head, this.animated);
            // frameCount starts at 0, so the fifth handled frame rebuilds once more and then
            // removes the bolt.
            if (this.frameCount > 3)
            {
                this.branchLimit = 7;
                Scene.activeItems.removeElement(this);
            }

            ++this.frameCount;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * In animated active mode draw stops after branchLimit valid links, counted whether on screen
     * or not, and raises the cap by 7, so a 30-link bolt shows 7, 14, 21, 28 and then all 30 over
     * five calls. Returning early also skips cycling flags for the remaining targets.
     */
    @Override
    public final void draw(final ScaledGraphics graphics)
    {
        this.branchCounter = 0;
        ++this.tick;
        if (this.tick >= 12)
        {
            this.tick = 0;
        }

        if (this.segments != null)
        {
            int i = 0;

            while (true)
            {
                while (i < this.segments.length)
                {
                    for (int j = 0; j < this.segments[i].size(); ++j)
                    {
                        Point point;
                        if ((point = (Point) this.segments[i].elementAt(j)).type >= 0 && point.type < this.segments[i].size())
                        {
                            final Point point2 = (Point) this.segments[i].elementAt(point.type);

                            if (GameScreen.isOnScreenPoint(point.x, point.y) && GameScreen.isOnScreenPoint(point2.x, point2.y))
                            {
                                graphics.setColor(this.colors[0]);
                                graphics.drawLine(point.x, point.y, point2.x, point2.y);
                                // Only points with linkId -1 get the colors[1] stroke one pixel to
                                // the left, plus one to the right when animated and active; sparks
                                // carry linkId 0 and stay a single line.
                                if (point.linkId == -1)
                                {
                                    graphics.setColor(this.colors[1]);
                                    graphics.drawLine(point.x - 1, point.y, point2.x - 1, point2.y);
                                    if (this.animated && this.active)
                                    {
                                        graphics.drawLine(point.x + 1, point.y, point2.x + 1, point2.y);
                                    }
                                }
                            }

                            if (this.animated && this.active)
                            {
                                ++this.branchCounter;
                                if (this.branchCounter >= this.branchLimit)
                                {
                                    this.branchLimit += 7;
                                    return;
                                }
                            }
                        }
                    }

                    // Target i's flags cycles 0 to 11; nodes and segments have the same length
                    // because one buildBranches call sets both.
                    Point node = (Point) this.nodes.elementAt(i);
                    ++node.flags;
                    if (node.flags >= 12)
                    {
                        node.flags = 0;
                    }

                    ++i;
                }

                return;
            }
        }
    }

    /**
     * An empty list leaves all state untouched. Animated mode starts path k at target k-1, or at
     * the head for k = 0; otherwise every path starts at the head.
     */
    private void buildBranches(final ObjectList list, final Point head, final boolean animated)
    {
        if (list.size() == 0)
        {
            return;
        }

        this.animated = animated;

        // Exchange sort ascending by x: any later point with a smaller x swaps into slot i.
        // Example: xs 30, 10, 20 become 10, 30, 20, then 10, 20, 30.
        if (!animated)
        {
            for (int i = 0; i < list.size() - 1; ++i)
            {
                Point point = (Point) list.elementAt(i);
                for (int j = i + 1; j < list.size(); ++j)
                {
                    Point point2;
                    if (point.x > (point2 = (Point) list.elementAt(j)).x)
                    {
                        list.setElementAt(point, j);
                        list.setElementAt(point2, i);
                        point = point2;
                    }
                }
            }
        }

        this.nodes = list;
        this.head = head;
        this.segments = new ObjectList[list.size()];

        for (int k = 0; k < this.segments.length; ++k)
        {
            this.segments[k] = new ObjectList();
        }

        // The head sits at index 0 of segments[0] and links nowhere, so the first walked point of
        // segment 0 links to it.
        head.type = -1;
        this.segments[0].addElement(head);

        int index = -1;
        int built = 0;
        while (built < list.size())
        {
            int startX = head.x;
            int startY = head.y;
            if (animated && index != -1)
            {
                final Point previous = (Point) list.elementAt(index);
                startX = previous.x;
                startY = previous.y;
            }

            if (animated)
            {
                ++index;
            }
            else
            {
                // Pick a random node that is not linked yet.
                int freeCount = 0;
                // Take the randomInt-th target with linkId -1 in list order and set its linkId to
                // 0 so it is not picked again. Example: free targets at 1, 3 and 4 with randomInt
                // 1 pick index 3.
                for (int l = 0; l < list.size(); ++l)
                {
                    if (((Point) list.elementAt(l)).linkId == -1)
                    {
                        ++freeCount;
                    }
                }

                int picked;
                if (freeCount != 0)
                {
                    final int randomInt = GameUtil.nextRandom(freeCount);
                    int seen = 0;
                    int l = 0;
                    while (true)
                    {
                        if (l >= list.size())
                        {
                            picked = -1;
                            break;
                        }

                        final Point candidate;
                        if ((candidate = (Point) list.elementAt(l)).linkId == -1)
                        {
                            if (randomInt == seen)
                            {
                                candidate.linkId = 0;
                                picked = l;
                                break;
                            }
                            ++seen;
                        }
                        ++l;
                    }
                }
                else
                {
                    picked = -1;
                }

                index = picked;
            }

            // Each new point links to the one before it; the first links to index 0 in segment 0
            // and to -1 in other segments.
            int previousIndex = this.segments[index].size() - 1;
            final Point target = (Point) list.elementAt(index);
            final int angle = MathUtils.angleOf(target.x - startX, -(target.y - startY));
            final int step = GameUtil.nextRandom(15) + 10;
            int k = 0;
            // Walk towards the target in jittered steps until it is nearly reached.
            while (true)
            {
                // Point k lies step*k from the start along angle shifted by a fresh random amount,
                // so the jitter does not accumulate; k = 0 has zero distance and is the start
                // itself.
                int offsetAngle = 0;
                if (k != 0)
                {
                    offsetAngle = angle - 5 + GameUtil.nextRandom(10);
                }

                final int normalized = MathUtils.normalizeAngle(offsetAngle);
                final int dx = step * k * MathUtils.cosOf(normalized) >> 10;
                final int dy = -(step * k * MathUtils.sinOf(normalized)) >> 10;
                final Point point = new Point(startX + dx, startY + dy, previousIndex++);
                this.segments[index].addElement(point);
                // The path stops within 20 of the target's distance, and the end point added later
                // closes the gap. Example: target 100 away, step 20: k = 4 reaches about 80,
                // ending the path with five points.
                if (MathUtils.distance(startX, startY, startX + dx, startY + dy) >= MathUtils.distance(startX, startY, target.x, target.y) - 20)
                {
                    ++built;
                    break;
                }

                ++k;
            }
        }

        // Each target's type points at its segment's last walked point, and a copy of it with
        // linkId -1 becomes that segment's end point.
        for (int s = 0; s < this.segments.length; ++s)
        {
            final int segmentSize = this.segments[s].size();
            final Point node;
            (node = (Point) list.elementAt(s)).type = (byte)(this.segments[s].size() - 1);
            node.linkId = -1;
            final Point endPoint;
            (endPoint = new Point(node.x, node.y, node.type)).linkId = -1;
            this.segments[s].addElement(endPoint);
            // segmentSize was read before the end point was added, so sparks hang only off walked
            // points from index 1 on, never off index 0, the end point or other sparks.
            for (int p = 1; p < segmentSize; ++p)
            {
                Point segmentPoint = (Point) this.segments[s].elementAt(p);
                for (int sparkCount = GameUtil.nextRandom(2), q = 0; q < sparkCount; ++q)
                {
                    final int sparkAngle = 180 + GameUtil.nextRandom(180);
                    final int sparkLength;
                    final int sparkX = (sparkLength = 5 + GameUtil.nextRandom(10)) * MathUtils.cosOf(MathUtils.normalizeAngle(sparkAngle)) >> 10;
                    final int sparkY = -(sparkLength * MathUtils.sinOf(MathUtils.normalizeAngle(sparkAngle))) >> 10;
                    final Point spark;
                    (spark = new Point(segmentPoint.x + sparkX, segmentPoint.y + sparkY, p)).linkId = 0;
                    this.segments[s].addElement(spark);
                }
            }
        }
    }
}
