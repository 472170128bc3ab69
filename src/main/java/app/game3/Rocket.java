/*
 * A homing projectile that sits in the shared listLock list and is advanced by update each frame
 * until it reaches its goal or ages out. Mode 0 chases a target actor and calls its onRocketHit on
 * arrival or after about 60 updates; mode 1 flies to a ScreenSlot and sets its enabled flag on
 * arrival. Steering turns the heading by at most 15 degrees per step, and velocity comes from
 * MathUtil sine and cosine. The static damage value from the latest spawn chooses the trail icon
 * and sprite size, and trails is one list shared by all rockets.
 */
package app.game3;

import java.util.Vector;

/**
 * 追踪导弹-火箭炮 */


public final class Rocket extends Effect2 {
    private Actor2 target;
    private int slot;
    private int tag;
    private short speed = 256;
    private int vx;
    private int vy;
    private int x;
    private int y;
    private int kind;
	private int mode = 0;
    private int heading;
    private int burst;
    private int frame;
    private static int damage;
    private boolean aerial;
    private boolean active = false;
    private int age;
    private ScreenSlot waypoint;
	private int sector;
	private static int frameIndex = 0;
	private static byte[] frameTable = new byte[] {};
	private static int[] frameIndices = new int[] {};
	private static int[] angleBounds = new int[] {};
	private static Vector trails = new Vector();

	static {
		new SyncVector();
	}
	
    /**
     * Speed keeps its field default of 256; the speed argument passed to spawn only sets the
     * static damage.
     */
    private Rocket(int x, int y, boolean isAerial, short speed, int kind, int slot, int tag, Actor2 target) {
		this.burst = 1;
		this.frame = 0;
		this.mode = 0;
        this.x = x;
        this.y = y;
        this.aerial = isAerial;
        this.kind = kind;
        this.slot = slot;
        this.tag = tag;
        this.target = target;
        // Because burst is 1 here, a new aerial rocket starts at a heading of 90 degrees.
        if (isAerial) {
            this.setHeading(this.burst * 90);
            ++this.burst;
            if (this.burst > 3) {
                this.burst = 1;
            }
        } else if (x > target.centerX) {
            this.setHeading(240);
        } else {
            this.setHeading(300);
        }
    }

    private Rocket(int x, int y, ScreenSlot waypoint) {
        burst = 1;
		frame = 0;
		mode = 1;
        this.x = x;
        this.y = y;
        this.waypoint = waypoint;
        if (x > waypoint.column) {
            this.setHeading(240);
        } else {
            this.setHeading(300);
        }
        speed = 256;
        // The heading chosen just above is replaced by 180, and the velocity is recomputed for
        // that heading.
        heading = 180;
        vx = speed * MathUtil.cosine(heading) >> 10;
        vy = speed * MathUtil.sine(heading) >> 10;
    }

    public static void spawn(int x, int y, ScreenSlot item) {
    	listLock.addElement(new Rocket(x, y, item));
    }

    private void setHeading(int angle) {
        heading = angle;
        // vx and vy are speed times the trig value, shifted right by 10 bits.
        vx = speed * MathUtil.cosine(heading) >> 10;
        vy = speed * MathUtil.sine(heading) >> 10;
    }

    public static void spawn(int x, int y, boolean flag, short dmg, int kind, int slot, int tag, Actor2 target) {
        // damage is static, so every live rocket uses the value from the most recent spawn for its
        // trail and sprite size.
        damage = dmg;
        listLock.addElement(new Rocket(x, y, flag, dmg, kind, slot, tag, target));
    }

    @Override
    public final void update() {
		// Each update drops one trail icon whose style depends on the damage band: over 100, 51 to
		// 100, 31 to 50, or 1 to 30; damage of zero or less leaves no trail.
		if (damage > 100) {
			AnimatedIcon icon = new AnimatedIcon(x, y, 2);
			trails.addElement(icon);
		} else if (damage > 50 && damage <= 100) {
			AnimatedIcon icon = new AnimatedIcon(x, y, 5);
			trails.addElement(icon);
		} else if (damage > 30 && damage <= 50) {
			AnimatedIcon icon = new AnimatedIcon(x, y, 4);
			trails.addElement(icon);
		} else if (damage > 0 && damage <= 30) {
			AnimatedIcon icon = new AnimatedIcon(x, y, 3);
			trails.addElement(icon);
		}

        if (target != null) {
            int dx = target.centerX - x;
            int dy = target.bottomY - (target.height >> 1) - y;
            ++age;
            // This first steering pass stops once the rocket is within 16 pixels on both axes or
            // after 60 updates.
            if (!(MathUtil.abs(dx) < 16 && MathUtil.abs(dy) < 16 || age > 60)) {
                int dir = MathUtil.atan2Degrees(dx, dy);
                // The rocket turns only when the goal lies within 90 degrees of its heading or
                // more than 64 pixels away, since 4096 is 64 squared.
                if (Math.abs(dir - heading) < 90 || dx * dx + dy * dy > 4096) {
                    if (Math.abs(dir - heading) < 15) {
                        heading = dir;
                    } else if (dir - heading >= 0 && dir - heading < 180 || dir - heading < -180) {
                        heading = MathUtil.normalizeAngle(heading + 15);
                    } else {
                        heading = MathUtil.normalizeAngle(heading - 15);
                    }
                }
                // Speed grows by 1024 per update while it is below 8192, so from 256 it stops at
                // 8448 after eight steps.
                if (speed < 8192) {
                    speed += 1024;
                }
                vx = speed * MathUtil.cosine(heading) >> 10;
                vy = speed * MathUtil.sine(heading) >> 10;
                // The step adds the velocity to the remaining gap and shifts the sum right by 10
                // bits, which moves the rocket a small fraction of that sum.
                dx = dx + vx >> 10;
                x += dx;
                dy = dy + vy >> 10;
                y += dy;
                int moveDir = MathUtil.atan2Degrees(dx, -dy);
                int found = 0;
                // This finds the angle band that holds the direction of movement, wrapping bands
                // 16 and above to 0. The band then picks the sprite frame and the static draw
                // transform from the tables.
                for(int k = 0; k < angleBounds.length - 1; ++k) {
                    if (moveDir >= angleBounds[k] && moveDir <= angleBounds[k + 1]) {
                    	if (k >= 0x10) {
                    		k = 0;
                    	}
                        found = k;
                        break;
                    }
                }
                sector = found;
				
				frame = frameTable[sector];
				frameIndex = frameIndices[sector];
            }
        }
        // A second stage applies the goal-specific arrival checks, then another steering and move
        // step using the current velocity.
        int toX = 0;
        int toY = 0;
		if (mode == 0) {
			toX = target.centerX - x;
		    toY = target.bottomY - 10 - y;
			++age;
			// Targets of actor kind 5 or 14 pull the rocket halfway toward them on each update.
			if (target.actorKind == 5 || target.actorKind == 0xe) {
		        x += (target.centerX - x) / 2;
		        y += (target.bottomY - y) / 2;
		    }

	        if (!(MathUtil.abs(toX) < 16 && MathUtil.abs(toY) < 16 || age > 60)) {
			
			}
	        else {
		        // The hit details go to the target, and the rocket is removed; returning here
		        // skips the trail update for this frame.
		        target.onRocketHit(slot, tag, aerial, kind);
				listLock.removeElement(this);
				return;
			}

		}
		else if (mode == 1) {
			toX = waypoint.column - x;
		    toY = waypoint.row - 10 - y;
			++age;

	        if (!(MathUtil.abs(toX) < 16 && MathUtil.abs(toY) < 16 || age > 60)) {
			}
			else {
		        // Reaching a waypoint only sets its enabled flag before the rocket is removed.
		        waypoint.enabled = true;
				listLock.removeElement(this);
				return;
			}
		}
	
        int turn = MathUtil.atan2Degrees(toX, toY);
        if (Math.abs(turn - heading) < 90 || toX * toX + toY * toY > 4096) {
	        if (Math.abs(turn - heading) < 15) {
	               heading = turn;
	        }
	        else if (turn - heading >= 0 && turn - heading < 180 || turn - heading < -180) {
		            heading = MathUtil.normalizeAngle(heading + 15);
	        }
	        else {
		            heading = MathUtil.normalizeAngle(heading - 15);
	            }
		            }
					    toX = toX + vx >> 10;
					    x += toX;
					    toY = toY + vy >> 10;
					    y += toY;
						
						// Each trail icon advances one frame and is removed from the list once its
						// frame passes 3.
						for(int k = 0; k < trails.size(); ++k) {
							AnimatedIcon trail;
							trail = (AnimatedIcon)trails.elementAt(k);
							trail.advance();
		          if (trail.frame > 3) {
		              trails.removeElementAt(k);
		              }
		          }
    }

    @Override
    public final void paint(CanvasGraphics g) {
		// Aerial rockets draw a tile cycle chosen by kind; in the 20- and 17-frame cycles no
		// branch covers counts 16 and above, so nothing is drawn on those frames.
		if (aerial) {
			int tick = GameScreen.frameCounter % 7;

			// Kind 114 shows the first tile for 4 of every 7 frames and the second tile for the
			// other 3.
			if (kind == 114) {
				if (tick < 4) {
					TileCache.drawTile(g, 1299, x, y, 0, 0x3);
				}
				else {
					TileCache.drawTile(g, 1307, x, y, 0, 0x3);
				}
			}
			else if (kind == 115) {
				int cycle = GameScreen.frameCounter % 20;
				if (cycle < 4) {
					TileCache.drawTile(g, 1379, x, y, 0, 0x3);
				}
				else if (cycle < 8) {
					TileCache.drawTile(g, 1380, x, y, 0, 0x3);
				}
				else if (cycle < 12) {
					TileCache.drawTile(g, 1379, x, y, 0, 0x3);
				}
				else if (cycle < 16) {
					TileCache.drawTile(g, 1382, x, y, 0, 0x3);
				}
			}
			else if (kind == 0x74) {
				int cycle = GameScreen.frameCounter % 17;
				if (cycle < 4) {
					TileCache.drawTile(g, 1399, x, y, 0, 0x3);
				}
				else if (cycle < 8) {
					TileCache.drawTile(g, 1400, x, y, 0, 0x3);
				}
				else if (cycle < 12) {
					TileCache.drawTile(g, 1401, x, y, 0, 0x3);
				}
				else if (cycle < 16) {
					TileCache.drawTile(g, 1402, x, y, 0, 0x3);
				}
			}
			else if (kind == 139) {
				int cycle = GameScreen.frameCounter % 20;
				if (cycle < 4) {
					TileCache.drawTile(g, 1459, x, y, 0, 0x3);
				}
				else if (cycle < 8) {
					TileCache.drawTile(g, 1380, x, y, 0, 0x3);
				}
				else if (cycle < 12) {
					TileCache.drawTile(g, 1461, x, y, 0, 0x3);
				}
				else if (cycle < 16) {
					TileCache.drawTile(g, 1382, x, y, 0, 0x3);
				}
			}
			else if (kind == 0x90 || kind == 0xa3) {
				int cycle = GameScreen.frameCounter % 20;
				if (cycle < 4) {
					TileCache.drawTile(g, 1459, x, y, 0, 0x3);
				}
				else if (cycle < 8) {
					TileCache.drawTile(g, 1380, x, y, 0, 0x3);
				}
				else if (cycle < 12) {
					TileCache.drawTile(g, 1461, x, y, 0, 0x3);
				}
				else if (cycle < 16) {
					TileCache.drawTile(g, 1382, x, y, 0, 0x3);
				}
			}
        
    }
		else {
			// Ground rockets draw from rocketSheet: damage over 100 uses a 31x23 cell picked by
			// frame, and lower damage uses a 14- or 8-pixel square at the top-left of the sheet.
			if (damage > 100) {
				g.drawImageRegion(Session.rocketSheet, 0, frame * 23, 31, 23, frameIndex, x, y, 0);
			} else if (damage > 50 && damage <= 100) {
				g.drawImageRegion(Session.rocketSheet, 0, 0, 14, 14, frameIndex, x, y, 0);
			} else if (damage > 30 && damage <= 50) {
				g.drawImageRegion(Session.rocketSheet, 0, 0, 8, 8, frameIndex, x, y, 0);
			} else if (damage > 0 && damage <= 30) {
				g.drawImageRegion(Session.rocketSheet, 0, 0, 8, 8, frameIndex, x, y, 0);
			}
	        for(int k = 0; k < trails.size(); ++k) {
				AnimatedIcon trail;
				trail = (AnimatedIcon)trails.elementAt(k);
				if (trail != null) {
					trail.paint(g);
				}
	      }
		}
		
	
	}
}
