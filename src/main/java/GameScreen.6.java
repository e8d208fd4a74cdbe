import javax.microedition.lcdui.Graphics;

/**
 * Per-level hazards and effects drawn over the map, plus scroll smoothing. Tiles are 16 px, anchor
 * 20 is Graphics.TOP | Graphics.LEFT, and the screen is 176x208.
 */
public final class GameScreen {
   static byte phase;
   static int countdown;
   int timeLeft;
   long startTime;
   Digger player;
   Enemies enemies;
   Actor effects;
   static LevelMap map;
   byte fadeStep;
   public static byte difficulty2;
   static int levelIndex;
   static int[] blockX;
   static int[] blockY;
   static int[] blockH;
   /**
    * Wait in ms before each level-5 walker's next leg, indexed by walker.
    */
   int[] delays = new int[]{3000, 4000, 3500, 2500};
   long[] timestamps;
   byte[] animFrames;
   byte[] animStep;
   boolean[] activeFlags;
   /**
    * Tile probed by each walker for its current leg, one entry per walker as in delays.
    */
   short[] counters = new short[4];
   int[] animOffsetY;
   int maxHits = 2;
   int reachLimit;
   boolean attackEnabled;
   boolean canMove;
   static int levelTimer;
   static short[] coinX = new short[10];
   static short[] bufferP = new short[10];
   static short[] bufferQ = new short[10];
   static short bufferR;
   static short cameraY;
   long elapsedMark;
   short lastTile;
   static short[] groundCol;
   static short[] airCol;
   static short[] groundRow;
   static short[] airRow;
   byte[] frameIndexA;
   byte[] airFrame;
   byte groundSpawnCount;
   byte airSpawnCount;
   boolean armed;
   long hammerTimerA;
   long hammerTimerB;
   long lastCheckTime;
   long lastAirSpawnMark;
   int checkInterval = 4000;
   long[] frameTimes;
   long[] airSpawnTime;
   byte[] animTypes;
   byte[] airTiles;
   int pointsA;
   int pointsB;
   long bonusTime;
   boolean levelWon;
   int[] spawnTiles;
   int[] spawnStarts;
   int activeCount = 1;
   int[][] ropeSegsA = new int[4][];
   int[][] ropeSegsB = new int[4][];
   int[][] animDelays = new int[8][];
   byte[] animIndex;
   byte[] completions;
   byte cycleCount;
   int[] coinXs;
   boolean bonusPending;
   boolean animating;
   boolean bonusSetup;
   int animTick;
   int endX;
   int flashCount;
   int shakeY;
   static int bestScore;
   static int firstVisible;
   int arrowX;
   int arrowY;
   int cameraSnapshot;
   boolean busy;
   int targetScroll;
   int currentScroll;
   static boolean bonusFlag;

   private void drawPhase(Graphics g) {
      int i;
      switch(levelIndex) {
      case 1:
      case 4:
         int tileTop;
         if (!this.levelWon) {
            for(i = 0; i < this.spawnTiles.length; ++i) {
               tileTop = this.spawnTiles[i] * 16;
               int tileBottom = (this.spawnTiles[i] - 7) * 16;
               int diggerBottom;
               // The zone covers the 7 tile rows above spawnTiles[i] and is measured at the
               // digger's feet (posY + 32): row 30 spans y 368 to 480.
               if ((diggerBottom = Digger.posY + 32) <= tileTop && diggerBottom >= tileBottom) {
                  this.pointsA = i;
                  this.pointsB = 0;
                  // All per-slot arrays are resized together to this zone's first set. Every slot
                  // starts at the zone's column (spawnStarts * 16) with step 1.
                  this.blockX = new int[this.ropeSegsB[this.pointsA][this.pointsB]];
                  this.blockY = new int[this.ropeSegsB[this.pointsA][this.pointsB]];
                  this.animOffsetY = new int[this.ropeSegsB[this.pointsA][this.pointsB]];
                  this.activeFlags = new boolean[this.ropeSegsB[this.pointsA][this.pointsB]];
                  this.animStep = new byte[this.ropeSegsB[this.pointsA][this.pointsB]];

                  for(byte j = 0; j < this.activeFlags.length; ++j) {
                     this.blockX[j] = this.spawnStarts[i] * 16;
                     this.blockY[j] = this.animOffsetY[j] = 0;
                     this.activeFlags[j] = true;
                     this.animStep[j] = 1;
                  }

                  this.activeCount = 1;

                  for(byte j = 0; j < this.timestamps.length; ++j) {
                     this.timestamps[j] = System.currentTimeMillis();
                  }

                  this.levelWon = true;
                  // This leaves only the zone loop, so the new set is drawn below in the same
                  // frame.
                  break;
               }

               // Resets once the last released slot has finished its impact while the digger is in
               // state 0. This runs for each zone the digger is not inside.
               if (this.animStep[this.activeCount - 1] == 3 && Digger.state == 0) {
                  for(int j = 0; j < this.activeFlags.length; ++j) {
                     this.activeFlags[j] = false;
                  }

                  for(int j = 0; j < this.animStep.length; ++j) {
                     this.animStep[j] = 2;
                  }

                  this.pointsB = 0;
                  this.activeCount = 1;

                  for(byte j = 0; j < this.timestamps.length; ++j) {
                     this.timestamps[j] = System.currentTimeMillis();
                  }
               }
            }
         }

         // The exit bound sits one tile lower (+16) than the entry bound, so the digger must
         // clearly pass the zone bottom before the cycle resets.
         tileTop = this.spawnTiles[this.pointsA] * 16 + 16;
         int tileBottom = (this.spawnTiles[this.pointsA] - 7) * 16;
         int diggerBottom;
         // The digger has left the active spawn zone: reset the spawn cycle.
         if (((diggerBottom = Digger.posY + 32) > tileTop || (diggerBottom < tileBottom && Digger.state == 0)) && this.animStep[this.activeCount - 1] == 3) {
            for(int j = 0; j < this.activeFlags.length; ++j) {
               this.activeFlags[j] = false;
               this.animStep[j] = 2;
            }

            this.pointsB = 0;
            this.activeCount = 1;

            for(byte j = 0; j < this.timestamps.length; ++j) {
               this.timestamps[j] = System.currentTimeMillis();
            }

            this.levelWon = false;
            // This leaves the switch, so nothing is drawn for the zone this frame.
            break;
         }
         if (this.levelWon) {
            this.drawSpawns(g);
         }
         break;
      case 2:
      case 3:
      case 5:
         byte xLeft = 9;

         for(i = 0; i < this.blockY.length; ++i) {
            if (levelIndex != 3 && levelIndex != 2) {
               if (levelIndex == 5) {
                  int j;
                  for(j = 0; j < this.coinXs.length; ++j) {
                     if (LevelMap.getTile(0, this.coinXs[j]) == 8) {
                        g.drawImage(MainCanvas.edgeMarkAltImage, 3, this.coinXs[j] - LevelMap.cameraY, 20);
                     } else {
                        g.drawImage(MainCanvas.edgeMarkImage, 3, this.coinXs[j] - LevelMap.cameraY, 20);
                     }
                  }

                  // j is reused as the draw x: blockX 0 draws at 9, and any other value draws 7 px
                  // left of blockX.
                  j = this.blockX[i] == 0 ? xLeft : this.blockX[i] - 7;
                  byte yTop = 7;
                  g.drawImage(MainCanvas.walkerImage, j, this.blockY[i] - LevelMap.cameraY - yTop, 20);

                  if (this.activeFlags[i]) {
                     this.animOffsetY[i] = this.blockY[i];
                  }

                  // delays has 4 entries, so at most 4 walkers. They pause while Digger.state is
                  // 10 or 11 or bonusFlag is set.
                  if (System.currentTimeMillis() - this.timestamps[i] >= (long)this.delays[i] && Digger.state != 10 && Digger.state != 11 && !bonusFlag) {
                     this.animStep[i] = 1;
                     this.updateWalker(i);
                  }
               }
            } else {
               int clipHeight = levelIndex == 3 ? 3 : 11;
               byte yTop = 3;
               byte offset = 5;
               // Only a 4 px wide strip is drawn, 3 px tall on level 3 and 11 px on level 2. The
               // clip is then restored to the full 176x208 screen so later drawing is not cut.
               g.setClip(this.blockX[i] + offset, this.blockY[i] - LevelMap.cameraY - yTop, 4, clipHeight);
               g.drawImage(MainCanvas.blockImage, this.blockX[i] + offset, this.blockY[i] - LevelMap.cameraY - yTop, 20);
               g.setClip(0, 0, 176, 208);
               // The whole block is drawn over the strip only while anims 7 and 8 are outside
               // frames 5-41 and 4-38.
               if ((MainCanvas.anims[7].currentFrame < 5 || MainCanvas.anims[7].currentFrame > 41) && (MainCanvas.anims[8].currentFrame < 4 || MainCanvas.anims[8].currentFrame > 38)) {
                  g.drawImage(MainCanvas.blockImage, this.blockX[i] + offset, this.blockY[i] - LevelMap.cameraY - yTop, 20);
               }

               if (levelIndex == 2) {
                  byte sceneFrame = 0;
                  if (difficulty2 != 1 && difficulty2 != 3 && difficulty2 != 8) {
                     sceneFrame = MainCanvas.sceneAnims[2].currentFrame;
                  }

                  // sceneFrame stays 0 for difficulty2 1, 3 and 8. So this holds when difficulty2
                  // is 1, or when it is neither 3 nor 8 and scene 2 is past frame 33.
                  if (difficulty2 == 1 || difficulty2 != 1 && difficulty2 != 3 && difficulty2 != 8 && sceneFrame > 33) {
                     g.drawImage(MainCanvas.blockImage, 59, 595 - LevelMap.cameraY, 20);
                  }
               }
            }
         }
         break;
      case 6:
         short tile = 0;
         if (!this.armed) {
            tile = LevelMap.getTile(0, 480);
         }

         if (!this.armed && tile == 0 && Digger.state == 0 && difficulty2 == 1) {
            // The first pass sets bonusPending and unlocks the digger, and the next pass arms the
            // spawners. If countdown has run out, the cinematic starts instead and difficulty2
            // becomes 4, which keeps this block from running again.
            if (!this.bonusPending) {
               if (countdown <= 0) {
                  loadCinematicFrames();
                  MainCanvas.allocateSceneArrays();
                  MainCanvas.loadScenes();

                  for(int s = 0; s < MainCanvas.sceneCount; ++s) {
                     MainCanvas.sceneAnims[s].start(0);
                  }
                  Digger.locked = true;
                  this.bonusPending = false;
                  this.animating = true;
                  this.flashCount = 0;
                  this.shakeY = -30;
                  difficulty2 = 4;
               } else {
                  this.bonusPending = true;
                  this.animating = true;
                  this.startTime = System.currentTimeMillis();
                  difficulty2 = 1;
                  this.bonusSetup = true;
                  Digger.locked = false;
               }
            } else {
               this.armed = true;
               // Grid values are shifted by 4 (x16) into pixels. Tile 10 is what the scan below
               // looks for in the previous column.
               LevelMap.setTile(groundCol[0] << 4, groundRow[0] << 4, 10);
               this.groundSpawnCount = 1;
               int roll = GameScreen.randomRange(0, 10);
               this.animTypes[0] = roll < 7 ? (byte)60 : (byte)61;
               LevelMap.setTile(airCol[0] << 4, airRow[0] << 4, 10);
               roll = GameScreen.randomRange(0, 10);
               this.airTiles[0] = roll < 7 ? (byte)60 : (byte)61;
               this.hammerTimerA = System.currentTimeMillis();
               this.hammerTimerB = System.currentTimeMillis();
               this.frameTimes[0] = System.currentTimeMillis();
            }
         }

         if (this.armed) {
            for(i = 0; i < groundRow.length; ++i) {
               if (groundRow[i] << 4 > LevelMap.cameraY) {
                  int py = groundRow[i] << 4;
                  this.lastTile = LevelMap.getTile(groundCol[i] << 4, py);
                  // Entry i spawns when its own square is not 10 but entry i-1's column holds 10
                  // on row i. Entry 0 is never checked here.
                  if (this.lastTile != 10 && i > 0) {
                     this.lastTile = LevelMap.getTile(groundCol[i - 1] << 4, py);
                     if (this.lastTile == 10) {
                        this.spawnGroundCreature(i);
                     }

                     // After checkInterval ms, an earlier entry lying lower (larger row) is also
                     // checked at its own row.
                     if (System.currentTimeMillis() - this.lastCheckTime >= (long)this.checkInterval && groundRow[i - 1] > groundRow[i]) {
                        this.lastTile = LevelMap.getTile(groundCol[i - 1] << 4, groundRow[i - 1] << 4);
                        if (this.lastTile == 10) {
                           this.spawnGroundCreature(i);
                        }
                     }
                  }
               }
            }
            for(i = this.groundSpawnCount - 1; i >= 0; --i) {
               // Walked from newest to oldest. Only even entries, or entries above row 16, are
               // animated and drawn.
               if (i % 2 == 0 || groundRow[i] < 16) {
                  // Frames advance at most once every 100 ms per creature.
                  if (System.currentTimeMillis() - this.frameTimes[i] >= 100L) {
                     this.frameTimes[i] = System.currentTimeMillis();
                     int roll;
                     if (this.animTypes[i] != 60 && this.animTypes[i] != 61) {
                        if (this.animTypes[i] != 62 && this.animTypes[i] != 63) {
                           if (this.animTypes[i] == 64) {
                              ++this.frameIndexA[i];
                              this.frameIndexA[i] = this.frameIndexA[i] < 9 ? this.frameIndexA[i] : 0;
                           }
                        } else {
                           ++this.frameIndexA[i];
                           this.frameIndexA[i] = this.frameIndexA[i] < 3 ? this.frameIndexA[i] : 0;
                        }
                     } else {
                        // Types 60 and 61 play 3 frames once, then become 62 or 63. A 62 turns
                        // into 64 on a roll below 3. Types 62 and 63 loop 3 frames, and 64 loops
                        // 9.
                        ++this.frameIndexA[i];
                        if (this.frameIndexA[i] >= 3) {
                           this.frameIndexA[i] = 0;
                           this.animTypes[i] = this.animTypes[i] == 60 ? (byte)62 : (byte)63;
                           if (this.animTypes[i] == 62) {
                              roll = GameScreen.randomRange(0, 10);
                              if (roll < 3) {
                                 this.animTypes[i] = 64;
                              }
                           }
                        }
                     }
                  }

                  // -1 marks an entry that is not drawn.
                  if (this.animTypes[i] != -1) {
                     int py = groundRow[i] << 4;
                     int px = groundCol[i] << 4;
                     // Drawn only while its top is above the screen bottom (cameraY + 208). The
                     // offsets lift each type: 62 and 64 by 40 px, 63 by 19, 60 by 10. Types 62
                     // and 63 also shift left.
                     if (py <= LevelMap.cameraY + 208) {
                        byte envOffY = 0;
                        byte envOffX = 0;
                        if (this.animTypes[i] == 60) {
                           envOffY = 10;
                        } else if (this.animTypes[i] != 62 && this.animTypes[i] != 64) {
                           if (this.animTypes[i] == 63) {
                              envOffX = 10;
                              envOffY = 19;
                           }
                        } else {
                           if (this.animTypes[i] == 62) {
                              envOffX = 15;
                           }

                           envOffY = 40;
                        }

                        MainCanvas.anims[this.animTypes[i]].drawPlain(g, px - envOffX, py - envOffY - LevelMap.cameraY, MainCanvas.colorTable, MainCanvas.animData[8], MainCanvas.animShorts[8], MainCanvas.animBlocks[8], this.frameIndexA[i], (byte)0);
                     }
                  }
               }
            }

            for(i = 0; i < airRow.length; ++i) {
               if (airRow[i] << 4 > LevelMap.cameraY) {
                  int py = airRow[i] << 4;
                  this.lastTile = LevelMap.getTile(airCol[i] << 4, py);
                  if (this.lastTile != 10 && i > 0) {
                     this.lastTile = LevelMap.getTile(airCol[i - 1] << 4, py);
                     if (this.lastTile == 10) {
                        this.spawnAirCreature(i);
                     }

                     if (System.currentTimeMillis() - this.lastAirSpawnMark >= (long)this.checkInterval && airRow[i - 1] > airRow[i]) {
                        this.lastTile = LevelMap.getTile(airCol[i - 1] << 4, airRow[i - 1] << 4);
                        if (this.lastTile == 10) {
                           this.spawnAirCreature(i);
                        }
                     }
                  }
               }
            }

            for(i = this.airSpawnCount - 1; i >= 0; --i) {
               if (i % 2 == 0 || airRow[i] < 16) {
                  if (System.currentTimeMillis() - this.airSpawnTime[i] >= 100L) {
                     this.airSpawnTime[i] = System.currentTimeMillis();
                     int roll;
                     if (this.airTiles[i] != 60 && this.airTiles[i] != 61) {
                        if (this.airTiles[i] != 62 && this.airTiles[i] != 63) {
                           if (this.airTiles[i] == 64) {
                              ++this.airFrame[i];
                              this.airFrame[i] = this.airFrame[i] < 9 ? this.airFrame[i] : 0;
                           }
                        } else {
                           ++this.airFrame[i];
                           this.airFrame[i] = this.airFrame[i] < 3 ? this.airFrame[i] : 0;
                        }
                     } else {
                        ++this.airFrame[i];
                        if (this.airFrame[i] >= 3) {
                           this.airFrame[i] = 0;
                           this.airTiles[i] = this.airTiles[i] == 60 ? (byte)62 : (byte)63;
                           if (this.airTiles[i] == 62) {
                              roll = GameScreen.randomRange(0, 10);
                              if (roll < 3) {
                                 this.airTiles[i] = 64;
                              }
                           }
                        }
                     }
                  }

                  if (this.airTiles[i] != -1) {
                     int py = airRow[i] << 4;
                     int px = airCol[i] << 4;
                     if (py <= LevelMap.cameraY + 208) {
                        byte envOffY = 0;
                        // Air creatures use their own lifts: 62 and 64 by 42 px, 63 by 18, 60 by
                        // 10, with no x shift.
                        if (this.airTiles[i] == 60) {
                           envOffY = 10;
                        } else if (this.airTiles[i] != 62 && this.airTiles[i] != 64) {
                           if (this.airTiles[i] == 63) {
                              envOffY = 18;
                           }
                        } else {
                           envOffY = 42;
                        }

                        MainCanvas.anims[this.airTiles[i]].drawPlain(g, px, py - envOffY - LevelMap.cameraY, MainCanvas.colorTable, MainCanvas.animData[8], MainCanvas.animShorts[8], MainCanvas.animBlocks[8], this.airFrame[i], (byte)0);
                     }
                  }
               }
            }

            // Two fixed type-64 loops are drawn at y 472. Both counters cycle 0-8 and are zeroed
            // while off screen, so they restart together.
            if (472 <= LevelMap.cameraY + 208) {
               this.animTick = ++this.animTick < 9 ? this.animTick : 0;
               MainCanvas.anims[64].drawPlain(g, 56, 472 - LevelMap.cameraY, MainCanvas.colorTable, MainCanvas.animData[8], MainCanvas.animShorts[8], MainCanvas.animBlocks[8], (byte)this.animTick, (byte)0);
               this.endX = ++this.endX < 9 ? this.endX : 0;
               MainCanvas.anims[64].drawPlain(g, 152, 472 - LevelMap.cameraY, MainCanvas.colorTable, MainCanvas.animData[8], MainCanvas.animShorts[8], MainCanvas.animBlocks[8], (byte)this.endX, (byte)0);
            } else {
               this.flashCount = 0;
               this.endX = 0;
               this.animTick = 0;
            }
         }
         break;
      case 7:
         // Here spawnTiles holds pixel y values, not tile rows. Each piece starts once the digger
         // reaches that y and is drawn only while in its visibility window.
         if (this.spawnTiles[0] + 128 >= LevelMap.cameraY) {
            if (Digger.posY >= this.spawnTiles[0]) {
               this.advancePhase(0);
            }

            g.drawImage(MainCanvas.pillarImage, this.blockX[0], this.animOffsetY[0] - LevelMap.cameraY, 20);
            this.drawPillar(g, 0);
         }

         if (this.spawnTiles[2] + 128 >= LevelMap.cameraY && this.spawnTiles[2] + 48 <= LevelMap.cameraY + 208) {
            if (Digger.posY >= this.spawnTiles[2]) {
               if (this.cycleCount < 6) {
                  // Below 6 cycles, the two braces advance one at a time by parity. At 6 and 8
                  // both advance together after the current delay.
                  if (this.cycleCount % 2 == 0) {
                     this.advanceAltSlot(3);
                  } else {
                     this.advanceAltSlot(4);
                  }
               }

               if ((this.cycleCount == 6 || this.cycleCount == 8) && System.currentTimeMillis() - this.timestamps[4] >= (long)this.animDelays[4][this.animIndex[4]]) {
                  this.advanceAltSlot(3);
                  this.advanceAltSlot(4);
               }
            }

            g.drawImage(MainCanvas.braceImage, this.blockX[3], this.animOffsetY[3] - LevelMap.cameraY, 20);
            this.drawBrace(g, 3);
            g.drawImage(MainCanvas.braceImage, this.blockX[4], this.animOffsetY[4] - LevelMap.cameraY, 20);
            this.drawBrace(g, 4);
         }

         if (this.spawnTiles[4] + 128 >= LevelMap.cameraY && this.spawnTiles[4] + 48 <= LevelMap.cameraY + 208) {
            if (Digger.posY >= this.spawnTiles[4]) {
               this.advancePhase(7);
            }

            g.drawImage(MainCanvas.pillarImage, this.blockX[7], this.animOffsetY[7] - LevelMap.cameraY, 20);
            this.drawPillar(g, 7);
         }

         if (this.spawnTiles[1] + 48 >= LevelMap.cameraY && this.spawnTiles[1] + 48 <= LevelMap.cameraY + 208) {
            if (Digger.posY >= this.spawnTiles[1]) {
               // completions[0] orders the pair: slot 1, then slot 2, each after animDelays[1][2]
               // ms. At 2, both advance every frame.
               if (this.completions[0] == 0 && System.currentTimeMillis() - this.timestamps[1] >= (long)this.animDelays[1][2]) {
                  this.advanceSlot(1);
               } else if (this.completions[0] == 1 && System.currentTimeMillis() - this.timestamps[2] >= (long)this.animDelays[1][2]) {
                  this.advanceSlot(2);
               } else if (this.completions[0] == 2) {
                  this.advanceSlot(1);
                  this.advanceSlot(2);
               }
            }

            // Beams use animOffsetY as x and blockY as y.
            g.drawImage(MainCanvas.beamImage, this.animOffsetY[1], this.blockY[1] - LevelMap.cameraY, 20);
            this.drawBeam(g, 1);
            g.drawImage(MainCanvas.beamEndImage, this.animOffsetY[2], this.blockY[2] - LevelMap.cameraY, 20);
            this.drawBeam(g, 2);
         }

         if (this.spawnTiles[3] + 48 >= LevelMap.cameraY && this.spawnTiles[3] + 48 <= LevelMap.cameraY + 208) {
            if (Digger.posY >= this.spawnTiles[3]) {
               // While completions[1] is below 2, slot 5 advances, and slot 6 also advances when
               // it is 0. At 2 slot 6 advances, and at 3 slot 5 again. Both use animDelays[5][2].
               if (this.completions[1] < 2 && System.currentTimeMillis() - this.timestamps[5] >= (long)this.animDelays[5][2]) {
                  this.advanceSlot(5);
                  if (this.completions[1] == 0) {
                     this.advanceSlot(6);
                  }
               } else if (this.completions[1] == 2 && System.currentTimeMillis() - this.timestamps[6] >= (long)this.animDelays[5][2]) {
                  this.advanceSlot(6);
               } else if (this.completions[1] == 3 && System.currentTimeMillis() - this.timestamps[5] >= (long)this.animDelays[5][2]) {
                  this.advanceSlot(5);
               }
            }

            g.drawImage(MainCanvas.beamImage, this.animOffsetY[5], this.blockY[5] - LevelMap.cameraY, 20);
            this.drawBeam(g, 5);
            g.drawImage(MainCanvas.beamEndImage, this.animOffsetY[6], this.blockY[6] - LevelMap.cameraY, 20);
            this.drawBeam(g, 6);
         }

         // Runs every level-7 frame, whether or not any piece is visible.
         this.updateSlots();
         break;
      default:
         break;
      }

   }

   private void drawSpawns(Graphics g) {
      // Only the first activeCount slots are processed. activeCount starts at 1 and grows toward
      // blockY.length, so every set size in ropeSegsB must be at least 1.
      for(int i = 0; i < this.activeCount; ++i) {
         if (this.activeFlags[i]) {
            if (levelIndex == 1) {
               // A falling slot is drawn at animOffsetY with no cameraY subtracted, because for it
               // that value is already on screen.
               g.drawImage(MainCanvas.fallingImage, this.blockX[i], this.animOffsetY[i], 20);
            } else if (levelIndex == 4) {
               MainCanvas.drawAnimEffect(g, 58, 7, this.blockX[i], this.animOffsetY[i] + 12, (byte)0);
            }

            this.stepFall(i);
            this.handleProjectileHit(i);
         } else if (!this.activeFlags[i]) {
            byte frame;
            if (levelIndex == 1) {
               frame = MainCanvas.anims[57].currentFrame;
               if (this.animStep[i] != 3) {
                  MainCanvas.drawAnimEffect(g, 57, 6, this.arrowX - 4, this.arrowY - LevelMap.cameraY, (byte)0);
               }

               // Frame 3 of the impact animation marks the slot finished (step 3). The zone checks
               // in drawPhase wait for this on the last released slot before resetting.
               if (frame >= 3) {
                  this.animStep[i] = 3;
               }
            }

            if (levelIndex == 4) {
               frame = MainCanvas.anims[59].currentFrame;
               if (this.animStep[i] != 3) {
                  MainCanvas.drawAnimEffect(g, 59, 7, this.arrowX - 4, this.arrowY - LevelMap.cameraY + 8, (byte)0);
               }

               if (frame >= 3) {
                  this.animStep[i] = 3;
               }
            }
         }

         // Nested inside the slot loop, so this check runs once per slot per frame. A slot is
         // released at most every 2000 ms per timer, and only while the landing line is on screen.
         // Once every slot is out, the set changes after ropeSegsA[pointsA][pointsB] seconds with
         // no release: 3 gives 3000 ms.
         for(int j = 0; j < this.timestamps.length; ++j) {
            int tileY;
            if (System.currentTimeMillis() - this.timestamps[j] >= 2000L && (tileY = (this.spawnTiles[this.pointsA] - 4) * 16) >= LevelMap.cameraY && tileY <= LevelMap.cameraY + 208) {
               if (this.activeCount >= this.blockY.length) {
                  this.timestamps[j] = System.currentTimeMillis();
                  if (System.currentTimeMillis() - this.bonusTime >= (long)(this.ropeSegsA[this.pointsA][this.pointsB] * 1000)) {
                     this.bonusTime = System.currentTimeMillis();
                     this.nextSpawnSet();
                  }
                  break;
               }

               this.timestamps[j] = System.currentTimeMillis();
               ++this.activeCount;
               this.bonusTime = System.currentTimeMillis();
            }
         }
      }

   }

   private void nextSpawnSet() {
      // Advance to the next spawn set, wrapping around to the first one.
      int nextIndex = 0;
      if (this.pointsB < this.ropeSegsA[this.pointsA].length - 1) {
         nextIndex = this.pointsB + 1;
      } else {
         this.pointsB = 0;
      }

      this.pointsB = nextIndex;
      // Every per-slot array is replaced, so no slot state carries over between sets.
      this.blockX = new int[this.ropeSegsB[this.pointsA][this.pointsB]];
      this.blockY = new int[this.ropeSegsB[this.pointsA][this.pointsB]];
      this.animOffsetY = new int[this.ropeSegsB[this.pointsA][this.pointsB]];
      this.activeFlags = new boolean[this.ropeSegsB[this.pointsA][this.pointsB]];
      this.animStep = new byte[this.ropeSegsB[this.pointsA][this.pointsB]];
      this.activeCount = 1;

      for(int slot = 0; slot < this.blockX.length; ++slot) {
         this.blockX[slot] = this.spawnStarts[this.pointsA] * 16;
         this.blockY[slot] = this.animOffsetY[slot] = 0;
         this.activeFlags[slot] = true;
         this.animStep[slot] = 1;
      }

   }

   private void stepFall(int index) {
      // Shift binds looser than minus, so the landing line is (tile row - 4) * 16: row 20 gives y
      // 256. animOffsetY is a screen position, so cameraY is added before comparing it with this
      // world-space line.
      if (this.animOffsetY[index] + LevelMap.cameraY <= this.spawnTiles[this.pointsA] - 4 << 4) {
         this.animOffsetY[index] += 5;
      }

      // Checked again after the 5 px step, so a slot that crosses the line stops and starts its
      // impact animation in the same call. The impact point is kept in world space (arrowY)
      // because it is drawn later against a moving camera.
      if (this.animOffsetY[index] + LevelMap.cameraY > this.spawnTiles[this.pointsA] - 4 << 4) {
         this.activeFlags[index] = false;
         this.animStep[index] = 2;
         this.arrowX = this.blockX[index];
         this.arrowY = this.animOffsetY[index] + LevelMap.cameraY;
         if (levelIndex == 1) {
            this.arrowY -= 3;
            MainCanvas.anims[57].start(0);
         } else if (levelIndex == 4) {
            MainCanvas.anims[59].start(0);
         }
      }

   }

   private void updateWalker(int index) {
      this.reachLimit = index > 0 ? 64 : 48;
      if (this.activeFlags[index]) {
         this.activeFlags[index] = false;
         if (this.animFrames[index] == 1) {
            this.counters[index] = LevelMap.getTile(this.blockX[index], this.blockY[index] - 16);
         } else {
            this.counters[index] = LevelMap.getTile(this.blockX[index], this.blockY[index] + this.blockH[index] + 16);
         }
      }

      // Any tile other than 5 in the probed direction reverses the walker and ends the leg. The
      // next call probes again.
      if (this.counters[index] != 5) {
         if (Digger.state == 9) {
            this.player.resetY = Digger.posY;
         }

         this.animStep[index] = 2;
         this.activeFlags[index] = true;
         this.animFrames[index] = this.animFrames[index] == 1 ? (byte)2 : (byte)1;
      } else if (this.counters[index] == 5) {
         // animOffsetY holds where the leg began (copied from blockY while the walker is idle).
         // The walker moves maxHits (2) px per call up to reachLimit, so 64 px takes 32 calls.
         if (Math.abs(this.animOffsetY[index] - this.blockY[index]) < this.reachLimit) {
            this.blockY[index] = this.animFrames[index] == 1 ? this.blockY[index] - this.maxHits : this.blockY[index] + this.maxHits;
         } else {
            if (Digger.state == 9) {
               this.player.resetY = Digger.posY;
            }

            this.animStep[index] = 2;
            // Restarting the timer makes the next leg wait delays[index] ms.
            this.timestamps[index] = System.currentTimeMillis();
            this.activeFlags[index] = true;
         }
      }

   }

   /**
    * firstVisible ends as the highest enemy index whose top is above the screen bottom. bestScore
    * ends as the lowest index whose bottom (yPos + 32) reaches the camera top. Both stay -1 when
    * nothing matches.
    */
   private void findVisibleRange() {
      this.cameraSnapshot = LevelMap.cameraY;
      firstVisible = -1;
      bestScore = -1;

      for(int i = Enemies.enemyCount - 1; i >= 0; --i) {
         if (firstVisible == -1 && Enemies.yPos[i] < LevelMap.cameraY + 208) {
            firstVisible = i;
         }

         if (Enemies.yPos[i] + 32 >= LevelMap.cameraY) {
            bestScore = i;
         }
      }

   }

   /**
    * busy stays true while the scroll trails the digger's target offset.
    */
   private void updateScroll() {
      this.targetScroll = this.player.getYOffset();
      if (this.currentScroll != this.targetScroll) {
         this.busy = true;
      } else {
         this.busy = false;
      }

      if (levelIndex == 3) {
         // Scroll catches up at 2 px per frame on level 3 while cameraY is at most 43. On level 1
         // it does the same while cameraY is outside 44-399. Both cases apply only when
         // difficulty2 is 1; otherwise the rate is 20 px.
         if (LevelMap.cameraY <= 43 && difficulty2 == 1) {
            this.catchUpScroll(2);
         } else {
            this.catchUpScroll(20);
         }
      } else if (levelIndex == 1) {
         if (LevelMap.cameraY > 43 && LevelMap.cameraY < 400 || difficulty2 != 1) {
            this.catchUpScroll(20);
         } else {
            this.catchUpScroll(2);
         }
      } else {
         this.catchUpScroll(20);
      }

      this.map.clampCamera(Digger.posX, this.currentScroll);
   }

   /**
    * Moves one pixel per step toward targetScroll, so it never overshoots and idles once equal.
    */
   private void catchUpScroll(int steps) {
      for(int i = 0; i < steps; ++i) {
         try {
            if (this.currentScroll > this.targetScroll) {
               --this.currentScroll;
            }

            if (this.currentScroll < this.targetScroll) {
               ++this.currentScroll;
            }
         } catch (Exception ignored) {
         }
      }

   }

}
