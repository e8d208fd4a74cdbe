/*
 * Simulates and draws every enemy of a level from the spawn triples in LevelMap.spawnPoints.
 * allocate sizes the per-enemy arrays and loads positions and types, and reset then sets each
 * enemy's starting facing, mode, phase and state, so both must run before any paint. Each frame,
 * paintEnemy is called once per enemy index. It skips enemies outside the camera band, picks a
 * sprite with chooseFrame, advances a state machine keyed by the byte in state through animate,
 * updateState or updateFinish, and finally draws. Timing comes from System.currentTimeMillis
 * compared against the per-enemy stateTime, animTime and lastCheckTime stamps. A single arrow
 * (arrowX, arrowY, arrowVisible, jumping) is shared by the whole class and tied to
 * GameScreen.throwerIndex.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Holds every enemy of the level in parallel arrays, all indexed by enemy number. Enemy types 2, 3
 * and 4 are handled; type 4 throws the arrow. The arrays are sized by allocate and filled from the
 * spawn list. Scalars such as distance, lastFrame, side, cycleDone, lastHitTime and lastTickTime
 * are single fields, so a value left by one enemy is still there when the next enemy is processed.
 */
public final class Enemies {
	/**
	 * Number of entries in the spawn list, three per enemy. loadEnemies also uses it as its loop
	 * bound.
	 */
	static int listSize;
	/**
	 * listSize / 3, so a spawn list of 9 entries gives 3 enemies. Every per-enemy array has this
	 * length.
	 */
	static int enemyCount;
	/**
	 * Enemy whose state and row updateArrow and state 14 consult. allocate sets it to 0 and
	 * nothing in this class changes it afterwards.
	 */
	static int focusIndex;
	/**
	 * Enemy x in world pixels. The static arrays are shared by every Enemies instance.
	 */
	static int[] xPos;
	/**
	 * World y, taken as the spawn y minus 17. Screen y is yPos minus LevelMap.cameraY.
	 */
	static int[] yPos;
	/**
	 * Spawn x. moveHome walks back to it, and state 13 uses it as the x of the tile it clears.
	 */
	int[] homeX;
	/**
	 * Pixels per movement step. paintEnemy sets it to 4 for type 3 and to 3 otherwise before any
	 * movement runs for that enemy.
	 */
	int speed = 3;
	static int[] type;
	/**
	 * Probe point in front of the enemy, filled by updateHitBox. hitY is in screen space, so every
	 * tile lookup adds cameraY back.
	 */
	int[] hitX;
	int[] hitY;
	/**
	 * 0 moves toward smaller x and 1 toward larger x. type 2 sprites are drawn with the flip
	 * inverted.
	 */
	static byte[] facing;
	/**
	 * Current state number, which selects the branch in animate, updateState, updateFinish,
	 * chooseFrame and drawSprite.
	 */
	static byte[] state;
	/**
	 * For the thrower, this gates the next throw in state 2. It is set when the arrow leaves the 0
	 * to 176 range or a state 9 animation ends.
	 */
	boolean[] armed;
	/**
	 * Must be true for a capture to start from state 2 or 5. Each capture clears it, and in state
	 * 5 a false value sends the enemy to state 7 instead.
	 */
	boolean[] triggered;
	/**
	 * Milliseconds an enemy waits in state 7 before attacking again. The thrower waits this minus
	 * 200 in state 2.
	 */
	int delay;
	/**
	 * Length in milliseconds of state 11 before the enemy moves on to state 12.
	 */
	int pauseMs;
	/**
	 * Index into MainCanvas.anims. spriteSet picks the matching animData, animShorts and
	 * animBlocks entries.
	 */
	byte[] spriteId;
	byte[] spriteSet;
	/**
	 * Frame index into the current animation's sequence. It is a byte, so each branch resets it
	 * when it reaches lastFrame.
	 */
	byte[] animFrame;
	/**
	 * Scratch value shared by all enemies, holding the current animation's sequence length minus
	 * 1. Each branch recomputes it before using it.
	 */
	int lastFrame;
	/**
	 * Added to every draw y in drawSprite.
	 */
	int yOffset;
	/**
	 * reset sets it to 1, state 10 sets it to 0, and state 11 sets it to 2. It chooses sprite
	 * variants and whether frames are paced per paint or every 300 ms.
	 */
	static byte[] mode;
	/**
	 * Toggled at each attack start to alternate between two sprites, such as 29 and 30. The field
	 * is shared, so consecutive attacks by different enemies also alternate.
	 */
	private int side;
	/**
	 * Largest horizontal gap, in pixels, at which a capture or an attack can start.
	 */
	static int reach = 16;
	/**
	 * reset sets it to 3 for type 4 and to 8 otherwise. State 10 moves on to state 11 only when it
	 * is 3.
	 */
	static byte[] phase;
	/**
	 * State taken after state 4 once Digger is standing and 80 ms have passed.
	 */
	byte nextState;
	/**
	 * Hold time for the current state 14 frame: 1000 ms on frames 0 and 6 and on the last frame,
	 * 200 ms on the others.
	 */
	int waitMs;
	/**
	 * Stamp of the last state change or timed step, per enemy. animTime paces the 300 ms frame
	 * cycles separately.
	 */
	long[] stateTime;
	long[] animTime;
	/**
	 * paintEnemy draws the arrow only while this is true and only from a type 4 enemy.
	 */
	boolean arrowVisible;
	/**
	 * Gap from the enemy's front edge to Digger. For example, facing 1 with xPos 40 and
	 * Digger.posX 80 gives 80 - 65 = 15, which is within a reach of 16.
	 */
	int distance;
	/**
	 * Set when an idle or wait animation finishes a cycle. State 7 attacks only while it is true,
	 * so an attack waits for a full cycle.
	 */
	private boolean cycleDone;
	/**
	 * Time stamps for the state 4 and state 9 recovery windows. They are single fields shared by
	 * all enemies.
	 */
	long lastHitTime;
	long lastTickTime;
	/**
	 * Arrow position. x is compared against 0 to 176, and y is world space and converted to screen
	 * space only when drawn.
	 */
	int arrowX;
	int arrowY;
	/**
	 * While true, updateArrow moves the arrow only inside 0 to 176 and runs its restart check on
	 * every paint. Each throw clears it.
	 */
	boolean jumping;
	/**
	 * Time of the last step allowed by isReady. moveHome also stamps it when the enemy arrives
	 * home.
	 */
	long[] lastCheckTime;

	/**
	 * Every field keeps its default here. The arrays stay null until allocate runs.
	 */
	public Enemies() {
		new Random();
	}

	/**
	 * Requires allocate first, since it reads every per-enemy array. It changes only flags and
	 * states, not positions.
	 */
	final void reset() {
		// Each enemy faces toward x = 88. It gets 1 below 88 and 0 above, and an enemy exactly at
		// 88 keeps its current facing.
		for (int index = 0; index < enemyCount; ++index) {
			if (xPos[index] < 88) {
				facing[index] = 1;
			} else if (xPos[index] > 88) {
				facing[index] = 0;
			}
			armed[index] = false;
			mode[index] = 1;
			// The thrower starts in state 14 with phase 3. Other types keep their state and get
			// phase 8.
			if (type[index] == 4) {
				phase[index] = 3;
				state[index] = 14;
			} else {
				phase[index] = 8;
			}

			// This ends as the last enemy index. drawArrow and updateArrow use throwerIndex as an
			// index into facing and xPos, so it must stay a valid enemy number.
			GameScreen.throwerIndex = enemyCount - 1;
		}

		// On level 7, enemy 0 starts in state 2 after the loop has run. This assumes at least one
		// enemy exists.
		if (GameScreen.levelIndex == 7) {
			state[0] = 2;
		}
	}

	/**
	 * Call this when a level starts, before reset. It replaces every per-enemy array, so nothing
	 * from the previous level survives.
	 */
	final void allocate() {
		arrowVisible = false;
		GameScreen.activeEnemy = 0;
		focusIndex = 0;
		// The spawn list is read here, so it must already hold this level's triples.
		listSize = LevelMap.spawnPoints.size();
		enemyCount = listSize / 3;
		homeX = new int[enemyCount];
		xPos = new int[enemyCount];
		yPos = new int[enemyCount];
		type = new int[enemyCount];
		hitX = new int[enemyCount];
		hitY = new int[enemyCount];
		animFrame = new byte[enemyCount];
		facing = new byte[enemyCount];
		state = new byte[enemyCount];
		mode = new byte[enemyCount];
		phase = new byte[enemyCount];
		spriteId = new byte[enemyCount];
		spriteSet = new byte[enemyCount];
		stateTime = new long[enemyCount];
		lastCheckTime = new long[enemyCount];
		animTime = new long[enemyCount];
		armed = new boolean[enemyCount];
		triggered = new boolean[enemyCount];
		loadEnemies();
	}

	// spawn points are stored as triples: x, y, type
	private void loadEnemies() {
		// enemy advances by one and offset by three, keeping triple k on enemy k.
		int enemy = 0;
		int offset = 0;

		for (int size = listSize; offset < size; offset += 3) {
			// Elements are unboxed from Integer, so a null or a non-Integer element throws here.
			xPos[enemy] = homeX[enemy] = (Integer) LevelMap.spawnPoints.elementAt(offset);
			// Lifts the enemy 17 pixels above its spawn y. For example, a spawn y of 100 gives a
			// yPos of 83.
			yPos[enemy] = (Integer) LevelMap.spawnPoints.elementAt(offset + 1) - 16 - 1;
			type[enemy] = (Integer) LevelMap.spawnPoints.elementAt(offset + 2);
			++enemy;
		}

	}

	/**
	 * Runs once per enemy per frame. The enemy is processed only when its rows overlap the view:
	 * with cameraY 100, yPos 68 through 308 passes.
	 */
	final void paintEnemy(Graphics graphics, int index) {
		if (yPos[index] + 32 >= LevelMap.cameraY && yPos[index] <= LevelMap.cameraY + 208) {
			if (type[index] == 3) {
				this.speed = 4;
			} else {
				this.speed = 3;
			}

			// The probe point must be fresh before handleContact and the chase logic read tiles at
			// it.
			this.updateHitBox(index);
			this.chooseFrame(index);
			if (!GameScreen.dead) {
				// The thrower never walks, so only walkers get the tile check and the state 0, 1
				// and 6 animation.
				if (type[index] != 4) {
					this.handleContact(index);
				}

				// States 0, 1 and 6 belong to animate, so updateState skips them. While a boss is
				// active, updateState is skipped entirely.
				if (!GameScreen.bossActive && state[index] != 1 && state[index] != 6 && state[index] != 0) {
					this.updateState(index);
				}
			}

			// After death, only the finishing states 10 and 13 advance.
			if (GameScreen.dead) {
				this.updateFinish(index);
			}

			if (GameScreen.bossActive && type[index] != 4) {
				this.updateFinish(index);
			}

			// The arrow is drawn before the sprite, so the thrower is painted over it. An off-view
			// thrower also hides the arrow.
			if (type[index] == 4 && this.arrowVisible) {
				this.drawArrow(graphics);
			}

			this.drawSprite(index, graphics);
		}
	}

	/**
	 * Draws the chosen frame at xPos minus xShift. xShift lines up the type 2 sprite sheets that
	 * have different anchors. For example, type 2 facing 0 in mode 1 and state 9 gets 15 - 10 = 5
	 * and is drawn at xPos - 5.
	 */
	private void drawSprite(int index, Graphics graphics) {
		byte currentState = state[index];
		byte flip = (byte) (type[index] == 2 ? 1 - facing[index] : facing[index]);
		int xShift = 0;
		int yShift = 0;
		if (type[index] == 2) {
			if (facing[index] == 0) {
				if (mode[index] == 1) {
					// States 4, 6, 1 and 0 need no shift, and every other mode 1 state needs 15.
					xShift = state[index] != 4 && state[index] != 6 && state[index] != 1 && state[index] != 0 ? 15 : 0;
					xShift -= state[index] == 9 ? 10 : 0;
				} else if (mode[index] == 2) {
					if (state[index] != 3 && state[index] != 13) {
						xShift = 4;
					} else {
						xShift = 15;
					}
				} else if (mode[index] == 0) {
					xShift = -4;
				}
				// State 10 overrides the mode-based shift for facing 0.
				if (state[index] == 10) {
					xShift = 11;
				}
			} else if (facing[index] == 1) {
				if (state[index] == 10
						|| (mode[index] == 2 || mode[index] == 0) && state[index] != 13) {
					xShift = -4;
				}

				if (state[index] == 11) {
					xShift = -2;
				}
			}

			// yShift is used only by the animated-states branch below.
			if (state[index] == 11) {
				yShift = 4;
			}
		}

		if (type[index] != 4) {
			switch (currentState) {
			// States 0 and 9 always draw frame 0 whatever animFrame holds.
			case 0:
			case 9:
				MainCanvas.anims[spriteId[index]].drawSimple(graphics, xPos[index] - xShift, yPos[index] + yOffset - LevelMap.cameraY,
						MainCanvas.colorTable, MainCanvas.animData[spriteSet[index]],
						MainCanvas.animShorts[spriteSet[index]], MainCanvas.animBlocks[spriteSet[index]], (byte) 0, flip);
				break;
			case 1:
			case 2:
			case 3:
			case 6:
			case 7:
			case 10:
			case 11:
			case 12:
			case 13:
				MainCanvas.anims[spriteId[index]].drawSimple(graphics, xPos[index] - xShift,
						yPos[index] + yOffset + yShift - LevelMap.cameraY, MainCanvas.colorTable,
						MainCanvas.animData[spriteSet[index]], MainCanvas.animShorts[spriteSet[index]],
						MainCanvas.animBlocks[spriteSet[index]], animFrame[index], flip);
				break;
			case 4:
				// type 3 in state 4 is forced onto sprite 51 of set 4 here, in addition to
				// chooseFrame.
				if (type[index] == 3) {
					spriteId[index] = 51;
					spriteSet[index] = 4;
				}

				MainCanvas.anims[spriteId[index]].drawSimple(graphics, xPos[index] - xShift, yPos[index] + yOffset - LevelMap.cameraY,
						MainCanvas.colorTable, MainCanvas.animData[spriteSet[index]],
						MainCanvas.animShorts[spriteSet[index]], MainCanvas.animBlocks[spriteSet[index]], (byte) 0, flip);
				break;
			case 5:
				// When chooseFrame fell back to set 2 because the probe tile is not 1, sprite 27
				// is used. The frame wraps to 0 if it is at or beyond that animation's last index.
				if (type[index] == 2 && spriteSet[index] == 2) {
					spriteSet[index] = 2;
					spriteId[index] = 27;
					lastFrame = MainCanvas.anims[27].sequence.length - 1;
					if (animFrame[index] >= lastFrame) {
						animFrame[index] = 0;
					}
				}

				MainCanvas.anims[spriteId[index]].drawSimple(graphics, xPos[index] - xShift, yPos[index] + yOffset - LevelMap.cameraY,
						MainCanvas.colorTable, MainCanvas.animData[spriteSet[index]],
						MainCanvas.animShorts[spriteSet[index]], MainCanvas.animBlocks[spriteSet[index]], animFrame[index],
						flip);
			default:
				break;
			}
		} else {
			// The thrower is drawn only in states 2, 3, 9, 13 and 14. In any other state it is
			// invisible.
			switch (currentState) {
			case 2:
			case 3:
				int offsetX = 0;
				if (facing[index] == 1) {
					offsetX = -5;
				}

				if (GameScreen.levelIndex == 5) {
					offsetX -= 7;
				}

				MainCanvas.anims[spriteId[index]].drawSimple(graphics, xPos[index] + offsetX, yPos[index] + yOffset - LevelMap.cameraY,
						MainCanvas.colorTable, MainCanvas.animData[spriteSet[index]],
						MainCanvas.animShorts[spriteSet[index]], MainCanvas.animBlocks[spriteSet[index]], animFrame[index],
						flip);
				break;
			case 9:
			case 13:
			case 14:
				// For example, state 13 facing 1 on level 5 gives offsetX -14 and offsetY 5.
				int offsetY = 0;
				if (currentState == 13) {
					offsetY = 5;
				}

				offsetX = 0;
				if (currentState == 13 && facing[index] == 1) {
					offsetX = -7;
				}

				if (GameScreen.levelIndex == 5) {
					offsetX -= 7;
				}

				if (currentState == 9) {
					offsetY = 0;
				}

				MainCanvas.anims[spriteId[index]].drawSimple(graphics, xPos[index] + offsetX,
						yPos[index] + yOffset + offsetY - LevelMap.cameraY, MainCanvas.colorTable,
						MainCanvas.animData[spriteSet[index]], MainCanvas.animShorts[spriteSet[index]],
						MainCanvas.animBlocks[spriteSet[index]], animFrame[index], flip);
			}
		}

	}

	/**
	 * Probe 5 pixels behind xPos when facing 0, or 25 ahead when facing 1, and 33 below yPos. For
	 * example, xPos 40 and yPos 83 facing 1 with cameraY 0 give (65, 116).
	 */
	private void updateHitBox(int index) {
		hitX[index] = facing[index] == 0 ? xPos[index] - 5 : xPos[index] + 16 + 9;
		hitY[index] = yPos[index] - LevelMap.cameraY + 16 + 9 + 8;
	}

	/**
	 * A walking enemy keeps going while the probe finds tile 1. When the probe leaves tile 1,
	 * state 1 drops to state 0, which stamps the time so animate pauses and then turns the enemy
	 * around.
	 */
	private void handleContact(int index) {
		short tile;
		if ((tile = LevelMap.getTile(hitX[index], hitY[index] + LevelMap.cameraY)) == 1) {
			this.animate(index);
		} else if (tile != 1) {
			if (state[index] == 1) {
				state[index] = 0;
				stateTime[index] = System.currentTimeMillis();
			}

			this.animate(index);
		}

	}

	/**
	 * The arrow is advanced before it is drawn, and it takes its flip from the thrower's facing.
	 */
	private void drawArrow(Graphics graphics) {
		updateArrow();
		MainCanvas.drawAnimEffect(graphics, 55, 5, arrowX, arrowY - LevelMap.cameraY, facing[GameScreen.throwerIndex]);
	}

	/**
	 * Maps type, state and mode to spriteId and spriteSet. Some cases also reset animFrame. Type 4
	 * always uses set 5 and type 3 always ends on set 4, while type 2 uses set 2, except in states
	 * 4 and 5 where it uses set 3.
	 */
	private void chooseFrame(int index) {
		byte currentState = state[index];
		if (type[index] == 4) {
			spriteSet[index] = 5;
			switch (currentState) {
			case 2:
			case 3:
				spriteId[index] = 54;
				break;
			case 9:
				spriteId[index] = 53;
				break;
			case 13:
				spriteId[index] = 56;
				break;
			case 14:
				spriteId[index] = 52;
			}
		} else if (type[index] == 2) {
			spriteSet[index] = 2;
			switch (currentState) {
			case 0:
				spriteId[index] = 26;
				break;
			case 1:
			case 6:
				spriteId[index] = 25;
				break;
			case 2:
			case 7:
				if (mode[index] == 1) {
					spriteSet[index] = 2;
					spriteId[index] = 27;
				} else if (mode[index] == 2) {
					spriteId[index] = 89;
				}
				break;
			case 3:
				if (mode[index] == 1) {
					// With energy above 1 the attack sprite alternates by side. At 1 or less, and
					// with Digger in state 0 or 4, the enemy switches once to sprite 31 and sets
					// GameScreen.cleared. The check against 29 and 30 stops a running attack from
					// switching midway.
					if (Digger.energy > 1) {
						spriteId[index] = side == 0 ? (byte) 29 : (byte) 30;
					} else if (Digger.energy <= 1 && (Digger.state == 0 || Digger.state == 4)
							&& spriteId[index] != 29 && spriteId[index] != 30) {
						GameScreen.cleared = true;
						spriteId[index] = 31;
					}
				} else if (mode[index] == 2) {
					spriteId[index] = side == 0 ? (byte) 33 : (byte) 34;
				}
				break;
			case 4:
				animFrame[index] = 0;
				spriteSet[index] = 3;
				spriteId[index] = 39;
				break;
			// Chasing uses a front offset of 25 and a fixed 16 rather than reach. Farther away it
			// walks with sprite 27, set 2, off tile 1, or with sprite 28 on it. Within 16 it shows
			// frame 0 of sprite 28.
			case 5:
				spriteSet[index] = 3;
				if (facing[index] == 1) {
					distance = Digger.posX - (xPos[index] + 25);
				} else if (facing[index] == 0) {
					distance = xPos[index] - (Digger.posX + Digger.width);
				}

				if (distance > 16) {
					short tile;
					if ((tile = LevelMap.getTile(hitX[index],
					      hitY[index] + LevelMap.cameraY)) != 1) {
						spriteSet[index] = 2;
						spriteId[index] = 27;
					} else if (tile == 1) {
						spriteId[index] = 28;
					}
				} else if (distance <= 16) {
					animFrame[index] = 0;
					spriteId[index] = 28;
				}
				break;
			case 9:
				if (mode[index] == 1) {
					spriteId[index] = 35;
				} else if (mode[index] == 2) {
					animFrame[index] = 0;
					spriteId[index] = 37;
				}
				break;
			case 10:
				spriteId[index] = 35;
				break;
			case 11:
				spriteId[index] = 71;
				break;
			case 12:
				// State 12 keeps the sprite updateState chose for it.
				if (spriteId[index] == 36) {
					spriteId[index] = 36;
				} else if (spriteId[index] == 32) {
					spriteId[index] = 32;
				}
				break;
			case 13:
				spriteId[index] = 38;
			}
		} else if (type[index] == 3) {
			switch (currentState) {
			case 0:
			case 2:
			case 7:
				if (mode[index] == 1) {
					spriteId[index] = 41;
				} else if (mode[index] == 2) {
					spriteId[index] = 90;
				}
				break;
			case 1:
			case 5:
			case 6:
				spriteId[index] = 40;
				break;
			case 3:
				if (mode[index] == 1) {
					if (Digger.energy > 1) {
						// Same as the type 2 attack above, but the energy switch to sprite 44 is
						// blocked while Digger is in state 15 or 16.
						spriteId[index] = side == 0 ? (byte) 42 : (byte) 43;
					} else if (Digger.energy <= 1 && Digger.state != 15 && Digger.state != 16
							&& spriteId[index] != 42 && spriteId[index] != 43) {
						GameScreen.cleared = true;
						spriteId[index] = 44;
					}
				} else if (mode[index] == 2) {
					spriteId[index] = side == 0 ? (byte) 45 : (byte) 46;
				}
				break;
			case 4:
				spriteId[index] = 51;
				break;
			case 9:
				if (mode[index] == 1) {
					spriteId[index] = 47;
				} else if (mode[index] == 2) {
					animFrame[index] = 0;
					spriteId[index] = 49;
				}
				break;
			case 10:
				spriteId[index] = 47;
				break;
			case 11:
				spriteId[index] = 72;
				break;
			case 12:
				if (spriteId[index] == 48) {
					spriteId[index] = 48;
				} else if (spriteId[index] == 45) {
					spriteId[index] = 45;
				}
				break;
			case 13:
				spriteId[index] = 50;
			}

			// Applied after the switch, so every type 3 state ends on set 4.
			spriteSet[index] = 4;
		}

	}

	/**
	 * Steps speed pixels toward homeX, facing the direction of travel, while more than speed away.
	 * For example, from xPos 50 to homeX 40 at speed 3 it goes to 47, 44 and then 41. Once within
	 * speed it snaps to home and goes back to state 2.
	 */
	private void moveHome(int index) {
		if (MainCanvas.abs(xPos[index] - homeX[index]) > speed) {
			if (xPos[index] > homeX[index]) {
				if (facing[index] == 1) {
					facing[index] = 0;
				}

				xPos[index] -= speed;
			} else {
				if (facing[index] == 0) {
					facing[index] = 1;
				}

				xPos[index] += speed;
			}
		}

		// This is checked after the step, so the snap can happen on the same call as the last
		// move.
		if (MainCanvas.abs(xPos[index] - homeX[index]) <= speed) {
			lastCheckTime[index] = System.currentTimeMillis();
			animFrame[index] = 0;
			spriteSet[index] = 2;
			spriteId[index] = 27;
			state[index] = 2;
			armed[index] = false;
			// When x equals Digger.posX, the facing is left as it was.
			if (xPos[index] > Digger.posX) {
				facing[index] = 0;
			} else if (xPos[index] < Digger.posX) {
				facing[index] = 1;
			}

			xPos[index] = homeX[index];
		}

	}

	/**
	 * Handles only states 0, 1 and 6. State 0 waits 1500 ms from stateTime, then flips facing and
	 * starts walking in state 1. States 1 and 6 take one step each time isReady allows, once per
	 * 180 ms or less often.
	 */
	private void animate(int index) {
		byte currentState;
		if ((currentState = state[index]) == 1 || currentState == 0 || currentState == 6) {
			switch (currentState) {
			case 0:
				if (System.currentTimeMillis() - stateTime[index] >= 1500L) {
					facing[index] = facing[index] == 0 ? (byte) 1 : (byte) 0;
					animFrame[index] = 0;
					state[index] = 1;
				}
				break;
			case 1:
			case 6:
				// lastFrame is read from the current sprite even when isReady refuses the step.
				lastFrame = MainCanvas.anims[spriteId[index]].sequence.length - 1;
				if (isReady(index)) {
					if (animFrame[index] < lastFrame) {
						animFrame[index]++;
					} else if (animFrame[index] >= lastFrame) {
						animFrame[index] = 0;
					}

					// State 1 walks straight ahead. State 6 walks back to homeX.
					if (state[index] == 1) {
						xPos[index] = facing[index] == 0 ? xPos[index] - speed : xPos[index] + speed;
					} else {
						moveHome(index);
					}
				}
			}
		}

	}

	/**
	 * Moves and restarts the single arrow. For example, arrowX 170 facing 1 becomes 178, which is
	 * past 176 and so out of range.
	 */
	private void updateArrow() {
		int current = GameScreen.throwerIndex;
		// The arrow moves 8 pixels per paint in the thrower's facing direction. The valid range is 0
		// to 176.
		if (!jumping || arrowX > 0 && arrowX < 176) {
			arrowX += facing[current] == 1 ? 8 : -8;
		}

		// If the arrow is out of range and the player is within 16 rows of the focus enemy, the arrow
		// restarts at the thrower. Otherwise it stays out. An arrow still out of range arms the
		// thrower, whose state 2 timer then starts the next throw.
		if (jumping || arrowX < 0 || arrowX > 176) {
			if (state[focusIndex] == 13
					|| MainCanvas.abs(Digger.posY - yPos[focusIndex]) > 16) {
				if (state[focusIndex] == 13) {
					arrowVisible = false;
				}
			} else {
				// The arrow restarts at xPos + 25 when facing 1, or at xPos otherwise. This is not
				// the hand offset the throw uses.
				arrowX = facing[current] == 1 ? xPos[current] + 16 + 9
						: xPos[current];
				arrowY = yPos[current] + 16
						- 7;
				armed[current] = false;
			}

			// An arrow moved back onto the thrower above is in range and leaves armed false. Only
			// an arrow left outside stamps stateTime and arms the next throw.
			if (arrowX < 0 || arrowX > 176) {
				stateTime[current] = System.currentTimeMillis();
				armed[current] = true;
			}
		}
	}

	/**
	 * Static because it reads only static arrays and Digger. When x is equal, the enemy takes the
	 * opposite of Digger.facing, so Digger.facing 1 gives 0.
	 */
	private static void faceTarget(int index) {
		if (xPos[index] > Digger.posX) {
			facing[index] = 0;
		} else if (xPos[index] < Digger.posX) {
			facing[index] = 1;
		} else if (xPos[index] == Digger.posX) {
			facing[index] = (byte) (1 - Digger.facing);
		}

	}

	/**
	 * Runs one step of the per-enemy state machine. The states are 2 watch, 3 attack or throw, 4
	 * and 9 recovery windows, 5 chase, 7 wait, 10 to 12 disarm sequence, 13 defeat with tile clear
	 * and score, and 14 thrower idle. Entering a state usually resets animFrame and stamps
	 * stateTime.
	 */
	private void updateState(int index) {
		int enemyType = type[index];
		switch (state[index]) {
		case 2:
			switch (enemyType) {
			case 2:
			case 3:
				int verticalGap;
				// A walker reacts only when Digger is within 16 pixels vertically. Otherwise the
				// else branch idles and faces Digger.
				if ((verticalGap = MainCanvas.abs(Digger.posY - yPos[index])) <= 16) {
					if (verticalGap <= 16) {
						if (facing[index] == 1) {
							distance = Digger.posX - (xPos[index] + 16 + 9);
						} else if (facing[index] == 0) {
							distance = xPos[index] - (Digger.posX + Digger.width);
						}

						if (mode[index] == 1) {
							if (distance > reach
									&& (Digger.state == 0 || Digger.state == 13 || Digger.state == 12)
									&& Digger.subState != 9) {
								// Chasing is limited by level. Level 6 chases only at yPos 272 or
								// above it on screen, level 5 only between y 80 and 512, and other
								// levels always.
								if (GameScreen.levelIndex != 6
								      && GameScreen.levelIndex != 5) {
									animFrame[index] = 0;
									stateTime[index] = System.currentTimeMillis();
									state[index] = 5;
								} else if (GameScreen.levelIndex == 6 && yPos[index] <= 272) {
									animFrame[index] = 0;
									stateTime[index] = System.currentTimeMillis();
									state[index] = 5;
								} else if (GameScreen.levelIndex == 5 && yPos[index] < 512
								        && yPos[index] > 80) {
									animFrame[index] = 0;
									stateTime[index] = System.currentTimeMillis();
									state[index] = 5;
								}
							} else if (verticalGap <= 16 && distance <= reach) {
								if (triggered[index] && (Digger.state == 0 || Digger.state == 13
								    || Digger.state == 12)
								    && Digger.subState != 9) {
									// Starting a capture clears enemyDisarmed and bossActive and
									// makes this enemy the active one.
									GameScreen.enemyDisarmed = false;
									GameScreen.bossActive = false;
									GameScreen.activeEnemy = index;
									triggered[index] = false;
									side = side == 0 ? 1 : 0;
									animFrame[index] = 0;
									state[index] = 3;
								}
							}
						} else if (mode[index] == 2) {
							if (verticalGap <= 16 && distance <= reach) {
								if (triggered[index] && (Digger.state == 0 || Digger.state == 13
								       || Digger.state == 12)) {
									GameScreen.activeEnemy = index;
									triggered[index] = false;
									side = side == 0 ? 1 : 0;
									if (type[index] == 2) {
										spriteId[index] = side == 0 ? (byte) 33 : (byte) 34;
									} else {
										spriteId[index] = side == 0 ? (byte) 45 : (byte) 46;
									}

									animFrame[index] = 0;
									state[index] = 3;
								}
							} else if (distance
							      > reach) {
								lastFrame = (byte) (MainCanvas.anims[spriteId[index]].sequence.length - 1);
								if (System.currentTimeMillis() - animTime[index] >= 300L) {
									stateTime[index] = System.currentTimeMillis();
									animTime[index] = System.currentTimeMillis();
									++animFrame[index];
									cycleDone = false;
									if (animFrame[index] >= lastFrame) {
										animFrame[index] = 0;
										cycleDone = true;
									}
								}
							}
						}
					}
				} else {
					if (type[index] == 3) {
						if (mode[index] == 1) {
							lastFrame = MainCanvas.anims[spriteId[index]].sequence.length - 1;
							if (animFrame[index] < lastFrame) {
								animFrame[index]++;
							} else if (animFrame[index] >= lastFrame && mode[index] == 1) {
								animFrame[index] = (byte) lastFrame;
							}
						} else if (mode[index] == 2) {
							lastFrame = (byte) (MainCanvas.anims[spriteId[index]].sequence.length - 1);
							if (System.currentTimeMillis() - animTime[index] >= 300L) {
								stateTime[index] = System.currentTimeMillis();
								animTime[index] = System.currentTimeMillis();
								++animFrame[index];
								if (animFrame[index] >= lastFrame) {
									animFrame[index] = 0;
									cycleDone = true;
								}
							}
						}
					} else if (type[index] == 2) {
						if (mode[index] == 1 && System.currentTimeMillis()
						    - stateTime[index] >= 300L) {
							stateTime[index] = System.currentTimeMillis();
							lastFrame = MainCanvas.anims[spriteId[index]].sequence.length - 1;
							++animFrame[index];
							if (animFrame[index] >= lastFrame) {
								animFrame[index] = 0;
							}
						} else if (mode[index] == 2) {
							lastFrame = (byte) (MainCanvas.anims[spriteId[index]].sequence.length - 1);
							if (System.currentTimeMillis() - animTime[index] >= 300L) {
								stateTime[index] = System.currentTimeMillis();
								animTime[index] = System.currentTimeMillis();
								++animFrame[index];
								if (animFrame[index] >= lastFrame) {
									animFrame[index] = 0;
									cycleDone = true;
								}
							}
						}
					}

					faceTarget(index);
				}
				break;
			// Inner case for enemy type 4 in state 2. The thrower shows frame 1 and, once armed,
			// throws after delay - 200 ms, so a delay of 1000 gives 800. Digger.state 16 keeps
			// restarting the wait.
			case 4:
				animFrame[index] = 1;
				if (armed[index]) {
					if (System.currentTimeMillis() - stateTime[index] >= delay
							- 200 && Digger.state != 16) {
						stateTime[index] = System.currentTimeMillis();
						GameScreen.throwerIndex = index;
						GameScreen.activeEnemy = index;
						animFrame[index] = 0;
						state[index] = 3;
						armed[index] = false;
						jumping = false;
					} else if (Digger.state == 16) {
						stateTime[index] = System.currentTimeMillis();
					}
				}
			// The type 4 case falls through to here and returns like the other types.
			default:
				return;
			}
			return;
		case 3:
			switch (enemyType) {
			case 2:
			case 3:
				GameScreen.activeEnemy = index;
				// The capture advances one frame per 100 ms. At the end, cleared and hitTaken are
				// dropped and the enemy goes to state 7.
				if (System.currentTimeMillis() - stateTime[index] >= 100L) {
					stateTime[index] = System.currentTimeMillis();
					lastFrame = MainCanvas.anims[spriteId[index]].sequence.length - 1;
					++animFrame[index];
					if (animFrame[index] >= lastFrame) {
						GameScreen.cleared = false;
						animFrame[index] = 0;
						GameScreen.hitTaken = false;
						state[index] = 7;
						cycleDone = false;
					}
				}
				break;
			// This case 4 is type 4 inside state 3. The throw plays one frame of animation 54 per
			// paint. At its end, the arrow appears at the hand: xPos + 5 when facing 1, or xPos + 14
			// otherwise.
			case 4:
				lastFrame = MainCanvas.anims[54].sequence.length - 1;
				++animFrame[index];
				if (animFrame[index] >= lastFrame) {
					jumping = false;
					animFrame[index] = 1;
					state[index] = 2;
					armed[index] = false;
					// 16 + 9 - 20 puts the arrow 5 pixels right of xPos when facing 1.
					arrowX = facing[index] == 1 ? xPos[index] + 16 + 9 - 20 : xPos[index] + 14;
					arrowY = yPos[index] + 16
							- 7;
					// Restarts the wait for the next throw from the moment the arrow is released.
					stateTime[index] = System.currentTimeMillis();
					arrowVisible = true;
				}
			default:
				return;
			}
			return;
		// While Digger is not standing, the enemy leaves for state 7 40 ms after Digger's frame
		// stops being a strike frame. Each strike frame restamps lastHitTime. While Digger is
		// standing, it leaves for nextState after 80 ms.
		case 4:
			if (!Digger.standing) {
				if (MainCanvas.anims[Digger.frame].currentFrame != GameScreen.firstStrikeFrame
						&& MainCanvas.anims[Digger.frame].currentFrame != GameScreen.secondStrikeFrame) {
					if (System.currentTimeMillis() - lastHitTime > 40L) {
						animFrame[index] = 0;
						cycleDone = true;
						lastHitTime = System.currentTimeMillis();
						state[index] = 7;
					} else {
						this.state[index] = 4;
					}
				} else {
					lastHitTime = System.currentTimeMillis();
				}
			} else if (System.currentTimeMillis() - lastHitTime > 80L) {
				this.animFrame[index] = 0;
				lastHitTime = System.currentTimeMillis();
				this.stateTime[index] = System.currentTimeMillis();
				this.state[index] = this.nextState;
			} else {
				this.state[index] = 4;
			}
			break;
		// Chase. The enemy turns to Digger and recomputes distance. With a tile 1 probe it walks a
		// step per isReady, and without one it only animates every 300 ms. type 2 loops those
		// frames and type 3 holds the last one.
		case 5:
			int gap = MainCanvas.abs(Digger.posY - this.yPos[index]);
			faceTarget(index);
			if (this.facing[index] == 1) {
				this.distance = Digger.posX - (this.xPos[index] + 16 + 9);
			} else if (this.facing[index] == 0) {
				this.distance = this.xPos[index] - (Digger.posX + Digger.width);
			}

			this.lastFrame = MainCanvas.anims[this.spriteId[index]].sequence.length - 1;
			short tile;
			// isReady runs first, so its 180 ms stamp is taken even when the gap turns out to be
			// within reach.
			if (this.isReady(index) && this.distance > reach) {
				if ((tile = LevelMap.getTile(this.hitX[index],
				      this.hitY[index] + LevelMap.cameraY)) == 1) {
					++this.animFrame[index];
					if (this.animFrame[index] >= this.lastFrame) {
						this.animFrame[index] = 0;
					}

					this.xPos[index] = this.facing[index] == 0 ? this.xPos[index] - this.speed
							: this.xPos[index] + this.speed;
				} else if (tile != 1 && System.currentTimeMillis() - this.stateTime[index] >= 300L) {
					this.lastFrame = MainCanvas.anims[this.spriteId[index]].sequence.length - 1;
					this.stateTime[index] = System.currentTimeMillis();
					if (this.animFrame[index] < this.lastFrame) {
						++this.animFrame[index];
					} else if (this.animFrame[index] >= this.lastFrame) {
						this.animFrame[index] = this.type[index] == 2 ? 0 : (byte) this.lastFrame;
					}
				}
			}

			// Within reach and 16 pixels vertically, a triggered enemy attacks and an untriggered
			// one drops to state 7.
			if (this.distance <= reach && gap <= 16) {
				if (this.triggered[index] && (Digger.state == 0 || Digger.state == 13
				    || Digger.state == 12)) {
					GameScreen.activeEnemy = index;
					this.triggered[index] = false;
					this.side = this.side == 0 ? 1 : 0;
					this.animFrame[index] = 0;
					this.state[index] = 3;
					// Picks the attack sprite now, so drawSprite and the next step use it rather
					// than the chase sprite.
					chooseFrame(index);
				} else if (!this.triggered[index]) {
					this.animFrame[index] = 0;
					this.state[index] = 7;
					cycleDone = false;
				}
			}
			break;
		// Waits near Digger. Mode 1 goes back to chasing when Digger is out of reach. Otherwise it
		// attacks once a cycle has ended and delay has passed since that cycle ended, provided
		// Digger.state is not 16.
		case 7:
			faceTarget(index);
			this.distance = this.facing[index] == 1 ? Digger.posX - (this.xPos[index] + 16 + 9)
					: this.xPos[index] - (Digger.posX + Digger.width);
			if (this.mode[index] == 1 && this.distance > reach) {
				if (GameScreen.levelIndex != 6 && GameScreen.levelIndex != 5) {
					this.animFrame[index] = 0;
					this.stateTime[index] = System.currentTimeMillis();
					this.state[index] = 5;
					cycleDone = false;
				} else if (GameScreen.levelIndex == 6 && this.yPos[index] <= 272) {
					this.animFrame[index] = 0;
					this.stateTime[index] = System.currentTimeMillis();
					this.state[index] = 5;
					cycleDone = false;
				} else if (GameScreen.levelIndex == 5 && (this.yPos[index] < 512 || this.yPos[index] > 512
				    && this.xPos[index] > 64)) {
					this.animFrame[index] = 0;
					this.stateTime[index] = System.currentTimeMillis();
					this.state[index] = 5;
					cycleDone = false;
				}
			}

			// For example, with a delay of 500 and a cycle ending at time t (which stamps
			// stateTime as t), the attack starts on the first paint at t + 500 or later.
			if (cycleDone && System.currentTimeMillis() - this.stateTime[index] >= this.delay
			    && Digger.state != 16 && this.distance <= reach) {
				this.side = this.side == 0 ? 1 : 0;
				if (this.type[index] == 2) {
					this.spriteId[index] = this.side == 0 ? (byte) 33 : (byte) 34;
				} else {
					this.spriteId[index] = this.side == 0 ? (byte) 45 : (byte) 46;
				}

				this.animFrame[index] = 0;
				if (!GameScreen.dead) {
					// When Digger is dead, the attack sprite is set but the state stays 7.
					this.state[index] = 3;
				}
			} else {
				if (Digger.state == 16) {
					this.stateTime[index] = System.currentTimeMillis();
				}

				this.lastFrame = MainCanvas.anims[this.spriteId[index]].sequence.length - 1;
				if (this.type[index] == 3) {
					if (this.mode[index] == 1) {
						if (this.animFrame[index] < this.lastFrame) {
							++this.animFrame[index];
							cycleDone = false;
						}

						// Only the first cycle end stamps stateTime, so the delay counts from that
						// end rather than from later loops.
						if (this.animFrame[index] >= this.lastFrame) {
							if (!cycleDone) {
								this.stateTime[index] = System.currentTimeMillis();
								cycleDone = true;
							}

							this.animFrame[index] = 0;
						}
					} else if (this.mode[index] == 2) {
						this.lastFrame = (byte) (MainCanvas.anims[this.spriteId[index]].sequence.length - 1);
						if (System.currentTimeMillis() - this.animTime[index] >= 300L) {
							this.animTime[index] = System.currentTimeMillis();
							++this.animFrame[index];
							cycleDone = false;
							if (this.animFrame[index] >= this.lastFrame) {
								this.animFrame[index] = 0;
								cycleDone = true;
							}
						}
					}
				} else if (this.type[index] == 2) {
					if (this.mode[index] == 1 && System.currentTimeMillis()
					    - this.animTime[index] >= 300L) {
						this.animTime[index] = System.currentTimeMillis();
						if (this.animFrame[index] < this.lastFrame) {
							++this.animFrame[index];
						}

						if (this.animFrame[index] >= this.lastFrame) {
							if (!cycleDone) {
								this.stateTime[index] = System.currentTimeMillis();
								cycleDone = true;
							}

							this.animFrame[index] = 0;
						}
					} else if (this.mode[index] == 2) {
						this.lastFrame = (byte) (MainCanvas.anims[this.spriteId[index]].sequence.length - 1);
						if (System.currentTimeMillis() - this.animTime[index] >= 300L) {
							this.animTime[index] = System.currentTimeMillis();
							++this.animFrame[index];
							cycleDone = false;
							if (this.animFrame[index] >= this.lastFrame) {
								this.animFrame[index] = 0;
								cycleDone = true;
							}
						}
					}
				}
			}
			break;
		// Walkers: in mode 1 the enemy moves to state 7 110 ms after Digger leaves the strike
		// frames and must then finish a cycle. In mode 2 it moves after 110 ms with cycleDone
		// already set. Thrower: animation 53 advances every 200 ms, then the thrower returns to
		// state 2 armed.
		case 9:
			if (type[index] != 4) {
				if (mode[index] == 1) {
					if (MainCanvas.anims[Digger.frame].currentFrame != GameScreen.firstStrikeFrame
							&& MainCanvas.anims[Digger.frame].currentFrame != GameScreen.secondStrikeFrame) {
						if (System.currentTimeMillis() - lastTickTime > 110L) {
							lastTickTime = System.currentTimeMillis();
							animFrame[index] = 0;
							cycleDone = false;
							stateTime[index] = System.currentTimeMillis();
							state[index] = 7;
						} else {
							this.animFrame[index] = 0;
							this.state[index] = 9;
						}
					} else {
						lastTickTime = System.currentTimeMillis();
					}
				} else if (mode[index] == 2) {
					if (System.currentTimeMillis() - lastTickTime > 110L) {
						lastTickTime = System.currentTimeMillis();
						animFrame[index] = 0;
						cycleDone = true;
						stateTime[index] = System.currentTimeMillis();
						state[index] = 7;
					} else {
						this.animFrame[index] = 0;
						this.state[index] = 9;
					}
				}
			} else if (System.currentTimeMillis() - stateTime[index] > 200L) {
				stateTime[index] = System.currentTimeMillis();
				lastFrame = MainCanvas.anims[53].sequence.length - 1;
				++animFrame[index];
				if (animFrame[index] >= lastFrame) {
					animFrame[index] = 0;
					state[index] = 2;
					stateTime[index] = System.currentTimeMillis();
					armed[index] = true;
				}
			}
			break;
		// Frames advance while more than 20 ms have passed since lastTickTime, which this state
		// never restamps. At the last frame, phase 3 leads to state 11 with mode 0 and sets
		// GameScreen.enemyDisarmed.
		case 10:
			this.lastFrame = MainCanvas.anims[this.spriteId[index]].sequence.length - 1;
			if (this.animFrame[index] >= this.lastFrame && this.phase[index] == 3) {
				this.animFrame[index] = 0;
				GameScreen.enemyDisarmed = true;
				this.state[index] = 11;
				this.spriteId[index] = this.type[index] == 2 ? (byte) 71 : (byte) 72;
				this.mode[index] = 0;
				this.stateTime[index] = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - this.lastTickTime >= 20L) {
				++this.animFrame[index];
			}
			break;
		case 11:
			// Each time pauseMs expires, stateTime is restamped. While Digger.frame is 22 the
			// enemy retries after another pause. Until the pause ends, frames loop every 300 ms.
			if (System.currentTimeMillis() - this.stateTime[index] >= this.pauseMs) {
				this.stateTime[index] = System.currentTimeMillis();
				if (!GameScreen.dead && Digger.frame != 22) {
					this.mode[index] = 2;
					if (this.type[index] == 2) {
						this.spriteId[index] = 36;
					}

					if (this.type[index] == 3) {
						this.spriteId[index] = 48;
					}

					this.state[index] = 12;
					this.animFrame[index] = 0;
				} else if (GameScreen.dead && Digger.frame == 22) {
					GameScreen.enemyDisarmed = true;
				}
			} else {
				this.lastFrame = (byte) (MainCanvas.anims[this.spriteId[index]].sequence.length - 1);
				if (System.currentTimeMillis() - animTime[index] >= 300L) {
					animTime[index] = System.currentTimeMillis();
					++animFrame[index];
					if (animFrame[index] >= lastFrame) {
						animFrame[index] = 0;
					}
				}
			}
			break;
		// Plays sprite 36 (type 2) or 48 (type 3) one frame per paint, then switches to 32 or 45.
		// When that finishes, the enemy goes to state 7 with cycleDone false.
		case 12:
			if (this.spriteId[index] != 36 && this.spriteId[index] != 48) {
				if (this.spriteId[index] == 32 || this.spriteId[index] == 45) {
					this.lastFrame = MainCanvas.anims[this.spriteId[index]].sequence.length - 1;
					++this.animFrame[index];
					if (this.animFrame[index] >= this.lastFrame) {
						this.stateTime[index] = System.currentTimeMillis();
						this.animFrame[index] = 0;
						cycleDone = false;
						this.stateTime[index] = System.currentTimeMillis();
						this.animTime[index] = System.currentTimeMillis();
						this.state[index] = 7;
					}
				}
			} else {
				if (this.type[index] == 2) {
					this.spriteId[index] = 36;
				}

				if (this.type[index] == 3) {
					this.spriteId[index] = 48;
				}

				++this.animFrame[index];
				this.lastFrame = MainCanvas.anims[this.spriteId[index]].sequence.length - 1;
				if (this.animFrame[index] >= this.lastFrame) {
					if (this.type[index] == 2) {
						this.spriteId[index] = 32;
					}

					if (this.type[index] == 3) {
						this.spriteId[index] = 45;
					}

					this.animFrame[index] = 0;
				}
			}
			break;
		// Defeat animation, one frame per paint. At its end the tile at (homeX, yPos + 17) is
		// cleared once and the kill is counted and scored: 500 for type 4, 200 for type 2 and 350
		// for type 3. Later passes find tile 0 and award nothing.
		case 13:
			this.lastFrame = MainCanvas.anims[this.spriteId[index]].sequence.length - 1;
			++this.animFrame[index];
			if (this.animFrame[index] >= this.lastFrame) {
				int tileX = this.homeX[index];
				int tileY = this.yPos[index] + 16 + 1;
				if (LevelMap.getTile(tileX, tileY) != 0) {
					// Same launch point as the throw sets. The arrow is hidden only if it has not
					// moved since the throw.
					int barStartX = this.facing[index] == 1 ? this.xPos[index] + 16 + 9 - 20
							: this.xPos[index] + 14;
					if (this.arrowX == barStartX && this.type[index] == 4) {
						this.arrowVisible = false;
					}

					LevelMap.setTile(tileX, tileY, 0);
					++GameScreen.defeatedCount;
					if (this.type[index] == 4) {
						GameScreen.score += 500;
						GameScreen.levelScore += 500;
					} else if (this.type[index] == 2) {
						GameScreen.score += 200;
						GameScreen.levelScore += 200;
					} else if (this.type[index] == 3) {
						GameScreen.score += 350;
						GameScreen.levelScore += 350;
					}
				}

				// Holds the last frame. The enemy stays in state 13 from then on.
				this.animFrame[index] = (byte) this.lastFrame;
				this.state[index] = 13;
			}
			break;
		case 14:
			// Hides the shared arrow when this walker is not enemy 0, the focus enemy is not a
			// thrower and Digger.state is not 5.
			if (Digger.state != 5 && index != 0 && type[focusIndex] != 4) {
				arrowVisible = false;
			}

			lastFrame = MainCanvas.anims[52].sequence.length - 1;
			if (animFrame[index] == 0 || animFrame[index] == 6 || animFrame[index] == lastFrame) {
				waitMs = 1000;
			} else {
				waitMs = 200;
			}

			if (System.currentTimeMillis() - stateTime[index] >= waitMs) {
				stateTime[index] = System.currentTimeMillis();
				++animFrame[index];
				// The frame wraps to 0 on reaching lastFrame, and the loop then starts its 1000 ms
				// hold on frame 0 again.
				if (animFrame[index] >= lastFrame) {
					animFrame[index] = 0;
				}
			}
			break;
		}
	}

	/**
	 * Finishing steps run while Digger is dead or a boss is active. State 10 plays out and moves
	 * to 13, resetting GameScreen.deaths. State 13 clears the tile, unlocks Digger, scores types 2
	 * and 3 only, and counts the kill.
	 */
	private void updateFinish(int index) {
		switch (this.state[index]) {
		case 10:
			this.lastFrame = MainCanvas.anims[this.spriteId[index]].sequence.length - 1;
			if (this.animFrame[index] >= this.lastFrame) {
				GameScreen.deaths = 0;
				this.state[index] = 13;
			} else if (System.currentTimeMillis() - this.lastTickTime >= 20L) {
				++this.animFrame[index];
			}
			break;
		case 13:
			this.lastFrame = MainCanvas.anims[this.spriteId[index]].sequence.length - 1;
			++this.animFrame[index];
			if (this.animFrame[index] >= this.lastFrame) {
				int tileX = this.homeX[index];
				int tileY = this.yPos[index] + 16 + 1;
				if (LevelMap.getTile(tileX, tileY) != 0) {
					LevelMap.setTile(tileX, tileY, 0);
					Digger.locked = false;
					if (this.type[index] == 2) {
						GameScreen.score += 200;
						GameScreen.levelScore += 200;
					} else if (this.type[index] == 3) {
						GameScreen.score += 350;
						GameScreen.levelScore += 350;
					}

					++GameScreen.defeatedCount;
				}

				this.animFrame[index] = (byte) this.lastFrame;
				this.state[index] = 13;
			}
		}

	}

	// lets an enemy step at most once every 180 ms
	private boolean isReady(int index) {
		// Strictly more than 180 ms is needed, so exactly 180 returns false. Only a true result
		// restamps, so refused calls do not push the next step back.
		if (System.currentTimeMillis() - this.lastCheckTime[index] > 180L) {
			this.lastCheckTime[index] = System.currentTimeMillis();
			return true;
		} else {
			return false;
		}
	}
}
