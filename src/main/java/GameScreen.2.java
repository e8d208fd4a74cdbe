import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game screen: level intros, cutscenes, tutorial hints and result screens.
public final class GameScreen {

    static byte  phase;
    static int score;
    static int countdown;
    static int bonusFlag2;
    static int killCount;
    int timeLeft;
    long startTime;
    Digger player;
    Actor effects;
    byte fadeStep;
    public static byte difficulty2;
    static int levelIndex;
    static int[] blockX;
    static int[] blockH;
    byte[] animFrames;
    boolean canMove;
    short[] speedTable = {10, 9, 7, 1, 7, 9};
    long elapsedMark;
    int[] bgLayer;
    int[] ledgeY;
    static short[] airCol;
    static short[] groundRow;
    byte[] airFrame;
    int groundSpawnDelay = 3500;
    long bonusTime;
    int[] coinXs;
    static int activeEnemy;
    boolean bonusPending;
    boolean animating;
    boolean bonusSetup;
    int heroWidth;
    int bumpCount;
    int offsetY;
    int animTick;
    int endX;
    int flashCount;
    int shakeY;
    int endSpeed;
    byte loopCount;
    long lastDrawTime;
    static boolean gameOver;
    static byte difficulty;
    String[] labels;
    String[] briefing;
    boolean hintsShown;
    static boolean cleared;
    static byte deaths;
/**
 * Draws one frame of the screen chosen by difficulty2. The phases are: 0 level hints, 1 play, 2
 * level complete, 3 try again, 4 cutscene, 5 transition, 6 save score, 7 ending, and 8 hint
 * overlay.
 */
final void render(Graphics g)
{
    switch(difficulty2)
    {
    case 0: // '\0'
        drawLevelIntro(g);
        return;

    case 1: // '\001'
        // Each level opens the hint overlay (phase 8) on its own trigger. Level 1 uses an enemy
        // state, level 2 an empty tile at (0, 512), and level 5 Digger's position inside x
        // 64..128, y 512..559.
        if(levelIndex == 1 && Enemies.state[activeEnemy] == 11 && bonusFlag2 == 0 && !gameOver)
            difficulty2 = 8;
        else
        if(levelIndex == 2 && !gameOver)
        {
            short tile;
            if((tile = LevelMap.getTile(0, 512)) == 0)
                difficulty2 = 8;
        } else
        if(levelIndex == 5 && !gameOver && Digger.posY < 560 && Digger.posY >= 512 && Digger.posX >= 64 && Digger.posX <= 128)
            difficulty2 = 8;
        // After five or more deaths on levels 1 to 3, difficulty is set to the level number and
        // the hint overlay opens. Because the test needs difficulty == 0, this fires only once
        // until difficulty is cleared again, and phase 8 then shows the special-power hint instead
        // of the level hint.
        if((levelIndex == 1 || levelIndex == 2 || levelIndex == 3) && deaths >= 5 && difficulty == 0 && Digger.state == 0)
        {
            difficulty = (byte)levelIndex;
            difficulty2 = 8;
        }
        // One-time reset, requested by the end of the level-8 transition: clears the hint lines
        // and reallocates the scene arrays before play is drawn.
        if(bonusSetup)
        {
            labels = new String[0];
            bonusSetup = false;
            MainCanvas.sceneCount = 0;
            MainCanvas.cineCount = 0;
            MainCanvas.allocateSceneArrays();
        }
        // Level 8 uses the boss scene and boss music, while other levels use the normal play view.
        if(levelIndex != 8)
        {
            if(MainCanvas.soundOn)
                MainCanvas.sound.playInGame();
            render2(g);
        } else
        {
            if(MainCanvas.soundOn)
                MainCanvas.sound.playBossTheme();
            paintScene(g);
        }
        return;

    case 2: // '\002'
        drawLevelComplete(g);
        return;

    case 3: // '\003'
        cleared = false;
        try
        {
            // Loaded on first use. A failure is swallowed, so menuImage stays null and loading is
            // retried on the next repaint.
            if(MainCanvas.menuImage == null)
                MainCanvas.menuImage = Image.createImage("/menu.png");
        }
        catch(Exception e) { }
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setClip(46, 16, 84, 79);
        g.drawImage(MainCanvas.menuImage, 46, 16, 20);
        MainCanvas.drawText("Try Again?", 88 - MainCanvas.measureText("Try Again?") / 2, 164, g, 2);
        // Running out of time takes precedence over running out of energy.
        if(timeLeft <= 0)
            MainCanvas.drawText("Time's Up", 88 - MainCanvas.measureText("Time's Up") / 2, 124, g, 2);
        else
        if(Digger.energy <= 0)
            MainCanvas.drawText("You Are Finished", 88 - MainCanvas.measureText("You Are Finished") / 2, 124, g, 2);
        MainCanvas.drawSoftKeyLabel("No", 2, g);
        MainCanvas.drawSoftKeyLabel("Yes", 2, g);
        return;

    case 4: // '\004'
    {
        int i;
        int j;
        int k;
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        switch(levelIndex)
        {
        case 5: // '\005'
            g.drawImage(MainCanvas.spareImageY, 0, 54, 20);
            if(animTick < 85)
            {
                byte frame = MainCanvas.sceneAnims[0].currentFrame;
                // endSpeed caches the last animation frame, so animTick moves by scrollSteps once
                // per frame change, not once per repaint.
                if(endSpeed != frame)
                {
                    endSpeed = frame;
                    animTick += player.scrollSteps[(int)frame];
                }
                if(MainCanvas.sceneAnims[0].isFinished())
                {
                    MainCanvas.sceneAnims[0].start(0);
                    animTick += 10;
                }
                g.fillRect(87, endX, 45, 1 + (148 - endX));
                lastDrawTime = System.currentTimeMillis();
            }
            // Moves the cover bar's top edge up 1 px per repaint, stopping at 100. Its height 1 +
            // (148 - endX) keeps the bottom edge at y 148.
            endX = endX > 100 ? endX - 1 : 100;
            MainCanvas.drawSceneAnim(g, 0, 0, animTick, 121, (byte)1, false);
            if(animTick > 85)
            {
                g.fillRect(87, endX, 45, 1 + (148 - endX));
                updateIntro();
            }
            break;

        case 1: // '\001'
            drawBackground(g);
            bumpCount -= heroWidth;
            offsetY -= heroWidth;
            // When both background offsets have scrolled off, bumpCount restarts 176 px past
            // offsetY so the two strips stay joined. For example, offsetY = -3 gives bumpCount =
            // 173.
            if(offsetY <= 0 && bumpCount <= 0)
            {
                loopCount++;
                bumpCount = 176 + offsetY;
            }
            if(bumpCount <= 0 && offsetY <= 0)
                offsetY = 176 + bumpCount;
            if(animTick < 116)
            {
                MainCanvas.drawSceneAnim(g, 0, 0, animTick, 95, (byte)1, false);
                endX++;
                // animTick advances every fourth repaint (endX counts 0..3), by 3 on CLDC 1.1 and
                // by 6 otherwise, until it reaches 116.
                if(endX > 3)
                {
                    if(MainCanvas.isCldc11)
                        animTick += 3;
                    else
                        animTick += 6;
                    endX = 0;
                }
                if(MainCanvas.sceneAnims[0].isFinished())
                    MainCanvas.sceneAnims[0].start(0);
            } else
            {
                MainCanvas.drawSceneAnim(g, 1, 0, animTick, 94, (byte)0, false);
                if(MainCanvas.sceneAnims[1].isFinished())
                    updateIntro();
            }
            break;

        case 3: // '\003'
            MainCanvas.drawSceneAnim(g, 0, 0, 0, 54, (byte)0, true);
            MainCanvas.drawSceneAnim(g, 1, 0, -45, 84, (byte)0, true);
            if(MainCanvas.sceneAnims[1].isFinished())
                updateIntro();
            break;

        case 4: // '\004'
            MainCanvas.drawSceneAnim(g, 0, 0, 0, 54, (byte)0, true);
            MainCanvas.drawSceneAnim(g, 1, 0, 9, 53, (byte)0, true);
            if(MainCanvas.sceneAnims[1].isFinished())
                updateIntro();
            break;

        case 6: // '\006'
            // Shifts the whole scene by shakeY and undoes the shift afterwards, so the bars and
            // text drawn later are not shaken.
            g.translate(0, shakeY);
            render2(g);
            MainCanvas.drawSceneAnim(g, 0, 5, 5, 158, (byte)1, false);
            g.translate(0, -shakeY);
            // Letterbox bars grow by 5 px per repaint. From 0 they stop at 55, and only then do
            // the following animations play.
            if(flashCount < 54)
            {
                flashCount += 5;
                lastDrawTime = System.currentTimeMillis();
            } else
            {
                if(!MainCanvas.sceneAnims[1].isFinished())
                {
                    MainCanvas.drawSceneAnim(g, 1, 0, 22, 131, (byte)0, true);
                } else
                {
                    MainCanvas.drawSceneAnim(g, 2, 8, 152, 92, (byte)0, false);
                    if(!MainCanvas.sceneAnims[3].isFinished())
                    {
                        MainCanvas.drawSceneAnim(g, 3, 0, 22, 131, (byte)0, true);
                    } else
                    {
                        MainCanvas.drawSceneAnim(g, 2, 8, 56, 92, (byte)0, false);
                        animTick = 0;
                        endX = 3;
                        // Ends the cutscene in phase 5 with bonusPending set, so the transition
                        // plays its pickup animation.
                        difficulty2 = 5;
                        bonusPending = true;
                    }
                }
            }
            break;

        case 7: // '\007'
        {
            MainCanvas.drawSceneAnim(g, 0, 0, 0, 54, (byte)0, true);
            byte frame = MainCanvas.sceneAnims[1].currentFrame;
            MainCanvas.drawSceneAnim(g, 1, 0, 6, 63, (byte)0, true);
            if(frame >= 6)
            {
                if(!MainCanvas.sceneAnims[2].isFinished())
                    MainCanvas.drawSceneAnim(g, 2, 0, 110, 74, (byte)0, true);
                else
                    MainCanvas.drawSceneAnim(g, 3, 0, 110, 74, (byte)0, true);
            } else
            {
                MainCanvas.drawSceneAnim(g, 4, 0, 110, 74, (byte)0, true);
            }
            if(MainCanvas.sceneAnims[3].isFinished())
                updateIntro();
            break;
        }

        case 8: // '\b'
        {
            DirectGraphics directgraphics = DirectUtils.getDirectGraphics(g);
            g.drawImage(MainCanvas.bossRoomImage, 88, 33, 20);
            // mirrored copy fills the left half
            directgraphics.drawImage(MainCanvas.bossRoomImage, 0, 33, 20, 8192);
            byte frame;
            if(MainCanvas.sceneAnims[5].isFinished() != true)
            {
                if((frame = MainCanvas.sceneAnims[2].currentFrame) <= 6)
                    MainCanvas.drawSceneAnim(g, 1, 2, 58, 122, (byte)0, false);
                else
                    MainCanvas.drawSceneAnim(g, 5, 2, 48, 122, (byte)1, false);
                MainCanvas.drawSceneAnim(g, 2, 0, -5, 65, (byte)0, false);
            } else
            {
                if((frame = MainCanvas.sceneAnims[0].currentFrame) <= 14)
                {
                    MainCanvas.drawSceneAnim(g, 3, 2, 62, 126, (byte)1, false);
                    // bonusTime is refreshed while frame 14 or lower is showing, so the 3000 ms
                    // wait below runs from the last such repaint, not from the start of the scene.
                    bonusTime = System.currentTimeMillis();
                } else
                {
                    MainCanvas.drawSceneAnim(g, 4, 2, 56, 122, (byte)1, false);
                }
                MainCanvas.drawSceneAnim(g, 0, 0, 36, 118, (byte)1, false);
            }
            if(MainCanvas.sceneAnims[4].isFinished())
                MainCanvas.drawSceneAnim(g, 7, 9, 76, 73, (byte)0, false);
            else
                MainCanvas.drawSceneAnim(g, 6, 9, 74, 71, (byte)0, false);
            // Leaves the boss intro only when animation 7 has finished and at least 3 s have
            // passed since bonusTime.
            if(MainCanvas.sceneAnims[7].isFinished() && System.currentTimeMillis() - bonusTime >= 3000L)
                updateIntro();
            break;
        }

        case 2: // '\002'
        {
            byte frame0 = MainCanvas.sceneAnims[0].currentFrame;
            MainCanvas.drawSceneAnim(g, 0, 0, -1, 32, (byte)0, true);
            byte frame2;
            if((frame2 = MainCanvas.sceneAnims[2].currentFrame) < 4)
            {
                // Bob offset by frame: odd frames give 1, frame 2 gives 2, and other even frames
                // give 0.
                int bob = frame0 % 2 != 0 ? 1 : frame0 != 2 ? 0 : 2;
                g.drawImage(MainCanvas.logoImage, 70, 62 - bob, 20);
            }
            if(bumpCount < 38)
                bumpCount += 2;
            animTick = bumpCount + 6;
            byte frame1 = MainCanvas.sceneAnims[1].currentFrame;
            endX = 114 - (frame1 % 2 == 0 ? frame1 != 2 ? 0 : 2 : 1);
            if(bumpCount < 38)
            {
                MainCanvas.drawAnimWithOffset(g, 0, 0, animTick, endX, 0, (byte)1);
            } else
            {
                if(frame2 > 3)
                    endX = 117 - (frame1 % 2 == 0 ? frame1 != 2 ? 0 : 2 : 1);
                MainCanvas.drawSceneAnim(g, 2, 0, animTick, endX, (byte)0, false);
            }
            MainCanvas.drawSceneAnim(g, 1, 0, bumpCount, 137, (byte)0, true);
            if(frame2 >= 17)
            {
                // Holds animation 2 at frame 17 before handing over to updateIntro.
                MainCanvas.anims[2].start(17);
                updateIntro();
            }
            break;
        }
        }
        // Top and bottom bars flashCount px high. The clip is reset first because scene drawing
        // may leave a narrower clip.
        g.setColor(0);
        g.setClip(0, 0, 176, 208);
        g.fillRect(0, 0, 176, flashCount);
        g.setClip(0, 0, 176, 208);
        g.fillRect(0, 208 - flashCount, 176, flashCount);
        for(i = 0; i < briefing.length; i++)
        {
            int width = MainCanvas.measureText(briefing[i]);
            MainCanvas.drawText(briefing[i], (176 - width) / 2, i * 18 + 9, g, 2);
        }

        if(levelIndex == 1)
        {
            String s[] = {
                "Mr. Jiang, your sister has", "been abducted. Go rescue her."
            };
            for(j = 0; j < s.length; j++)
            {
                int width = MainCanvas.measureText(s[j]);
                MainCanvas.drawText(s[j], (176 - width) / 2, j * 18 + 157, g, 2);
            }

        } else
        if(levelIndex == 8)
        {
            String s1[] = new String[1];
            // The line shown depends on which of animations 5 and 4 have finished. Exactly one of
            // the three branches matches.
            if(MainCanvas.sceneAnims[5].isFinished() != true)
            {
                String greeting[] = {
                    "Welcome Mr.Jiang, did you", "get the money?"
                };
                s1 = greeting;
            } else
            if(MainCanvas.sceneAnims[5].isFinished() == true && MainCanvas.sceneAnims[4].isFinished() != true)
            {
                String challenge[] = {
                    "Oh!! So you want to fight?"
                };
                s1 = challenge;
            } else
            if(MainCanvas.sceneAnims[4].isFinished())
            {
                String warning[] = {
                    "Bare in mind, you have not", "seen my real powers."
                };
                s1 = warning;
            }
            for(k = 0; k < s1.length; k++)
            {
                int width = MainCanvas.measureText(s1[k]);
                MainCanvas.drawText(s1[k], (176 - width) / 2, k * 18 + 157 + 11, g, 2);
            }

        }
        MainCanvas.drawSoftKeyLabel("Skip", 2, g);
        return;
    }

    case 5: // '\005'
        switch(levelIndex)
        {
        case 1: // '\001'
            drawTransition(g);
            if(bonusPending)
            {
                // The pickup animation is drawn until it finishes. After that, animating stays
                // true and the animation is no longer drawn.
                if(animating != true)
                    MainCanvas.drawSceneAnim(g, 2, 0, 0, 88, (byte)0, false);
                if(MainCanvas.sceneAnims[2].isFinished())
                    animating = true;
            }
            break;

        case 2: // '\002'
            drawTransition(g);
            if(bonusPending)
            {
                if(animating != true)
                    MainCanvas.drawSceneAnim(g, 2, 0, 30, 595 - LevelMap.cameraY, (byte)0, false);
                if(MainCanvas.sceneAnims[2].isFinished())
                    animating = true;
            }
            break;

        case 3: // '\003'
        case 4: // '\004'
            drawTransition(g);
            if(bonusPending)
            {
                if(animating != true)
                {
                    byte animX = -15;
                    byte animY = 99;
                    if(levelIndex == 4)
                    {
                        animX = -13;
                        animY = 94;
                    }
                    MainCanvas.drawSceneAnim(g, 2, 0, animX, animY, (byte)0, false);
                }
                if(MainCanvas.sceneAnims[2].isFinished())
                    animating = true;
            }
            break;

        case 5: // '\005'
        case 6: // '\006'
        case 7: // '\007'
            drawTransition(g);
            if(bonusPending)
                animating = true;
            break;

        case 8: // '\b'
            paintScene(g);
            g.setColor(255, 0, 0);
            g.fillRect(0, 0, 176, flashCount);
            g.setClip(0, 0, 176, 208);
            g.setColor(0);
            g.fillRect(0, 208 - flashCount, 176, flashCount);
            if(flashCount > 45)
            {
                flashCount -= 5;
                lastDrawTime = System.currentTimeMillis();
            } else
            {
                // Red and black bars shrink by 5 px per repaint while flashCount is above 45. Then
                // play resumes as phase 1, and bonusSetup makes the next phase-1 repaint do its
                // one-time reset.
                animating = true;
                bumpCount = 0;
                difficulty2 = 1;
                bonusSetup = true;
                Digger.locked = false;
            }
            break;
        }
        return;

    case 6: // '\006'
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setClip(46, 16, 84, 79);
        g.drawImage(MainCanvas.menuImage, 46, 16, 20);
        MainCanvas.drawText("Save High Score?", (176 - MainCanvas.measureText("Save High Score?")) / 2, 134, g, 2);
        MainCanvas.drawSoftKeyLabel("No", 2, g);
        MainCanvas.drawSoftKeyLabel("Yes", 2, g);
        break;

    case 7: // '\007'
    {
        g.setColor(0);
        MainCanvas.drawSceneAnim(g, 0, 0, 0, 55, (byte)0, true);
        // Bands cover y 0..54 and 153..207, leaving a 98 px window for the animation.
        g.fillRect(0, 0, 176, 55);
        g.fillRect(0, 153, 176, 55);
        byte frame = MainCanvas.sceneAnims[0].currentFrame;
        // Restarting on the last frame holds the ending animation on its final frame.
        if(frame >= MainCanvas.sceneAnims[0].sequence.length - 1)
            MainCanvas.sceneAnims[0].start(frame);
        MainCanvas.drawText("Well done", 88 - MainCanvas.measureText("Well done") / 2, 10, g, 2);
        MainCanvas.drawText("you saved your sister>s life.", 88 - MainCanvas.measureText("you saved your sister>s life.") / 2, 30, g, 2);
        MainCanvas.drawText("Play Again?", 88 - MainCanvas.measureText("Play Again?") / 2, 175, g, 2);
        MainCanvas.drawSoftKeyLabel("No", 2, g);
        MainCanvas.drawSoftKeyLabel("Yes", 2, g);
        return;
    }

    case 8: // '\b'
    {
        g.setColor(0);
        // The overlay covers only the lower 75 px (y 133..207), so play stays visible above it.
        g.fillRect(0, 133, 176, 75);
        int arrowY = 200;
        if(endX % 10 == 0)
            arrowY -= 2;
        if(levelIndex == 1 && difficulty != levelIndex)
        {
            MainCanvas.drawText("Press the keys in the correct", 5, 136, g, 2);
            MainCanvas.drawText("order from left to right, as", 5, 154, g, 2);
            MainCanvas.drawText("they appear on the screen,", 5, 172, g, 2);
            MainCanvas.drawText("in order to kill the enemy.", 5, 190, g, 2);
        } else
        if(levelIndex == 2 && difficulty != levelIndex)
        {
            MainCanvas.drawText("Shuriken has been picked up;", 5, 136, g, 2);
            MainCanvas.drawText("press key 7 to change weapon", 5, 154, g, 2);
            MainCanvas.drawText("and key 5 to throw.", 5, 172, g, 2);
        } else
        if(levelIndex == 5 && !gameOver)
        {
            int iconX = 25;
            g.fillRect(25, coinXs[0] - LevelMap.cameraY - 2, 12, 12);
            if(endX % 10 == 0)
                iconX += 2;
            DirectGraphics directgraphics = DirectUtils.getDirectGraphics(g);
            g.setClip(iconX, coinXs[0] - LevelMap.cameraY, 6, 10);
            // 270 is DirectGraphics.ROTATE_270. The clip narrows the sheet to one 6x10 glyph
            // placed at the switch's screen position (coinXs[0] minus cameraY).
            directgraphics.drawImage(MainCanvas.buttonFontImage, iconX - 21, coinXs[0] - LevelMap.cameraY - 223, 20, 270);
            MainCanvas.drawText("Damage the switch box using ", 2, 136, g, 2);
            MainCanvas.drawText("shuriken in order to move ahead.", 2, 154, g, 2);
        } else
        if((levelIndex == 1 || levelIndex == 2 || levelIndex == 3) && difficulty == levelIndex)
        {
            g.fillRect(1, 30, 10, 10);
            int iconY = 32;
            if(endX % 10 == 0)
                iconY += 2;
            g.setClip(1, iconY, 9, 6);
            g.drawImage(MainCanvas.buttonFontImage, -223, iconY - 8, 20);
            MainCanvas.drawText("After successfully killing 5", 2, 136, g, 2);
            MainCanvas.drawText("enemies, the special power", 2, 154, g, 2);
            MainCanvas.drawText("gets activated. Press 5 to", 2, 172, g, 2);
            MainCanvas.drawText("activate and key * to use.", 2, 190, g, 2);
        }
        // Pre-increment, then wrap: endX counts 0..126 and returns to 0, so every tenth tick (0,
        // 10, ... 120) the icons below shift 2 px to blink. In this phase endX is a blink counter,
        // not a position.
        endX = ++endX >= 127 ? 0 : endX;
        // A 9x6 clip selects the arrow glyph from the button sheet.
        g.setClip(165, arrowY, 9, 6);
        g.drawImage(MainCanvas.buttonFontImage, -59, arrowY - 1, 20);
        break;
    }
    }
}

private void drawLevelComplete(Graphics g)
{
    g.setColor(0);
    g.fillRect(0, 0, 176, 208);
    MainCanvas.drawText("Level Complete", (176 - MainCanvas.measureText("Level Complete")) / 2, 1, g, 2);
    MainCanvas.drawText("Enemies Killed", 2, 53, g, 2);
    int i = MainCanvas.measureText(new StringBuffer().append((new StringBuffer()).append("").append(killCount).toString()).toString());
    // Numbers are right-aligned 4 px from the right edge of the 176 px screen.
    MainCanvas.drawText(new StringBuffer().append((new StringBuffer()).append("").append(killCount).toString()).toString(), 176 - i - 4, 53, g, 2);
    MainCanvas.drawText("Time Bonus", 2, 73, g, 2);
    // Displayed bonuses: 25 per second left, 20 per energy point, and 100 per try shown negative.
    // For example, timeLeft 40 shows 1000.
    int j = MainCanvas.measureText(new StringBuffer().append((new StringBuffer()).append("").append(timeLeft * 25).toString()).toString());
    MainCanvas.drawText(new StringBuffer().append((new StringBuffer()).append("").append(timeLeft * 25).toString()).toString(), 176 - j - 4, 73, g, 2);
    MainCanvas.drawText("Health Bonus", 2, 93, g, 2);
    int k = MainCanvas.measureText(new StringBuffer().append((new StringBuffer()).append("").append(Digger.energy * 20).toString()).toString());
    MainCanvas.drawText(new StringBuffer().append((new StringBuffer()).append("").append(Digger.energy * 20).toString()).toString(), 176 - k - 4, 93, g, 2);
    MainCanvas.drawText("No. of tries", 2, 113, g, 2);
    // The minus sign appears only when countdown is positive, so zero shows "0".
    int l = MainCanvas.measureText(new StringBuffer().append((new StringBuffer()).append(countdown > 0 ? "-" : "").append(countdown * 100).toString()).toString());
    MainCanvas.drawText(new StringBuffer().append((new StringBuffer()).append(countdown > 0 ? "-" : "").append(countdown * 100).toString()).toString(), 176 - l - 4, 113, g, 2);
    MainCanvas.drawText("-------------------------", 2, 133, g, 2);
    MainCanvas.drawText("--------------", 176 - MainCanvas.measureText("--------------"), 133, g, 2);
    MainCanvas.drawText("Total Score", 2, 143, g, 2);
    int i1 = MainCanvas.measureText(new StringBuffer().append((new StringBuffer()).append("").append(score).toString()).toString());
    MainCanvas.drawText(new StringBuffer().append((new StringBuffer()).append("").append(score).toString()).toString(), 176 - i1 - 4, 143, g, 2);
    MainCanvas.drawText("Press JoyStick", (176 - MainCanvas.measureText("Press JoyStick")) / 2, 188, g, 2);
}

private void drawHintLines(int i, Graphics g)
{
    if(labels.length >= 1)
    {
        for(int j = 0; j < labels.length; j++)
        {
            int k = MainCanvas.measureText(labels[j]);
            // Centred lines 18 px apart, starting at y = i.
            MainCanvas.drawText(labels[j], (176 - k) / 2, j * 18 + i, g, 2);
        }

    }
}

private void drawLevelIntro(Graphics g)
{
    g.setColor(0);
    g.fillRect(0, 0, 176, 208);
    // hintsShown latches, so the hint lines are chosen once. A levelIndex outside 1..8 keeps the
    // earlier labels.
    if(!hintsShown)
    {
        hintsShown = true;
        switch(levelIndex)
        {
        case 1: // '\001'
            String hints1[] = {
                "Press 4/6 to move", "Press 2 to jump and", "5 to strike with sword.", "Avoid the falling stalactites."
            };
            labels = hints1;
            break;

        case 2: // '\002'
            String hints2[] = {
                "Press 2 to cling on rope", "Press 7 to change weapon.", "Use shuriken to kill the Red", "ninja with cross bow."
            };
            labels = hints2;
            break;

        case 3: // '\003'
            String hints3[] = {
                "Press 0 to defend", "Press 8 to climb down"
            };
            labels = hints3;
            break;

        case 4: // '\004'
            String hints4[] = {
                "Collect health packets", "to regain strength.", "And avoid the falling rocks."
            };
            labels = hints4;
            break;

        case 5: // '\005'
            String hints5[] = {
                "Beware of the moving cranes", "Use shuriken to kill the Red", "ninja with cross bow"
            };
            labels = hints5;
            break;

        case 6: // '\006'
            String hints6[] = {
                "Be quick as the fire", "engulfs the structure.", "Collect health packets", "to regain strength."
            };
            labels = hints6;
            break;

        case 7: // '\007'
            String hints7[] = {
                "Avoid contact with the", "mechanisms. And Press 8", "to climb down."
            };
            labels = hints7;
            break;

        case 8: // '\b'
            String hints8[] = {
                " Watch out for the metal block.", "Use 4/6 to move back/forth.", "And press key 5 to strike", "with sword."
            };
            labels = hints8;
            break;
        }
    }
    drawHintLines(70, g);
    MainCanvas.drawAnimEffect(g, 87, 10, 7, 171, (byte)1);
}

}
