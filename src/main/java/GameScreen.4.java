import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class GameScreen {
  private boolean firstRun = true;
  boolean frozen;
  static byte phase;
  static int bonusFlag2;
  int timeLeft;
  long startTime;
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
  int[] delays = new int[]{3000,
      4000,
      3500,
      2500};
  long[] timestamps;
  byte[] animFrames;
  byte[] animStep;
  short[] counters = new short[4];
  int[] animOffsetY;
  int reachLimit;
  boolean canJump;
  boolean canMove;
  static short[] coinCollected = new short[10];
  static short[] flagsB = new short[10];
  static short[] bufferP = new short[10];
  short[] frameStarts = new short[]{0,
      11,
      21,
      29,
      31,
      39};
  short[] speedTable = new short[]{10,
      9,
      7,
      1,
      7,
      9};
  short[] animOffsets = new short[]{0,
      0,
      1,
      5,
      1,
      0};
  int[] bgLayer;
  static short[] airCol;
  byte[] airFrame;
  boolean armed;
  int[][] animDelays = new int[8][];
  byte[] animIndex;
  byte[] completions;
  byte cycleCount;
  int[] coinXs;
  static int activeEnemy;
  static int cursorX;
  static int cursorY;
  static int menuTimer;
  boolean animating;
  static int bestScore;
  static int firstVisible;
  int playerStartX;
  int bobX;
  int leftLimit;
  int bobY;
  long bobTimestamp;
  boolean bobDirection;
  /**
   * barWidth and maxBar start at the screen width and height. They are the wipe's shrinking edges.
   */
  int barWidth = 176;
  int progressA;
  int colOffset;
  int maxBar = 208;
  int bgRed;
  int bgGreen;
  int bgBlue;
  int fireCount;
  int lineGreen;
  int lineBlue;
  int cameraSnapshot;
  static int coinsTotal;
  static boolean captured;
  static boolean dead;
  static boolean cleared;
  static boolean bossActive;
  static int[] digits = new int[4];
  byte coinCount2;
  static boolean gameOver2;

  private void render2(Graphics graphics) {
    this.frozen = false;
    // Sets frozen while a wipe runs, the active enemy is in state 11, or Digger is in state 17.
    if (cleared || dead || Enemies.state[activeEnemy] == 11 || Digger.state == 17) {
      this.frozen = true;
    }

    map.paint(graphics);
    // The visible enemy range is recomputed only when the camera has moved since it was last
    // taken.
    if (cameraSnapshot != LevelMap.cameraY) {
      findVisibleRange();
    }

    // With one energy left and the active enemy in state 3, the player is locked.
    if (Digger.energy == 1 && Enemies.state[activeEnemy] == 3) {
      Digger.locked = true;
    }

    switch(levelIndex) {
      case 1:
        this.enemies.yOffset = 7;
        this.player.bodyOffsetY = 10;
        break;
      case 2:
        this.enemies.yOffset = 4;
        this.player.bodyOffsetY = 7;
        drawAnimatedSprites(graphics);
        break;
      case 3:
        this.enemies.yOffset = 4;
        this.player.bodyOffsetY = Digger.posY < 560 ? 7 : 4;
        break;
      case 4:
        this.enemies.yOffset = 5;
        this.player.bodyOffsetY = Digger.posY < this.player.targetY ? 8 : 0;
        break;
      case 5:
        this.enemies.yOffset = 7;
        this.player.bodyOffsetY = 9;
        drawMovingPlatforms(graphics);
        break;
      case 6:
        this.enemies.yOffset = 5;
        this.player.bodyOffsetY = Digger.posY < this.player.targetY ? 8 : 0;
        break;
      case 7:
        this.enemies.yOffset = 5;
        this.player.bodyOffsetY = 7;
    }

    // Moves 2 px every 200 ms, turning back near leftLimit and playerStartX.
    graphics.drawImage(MainCanvas.spareImageW, this.bobX, this.bobY - LevelMap.cameraY, 20);
    if (System.currentTimeMillis() - this.bobTimestamp >= 200L) {
      this.bobTimestamp = System.currentTimeMillis();
      this.bobX += this.bobDirection ? 2 : -2;
      if (this.bobX < this.leftLimit + 2) {
        this.bobDirection = true;
      } else if (this.bobX > this.playerStartX - 2) {
        this.bobDirection = false;
      }
    }

    drawPickups(graphics);
    graphics.setClip(0, 0, 176, 208);
    if (levelIndex == 5) {
      drawPhase(graphics);
      graphics.drawImage(LevelMap.tiles[45], 128, 384 - LevelMap.cameraY, 20);
      graphics.drawImage(LevelMap.tiles[43], 144, 384 - LevelMap.cameraY, 20);
      graphics.drawImage(LevelMap.tiles[6], 160, 384 - LevelMap.cameraY, 20);
      int stepHeight = MainCanvas.spareImageP.getHeight() - 4;
      int topY;
      // Draws the steps only if their span, with 60 px of slack, overlaps the visible window.
      if ((topY = 230 - stepHeight) + 60 >= LevelMap.cameraY && topY <= LevelMap.cameraY + 208) {
        int offset = 0;
        int imageWidth = MainCanvas.spareImageP.getWidth();

        // Steps are drawn from the bottom (3) up, so each higher step paints over the one below.
        for(int step = 3; step >= 0; --step) {
          graphics.drawImage(MainCanvas.spareImageP, 54, topY + step * stepHeight - LevelMap.cameraY, 20);
          graphics.drawImage(MainCanvas.spareImageP, 61, topY + 7 + step * stepHeight - LevelMap.cameraY, 20);
          graphics.drawImage(MainCanvas.spareImageP, 55 + 2 * imageWidth, topY + 7 + step * stepHeight - LevelMap.cameraY, 20);
          graphics.drawImage(MainCanvas.spareImageP, 61 + imageWidth, topY + 7 + step * stepHeight - LevelMap.cameraY, 20);
        }
      }
    }

    if ((cleared || dead) && levelIndex != 5) {
      drawPhase(graphics);
    }

    int line;
    // Each frame moves every edge by 8 px. The 176 px horizontal phase takes 22 frames and the 208
    // px vertical phase takes 26 frames, after which dead is cleared.
    if (dead) {
      // Striped wipe: horizontal bars close in first, then vertical bars
      graphics.setColor(this.bgRed, this.bgGreen, this.bgBlue);
      graphics.fillRect(0, 0, 176, 208);
      graphics.setColor(this.fireCount, this.lineGreen, this.lineBlue);
      if (this.progressA < 176 && this.barWidth > 0) {
        for(line = 0; line <= 208; line += 8) {
          graphics.fillRect(0, line, this.progressA, 4);
          graphics.fillRect(this.barWidth, line + 4, 176 - this.barWidth, 4);
        }
      }

      if (this.progressA < 176) {
        this.progressA += 8;
      }

      if (this.barWidth > 0) {
        this.barWidth -= 8;
      } else if (this.progressA >= 176 || this.barWidth <= 0) {
        for(line = 0; line <= 176; line += 8) {
          graphics.fillRect(line, 0, 4, this.maxBar);
          graphics.fillRect(line + 4, this.colOffset, 4, 208 - this.colOffset);
        }

        if (this.maxBar > 0) {
          this.maxBar -= 8;
        }

        if (this.colOffset < 208) {
          this.colOffset += 8;
        }

        if (this.colOffset >= 208 || this.maxBar <= 0) {
          dead = false;
        }
      }

      this.enemies.paintEnemy(graphics, activeEnemy);
    }

    // Runs the wipe in reverse: vertical bars open first, then horizontal bars, with the two
    // colours swapped.
    if (cleared) {
      graphics.setColor(this.fireCount, this.lineGreen, this.lineBlue);
      graphics.fillRect(0, 0, 176, 208);
      graphics.setColor(this.bgRed, this.bgGreen, this.bgBlue);
      if (this.colOffset < 208 && this.maxBar > 0) {
        for(line = 0; line <= 176; line += 8) {
          graphics.fillRect(line, 0, 4, this.maxBar);
          graphics.fillRect(line + 4, this.colOffset, 4, 208 - this.colOffset);
        }
      }

      if (this.maxBar > 0) {
        this.maxBar -= 8;
      }

      if (this.colOffset < 208) {
        this.colOffset += 8;
      } else if (this.colOffset >= 208 || this.maxBar <= 0) {
        for(line = 0; line <= 208; line += 8) {
          graphics.fillRect(0, line, this.progressA, 4);
          graphics.fillRect(this.barWidth, line + 4, 176 - this.barWidth, 4);
        }

        if (this.progressA < 176) {
          this.progressA += 8;
        }

        if (this.barWidth > 0) {
          this.barWidth -= 8;
        }
      }
    }

    if (Digger.state != 12 && this.animating) {
      graphics.setClip(0, 0, 176, 208);
      this.player.updateAndDraw(graphics);
    }

    if (cleared) {
      graphics.setClip(0, 0, 176, 208);
      this.enemies.paintEnemy(graphics, activeEnemy);
      if (Enemies.type[activeEnemy] == 3) {
        Enemies.reach = 2;
      } else {
        Enemies.reach = 8;
      }

      if (Digger.facing == 0) {
        Enemies.reach += 4;
      }

      if ((this.enemies.spriteId[activeEnemy] == 31 || this.enemies.spriteId[activeEnemy] == 44) && Digger.state != 17 && (Digger.state != 13 || Digger.facing == Enemies.facing[activeEnemy])) {
        tryStrike(activeEnemy);
      }
    }

    if (this.player.dustActive && this.player.dustCount <= this.player.dustLife.length) {
      drawEnemies(graphics);
    }

    if (this.firstRun && !dead && !cleared) {
      if (Enemies.type[coinsTotal] == 4 && this.enemies.barVisible) {
        handlePlayerAttack();
      }

      // Walks the range found by findVisibleRange from high index to low. An enemy is handled only
      // if its 32 px sprite overlaps the 208 px view.
      for(int enemy = firstVisible; enemy >= bestScore; --enemy) {
        if (Enemies.yPos[enemy] + 32 > LevelMap.cameraY && Enemies.yPos[enemy] < LevelMap.cameraY + 208) {
          if (Enemies.state[enemy] == 13) {
            Enemies.phase[enemy] = 0;
          } else {
            // A type 3 enemy reaches 2 px and any other type 8 px. Both get 4 px more while
            // Digger.facing is 0.
            Enemies.reach = Enemies.type[enemy] == 3 ? 2 : 8;
            if (Digger.facing == 0) {
              Enemies.reach += 4;
            }

            // Tile 10 in front of the enemy knocks it out
            if (levelIndex == 6 && this.armed && LevelMap.getTile(Enemies.facing[enemy] == 1 ? this.enemies.hitX[enemy] - 8 : this.enemies.hitX[enemy] + 8, this.enemies.hitY[enemy] + LevelMap.cameraY) == 10 && Enemies.state[enemy] != 13) {
              Enemies.phase[enemy] = 0;
              captured = false;
              Enemies.state[enemy] = 13;
            }

            updateEnemyState(enemy);
            handleEnemyAttack(enemy);
          }

          this.enemies.paintEnemy(graphics, enemy);
          // A strike is tried only for attacking states 12 and 3 and non-excluded sprites. It is
          // skipped in Digger state 17, and in state 13 unless the player faces the same way as
          // the enemy.
          if (this.enemies.spriteId[enemy] != 41 && this.enemies.spriteId[enemy] != 27 && this.enemies.spriteId[enemy] != 48 && this.enemies.spriteId[enemy] != 36 && (Enemies.state[enemy] == 12 || Enemies.state[enemy] == 3) && Enemies.type[enemy] != 4 && Digger.state != 17 && (Digger.state != 13 || Digger.facing == Enemies.facing[enemy])) {
            tryStrike(enemy);
          }
        }
      }
    }

    if (Digger.state == 12) {
      graphics.setClip(0, 0, 176, 208);
      this.player.updateAndDraw(graphics);
    }

    // On level 6, standing on tile 10 ends the round, but only in Digger states 0, 1, 13 and 12.
    if (levelIndex == 6 && this.armed && LevelMap.getTile(this.player.probeX, this.player.probeY + LevelMap.cameraY) == 10 && (Digger.state == 0 || Digger.state == 1 || Digger.state == 13 || Digger.state == 12)) {
      abortRound();
    }

    if (!dead && !cleared && levelIndex != 5) {
      drawPhase(graphics);
    }

    graphics.setClip(0, 0, 176, 208);
    if (Digger.state == 12 && Enemies.state[activeEnemy] != 13 && Enemies.type[activeEnemy] != 4) {
      checkTargetHit();
    }

    if (this.canMove && Digger.state != 8) {
      checkClimbStart();
    }

    // Runs only after the whole dust sequence has played. A last dust value of 3 sets tile 7 at
    // the cursor.
    if (Enemies.type[coinsTotal] == 4 && Enemies.state[coinsTotal] != 13 && this.player.dustCount >= this.player.dustLife.length) {
      if (this.player.dustLife[this.player.dustLife.length - 1] == 3) {
        coinCollected[menuTimer] = 0;
        LevelMap.setTile(cursorX, cursorY, 7);
      }

      if (levelIndex == 2 && Enemies.state[1] == 13) {
        coinCollected[menuTimer] = 1;
        LevelMap.setTile(cursorX, cursorY, 0);
      }
    }

    if (levelIndex == 5) {
      // The two coins act crosswise: coin 0 clears coinCollected[1] and coin 1 clears
      // coinCollected[0].
      for(int coin = 0; coin < this.coinXs.length; ++coin) {
        if (LevelMap.getTile(0, this.coinXs[coin]) == 8 && this.player.dustCount >= this.player.dustLife.length && this.player.dustLife[this.player.dustLife.length - 1] == 3) {
          if (coin == 0) {
            coinCollected[1] = 0;
            LevelMap.setTile(cursorX, cursorY, 7);
          } else {
            coinCollected[0] = 0;
            LevelMap.setTile(cursorX, cursorY, 7);
          }
        }
      }
    }

    if (levelIndex == 5 && (Digger.subState != 9 || Digger.state == 13) && Digger.state != 12) {
      checkTrigger();
    }

    // The arrow prompt shows only while neither wipe runs and the wipe counters sit at their
    // starting values (maxBar 208, colOffset 0).
    if (!dead && !cleared && this.maxBar == 208 && this.colOffset == 0 && Enemies.state[activeEnemy] == 11) {
      if (this.coinCount2 >= 4 && gameOver2) {
        MainCanvas.anims[22].start(0);
        dead = true;
        Digger.state = 12;
        Digger.frame = 22;
        Digger.locked = true;
      } else if (this.coinCount2 < 4) {
        graphics.setColor(0);
        graphics.fillRect(27, 102, 122, 25);
        graphics.setColor(208, 173, 24);
        graphics.drawRect(28, 103, 119, 22);

        // Only the arrows from coinCount2 onward are drawn, 30 px apart, so arrow 2 lands at x =
        // 90. Values outside -4..-1 draw nothing.
        for(int arrow = this.coinCount2; arrow < digits.length; ++arrow) {
          drawDirectionArrow(digits[arrow], 30 + arrow * 30, 104, graphics);
        }
      }
    }

    paintHud(graphics);
    // Scrolling waits while Digger is in any of the listed states.
    if (phase == 0 && Digger.state != 6 && Digger.state != 7 && Digger.state != 5 && Digger.state != 2 && Digger.state != 3 && Digger.state != 4 && Digger.state != 17 && Digger.state != 14) {
      updateScroll();
    }

    // Parsed as (state 2 and not dead) or standing or state 12. The bossActive flag is kept only
    // while the active enemy is in state 12.
    if (Enemies.state[activeEnemy] == 2 && !dead || Digger.standing || Enemies.state[activeEnemy] == 12) {
      if (Enemies.state[activeEnemy] != 12) {
        bossActive = false;
      }

      gameOver2 = false;
      dead = false;
    }

    if (Digger.state == 1 || Digger.state == 0) {
      checkLevelEnd();
    }

  }


  /**
   * Direction is one of -4..-1. Anchor 20 is TOP|LEFT. Cases -4 and -3 add a rotated copy of the
   * arrow image inside a 10x8 clip to its right. The clip is restored to full screen by
   * drawDigits.
   */
  private void drawDirectionArrow(int direction, int x, int y, Graphics graphics) {
    DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
    switch(direction) {
      case -4:
        graphics.setClip(x, y, 18, 20);
        graphics.drawImage(MainCanvas.spareImageAb, x, y, 20);
        graphics.setClip(x + 17, y + 6, 10, 8);
        directGraphics.drawImage(MainCanvas.spareImageAb, x + 17 - 5, y + 6, 20, 90);
        drawDigits("6", x + 5, y + 6, graphics);
        break;
      case -3:
        graphics.setClip(x, y, 18, 20);
        graphics.drawImage(MainCanvas.spareImageAb, x, y, 20);
        graphics.setClip(x + 17, y + 6, 10, 8);
        directGraphics.drawImage(MainCanvas.spareImageAb, x + 17 - 3, y + 6 - 18, 20, 270);
        drawDigits("4", x + 5, y + 6, graphics);
        break;
      case -2:
        graphics.drawImage(MainCanvas.spareImageAb, x, y, 20);
        drawDigits("8", x + 5, y + 6, graphics);
        break;
      case -1:
        // 16384 is DirectGraphics.FLIP_VERTICAL.
        directGraphics.drawImage(MainCanvas.spareImageAb, x, y, 20, 16384);
        drawDigits("2", x + 5, y + 6, graphics);
    }

  }

  /**
   * Slots 1, 2, 5 and 6 slide sideways and the others drop. A slot is tested only while the
   * player's y lies within 96 px below the block top. The player box is inset 5 px and is 32 px
   * tall.
   */
  private void updateSlots() {
    for(int slot = 0; slot < blockX.length; ++slot) {
      if (Digger.posY >= blockY[slot] && Digger.posY <= blockY[slot] + 96) {
        if (slot != 1 && slot != 2 && slot != 5 && slot != 6) {
          // A dropping block grows by how far it has moved down. A block still at rest (offset
          // equal to blockY) never hits.
          int height = this.animOffsetY[slot] + blockH[slot] - blockY[slot];
          if (this.animOffsetY[slot] != blockY[slot] && rectsOverlap(Digger.posX + 5, Digger.posY, Digger.width - 10, 32, blockX[slot], blockY[slot], blockW[slot], height)) {
            abortRound();
          }
        } else {
          int span = 0;
          // Even slots slide left, so their span runs from the moved edge to the right edge. Odd
          // slots slide right, so their span runs from the left edge to the moved edge plus the
          // width.
          if (slot % 2 == 0) {
            span = blockX[slot] + blockW[slot] - this.animOffsetY[slot];
          } else if (slot % 2 != 0) {
            span = this.animOffsetY[slot] + blockW[slot] - blockX[slot];
          }

          if (this.animOffsetY[slot] != blockX[slot] && (slot % 2 == 0 && rectsOverlap(Digger.posX + 5, Digger.posY, Digger.width - 5, 32, this.animOffsetY[slot], blockY[slot], span, blockH[slot]) || slot % 2 != 0 && rectsOverlap(Digger.posX + 5, Digger.posY, Digger.width - 5, 32, blockX[slot], blockY[slot], span, blockH[slot]))) {
            abortRound();
          }
        }
      }
    }

  }

  // Each digit is cut out of the font strip by an 8x8 clip
  private static void drawDigits(String text, int x, int y, Graphics graphics) {
    int cellX = x;

    for(int index = 0; index < text.length(); ++index) {
      char digit = text.charAt(index);
      graphics.setClip(cellX, y, 8, 8);
      // Glyphs are 8 px wide starting with '0', so '3' shifts the strip 24 px left under the clip.
      // Only '0' to '9' map to glyphs.
      graphics.drawImage(MainCanvas.consoleFontImage, cellX - (digit - 48) * 8, y, 20);
      graphics.setClip(0, 0, 176, 208);
      cellX += 8;
    }

  }

  private void drawHintLines(Graphics graphics, int slot) {
    // The four shaded lines, 17 px below the block top, join the block's resting edge to its moved
    // edge.
    int endX = slot % 2 == 0 ? this.animOffsetY[slot] + blockW[slot] : this.animOffsetY[slot] - 1;
    int startX = slot % 2 == 0 ? blockX[slot] + blockW[slot] : blockX[slot];
    int lineY = blockY[slot] - LevelMap.cameraY + 17;
    graphics.setColor(76, 76, 77);
    graphics.drawLine(startX, lineY, endX, lineY);
    graphics.setColor(48, 48, 48);
    graphics.drawLine(startX, lineY + 1, endX, lineY + 1);
    graphics.setColor(19, 20, 20);
    graphics.drawLine(startX, lineY + 2, endX, lineY + 2);
    graphics.setColor(0);
    graphics.drawLine(startX, lineY + 3, endX, lineY + 3);
  }

  private void drawPillar(Graphics graphics, int slot) {
    // Lines run from the block top to one pixel above the moved offset, in screen coordinates.
    int bottomY = this.animOffsetY[slot] - LevelMap.cameraY - 1;
    graphics.setColor(0);
    graphics.drawLine(blockX[slot] + 5, blockY[slot] - LevelMap.cameraY, blockX[slot] + 5, bottomY);
    graphics.drawLine(blockX[slot] + 9, blockY[slot] - LevelMap.cameraY, blockX[slot] + 9, bottomY);
    graphics.setColor(42, 42, 42);
    graphics.drawLine(blockX[slot] + 6, blockY[slot] - LevelMap.cameraY, blockX[slot] + 6, bottomY);
    graphics.drawLine(blockX[slot] + 8, blockY[slot] - LevelMap.cameraY, blockX[slot] + 8, bottomY);
    graphics.setColor(147, 147, 147);
    graphics.drawLine(blockX[slot] + 7, blockY[slot] - LevelMap.cameraY, blockX[slot] + 7, bottomY);
    graphics.setColor(48, 20, 2);
    graphics.drawLine(blockX[slot] + 10, blockY[slot] - LevelMap.cameraY, blockX[slot] + 10, bottomY);
    graphics.setColor(38, 15, 1);
    graphics.drawLine(blockX[slot] + 11, blockY[slot] - LevelMap.cameraY, blockX[slot] + 11, bottomY);
    graphics.drawLine(blockX[slot] + 12, blockY[slot] - LevelMap.cameraY, blockX[slot] + 12, bottomY);
  }

  private void drawBrace(Graphics graphics, int slot) {
    int bottomY = this.animOffsetY[slot] - LevelMap.cameraY - 1;
    graphics.setColor(102, 101, 101);
    graphics.drawLine(blockX[slot] + 6, blockY[slot] - LevelMap.cameraY, blockX[slot] + 6, bottomY);
    graphics.setColor(66, 66, 66);
    graphics.drawLine(blockX[slot] + 7, blockY[slot] - LevelMap.cameraY, blockX[slot] + 7, bottomY);
    graphics.setColor(51, 51, 51);
    graphics.drawLine(blockX[slot] + 8, blockY[slot] - LevelMap.cameraY, blockX[slot] + 8, bottomY);
    graphics.setColor(16, 15, 15);
    graphics.drawLine(blockX[slot] + 9, blockY[slot] - LevelMap.cameraY, blockX[slot] + 9, bottomY);
    graphics.setColor(38, 15, 1);
    graphics.drawLine(blockX[slot] + 10, blockY[slot] - LevelMap.cameraY, blockX[slot] + 10, bottomY);
    graphics.drawLine(blockX[slot] + 11, blockY[slot] - LevelMap.cameraY, blockX[slot] + 11, bottomY);
    graphics.setColor(44, 18, 2);
    graphics.drawLine(blockX[slot] + 12, blockY[3] - LevelMap.cameraY, blockX[slot] + 12, bottomY);
    graphics.setColor(48, 20, 2);
    graphics.drawLine(blockX[slot] + 13, blockY[slot] - LevelMap.cameraY, blockX[slot] + 13, bottomY);
  }

  // Slides a horizontal block out by 80 px, waits, then slides it back
  private void advanceSlot(int slot) {
    byte stage;
    // slots 0-2 read their stage from completions[0] and the others from completions[1]. The stage
    // is capped at 2.
    if ((stage = slot < 3 ? this.completions[0] : this.completions[1]) > 2) {
      stage = 2;
    }

    int delay;
    // The pause is either 500 ms or, for any other table value, 4000 ms.
    if ((delay = this.animDelays[1][stage]) != 500) {
      delay = 4000;
    }

    long now;
    if (this.animFrames[slot] == 2) {
      if (this.animStep[slot] == 2) {
        this.animStep[slot] = 1;
      } else if (this.animStep[slot] == 1) {
        if (slot % 2 == 0) {
          if (this.animOffsetY[slot] > blockX[slot] - 80) {
            // Starting from rest, the first step is 10 px and the rest are 5 px: 10 + 14 × 5 = 80
            // px in 15 frames.
            this.animOffsetY[slot] -= this.animOffsetY[slot] > blockX[slot] - 10 ? 10 : 5;
          }

          if (this.animOffsetY[slot] <= blockX[slot] - 80) {
            this.animFrames[slot] = 1;
            this.animStep[slot] = 2;
            now = System.currentTimeMillis();
            this.timestamps[slot] = now;
          }
        } else {
          if (this.animOffsetY[slot] < blockX[slot] + 80) {
            this.animOffsetY[slot] += this.animOffsetY[slot] < blockX[slot] + 10 ? 10 : 5;
          }

          if (this.animOffsetY[slot] >= blockX[slot] + 80) {
            this.animFrames[slot] = 1;
            this.animStep[slot] = 2;
            now = System.currentTimeMillis();
            this.timestamps[slot] = now;
          }
        }

        // For slots above 3, completions[1] counts slot 6 reaching full travel and then slot 5.
        if (slot > 3 && this.completions[1] < 2) {
          if (this.completions[1] == 0 && this.animFrames[6] == 1 && this.animStep[6] == 2) {
            this.completions[1] = 1;
          }

          if (this.completions[1] == 1 && this.animFrames[5] == 1 && this.animStep[5] == 2) {
            this.completions[1] = 2;
          }
        }
      }
    } else if (this.animFrames[slot] == 1 && System.currentTimeMillis() - this.timestamps[slot] >= (long)delay) {
      if (this.animStep[slot] == 2) {
        this.animStep[slot] = 1;
      } else if (this.animStep[slot] == 1) {
        if (slot % 2 == 0) {
          // The return moves 10 px per frame and snaps to blockX, so the rest position is exact.
          if (this.animOffsetY[slot] < blockX[slot]) {
            this.animOffsetY[slot] += 10;
          }

          if (this.animOffsetY[slot] >= blockX[slot]) {
            this.animOffsetY[slot] = blockX[slot];
            this.animFrames[slot] = 2;
            this.animStep[slot] = 2;
            now = System.currentTimeMillis();
            this.timestamps[slot] = now;
            // completions[0] counts returns of slots 0-2 and wraps to 0 once it exceeds 3.
            if (slot < 3) {
              ++this.completions[0];
            }
          }
        } else {
          if (this.animOffsetY[slot] > blockX[slot]) {
            this.animOffsetY[slot] -= 10;
          }

          if (this.animOffsetY[slot] <= blockX[slot]) {
            this.animOffsetY[slot] = blockX[slot];
            this.animFrames[slot] = 2;
            this.animStep[slot] = 2;
            now = System.currentTimeMillis();
            this.timestamps[slot] = now;
            if (slot < 3) {
              ++this.completions[0];
            }
          }
        }

        if (this.completions[0] > 3) {
          this.completions[0] = 0;
        }

        // When slot 6 returns, slot 5's timer is restarted, so slot 5 waits a full delay after
        // slot 6 is back. Its return resets the sequence to 0.
        if (slot > 3) {
          if (this.completions[1] == 2 && this.animFrames[6] == 2 && this.animStep[6] == 2) {
            this.completions[1] = 3;
            now = System.currentTimeMillis();
            this.timestamps[5] = now;
          }

          if (this.completions[1] == 3 && this.animFrames[5] == 2 && this.animStep[5] == 2) {
            this.completions[1] = 0;
          }
        }
      }
    }

  }

  // Drops a vertical block by 64 px, then raises it after one second
  private void advanceAltSlot(int slot) {
    if (this.animFrames[slot] == 2) {
      if (this.animStep[slot] == 2) {
        this.animStep[slot] = 1;
      } else if (this.animStep[slot] == 1 && this.animOffsetY[slot] < blockY[slot] + 64) {
        // The drop is 10 px per frame with no clamp. It stops at the first offset of at least 64,
        // which is 70 px after 7 frames.
        this.animOffsetY[slot] += 10;
      }

      if (this.animOffsetY[slot] >= blockY[slot] + 64) {
        this.animFrames[slot] = 1;
        this.animStep[slot] = 2;
        long now = System.currentTimeMillis();
        this.timestamps[slot] = now;
      }
    } else if (this.animFrames[slot] == 1 && System.currentTimeMillis() - this.timestamps[slot] >= 1000L) {
      if (this.animStep[slot] == 2) {
        this.animStep[slot] = 1;
      } else if (this.animStep[slot] == 1 && this.animOffsetY[slot] > blockY[slot]) {
        this.animOffsetY[slot] -= 10;
      }

      if (this.animOffsetY[slot] <= blockY[slot]) {
        this.animOffsetY[slot] = blockY[slot];
        this.animFrames[slot] = 2;
        this.animStep[slot] = 2;
        long now = System.currentTimeMillis();
        this.timestamps[slot] = now;
        // After the 6th return, animIndex 3 and 4 become 0. After the 8th return they become 1.
        // The count wraps to 0 at 10.
        ++this.cycleCount;
        if (this.cycleCount == 6) {
          this.animIndex[4] = 0;
          this.animIndex[3] = 0;
        } else if (this.cycleCount == 8) {
          this.animIndex[4] = 1;
          this.animIndex[3] = 1;
        } else if (this.cycleCount >= 10) {
          this.cycleCount = 0;
        }
      }
    }

  }
}
