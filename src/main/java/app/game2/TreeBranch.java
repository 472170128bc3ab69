/*
 * Animates branching lines that grow from an origin cell to nearby target cells. spawn filters the
 * targets by distance, buildTree grows one jittered chain of nodes per target in lists and adds
 * random twigs, and the effect then joins Entity.activeEffects. update rebuilds the whole tree on
 * odd frames, moves the head along the targets in closed looping mode, and removes the effect
 * after its fifth rebuild. draw links each node to the node its kind indexes. The targets list
 * becomes points directly, so the caller's list is filtered, sorted and shortened in place.
 */
package app.game2;

public final class TreeBranch extends Entity {
   private ObjectList[] lists;
   /**
    * colors[0] paints every segment; colors[1], set in spawn, paints the offset lines beside
    * segments whose start has slot -1.
    */
   private int[] colors = new int[]{16579837, 11188220};
   private Cell head;
   private ObjectList points;
   private boolean closedPath = false;
   private boolean looping;
   private long lastTime = 0L;
   private int frames;
   private int tick;
   private int drawCount;
   /**
    * The segment budget for the next draw in closed looping mode; it grows by 7 each time it is
    * reached and is reset to 7 when the effect ends.
    */
   private int drawLimit = 7;

   static {
      new ObjectList();
   }

   public TreeBranch() {
      this.points = new ObjectList();
      this.looping = true;
      this.frames = 0;
      this.tick = 0;
      this.drawCount = 0;
   }

   /**
    * Drops any target 100 or more away from the origin in x, or 50 or more in y, then builds the
    * tree and registers the effect. With the origin at (0,0), a target at (99,49) stays and one at
    * (0,50) is removed; null entries are kept.
    */
   public static void spawn(ObjectList targets, Cell origin, boolean closed, int color) {
      TreeBranch branch = new TreeBranch();
      branch.colors[1] = color;

      // Drop targets that are too far away from the origin
      Cell target;
      for(int i = 0; i < targets.size(); ++i) {
         if ((target = (Cell)targets.elementAt(i)) != null && (Math.abs(target.x - origin.x) >= 100 || Math.abs(target.y - origin.y) >= 50)) {
            targets.removeElementAt(i);
            // Stepping back means the element that shifted into slot i is checked too.
            --i;
         }
      }

      branch.buildTree(targets, origin, closed);
      Entity.activeEffects.addElement(branch);
   }

   @Override
   public final void update() {
      // With no head, meaning buildTree never ran because no targets were left, the effect is only
      // added to sharedBufferU.
      if (this.head == null) {
         Entity.sharedBufferU.addElement(this);
      } else {
         try {
            // Work is done only when frameCounter is odd, so the tree regrows every other frame.
            if (GameCanvas.frameCounter % 2 != 1) {
               return;
            }

            // Setting kind and slot to -1 marks each point as unpicked for the random choice in
            // buildTree and clears old links before the rebuild.
            this.head.kind = -1;
            this.head.slot = -1;

            Cell point;
            for(int i = 0; i < this.points.size(); ++i) {
               (point = (Cell)this.points.elementAt(i)).slot = -1;
               point.kind = -1;
            }

            // currentTimeMillis/10 counts in 10 ms units, so once more than 300 ms have passed the
            // head moves to the first point and that point is dropped. lastTime starts at 0, so
            // the first eligible update steps at once.
            if (this.closedPath && this.looping && this.points.size() > 1 && System.currentTimeMillis() / 10L - this.lastTime > 30L) {
               this.lastTime = System.currentTimeMillis() / 10L;
               this.head = (Cell)this.points.elementAt(0);
               this.points.removeElementAt(0);
            }

            this.buildTree(this.points, this.head, this.closedPath);
            // frames counts rebuilds from 0, so the effect leaves activeEffects in the call where
            // frames is 4, the fifth rebuild.
            if (this.frames > 3) {
               this.drawLimit = 7;
               Entity.activeEffects.removeElement(this);
            }

            ++this.frames;
            return;
         } catch (Exception e) {
            e.printStackTrace();
            return;
         }
      }
   }

   @Override
   public final void draw(ScaledGraphics g) {
      // drawCount restarts every frame; tick cycles from 0 to 11.
      this.drawCount = 0;
      ++this.tick;
      if (this.tick >= 12) {
         this.tick = 0;
      }

      Cell from;
      Cell to;
      if (this.lists != null) {
         for(int listIndex = 0; listIndex < this.lists.length; ++listIndex) {
            for(int nodeIndex = 0; nodeIndex < this.lists[listIndex].size(); ++nodeIndex) {
               // A node is drawn only if its kind is a valid index into the same list. A kind of
               // -1, as on origin and on the first node of a chain outside list 0, means no
               // segment.
               if ((from = (Cell)this.lists[listIndex].elementAt(nodeIndex)).kind >= 0 && from.kind < this.lists[listIndex].size()) {
                  to = (Cell)this.lists[listIndex].elementAt(from.kind);
                  // A segment with an end out of view is not drawn, but in looping mode it is
                  // still counted below.
                  if (GameCanvas.isInsideView(from.x, from.y) && GameCanvas.isInsideView(to.x, to.y)) {
                     g.setColor(this.colors[0]);
                     g.drawLine(from.x, from.y, to.x, to.y);
                     // Cells with slot -1, such as the end cells, also get a colors[1] line one
                     // pixel to the left, and in closed looping mode one to the right; twigs,
                     // built with slot 0, do not.
                     if (from.slot == -1) {
                        g.setColor(this.colors[1]);
                        g.drawLine(from.x - 1, from.y, to.x - 1, to.y);
                        if (this.closedPath && this.looping) {
                           g.drawLine(from.x + 1, from.y, to.x + 1, to.y);
                        }
                     }
                  }

                  // In looping mode only a growing number of segments is drawn per frame
                  if (this.closedPath && this.looping) {
                     ++this.drawCount;
                     // With a budget of 7 the frame stops after 7 counted segments, and the next
                     // frame allows 14, then 21, so the branch seems to grow. Returning early also
                     // skips the flag step below.
                     if (this.drawCount >= this.drawLimit) {
                        this.drawLimit += 7;
                        return;
                     }
                  }
               }
            }

            // After each list, the matching target's flags counter steps from 0 through 11; from
            // and to are the same cell here.
            from = (Cell)this.points.elementAt(listIndex);
            to = from;
            ++from.flags;
            if (to.flags >= 12) {
               to.flags = 0;
            }
         }

      }
   }

   /**
    * Does nothing when targets is empty. Otherwise it keeps targets as points and origin as head,
    * and gives each target its own list; origin goes into list 0 first, so the chain built into
    * that list links back to it.
    */
   private void buildTree(ObjectList targets, Cell origin, boolean closed) {
      if (targets.size() != 0) {
         this.closedPath = closed;
         if (!closed) {
            // Sort targets by x
            ObjectList sorted = targets;
            int count = targets.size();
            int i = 0;

            while(true) {
               if (i >= count - 1) {
                  break;
               }

               Cell current = (Cell)sorted.elementAt(i);

               for(int j = i + 1; j < count; ++j) {
                  Cell other = (Cell)sorted.elementAt(j);
                  if (current.x > other.x) {
                     sorted.setElementAt(current, j);
                     sorted.setElementAt(other, i);
                     current = other;
                  }
               }

               ++i;
            }
         }

         this.points = targets;
         this.head = origin;
         this.lists = new ObjectList[targets.size()];

         for(int i = 0; i < this.lists.length; ++i) {
            this.lists[i] = new ObjectList();
         }

         origin.kind = -1;
         this.lists[0].addElement(origin);
         int current = -1;
         int built = 0;

         nextTarget:
         while(built < targets.size()) {
            int startX = origin.x;
            int startY = origin.y;
            // In closed mode each chain after the first starts at the previous target, forming one
            // path: origin to target 0 to target 1 and so on. Open mode starts every chain at
            // origin.
            if (closed && current != -1) {
               Cell previous = (Cell)targets.elementAt(current);
               startX = previous.x;
               startY = previous.y;
            }

            if (closed) {
               ++current;
            } else {
               // Pick a random target that has not been reached yet
               ObjectList candidates = targets;
               int free = 0;

               // Counts the targets whose slot is -1 and draws a random rank among them. It then
               // walks to that target and sets its slot to 0, so it can't be picked again in this
               // build.
               int picked;
               for(picked = 0; picked < candidates.size(); ++picked) {
                  if (((Cell)candidates.elementAt(picked)).slot == -1) {
                     ++free;
                  }
               }

               picked = -1;
               if (free != 0) {
                  int choice = Util.nextRandom(free);
                  int seen = 0;
                  int index = 0;

                  while(true) {
                     if (index >= candidates.size()) {
                        break;
                     }

                     Cell candidate;
                     if ((candidate = (Cell)candidates.elementAt(index)).slot == -1) {
                        if (choice == seen) {
                           candidate.slot = 0;
                           picked = index;
                           break;
                        }

                        ++seen;
                     }

                     ++index;
                  }
               }

               current = picked;
            }

            // parent is the index of the last node already in this list: 0 (origin) for list 0,
            // and -1 for an empty list. Each new node is created with its current value, which
            // then goes up by one, so consecutive nodes refer back one by one.
            int parent = this.lists[current].size() - 1;
            Cell target = (Cell)targets.elementAt(current);
            // The y difference is negated both here and when offsets are applied below, so the two
            // signs cancel and the nodes head toward the target.
            int angle = GeoMath.atan2Degrees(target.x - startX, -(target.y - startY));
            // step is the spacing between nodes along this chain and is chosen once per chain.
            int step = Util.nextRandom(15) + 10;
            int segment = 0;

            // Grow a jittered line towards the target until it is close enough
            while(true) {
               int heading = 0;
               // The first node (segment 0) sits exactly at the start, since its offset is zero
               // whatever the heading; later nodes get the angle jittered by Util.nextRandom(10) -
               // 5.
               if (segment != 0) {
                  heading = angle - 5 + Util.nextRandom(10);
               }

               heading = GeoMath.normalizeAngle(heading);
               // The offsets are step*segment times GeoMath.cos or sin, shifted right by 10 bits,
               // which divides them by 1024.
               int dx = step * segment * GeoMath.cos(heading) >> 10;
               int dy = -(step * segment * GeoMath.sin(heading)) >> 10;
               Cell node = new Cell(startX + dx, startY + dy, parent++);
               this.lists[current].addElement(node);
               // Growth stops once a node is at least as far from the start as the target distance
               // minus 20. For a target 100 away with a step of 15, segment 5 reaches about 75,
               // short of 80, and segment 6 reaches about 90 and ends the chain at seven nodes.
               if (GeoMath.distance(startX, startY, startX + dx, startY + dy) >= GeoMath.distance(startX, startY, target.x, target.y) - 20) {
                  ++built;
                  continue nextTarget;
               }

               ++segment;
            }
         }

         for(int listIndex = 0; listIndex < this.lists.length; ++listIndex) {
            int size = this.lists[listIndex].size();
            Cell target = (Cell)targets.elementAt(listIndex);
            // The target's kind becomes the index of the chain's last node, stored as a byte. An
            // end cell at the target with the same kind and slot -1 closes the chain onto the
            // target.
            target.kind = (byte)(this.lists[listIndex].size() - 1);
            target.slot = -1;
            Cell end;
            (end = new Cell(target.x, target.y, target.kind)).slot = -1;
            this.lists[listIndex].addElement(end);

            // Add short random twigs along the branch
            for(int nodeIndex = 1; nodeIndex < size; ++nodeIndex) {
               Cell node = (Cell)this.lists[listIndex].elementAt(nodeIndex);
               int twigs = Util.nextRandom(2);

               for(int t = 0; t < twigs; ++t) {
                  int twigAngle = 180 + Util.nextRandom(180);
                  int length = 5 + Util.nextRandom(10);
                  int dx = length * GeoMath.cos(GeoMath.normalizeAngle(twigAngle)) >> 10;
                  int dy = -(length * GeoMath.sin(GeoMath.normalizeAngle(twigAngle))) >> 10;
                  Cell twig;
                  (twig = new Cell(node.x + dx, node.y + dy, nodeIndex)).slot = 0;
                  this.lists[listIndex].addElement(twig);
               }
            }
         }
      }
   }
}
