package app.game3;

public final class Trail extends Effect2 {
	private boolean looping;
	private int frameCount;
	private int drawCount;
	private int []colors;
	private long lastTime;
	private int nextThreshold;
	private Position head;
	private SyncVector []segments;
	private int cycle;
	private SyncVector nodes;
	private boolean grow;

	static {
		new SyncVector();
	}
	
	
	public static void spawn(SyncVector vec, Position head, boolean grow,
			int color) {
		Trail trail;
		(trail = new Trail()).colors[1] = color;
		// Drop nodes that are too far from the head
		for (int i = 0; i < vec.size(); i++) {
			Position node;
			if ((node = (Position) vec.elementAt(i)) != null
					&& (MathUtil.abs(node.x - head.x) >= 100 || MathUtil
							.abs(node.y - head.y) >= 50)) {
				vec.removeElementAt(i);
				i--;
			}
		}
		trail.layoutNodes(vec, head, grow);
		listLock.addElement(trail);
	}
	
	
	public Trail() {
		this.colors = new int[] { 16579837, 11188220 };
		this.nodes = new SyncVector();
		this.lastTime = 0L;
		this.grow = false;
		this.looping = true;
		this.frameCount = 0;
		this.cycle = 0;
		this.drawCount = 0;
		this.nextThreshold = 7;
	}

	@Override
	public final void update() {
		if (this.head == null) {
			updateLock.addElement(this);
			return;
		}
		try {
			if (GameScreen.frameCounter % 2 != 1)
				return;
			this.head.tag = -1;
			this.head.target = -1;
			for (int i = 0; i < this.nodes.size(); i++) {
				Position node;
				(node = (Position) this.nodes.elementAt(i)).target = -1;
				node.tag = -1;
			}
			if ((this.grow) && (this.looping) && (this.nodes.size() > 1)) {
				if (System.currentTimeMillis() / 10L - this.lastTime > 30L) {
					this.lastTime = System.currentTimeMillis() / 10L;
					this.head = ((Position) this.nodes.elementAt(0));
					this.nodes.removeElementAt(0);
				}
			}
			layoutNodes(this.nodes, this.head, this.grow);
			if (this.frameCount > 3) {
				this.nextThreshold = 7;
				listLock.removeElement(this);
			}
			this.frameCount += 1;
			return;
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	@Override
	public final void paint(CanvasGraphics g) {
		this.drawCount = 0;

		this.cycle += 1;
		if (this.cycle >= 12)
			this.cycle = 0;
		if (this.segments != null) {
			for (int i = 0; i < this.segments.length; ++i) {
				for (int j = 0; j < this.segments[i].size(); ++j) {
					Position node;
					if ((node = (Position) this.segments[i].elementAt(j)).tag >= 0
							&& node.tag < this.segments[i].size()) {
						Position parent = (Position) this.segments[i]
								.elementAt(node.tag);
						if (GameScreen.isInView(node.x, node.y)
								&& GameScreen.isInView(parent.x, parent.y)) {
							g.setColor(this.colors[0]);
							g.drawLine(node.x, node.y, parent.x, parent.y);
							if (node.target == -1) {
								g.setColor(this.colors[1]);
								g.drawLine(node.x - 1, node.y, parent.x - 1,
										parent.y);
								if ((this.grow) && (this.looping)) {
									g.drawLine(node.x + 1, node.y, parent.x + 1,
											parent.y);
								}
							}
						}
						// Reveal the trail a few more points each frame
						if ((this.grow) && (this.looping)) {
							this.drawCount += 1;
							if (this.drawCount >= this.nextThreshold) {
								this.nextThreshold += 7;
								return;
							}
						}
					}
				}

				Position node = (Position) this.nodes.elementAt(i);
				node.state++;
				if (node.state >= 12)
					node.state = 0;
			}
		}
	}

	private void layoutNodes(SyncVector nodes, Position head, boolean grow) {
		if (nodes.size() == 0)
			return;
		this.grow = grow;
		if (!grow) {
			for (int i = 0; i < nodes.size() - 1; ++i) {
				Position node = (Position) nodes.elementAt(i);
				for (int j = i + 1; j < nodes.size(); ++j) {
					Position next = (Position) nodes.elementAt(j);
					if (node.x > next.x) {
						nodes.setElementAt(node, j);
						nodes.setElementAt(next, i);
						node = next;
					}
				}
			}
		}

		this.nodes = nodes;
		this.head = head;
		this.segments = new SyncVector[nodes.size()];
		for (int i = 0; i < this.segments.length; ++i)
			this.segments[i] = new SyncVector();
		head.tag = -1;
		this.segments[0].addElement(head);
		int linkCount = 0;
		int nodeIndex = -1;
		while (linkCount < nodes.size()) {
			int originX = head.x;
			int originY = head.y;
			if ((grow) && (nodeIndex != -1)) {
				Position prev = (Position) nodes.elementAt(nodeIndex);
				originX = prev.x;
				originY = prev.y;
			}
			if (grow) {
				nodeIndex++;
			} else {
				// Pick a random node that is not linked yet
				int count = 0;
				for (int i = 0; i < nodes.size(); ++i) {
					Position node = (Position) nodes.elementAt(i);
					if (node.target == -1)
						count++;
				}
				if (count != 0) {
					int r = MathUtil.random(count);
					int matchIndex = 0;
					int i = 0;
					for (;;) {
						if (i >= nodes.size()) {
							nodeIndex = -1;
							break;
						}
						Position node;
						if ((node = (Position) nodes.elementAt(i)).target == -1) {
							if (r == matchIndex) {
								node.target = 0;
								nodeIndex = i;
								break;
							}
							matchIndex++;
						}
						i++;
					}
				} else {
					nodeIndex = -1;
				}
			}
			int parentIndex = this.segments[nodeIndex].size() - 1;
			int x2;
			Position tgt = (Position) nodes.elementAt(nodeIndex);
			int angle = MathUtil.angle(tgt.x - originX, -(tgt.y - originY));
			int step = MathUtil.random(15) + 10;
			int j = 0;
			// Walk towards the target with a jittered angle until close enough
			while (true) {
				int anglevalue = 0;
				if (j != 0) {
					anglevalue = angle - 5 + MathUtil.random(10);
				}
				int index = MathUtil.angleIndex(anglevalue);
				x2 = originX + (step * j * MathUtil.cos(index) >> 10);
				int y2 = originY + (-(step * j * MathUtil.sin(index)) >> 10);
				Position pt = new Position(x2, y2, parentIndex++);
				this.segments[nodeIndex].addElement(pt);
				if (MathUtil.distance(originX, originY, x2, y2) >= MathUtil
						.distance(originX, originY, tgt.x, tgt.y) - 20) {
					linkCount++;
					break;
				}
				j++;
			}
		}
		for (int seg = 0; seg < this.segments.length; ++seg) {
			int segCount = this.segments[seg].size();
			Position parentPt = (Position) nodes.elementAt(seg);
			parentPt.tag = (byte) (this.segments[seg].size() - 1);
			parentPt.target = -1;
			Position basePt;
			(basePt = new Position(parentPt.x, parentPt.y, parentPt.tag)).target = -1;
			this.segments[seg].addElement(basePt);
			// Add short random side branches
			for (int k = 1; k < segCount; ++k) {
				Position current = (Position) this.segments[seg].elementAt(k);
				int count = MathUtil.random(2);
				for (int n = 0; n < count; ++n) {
					int angle2 = 180 + MathUtil.random(180);
					int len = 5 + MathUtil.random(10);
					int dx = len * MathUtil.cos(MathUtil.angleIndex(angle2)) >> 10;
					int dy = -(len * MathUtil.sin(MathUtil.angleIndex(angle2))) >> 10;
					Position candidate;
					(candidate = new Position(current.x + dx, current.y + dy,
							k)).target = 0;
					this.segments[seg].addElement(candidate);
				}
			}
		}
	}
}
