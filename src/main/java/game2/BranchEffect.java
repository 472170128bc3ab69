/*
 * Builds and draws a branching lightning-like path from a head point to a set of target nodes.
 * grow() turns the nodes into one list of Placement points per node, where each point's kind holds
 * the index of the point it links to in the same list, plus short side twigs. draw() walks those
 * lists and draws one line from each point to its linked point. update() runs on odd frames,
 * clears the node markers and rebuilds the paths, and in growing mode moves the head forward one
 * node at a time. spawn() trims the nodes, builds the first set of paths and registers the effect;
 * it drops out of the actor list after a few updates.
 */
package game2;

public final class BranchEffect extends Actor {
  private Placement head;
  private SyncVector nodes;
  /**
   * One list per node; a point whose kind is -1 or outside its own list has no line drawn from it.
   */
  private SyncVector[] branches;
  private int[] colors;
  private int phase;
  private int frame;
  private boolean growing;
  /**
   * Kept in hundredths of a second, as are the times compared against it.
   */
  private long lastTime;
  private boolean looping;
  /**
   * drawnCount and drawLimit reveal the path a few segments per frame in growing looping mode.
   */
  private int drawnCount;
  private int drawLimit;

  public BranchEffect() {
    this.colors = new int[]{16579837, 11188220};
    this.nodes = new SyncVector();
    this.lastTime = 0L;
    this.growing = false;
    this.looping = true;
    this.frame = 0;
    this.phase = 0;
    this.drawnCount = 0;
    this.drawLimit = 7;
  }

  @Override
  public final void update() {
    if (this.head == null) {
      Actor.hudLayer.addElement(this);
      return;
    }
    try {
      // The work below runs only on odd frames, which halves its rate.
      if (GameScreen.frameCount % 2 != 1) {
        return;
      }
      // Clearing kind and index on the head and every node marks each node as unreached again, so
      // grow() can rebuild from scratch.
      this.head.kind = -1;
      this.head.index = -1;
      for (int i = 0; i < this.nodes.size(); i++) {
        Placement p = (Placement) this.nodes.elementAt(i);
        p.index = -1;
        p.kind = -1;
      }
      // With two or more nodes, once more than 30 hundredths of a second (0.3 s) have passed, the
      // first node becomes the new head and leaves the list, so the path advances node by node.
      if (this.growing && this.looping && this.nodes.size() > 1) {
        long now = System.currentTimeMillis() / 10;
        if (now - this.lastTime > 30L) {
          this.lastTime = System.currentTimeMillis() / 10;
          this.head = (Placement) this.nodes.elementAt(0);
          this.nodes.removeElementAt(0);
        }
      }
      grow(this.nodes, this.head, this.growing);
      // frame counts processed updates from 0, so the effect leaves the actor list on the fifth
      // one, with drawLimit set back to its start value.
      if (this.frame > 3) {
        this.drawLimit = 7;
        Actor.actors.removeElement(this);
      }
      this.frame++;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public final void draw(ScaledGraphics graphics) {
    this.drawnCount = 0;
    // phase cycles through 0 to 11.
    this.phase++;
    if (this.phase >= 12) {
      this.phase = 0;
    }
    if (this.branches != null) {
      for (int i = 0; i < this.branches.length; i++) {
        for (int j = 0; j < this.branches[i].size(); j++) {
          Placement p1 = (Placement) this.branches[i].elementAt(j);
          // The range check keeps elementAt inside this branch's list.
          if (p1.kind >= 0 && p1.kind < this.branches[i].size()) {
            Placement p2 = (Placement) this.branches[i].elementAt(p1.kind);
            if (GameScreen.isOnScreen(p1.x, p1.y) && GameScreen.isOnScreen(p2.x, p2.y)) {
              graphics.setColor(this.colors[0]);
              graphics.drawLine(p1.x, p1.y, p2.x, p2.y);
              // Path steps and end points have index -1 and get a second line in colors[1] one
              // pixel left, and in growing looping mode one pixel right as well; twigs have index
              // 0 and stay single.
              if (p1.index == -1) {
                graphics.setColor(this.colors[1]);
                graphics.drawLine(p1.x - 1, p1.y, p2.x - 1, p2.y);
                if (this.growing && this.looping) {
                  graphics.drawLine(p1.x + 1, p1.y, p2.x + 1, p2.y);
                }
              }
            }
            // Each counted segment moves toward drawLimit; reaching it ends this draw and raises
            // the limit by 7, so successive draws show 7, then 14, then 21 segments.
            if (this.growing && this.looping) {
              this.drawnCount++;
              if (this.drawnCount >= this.drawLimit) {
                this.drawLimit += 7;
                return;
              }
            }
          }
        }
        // After each full branch, the matching node's flags step forward, wrapping from 11 back to
        // 0.
        Placement p = (Placement) this.nodes.elementAt(i);
        p.flags++;
        if (p.flags >= 12) {
          p.flags = 0;
        }
      }
    }
  }

  public static void spawn(SyncVector nodes, Placement head, boolean growing, int color) {
    BranchEffect effect = new BranchEffect();
    effect.colors[1] = color;
    for (int i = 0; i < nodes.size(); i++) {
      Placement p = (Placement) nodes.elementAt(i);
      // As it scans, removes nodes whose offset from the head is at least 100 in x or 50 in y,
      // before any path is built.
      if (p != null && (MathUtil.abs(p.x - head.x) >= 100 || MathUtil.abs(p.y - head.y) >= 50)) {
        nodes.removeElementAt(i);
      }
    }
    effect.grow(nodes, head, growing);
    Actor.actors.addElement(effect);
  }

  private void grow(SyncVector nodes, Placement head, boolean growing) {
    // An empty node list leaves the current branches untouched.
    if (nodes.size() == 0) {
      return;
    }
    this.growing = growing;
    // When not growing, the nodes are sorted by x ascending: each pass swaps smaller x values into
    // position i until it holds the least x of the rest.
    if (!growing) {
      SyncVector list = nodes;
      int n = nodes.size();
      for (int i = 0; i < n - 1; i++) {
        Placement a = (Placement) list.elementAt(i);
        for (int j = i + 1; j < n; j++) {
          Placement b = (Placement) list.elementAt(j);
          if (a.x > b.x) {
            list.setElementAt(a, j);
            list.setElementAt(b, i);
            a = b;
          }
        }
      }
    }
    this.nodes = nodes;
    this.head = head;
    this.branches = new SyncVector[nodes.size()];
    for (int i = 0; i < this.branches.length; i++) {
      this.branches[i] = new SyncVector();
    }
    // The head sits at index 0 of branch 0 with kind -1, so no line starts from it.
    head.kind = -1;
    this.branches[0].addElement(head);
    int pick2 = -1;
    int done = 0;
    while (done < nodes.size()) {
      int originX = head.x;
      int originY = head.y;
      // In growing mode pick2 steps 0, 1, 2 and so on, and each node's path starts from the node
      // before it, chaining head, node 0, node 1 and onward.
      if (growing && pick2 != -1) {
        Placement prevChoice = (Placement) nodes.elementAt(pick2);
        originX = prevChoice.x;
        originY = prevChoice.y;
      }
      if (growing) {
        pick2++;
      } else {
        SyncVector list = nodes;
        int total = 0;
        for (int i = 0; i < list.size(); i++) {
          Placement p = (Placement) list.elementAt(i);
          // Otherwise a random unreached node (index -1) is chosen and marked with index 0, and
          // its path always starts at the head.
          if (p.index == -1) {
            total++;
          }
        }
        int pick;
        if (total != 0) {
          // pick a random node that has not been reached yet
          int pickIndex = MathUtil.randomBelow(total);
          int idx = 0;
          pick = -1;
          for (int i = 0; i < list.size(); i++) {
            Placement p = (Placement) list.elementAt(i);
            if (p.index == -1) {
              if (pickIndex == idx) {
                p.index = 0;
                pick = i;
                break;
              }
              idx++;
            }
          }
        } else {
          pick = -1;
        }
        pick2 = pick;
      }
      // serial is the link of the first new step: in branch 0 it is 0, the head; in an empty
      // branch it is -1, so that step draws nothing; each following step links to the one before
      // it.
      int serial = this.branches[pick2].size() - 1;
      Placement target = (Placement) nodes.elementAt(pick2);
      // The y difference is negated so angles count with y pointing up, matching the negated sin
      // below.
      int baseAngle = MathUtil.angle(target.x - originX, -(target.y - originY));
      int len = MathUtil.randomBelow(15) + 10;
      int k = 0;
      while (true) {
        int rawAngle = 0;
        if (k != 0) {
          // Step 0 lies on the origin; later steps lie len times k away along the base angle plus
          // a jitter of -5 to +4, and the shift by 10 removes the fixed-point scale of cos and
          // sin.
          rawAngle = baseAngle - 5 + MathUtil.randomBelow(10);
        }
        int angle = MathUtil.normalizeAngle(rawAngle);
        int dx = len * k * MathUtil.cos(angle) >> 10;
        int dy = -(len * k * MathUtil.sin(angle)) >> 10;
        Placement step = new Placement(originX + dx, originY + dy, serial++);
        this.branches[pick2].addElement(step);
        // The path ends once a step is within 20 of the target's distance; with len 10 and a
        // target 100 away that happens at about k = 8, 80 out.
        if (MathUtil.distance(originX, originY, originX + dx, originY + dy) >= MathUtil.distance(originX, originY, target.x, target.y) - 20) {
          done++;
          break;
        }
        k++;
      }
    }
    // Each node's kind is set to the last step of its branch, and an end point at the node's own
    // position links to that step.
    for (int branch = 0; branch < this.branches.length; branch++) {
      int count = this.branches[branch].size();
      Placement root = (Placement) nodes.elementAt(branch);
      root.kind = (byte) (this.branches[branch].size() - 1);
      root.index = -1;
      Placement end = new Placement(root.x, root.y, root.kind);
      end.index = -1;
      this.branches[branch].addElement(end);
      for (int j = 1; j < count; j++) {
        Placement p = (Placement) this.branches[branch].elementAt(j);
        // Every step after the first gets zero or one twig 5 to 14 long at an angle of 180 to 359;
        // the negated sin makes dy zero or positive, so twigs point sideways or down the screen.
        int subCount = MathUtil.randomBelow(2);
        for (int k = 0; k < subCount; k++) {
          int angle = 180 + MathUtil.randomBelow(180);
          int clen = 5 + MathUtil.randomBelow(10);
          int dx = clen * MathUtil.cos(MathUtil.normalizeAngle(angle)) >> 10;
          int dy = -(clen * MathUtil.sin(MathUtil.normalizeAngle(angle))) >> 10;
          Placement next = new Placement(p.x + dx, p.y + dy, j);
          next.index = 0;
          this.branches[branch].addElement(next);
        }
      }
    }
  }

  static {
    new SyncVector();
  }
}
