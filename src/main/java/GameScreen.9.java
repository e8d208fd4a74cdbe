import javax.microedition.lcdui.Image;

public final class GameScreen {
    static byte phase;
    static int score;
    static int countdown;
    static int killCount;
    long startTime;
    Digger player;
    Enemies enemies;
    Actor effects;
    static LevelMap map;
    byte fadeStep;
    public static byte difficulty2;
    static int levelIndex;
    short[] counters = new short[4];
    int[] animOffsetY;
    int maxHits = 2;
    boolean canMove;
    static int levelTimer;
    short[] frameStarts = {0, 11, 21, 29, 31, 39};
    short[] speedTable = {10, 9, 7, 1, 7, 9};
    short[] animOffsets = {0, 0, 1, 5, 1, 0};
    int[] bgLayer;
    int[] ledgeY;
    byte[] byteBuffer;
    byte blinkFrame;
    short lastTile;
    byte[] frameIndexA;
    boolean bonusPending;
    boolean animating;
    boolean bonusSetup;
    int bumpCount;
    int offsetY;
    int animTick;
    int endX;
    int flashCount;
    int shakeY;
    int endSpeed;
    String[] labels;
    String[] briefing;
    int bgRed, bgGreen, bgBlue;
    int fireCount, lineGreen, lineBlue;
    static byte menuDelay;

    final void checkSpecialLevel() {
        // menuDelay is set only for these four states and is never cleared here.
        if (Digger.state == 13 || Digger.state == 6 || Digger.state == 1 || Digger.state == 12) menuDelay = 1;
    }

    // Loads the level in stages, one stage per call.
    final void runLoadStep() {
        // An exception in any stage skips the fadeStep increment, so that same stage runs again on
        // the next call instead of the load moving on.
        try {
            Thread.sleep(10L);
            if (fadeStep == 0) {
                SoundPlayer.loaded = false;
                if (MainCanvas.loadState == 0) MainCanvas.loadAnimations();
                if (levelIndex == 8) {
                    // The old Actor is released before the new one is constructed.
                    effects = null;
                    effects = new Actor();
                    Actor.posX = 72;
                    effects.targetX = 149;
                    Actor.phase = 0;
                    // levelIndex is 1-based, so level 8 reads levelNames[7] and builds
                    // "/levels/<name>/<name>.png".
                    MainCanvas.spareImageZ = Image.createImage(new StringBuffer().append("/levels/").append(map.levelNames[levelIndex - 1]).append("/").append(map.levelNames[levelIndex - 1]).append(".png").toString());
                    MainCanvas.spareImageAc = Image.createImage("/mainenemyconsole.png");
                } else {
                    if (effects != null) effects = null;
                    // The four pickup and console images load together, so a non-null spareImageT
                    // means all four are already present and are not reloaded.
                    if (MainCanvas.spareImageT == null) {
                        MainCanvas.spareImageT = Image.createImage("/health_pickup.png");
                        MainCanvas.spareImageU = Image.createImage("/shuriken_pickup.png");
                        MainCanvas.spareImageAb = Image.createImage("/button.png");
                        MainCanvas.spareImageAa = Image.createImage("/console.png");
                    }
                    // These images belong only to level 8, so they are released here for any other
                    // level.
                    if (MainCanvas.spareImageZ != null) MainCanvas.spareImageZ = null;
                    if (MainCanvas.spareImageAc != null) MainCanvas.spareImageAc = null;
                }
                // Stays locked through the load; stage 10 unlocks only when countdown is positive
                // or on level 6.
                Digger.locked = true;
                player.initLevel(levelIndex);
                fadeStep++;
            } else if (fadeStep == 1) {
                // Level 8 leaves levelTimer at whatever value it already had.
                if (levelIndex != 8) {
                    if (levelIndex == 5) {
                        levelTimer = 42;
                    } else if (levelIndex == 6) {
                        levelTimer = 39;
                    } else {
                        levelTimer = 41;
                    }
                }
                fadeStep++;
            } else if (fadeStep == 2) {
                resetView();
                fadeStep++;
            } else if (fadeStep == 3) {
                if (levelIndex != 8) MainCanvas.spareImageW = Image.createImage("/exit.png");
                loadLevel();
                fadeStep++;
            } else if (fadeStep == 4) {
                if (levelIndex != 8) {
                    enemies.allocate();
                }
                fadeStep++;
            } else if (fadeStep == 5) {
                if (levelIndex != 8) {
                    enemies.reset();
                }
                fadeStep++;
            } else if (fadeStep == 6) {
                if (levelIndex != 8) {
                    updateScroll();
                    findVisibleRange();
                }
                fadeStep++;
            } else if (fadeStep == 7) {
                for (int i = 0; i < MainCanvas.animPathCount; i++) {
                    MainCanvas.anims[i].start(0);
                }
                fadeStep++;
            } else if (fadeStep == 8) {
                if (MainCanvas.spareImageY != null) MainCanvas.spareImageY = null;
                // Level 6 loads no cinematic here; stage 9 skips the scene arrays for the same
                // level.
                if (levelIndex != 6) loadCinematicFrames();
                fadeStep++;
            } else if (fadeStep == 9) {
                if (levelIndex != 6) {
                    MainCanvas.allocateSceneArrays();
                    MainCanvas.loadScenes();
                    for (int j = 0; j < MainCanvas.sceneCount; j++) MainCanvas.sceneAnims[j].start(0);
                }
                fadeStep++;
            } else if (fadeStep == 10) {
                // With a countdown still running, the briefing is skipped and the animation starts
                // at once.
                if (countdown > 0) {
                    animating = true;
                    startTime = System.currentTimeMillis();
                    flashCount = 0;endX = 0;animTick = 0;
                    difficulty2 = 1;
                    bonusSetup = true;
                    Digger.locked = false;
                } else {
                // Default briefing colours, which levels 2, 4 and 8 keep; the other levels
                // override them below.
                bgRed = 255; bgGreen = 138; bgBlue = 0;
                fireCount = 255; lineGreen = 0; lineBlue = 0;
                bonusPending = false;animating = false;
                switch (levelIndex) {
                    case 1:
                        bgRed = 4;bgGreen = 49;bgBlue = 179;
                        fireCount = 148;lineGreen = 176;lineBlue = 255;
                        briefing = new String[]{"Crossover the","Snow Clad Mountains."};
                        break;
                    case 2:briefing = new String[]{"Take over the","Wrecked Ship."};
                        break;
                    case 3:
                        bgRed = 4;bgGreen = 49;bgBlue = 179;
                        fireCount = 148;lineGreen = 176;lineBlue = 255;
                        briefing = new String[]{"Seek through the"," Dense Forest"};
                        break;
                    case 4:briefing = new String[]{"Outskirts of Zui"};
                        break;
                    case 5:
                        bgRed = 179;bgGreen = 133;bgBlue = 4;
                        fireCount = 255;lineGreen = 227;lineBlue = 148;
                        briefing = new String[]{"Terminate their","Hideout at Kaaban"};
                        break;
                    case 6:
                        bgRed = 179;bgGreen = 133;bgBlue = 4;
                        fireCount = 255;lineGreen = 227;lineBlue = 148;
                        briefing = new String[]{"Enter the Fuzbin village"};
                        break;
                    case 7:
                        bgRed = 179;bgGreen = 133;bgBlue = 4;
                        fireCount = 255;lineGreen = 227;lineBlue = 148;
                        briefing = new String[]{"The Last Ambush at Fuzbin"};
                        break;
                    case 8:briefing = new String[]{"Death of Evil"};labels = new String[0];
                        break;
                }
                difficulty2 = 4;
                // Level 6 shows its briefing but still starts animating and unlocks the player
                // straight away.
                if (levelIndex == 6) {
                    animating = true;
                    Digger.locked = false;
                    startTime = System.currentTimeMillis();
                    difficulty2 = 1;
                }
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void loadCinematicFrames() {
        // Reset first so levels that set no cineNames end up with cineCount 0.
        MainCanvas.cineNames = new String[0];
        flashCount = 54;
        // shakeY starts at minus flashCount, e.g. -54, or -45 on level 8.
        shakeY = -flashCount;
        switch (levelIndex) {
            case 1:
                bumpCount = 0;
                offsetY = 176;
                animTick = 5;
                MainCanvas.sceneNames = new String[]{"/cinematics/snowmountain/cinerun","/cinematics/snowmountain/cinejump","/cinematics/snowmountain/cinejumpdown"};
                break;
            case 2:
                bumpCount = 0;
                animTick = 6;
                endX = 114;
                endSpeed = 0;
                MainCanvas.sceneNames = new String[]{"/cinematics/ship/bg","/cinematics/ship/boat","/cinematics/ship/ropeclimb"};
                MainCanvas.cineNames = new String[]{"/cinematics/ship/ship"};
                break;
            case 3:
                MainCanvas.sceneNames = new String[]{"/cinematics/jungle/bg","/cinematics/jungle/ship","/cinematics/snowmountain/cinejumpdown"};
                MainCanvas.cineNames = new String[]{"/cinematics/jungle/jungle"};
                break;
            case 4:
                MainCanvas.sceneNames = new String[]{"/cinematics/ruins/bg","/cinematics/ruins/swing","/cinematics/snowmountain/cinejumpdown"};
                MainCanvas.cineNames = new String[]{"/cinematics/ruins/ruins"};
                break;
            case 5:
                animTick = 5;
                endX = 148;
                endSpeed = 0;
                try {
                    // If the background fails to load, spareImageY stays null and the cinematic
                    // goes on without it.
                    MainCanvas.spareImageY = Image.createImage(new StringBuffer().append("/cinematics/").append(map.levelNames[levelIndex - 1]).append("/bg.png").toString());
                } catch (Exception ignored) {
                }
                MainCanvas.sceneNames = new String[]{"/cinematics/snowmountain/cinerun"};
                break;
            case 6:
                animTick = 0;
                endX = 0;
                MainCanvas.sceneNames = new String[]{"/cinematics/woodhouse/stand","/cinematics/woodhouse/right","/levels/woodhouse/firepuff","/cinematics/woodhouse/left"};
                MainCanvas.cineNames = new String[]{"/cinematics/woodhouse/woodhouse"};
                break;
            case 7:
                MainCanvas.sceneNames = new String[]{"/cinematics/hideout/bg","/cinematics/hideout/slide","/cinematics/hideout/bird","/cinematics/hideout/birdfly","/cinematics/hideout/birdseated"};
                MainCanvas.cineNames = new String[]{"/cinematics/hideout/hideout"};
                break;
            case 8:
                flashCount = 45;
                shakeY = -flashCount;
                MainCanvas.sceneNames = new String[]{"/cinematics/lastlevel/hit","/cinematics/lastlevel/stand","/cinematics/lastlevel/cinejumpdown","/cinematics/lastlevel/stand1","/anim/kwandoenemy/Die","/cinematics/lastlevel/weaponfall","/cinematics/lastlevel/enemyseated","/cinematics/lastlevel/enemystand"};
                break;
        }
        // sceneNames is only assigned inside the switch, so a levelIndex outside 1..8 keeps the
        // previous array.
        MainCanvas.sceneCount = MainCanvas.sceneNames.length;
        MainCanvas.cineCount = MainCanvas.cineNames.length;
    }

    private void checkLevelUnlock() {
        // A saved game is recorded for every level except level 1.
        if (levelIndex != 1) {
            MainCanvas.hasSavedGame = true;
        } else {
            MainCanvas.hasSavedGame = false;
        }
        try {
            // The score must reach the last, lowest listed high score and be positive, so a score
            // of 0 never qualifies. An unparsable entry or a highScoreCount of 0 throws and falls
            // through to the main menu.
            if (score >= Integer.parseInt(MainCanvas.highScoreScores[MainCanvas.highScoreCount - 1]) && score > 0) {
                if (MainCanvas.menuImage == null) MainCanvas.menuImage = Image.createImage("/menu.png");
                // Returns without switching screens; the menu image is loaded first because the
                // next screen uses it.
                difficulty2 = 6;
                return;
            }
            showMainMenu();
        } catch (Exception e) {
            showMainMenu();
        }
    }

    private static void showMainMenu() {
        try {
            // A failed image load is ignored and the screen still switches to 5.
            if (MainCanvas.menuImage == null) MainCanvas.menuImage = Image.createImage("/menu.png");
        } catch (Exception ignored) {
        }
        MainCanvas.screen = 5;
        MainCanvas.showScreen();
    }
}
