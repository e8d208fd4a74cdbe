import javax.microedition.lcdui.Graphics;

public final class GameScreen {
    static byte phase; 
    static int countdown; 
    int timeLeft; 
    long startTime; 
    Digger player;
    Enemies enemies;
    Actor effects; 
    static int levelIndex; 
    static int[] blockY; 
    long[] timestamps; 
    byte[] animFrames; 
    byte[] animStep; 
    int[] animOffsetY; 
    static short[] coinX = new short[10]; 
    static short[] coinY = new short[10]; 
    static short[] coinCollected = new short[10]; 
    static short[] flagsB = new short[10]; 
    static short[] bufferP = new short[10]; 
    static short[] bufferQ = new short[10]; 
    static short coinCount;
    static short flagCount;
    short[] frameStarts = new short[] { 0, 11, 21, 29, 31, 39 }; 
    short[] speedTable = new short[] { 10, 9, 7, 1, 7, 9 }; 
    short animLength = 12; 
    short[] animOffsets = new short[] { 0, 0, 1, 5, 1, 0 }; 
    long elapsedMark; 
    int[] bgLayer;
    int[] ledgeY;

    byte[] byteBuffer; 
    byte blinkFrame;

    static short[] groundCol; 
    static short[] airCol; 
    static short[] groundRow; 
    static short[] airRow; 
    byte[] frameIndexA; 
    byte[] airFrame; 
    byte groundSpawnCount; 
    byte airSpawnCount; 
    long hammerTimerA; 
    long hammerTimerB; 
    long lastCheckTime; 
    long lastAirSpawnMark; 
    int groundSpawnDelay = 3500; 
    int airSpawnDelay = 4000; 
    long[] frameTimes; 
    long[] airSpawnTime; 
    byte[] animTypes; 
    byte[] airTiles; 
    int[][] animDelays = new int[8][]; 
    byte[] animIndex; 

    int[] coinXs; 

    static boolean isPlaying = false; 
    int[] platformCols = new int[] { 9, 9 }; 
    int[] platformRows = new int[] { 28, 5 }; 
    int platformIndex;

    short[] boundX = new short[] { 63, 48 }; 
    short[] boundY = new short[] { 289, 80 }; 
    short platformLength = 80; 
    short platformHeight = 32; 
    short[] boundSize = new short[] { 63, 48 }; 
    short platformWidth = 16; 
    boolean platformMovingRight;
    long[] nextSpawn = new long[2]; 
    int platformMoveDelay = 200; 
    long lastDrawTime;

    byte moveDirX; 
    byte moveDirY; 
    long pickupTime;

    /**
     * Drives one block through a loop: in state 2 it waits its current delay, then moves down 10
     * px per call until blockY + 64; in state 1 it waits 1000 ms, then moves back up 10 px per
     * call to blockY.
     */
    private void advancePhase(int index) {
        if (this.animFrames[index] == 2) {
            if (System.currentTimeMillis() - this.timestamps[index] < this.animDelays[index][this.animIndex[index]]) {
                return;
            }
            // Step 2 means a phase has just begun, so its first call after the wait only arms step
            // 1 and moves nothing.
            if (this.animStep[index] == 2) {
                this.animStep[index] = 1;
            }
            else if (this.animStep[index] == 1) {
                if (this.animOffsetY[index] < GameScreen.blockY[index] + 64) {
                    this.animOffsetY[index] += 10;
                }
            }
            if (this.animOffsetY[index] >= GameScreen.blockY[index] + 64) {
                this.animFrames[index] = 1;
                this.animStep[index] = 2;
                this.timestamps[index] = System.currentTimeMillis();
                // Each completed descent moves to the next delay in animDelays[index], wrapping to
                // 0, so a block's pauses cycle through its own list.
                ++this.animIndex[index];
                if (this.animIndex[index] >= this.animDelays[index].length) {
                    this.animIndex[index] = 0;
                }
            }
        }
        else if (this.animFrames[index] == 1 && System.currentTimeMillis() - this.timestamps[index] >= 1000L) {
            if (this.animStep[index] == 2) {
                this.animStep[index] = 1;
            }
            else if (this.animStep[index] == 1 && this.animOffsetY[index] > GameScreen.blockY[index]) {
                this.animOffsetY[index] -= 10;
            }
            if (this.animOffsetY[index] <= GameScreen.blockY[index]) {
                // Snaps exactly to blockY, since the 10 px steps can overshoot it.
                this.animOffsetY[index] = GameScreen.blockY[index];
                this.animFrames[index] = 2;
                this.animStep[index] = 2;
                this.timestamps[index] = System.currentTimeMillis();
            }
        }
    }

    private void spawnGroundCreature(int index) {
        // Grid cells are 16 px, so cell 3 gives pixel 48.
        int pixelY = GameScreen.groundRow[index] << 4;
        int pixelX = GameScreen.groundCol[index] << 4;
        int roll = 0;
        int delay;
        // Ground spawns use the 3500 ms delay while the player is left of x 96 and the 4000 ms
        // delay otherwise; air spawns use the opposite choice.
        if (Digger.posX < 96) {
            delay = groundSpawnDelay;
        }
        else {
            delay = airSpawnDelay;
        }
        if (isGroundSpawnDue(delay)) {
            // The tile is set and the spawn timer restarted even when this slot already holds a
            // creature.
            LevelMap.setTile(pixelX, pixelY, 10);
            lastCheckTime = System.currentTimeMillis();
            // A value of -1 marks an empty slot; only then is a new kind chosen.
            if (animTypes[index] == (byte) 0xffffffff) {
                roll = randomRange(0, 10);
                frameIndexA[index] = 0;
                frameTimes[index] = System.currentTimeMillis();
                // avoid three creatures of the same kind in a row
                if (index > 1 && (animTypes[(index - 1)] == 60 || animTypes[(index - 1)] == 62) && (animTypes[(index - 2)] == 60 || animTypes[(index - 2)] == 62) && roll < 7) {
                    roll = 8;
                }
                else if (index > 1 && (animTypes[(index - 1)] == 61 || animTypes[(index - 1)] == 63) && (animTypes[(index - 2)] == 61 || animTypes[(index - 2)] == 63) && roll >= 7) {
                    roll = 1;
                }
                // Rolls below 7 give kind 60 and the rest give kind 61.
                animTypes[index] = (byte)((roll < 7) ? 60 : 61);
                // The count stops at one below the number of slots.
                if (groundSpawnCount < groundCol.length - 1) {
                    groundSpawnCount += 1;
                }
            }
        }
    }

    private void spawnAirCreature(int index) {
        int pixelY = airRow[index] << 4;
        int pixelX = airCol[index] << 4;
        int roll = 0;
        int delay;
        if (Digger.posX >= 96) {
            delay = groundSpawnDelay;
        }
        else {
            delay = airSpawnDelay;
        }
        if (isAirSpawnDue(delay)) {
            LevelMap.setTile(pixelX, pixelY, 10);
            lastAirSpawnMark = System.currentTimeMillis();
            // A value of -1 marks an empty air slot.
            if (airTiles[index] == (byte) 0xffffffff) {
                roll = randomRange(0, 10);
                airFrame[index] = 0;
                airSpawnTime[index] = System.currentTimeMillis();
                // avoid three creatures of the same kind in a row
                if (index > 1 && (airTiles[(index - 1)] == 60 || airTiles[(index - 1)] == 62) && (airTiles[(index - 2)] == 60 || airTiles[(index - 2)] == 62) && roll < 7) {
                    roll = 8;
                }
                else if (index > 1 && (airTiles[(index - 1)] == 61 || airTiles[(index - 1)] == 63) && (airTiles[(index - 2)] == 61 || airTiles[(index - 2)] == 63) && roll >= 7) {
                    roll = 1;
                }
                airTiles[index] = (byte)((roll < 7) ? 60 : 61);
                if (airSpawnCount < airCol.length - 1) {
                    airSpawnCount += 1;
                }
            }
        }
    }

    private boolean isBlinkDue() {
        // Returns true at most once per 300 ms, so blinkFrame only advances at that rate however
        // often frames are drawn.
        if (System.currentTimeMillis() - this.elapsedMark > 300L) {
            this.elapsedMark = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    private boolean isGroundSpawnDue(int delay) {
        if (System.currentTimeMillis() - hammerTimerA > delay) {
            hammerTimerA = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    private boolean isAirSpawnDue(int delay) {
        if (System.currentTimeMillis() - hammerTimerB > delay) {
            hammerTimerB = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    private void drawAnimatedSprites(Graphics g) {
        if (this.isBlinkDue()) {
            this.blinkFrame = (byte)((this.blinkFrame > 127) ? 0 : (this.blinkFrame + 1));
        }
        for (int i = 0; i < this.bgLayer.length; ++i) {
            int screenY = this.ledgeY[i] - LevelMap.cameraY;
            if (this.byteBuffer[i] == 2) {
                // Each image is a strip of two frames, and the parity of blinkFrame picks one.
                // Shifting the image left by one frame width under a clip of that width shows the
                // second frame.
                int frameShift = (this.blinkFrame % 2 == 0) ? 0 : 17;
                g.setClip(this.bgLayer[i], screenY, 17, 35);
                g.drawImage(MainCanvas.spareImageO, this.bgLayer[i] - frameShift, screenY, 20);
            }
            else if (this.byteBuffer[i] == 0) {
                int frameShift = (this.blinkFrame % 2 == 0) ? 0 : 16;
                g.setClip(this.bgLayer[i], screenY, 16, 71);
                g.drawImage(MainCanvas.spareImageM, this.bgLayer[i] - frameShift, screenY, 20);
            }
            else if (this.byteBuffer[i] == 1) {
                // The parity here is the reverse of the other two kinds, so this kind shows its
                // second frame while they show their first.
                int frameShift = (this.blinkFrame % 2 != 0) ? 0 : 16;
                g.setClip(this.bgLayer[i], screenY, 16, 55);
                g.drawImage(MainCanvas.spareImageN, this.bgLayer[i] - frameShift, screenY, 20);
            }
        }
        // Restores the full 176 x 208 clip so that later drawing is not cut to the last sprite.
        g.setClip(0, 0, 176, 208);
    }

    private void drawPickups(Graphics g) {
        for (int i = 0; i < GameScreen.coinCount; ++i) {
            if (GameScreen.coinCollected[i] == 0) {
                g.setClip(GameScreen.coinX[i], GameScreen.coinY[i] - LevelMap.cameraY - 2 + 16, 13, 13);
                g.drawImage(MainCanvas.spareImageU, GameScreen.coinX[i], GameScreen.coinY[i] - LevelMap.cameraY - 2 + 16, 20);
                // The 15 x 15 frame at x 13 of the strip is drawn on four of every five values of
                // moveDirY.
                if (this.moveDirY % 5 != 0) {
                    g.setClip(GameScreen.coinX[i] - 1, GameScreen.coinY[i] - LevelMap.cameraY - 2 + 16 - 1, 15, 15);
                    g.drawImage(MainCanvas.spareImageU, GameScreen.coinX[i] - 1 - 13, GameScreen.coinY[i] - LevelMap.cameraY - 2 + 16 - 1, 20);
                }
            }
        }
        for (int j = 0; j < GameScreen.flagCount; ++j) {
            if (GameScreen.bufferQ[j] == 0) {
                switch (this.moveDirX) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5: {
                        // frameStarts gives each frame's x in the strip, speedTable its width and
                        // animOffsets its nudge on screen. For frame 2 the clip is 7 px wide at
                        // flagsB + 1, and the image is drawn 21 px to the left.
                        int clipX = GameScreen.flagsB[j] + this.animOffsets[this.moveDirX];
                        g.setClip(clipX, GameScreen.bufferP[j] - LevelMap.cameraY - 2 + 16, this.speedTable[this.moveDirX], this.animLength);
                        g.drawImage(MainCanvas.spareImageT, clipX - this.frameStarts[this.moveDirX], GameScreen.bufferP[j] - LevelMap.cameraY - 2 + 16, 20);
                        break;
                    }
                }
            }
        }
        // Both pickup counters advance together every 100 ms. moveDirX cycles 0 to 5 and moveDirY
        // wraps to 0 on reaching 127.
        if (System.currentTimeMillis() - this.pickupTime > 100L) {
            ++this.moveDirX;
            this.moveDirX = ((this.moveDirX > 5) ? 0 : this.moveDirX);
            ++this.moveDirY;
            this.moveDirY = ((this.moveDirY < 127) ? this.moveDirY : 0);
            this.pickupTime = System.currentTimeMillis();
        }
    }

    private void drawMovingPlatforms(Graphics g) {
        for (int i = 0; i < this.boundX.length; ++i) {
            g.drawImage(MainCanvas.spareImageJ, this.boundSize[i], this.boundY[i] - LevelMap.cameraY, 20);
            // only platforms inside the visible screen move and collide
            if (LevelMap.cameraY + 208 >= this.boundY[i] && LevelMap.cameraY <= this.boundY[i]) {
                if (System.currentTimeMillis() - this.nextSpawn[i] > this.platformMoveDelay) {
                    this.movePlatform(i);
                }
                if (Digger.state != 14) {
                    this.checkPlatformLanding(i);
                }
            }
        }
    }

    private void movePlatform(int index) {
        // All platforms share one delay and one direction flag, so a reversal by one platform also
        // reverses the others.
        this.platformMoveDelay = 200;
        if (!this.platformMovingRight && this.boundSize[index] > this.boundX[index]) {
            this.boundSize[index] -= 4;
        }
        // A platform travels between boundX and boundX + platformLength - platformWidth. For
        // platform 0 that is x 63 to 127, in 4 px steps.
        if (this.platformMovingRight && this.boundSize[index] + this.platformWidth < this.boundX[index] + this.platformLength) {
            this.boundSize[index] += 4;
        }
        // reverse at either end and pause longer there
        if (this.boundSize[index] <= this.boundX[index] || this.boundSize[index] + this.platformWidth >= this.boundX[index] + this.platformLength) {
            this.platformMovingRight = !this.platformMovingRight;
            // The 1500 ms value applies only until the next move, which restores the 200 ms delay.
            this.platformMoveDelay = 1500;
        }
        this.nextSpawn[index] = System.currentTimeMillis();
    }

    private void checkPlatformLanding(int index) {
        int probeX;
        // The probe is a 9 px strip inside the player's sprite, offset by 6 or 10 px depending on
        // which way the player faces.
        if (Digger.facing == 0) {
            probeX = Digger.posX + 6;
        }
        else {
            probeX = Digger.posX + 10;
        }
        // isPlaying is set on the first overlap, so later overlaps are ignored here while it stays
        // true.
        if (!GameScreen.isPlaying && this.rectsOverlap(probeX, Digger.posY, 9, this.player.height, this.boundSize[index], this.boundY[index], this.platformWidth, this.platformHeight)) {
            GameScreen.isPlaying = true;
            this.platformMovingRight = !this.platformMovingRight;
            if (GameScreen.isPlaying) {
                if (Digger.state == 1 || Digger.state == 0) {
                    // Pushes the platform 2 px clear of whichever side of the player it came from,
                    // so it does not overlap again at once.
                    this.boundSize[index] = ((Digger.posX > this.boundX[index]) ? ((short)(Digger.posX - this.platformWidth - 2)) : ((short)(Digger.posX + Digger.width + 2)));
                }
                Digger.energy -= 3;
            }
            Digger.locked = true;
            if (Digger.state == 0) {
                // Each hit costs 3 energy. While energy is left the player plays a knock-back
                // animation and enters state 14; otherwise the round is aborted.
                if (Digger.energy > 0) {
                    if (this.player.pendingAction == 0) {
                        MainCanvas.anims[13].start(0);
                    }
                    else {
                        MainCanvas.anims[14].start(0);
                    }
                    Digger.state = 14;
                }
                else if (Digger.energy <= 0) {
                    this.abortRound();
                }
            }
        }
    }

    private void drawEnemies(Graphics g) {
        for (int i = 0; i < this.player.dustLife.length; ++i) {
            if (this.player.dustLife[i] == this.player.NORMAL) {
                // Dust puffs travel 5 px per frame in the direction they were launched.
                MainCanvas.drawAnimEffect(g, 5, 0, this.player.dustX[i], this.player.dustY[i] - LevelMap.cameraY, (byte)(this.player.dustRight ? 1 : 0));
                this.player.dustX[i] = this.player.dustRight ? (this.player.dustX[i] + 5) : (this.player.dustX[i] - 5);
                // On level 5, a puff thrown left from x below 28 at height 95 clears a type 8 tile
                // at (3, coinXs[1]). It then places a type 5 tile at the next platform cell
                // instead of being collected.
                if (GameScreen.levelIndex == 5) {
                    if (Digger.posY == 95) {
                        if (Digger.posX < 28 && Digger.facing == 0) {
                            short tile;
                            if ((tile = LevelMap.getTile(3, this.coinXs[1])) == 8) {
                                LevelMap.setTile(3, this.coinXs[1], 0);
                                this.player.dustLife[i] = this.player.DEAD;
                                LevelMap.setTile(this.platformCols[this.platformIndex] * 16, this.platformRows[this.platformIndex] * 16, 5);
                                if (this.platformIndex < this.platformCols.length) {
                                    ++this.platformIndex;
                                }
                            }
                        }
                        else if (Digger.posX >= 28) {
                            this.collectCoin(i);
                        }
                    }
                    else if (Digger.posY > 95 || Digger.posY < 95) {
                        this.collectCoin(i);
                    }
                }
                else if (GameScreen.levelIndex != 5) {
                    this.collectCoin(i);
                }
            }
        }
    }
}
