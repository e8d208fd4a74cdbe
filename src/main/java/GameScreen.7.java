import java.util.Random;

/**
 * Per-frame game logic for one level: the digger against enemies, dust shots, blocks, ladders and
 * doors. Almost all state is static and shared with Digger, Enemies and LevelMap, so the order of
 * calls within a frame matters.
 */
public final class GameScreen {
   static byte phase;
   static Random random;
   Digger player;
   Enemies enemies;
   Actor effects;
   static LevelMap map;
   byte fadeStep;
   public static byte difficulty2;
   static int levelIndex;
   static int[] blockX;
   static int[] blockY;
   static int[] blockW;
   static int[] blockH;
   int[] speedTable = new int[]{3000, 4000, 3500, 2500};
   byte[] animStep;
   boolean[] activeFlags;
   int[] animOffsetY;
   boolean fallEnabled;
   boolean hasRight;
   boolean hasFloor;
   boolean hasTop;
   boolean canJump;
   boolean attackEnabled;
   /**
    * Each platform is a column and row pair taken at the same index from platformCols and
    * platformRows. platformIndex picks the next pair to place.
    */
   int[] platformCols = new int[]{9, 9};
   int[] platformRows = new int[]{28, 5};
   int platformIndex;
   static int activeEnemy;
   int lastX;
   int flashCount;
   long idleStart;
   int arrowX;
   int arrowY;
   static int coinCount;
   static int coinsLeft;
   static int coinsTotal;
   static boolean attacking;
   static int hookX;
   static int hookY;
   static int hookEnemy;
   static int targetX;
   static short doorState;
   static int cameraBaseX;
   static boolean captured;
   static byte deaths;
   static boolean bonusFlag;

   /**
    * Works out an enemy's reaction from the vertical gap to the digger. Up to 16 counts as the
    * same row, over 16 up to 48 as the next row, and over 48 as far away. coinsLeft and coinCount
    * hold that gap here, not coin counts.
    */
   private void updateEnemyState(int enemIndex) {
      switch (Enemies.type[enemIndex]) {
         case 2:
         case 3:
            coinsLeft = MainCanvas.abs(Digger.posY - Enemies.yPos[enemIndex]);
            // The horizontal gap depends on the enemy's facing. Facing 1 measures from the enemy's
            // right edge (xPos + 25); otherwise it measures from the digger's right edge.
            int dx = Enemies.facing[enemIndex] == 1 ? Digger.posX - (Enemies.xPos[enemIndex] + 25) : Digger.posX + Digger.width - Enemies.xPos[enemIndex];
            if (coinsLeft <= 16 && dx <= Enemies.reach) {
               activeEnemy = enemIndex;
            }

            if (Digger.state == 0 || Digger.state == 5 || Digger.state == 9) {
               coinsLeft = MainCanvas.abs(Digger.posY - Enemies.yPos[enemIndex]);
               if (coinsLeft <= 48 && coinsLeft > 16) {
                  // Within one step of home, the enemy snaps onto homeX, so it cannot overshoot
                  // and oscillate around it.
                  if (MainCanvas.abs(Enemies.xPos[enemIndex] - this.enemies.homeX[enemIndex]) <= this.enemies.speed && Enemies.state[enemIndex] != 2) {
                     Enemies.xPos[enemIndex] = this.enemies.homeX[enemIndex];
                     this.enemies.lastCheckTime[enemIndex] = System.currentTimeMillis();
                     this.enemies.animFrame[enemIndex] = 1;
                     Enemies.state[enemIndex] = 2;
                     this.enemies.triggered[enemIndex] = true;
                     this.enemies.armed[enemIndex] = false;
                     Enemies.facing[enemIndex] = (byte) (Enemies.xPos[enemIndex] > Digger.posX ? 0 : 1);
                     // When both x positions are equal, the x comparison cannot pick a side, so
                     // the enemy faces opposite to the digger.
                     if (Enemies.xPos[enemIndex] == Digger.posX) {
                        Enemies.facing[enemIndex] = (byte)(1 - Digger.facing);
                     }
                  }

                  // Away from home, mode 1 enemies go to state 6 and the others to state 2. States
                  // 2 and 6 are excluded so a move already under way is not restarted.
                  if (MainCanvas.abs(Enemies.xPos[enemIndex] - this.enemies.homeX[enemIndex]) > this.enemies.speed && Enemies.state[enemIndex] != 2 && Enemies.state[enemIndex] != 6) {
                     if (Enemies.mode[enemIndex] == 1) {
                        this.enemies.animFrame[enemIndex] = 0;
                        Enemies.state[enemIndex] = 6;
                     } else {
                        Enemies.state[enemIndex] = 2;
                     }

                     this.enemies.triggered[enemIndex] = true;
                  }
               }

               if (coinsLeft > 48 && (Enemies.state[enemIndex] == 2 || Enemies.state[enemIndex] == 3 || Enemies.state[enemIndex] == 5 || Enemies.state[enemIndex] == 6 || Enemies.state[enemIndex] == 7) && (Digger.state == 0 || Digger.state == 1)) {
                  this.enemies.stateTime[enemIndex] = System.currentTimeMillis();
                  // A mode 1 enemy drops back to idle (state 0) and returns at once. The mode 2
                  // branch below therefore never runs for it.
                  if (Enemies.mode[enemIndex] == 1) {
                     this.enemies.animFrame[enemIndex] = -1;
                     this.enemies.stateTime[enemIndex] = System.currentTimeMillis();
                     Enemies.state[enemIndex] = 0;
                     this.enemies.armed[enemIndex] = false;
                     return;
                  }

                  if (Enemies.mode[enemIndex] == 2) {
                     Enemies.state[enemIndex] = 2;
                  }
               }
            }
            break;
         case 4:
            coinCount = MainCanvas.abs(Digger.posY - Enemies.yPos[enemIndex]);
            if (Digger.state == 0 || Digger.state == 9) {
               if (coinCount <= 48 && coinCount > 16) {
                  this.enemies.animFrame[enemIndex] = 1;
                  this.enemies.armed[enemIndex] = false;
                  this.enemies.jumping = false;
                  coinsTotal = enemIndex;
                  Enemies.state[enemIndex] = 2;
                  // Control passes to the next enemy, so enemIndex + 1 must exist in the Enemies
                  // arrays whenever a type 4 enemy is handled.
                  if (activeEnemy == enemIndex) {
                     activeEnemy = enemIndex + 1;
                  }

                  // The bar is hidden unless the next enemy is an active type 4, meaning one that
                  // is not in state 13.
                  if (Enemies.type[enemIndex + 1] != 4 || Enemies.type[enemIndex + 1] == 4 && Enemies.state[enemIndex + 1] == 13) {
                     this.enemies.barVisible = false;
                  }
               } else if (coinCount > 48) {
                  Enemies.state[enemIndex] = 14;
                  this.enemies.armed[enemIndex] = false;
                  this.enemies.jumping = false;
               } else if (coinCount <= 16 && !this.enemies.armed[enemIndex] && activeEnemy != enemIndex) {
                  // Enemy 0 on level 2 is forced to state 2 before arming. Other type 4 enemies
                  // only arm.
                  if (enemIndex == 0 && levelIndex == 2) {
                     Enemies.state[enemIndex] = 2;
                  }

                  this.enemies.stateTime[enemIndex] = System.currentTimeMillis();
                  this.enemies.armed[enemIndex] = true;
               }
            } else if (Digger.state == 5 && Digger.posY - Enemies.yPos[enemIndex] > 10 && Digger.posY - Enemies.yPos[enemIndex] <= 16 && enemIndex != 0) {
               coinsTotal = enemIndex;
               activeEnemy = enemIndex;
               this.enemies.animFrame[enemIndex] = 0;
               Enemies.state[enemIndex] = 3;
               this.enemies.armed[enemIndex] = false;
            }
      }

   }

   /**
    * Hit test of the 5 by 5 bar against the digger's body, which is 32 pixels tall.
    */
   private void handlePlayerAttack() {
      if (rectsOverlap(Digger.posX, Digger.posY, Digger.width, 32, this.enemies.barX, this.enemies.barY, 5, 5)) {
         this.enemies.jumping = true;
         this.enemies.animFrame[activeEnemy] = 0;
         this.enemies.armed[activeEnemy] = true;
         this.enemies.barVisible = false;
         this.enemies.stateTime[activeEnemy] = System.currentTimeMillis();
         attacking = false;
         // A hit during state 5 costs 3 energy and starts the state 8 recovery. Any other hit
         // costs 1.
         if (Digger.state == 5) {
            this.player.idleTicks = 0;
            attacking = true;
            Digger.energy -= 3;
            MainCanvas.anims[7].play(0);
            MainCanvas.anims[8].play(0);
            this.player.goalY = Digger.posY;
            Digger.state = 8;
            if (this.player.flipFacing) {
               this.player.flipFacing = false;
               Digger.facing = (byte)(1 - Digger.facing);
               this.player.prevFacing = Digger.facing;
            }

            MainCanvas.anims[11].play(0);
            this.player.subPhase = 0;
            Digger.locked = true;
         } else if (Digger.state != 13 || Digger.facing == Enemies.facing[coinsTotal]) {
            if (Digger.state != 5) {
               this.player.idleTicks++;
               --Digger.energy;
               Digger.stateStart = System.currentTimeMillis();
               if (Digger.frame != 18 && (Digger.state == 0 || Digger.state == 1 || Digger.state == 9 || Digger.state == 12) && Digger.facing == this.player.prevFacing) {
                  if (Digger.energy > 0) {
                     if (levelIndex == 5 && Digger.state == 9) {
                        Digger.subState = 9;
                        bonusFlag = true;
                     }

                     // idleTicks counts consecutive hits. Hits 1 and 2 give state 15; hit 3 gives
                     // state 16 and resets the count. For example, 0→1 gives 15, 1→2 gives 15, and
                     // 2→3 gives 16 with the count back to 0.
                     if (this.player.idleTicks < 3) {
                        Digger.state = 15;
                     } else {
                        this.player.idleTicks = 0;
                        Digger.state = 16;
                     }

                     Digger.stateStart = System.currentTimeMillis();
                  } else if (Digger.energy <= 0) {
                     this.player.idleTicks = 0;
                     this.abortRound();
                     bonusFlag = true;
                  }

               }
            }
         }
      }
   }

   /**
    * Tests the arrow head against block enemIndex, drawn at its animated y. The size always comes
    * from block 0.
    */
   private void handleProjectileHit(int enemIndex) {
      // The head sits 6 pixels in from posX when facing 0 and 10 pixels when facing 1.
      int arrowHeadX = Digger.facing == 0 ? Digger.posX + 6 : Digger.posX + 10;
      if (rectsOverlap(arrowHeadX, Digger.posY + 10, 9, 32, blockX[enemIndex], this.animOffsetY[enemIndex] + LevelMap.cameraY, blockW[0], blockH[0])) {
         this.activeFlags[enemIndex] = false;
         this.animStep[enemIndex] = 2;
         this.arrowX = blockX[enemIndex];
         this.arrowY = this.animOffsetY[enemIndex] + LevelMap.cameraY;
         if (levelIndex == 1) {
            // On level 1 the impact is drawn 10 pixels lower.
            this.arrowY += 10;
            MainCanvas.anims[57].play(0);
         } else if (levelIndex == 4) {
            MainCanvas.anims[59].play(0);
         }

         if (Digger.state != 14 || Digger.state != 17) {
            Digger.energy -= 3;
            if (Digger.energy > 0 && (Digger.state == 1 || Digger.state == 0)) {
               Digger.locked = true;
               // cameraBaseX stores the digger's y at the moment of the hit.
               cameraBaseX = Digger.posY;
               if (this.player.pendingAction == 0) {
                  MainCanvas.anims[13].play(0);
               } else {
                  MainCanvas.anims[14].play(0);
               }

               Digger.stateStart = System.currentTimeMillis();
               Digger.state = 14;
            }

            if (Digger.energy <= 0) {
               Digger.locked = true;
               this.player.idleTicks = 0;
               this.abortRound();
            }

         }
      }
   }

   /**
    * Dust that reaches a tile 8 clears it, is retired (dustLife 3) and raises the next platform.
    */
   private void collectCoin(int coinIndex) {
      short tile;
      if ((tile = LevelMap.getTile(this.player.dustX[coinIndex], this.player.dustY[coinIndex])) == 8) {
         LevelMap.setTile(this.player.dustX[coinIndex], this.player.dustY[coinIndex], 0);
         this.player.dustLife[coinIndex] = 3;
         // Tile coordinates are scaled by 16. For example, pair (9, 28) gives (144, 448).
         LevelMap.setTile(this.platformCols[this.platformIndex] * 16, this.platformRows[this.platformIndex] * 16, 5);
         if (this.platformIndex < this.platformCols.length) {
            ++this.platformIndex;
         }
      } else if (this.player.dustX[coinIndex] < 0 || this.player.dustX[coinIndex] > 176) {
         this.player.dustLife[coinIndex] = 3;
      }

   }

   /**
    * Only dust with dustLife 2 can hit. Any dust that scores is set to 3, so it cannot hit twice.
    */
   private void handleEnemyAttack(int enemIndex) {
      for(int i = 0; i < this.player.dustLife.length; ++i) {
         if (this.player.dustLife[i] == 2) {
            int gap;
            if (Enemies.xPos[enemIndex] > Digger.posX) {
               // The gap runs from the dust's edge facing the enemy, with dust 5 wide and the
               // enemy 25 wide. A gap of -1 or less means they already overlap.
               gap = Enemies.xPos[enemIndex] - (this.player.dustX[i] + 5);
            } else {
               gap = this.player.dustX[i] - (Enemies.xPos[enemIndex] + 25);
            }

            int yDiff = MainCanvas.abs(this.player.dustY[i] - Enemies.yPos[enemIndex]);
            if (Enemies.type[enemIndex] == 4 && gap <= -1 && yDiff <= 16 && Enemies.state[enemIndex] != 13) {
               this.player.dustLife[i] = 3;
               // For type 4 enemies, phase counts the hits left. At 0 the enemy ends in state 13
               // and captured is cleared.
               --Enemies.phase[enemIndex];
               this.enemies.animFrame[enemIndex] = 0;
               if (Enemies.phase[enemIndex] > 0) {
                  Enemies.state[enemIndex] = 9;
                  this.enemies.stateTime[enemIndex] = System.currentTimeMillis();
               } else {
                  Enemies.phase[enemIndex] = 0;
                  captured = false;
                  Enemies.state[enemIndex] = 13;
               }
            } else if (Enemies.type[enemIndex] != 4 && yDiff <= 16 && Enemies.state[enemIndex] != 13) {
               if (Enemies.state[enemIndex] != 3) {
                  if (Enemies.mode[enemIndex] == 1 && gap <= 4) {
                     activeEnemy = enemIndex;
                     this.player.dustLife[i] = 3;
                     this.enemies.lastHitTime = System.currentTimeMillis();
                     this.enemies.nextState = Enemies.state[enemIndex];
                     this.enemies.animFrame[enemIndex] = 0;
                     Enemies.state[enemIndex] = 4;
                  } else if (Enemies.mode[enemIndex] == 2 && gap <= -1) {
                     activeEnemy = enemIndex;
                     this.enemies.animFrame[activeEnemy] = 0;
                     this.player.dustLife[i] = 3;
                     // Only phases 2 and 3 give the state 9 hit reaction.
                     if (Enemies.phase[activeEnemy] < 4 && Enemies.phase[activeEnemy] > 1) {
                        this.enemies.lastTickTime = System.currentTimeMillis();
                        Enemies.state[activeEnemy] = 9;
                     }

                     // Phase is checked before it is decremented, so a hit at phase 1 defeats the
                     // enemy and leaves phase at 0.
                     if (Enemies.phase[activeEnemy] - 1 <= 0) {
                        this.player.idleTicks = 0;
                        captured = false;
                        Enemies.state[activeEnemy] = 13;
                        // deaths stops at 5.
                        if (deaths < 5) {
                           ++deaths;
                           this.flashCount = 0;
                        }
                     }

                     --Enemies.phase[activeEnemy];
                  }
               }
            }
         }
      }

   }

   /**
    * Looks for a block with animStep 2 touching the digger's head probe, and hooks onto it (state
    * 11). A block with animStep 1 stops the scan.
    */
   private void checkTrigger() {
      if (Digger.state != 13 && Digger.state != 9 && Digger.state != 10 && Digger.state != 11) {
         for(int i = 0; i < blockX.length; ++i) {
            switch (this.animStep[i]) {
               case 1:
                  return;
               case 2:
                  short tile;
                  if ((tile = LevelMap.getTile(this.player.shoulderX, this.player.shoulderY + LevelMap.cameraY)) == 1) {
                     Digger.locked = false;
                  }

                  if (Digger.state != 10 && Digger.state != 9 && rectsOverlap(this.player.bodyX, this.player.headY + 10, 5, 5, blockX[i], blockY[i] - LevelMap.cameraY, blockW[i], blockH[i])) {
                     hookX = blockY[i] - 1;
                     // The hook point lies 7 to the left of the block, or at 9 when the block sits
                     // at x 0. For example, blockX 40 gives hookY 33.
                     hookY = blockX[i] == 0 ? 9 : blockX[i] - 7;
                     hookEnemy = i;
                     Digger.state = 11;
                     Digger.locked = true;
                     MainCanvas.anims[10].play(0);
                     return;
                  }
            }
         }
      } else if (Digger.state == 13 || Digger.state == 9 || Digger.state == 10) {
         if (Digger.state != 11 && hookEnemy != -1) {
            switch (this.animStep[hookEnemy]) {
               case 1:
                  if (rectsOverlap(Digger.posX, Digger.posY, Digger.width, 32, blockX[hookEnemy], blockY[hookEnemy], blockW[hookEnemy], blockH[hookEnemy])) {
                     Digger.locked = true;
                     hookX = blockY[hookEnemy] - 1;
                     hookY = blockX[hookEnemy] == 0 ? 9 : blockX[hookEnemy] - 7;
                  }
                  break;
               case 2:
                  short tile;
                  // The digger stays locked until the shoulder probe meets tile 1 or it reaches
                  // targetY.
                  Digger.locked = (tile = LevelMap.getTile(this.player.shoulderX, this.player.shoulderY + LevelMap.cameraY)) != 1;
                  if (Digger.posY >= this.player.targetY) {
                     Digger.locked = false;
                  }

                  if (Digger.state != 13 && Digger.state != 10 && Digger.state != 9 && rectsOverlap(this.player.bodyX, this.player.headY + 10, 5, 5, blockX[hookEnemy], blockY[hookEnemy] - LevelMap.cameraY, blockW[hookEnemy], blockH[hookEnemy])) {
                     hookX = blockY[hookEnemy] - 1;
                     hookY = blockX[hookEnemy] == 0 ? 9 : blockX[hookEnemy] - 7;
                     Digger.state = 11;
                     Digger.locked = true;
                     MainCanvas.anims[10].play(0);
                  }
            }
         }

      }
   }

   private void updateMovementState() {
      short tile = LevelMap.getTile(this.player.elbowX, this.player.rearLowY + LevelMap.cameraY);
      // goalY is set to 48 below the current y before any branch, even when no state changes.
      this.player.goalY = Digger.posY + 48;
      if (tile == 1) {
         short tile3;
         // Tiles 1, 5 and 11 behind the digger block both the state 6 and the state 7 move.
         if ((tile3 = LevelMap.getTile(this.player.rearX, this.player.rearY + LevelMap.cameraY)) != 1 && tile3 != 5 && tile3 != 11) {
            if ((tile3 = LevelMap.getTile(this.player.neckX, this.player.lowerProbeY + LevelMap.cameraY)) == 1 && this.canJump) {
               this.player.subPhase = 0;
               Digger.locked = true;
               Digger.state = 6;
               MainCanvas.anims[12].play(0);
               return;
            }

            // State 7 needs the 5-wide tail probe to stay inside 0 to 176.
            if (tile3 != 1 && this.attackEnabled && this.player.tailX >= 0 && this.player.tailX + 5 <= 176) {
               this.player.subPhase = 0;
               Digger.locked = true;
               Digger.state = 7;
               MainCanvas.anims[9].play(0);
               return;
            }
         }
      } else {
         short tile3;
         if (tile != 1 && Digger.posY > this.player.targetY - 80 && this.canJump && (tile3 = LevelMap.getTile(this.player.rearX, this.player.rearY + LevelMap.cameraY)) != 1 && tile3 != 5 && tile3 != 11) {
            this.player.subPhase = 0;
            Digger.locked = true;
            Digger.state = 6;
            MainCanvas.anims[12].play(0);
            return;
         }
      }

   }

   /**
    * A climb (state 8) needs an open probe tile, tile 1 below it, and the digger standing or
    * walking (state 0 or 1).
    */
   private void checkClimbStart() {
      if (Digger.posY != this.lastX) {
         if (this.player.rearX + 5 < 176 && this.player.rearX > 0) {
            short tile;
            if ((tile = LevelMap.getTile(this.player.probeX, this.player.probeY + LevelMap.cameraY)) != 1 && tile != 5 && tile != 11 && (tile = LevelMap.getTile(this.player.lowerX, this.player.lowerY + LevelMap.cameraY)) == 1 && (Digger.state == 1 || Digger.state == 0)) {
               this.player.goalY = Digger.posY;
               Digger.state = 8;
               MainCanvas.anims[11].play(0);
               this.player.subPhase = 0;
               Digger.locked = true;
            }

         }
      }
   }

   private void updateActions() {
      if (this.hasFloor && !Digger.locked && levelIndex == 3 || levelIndex == 2) {
         this.tryEnterDoor();
      }

      if (this.fallEnabled && !Digger.locked && levelIndex != 7) {
         this.updateFallState();
      }

      // On level 6 ladders start only near the sides (x below 35 or above 135) or outside the y
      // band between 272 and targetY.
      if (levelIndex == 6) {
         if (Digger.posX < 35 || Digger.posX > 135) {
            if (this.hasRight && !Digger.locked) {
               this.tryLadderUp();
            }

            if (this.hasTop && !Digger.locked) {
               this.tryLadderDown();
            }
         }

         if (Digger.posY < this.player.targetY && Digger.posY > 272) {
            return;
         }

         // The !locked checks stop a second ladder start once one has locked the digger this
         // frame.
         if (this.hasRight && !Digger.locked) {
            this.tryLadderUp();
         }

         if (this.hasTop && !Digger.locked) {
            this.tryLadderDown();
         }
      } else if (levelIndex != 6) {
         if (this.hasRight && !Digger.locked) {
            this.tryLadderUp();
         }

         if (this.hasTop && !Digger.locked) {
            this.tryLadderDown();
         }
      }

   }

   private void updateFallState() {
      short tile;
      if ((tile = LevelMap.getTile(this.player.tailX, this.player.upperY + LevelMap.cameraY)) == 1) {
         if ((tile = LevelMap.getTile(this.player.shoulderX, this.player.shoulderY + LevelMap.cameraY)) != 1) {
            Digger.locked = true;
            this.player.subPhase = 0;
            this.player.goalY = Digger.posY;
            Digger.state = 2;
         } else if (tile == 1) {
            Digger.locked = false;
            this.player.resetState();
         }
      }

   }

   /**
    * Starts a climb up (state 3) when the head probe is on tile 1 and the tile beside it is clear.
    */
   private void tryLadderUp() {
      short tile;
      if ((tile = LevelMap.getTile(this.player.bodyX, this.player.headY + LevelMap.cameraY)) == 1) {
         int[] origin = map.tileOrigin(this.player.bodyX, this.player.headY + LevelMap.cameraY);
         // Tiles 2, 3 and 4 above the origin tile on the facing side block the climb.
         if ((tile = LevelMap.getTile(Digger.facing == 0 ? origin[0] - 16 : origin[0], origin[1] - 16)) == 4 || tile == 3 || tile == 2) {
            return;
         }

         // Tile in front of the body, on the side the digger faces
         short ahead;
         if (Digger.facing == 0) {
            ahead = LevelMap.getTile(this.player.midX + 5, this.player.bodyY + LevelMap.cameraY);
         } else {
            ahead = LevelMap.getTile(this.player.midX, this.player.bodyY + LevelMap.cameraY);
         }

         if (ahead != 1 && ahead != 11) {
            Digger.locked = true;
            this.player.subPhase = 0;
            // goalY is set 48 above the current y.
            this.player.goalY = Digger.posY - 48;
            if (LevelMap.getTile(this.player.midX + 5, this.player.bodyY + LevelMap.cameraY) == 1) {
               MainCanvas.anims[1].play(6);
            } else {
               MainCanvas.anims[1].play(0);
            }

            targetX = origin[0];
            // Facing 1 moves the drawing left by the probe's distance to the origin plus 4. Facing
            // 0 draws at the origin plus 16.
            this.player.drawX = Digger.facing == 1 ? this.player.drawX - MainCanvas.abs(this.player.bodyX - targetX) - 4 : targetX + 16;
            this.player.pendingReturn = true;
            Digger.state = 3;
         } else if (ahead == 1) {
            Digger.locked = false;
            this.player.resetState();
         }
      }

   }

   /**
    * The downward counterpart of tryLadderUp, probed from the hand point (state 4).
    */
   private void tryLadderDown() {
      short tile;
      if ((tile = LevelMap.getTile(this.player.handX, this.player.handY + LevelMap.cameraY)) == 1) {
         int[] origin = map.tileOrigin(this.player.handX, this.player.handY + LevelMap.cameraY);
         if ((tile = LevelMap.getTile(Digger.facing == 0 ? origin[0] - 16 : origin[0], origin[1] - 16)) == 4 || tile == 3 || tile == 2) {
            return;
         }

         short body = LevelMap.getTile(this.player.bodyX, this.player.headY + LevelMap.cameraY);
         if (body != 1 && body != 11) {
            Digger.locked = true;
            this.player.subPhase = 0;
            this.player.goalY = Digger.posY - 48;
            int mid;
            if (Digger.facing == 1) {
               // `+` binds tighter than `>>`, so this is the midpoint between the two probes plus
               // 5. For example, bodyX 40 and handX 60 give 52.
               mid = this.player.bodyX + 5 + this.player.handX >> 1;
            } else {
               mid = this.player.handX + 5 + this.player.bodyX >> 1;
            }

            if (LevelMap.getTile(mid, this.player.headY + LevelMap.cameraY) == 1) {
               MainCanvas.anims[3].play(2);
            } else {
               MainCanvas.anims[3].play(0);
            }

            targetX = origin[0];
            this.player.drawX = Digger.facing == 1 ? this.player.drawX - MainCanvas.abs(this.player.handX - targetX) : targetX + 32;
            this.player.drawY += 2;
            this.player.pendingReturn = true;
            Digger.state = 4;
         } else if (body == 1) {
            Digger.locked = false;
            this.player.resetState();
         }
      }

   }

   /**
    * The first block the head probe overlaps starts a door move (state 5) with goalY 96 above the
    * current y.
    */
   private void tryEnterDoor() {
      for(int i = 0; i < blockX.length; ++i) {
         if (rectsOverlap(this.player.bodyX, this.player.headY + LevelMap.cameraY, 5, 5, blockX[i], blockY[i], blockW[i], blockH[i])) {
            doorState = LevelMap.getTile(this.player.footX, this.player.topY + LevelMap.cameraY);
            targetX = (map.tileOrigin(this.player.bodyX, this.player.headY + LevelMap.cameraY))[0];
            // The tile at the foot probe decides the side. Tile 1 flips the digger (flipFacing)
            // and plays anim 8; any other tile plays anim 7.
            if (doorState == 1) {
               if (levelIndex == 3 && Digger.facing == 1) {
                  // This puts the digger just left of the block, 3 pixels overlapping it.
                  this.player.drawX = blockX[1] - Digger.width + 3;
               }

               if (levelIndex == 2 && i == 0) {
                  this.player.drawX = blockX[0] - Digger.width + 3;
               }

               this.player.flipFacing = true;
               MainCanvas.anims[8].play(0);
            } else {
               if (levelIndex == 3 && Digger.facing == 0) {
                  this.player.drawX = blockX[i] + 16 - 2;
               } else if (levelIndex == 2 && i == 1) {
                  this.player.drawX = blockX[i] + 16 - 2;
               }

               this.player.flipFacing = false;
               MainCanvas.anims[7].play(0);
            }

            Digger.locked = true;
            this.player.subPhase = 0;
            cameraBaseX = Digger.posY;
            // Door 0 on level 2 bases the camera on targetY instead of the digger's y.
            if (levelIndex == 2 && i == 0) {
               cameraBaseX = this.player.targetY;
            }

            this.player.goalY = Digger.posY - 96;
            this.player.pendingReturn = true;
            Digger.state = 5;
            return;
         }
      }

   }

   // Overlap test of two rectangles given as x, y, width, height
   private static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      return y1 + h1 > y2 && y1 <= y2 + h2 && x1 + w1 >= x2 && x1 < x2 + w2;
   }

   // Random value between min and max, both included
   static int randomRange(int min, int max) {
      // `>>> 1` already makes the value non-negative, and the modulo keeps it in range. For
      // example, min 2 and max 5 give a result from 2 to 5. random must be set before the first
      // call, and max below min fails.
      return min + Math.abs(random.nextInt() >>> 1) % (max - min + 1);
   }
}
