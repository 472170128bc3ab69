/*
 * Draws a branching, jittered line effect from a head point to a set of target points. spawn
 * filters the targets and calls build, which turns each target into a lane of zig-zag trunk nodes
 * plus short side twigs. draw walks the lanes and joins each node to the node its mode field
 * indexes. update reruns build every other frame so the shape keeps changing, and in chained
 * (sorted) mode it also moves the head onto the next target at most every 300 ms. GridPoint.mode
 * doubles as a parent index inside a lane and groupIndex as an unclaimed/trunk (-1) or
 * claimed/twig (0) marker, so update must reset both before each build.
 */
package unnamed;

public final class BranchEffect extends Layer
{
	static
	{
		new SyncList();
	}
	
	/** 颜色值 */
	private int[] colors = { 0xfcfcfd, 0xaab7fc };
	/**
	 * Target points; build keeps one lane per element, and in chained mode update consumes them
	 * from the front.
	 */
	private SyncList nodes = new SyncList();
	/**
	 * Point the first lane starts from; it stays null until a build with at least one node runs,
	 * which update treats as not yet built.
	 */
	private GridPoint head;
	/**
	 * Counts update passes that reached build (odd frames only); the effect leaves activeLayers on
	 * the pass where this is 4, the fifth.
	 */
	private int frames;
	/**
	 * Segments counted so far in the current draw call, checked against stepLimit; in chained
	 * running mode the cap rises by 7 each time it is hit, so each frame reveals 7 more segments.
	 */
	private int steps;
	private int stepLimit;
	/** 分支集合(已分配) */
	private SyncList[] lanes;
	/**
	 * Cycles 0..11, once per draw call.
	 */
	private int phase;
	private boolean sorted;
	private boolean running;
	/**
	 * Time in 10 ms units of the last head advance; starting at 0 lets the first eligible update
	 * advance at once.
	 */
	private long lastTick = 0L;

	public BranchEffect()
	{
		sorted = false;
		running = true;
		frames = 0;
		phase = 0;
		steps = 0;
		stepLimit = 7;
	}

	/**
	 * The filtered list itself becomes the effect's node list, so later sorting and head advances
	 * in update also change the caller's list.
	 */
	public static void spawn(SyncList targets, GridPoint origin, boolean closed, int secondaryColor)
	{
		BranchEffect effect;
		(effect = new BranchEffect()).colors[1] = secondaryColor;
		// 移除距离过远的目标
		for (int i = 0; i < targets.size(); i++)
		{
			GridPoint p;
			// Example: with origin (0,0), (120,10) and (30,-50) are dropped but (99,49) is kept;
			// i-- revisits the element that slid into slot i, and null entries stay in.
			if ((p = (GridPoint) targets.elementAt(i)) != null && (TrigMath.absValue(p.x - origin.x) >= 100 || TrigMath.absValue(p.y - origin.y) >= 50))
			{
				targets.removeElementAt(i);
				i--;
			}
		}
		// closed becomes build's sorted flag: true chains lanes target to target in list order,
		// false sorts by x and picks lanes at random.
		effect.build(targets, origin, closed);
		Layer.activeLayers.addElement(effect);
	}

	@Override
	public final void update()
	{
		// A null head means build never got a non-empty node list; the effect is then handed to
		// Layer.midLayer instead of animating.
		if (head == null)
		{
			Layer.midLayer.addElement(this);
			return;
		}
		try
		{
			// Only odd frame counts proceed, so the shape regenerates every second frame and
			// frames counts only these passes.
			if (MainCanvas.frameCounter % 2 != 1)
			{
				return;
			}
			// build treats groupIndex -1 as unclaimed and mode as a parent index, so values left
			// by the previous build must be cleared first.
			head.mode = -1;
			head.groupIndex = -1;
			// 初始化所有节点状态
			for (int i = 0; i < nodes.size(); i++)
			{
				GridPoint t = (GridPoint) nodes.elementAt(i);
				t.groupIndex = -1;
				t.mode = -1;
			}
			
			// In chained mode, once more than 30 units of 10 ms (300 ms) have passed and at least
			// two nodes remain, the first target becomes the new head and leaves the list, so the
			// effect hops along its targets; the last node is never consumed, which keeps build
			// from getting an empty list.
			if (sorted && running && nodes.size() > 1 && (System.currentTimeMillis()/10) - lastTick > 30)
			{
				lastTick = (System.currentTimeMillis()/10);
				head = ((GridPoint) nodes.elementAt(0));
				nodes.removeElementAt(0);
			}
			build(nodes, head, sorted);
			// Removal happens while frames is 4, after the fifth rebuild, and stepLimit goes back
			// to its starting 7.
			if (frames > 3)
			{
				stepLimit = 7;
				Layer.activeLayers.removeElement(this);
			}
			frames++;
			return;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public final void draw(Graphics2 g)
	{
		// steps restarts so the reveal cap counts from zero on every frame.
		steps = 0;
		if (++phase >= 12)
		{
			phase = 0;
		}
		if (lanes == null)
		{
			return;
		}
		for (int laneIndex = 0; laneIndex < lanes.length; laneIndex++)
		{
			for (int i = 0; i < lanes[laneIndex].size(); i++)
			{
				GridPoint start = (GridPoint) lanes[laneIndex].elementAt(i);
				// mode holds the index of this node's parent within the same lane; -1 (the head,
				// or the first node of any other lane) or an out-of-range value draws nothing.
				int parentIndex = start.mode;
				if (parentIndex >= 0 && parentIndex < lanes[laneIndex].size())
				{
					GridPoint parent = (GridPoint) lanes[laneIndex].elementAt(start.mode);
					// A segment is drawn only if both ends pass MainCanvas.isTouchOnBoard; skipped
					// segments still count toward the reveal cap below.
					if (MainCanvas.isTouchOnBoard(start.x, start.y) && MainCanvas.isTouchOnBoard(parent.x, parent.y))
					{
						g.setColor(colors[0]);
						g.drawLineSegment(start.x, start.y, parent.x, parent.y); // 绘制主线
						
						// Trunk and junction nodes keep groupIndex -1 and get a second line one
						// pixel to the left, and one to the right in chained running mode; twigs
						// have 0 and stay single.
						if (start.groupIndex == -1) // 绘制副线
						{
							g.setColor(colors[1]);
							g.drawLineSegment(start.x - 1, start.y, parent.x - 1, parent.y);
							if (sorted && running)
							{
								g.drawLineSegment(start.x + 1, start.y, parent.x + 1, parent.y);
							}
						}
					}
					// Example: the first frame stops after 7 counted segments and raises the cap
					// to 14, the next stops at 14, and so on until a frame finishes under the cap.
					if (sorted && running && ++steps >= stepLimit)
					{
						stepLimit += 7;
						return;
					}
				}
			}
			// Each completed lane advances the flags counter of its target, wrapping at 12; lanes
			// after an early return are not advanced that frame.
			GridPoint gp = (GridPoint) nodes.elementAt(laneIndex);
			gp.flags++;
			if (gp.flags >= 12)
			{
				gp.flags = 0;
			}
		}
	}

	/**
	 * Regenerates every lane on each call, with random angles and lengths giving a new shape each
	 * time, and adopts nodes and head as the effect's state; an empty list returns before anything
	 * changes.
	 */
	private void build(SyncList nodes, GridPoint head, boolean sorted)
	{
		if (nodes.size() == 0)
		{
			return;
		}
		// 分配初始化变量
		this.sorted = sorted;
		if (!sorted) // 非动态数据 排序
		{
			// Exchange sort by ascending x: x values 30,10,20 become 10,30,20 after pass 0 and
			// 10,20,30 after pass 1.
			int numOfNodes = nodes.size();
			for (int i = 0; i < numOfNodes - 1; i++)
			{
				GridPoint t = (GridPoint) nodes.elementAt(i);
				for (int ii = i + 1; ii < numOfNodes; ii++)
				{
					GridPoint nextPoint = (GridPoint) nodes.elementAt(ii);
					if (t.x > nextPoint.x)
					{
						nodes.setElementAt(t, ii);
						nodes.setElementAt(nextPoint, i);
						t = nextPoint;
					}
				}
			}
		}
		this.nodes = nodes;
		this.head = head;
		int numOfLanes = nodes.size();
		lanes = new SyncList[numOfLanes];
		for (int laneIndex = 0; laneIndex < lanes.length; laneIndex++)
		{
			lanes[laneIndex] = new SyncList();
		}
		head.mode = -1;
		// Only lane 0 starts with the head at index 0, so its first trunk node gets parent 0 and
		// connects to the head, while other lanes start from parent -1.
		lanes[0].addElement(head);
		int laneIndex = -1;
		for (int lanesDone = 0; lanesDone < nodes.size(); lanesDone++)
		{
			int startX = head.x;
			int startY = head.y;
			// In chained mode each lane after the first starts at the previous lane's target,
			// giving a path head, nodes[0], nodes[1] and so on.
			if (sorted)
			{
				if (laneIndex != -1)
				{
					GridPoint point = (GridPoint) nodes.elementAt(laneIndex); // 最后创建的lane
					startX = point.x;
					startY = point.y;
				}
				
			}
			// 分组lane
			if (sorted)
			{
				laneIndex++;
			}
			else
			{
				// Random mode counts targets still at groupIndex -1, picks the k-th of them at
				// random, marks it 0 and uses its list index as the lane, so no target is picked
				// twice in one build.
				SyncList ungroupedNodes = nodes;
				int numOfUngroupedNodes = 0;
				for (int i = 0; i < ungroupedNodes.size(); i++)
				{
					int groupIndex = ((GridPoint) ungroupedNodes.elementAt(i)).groupIndex;
					if (groupIndex == -1)
					{
						numOfUngroupedNodes++;
					}
				}
				if (numOfUngroupedNodes == 0)
				{
					laneIndex = -1;
				}
				else
				{
					int groupIndex2 = TrigMath.randomInt(numOfUngroupedNodes);
					int num = 0;
					laneIndex = -1;
					for (int i = 0; i < ungroupedNodes.size(); i++)
					{
						GridPoint p = (GridPoint) ungroupedNodes.elementAt(i);
						int groupIndex = p.groupIndex;
						if (groupIndex == -1 && groupIndex2 == num)
						{
							p.groupIndex = 0;
							laneIndex = i;
							break;
						}
						if (groupIndex == -1)
						{
							num++;
						}
					}
				}
			}
			int parentIndex = lanes[laneIndex].size() - 1;
			GridPoint target = (GridPoint) nodes.elementAt(laneIndex);
			// dy is negated here and the sine term negated again below, so the angle and the
			// offsets use the same y convention; the >>10 shifts drop the lookups' fixed-point
			// scale.
			int direction = TrigMath.angleOf(target.x - startX, -(target.y - startY));
			int stepLength = TrigMath.randomInt(15) + 10;
			int verifyDistance = TrigMath.distance(startX, startY, target.x, target.y);
			int iterationStep = 0; // 步数
			
			while (true)
			{
				int angle = 0;
				// Step 0 keeps angle 0, but its offset is zero, so the first node lies on the
				// start point; later nodes use direction - 5 + randomInt(10) as heading.
				if (iterationStep != 0)
				{
					angle = direction - 5 + TrigMath.randomInt(10);
				}
				angle = TrigMath.normalizeAngle(angle);
				// Each node is placed stepLength*iterationStep from the start along its own
				// jittered angle, not from the previous node, so the jitter does not accumulate
				// and the trunk stays near the straight line.
				int addNodeX = stepLength * iterationStep * TrigMath.cosLookup(angle) >> 10;
				int addNodeY = -(stepLength * iterationStep * TrigMath.sinLookup(angle)) >> 10;
				GridPoint addNode = new GridPoint(startX + addNodeX, startY + addNodeY, parentIndex++);
				lanes[laneIndex].addElement(addNode);
				// The trunk stops once a node comes within 20 of the target distance; the junction
				// node added later closes the gap.
				if (TrigMath.distance(startX, startY, startX + addNodeX, startY + addNodeY) >= verifyDistance - 20)
				{
					break;
				}
				iterationStep++;
			}
		}
		//添加非分支节点
		for (int lane = 0; lane < lanes.length; lane++)
		{
			// laneSize is taken before the junction and twigs are appended, so twigs hang only off
			// trunk nodes 1..laneSize-1 and never off each other.
			int laneSize = lanes[lane].size();
			GridPoint tailNode = (GridPoint) nodes.elementAt(lane);
			// The target's mode records its lane's last trunk index, and the junction copy at the
			// target's position uses that index as parent, which draws the final segment into the
			// target.
			tailNode.mode = (byte) (lanes[lane].size() - 1);//index of tail node
			tailNode.groupIndex = -1;
			GridPoint junctionNode = new GridPoint(tailNode.x, tailNode.y, tailNode.mode); // 这里增加了一个临时的tailNode，用于表示最后一个lanes[lane].size()-1分支
			junctionNode.groupIndex = -1;
			lanes[lane].addElement(junctionNode);
			for (int nodeIndex = 1; nodeIndex < laneSize; nodeIndex++)
			{
				GridPoint parentNode = (GridPoint) lanes[lane].elementAt(nodeIndex);
				// Each trunk node gets randomInt(2) twigs of length 5 + randomInt(10) at angles
				// from 180 up; groupIndex 0 keeps them single-lined in draw.
				int numOfChildren = TrigMath.randomInt(2);
				for (int j = 0; j < numOfChildren; j++)
				{
					int angle = TrigMath.normalizeAngle(180 + TrigMath.randomInt(180));
					int distance = 5 + TrigMath.randomInt(10);
					int dx = (distance * TrigMath.cosLookup(angle)) >> 10; // 余弦值（x轴坐标）
					int dy = (-(distance * TrigMath.sinLookup(angle))) >> 10; // 正弦值（y轴坐标）
					GridPoint childNode = new GridPoint(parentNode.x + dx, parentNode.y + dy, nodeIndex);
					childNode.groupIndex = 0;
					lanes[lane].addElement(childNode);
				}
			}
		}
	}
}
