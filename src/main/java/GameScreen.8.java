import javax.microedition.lcdui.Image;

/**
 * Play state and key handling for the game screen. mode selects how keys are read: 1 is play, 2
 * follows a level exit, and 3, 4, 6, 7 and 8 answer soft-key prompts.
 */
public final class GameScreen
{
    static byte subState;
    static int score;
    static int retries;
    int collected;
    long resumeTime;
    Digger player;
    Enemies enemies;
    Actor effects;
    static LevelMap map;
    byte menuStep;
    public static byte mode;
    static int level;
    static int[] levelValues;
    static int[] expectedValues;
    long[] timestamps;
    byte[] itemStates;
    byte[] itemKinds;
    boolean[] itemFlags;
    int[] enteredValues;
    int step = 2;
    static int nextScreen;
    static int enemyIndex;
    int entryY;
    int stunChance;
    boolean redraw;
    boolean resumed;
    boolean hudDirty;
    int frameCount;
    int tickCount;
    int animCount;
    long startTime;
    static boolean timerResumed;
    static byte checkpointLevel;
    boolean levelLoaded;
    boolean finalLevelReady;
    /**
     * 176 x 208 is the full view. Hits and the combo roll reset the view to it.
     */
    int viewWidth = 176;
    int viewX;
    int viewY;
    int viewHeight = 208;
    boolean busy;
    static int checkpointY;
    static int checkpointX;
    static int itemIndex;
    /**
     * Hitting frame for each enemy attack animation, indexed by anim minus frameBase. List A
     * serves type 2, starting at anim 29. List B serves the other types, starting at anim 42.
     */
    byte[] sfxIdsA = { 2, 2, 19, 1, 3, 3 };
    byte[] sfxIdsB = { 6, 4, 13, 3, 4 };
    byte frameBase;
    static boolean hitTaken;
    static int strikeFrameA;
    static int strikeFrameB;
    /**
     * -1 matches no frame, so the first strike frame always counts.
     */
    static int lastStrikeFrame = -1;
    static boolean attackSuspended;
    static boolean attackDisabled;
    static boolean specialUsed;
    static int[] comboKeys = new int[4];
    static int[] comboAltKeys = new int[4];
    byte comboHits;
    byte comboPos;
    static byte specialCharge;
    static boolean finishingBlow;
    static boolean usedFromItem;
    static byte idleTicks;

    private void checkEnemyHit(int enemy) {
        // Gap between the facing edges, with enemies 25 px wide. It goes negative once they
        // overlap, and that still counts as in reach.
        int distance = Enemies.facing[enemy] == 1
                ? Digger.x - (Enemies.x[enemy] + 25)
                : Enemies.x[enemy] - (Digger.x + Digger.width);
        if (distance <= Enemies.reach) {
            // Because of this indexing, an enemy's anim must lie in 29..34 for type 2 (six
            // entries) and in 42..46 otherwise (five entries). hitTaken keeps one attack from
            // taking more than one point of health, and it is cleared when the player finishes an
            // enemy.
            frameBase = Enemies.type[enemy] == 2 ? (byte) 29 : (byte) 42;
            byte[] hitFrames = Enemies.type[enemy] == 2 ? sfxIdsA : sfxIdsB;
            int dy = GameCanvas.abs(Digger.y - Enemies.y[enemy]);
            // the enemy lands a blow only on the hitting frame of its attack animation
            if (!hitTaken && enemies.frame[enemy] == hitFrames[enemies.anim[enemy] - frameBase] && dy < 16) {
                hitTaken = true;
                player.hitCount++;
                Digger.health--;
                // A hit restores the full 176 x 208 view.
                viewWidth = 176;
                viewY = 0;
                viewX = 0;
                viewHeight = 208;
                Digger.hitTime = System.currentTimeMillis();
                if (Digger.health > 0 && Digger.attackAnim != 18
                        && (Digger.state == 0 || Digger.state == 1 || Digger.state == 12)
                        && Digger.facing == player.turnFrom) {
                    // When the player is hit while standing, walking or attacking, facing as
                    // turnFrom, the third such hit resets the count and uses state 16 instead of
                    // 15.
                    if (player.hitCount < 3) {
                        Digger.state = 15;
                        return;
                    }
                    player.hitCount = 0;
                    Digger.state = 16;
                    return;
                }
                // At health 0 the enemy's animation restarts before the player is put into state
                // 17.
                if (Digger.health == 0) {
                    player.hitCount = 0;
                    enemies.frame[enemy] = 0;
                    GameCanvas.animations[44].play(0);
                    GameCanvas.animations[31].play(0);
                    playerDies();
                }
            }
        }
    }

    private void checkPlayerStrike() {
        // an enemy the player has his back to cannot be struck
        if (Digger.x > Enemies.x[enemyIndex] && Digger.facing == 1) {
            if (Enemies.facing[enemyIndex] == 1) {
                return;
            }
        }
        if (Digger.x < Enemies.x[enemyIndex] && Digger.facing == 0) {
            if (Enemies.facing[enemyIndex] == 0) {
                return;
            }
        }
        if (!Digger.toolOut && Enemies.type[enemyIndex] != 4
                && GameCanvas.abs(Digger.y - Enemies.y[enemyIndex]) <= 16) {
            // Strike frames for each attack animation. For any other attackAnim, the values left
            // from the previous strike stay in place.
            if (Digger.attackAnim == 19) {
                strikeFrameA = 3;
                strikeFrameB = 7;
            } else if (Digger.attackAnim == 20) {
                strikeFrameA = 10;
                strikeFrameB = 10;
            } else if (Digger.attackAnim == 21) {
                strikeFrameA = 3;
                strikeFrameB = 3;
            } else if (Digger.attackAnim == 22) {
                strikeFrameA = 13;
                strikeFrameB = 13;
            }
            if ((GameCanvas.animations[Digger.attackAnim].frame == strikeFrameA
                    || GameCanvas.animations[Digger.attackAnim].frame == strikeFrameB)
                    && lastStrikeFrame != GameCanvas.animations[Digger.attackAnim].frame) {
                lastStrikeFrame = GameCanvas.animations[Digger.attackAnim].frame;
                int roll = random(0, 10);
                // Only rank-1 enemies can be stunned, and not during the special or a finishing
                // blow. A stun comes from a roll below stunChance, or always when anim 19 hits an
                // enemy at 4 health. A stunned enemy takes no damage from this strike.
                if (!specialUsed && !finishingBlow && Enemies.rank[enemyIndex] == 1
                        && (roll < stunChance || Enemies.health[enemyIndex] == 4 && Digger.attackAnim == 19)) {
                    enemies.stunTime = System.currentTimeMillis();
                    Enemies.state[enemyIndex] = 4;
                }
                if (Enemies.state[enemyIndex] != 4) {
                    int distance = Digger.facing == 0
                            ? Digger.x - (Enemies.x[enemyIndex] + 25)
                            : Enemies.x[enemyIndex] - (Digger.x + Digger.width);
                    // Reach starts at 2 for type 3 and at 8 for the others. Rank 2 adds 3 and
                    // facing left adds 4. For example, a rank-2 enemy struck while facing left
                    // gives 8 + 3 + 4 = 15 px.
                    int reach = Enemies.type[enemyIndex] == 3 ? 2 : 8;
                    if (Enemies.rank[enemyIndex] == 2) {
                        reach += 3;
                    }
                    if (Digger.facing == 0) {
                        reach += 4;
                    }
                    if (distance <= reach) {
                        if (!specialUsed) {
                            // At 5 or more health the enemy goes to state 9, and at exactly 4 to
                            // state 10. Rank-2 enemies at 2 or 3 go to state 9 with their
                            // animation restarted.
                            if (Enemies.health[enemyIndex] >= 4) {
                                enemies.hitTime = System.currentTimeMillis();
                                GameCanvas.animations[35].play(0);
                                GameCanvas.animations[47].play(0);
                                if (Enemies.health[enemyIndex] > 4) {
                                    Enemies.state[enemyIndex] = 9;
                                } else {
                                    enemies.hitTime = System.currentTimeMillis();
                                    Enemies.state[enemyIndex] = 10;
                                }
                            } else if (Enemies.health[enemyIndex] < 4 && Enemies.health[enemyIndex] > 1
                                    && Enemies.rank[enemyIndex] == 2) {
                                enemies.hitTime = System.currentTimeMillis();
                                Enemies.state[enemyIndex] = 9;
                                enemies.frame[enemyIndex] = 0;
                            }
                            // This check reads health before the decrement below, so an enemy at 1
                            // is finished by this hit. Each finish adds one special charge, capped
                            // at 5, and clears hitTaken and the player's hit count.
                            if (finishingBlow || Enemies.health[enemyIndex] - 1 <= 0) {
                                enemies.frame[enemyIndex] = 0;
                                player.hitCount = 0;
                                hitTaken = false;
                                Enemies.state[enemyIndex] = 13;
                                if (specialCharge < 5) {
                                    specialCharge++;
                                }
                            }
                            Enemies.health[enemyIndex]--;
                            // after the first hit a random key combo is rolled
                            if (8 - Enemies.health[enemyIndex] == 1) {
                                comboPos = 0;
                                comboHits = 0;
                                for (int slot = 0; slot < comboKeys.length; slot++) {
                                    comboKeys[slot] = random(0, 19);
                                    if (comboKeys[slot] % 4 == 0) {
                                        comboKeys[slot] = -1;
                                        comboAltKeys[slot] = 50;
                                    } else if (comboKeys[slot] % 4 == 1) {
                                        comboKeys[slot] = -2;
                                        comboAltKeys[slot] = 56;
                                    } else if (comboKeys[slot] % 4 == 2) {
                                        comboKeys[slot] = -3;
                                        comboAltKeys[slot] = 52;
                                    } else if (comboKeys[slot] % 4 == 3) {
                                        comboKeys[slot] = -4;
                                        comboAltKeys[slot] = 54;
                                    }
                                }
                                viewWidth = 176;
                                viewY = 0;
                                viewX = 0;
                                viewHeight = 208;
                                return;
                            }
                        } else {
                            // Once specialUsed is set, strikes that reach this branch set state 10
                            // without lowering health.
                            enemies.hitTime = System.currentTimeMillis();
                            GameCanvas.animations[35].play(0);
                            GameCanvas.animations[47].play(0);
                            enemies.hitTime = System.currentTimeMillis();
                            Enemies.state[enemyIndex] = 10;
                        }
                    }
                }
            }
        }
    }

    private void checkLevelExit() {
        // Tile 9 just ahead of the player at foot height ends the level. The probe sits 25 px in
        // when facing right and 10 px in when facing left.
        if (LevelMap.tileAt(Digger.facing == 1 ? Digger.x + 25 : Digger.x + 10, Digger.y + 25) == 9) {
            // The save runs before level is incremented, so clearing level 3 marks slots 1 to 4
            // with 2. From level 7 on, nothing is saved.
            if (level < 7) {
                for (int slot = 1; slot <= level + 1; slot++) {
                    GameCanvas.saveProgress((byte) 2, slot);
                }
            }
            // Level bonus: 25 per collected item, 20 per health point, minus 100 per retry, plus
            // 1000. For example, 4 items, 3 health and 1 retry give 100 + 60 - 100 + 1000 = 1060.
            score += collected * 25 + Digger.health * 20 + -(retries * 100) + 1000;
            GameCanvas.music.stop();
            GameCanvas.music.play();
            mode = 2;
            nextScreen = 39;
            level++;
            return;
        }
    }

    /**
     * Health is forced to 0 and input stays locked. The up key ignores state 17 on level 6.
     */
    private void playerDies() {
        Digger.inputLocked = true;
        Digger.health = 0;
        Digger.state = 17;
    }

    private void startWalking() {
        Digger.inputLocked = true;
        System.currentTimeMillis();
        idleTicks = 0;
        Digger.x = Digger.alignedX;
        GameCanvas.animations[0].play(0);
        Digger.state = 1;
    }

    // key codes: -1..-5 are the directional soft keys, 50/52/53/54/56 the matching keypad digits
    final void handleKey(int keyCode) {
        // Same base reach as the strike check (2 for type 3, else 8, plus 4 when facing left),
        // without the rank-2 bonus.
        int strikeReach = 0;
        if (mode == 1 && level != 8) {
            strikeReach = Enemies.type[enemyIndex] == 3 ? 2 : 8;
            if (Digger.facing == 0) {
                strikeReach += 4;
            }
            if (attackDisabled || attackSuspended) {
                return;
            }
            // While animation 18 plays, every key is ignored. Any mode-1 key pressed with the tool
            // away starts it and saves the position.
            if (GameCanvas.animations[18].frame > 0) {
                return;
            }
            if (!Digger.toolOut) {
                GameCanvas.animations[18].play(0);
                this.player.savedX = Digger.x;
                this.player.savedY = Digger.y;
            }
        }
        switch (mode) {
            case 1:
                // Level 8 has its own controls. Direction keys move without turning and set
                // reversed when moving against the facing. Movement stops 10 px short of
                // Actor.rightEdge, at boundaryX, or at x 104.
                if (level == 8 && !Digger.inputLocked) {
                    switch (keyCode) {
                        case -5:
                        case 53:
                            if (effects.state != 9) {
                                Digger.state = 12;
                                this.player.attackRoll = random(0, 10);
                            }
                            break;
                        case -4:
                        case 54:
                            if (Digger.facing == 1) {
                                if (Digger.x + Digger.width + 10 >= Actor.rightEdge) {
                                    return;
                                }
                                idleTicks = 0;
                                this.player.reversed = false;
                                Digger.state = 1;
                                break;
                            }
                            if (Digger.facing == 0) {
                                if (Digger.x >= Digger.boundaryX) {
                                    return;
                                }
                                idleTicks = 0;
                                this.player.reversed = true;
                                Digger.state = 1;
                            }
                            break;
                        case -3:
                        case 52:
                            if (Digger.facing == 1) {
                                if (Digger.x <= Digger.boundaryX) {
                                    return;
                                }
                                idleTicks = 0;
                                this.player.reversed = true;
                                Digger.state = 1;
                                break;
                            }
                            if (Digger.facing == 0) {
                                if (Digger.x <= 104) {
                                    return;
                                }
                                idleTicks = 0;
                                this.player.reversed = false;
                                Digger.state = 1;
                            }
                            break;
                        case 48:
                            if (effects.type != 83 && effects.type != 84) {
                                idleTicks = 0;
                                this.player.hitCount = 0;
                                Digger.state = 13;
                                Digger.inputLocked = true;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (level != 8) {
                    // while the enemy waits for the combo, keys only advance or reset it
                    if (Enemies.state[enemyIndex] == 11 && comboPos < comboKeys.length) {
                        if (keyCode != comboKeys[comboPos] && keyCode != comboAltKeys[comboPos]) {
                            comboPos = 0;
                            comboHits = 0;
                            return;
                        }
                        comboHits++;
                        comboPos++;
                        return;
                    }
                    if (Enemies.state[enemyIndex] != 11) {
                        switch (keyCode) {
                            case -5:
                            case 53:
                                // With toolMode 0, fire puts the tool away (state 18) if it is
                                // out. If the tool is away, fire starts attack animations 19 to 21
                                // together. In both cases input stays locked.
                                if (!Digger.inputLocked && this.player.toolMode == 0 && Digger.state != 9) {
                                    Digger.inputLocked = true;
                                    if (Digger.toolOut && Digger.state == 0) {
                                        this.player.savedX = Digger.x;
                                        this.player.savedY = Digger.y;
                                        Digger.toolOut = false;
                                        Digger.state = 18;
                                        GameCanvas.animations[17].play(0);
                                        return;
                                    }
                                    if (!Digger.toolOut && Digger.state == 0) {
                                        Digger.state = 12;
                                        GameCanvas.animations[19].play(0);
                                        GameCanvas.animations[20].play(0);
                                        GameCanvas.animations[21].play(0);
                                        return;
                                    }
                                    return;
                                }
                                if (this.player.toolMode != 0) {
                                    if (!Digger.inputLocked && level != 5) {
                                        Digger.inputLocked = true;
                                        // A throw needs a free ammo slot and at least one ammo.
                                        if (this.player.toolMode == 1 && this.player.ammoIndex < this.player.ammo.length
                                                && this.player.ammo[0] >= 1) {
                                            this.player.savedX = Digger.x;
                                            Digger.state = 12;
                                            GameCanvas.animations[4].play(0);
                                            this.player.throwReady = false;
                                            return;
                                        }
                                    } else if (level == 5 && (Digger.state == 0 || Digger.state == 12 || Digger.state == 9)) {
                                        // On level 5 in state 9, a kind-1 item only locks input. A
                                        // kind-2 item moves the player to the checkpoint and
                                        // throws from there, flagged by usedFromItem.
                                        if (Digger.state == 9 && itemKinds[itemIndex] == 1) {
                                            Digger.inputLocked = true;
                                            return;
                                        }
                                        if (Digger.state == 9 && itemKinds[itemIndex] == 2) {
                                            this.player.posX = Digger.x = checkpointX;
                                            this.player.posY = Digger.y = checkpointY;
                                            Digger.prevState = 9;
                                            if (this.player.toolMode == 1 && this.player.ammoIndex < this.player.ammo.length
                                                    && this.player.ammo[0] >= 1) {
                                                Digger.inputLocked = true;
                                                usedFromItem = true;
                                                this.player.savedX = Digger.x;
                                                Digger.state = 12;
                                                GameCanvas.animations[4].play(0);
                                                this.player.throwReady = false;
                                                return;
                                            }
                                        } else if (!Digger.inputLocked && Digger.state != 9) {
                                            Digger.inputLocked = true;
                                            if (this.player.toolMode == 1 && this.player.ammoIndex < this.player.ammo.length
                                                    && this.player.ammo[0] >= 1) {
                                                this.player.savedX = Digger.x;
                                                Digger.state = 12;
                                                GameCanvas.animations[4].play(0);
                                                this.player.throwReady = false;
                                            }
                                        }
                                    }
                                }
                                return;
                            case -4:
                            case 54:
                                // Only a player already facing right moves. A press while facing
                                // left just turns through the block below, so walking off in the
                                // new direction takes two presses.
                                if (!Digger.inputLocked && Digger.facing == 1) {
                                    if (level == 6 && Digger.y != entryY) {
                                        // On level 6, away from the entry row, the player steps
                                        // onto a tile-1 cell ahead when the tile behind is not 1.
                                        // x snaps to that cell's origin.
                                        if (this.player.feetX + 5 < 176 && this.player.feetX > 0
                                                && LevelMap.tileAt(this.player.backX + 5, this.player.backY + LevelMap.offsetY) != 1
                                                && LevelMap.tileAt(this.player.stepX + 5, this.player.stepY + LevelMap.offsetY) == 1) {
                                            int[] cell = map.cellOrigin(this.player.stepX + 5, this.player.stepY + LevelMap.offsetY);
                                            this.player.posX = Digger.x = cell[0];
                                            this.player.climbOnto();
                                            return;
                                        }
                                    }
                                    if (level == 5) {
                                        short headTile = LevelMap.tileAt(this.player.headX + 5, this.player.headY + LevelMap.offsetY);
                                        short feetTile = LevelMap.tileAt(this.player.feetX + 5, this.player.feetY + LevelMap.offsetY);
                                        // Tile 5 at head or feet blocks the move. Tile 11 at the
                                        // feet is climbed instead of walked.
                                        if (headTile == 5 || feetTile == 5) {
                                            return;
                                        }
                                        if (LevelMap.tileAt(this.player.feetX + 2, this.player.feetY + LevelMap.offsetY) == 11) {
                                            this.player.climbOnto();
                                            return;
                                        }
                                    }
                                    if (level == 7) {
                                        if (LevelMap.tileAt(this.player.feetX + 5, this.player.feetY + LevelMap.offsetY) == 11) {
                                            this.player.climbOnto();
                                            return;
                                        }
                                    }
                                    // On a kind-2 item the move key steps off. x snaps to alignedX
                                    // and y drops to groundY.
                                    if (Digger.state == 9 && itemKinds[itemIndex] == 2 && Digger.facing == 1) {
                                        Digger.x = Digger.alignedX;
                                        GameCanvas.animations[0].play(0);
                                        this.player.frame = 0;
                                        Digger.state = 10;
                                        Digger.y = this.player.groundY;
                                        return;
                                    }
                                    // An enemy within 16 px vertically, facing the player and not
                                    // in state 13, stops the walk once the gap is within
                                    // strikeReach.
                                    if (Digger.state == 0) {
                                        if (GameCanvas.abs(Digger.y - Enemies.y[enemyIndex]) <= 16
                                                && Digger.facing != Enemies.facing[enemyIndex]
                                                && Enemies.state[enemyIndex] != 13) {
                                            int gap;
                                            if ((gap = Enemies.x[enemyIndex] - (Digger.x + Digger.width)) > strikeReach) {
                                                startWalking();
                                            } else if (gap <= strikeReach) {
                                                return;
                                            }
                                        } else {
                                            startWalking();
                                        }
                                    } else if (Digger.state == 9) {
                                        Digger.state = 9;
                                    }
                                }
                                // turnFrom records the facing before the turn. checkEnemyHit
                                // staggers the player only when the facing equals it.
                                if (!this.player.turning && (Digger.state == 1 || Digger.state == 0 || Digger.state == 9)) {
                                    if (Digger.facing == 0) {
                                        this.player.turning = true;
                                        GameCanvas.animations[6].play(0);
                                        this.player.turnFrom = 0;
                                    }
                                    Digger.facing = 1;
                                }
                                break;
                            case -3:
                            case 52:
                                if (!Digger.inputLocked && Digger.facing == 0) {
                                    if (level == 6 && Digger.y != entryY) {
                                        if (this.player.feetX + 5 < 176 && this.player.feetX > 0
                                                && LevelMap.tileAt(this.player.backX - 10, this.player.backY + LevelMap.offsetY) != 1
                                                && LevelMap.tileAt(this.player.stepX - 10, this.player.stepY + LevelMap.offsetY) == 1) {
                                            int[] cell = map.cellOrigin(this.player.stepX - 10, this.player.stepY + LevelMap.offsetY);
                                            this.player.posX = Digger.x = cell[0];
                                            this.player.climbOnto();
                                            return;
                                        }
                                    }
                                    if (level == 5) {
                                        short headTile = LevelMap.tileAt(this.player.headX + 2, this.player.headY + LevelMap.offsetY);
                                        short feetTile = LevelMap.tileAt(this.player.feetX + 2, this.player.feetY + LevelMap.offsetY);
                                        if (headTile == 5 || feetTile == 5) {
                                            return;
                                        }
                                        if (LevelMap.tileAt(this.player.feetX + 2, this.player.feetY + LevelMap.offsetY) == 11) {
                                            this.player.climbOnto();
                                            return;
                                        }
                                    }
                                    if (level == 7) {
                                        if (LevelMap.tileAt(this.player.feetX + 2, this.player.feetY + LevelMap.offsetY) == 11) {
                                            this.player.climbOnto();
                                            return;
                                        }
                                    }
                                    // At item 0, once the first entered value matches the expected
                                    // one, the left key does nothing in state 9.
                                    if (Digger.state == 9 && itemIndex == 0 && enteredValues[0] == expectedValues[0]) {
                                        return;
                                    }
                                    if (Digger.state == 9 && itemKinds[itemIndex] == 2 && Digger.facing == 0) {
                                        Digger.x = Digger.alignedX;
                                        GameCanvas.animations[0].play(0);
                                        this.player.frame = 0;
                                        Digger.state = 10;
                                        Digger.y = this.player.groundY;
                                        return;
                                    }
                                    if (Digger.state == 0) {
                                        if (GameCanvas.abs(Digger.y - Enemies.y[enemyIndex]) <= 16
                                                && Digger.facing != Enemies.facing[enemyIndex]
                                                && Enemies.state[enemyIndex] != 13) {
                                            int gap;
                                            if ((gap = Digger.x - (Enemies.x[enemyIndex] + 25)) > strikeReach) {
                                                startWalking();
                                            } else if (gap <= strikeReach) {
                                                return;
                                            }
                                        } else {
                                            startWalking();
                                        }
                                    } else if (Digger.state == 9) {
                                        Digger.state = 9;
                                    }
                                }
                                if (!this.player.turning && (Digger.state == 1 || Digger.state == 0 || Digger.state == 9)) {
                                    if (Digger.facing == 1) {
                                        this.player.turning = true;
                                        GameCanvas.animations[6].play(0);
                                        this.player.turnFrom = 1;
                                    }
                                    Digger.facing = 0;
                                }
                                break;
                            case -2:
                            case 56:
                                if (Digger.state == 0 && !Digger.inputLocked && !busy) {
                                    // Down is refused at either screen edge when facing out of it.
                                    // The player moves down only over a nonzero tile and while
                                    // above bottomY.
                                    if (Digger.x <= 2 && Digger.facing == 0
                                            || Digger.x >= this.player.maxX - 1 && Digger.facing == 1) {
                                        return;
                                    }
                                    if (LevelMap.tileAt(this.player.belowX, this.player.belowY + LevelMap.offsetY) != 0
                                            && Digger.y < this.player.bottomY) {
                                        moveDown();
                                    }
                                }
                                break;
                            case -1:
                            case 50:
                                if (Digger.state == 17 && level == 6) {
                                    return;
                                }
                                if (Digger.state == 0 && !Digger.inputLocked && !busy) {
                                    moveUp();
                                }
                                break;
                            case 42:
                                {
                                    // special attack, available once five enemies have been finished
                                    int dy = GameCanvas.abs(Digger.y - Enemies.y[enemyIndex]);
                                    int gap;
                                    if (Digger.facing == 1) {
                                        gap = Enemies.x[enemyIndex] - (Digger.x + Digger.width);
                                    } else {
                                        gap = Digger.x - (Enemies.x[enemyIndex] + 25);
                                    }
                                    // Setting specialUsed makes the special one-shot. From then
                                    // on, checkPlayerStrike's strikes set state 10 and deal no
                                    // damage.
                                    if (!Digger.toolOut && specialCharge >= 5 && !specialUsed && gap <= strikeReach
                                            && dy <= 16 && Enemies.state[enemyIndex] != 13) {
                                        specialUsed = true;
                                        Digger.state = 12;
                                        GameCanvas.animations[22].play(0);
                                        Digger.attackAnim = 22;
                                        Digger.inputLocked = true;
                                    }
                                    return;
                                }
                            case 48:
                                if (level == 5 && Digger.state == 10) {
                                    return;
                                }
                                // Digit 0 is accepted while input is locked only on a kind-2 item
                                // in state 9. prevState remembers that the action started there.
                                if (this.player.toolMode == 0
                                        && (!Digger.inputLocked || Digger.state == 9 && itemKinds[itemIndex] == 2)) {
                                    if (Digger.state == 9) {
                                        Digger.prevState = 9;
                                    }
                                    idleTicks = 0;
                                    this.player.hitCount = 0;
                                    Digger.state = 13;
                                    Digger.inputLocked = true;
                                }
                                break;
                            case 55:
                                if (Digger.state != 9 && Digger.state != 0) {
                                    break;
                                }
                                // Digit 7 works only while standing or in state 9. It toggles
                                // toolMode between 0 and 1 and sets toolOut in both cases.
                                Digger.toolOut = true;
                                if (this.player.toolMode == 0) {
                                    this.player.toolMode = 1;
                                    break;
                                }
                                if (this.player.toolMode == 1) {
                                    this.player.toolMode = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                }
                break;
            case 2:
                switch (keyCode) {
                    case -5:
                        GameCanvas.music.stop();
                        retries = 0;
                        levelLoaded = false;
                        mode = 0;
                        menuStep = 0;
                        return;
                    default:
                        return;
                }
            case 3:
                Digger.inputLocked = true;
                switch (keyCode) {
                    case -7:
                        GameCanvas.music.stop();
                        exitToMenu();
                        break;
                    case -6:
                        GameCanvas.music.stop();
                        // A retry costs 100 points at the next level exit and drops a checkpoint
                        // taken on this level.
                        retries++;
                        if (checkpointLevel == level) {
                            checkpointLevel = 0;
                        }
                        levelLoaded = false;
                        if (level == 8) {
                            finalLevelReady = false;
                        }
                        mode = 0;
                        menuStep = 0;
                        break;
                    default:
                        break;
                }
                return;
            case 4:
                if (keyCode == -7) {
                    resumed = true;
                    // Resuming resets the frame, tick and animation counters and forces a full
                    // redraw.
                    resumeTime = System.currentTimeMillis();
                    animCount = 0;
                    tickCount = 0;
                    frameCount = 0;
                    mode = 1;
                    hudDirty = true;
                    redraw = true;
                    Digger.inputLocked = false;
                    return;
                }
                break;
            case 6:
                switch (keyCode) {
                    case -7:
                        closeGame();
                        break;
                    case -6:
                        try {
                            if (GameCanvas.menuImage == null) {
                                // The menu image is loaded once. A load failure is ignored and
                                // leaves it null.
                                GameCanvas.menuImage = Image.createImage("/menu.png");
                            }
                        } catch (Exception ex) {}
                        GameCanvas.message = "";
                        GameCanvas.screen = 13;
                        break;
                    default:
                        break;
                }
                return;
            case 7:
                switch (keyCode) {
                    case -7:
                        GameCanvas.music.stop();
                        exitToMenu();
                        break;
                    case -6:
                        GameCanvas.music.stop();
                        GameCanvas.counter = 0;
                        GameCanvas.progress = 0;
                        // A new game clears score and retries and restarts at level 1.
                        GameCanvas.resetGame();
                        score = 0;
                        retries = 0;
                        level = 1;
                        levelLoaded = false;
                        mode = 0;
                        menuStep = 0;
                        break;
                    default:
                        break;
                }
                return;
            case 8:
                // Resuming from mode 8 works only on levels 1, 2, 3 and 5, and it stamps the
                // current enemy's pauseTime.
                if (keyCode == -7 && (level == 1 || level == 2 || level == 3 || level == 5)) {
                    this.enemies.pauseTime[enemyIndex] = System.currentTimeMillis();
                    timerResumed = true;
                    mode = 1;
                    return;
                }
                break;
            default:
                break;
        }
    }
}
