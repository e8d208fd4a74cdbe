import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

/**
 * Paints one frame of the fight and also advances the fight rules, so skipping a paint call pauses
 * hits, timers and the fence bounce.
 */
public final class GameScreen {
    static byte stage;
    static int score;
    int timeLeft;
    long startTime;
    Digger player;
    Actor effects;
    public static byte difficulty2;
    static int difficulty;
    static int[] blockY;
    long[] timestamps;
    byte[] animFrames;
    byte[] animStep;
    int[] animOffsetY;
    int bumpCount;
    int hintBlinkTick;
    int lifeBlinkTick;
    int lifeBlinkCount;
    int timeTick;
    static boolean bounceDone;
    boolean awaitingInput;
    byte lastState;
    int hintBlinkCount;
    static byte deaths;

    private void paintScene(Graphics g) {
        // Later draws narrow the clip, so each frame starts from the full 176x208 screen.
        g.setClip(0, 0, 176, 208);
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);

        // backdrop: right half as is, left half mirrored
        g.drawImage(MainCanvas.backdropImage, 88, 33, Graphics.TOP | Graphics.LEFT);
        dg.drawImage(MainCanvas.backdropImage, 0, 33, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);

        // whichever is drawn last ends up on top
        if (!(Digger.state == 12 || effects.state == 9)) {
            player.updateAndDraw(g);
            // The clip is reset between the two actors so the second one is not cut by a clip the
            // first may have left behind.
            g.setClip(0, 0, 176, 208);
            effects.render(g);
        } else if (Digger.state == 12 || effects.state == 9) {
            effects.render(g);
            g.setClip(0, 0, 176, 208);
            player.updateAndDraw(g);
        }

        if (Actor.phase == 0) {
            // hits land only on certain frames of the enemy's attack animations
            if (Digger.facing == 1 && ((effects.state == 2) && (
                    (effects.anim == 68 && (effects.animFrame == 2 || effects.animFrame == 3)) ||
                            (effects.anim == 69 && (effects.animFrame == 2 || effects.animFrame == 3 || effects.animFrame == 9 || effects.animFrame == 10)) ||
                            (effects.anim == 70 && (effects.animFrame == 1 || effects.animFrame == 2 || effects.animFrame == 7 || effects.animFrame == 8 || effects.animFrame == 18 || effects.animFrame == 19))))) {
                // Only a digger away from its target and not already in reaction state 15 is hit,
                // so one attack frame cannot stack reactions.
                if (Digger.posX != Digger.targetX && Digger.state != 15) {
                    applyHit();
                }
                // The awaitingInput check stops the same attack from pushing the enemy down again
                // until effect 75 reaches frame 2.
                if (effects.level > effects.minX && Digger.posX == Digger.targetX && Digger.state == 12 && !awaitingInput) {
                    applyPenalty();
                }
            } else if (Digger.facing == 0 && (effects.state == 2 && effects.anim == 70 && (effects.animFrame >= 11 && effects.animFrame <= 12 || effects.animFrame >= 15 && effects.animFrame <= 16))) {
                if (Digger.posX != Digger.targetX && Digger.state != 15) {
                    applyHit();
                }
                if (effects.level > effects.minX && Digger.posX == Digger.targetX && Digger.state == 12 && !awaitingInput) {
                    applyPenalty();
                }
            }

            if (awaitingInput) {
                if (MainCanvas.anims[75].frame >= 2) {
                    awaitingInput = false;
                }
                if (Digger.facing == 1) {
                    MainCanvas.drawAnimEffect(g, 75, 0, 16, 112, (byte) 0);
                } else if (Digger.facing == 0) {
                    MainCanvas.drawAnimEffect(g, 75, 0, 140, 112, (byte) 1);
                }
            }

            // the enemy has been pushed down to its minimum: switch to the next phase
            if (effects.state != 3 && effects.level == effects.minX) {
                // The frame window the enemy was caught in picks which knockdown animation plays
                // and sets effects.alt to match.
                if (effects.anim == 70 && (effects.animFrame >= 11 && effects.animFrame <= 12 || effects.animFrame >= 15 && effects.animFrame <= 16)) {
                    MainCanvas.anims[79].start(0);
                    effects.alt = true;
                } else {
                    MainCanvas.anims[76].start(0);
                    effects.alt = false;
                }
                effects.state = 3;
                Digger.locked = true;
                // Phase 1 starts here and is never left from within this class.
                Actor.phase = 1;
            }
        } else if (Actor.phase == 1) {
            if (effects.direction == 0 && Actor.posX <= effects.stopX && Digger.facing == 1) {
                if (Digger.state == 12 && (effects.state != 8 && effects.state != 7 || effects.state == 5 && (effects.anim == 81 || effects.anim == 82 || effects.anim == 83) && effects.animFrame != 2)) {
                    byte aframe = MainCanvas.anims[Digger.frame].frame;
                    // On CLDC 1.1 only frame 7 of swing 19 counts; otherwise frames 3 and 7 both
                    // count, so one swing can remove two levels.
                    if (MainCanvas.isCldc11) {
                        if ((Digger.frame == 19 && aframe == 7) || (Digger.frame == 20 && aframe == 10)) {
                            // A level still above zero gives a stagger (state 8). Reaching zero
                            // gives the defeat animation, 5000 points and state 9, which also
                            // makes the enemy draw first.
                            effects.level--;
                            if (effects.level > 0) {
                                effects.counter++;
                                effects.anim = 85;
                                MainCanvas.anims[85].start(0);
                                effects.state = 8;
                            } else if (effects.level <= 0) {
                                effects.anim = 88;
                                MainCanvas.anims[88].start(0);
                                score += 5000;
                                effects.state = 9;
                            }
                        }
                    } else {
                        if ((Digger.frame == 19 && (aframe == 3 || aframe == 7)) || (Digger.frame == 20 && aframe == 10)) {
                            effects.level--;
                            if (effects.level > 0) {
                                effects.counter++;
                                effects.anim = 85;
                                MainCanvas.anims[85].start(0);
                                effects.state = 8;
                            } else if (effects.level <= 0) {
                                effects.anim = 88;
                                MainCanvas.anims[88].start(0);
                                score += 5000;
                                effects.state = 9;
                            }
                        }
                    }
                }
                if (Digger.energy > 0 && (effects.state == 5 && ((effects.anim == 81 || effects.anim == 82 || effects.anim == 83) && effects.animFrame == 2 || (effects.anim == 84 && (effects.animFrame == 2 || effects.animFrame == 6)))) && Digger.state != 15 && Digger.state != 16 && (effects.anim != 83 && Digger.state != 13 || effects.anim == 83)) {
                    // every second bite costs one energy point
                    bumpCount = bumpCount + 1;
                    if (bumpCount >= 2) {
                        Digger.energy--;
                        bumpCount = 0;
                    }
                    // three reactions of one kind, then one of the other
                    if (player.idleTicks < 3) {
                        Digger.state = 15;
                        player.idleTicks++;
                    } else {
                        player.idleTicks = 0;
                        Digger.state = 16;
                    }
                    Digger.stateStart = System.currentTimeMillis();
                    Digger.locked = true;
                }
            }
        }

        // side pillars, the right one mirrored
        int width = MainCanvas.pillarImage.getWidth();
        g.drawImage(MainCanvas.pillarImage, 1, animOffsetY[0], Graphics.TOP | Graphics.LEFT);
        dg.drawImage(MainCanvas.pillarImage, 176 - width - 1, animOffsetY[0], Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);

        // fence bounce
        if (!bounceDone && Actor.phase == 0) {
            // One bounce step per 150 ms, moving 5 px.
            if ((System.currentTimeMillis() - timestamps[0]) >= 150L) {
                timestamps[0] = System.currentTimeMillis();
                if (animFrames[0] == 2) {
                    // A step value of 2 marks the first tick of a leg, which only arms the leg and
                    // holds the pillars still for one tick.
                    if (animStep[0] == 2) {
                        animStep[0] = 1;
                    } else if (animStep[0] == 1 && animOffsetY[0] < 22) {
                        animOffsetY[0] += 5;
                    }
                    if (animOffsetY[0] >= 22) {
                        animFrames[0] = 1;
                        animStep[0] = 2;
                        timestamps[0] = System.currentTimeMillis();
                    }
                } else if (animFrames[0] == 1) {
                    if (animStep[0] == 2) {
                        animStep[0] = 1;
                        // at the turning point, a digger standing at or past its target takes damage
                        if ((Digger.facing == 0 && Digger.posX >= Digger.targetX) || (Digger.facing == 1 && Digger.posX <= Digger.targetX)) {
                            Digger.energy -= 2;
                            Digger.state = 14;
                            Digger.stateStart = System.currentTimeMillis();
                            Digger.locked = true;
                        }
                    } else if (animStep[0] == 1 && animOffsetY[0] > blockY[0]) {
                        animOffsetY[0] -= 5;
                    }
                    // Enemy movement starts only if the upward 5 px steps land exactly on offset
                    // 0.
                    if (animOffsetY[0] == 0) {
                        effects.running = true; // enable enemy movement
                    }
                    // The offset is clamped to blockY[0], and bounceDone keeps the bounce from
                    // ever running again.
                    if (animOffsetY[0] <= blockY[0]) {
                        animOffsetY[0] = blockY[0];
                        animFrames[0] = 2;
                        animStep[0] = 2;
                        bounceDone = true;
                    }
                }
            }
        }

        g.setClip(0, 0, 176, 208);
        // draw top and bottom black bars
        g.setColor(0);
        // The two 45 px bars cover rows 0–44 and 163–207, leaving the play area between them.
        g.fillRect(0, 0, 176, 45);
        g.fillRect(0, 163, 176, 45);

        paintHud(g);
        g.setClip(141, 149 + 14, 35, 36);
        g.drawImage(MainCanvas.barImage, 51, 163, Graphics.TOP | Graphics.LEFT);

        g.setClip(51, 163 + 13, 90, 13);
        g.drawImage(MainCanvas.barImage, 51, 163, Graphics.TOP | Graphics.LEFT);

        // enemy level bar
        int filledWidth = effects.level * 3;
        int emptyWidth = (effects.baseX - effects.level) * 3;
        int barX = 176 - (115 - emptyWidth);
        g.setClip(barX, 149 + 29, filledWidth, 9);
        g.drawImage(MainCanvas.barImage, barX - emptyWidth, 151, Graphics.TOP | Graphics.LEFT);
    }

    private void applyPenalty() {
        byte aframe = MainCanvas.anims[Digger.frame].frame;
        // Only frames 3–7 of swing 19 or frames 6–10 of swing 20 count.
        if ((Digger.frame == 19 && aframe >= 3 && aframe <= 7) || (Digger.frame == 20 && aframe >= 6 && aframe <= 10)) {
            effects.level--;
            MainCanvas.anims[75].start(0);
            awaitingInput = true;
        }
    }

    /**
     * Damage grows with reach in 8 px bands: 25–32 costs 1 point and above 56 costs 5. For
     * example, facing 1 with posX 30 and width 10 gives reach 34, which costs 2.
     */
    private void applyHit() {
        // compute reach distance
        int reach = 0;
        if (Digger.facing == 1) {
            reach = Digger.posX + Digger.width - 6;
        } else if (Digger.facing == 0) {
            // Facing 0 measures the same distance from the right edge at 176.
            reach = (176 - (Digger.posX + Digger.width)) + 6;
        }
        // Below 25 there is no damage and no state change.
        if (reach >= 25) {
            if (reach >= 25 && reach <= 32) {
                Digger.energy--;
            } else if (reach > 32 && reach <= 40) {
                Digger.energy -= 2;
            } else if (reach > 40 && reach <= 48) {
                Digger.energy -= 3;
            } else if (reach > 48 && reach <= 56) {
                Digger.energy -= 4;
            } else if (reach > 56) {
                Digger.energy -= 5;
            }
            Digger.stateStart = System.currentTimeMillis();
            Digger.state = 15;
            player.blinkTick = 0;
            Digger.locked = true;
        }
    }

    private void paintHud(Graphics g) {
        g.setClip(0, 0, 79, 30);
        g.drawImage(MainCanvas.hudImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // energy bar
        g.setClip(28, 6, Digger.energy * 3, 4);
        g.drawImage(MainCanvas.hudImage, -64, -14, Graphics.TOP | Graphics.LEFT);

        // A new pending action restarts its hint blink.
        if (player.pendingAction != lastState) {
            lastState = player.pendingAction;
            hintBlinkTick = 0;
            hintBlinkCount = 0;
        }
        // The hint shows during ticks 0–9 of each 20-tick cycle. After four cycles the tick stays
        // at 0, so the hint stays visible.
        if (hintBlinkTick < 10) {
            if (player.pendingAction == 0) {
                g.setClip(20, 3, 54, 11);
                g.drawImage(MainCanvas.hudImage, -63, -14 - 7, Graphics.TOP | Graphics.LEFT);
            } else if (player.pendingAction == 1) {
                g.setClip(20, 14, 11, 11);
                g.drawImage(MainCanvas.hudImage, -76, 14, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (hintBlinkCount < 4 && difficulty2 == 1) {
            // The tick advances only while difficulty2 is 1. Each wrap past 19 counts one blink.
            hintBlinkTick = ++hintBlinkTick < 20 ? hintBlinkTick : 0;
            if (hintBlinkTick == 0) {
                hintBlinkCount++;
            }
        }
        // Life icons blink only from five deaths on, for four cycles, then stay shown.
        if (deaths >= 5 && lifeBlinkCount < 4 && difficulty2 == 1) {
            lifeBlinkTick = ++lifeBlinkTick < 20 ? lifeBlinkTick : 0;
            if (lifeBlinkTick == 0) {
                lifeBlinkCount++;
            }
        }

        // one icon per count, up to five; all five blink
        if ((deaths < 5 || (deaths >= 5 && lifeBlinkTick < 10)) && deaths > 0) {
            g.setClip(0, 22, 9, 8);
            g.drawImage(MainCanvas.hudImage, -107, 22, Graphics.TOP | Graphics.LEFT);
            if (deaths > 1) {
                g.setClip(6, 18, 11, 9);
                g.drawImage(MainCanvas.hudImage, -112, 18, Graphics.TOP | Graphics.LEFT);
                if (deaths > 2) {
                    g.setClip(10, 11, 11, 10);
                    g.drawImage(MainCanvas.hudImage, -107, 2, Graphics.TOP | Graphics.LEFT);
                    if (deaths > 3) {
                        g.setClip(11, 2, 9, 10);
                        g.drawImage(MainCanvas.hudImage, -96, -8, Graphics.TOP | Graphics.LEFT);
                        if (deaths > 4) {
                            g.setClip(5, 0, 13, 6);
                            g.drawImage(MainCanvas.hudImage, -88, -13, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            }
        }

        drawDigits("" + (player.dustLife.length - player.dustCount), 21 + 16, 15, g);
        // Difficulty 8 has no countdown.
        if (difficulty != 8) {
            if ((System.currentTimeMillis() - startTime) >= 1000L && difficulty2 == 1) {
                startTime = System.currentTimeMillis();
                timeLeft--;
            }
            // Running out of time plays the lose sound and switches difficulty2 to 3, which also
            // stops the countdown and the blinks.
            if (timeLeft <= 0) {
                MainCanvas.sound.playLose();
                difficulty2 = 3;
            }
            g.setColor(67, 65, 65);
            g.fillRoundRect(76, 0, 27, 17, 4, 4);
            g.setColor(0);
            g.drawRoundRect(76, 0, 27, 17, 4, 4);
            // Pads the time to three digits, so 7 becomes "007" and 42 becomes "042".
            String prefix = "";
            if (timeLeft < 10) {
                prefix = "00";
            } else if (timeLeft > 9 && timeLeft < 100) {
                prefix = "0";
            } else if (timeLeft > 99) {
                prefix = "";
            }
            // below ten seconds the timer blinks
            if (++timeTick % 5 != 0 && timeTick < 128 && timeLeft < 10 || timeLeft >= 10) {
                drawDigits(prefix + timeLeft, 77, 5, g);
            }
            if (timeTick >= 128) {
                timeTick = 0;
            }
        }
        // Leaves the full-screen clip for whatever draws next.
        g.setClip(0, 0, 176, 208);
    }
}
