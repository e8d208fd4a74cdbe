/*
 * Drives one actor as a state machine that advances once per render call. Each call first sets
 * timing delays from health and MainCanvas.isCldc11 and a stop line from Digger's position. It
 * then draws the current state's animation from MainCanvas.anims and switches state when that
 * animation reaches its last frame or a delay runs out. The static phase chooses the behaviour
 * set: phase 0 uses states 1, 0 and 2, and states 3 and 4 move it to phase 1. In phase 1, states 5
 * to 8 return to state 0 through finishState, and state 9 loads the closing scenes and sets
 * GameScreen.screenPhase to 7.
 */
import javax.microedition.lcdui.Graphics;

final class Actor {

	/**
	 * Static, so every Actor instance shares it; state 3 sets it to 1.
	 */
	static byte phase = 0;
	int maxHealth = 30, health = maxHealth;
	byte state = 1, prevState;
	/**
	 * Static like phase, so all instances share one horizontal position; states 6, 7 and 8 move
	 * it.
	 */
	static int posX = 72;
	int posY = 116, targetX = 149;
	byte direction = 0;
	long stateTime;
	int mode = 0, choice = 0;
	byte anim;
	int animFrame, lastFrame, lastStep;
	/**
	 * Evaluated once at construction from the initial maxHealth: 156 - 30 * 3 = 66.
	 */
	int limitX = (156 - maxHealth * 3);
	boolean alt,
	 running = true;
	/**
	 * Also fixed at construction: 30 - 10 = 20.
	 */
	int phaseHealth = maxHealth - 10;
	/**
	 * Pixels moved in states 6 and 7 each time the walking animation's frame index changes,
	 * indexed by that frame, so those animations must stay below frame 5; a change to frame 1
	 * moves posX by 8.
	 */
	int[] steps = new int[]{
		0, 8, 3, 5, 3
	};
	int stopX, moveDelay, waitDelay;
	byte hits,
	 counter, count;

	public Actor() {
	}

	final void render(Graphics g) {
		if (mode == 0) {
			targetX = 149;
		}
		// Recomputed every call: walking left stops once posX reaches 10 pixels past Digger's
		// right edge.
		stopX = Digger.posX + Digger.width + 10;
		g.setColor(255, 255, 255);
		if (mode == 0) {
			direction = 0;
		}
		// Lower health shortens both delays; waitDelay is left alone while anim is 84, so the 200
		// ms set at the end of state 5 survives later calls.
		if (health >= 5) {
			moveDelay = MainCanvas.isCldc11 ? 2000 : 2500;
			if (anim != 84) {
				waitDelay = MainCanvas.isCldc11 ? 1000 : 2000;
			}
		} else if (health < 5) {
			moveDelay = MainCanvas.isCldc11 ? 1000 : 1500;
			if (anim != 84) {
				waitDelay = MainCanvas.isCldc11 ? 700 : 1000;
			}
		}

		// In phase 0 with more than 15 health, this replaces the waitDelay chosen just above.
		if (phase == 0 && health > 15) {
			waitDelay = 5000;
		}
		switch (state) {
		case 1:
			// Plays anim 66 once, then hands over to state 0.
			MainCanvas.drawAnim(g, 66, 9, posX - 12, posY, (byte) 0);
			animFrame = MainCanvas.anims[66].currentFrame;
			lastFrame = MainCanvas.anims[66].sequence.length - 1;
			if (animFrame >= lastFrame) {
				state = 0;
			}
			break;

		case 0:
			if (phase == 0) {
				MainCanvas.drawAnim(g, 67, 9, posX, posY - 14, (byte) 0);
				// running is cleared below and nothing here sets it again, so this hand-off from
				// state 0 to state 2 happens only once per Actor.
				if (running) {
					animFrame = MainCanvas.anims[67].currentFrame;
					lastFrame = MainCanvas.anims[67].sequence.length - 1;
					if (animFrame >= lastFrame) {
						running = false;
						MainCanvas.anims[68].start(0);
						MainCanvas.anims[69].start(0);
						MainCanvas.anims[70].start(0);
						choice = GameScreen.randomRange(0, 10);
						// In mode 1, when Digger faces direction 0 and is short of its targetX,
						// choice is forced to 8, which state 2 maps to anim 70.
						if ((mode == 1) && (Digger.facing == 0) && (Digger.posX < Digger.targetX)) {
							choice = 8;
						}
						state = 2;
						count = 0;
						break;
					}
				}

			} else if (phase == 1) {
				if (direction == 0) {
					MainCanvas.drawAnim(g, 78, 9, posX - 10, posY - 2, (byte) 0);
					// prevState 5 means a state-5 animation just ended through finishState. After
					// waitDelay the follow-up choice is 5 after anim 81 and 9 otherwise, which
					// state 5 turns into 82 or 81.
					if (prevState == 5) {
						if ((System.currentTimeMillis() - stateTime >= waitDelay)) {
							stateTime = System.currentTimeMillis();
							choice = anim == 81 ? 5 : 9;
							MainCanvas.anims[81].start(0);
							MainCanvas.anims[82].start(0);
							MainCanvas.anims[83].start(0);
							MainCanvas.anims[84].start(0);
							prevState = 0;
							state = 5;

							// With anim 84 and at least two hits, the actor walks right in state 7
							// with anim 86 instead; hits is reset first.
							if (anim == 84 && hits >= 2) {
								hits = 0;
								lastStep = 0;
								anim = 86;
								MainCanvas.anims[anim].start(0);
								state = 7;
								break;
							}
						}
					} else {
						// Once moveDelay has passed and the gap to Digger's right edge exceeds 10,
						// walk left in state 6. Failing that, once waitDelay has passed with posX
						// at or past stopX, draw a random choice and enter state 5.
						if ((System.currentTimeMillis() - stateTime >= moveDelay) && ((posX - (Digger.posX + Digger.width)) > 10)) {
							lastStep = 0;
							MainCanvas.anims[anim].start(0);
							anim = 80;
							state = 6;
							break;
						} else if ((System.currentTimeMillis() - stateTime >= waitDelay) && posX <= stopX) {
							MainCanvas.anims[81].start(0);
							MainCanvas.anims[82].start(0);
							choice = GameScreen.randomRange(0, 10);
							state = 5;
							break;
						}
					}
				}
			}

			break;

		case 2:
			if (phase == 0) {
				if (mode == 0) {
					// Mode 0 splits choice in two: below 5 gives 68, otherwise 69. Mode 1 gives 68
					// for 0-1, 69 for 2-3 and 70 for 4-10, so choice 8 gives 70.
					anim = choice < 5 ? (byte) 68 : (byte) 69;
				} else if (mode == 1) {
					if (choice == 0 || choice == 1) {
						anim = 68;
					} else if (choice == 2 || choice == 3) {
						anim = 69;
					} else if (choice >= 4 && choice <= 10) {
						anim = 70;
					}
				}
				MainCanvas.drawAnim(g, anim, 9, posX - 4, posY - 12, (byte) 0);
				animFrame = MainCanvas.anims[anim].currentFrame;
				lastFrame = MainCanvas.anims[anim].sequence.length - 1;
				if (animFrame >= lastFrame) {
					// count was zeroed on entry, so the first completion re-rolls and replays; the
					// second returns to state 0 unless the mode-1 condition forces another round
					// with choice 8.
					count++;
					if (count > 1) {
						MainCanvas.anims[67].start(0);
						stateTime = System.currentTimeMillis();
						state = 0;
						GameScreen.bounceDone = false;
						if ((mode == 1) && (Digger.facing == 0) && (Digger.posX < Digger.targetX)) {

							MainCanvas.anims[68].start(0);
							MainCanvas.anims[69].start(0);
							MainCanvas.anims[70].start(0);
							choice = 8;
							state = 2;
							break;
						}
					} else {
						MainCanvas.anims[68].start(0);
						MainCanvas.anims[69].start(0);
						MainCanvas.anims[70].start(0);
						choice = GameScreen.randomRange(0, 10);
						if ((mode == 1) && (Digger.facing == 0) && (Digger.posX < Digger.targetX)) {
							choice = 8;
						}
						state = 2;
						break;
					}

				}
			}
			break;

		case 3:
			// alt selects the animation and its drawing offset; when it ends, Digger is unlocked,
			// phase becomes 1 and state 4 plays anim 77.
			if (alt) {
				MainCanvas.drawAnim(g, 79, 9, posX - 6, posY - 4, (byte) 0);
			} else {
				MainCanvas.drawAnim(g, 76, 9, posX - 38, posY - 7, (byte) 0);
			}
			if (alt) {
				animFrame = MainCanvas.anims[79].currentFrame;
				lastFrame = MainCanvas.anims[79].sequence.length - 1;
			} else {
				animFrame = MainCanvas.anims[76].currentFrame;
				lastFrame = MainCanvas.anims[76].sequence.length - 1;
			}
			if (animFrame >= lastFrame) {
				alt = false;
				Digger.locked = false;
				phase = 1;
				state = 4;
				break;

			}
			break;

		case 4:
			MainCanvas.drawAnim(g, 77, 9, posX + 5, posY - 3, (byte) 0);
			animFrame = MainCanvas.anims[77].currentFrame;
			lastFrame = MainCanvas.anims[77].sequence.length - 1;
			if (animFrame >= lastFrame) {
				finishState();
			}
			break;

		case 5:
			if (direction == 0) {
				// Later steps override earlier ones. First, 84 is chosen when Digger faces 1 at or
				// before its targetX; otherwise choice 0-2 or 8-10 gives 81, 3-7 gives 82, and two
				// or more hits give 83. Last, Digger facing 1 with posX at or past targetX forces
				// 83. anim keeps its value between calls, so an earlier 84 also skips the choice
				// step.
				if (Digger.facing == 1) {
					if (Digger.posX <= Digger.targetX) {
						anim = 84;
					}
				}
				if (anim != 84) {
					if (choice >= 0 && choice <= 2 || (choice >= 8 && choice <= 10)) {
						anim = 81;
					} else if (choice >= 3 && choice <= 7) {
						anim = 82;
					}
					if (hits >= 2) {
						anim = 83;
					}

				}
				if (Digger.facing == 1) {
					if (posX >= targetX) {
						anim = 83;
					}
				}

			}
			MainCanvas.drawAnim(g, anim, 9, posX, posY, (byte) 0);
			animFrame = MainCanvas.anims[anim].currentFrame;
			lastFrame = MainCanvas.anims[anim].sequence.length - 1;
			if (direction == 0) {
				// isFinished is false for looping animations, so a looping anim never completes
				// this state.
				if ((animFrame >= lastFrame) && (MainCanvas.anims[anim].isFinished())) {
					// If Digger is more than 10 pixels away, walk again; otherwise the hit counts.
					// hits rises by one for each non-83 animation and 83 resets it, so 81 then 81
					// gives hits 2 and, unless 84 applies, the next selection is 83.
					if ((posX - (Digger.posX + Digger.width)) > 10) {
						lastStep = 0;
						MainCanvas.anims[anim].start(0);
						anim = 80;
						state = 6;
						break;
					} else if (posX <= stopX) {
						if (anim == 84) {
							waitDelay = 200;
						}
						hits = (anim != 83 ? (byte) (hits + 1) : (byte) 0);
						finishState();
						break;
					}
				}
			}

			break;

		case 6:
			animFrame = MainCanvas.anims[anim].currentFrame;
			// posX moves only when the frame index changes, by steps of that index; from posX 100
			// moving left, a change to frame 1 gives 92.
			if (animFrame != lastStep) {
				lastStep = animFrame;
				posX = direction == 0 ? posX - steps[animFrame] : posX + steps[animFrame];
			}
			MainCanvas.drawAnim(g, anim, 9, posX - 10, posY - 2, (byte) 0);
			if ((direction == 0) && (posX <= stopX)) {

				finishState();
				break;

			}
			break;
		case 7:
			// finishState sets state to 0, so the state == 7 check below stops any further step in
			// the call that reached targetX.
			if (posX >= targetX) {
				posX = targetX;
				finishState();
			}

			animFrame = MainCanvas.anims[anim].currentFrame;
			if (animFrame != lastStep && state == 7) {
				lastStep = animFrame;
				posX = direction == 0 ? posX + steps[animFrame] : posX - steps[animFrame];
			}
			MainCanvas.drawAnim(g, anim, 9, posX - 10, posY - 2, (byte) 0);

			lastFrame = MainCanvas.anims[anim].sequence.length - 1;
			if ((animFrame >= lastFrame) && (MainCanvas.anims[anim].isFinished())) {
				finishState();
				break;

			}
			break;

		case 8:
			MainCanvas.drawAnim(g, anim, 9, posX, posY - 2, (byte) 0);
			animFrame = MainCanvas.anims[anim].currentFrame;
			lastFrame = MainCanvas.anims[anim].sequence.length - 1;
			if ((animFrame >= lastFrame) && (MainCanvas.anims[anim].isFinished())) {
				// counter below 2 just ends the state. At 2 or more, mode 0 resets it and either
				// clamps to targetX or walks there with anim 86 in state 7, while mode 1 stays in
				// state 8.
				if (counter >= 2) {

					if (mode == 0) {
						counter = 0;
						if (posX >= targetX) {
							posX = targetX;
							finishState();
							break;
						} else if (posX < targetX) {
							lastStep = 0;
							anim = 86;
							MainCanvas.anims[anim].start(0);
							state = 7;
							break;

						}
					} else if (mode == 1) {
						break;
					}
				} else {
					finishState();
					break;
				}

			}
			break;

		case 9:
			MainCanvas.drawAnim(g, anim, 9, posX - 20, posY, (byte) 0);
			// The animation drawn is anim, but completion is read from anims[88].
			animFrame = MainCanvas.anims[88].currentFrame;
			lastFrame = MainCanvas.anims[88].sequence.length - 1;
			if ((animFrame >= lastFrame) && (MainCanvas.anims[88].isFinished())) {
				// When it ends, the level image is dropped, the closing scene name is chosen by
				// mode, the scene arrays are allocated and loaded, the win sound replaces the
				// current one and GameScreen.screenPhase becomes 7.
				if (MainCanvas.levelImage != null) {
					MainCanvas.levelImage = null;
				}
				if (mode == 0) {
					MainCanvas.sceneNames = new String[]{
						"/win"
					};
				} else {
					MainCanvas.sceneNames = new String[]{
						"/winboth"
					};
				}
				MainCanvas.cineNames = new String[]{
					"/winbin"
				};
				MainCanvas.sceneCount = MainCanvas.sceneNames.length;
				MainCanvas.cineCount = MainCanvas.cineNames.length;
				MainCanvas.allocateSceneArrays();
				MainCanvas.loadScenes();
				MainCanvas.sound.stopSound();
				MainCanvas.sound.playWin();

				GameScreen.screenPhase = 7;

			}
			break;
		}
	}

	/**
	 * Common exit of timed states: stateTime starts the delays measured in state 0, and prevState
	 * lets phase 1's state 0 tell a finished state 5 apart from other exits.
	 */
	private void finishState() {
		stateTime = System.currentTimeMillis();
		prevState = state;
		state = 0;
	}

}
