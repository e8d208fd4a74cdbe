/*
 * Moves and draws one player character each frame through a numbered state machine, and tracks its
 * position, facing, energy and shuriken slots. updateAndDraw is the per-frame entry point. It
 * snaps the character to level edges, sets width and the energy rule, works out probe points, lets
 * chooseFrame pick an animation, lets updateMotion move the character by state and animation
 * progress, clamps x and then draws. Much of the state is static and is read together with
 * GameScreen, LevelMap, Enemies, Actor and MainCanvas. initLevel must run before the first frame
 * because it creates the shuriken arrays. Level 8 has its own frame, motion and draw rules.
 * resetState is the common way back to idle.
 */
import javax.microedition.lcdui.Graphics;

public final class Digger  {

    /**
     * posY is a world y. computePoints subtracts LevelMap.cameraY to get screenY, and each tile
     * lookup adds cameraY back. posX is used as it is for both the map and the screen.
     */
    static int posX, posY;
    /**
     * Set again every frame by updateAndDraw: 25 while standing or in level 8, otherwise 20. It
     * places the front edge in computePoints and the shuriken spawn point in throwShuriken.
     */
    static int width = 25;
    /**
     * Computed once per instance from width at construction, so it is 151 when width is 25, and
     * later width changes do not move it. The right clamp in updateAndDraw puts posX at maxX - 1.
     */
    final int maxX = 176 - width;
    /**
     * 0 makes walking and stepping subtract from posX, and 1 makes them add. Probe points, spawn
     * points and draw offsets are mirrored on this value.
     */
    public static byte facing;
    /**
     * A value different from facing means a turn is running. The turn is drawn with the old
     * facing. resetState, initLevel and the state 9 turn end copy facing back into it.
     */
    public byte prevFacing;
    /**
     * Chooses both the frame in chooseFrame and the motion rule in updateMotion. Energy at 0
     * forces 17. 9 pins the character to GameScreen's hook coordinates, and 0 is idle.
     */
    public static byte state;
    /**
     * A value of 9 makes states 12, 13, 15 and 16 finish by going back to state 9 at the hook
     * coordinates instead of idle. resetState clears it to 0.
     */
    public static byte subState;
    byte hitCount;
    /**
     * Counts how many times the state 10 animation has ended. Below 1 the animation is replayed,
     * and at 1 or more the state resets.
     */
    byte retries;
    /**
     * Recomputed each frame by computePoints and mirrored on facing. The matching y fields are
     * screen-relative, so tile lookups add LevelMap.cameraY.
     */
    int bodyX, handX, midX, footX, probeX, lowerX, rearX, shoulderX, tailX, neckX, elbowX;
    int headY, handY, bodyY, topY, probeY, lowerY, rearY, shoulderY, upperY, lowerProbeY, rearLowY;
    /**
     * screenY is posY minus the camera, refreshed each frame. targetY is the floor row that state
     * 8 falls toward, and it also clamps some landing draws in levels 3, 4 and 6.
     */
    int screenY, targetY;
    /**
     * In level 8 the flipped walk stops at this x, and state 15 pins posX to it while Actor.phase
     * is 0.
     */
    static int targetX;
    /**
     * Set by turns and by states 8, 12, 13 and 17. resetState clears it, and so does the end of a
     * shuriken action.
     */
    static boolean locked;
    /**
     * Refreshed only while state is 8. Subphase 1 of state 8 reads it to decide between falling
     * and landing.
     */
    short  probeTile;
    /**
     * A value of 1 marks a running shuriken action. chooseFrame then shows frame 4 in standing
     * state 12. updateAndDraw clears it once every slot is used.
     */
    byte pendingAction;
    /**
     * shurikenX, shurikenY and shurikenLife are parallel and always rebuilt together with the same length.
     * shurikenCount is the next slot throwShuriken fills.
     */
    int[] shurikenX;
    int[] shurikenY;
    byte[] shurikenLife;
    /**
     * shurikenRight records the throw direction, true unless facing is 0. flipPending makes the
     * next non-level-8 resetState reverse facing once.
     */
    boolean shurikenActive, shurikenRight, flipPending;
    /**
     * Set by resetState outside level 8. States 14, 15 and 16 compare the clock against it: 500
     * ms, or 1500 ms for state 16 in level 8.
     */
    static long stateStart;
    /**
     * Chooses which branch chooseFrame, draw and updateMotion use. The non-standing default and
     * turn ends set it back to true.
     */
    static boolean standing;
    /**
     * Kept in 0..15. collectHealth adds to it. Any value of 0 or below sends the character to
     * state 17 on the next updateAndDraw.
     */
    static byte energy;
    /**
     * Snap x positions used by the state 1 edge checks in levels 1 to 4. A walk that crosses one
     * within 48 px on the matching row is stopped on it.
     */
    int leftLimit;
    int rightLimit;
    /**
     * World y rows that the edge snaps compare posY against. Index 0 goes with leftLimit, 1 with
     * rightLimit, and in level 1 indexes 2 and 3 go with the fixed ranges 56..103 and 104..151.
     */
    int zoneBounds[];
    /**
     * frame indexes MainCanvas.anims, and updateMotion reads that animation's progress. variant is
     * passed along with it to draw. chooseFrame sets variant back to 0 every frame before
     * choosing.
     */
    static byte frame,variant;
    /**
     * In level 8 state 12, values below 7 show frame 19 and 7 or more show frame 20.
     */
    int stepCount;
    int jumpFrame;
    /**
     * Motion states copy posX from anchorX while their animation plays. In states 1, 3, 4 and 5, a
     * value outside 0..maxX is clamped to 0 or 176 - width.
     */
    static int anchorX;
    /**
     * A screen-relative y. Motion states add LevelMap.cameraY to turn it into posY.
     */
    static int anchorY;
    /**
     * Added to the draw y for most poses outside level 8. In subphase 2 of state 8 it is raised
     * for one draw only.
     */
    int bodyOffsetY;
    /**
     * drawX and drawY are where the sprite is drawn, kept apart from posX and posY. They are
     * synced mostly when a state ends or snaps, so the sprite can stay still while posX follows
     * anchorX during an animation.
     */
    int drawX;
    int drawY;
    /**
     * Advanced only while level 8 draws state 15 with Actor.phase 0. It decides the frames on
     * which the pose is skipped.
     */
    byte blinkTick;
    int shurikenCount;
    /**
     * Steps state 8 through 0 (horizontal step), 1 (drop toward targetY) and 2 (landing animation
     * 11). resetState clears it.
     */
    byte subPhase;
    /**
     * goalY is where states 2 to 7 put posY when their animation ends, and state 8 compares it to
     * posY for the fall check. resetY holds posY throughout state 10.
     */
    int goalY,resetY;
    /**
     * Where a non-standing turn or state 18 puts the character when it ends. In state 12, altX is
     * also the x the character steps back to.
     */
    int altX,altY;
    /**
     * When set, the next non-standing default end moves posX 4 px left if facing right, then
     * clears the flag.
     */
    boolean  pendingReturn;
    /**
     * Remembers the last frame of animation 73 whose step was applied, so each frame adds its
     * scrollSteps entry once.
     */
    int lastStepFrame;
    /**
     * Indexed by the current frame of animation 73. Entry 0 is 0, so the first frame of a cycle
     * adds no step.
     */
    int scrollSteps[]={0,1,4,4,13,2};

    /**
     * In level 8 it selects frame 74 instead of 65 and switches the walk to the targetX stop
     * rules.
     */
    boolean flipped;
    /**
     * Set when a throw fires on frame 5 of animation 4, and cleared when that animation finishes.
     */
    boolean shurikenThrown;

    boolean landed;
    /**
     * Holds the last value returned by getYOffset.
     */
    int yOffset;

    /**
     * Sets the start spot per level, fills five shuriken slots all at life 0, and starts idle with
     * full energy (15). Level 7 starts at y 32 with targetY 623. Level 8 starts not standing and
     * sets targetX. Other values keep the previous position.
     */
    final void initLevel(int lvl) {

        // Right-facing is the default. Only levels 2 and 5 turn the character to face left.
        facing = 1;
        shurikenX = new int[5];
        shurikenY = new int[5];
        // Life 0 marks an empty slot. shurikenLife[0] at 0 lets the pending-action check in
        // updateAndDraw run.
        shurikenLife = new byte[]{0, 0, 0, 0, 0};
        energy = 15;
        standing = true;

        hitCount = 0;

        switch (lvl) {

            case 1:
                posX = 20;
                facing = 1;
                posY = 607;
                targetY = 607;

                break;
            case 2:
                posX = 37;
                posY = 559;
                targetY = 559;
                facing = 0;
                break;
            case 3:
            case 4:
                posX = 5;
                posY = 623;
                targetY = 623;

                break;
            case 5:
                // Starts 16 px inside the right edge: 176 - 25 - 16 = 135 with width 25.
                posX = 176- width - 16;
                facing = 0;

                posY = 623;
                targetY = 623;

                break;
            case 6:
                posX = 5;
                posY = 511;
                targetY = 511;

                break;
            case 7:
                posX = 5;
                targetY=623;
                posY = 32;
                break;
            case 8:

                posX = 5;
                targetX=posX;
                posY = 113;
                targetY = 113;
                standing=false;
                break;
            default:
                break;
        }
        // Clears any unfinished shuriken action from the previous level.
        pendingAction=0;
        // shurikenCount equal to the length means no free shuriken slot, so the next pending-action check
        // can finish at once.
        shurikenCount = shurikenLife.length;
        // Equal facings mean the first frame does not draw a turn animation.
        prevFacing = facing;
        drawX=posX;
        drawY=posY;
        // Set directly instead of through resetState, so locked, subPhase and stateStart keep
        // their earlier values.
        state=0;

    }

    /**
     * Per-frame order matters. Level-edge snapping and the width and energy rules come first.
     * screenY and the probe points then have to exist before chooseFrame and updateMotion read
     * them. chooseFrame picks frame before updateMotion reads MainCanvas.anims[frame]. The horizontal
     * clamp runs last so draw sees the final position.
     */
    final void updateAndDraw(Graphics g) {

        // Edge snaps run only for state 1, the walk. A walk that reaches a limit within a 48 px
        // window on the matching row is placed on the limit and sent to idle. Example: in level 1,
        // facing 1 at posX 110 on row zoneBounds[3] falls in 104..151, so posX becomes 104.
        if (state == 1) {
            if (GameScreen.levelIndex == 1) {

                // Branches are tried in order, so the left edge wins, then the right edge, then
                // the fixed ranges. zoneBounds is read at index 3 or 2 only when a fixed range has
                // matched.
                if (facing == 0 && posX <= leftLimit && posX > leftLimit - 48 && posY == zoneBounds[0]) {
                    posX = leftLimit;
                    resetState();
                } else if (facing == 1 && posX >= rightLimit && posX < rightLimit + 48 && posY == zoneBounds[1]) {
                    posX = rightLimit;
                    resetState();
                } else if (facing == 1 && posX >= 104 && posX < 152 && posY == zoneBounds[3]) {
                    posX = 104;
                    resetState();
                } else if (facing == 1 && posX >= 56 && posX < 104 && posY == zoneBounds[2]) {
                    posX = 56;
                    resetState();
                }

            } else if (GameScreen.levelIndex == 2) {
                if (facing == 0 && posX <= leftLimit && posX > leftLimit - 48 && posY == zoneBounds[0]) {
                    posX = leftLimit;
                    resetState();
                }

            } else if (GameScreen.levelIndex == 3) {

                if (facing == 0 && posX <= leftLimit && posX > leftLimit - 48 && posY == zoneBounds[0]) {
                    posX = leftLimit;
                    resetState();
                } else if (facing == 1 && posX >= rightLimit && posX < rightLimit + 48 && posY == zoneBounds[1]) {
                    posX = rightLimit;
                    resetState();
                }
            } else if (GameScreen.levelIndex == 4) {
                if (facing == 0 && posX <= leftLimit && posX > leftLimit - 48 && posY == zoneBounds[0]) {
                    posX = leftLimit;
                    resetState();
                } else if (facing == 1 && posX >= rightLimit && posX < rightLimit + 48 && posY == zoneBounds[1]) {
                    posX = rightLimit;
                    resetState();
                }
            }

        }

        // The narrower width of 20 while not standing also moves the front edge points in
        // computePoints. maxX does not change.
        if (GameScreen.levelIndex != 8) {
            if (standing) {
                width = 25;
            } else {
                width = 20;
            }
        } else if (GameScreen.levelIndex == 8) {
            width = 25;
        }
        // Any state other than 17 ends up in 17 with energy set to 0 and locked set. No animation
        // is restarted here, unlike the fall death in state 8.
        if (energy <= 0 && state != 17) {
            if (state != 0){
                state=0;
            }
            if(state==0){
                locked = true;
                energy = 0;
                state=17;
            }
        }

        // Must run before computePoints, which builds every probe y from screenY.
        screenY = posY - LevelMap.cameraY;
        computePoints();
        chooseFrame();
        updateMotion();

        // A shuriken action ends only when shurikenCount has reached the array length, i.e. every slot
        // handed out by collectShurikens has been used by throwShuriken. Until then pendingAction stays 1.
        if (shurikenCount >= shurikenLife.length || shurikenLife[0] == 0) {
            if ((shurikenLife.length - shurikenCount) <= 0) {
                if (pendingAction == 1 && GameScreen.levelIndex!=8) {
                    if (GameScreen.levelIndex != 5) {
                        shurikenCount = shurikenLife.length;
                        pendingAction=0;
                        locked = false;
                        resetState();
                    } else if (GameScreen.hookEnemy == -1) {
                        shurikenCount = shurikenLife.length;
                        pendingAction=0;
                        locked = false;
                        resetState();
                    } else if (state != 10 && state != 11) {
                        posX = GameScreen.hookY;
                        drawX=posX;
                        posY = GameScreen.hookX;
                        drawY = posY;
                        GameScreen.bonusFlag = false;

                        state = 9;
                        subState=0;
                        shurikenCount = shurikenLife.length;
                        locked = false;
                    }
                }
            }
        }

        // The clamp skips level 8 and states 3, 4, 8 and 17, which move posX on their own. States
        // 9 to 11 stay on the hook as state 9, and any other state goes to idle through
        // resetState.
        if (!(GameScreen.levelIndex == 8) && (state != 3) && (state != 4) && (state != 8) && (state!=17)) {
            if (posX <= 0) {
                posX = 2;
                if ((state == 9) || (state == 10) || (state == 11)) {
                    state = 9;

                } else if ((state == 9) || (state == 10) || (state == 11)) {
                    state = 9;
                } else {
                    resetState();
                }
            } else if (posX >= maxX) {
                // With maxX at 151 the character is put at 150. posX of 0 or less is put at 2.
                posX  = maxX -1;
                if ((state == 9) || (state == 10) || (state == 11)) {
                    state = 9;
                } else if ((state == 9) || (state == 10) || (state == 11)) {
                    state = 9;
                } else {
                    resetState();
                }
            }
        }
        // Drawing comes last, so the sprite uses the positions after every rule of this frame. For
        // state 9, draw also moves posX and posY to the hook coordinates.
        draw(g);
    }

    /**
     * Builds probe points in screen space around the body: top is screenY - 9 and bottom is
     * screenY + 40. Example: screenY 100 gives a top of 91 and a bottom of 140. Facing values
     * other than 0 and 1 leave the points from the previous frame.
     */
    private void computePoints() {

        int topScreenY = (((screenY - 5) - 8) + 4);
        int bottomScreenY = screenY + 32 + 8;

        switch (facing) {
            case 0:
            case 1:
                // lowerX is the rear edge and bodyX sits just ahead of the front edge. handX is 16
                // px further ahead and tailX 32 px. Facing 0 at posX 40 with width 25 gives lowerX
                // 60, bodyX 35, handX 19 and tailX 3.
                lowerX = (facing == 0) ? (posX + width - 5) : posX;
                lowerY = bottomScreenY;
                footX = (facing == 0) ? (lowerX - 4) : (lowerX + 4);
                topY = topScreenY - 48;
                bodyX = (facing == 0) ? (posX - 5) : (posX + width);
                headY = topScreenY;
                handX = (facing == 0) ? (bodyX - 16) : (bodyX + 16);
                handY = topScreenY;
                // The center of posX and posX+width, shifted 6 px back when facing left or 2 px
                // forward when facing right. posX 40 with width 25 gives (40+65)>>1 = 52, so midX
                // is 46 facing left and 54 facing right.
                midX = ((facing == 0) ? ((((posX + (posX + width)) >> 1) - 5) - 1) : (((posX + (posX + width)) >> 1) + 2));
                bodyY = topScreenY;
                probeX = midX;
                probeY = bottomScreenY;
                neckX = bodyX;
                // The two low points sit 48 px below the bottom row, and topY sits 48 px above the
                // top row.
                lowerProbeY = bottomScreenY + 48;
                shoulderX = handX;
                shoulderY = bottomScreenY;
                tailX = (facing == 0) ? (bodyX - 32) : (bodyX + 32);
                upperY = bottomScreenY;
                elbowX = handX;
                rearLowY = bottomScreenY + 48;
                rearX = (facing == 0) ? bodyX : bodyX;
                rearY = bottomScreenY;

                break;
            default:
                break;
        }

        if (state == 8) {
            // The probe y is screen-relative, so cameraY is added to read the map in world
            // coordinates.
            probeTile = LevelMap.getTile(probeX, probeY + LevelMap.cameraY);
        }

    }

    /**
     * Picks frame and variant for the current state. Level 8 has its own table. Elsewhere the
     * non-standing and standing tables differ, for example state 14 uses frame 13 when not
     * standing and 14 when standing. States missing from a table keep the previous frame.
     */
    private void chooseFrame() {

        variant = 0;
        if(GameScreen.levelIndex==8){

            // State 0 and state 1 use the same frames here, 65 or 74 by flipped, whatever the
            // facing.
            switch(state){
                case 0:
                case 1:
                    if(facing == 1){
                        if(!flipped){
                            frame=65;
                        }else  if(flipped){
                            frame=74;
                        }
                    }else    if(facing == 0){
                        if(!flipped){
                            frame=65;
                        }else  if(flipped){
                            frame=74;
                        }
                    }
                    break;
                case 12:
                    if(stepCount <7){
                        frame=19;
                    }else if(stepCount >=7){
                        frame=20;
                    }

                    break;
                case 13:
                    variant = 1;
                    frame = 16;

                    break;
                case 14:
                    variant = 1;
                    frame = 13;
                    break;

                case 15:
                    variant = 1;
                    frame = 23;
                    break;
                case 16:
                case 17:
                    variant = 1;
                    frame = 15;

                    break;
                default:
                    break;
            }

        }else{
            if (!standing) {
                switch (state) {
                    case 0:
                        frame = 17;
                        break;
                    case 12:

                        // Grab pose (state 12, not standing): the frame depends on the active
                        // enemy's vertical distance, mode and phase. A frame already at 22 is kept
                        // only while enemyDisarmed and locked hold, and bossActive always forces 22.
                        int ab = MainCanvas.abs(posY - Enemies.yPos[GameScreen.activeEnemy]);
                        if (MainCanvas.anims[21].currentFrame == 0
                                && (ab > 16
                                || Enemies.state[GameScreen.activeEnemy] == 13
                                || Enemies.type[GameScreen.activeEnemy] == 4)) {

                            frame = 19;

                        } else if (ab <= 16
                                && Enemies.state[GameScreen.activeEnemy] != 13
                                && Enemies.type[GameScreen.activeEnemy] != 4) {

                            // Within the 16 px band with an enemy in mode 1, phase above 4 shows
                            // 19, and phase 4 shows 20 only while animation 19 sits on frame 0.
                            // Mode 2 with phase 0..3 shows 21. Any other combination keeps the
                            // current frame.
                            if (Enemies.mode[GameScreen.activeEnemy] == 1) {
                                if (Enemies.phase[GameScreen.activeEnemy]  > 4
                                        ) {
                                    frame = 19;
                                } else if (Enemies.phase[GameScreen.activeEnemy]  == 4
                                        && MainCanvas.anims[19].currentFrame == 0) {
                                    frame = 20;
                                }
                            } else if (Enemies.mode[GameScreen.activeEnemy]  == 2) {
                                if (Enemies.phase[GameScreen.activeEnemy]  < 4
                                        && Enemies.phase[GameScreen.activeEnemy]   >= 0) {
                                    frame = 21;
                                }
                            } else if (GameScreen.enemyDisarmed && frame == 22 && locked) {
                                frame = 22;
                            }
                        }
                        if(GameScreen.bossActive){
                            frame = 22;
                            break;
                        }
                        break;
                    case 13:
                        variant = 1;
                        frame = 16;
                        break;
                    case 16:
                    case 17:
                        variant = 1;
                        frame = 15;

                        break;
                    case 15:
                        variant = 1;
                        frame = 23;
                        break;

                    case 14:
                        variant = 1;
                        frame = 13;
                        break;
                    case 18:
                        frame = 17;

                        break;
                    default:
                        // Any non-standing state not listed here, such as a move in progress,
                        // shows frame 18. updateMotion's default branch waits for that animation
                        // to end.
                        frame = 18;
                }
            }else if (standing) {
                switch (state) {
                    case 0:

                    case 9:
                        frame = 0;
                        break;
                    case 1:
                    case 10:
                        // A walk already on frame 73 keeps it, so the stride loop is not sent back
                        // to frame 0 in the middle of a cycle. State 10 shares the frame but never
                        // advances to 73.
                        if(frame!=73) frame = 0;
                        if (state == 1) {
                            if (frame != 73) {
                                System.currentTimeMillis();
                                int len = MainCanvas.anims[0].sequence.length - 1;
                                int cur = MainCanvas.anims[0].currentFrame;
                                // At the last frame of animation 0 the walk moves to frame 73 with
                                // a 10 px step forward. lastStepFrame is cleared so the scrollSteps
                                // lookup starts again. With menuDelay equal to 1 the step is
                                // skipped and frame stays 0.
                                if (cur >= len) {
                                    lastStepFrame = 0;
                                    if (GameScreen.menuDelay != 1) {
                                        posX += (facing == 0) ? -10 : 10;
                                        frame = 73;
                                    }
                                    drawX=posX;
                                }
                            }
                        }

                        break;
                    case 2:
                        frame = 2;
                        break;
                    case 3:
                        frame = 1;
                        break;
                    case 4:
                        frame = 3;
                        break;
                    case 5:
                        // Frames 8 and 7 are both restarted when state 5 ends. With footTile 1,
                        // draw also mirrors the facing.
                        if (GameScreen.footTile == 1) {
                            frame = 8;
                            break;
                        } else {
                            frame = 7;
                        }
                        break;
                    case 6:
                        frame = 12;
                        break;
                    case 7:
                        frame = 9;
                        break;
                    case 8:
                        // Subphases 0 to 2 all use frame 11. Any other subPhase keeps the previous
                        // frame.
                        switch (subPhase) {
                            case 0:
                                frame = 11;
                                break;
                            case 1:
                                frame = 11;
                                break;
                            case 2:
                                frame = 11;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 11:
                        frame = 10;
                        break;

                    case 12:

                        // Outside a shuriken action, standing state 12 keeps whatever frame was
                        // set before.
                        switch (pendingAction) {
                            case 1:
                                frame = 4;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 13:

                        variant = 1;
                        frame = 16;
                        break;

                    case 14:
                        variant = 1;
                        frame = 14;
                        break;

                    case 15:
                        variant = 1;
                        frame = 24;
                        break;
                    case 16:
                    case 17:
                        variant = 1;
                        frame = 15;
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Draws the current frame. Level 8 uses drawY as a screen y with no camera step. Other levels
     * subtract LevelMap.cameraY from drawY and add offsets that depend on state and level. A
     * running turn draws first and returns early. Not every state draws anything: in level 8,
     * states 2 to 11 draw nothing, and a standing state missing from the switch draws nothing.
     */
    private void draw(Graphics g) {
        //draw digger

        if(GameScreen.levelIndex==8 ){
            int drawXt=drawX;
            // Left-facing sprites are moved 7 px left in level 8, except for the state 12 pose.
            if(facing==0 && state!=12)drawXt=drawX-7;
            switch (state) {
                case 0:
                    MainCanvas.drawAnimWithOffset(g, frame, variant, drawXt, drawY, 0, facing);
                    break;
                case 1:
                    MainCanvas.drawAnimEffect(g, frame, variant, drawXt, drawY, facing);
                    break;

                case 12:
                    MainCanvas.drawAnimEffect(g, frame, variant, drawXt, drawY, facing);

                    break;
                case 13:
                    MainCanvas.drawAnimWithOffset(g, frame, variant, drawXt, drawY+7, 0, facing);
                    break;
                case 14:

                    MainCanvas.drawAnimWithOffset(g, frame, variant, drawXt-4, drawY+6, 1, facing);
                    break;
                case 15:
                    int offsetX=0;
                    if(Actor.phase==0){
                        // When Actor.phase is 0 the state 15 pose is skipped on every fifth
                        // blinkTick, which makes it blink.
                        if ((blinkTick % 5 != 0)) {
                            offsetX = (facing == 0)? 7 : -4;
                            MainCanvas.drawAnimWithOffset(g, frame, variant, drawXt+offsetX, drawY+5, 0,facing);
                        }

                        blinkTick++;
                        if (blinkTick > 127) blinkTick = 0;
                    }else  if(Actor.phase==1){
                        offsetX = (facing == 0)? 7 : -4;
                        MainCanvas.drawAnimWithOffset(g, frame, variant, drawXt+offsetX, drawY+5, 0,facing);
                    }

                    break;
                case 16:

                    MainCanvas.drawAnimWithOffset(g, frame, variant, drawXt, drawY+13, 0, facing);

                    break;
                case 17:
                    MainCanvas.drawAnimEffect(g, frame, variant, drawXt, drawY+13, facing);
                    break;
                default:
                    break;

            }

        }else  if(GameScreen.levelIndex!=8){
            int yInc = drawY - LevelMap.cameraY;
            // In level 3, a character exactly 48 px above targetY is drawn 4 px lower.
            if (GameScreen.levelIndex == 3)
                if (posY == targetY-48) {
                    yInc+=4;
                }
            // Changes the position as well as the sprite: in state 9, posX and posY are put at
            // GameScreen's hook coordinates before drawing.
            if(state==9){
                posX = GameScreen.hookY;
                drawX=posX;
                posY = GameScreen.hookX;
                drawY=posY;
                yInc = drawY - LevelMap.cameraY;
            }
            if (!standing) {

                if (prevFacing != facing) {
                    // A running turn is drawn with the old facing, and 4 px to the right when the
                    // old facing was 0.
                    int bonusWidth = (prevFacing == 0) ?4 : 0;
                    MainCanvas.drawAnimEffect(g, frame, variant, drawX + bonusWidth, yInc + (bodyOffsetY), prevFacing);
                    return;
                }
                switch (state) {
                    case 0:
                        // Idle while not standing always shows frame 17 with variant 0, whatever
                        // chooseFrame picked, with offset argument 4.
                        frame = 17;
                        variant=0;
                        MainCanvas.drawAnimWithOffset(g, frame, variant, drawX + 0, yInc + (bodyOffsetY), 4,facing);
                        return;
                    case 3:
                    case 4: {
                        int padY=4;
                        if(GameScreen.levelIndex==1) padY=8;
                        MainCanvas.drawAnimEffect(g, frame, variant, drawX, yInc +(padY), facing);
                        return;
                    }
                    case 12: {
                        int pad = 0;
                        // Level 4 below y 592 and level 3 below y 560 get their own y rules.
                        // Otherwise pad changes only y, by +2 in level 1 and by -6 in level 6 at
                        // or under targetY, and bodyOffsetY is left out.
                        if(GameScreen.levelIndex==4 && posY>592){

                            MainCanvas.drawAnimEffect(g, frame, variant, drawX+pad, yInc-(bodyOffsetY)-7, facing);
                            return;
                        }else if(GameScreen.levelIndex==3 && posY>560){

                            MainCanvas.drawAnimEffect(g, frame, variant, drawX+pad, yInc+(bodyOffsetY)-7, facing);
                            return;
                        }else if(GameScreen.levelIndex==1){
                            pad=2;
                        }else if(GameScreen.levelIndex==6){
                            if(posY>=targetY){
                                pad=-6;
                            }
                        }
                        MainCanvas.drawAnimEffect(g, frame, variant, drawX+0, yInc+pad, facing);

                        return;
                    }
                    case 13:
                        MainCanvas.drawAnimWithOffset(g, frame, variant, drawX, yInc + (bodyOffsetY+2), 0,facing);
                        return;
                    case 14:
                        MainCanvas.drawAnimWithOffset(g, frame, variant, drawX, yInc + (bodyOffsetY), 1,facing);
                        return;
                    case 15:
                    case 18: {

                        int offsetX=0;
                        int offsetY=0;
                        // Only state 15 is shifted: 7 px right when facing left, 4 px left when
                        // facing right, and 2 px down. State 18 uses the plain position.
                        if(state==15){
                            offsetX = (facing == 0)? 7 : -4;
                            offsetY=2;
                        }
                        MainCanvas.drawAnimEffect(g, frame, variant, drawX+offsetX, yInc + (bodyOffsetY)+offsetY, facing);
                        return;
                    }
                    case 16:
                        MainCanvas.drawAnimWithOffset(g, frame, variant, drawX, yInc + (bodyOffsetY+7), 0,facing);
                        return;
                    case 17:
                        MainCanvas.drawAnimEffect(g, frame, variant, drawX, yInc + (bodyOffsetY+7), facing);
                        return;
                    default:
                        MainCanvas.drawAnimEffect(g, frame, variant, drawX, yInc + (bodyOffsetY), facing);
                        return;
                }

            }else if (standing) {
                // A standing turn always draws animation 6 with variant 0 and the old facing.
                if(prevFacing!=facing){
                    if(prevFacing==1){
                        MainCanvas.drawAnimEffect(g, 6, 0, drawX, yInc + (bodyOffsetY), (byte) 1);
                        return;
                    }
                    MainCanvas.drawAnimEffect(g, 6, 0, drawX, yInc + (bodyOffsetY), (byte) 0);
                    return;
                }
                switch (state) {
                    case 0:
                    case 9:
                    case 15: {
                        int padX=0;int padY=0;
                        if(facing== 0 && state==15) padX=7;
                        if(state==15) padY=3;
                        MainCanvas.drawAnimWithOffset(g, frame, variant, drawX+padX,  yInc + (bodyOffsetY)+padY, 0,facing);
                        return;
                    }
                    case 1:
                    case 2:
                    case 6:
                    case 7:
                    case 10:
                    case 11:
                    case 12: {
                        int pad=yInc + (bodyOffsetY);
                        // In level 4 a state 6 or 7 pose that has reached targetY is drawn on
                        // targetY's screen row, so it does not sink below it.
                        if(GameScreen.levelIndex==4 && posY>=targetY && (state==6 || state==7)){

                            pad=targetY-LevelMap.cameraY;
                        }
                        MainCanvas.drawAnimEffect(g, frame, variant, drawX, pad, facing);

                        return;
                    }
                    case 3:
                    case 4: {
                        // A landing pose is drawn 8 px lower in level 1 and 4 px lower elsewhere.
                        // Within 16 px of targetY, during the first three animation frames, levels
                        // 4 and 6 move it up by its distance to the targetY row. Example: targetY
                        // row 200 and pad 190 give 180. Level 3 puts it on that row.
                        int pad=yInc + ((GameScreen.levelIndex==1)? 8:4);
                        if(posY>=targetY-16) {
                            int cur= MainCanvas.anims[frame].currentFrame;
                            if(cur<3){
                                if(GameScreen.levelIndex==4 || GameScreen.levelIndex==6){
                                    pad-=MainCanvas.abs((targetY-LevelMap.cameraY)-(pad));
                                }else  if(GameScreen.levelIndex==3){
                                    pad=targetY-LevelMap.cameraY;
                                }
                            }
                        }
                        MainCanvas.drawAnimEffect(g, frame, variant, drawX, pad, facing);
                        return;
                    }
                    case 5:
                        if (GameScreen.footTile == 1) {
                            // footTile 1 draws this pose mirrored, with 1 - facing.
                            MainCanvas.drawAnimEffect(g, frame, variant, drawX, yInc + (bodyOffsetY), (byte) (1 - facing));
                            return;
                        }
                        MainCanvas.drawAnimEffect(g, frame, variant, drawX, yInc + (bodyOffsetY), facing);
                        return;
                    case 8:
                        switch (subPhase) {
                            case 0:
                            case 1:
                                MainCanvas.drawAnimWithOffset(g, frame, variant, drawX, yInc + (bodyOffsetY), 0,facing);
                                break;
                            case 2: {
                                // jumpFrame records animation 11's frame. bodyOffsetY is raised
                                // to 4 only for this draw on frame 1 and restored straight after.
                                jumpFrame = MainCanvas.anims[11].currentFrame;
                                int savedOffsetY = bodyOffsetY;
                                if (jumpFrame == 1) {
                                    bodyOffsetY = 4;
                                }
                                int pad=yInc + (bodyOffsetY);
                                if(GameScreen.levelIndex==4 && posY>=targetY){
                                    pad=targetY-LevelMap.cameraY;
                                }
                                MainCanvas.drawAnimEffect(g, frame, variant, drawX, pad, facing);
                                bodyOffsetY = savedOffsetY;
                                break;
                            }
                            default:
                                break;
                        }
                        return;
                    case 13:

                        // In level 5 with subState 9, the pose moves 3 px toward the facing side.
                        if(GameScreen.levelIndex==5 && subState==9) {
                            int offsetX= (facing == 0)? -3 : 3;
                            MainCanvas.drawAnimWithOffset(g, frame, variant, drawX+offsetX,  yInc + (bodyOffsetY+2), 0,facing);
                            return;
                        }
                        MainCanvas.drawAnimWithOffset(g, frame, variant, drawX, yInc + (bodyOffsetY+2), 0,facing);
                        break;
                    case 14:
                        MainCanvas.drawAnimWithOffset(g, frame, variant, drawX, yInc + (bodyOffsetY), 1,facing);
                        return;
                    case 16:
                        MainCanvas.drawAnimWithOffset(g, frame, variant, drawX, yInc + (bodyOffsetY+7), 0,facing);
                        return;
                    case 17:
                        MainCanvas.drawAnimEffect(g, frame, variant, drawX, yInc + (bodyOffsetY+7), facing);
                        return;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Tile 6 at the front edge restores 3 energy, capped at 15 (12 becomes 15, 13 and 14 become
     * 15). The tile is cleared, and the first healthPickupY entry within ±10 px of that y gets its
     * healthPickupTaken flag set.
     */
    private static void collectHealth() {

        // The checked point is posX + 25 facing right, using 25 rather than width, or posX + 8
        // facing left. Its y is one pixel below posY.
        int diggerCenterX;
        if(facing==1){
            diggerCenterX = posX + 25;
        }else{
            diggerCenterX = posX + 8;
        }
        int diggerCenterY = posY + 1;
        short checkTile = LevelMap.getTile(diggerCenterX, diggerCenterY);

        if (checkTile == 6) {

            if (energy <= 12) {
                energy += 3;
            } else if ((energy > 12) && (energy < 15)) {
                energy = 15;
            }
            LevelMap.setTile(diggerCenterX, diggerCenterY, 0);
            // Only the first healthPickupCount entries are checked, and the loop stops at the
            // first match.
            for (int i = 0; i < GameScreen.healthPickupCount; i++) {
                if ((diggerCenterY >= GameScreen.healthPickupY[i] - 10) && (diggerCenterY <= GameScreen.healthPickupY[i] + 10)) {
                    GameScreen.healthPickupTaken[i] = 1;
                    break;
                }
            }
        }
    }

    /**
     * Tile 7 one pixel below posY, at the front edge (posX+25 facing right, posX+8 facing left),
     * rebuilds the shuriken arrays. k is the run from the first slot still at life 1 to the end, plus
     * 5. With 5 slots and none at 1, k is 5. If slot 2 is at 1, k is 3+5 = 8. The old coordinates
     * are discarded.
     */
    private void collectShurikens() {
        int diggerCenterX;
        if(facing == 1){
            diggerCenterX = posX + 25;
        }else{
            diggerCenterX = posX + 8;
        }
        int diggerCenterY = posY + 1;
        int k = 0;
        short checkTile = LevelMap.getTile(diggerCenterX, diggerCenterY);
        if (checkTile == 7) {
            // The scan stops at the first slot whose life is 1, and every slot after it is counted
            // whatever its life. Lives [2,1,0,0,0] give i = 1, so k = 4 + 5 = 9.
            for (int i = 0; i < (shurikenLife.length); i++) {
                if (shurikenLife[i] == 1) {
                    k = (shurikenLife.length) - i;
                    break;
                }
            }
            k += 5;
            shurikenX = new int[k];
            shurikenY = new int[k];
            shurikenLife = new byte[k];
            // Every new slot starts at life 1. throwShuriken changes a slot to 2, so a later
            // pickup counts only from the first slot still at 1.
            for (int i = 0; i < (shurikenLife.length); i++){
                shurikenLife[i] = 1;
            }
            // shurikenCount back to 0 means no slot is used, which keeps updateAndDraw from finishing
            // the pending action until throwShuriken has filled all k slots.
            shurikenCount = 0;
            // The pickup point is recorded before the tile is cleared to 0, so the same tile
            // cannot be collected twice.
            GameScreen.takenPickupX = diggerCenterX;
            GameScreen.takenPickupY = diggerCenterY;
            LevelMap.setTile(diggerCenterX, diggerCenterY, 0);

            // Only the first pickup row within ±10 px of the pickup point is marked, and its index
            // goes to takenPickupIndex.
            for (int i = 0; i < GameScreen.shurikenPickupY.length; i++) {

                if ((diggerCenterY >= GameScreen.shurikenPickupY[i] - 10) && (diggerCenterY <= GameScreen.shurikenPickupY[i] + 10)) {
                    GameScreen.shurikenPickupTaken[i] = 1;
                    GameScreen.takenPickupIndex = i;
                    break;
                }
            }

        }
    }

    /**
     * Writes at shurikenCount and advances it. The caller must make sure shurikenCount is below the array
     * length; the only call here checks this.
     */
    private void throwShuriken() {

        shurikenRight = (facing != 0);
        // Spawns ahead of the front edge: posX + width facing right, which is 65 for posX 40 and
        // width 25, or posX - 15 facing left. The y is posY + 10.
        shurikenX[shurikenCount] = (facing == 0) ? (posX - 15) : posX + width;
        shurikenY[shurikenCount] = posY + 10;
        // Life 2 marks the slot as thrown, so the scan for life 1 in collectShurikens skips it.
        shurikenLife[shurikenCount] = 2;
        shurikenCount++;
        shurikenActive = true;
    }

    /**
     * Sends the character back to idle, state 0 with subState 0. Level 8 only clears locked and
     * restarts animations 19, 20, 65 and 74. Other levels also sync the draw position, apply a
     * pending flip and clear hook, platform and landing flags. They start the state timer, clear
     * subPhase, restart animation 18 and set lastStrikeFrame to -1.
     */
    final void resetState() {

        if (GameScreen.levelIndex == 8) {

            locked=false;
            MainCanvas.anims[19].start(0);
            MainCanvas.anims[20].start( 0);
            MainCanvas.anims[65].start(0);
            MainCanvas.anims[74].start(0);
            state = 0;
            subState=0;

        } else if(GameScreen.levelIndex != 8){

            drawY=posY;
            drawX=posX;
            // The flip is applied before prevFacing is copied, so the new facing does not start a
            // turn animation.
            if (flipPending) {

                flipPending = false;
                facing = (byte) (1 - facing);
            }
            GameScreen.hookEnemy = -1;

            GameScreen.platformHit=false;
            landed=false;
            prevFacing = facing;
            state = 0;
            subState=0;
            stateStart = System.currentTimeMillis();
            subPhase = 0;
            locked=false;
            MainCanvas.anims[18].start( 0);
            GameScreen.lastStrikeFrame=-1;

        }
    }

    /**
     * Moves the character by state, driven by how far the animation chosen by chooseFrame has
     * played. Most motion states copy posX from anchorX (and posY from anchorY plus the camera)
     * until the animation's last frame. At that point they settle on a final position and usually
     * call resetState. Early returns skip the rest of a branch once a state has ended.
     */
    private void updateMotion() {

        // frame was just set by chooseFrame, so these values describe the animation being drawn
        // this frame.
        byte frameInt = MainCanvas.anims[frame].currentFrame;
        int endFrame = MainCanvas.anims[frame].sequence.length - 1;

        if (GameScreen.levelIndex == 8) {

            switch (state) {

                case 0:
                    break;
                case 1:

                    // menuDelay 0 lets the level 8 walk go on. menuDelay 1 stops it at once, drawn
                    // 2 px to the left when flipped.
                    if(GameScreen.menuDelay==0){
                        if(facing == 1){
                            if(!flipped){
                                // In level 8 the walk stops 10 px short of Actor.posX.
                                // Example: enemy at 120 with width 25 stops at posX 85.
                                if(posX+width+10>=Actor.posX){
                                    posX=Actor.posX-width-10;
                                    drawX=posX;
                                    resetState();
                                    break;
                                }
                                posX=anchorX;
                                // At the end of each stride cycle the sprite is placed 4 px ahead
                                // and animation 65 restarts for the next stride.
                                if (frameInt >= endFrame) {
                                    drawX=posX + 4;
                                    MainCanvas.anims[65].start( 0);
                                }
                            }else  if(flipped){
                                if(posX<=targetX){
                                    drawX=posX = targetX;

                                    resetState();
                                    break;
                                }
                                posX=anchorX;
                                if (frameInt >= endFrame) {
                                    drawX=posX-4;
                                    MainCanvas.anims[74].start( 0);
                                }
                            }
                        }else if(facing == 0){
                            if(!flipped){
                                // Facing left and not flipped, the walk stops once posX is at 104
                                // or less.
                                if(posX<=104){
                                    drawX=posX;
                                    resetState();
                                    break;
                                }
                                posX=anchorX;
                                if (frameInt >= endFrame) {
                                    drawX=posX;
                                    MainCanvas.anims[65].start( 0);
                                }

                            }else  if(flipped){
                                if(posX>=targetX){
                                    drawX=posX=targetX;
                                    resetState();
                                    break;
                                }
                                posX=anchorX;
                                if (frameInt >= endFrame) {
                                    drawX=posX+4;
                                    MainCanvas.anims[74].start( 0);
                                }
                            }
                        }
                    }else if(GameScreen.menuDelay==1){
                        drawX=posX;
                        if(flipped) drawX=posX-2;
                        resetState();

                    }
                    break;
                case 12:
                    // Stays locked until the animation ends, then returns to idle at the current
                    // position.
                    locked=true;
                    if (frameInt >= endFrame) {
                        drawX=posX;
                        drawY=posY;
                        resetState();
                    }
                    break;
                case 13:
                    locked=true;
                    if(GameScreen.menuDelay==1){
                        resetState();
                    }

                    break;
                case 14:
                    state=14;
                    if (System.currentTimeMillis() - stateStart >= 500) {
                        resetState();
                    }
                    break;
                case 15:
                    state=15;

                    if(Actor.phase==0){
                        // While Actor.phase is 0 the character is held at targetX for the 500 ms
                        // pose.
                        posX=targetX;
                    }
                    if (System.currentTimeMillis() - stateStart >= 500) {
                        drawX=posX;
                        resetState();
                    }
                    break;
                case 16:
                    state=16;
                    if (System.currentTimeMillis() - stateStart >= 1500) {
                        frame=17;
                        variant=0;
                        drawX = posX;
                        resetState();
                    }
                    break;
                case 17:

                    // In level 8, state 17 follows the anchor. When the animation ends it stops
                    // the current sound before playing the lose sound and sets screenPhase to 3.
                    // It stays in state 17 and locked.
                    posX=anchorX;
                    posY=anchorY+LevelMap.cameraY;
                    if (frameInt >= endFrame) {
                        GameScreen.hitTaken=false;
                        locked=true;
                        MainCanvas.sound.stopSound();
                        MainCanvas.sound.playLose();
                        GameScreen.screenPhase=3;

                    }

                    break;
                default:
                    break;
            }
        } else if(GameScreen.levelIndex != 8){

            if (!standing) {
                if (prevFacing != facing) {
                    // A non-standing turn follows anchorX. When it ends, the character is put at
                    // altX, altY and becomes standing. prevFacing is not updated here.
                    posX = anchorX;
                    if (frameInt >= endFrame) {
                        standing = true;
                        posX = altX;
                        posY = altY;
                        drawX = posX;
                        drawY= posY;
                        return;
                    }
                } else {
                    switch (state) {
                        case 0:
                            drawX=posX;
                            drawY= posY;
                            return;
                        case 12:
                            if (frameInt >= endFrame) {
                                // The end of frame 22 clears enemyDisarmed.
                                if(frame==22) GameScreen.enemyDisarmed=false;
                                drawX = posX;
                                drawY= posY;
                                resetState();
                                return;
                            }
                            break;
                        case 13:
                            locked=true;
                            if(GameScreen.menuDelay==1){
                                resetState();
                                return;
                            }
                            break;
                        case 14:
                            state=14;
                            if (System.currentTimeMillis() - stateStart >= 500) {
                                resetState();
                                return;
                            }
                            break;
                        case 15:
                            state=15;
                            if (System.currentTimeMillis() - stateStart >= 500) {
                                resetState();
                                return;
                            }
                            break;
                        case 16:
                            state=16;
                            if (System.currentTimeMillis() - stateStart >= 500) {
                                frame=17;
                                variant=0;
                                drawX = posX;
                                drawY= posY;
                                resetState();
                                return;
                            }
                            break;
                        case 17:
                            // Unlike the standing version, this follows anchorX only, and posY is
                            // left as it was.
                            posX=anchorX;
                            if (frameInt >= endFrame) {
                                locked=true;
                                MainCanvas.sound.stopSound();
                                MainCanvas.sound.playLose();
                                GameScreen.screenPhase=3;
                                return;
                            }
                            break;
                        case 18:
                            if (frameInt >= endFrame) {
                                posX = altX;
                                posY = altY;

                                drawX = posX;
                                drawY= posY;

                                resetState();
                                return;
                            }
                            break;

                        default:
                            // When the move animation ends the character becomes standing and
                            // animation 18 restarts. posY goes to altY while posX keeps the anchor
                            // value. state is not reset here, so the standing branch picks up the
                            // same state on the next frame.
                            posX = anchorX;
                            if (frameInt >= endFrame) {
                                standing = true;
                                MainCanvas.anims[18].start( 0);
                                if(pendingReturn && facing==1){
                                    pendingReturn=false;
                                    posX -= 4;
                                }
                                posY = altY;
                                drawX = posX;
                                drawY= posY;
                                return;
                            }
                            break;
                    }
                }
            } else if (standing) {
                // Pickups are only tried below full energy, so a tile 6 met at 15 stays on the
                // map. collectShurikens runs on every standing frame.
                if (energy < 15) collectHealth();

                collectShurikens();
                if (prevFacing != facing) {
                    // A standing turn locks input and waits for animation 6 to end. It then moves
                    // the character 5 px toward the new facing: shift is 5 facing left, so posX
                    // goes down by 5.
                    locked=true;
                    byte frameMove = MainCanvas.anims[6].currentFrame;
                    int endFrameMO = MainCanvas.anims[6].sequence.length - 1;
                    if(state==9){
                        posX = GameScreen.hookY;
                        drawX=posX;
                        posY = GameScreen.hookX;
                        drawY=posY;
                    }else{
                        drawX = posX;
                    }
                    if (frameMove >= endFrameMO) {
                        int shift = (facing == 0) ? 5 : -5;

                        // On the hook the turn ends without resetState. posX is hookY minus shift,
                        // state stays 9, and locked is left true.
                        if(state==9){
                            landed=false;
                            posX =GameScreen.hookY;
                            posX = posX-shift;
                            drawX = posX;
                            drawY= posY = GameScreen.hookX;
                            prevFacing=facing;
                            state=9;
                        }else{

                            posX -= shift;
                            drawX = posX;
                            resetState();
                        }
                    }
                }else{
                    switch(state){
                        case 0:
                            drawX = posX;
                            drawY= posY;
                            return;

                        case 1: {
                            MainCanvas.anims[18].start( 0);
                            // Level 6 edge stop: when the probe tile is not 1 but the tile under
                            // the rear low point is 1, and the body is off targetY and inside the
                            // screen, posX snaps to the x origin of that tile.
                            if (GameScreen.levelIndex == 6 && posY != targetY && (rearX + 5 < 176) && (rearX > 0)) {
                                short tile = LevelMap.getTile(probeX, probeY + LevelMap.cameraY);
                                if ((tile != 1) && (LevelMap.getTile(lowerX, lowerY + LevelMap.cameraY) == 1)) {
                                    int[] target = GameScreen.map.tileOrigin(lowerX, lowerY + LevelMap.cameraY);
                                    drawX = posX = target[ 0];
                                    resetState();
                                    return;
                                }
                            }

                            int ab = MainCanvas.abs(posY - Enemies.yPos[GameScreen.activeEnemy]);
                            if (ab <= 16 && Enemies.state[GameScreen.activeEnemy] != 13) {

                                // offSet is the gap between the two front edges, with 25 taken as
                                // the enemy's width. A type 3 enemy allows 2 px, a mode 1 enemy 8
                                // px and any other 4 px. Example: facing right at posX 40 with
                                // width 25 and a mode 1 enemy at 70 gives a gap of 5, which is at
                                // most 8. The walk stops if the enemy faces the other way.
                                int offSet = (facing == 0) ? posX -(Enemies.xPos[GameScreen.activeEnemy] + 25) : (Enemies.xPos[GameScreen.activeEnemy]) - (posX + width);

                                int limit=0;
                                if (Enemies.mode[GameScreen.activeEnemy] == 1) {
                                    if(Enemies.type[GameScreen.activeEnemy] ==3){
                                        limit=2;
                                    }else{
                                        limit=8;
                                    }
                                } else {
                                    if(Enemies.type[GameScreen.activeEnemy] ==3){
                                        limit=2;
                                    }else{
                                        limit=4;
                                    }

                                }
                                if(offSet<= limit){
                                    if(facing != Enemies.facing[GameScreen.activeEnemy]){
                                        resetState();
                                        return;
                                    }
                                }

                            }

                            if(GameScreen.levelIndex==5){
                                short tile = LevelMap.getTile(bodyX + 5, headY + LevelMap.cameraY);
                                short tile2 = LevelMap.getTile(rearX + 5, rearY + LevelMap.cameraY);
                                if ((tile == 5) || (tile2 == 5)) {
                                    int[] target = GameScreen.map.tileOrigin(bodyX + 5, headY + LevelMap.cameraY);
                                    // Tile 5 at either front point stops the walk 16 px clear of
                                    // the tile origin found at the body point. Facing left gives
                                    // origin + 16, and facing right gives origin - 30, so an
                                    // origin at 96 gives 66.
                                    posX = (facing == 0) ? (target[0] + 16) : (target[0] - 16 - 14);
                                    drawX=posX;
                                    resetState();
                                    return;
                                }
                                if(tile2 == 11){
                                    resetState();
                                    return;
                                }
                            }
                            if((GameScreen.levelIndex==7)){
                                short tile2 = LevelMap.getTile(rearX + 5, rearY + LevelMap.cameraY);
                                if(tile2 == 11){
                                    resetState();
                                    return;
                                }
                            }
                            if (frame == 0) {
                                // If the anchor leaves 0..maxX mid-stride, the stride restarts,
                                // the anchor is clamped to 0 or 176 - width, and the walk ends.
                                if(frameInt <endFrame && (anchorX <0 || anchorX>maxX )){
                                    MainCanvas.anims[0].start( 0);
                                    anchorX = (anchorX>maxX)?176-width:0;
                                    drawX=anchorX;
                                    resetState();
                                    return;
                                }else{
                                    posX=anchorX;
                                }
                                // At the end of frame 0's animation both stride animations
                                // restart. chooseFrame then moves the walk onto frame 73.
                                // menuDelay 1 ends the walk here.
                                if (frameInt >= endFrame) {
                                    if (!(anchorX <0 || anchorX>maxX)) drawX=posX;
                                    MainCanvas.anims[0].start( 0);
                                    MainCanvas.anims[73].start(0);
                                    if(GameScreen.menuDelay==1){
                                        resetState();
                                        return;
                                    }

                                }
                                break;
                            } else if (frame == 73) {
                                // Each new frame of animation 73 moves the body once by
                                // scrollSteps[cur]; lastStepFrame stops the same frame from being
                                // applied twice. Over frames 1 to 5 that is 1+4+4+13+2 = 24 px,
                                // plus 10 px when the cycle ends.
                                int cur = MainCanvas.anims[73].currentFrame;
                                if(cur!=lastStepFrame ){
                                    lastStepFrame=cur;
                                    drawX= posX = (facing==0)?posX-scrollSteps[cur]:posX+scrollSteps[cur];
                                }

                                // A finished cycle restarts animation 73 and keeps state 1.
                                // chooseFrame keeps frame 73, so the walk loops on it until
                                // menuDelay 1 or a stop rule ends it.
                                if (cur >= 5 && MainCanvas.anims[73].isFinished()) {

                                    if (!(anchorX <0 || anchorX>maxX )){
                                        posX =(facing == 0) ? posX- 10: posX +10;
                                        drawX=posX;
                                    }
                                    MainCanvas.anims[73].start( 0);
                                    return;
                                }else if(GameScreen.menuDelay==1){
                                    MainCanvas.anims[73].start( 0);
                                    drawX=posX;
                                    resetState();
                                    return;
                                }
                            }
                            break;
                        }
                        case 2:
                            // States 2 to 4 follow the anchor on both axes. When the animation
                            // ends, posY becomes goalY and the animation for the pose is restarted
                            // for next time: 2 for state 2, 1 for state 3, 3 for state 4.
                            posX=anchorX;
                            posY=anchorY+LevelMap.cameraY;
                            if (frameInt >= endFrame) {
                                if (!(anchorX <0 || anchorX>maxX )) drawX=posX;
                                drawY=posY =  goalY;

                                MainCanvas.anims[2].start( 0);
                                resetState();
                                return;
                            }
                            break;

                        case 3:
                            posX=anchorX;
                            posY=anchorY+LevelMap.cameraY;
                            if (frameInt >= endFrame) {
                                MainCanvas.anims[1].start( 0);
                                if (anchorX <0 || anchorX>maxX ){
                                    anchorX = (anchorX>maxX)?176-width:0;
                                    posX=drawX=anchorX;
                                }
                                if (!(anchorX <0 || anchorX>maxX )) drawX=posX;
                                drawY= posY =  goalY;
                                resetState();
                                return;
                            }
                            break;

                        case 4:
                            posX=anchorX;
                            posY=anchorY+LevelMap.cameraY;
                            if (frameInt >= endFrame) {
                                if (anchorX <0 || anchorX>maxX ){
                                    anchorX = (anchorX>maxX)?176-width:0;
                                    posX=drawX=anchorX;
                                }
                                if (!(anchorX <0 || anchorX>maxX )) drawX=posX;
                                drawY= posY =  goalY;
                                MainCanvas.anims[3].start( 0);
                                resetState();
                                return;
                            }
                            break;
                        case 5:

                            // During frames 38 to 42 posX stops following the anchor and holds its
                            // last value.
                            if (!(frameInt >= 38 && frameInt <= 42 )) posX=anchorX;
                            posY=anchorY+LevelMap.cameraY;
                            if (frameInt >= endFrame) {
                                if (anchorX <0 || anchorX>maxX ){
                                    anchorX = (anchorX>maxX)?176-width:0;
                                    posX=drawX=anchorX;
                                }
                                if (!(anchorX <0 || anchorX>maxX )) drawX=posX;
                                drawY= posY =  goalY;
                                MainCanvas.anims[7].start( 0);
                                MainCanvas.anims[8].start( 0);
                                resetState();
                                return;
                            }
                            break;
                        case 6:
                        case 7:
                            posX=anchorX;
                            // posY follows the anchor only while above goalY and never goes past
                            // it. Example: goalY 560 with anchorY + cameraY at 570 gives 560.
                            if(posY<goalY) posY=anchorY+LevelMap.cameraY;
                            if(posY >=goalY) posY=goalY;

                            if (frameInt >= endFrame) {
                                if (!(anchorX <0 || anchorX>maxX )) drawX=posX;
                                drawY=posY =  goalY;
                                if(state==6)
                                    MainCanvas.anims[12].start( 0);
                                else
                                    MainCanvas.anims[9].start( 0);
                                resetState();
                                return;
                            }
                            break;
                        case 8:
                            locked=true;
                            switch (subPhase) {
                                case 0:
                                    // The step runs once and only with posX strictly inside
                                    // 0..maxX: 16 px forward, or 9 px back while
                                    // GameScreen.attacking. Otherwise subPhase stays 0 and the
                                    // step is tried again on the next frame.
                                    if((posX>0) &&(posX<maxX)){
                                        if (!GameScreen.attacking) {
                                            if (facing == 0) {
                                                posX -=16;
                                            } else if (facing == 1) {
                                                posX += 16;
                                            }
                                            drawX=posX;

                                        }else{
                                            if (facing == 0) {
                                                posX +=9;
                                            } else if (facing == 1) {
                                                posX -= 9;
                                            }
                                            drawX=posX;
                                        }
                                        subPhase++;
                                    }
                                    break;
                                case 1:
                                    // In level 5 with goalY in 140..176 the character drops 48 px
                                    // at once and the landing animation starts.
                                    if(GameScreen.levelIndex==5 && (goalY>=140 &&goalY<=176)){

                                        posY=posY+48;
                                        MainCanvas.anims[11].start(1);
                                        subPhase++;
                                        break;
                                    }else if(GameScreen.levelIndex==5 && (goalY>=140 &&goalY<=176)){
                                        break;
                                    }
                                    // Falls 16 px per frame over tiles other than 1. When the
                                    // probe meets tile 1 exactly 16 px above targetY, posY snaps
                                    // to it. Example: targetY 608 and posY 576 go to 592, then to
                                    // 608 once the probe reads 1.
                                    if ((probeTile != 1) && (posY < targetY)) {
                                        posY+=16;
                                    } else if ((probeTile == 1) && (targetY - posY == 16)) {
                                        posY = targetY;
                                    } else if ((posY <= targetY)) {
                                        MainCanvas.anims[11].start( 1);
                                        subPhase++;
                                    }
                                    // When moveStartY equals targetY during an attack, posY snaps
                                    // to it and the next subphase starts.
                                    if (GameScreen.moveStartY == targetY && GameScreen.attacking) {
                                        posY= GameScreen.moveStartY;
                                        subPhase++;
                                    }
                                    drawX=posX;
                                    drawY=posY;
                                    break;
                                case 2:
                                    if (GameScreen.attacking) {
                                        GameScreen.attacking = false;
                                        posY = GameScreen.moveStartY;
                                    }

                                    // A landing that ends more than 48 px from goalY, or with no
                                    // energy, kills the character once animation frame 2 is
                                    // reached. Example: goalY 560 and posY 624 give a distance of
                                    // 64, so it goes to state 17 with animation 15.
                                    if ((MainCanvas.abs(goalY - posY)>48 || energy<=0) && frameInt>=2) {
                                        energy=0;
                                        MainCanvas.anims[15].start( 0);
                                        state=17;
                                        locked=true;
                                        return;

                                    }else{

                                        if (frameInt >= endFrame) {

                                            // frame is set to 0 before resetState so the next
                                            // chooseFrame starts from the idle frame.
                                            frame=0;
                                            drawX = posX;
                                            drawY= posY;
                                            resetState();
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }

                            return;
                        case 9:
                            drawX = posX = GameScreen.hookY;
                            drawY=posY  = GameScreen.hookX;
                            return;
                        case 10:
                            posX=anchorX;
                            posY=resetY;

                            if (frameInt >= endFrame) {
                                // The first end replays animation 0 and keeps state 10. The next
                                // end puts posY at resetY and returns to idle.
                                if (retries < 1) {
                                    if (!(anchorX <0 || anchorX>maxX )) drawX=posX;
                                    MainCanvas.anims[0].start( 0);
                                    retries++;

                                    return;
                                } else if ( retries >= 1) {
                                    if (!(anchorX <0 || anchorX>maxX )) drawX=posX;
                                    drawY=posY=resetY;
                                    MainCanvas.anims[0].start( 0);

                                    resetState();
                                    return;
                                }
                            }

                            break;
                        case 11:
                            // While the animation plays posX follows the anchor. When it ends the
                            // character goes to the hook coordinates in state 9 and is unlocked.
                            if (frameInt >= endFrame) {
                                drawX = posX = GameScreen.hookY;
                                drawY = posY = GameScreen.hookX;
                                state=9;
                                locked=false;
                                return;
                            }
                            posX=anchorX;
                            return;
                        case 12:
                            switch (pendingAction) {
                                case 1:
                                    // When the throw animation finishes, subState 9 returns to the
                                    // hook. Otherwise posX goes to one pixel behind altX, altX - 1
                                    // facing right or altX + 1 facing left, and the character goes
                                    // idle. With subState 9 the character stays pinned to the hook
                                    // while the animation runs.
                                    if (MainCanvas.anims[4].isFinished()) {
                                        if (subState==9  ) {

                                            drawX = posX = GameScreen.hookY;
                                            drawY = posY = GameScreen.hookX;
                                            GameScreen.bonusFlag = false;
                                            state=9;
                                            subState=0;
                                        }else{
                                            posX = (facing==1)?altX-1:altX+1;
                                            resetState();
                                        }
                                        shurikenThrown=false;
                                    } else if ((!MainCanvas.anims[4].isFinished()) && subState==9) {

                                        drawX = posX = GameScreen.hookY;
                                        drawY = posY = GameScreen.hookX;
                                    }
                                    // One shuriken per action. It fires on frame 5 of animation
                                    // 4, and shurikenThrown stops a repeat while that frame is held.
                                    // shurikenThrown is cleared when animation 4 finishes.
                                    if ((MainCanvas.anims[4].currentFrame == 5) && !shurikenThrown && shurikenCount < shurikenLife.length) {
                                        // The check on shurikenCount keeps throwShuriken from
                                        // writing past the arrays. It runs after the finish check,
                                        // so a throw can still happen on the same frame.
                                        MainCanvas.anims[5].start( 0);
                                        throwShuriken();
                                        shurikenThrown = true;
                                    }
                                    break;

                                default:
                                    break;
                            }
                            return;
                        case 13:
                            locked=true;
                            // With subState 9 the character stays on the hook for the whole pose.
                            // menuDelay 1 ends it, back to the hook or to idle.
                            if(subState==9){
                                drawX = posX = GameScreen.hookY;
                                drawY = posY = GameScreen.hookX;
                            }

                            if(GameScreen.menuDelay==1){
                                if(subState==9){
                                    drawX = posX =GameScreen.hookY;
                                    drawY = posY  = GameScreen.hookX;
                                    GameScreen.bonusFlag = false;
                                    state=9;
                                    subState=0;
                                    return;
                                }
                                resetState();
                                return;
                            }
                            break;
                        case 14:
                            state=14;
                            if (System.currentTimeMillis() - stateStart >= 500) {
                                resetState();
                                return;
                            }
                            break;
                        // Ending a timed pose clears hitTaken. With subState 9 it returns to the
                        // hook instead of idle.
                        case 15:
                            state=15;
                            if (System.currentTimeMillis() - stateStart >=500) {
                                GameScreen.hitTaken=false;
                                if(subState==9){
                                    drawX = posX = GameScreen.hookY;
                                    drawY = posY  = GameScreen.hookX;
                                    GameScreen.bonusFlag = false;
                                    state=9;
                                    subState=0;
                                    return;
                                }
                                resetState();
                                return;
                            }
                            break;
                        case 16:
                            state=16;
                            if (System.currentTimeMillis() - stateStart >= 500) {
                                GameScreen.hitTaken=false;
                                if(subState==9){
                                    drawX = posX = GameScreen.hookY;
                                    drawY = posY  = GameScreen.hookX;
                                    GameScreen.bonusFlag = false;
                                    state=9;
                                    subState=0;
                                    return;
                                }
                                // frame and variant go back to 0 before resetState so the idle
                                // pose starts from frame 0.
                                frame=0;
                                variant=0;
                                drawX = posX;
                                drawY= posY;
                                resetState();
                            }
                            break;
                        case 17:
                            posX=anchorX;
                            // Follows the anchor on both axes until the death animation ends. It
                            // then stays locked in state 17 while GameScreen.screenPhase is set to
                            // 3.
                            posY=anchorY+LevelMap.cameraY;
                            if (frameInt >= endFrame) {

                                GameScreen.hitTaken=false;
                                locked=true;
                                MainCanvas.sound.stopSound();
                                MainCanvas.sound.playLose();
                                GameScreen.screenPhase=3;
                                return;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Returns posY minus a pad chosen by level and stores it in yOffset. Falling and dropping
     * states 6, 7 and 8 use the second table. Example: level 3 in state 0 at posY 607 gives 607 -
     * 100 = 507, and in state 8 gives 607 - 80 = 527. Levels without a case keep 111 or 97.
     */
    public final int getYOffset() {

        int pad=0;
        int levelId=GameScreen.levelIndex;

        if (state != 8 && state != 6 && state != 7) {
            pad=111;
            switch(levelId){
                case 1:pad = 111;
                    break;
                case 2: pad = 114;
                    break;
                case 3: pad = 100;
                    break;
                case 4: pad = 100;
                    break;
                case 5: pad = 100;
                    break;
                default:
                    break;
            }
        } else {
            pad=97;
            switch(levelId){
                case 1: pad = 97;
                    break;
                case 2: pad = 114;
                    break;
                case 3: pad = 80;
                    break;
                case 4: pad = 80;
                    break;
                case 5: pad = 100;
                    break;
                default:
                    break;
            }
        }
        // store y offset
        yOffset = posY - pad;

        return yOffset;
    }

}
