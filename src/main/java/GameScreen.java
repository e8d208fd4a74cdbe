import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most level state is static, so there is one shared copy. A new GameScreen resets levelIndex,
 * score and countdown for all code that reads them.
 */
public final class GameScreen {
    private boolean firstRun = true;
    boolean running;
    static byte difficulty;
    static int score;
    static int countdown;
    static int levelHeight;
    static int levelWidth;
    int timeLeft;
    long startTime;
    static Random random;
    Player player;
    Enemies enemies;
    Actor effects;
    static LevelMap map;
    byte subState;
    public static byte difficulty2;
    static int levelIndex;
    static int[] blockX;
    static int[] blockY;
    static int[] blockW;
    static int[] blockH;
    int[] delays = {3000, 4000, 3500, 2500};
    long[] timestamps;
    byte[] animFrames;
    byte[] animStep;
    boolean[] activeFlags;
    short[] counters = new short[4];
    int[] animOffsetY;
    int maxHits = 2;
    int hitCount;
    boolean canJump;
    boolean hasRight;
    boolean hasFloor;
    boolean hasTop;
    boolean fallEnabled;
    boolean attackEnabled;
    boolean canMove;
    static int levelTimer;
    static short[] coinX = new short[10];
    static short[] coinY = new short[10];
    static short[] coinCollected = new short[10];
    static short[] coinFlags = new short[10];
    static short[] bufferP = new short[10];
    static short[] bufferQ = new short[10];
    static short doorTarget;
    static short doorState;
    short[] frameStarts = {0, 11, 21, 29, 31, 39};
    short[] speedTable = {10, 9, 7, 1, 7, 9};
    short animTotal = 12;
    short[] animOffsets = {0, 0, 1, 5, 1, 0};
    long lastUpdate;
    int[] bgLayer;
    int[] ledgeY;
    byte[] byteBuffer;
    byte tick;
    short oscillationTimer;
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
    long checkTimer;
    long lastSpawnTime;
    int spawnInterval = 3500;
    int checkInterval = 4000;
    int hammerInterval = 4000;
    long[] frameTimes;
    long[] airSpawnTime;
    byte[] animTypes;
    byte[] airTiles;
    int spikeIndex;
    int spikeStep;
    long spikeTime;
    boolean levelWon;
    int[] spawnTiles;
    int[] spawnStarts;
    int activeCount = 1;
    int[][] ropeSegsA = new int[4][];
    int[][] ropeSegsB = new int[4][];
    int[] trapCols;
    int[] trapRows;
    int[][] animDelays = new int[8][];
    byte[] animIndex;
    byte[] completions;
    byte cycleCount;
    int[] coinXs;
    static boolean hooked;
    int[] platformCols = {9, 9};
    int[] platformRows = {28, 5};
    int platformIndex;
    short[] boundX = {63, 48};
    short[] boundY = {289, 80};
    short boundWidth = 80;
    short boundHeight = 32;
    short[] boundSize = {63, 48};
    short boundStep = 16;
    boolean spawnArmed;
    long[] nextSpawn = new long[2];
    int spawnDelay = 200;
    static int cameraBaseX;
    int lastX;
    int reactionRange;
    static int cursorX;
    static int cursorY;
    static int cursorStep;
    boolean barsReady;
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
    byte fadeStep;
    long lastDrawTime;
    static boolean gameOver;
    static byte phase;
    String[] messages;
    String[] captions;
    boolean showMessage;
    static boolean bounceDone;
    boolean messageShown;
    byte lastState;
    int messageIndex;
    static int bestScore;
    static int killCount;
    int playerStartX;
    int bobX;
    int leftLimit;
    int bobY;
    long bobTime;
    boolean bobDirection;
    /**
     * These match the 176x208 literals used by the drawing code in this class.
     */
    int screenWidth = 176;
    int viewX;
    int viewY;
    int screenHeight = 208;
    int pointsA;
    int pointsB;
    int pointsC;
    int pointsD;
    int bonusScore;
    int bonusTime;
    byte seqBase;
    byte coinCount;
    long pickupTime;
    int arrowX;
    int arrowY;
    int progressD;
    boolean busy;
    int maxBar;
    int currentScroll;
    static int coinCount3;
    static int coinsLeft;
    static int countdown2;
    static boolean isPlaying;
    static int hookX;
    static int hookY;
    static int hookEnemy;
    static int capturedEnemy;
    static short currentLevel;
    static int state;
    byte[] sfxIdsA = {2, 2, 19, 1, 3, 3};
    byte[] sfxIdsB = {6, 4, 13, 3, 4};
    byte sfxIndex;
    static boolean captured;
    static int cameraX;
    static int cameraY;
    static int lastTarget = -1;
    static boolean bonusActive;
    static boolean bonusPending;
    static boolean bossActive;
    static int[] markerX = new int[4];
    static int[] markerY = new int[4];
    byte fadeLevel;
    byte fadeTarget;
    static byte bonusPhase;
    static boolean gameOver2;
    static boolean switchUsed;
    static byte soundMode;

    /**
     * A fresh Random replaces the shared static one each time a screen is built.
     */
    public GameScreen(int nLevel) {
        levelIndex = nLevel;
        score = 0;
        countdown = 0;
        this.player = new Player();
        this.enemies = new Enemies();
        random = new Random();
    }

    private void initCameraAndScrolling() {
        bonusPending = false;
        bonusActive = false;
        doorState = 0;
        doorTarget = 0;
        // Outside level 7 the view starts at the bottom of the map: levelTimer * 16 minus the
        // 208-pixel screen height. Example: levelTimer 40 gives 640 - 208 = 432. Level 7 starts at
        // the top, scroll 0.
        if (levelIndex != 7) {
            this.currentScroll = (levelTimer * 16) - 208;
        } else if (levelIndex == 7) {
            this.currentScroll = 0;
        }
        // Example: levelTimer 40 gives 640 - 32 - 1 = 607.
        this.lastX = levelTimer * 16 - 32 - 1;
        // currentScroll must be set before this call, because the map is loaded relative to it.
        map.load(levelIndex, this.currentScroll);
    }

    private void loadLevel() {
        this.lastState = -1;
        gameOver = false;
        this.enemies.maxDelay = 2500;
        this.timeLeft = 250;
        levelWidth = 0;
        levelHeight = 0;
        bossActive = false;
        bonusPhase = 0;
        this.busy = false;
        captured = false;
        this.bobDirection = false;
        // bufferQ.length bounds the loop, so coinCollected must be at least as long. Both are
        // allocated with 10 entries.
        for (short k = 0; k < bufferQ.length; ++k) {
            coinCollected[k] = bufferQ[k] = 0;
        }
        // Cases 1 to 7 all return from inside the switch, so the code after it runs only for level
        // 8 and unknown indices. Any per-level setup that every level needs must go into each
        // case, not after the switch.
        switch (levelIndex) {
            case 1: {
                // The hero width depends on MainCanvas.isCldc11: 8 when it is true, 16 otherwise.
                if (MainCanvas.isCldc11) {
                    this.heroWidth = 8;
                } else {
                    this.heroWidth = 16;
                }
                this.timeLeft = 180;
                this.playerStartX = 10;
                this.bobY = 46;
                this.leftLimit = 0;
                // A failed image load is ignored. The static image field keeps its earlier value,
                // which may be null.
                try {
                    MainCanvas.spareImageV = Image.createImage("/levels/snowmountain/ice.png");
                } catch (Exception exception) {
                }
                this.reactionRange = 1;
                this.enemies.delay = 1200;
                this.canJump = true;
                this.hasRight = true;
                this.hasTop = true;
                this.hasFloor = true;
                this.fallEnabled = true;
                this.attackEnabled = true;
                this.canMove = true;
                blockY = new int[]{0, 0, 0};
                blockW = new int[]{8};
                blockH = new int[]{26, 26};
                // blockY fixes the count for this level. blockX and the per-block animation arrays
                // are sized from it, so all of them share indices.
                this.animOffsetY = new int[blockY.length];
                blockX = new int[blockY.length];
                this.activeFlags = new boolean[blockX.length];
                this.animFrames = new byte[blockX.length];
                this.animStep = new byte[blockX.length];
                short i = 0;
                while (i < blockX.length) {
                    this.animStep[i] = 2;
                    this.activeFlags[i] = false;
                    this.animFrames[i] = 2;
                    ++i;
                }
                this.timestamps = new long[1];
                this.spikeStep = 0;
                this.spikeIndex = 0;
                this.levelWon = false;
                int[] segB0 = new int[]{7, 3};
                int[] segB1 = new int[]{3, 3};
                int[] segB2 = new int[]{4, 2};
                int[] segB3 = new int[]{3, 3};
                int[] segA0 = new int[]{1, 1};
                int[] segA1 = new int[]{3, 7};
                int[] segA2 = new int[]{2, 7};
                int[] segA3 = new int[]{6, 6};
                this.spawnTiles = new int[]{37, 28, 22, 7};
                this.spawnStarts = new int[]{1, 9, 5, 4};
                this.ropeSegsA = new int[4][];
                this.ropeSegsB = new int[4][];
                this.ropeSegsB[0] = segB0;
                this.ropeSegsB[1] = segB1;
                this.ropeSegsB[2] = segB2;
                this.ropeSegsB[3] = segB3;
                this.ropeSegsA[0] = segA0;
                this.ropeSegsA[1] = segA1;
                this.ropeSegsA[2] = segA2;
                this.ropeSegsA[3] = segA3;

                this.activeCount = 1;
                this.player.leftLimit = 81;
                this.player.rightLimit = 76;
                this.player.zoneBounds = new int[]{319, 79, 175, 31};
                return;
            }
            case 2:
                this.timeLeft = 280;
                this.playerStartX = 10;
                this.bobY = 42;
                this.leftLimit = 0;
                // Zero-length arrays keep per-block loops from running on this level and keep
                // earlier levels' data from being reused.
                this.animOffsetY = new int[0];
                this.timestamps = new long[0];
                this.spawnTiles = new int[0];
                this.spawnStarts = new int[0];
                this.ropeSegsB = new int[0][0];
                this.ropeSegsA = new int[0][0];
                try {
                    // This drops the ice image loaded for level 1, so the field no longer holds it
                    // while the ship images load.
                    if (MainCanvas.spareImageV != null) {
                        MainCanvas.spareImageV = null;
                    }
                    MainCanvas.logoImage = Image.createImage("/rope.png");
                    MainCanvas.spareImageM = Image.createImage("/levels/ship/red_flag.png");
                    MainCanvas.spareImageN = Image.createImage("/levels/ship/orange_flag.png");
                    MainCanvas.spareImageO = Image.createImage("/levels/ship/flags.png");
                } catch (Exception exception) {
                }
                this.reactionRange = 1;
                this.enemies.delay = 1200;
                this.canJump = true;
                this.hasRight = true;
                this.hasTop = true;
                this.hasFloor = true;
                this.fallEnabled = true;
                this.attackEnabled = true;
                this.canMove = true;
                blockX = new int[]{55, 103};
                blockY = new int[]{458, 74};
                blockW = new int[]{10, 10};
                blockH = new int[]{48, 48};
                this.activeFlags = new boolean[blockX.length];
                for (short i2 = 0; i2 < this.activeFlags.length; ++i2) {
                    this.activeFlags[i2] = false;
                }
                // The three arrays below are parallel. Entry i of bgLayer, ledgeY and byteBuffer
                // describes the same item, so all must keep 8 entries.
                int[] bob_row = {16, 160, 96, 6, 96, 16, 160, 96};
                int[] bob_col = {31, 167, 173, 215, 262, 359, 359, 503};
                byte[] bob_columns = {2, 0, 2, 0, 1, 1, 0, 0};

                this.bgLayer = bob_row;
                this.ledgeY = bob_col;
                this.byteBuffer = bob_columns;

                this.player.leftLimit = 112;
                this.player.zoneBounds = new int[]{127};
                return;
            case 3:
                // Like level 6, this level starts near the right side, with bobDirection set to
                // true.
                this.playerStartX = 142;
                this.bobY = 59;
                this.leftLimit = 152;
                this.bobDirection = true;
                this.bgLayer = new int[0];
                this.ledgeY = new int[0];
                this.byteBuffer = new byte[0];
                this.reactionRange = 2;
                this.enemies.delay = 1100;
                try {
                    MainCanvas.logoImage = Image.createImage("/rope.png");
                    MainCanvas.spareImageW = Image.createImage("/exit2.png");
                } catch (Exception exception0) {
                }

                this.canJump = true;
                this.hasRight = true;
                this.hasTop = true;
                this.hasFloor = true;
                this.fallEnabled = true;
                this.attackEnabled = true;
                this.canMove = true;
                blockX = new int[]{102, 102};
                blockY = new int[]{480, 288};
                blockW = new int[]{10, 10};
                blockH = new int[]{48, 48};
                this.activeFlags = new boolean[blockX.length];
                for (short i3 = 0; i3 < this.activeFlags.length; ++i3) {
                    this.activeFlags[i3] = false;
                }
                this.player.leftLimit = 80;
                this.player.rightLimit = 29;
                this.player.zoneBounds = new int[]{335, 95};
                return;
            case 4: {
                this.timeLeft = 200;
                this.playerStartX = 10;
                this.bobY = 64;
                this.leftLimit = 0;
                this.reactionRange = 2;
                this.enemies.delay = 1100;

                this.canJump = true;
                this.hasRight = true;
                this.hasTop = true;
                this.hasFloor = false;
                this.fallEnabled = true;
                this.attackEnabled = true;
                this.canMove = true;

                blockY = new int[]{0, 0, 0};
                blockW = new int[]{10};
                blockH = new int[]{16};
                this.animOffsetY = new int[blockY.length];
                blockX = new int[blockY.length];
                this.activeFlags = new boolean[blockX.length];
                this.animFrames = new byte[blockX.length];
                this.animStep = new byte[blockX.length];
                short i4 = 0;
                while (i4 < blockX.length) {
                    this.animStep[i4] = 2;
                    this.activeFlags[i4] = false;
                    this.animFrames[i4] = 2;
                    i4++;
                }
                this.timestamps = new long[1];
                this.spikeStep = 0;
                this.spikeIndex = 0;
                this.levelWon = false;
                int[] segB0 = new int[]{3, 2};
                int[] segB1 = new int[]{5, 5};
                int[] segB2 = new int[]{4, 3};
                int[] segB3 = new int[]{3, 3, 1, 4};
                int[] segA0 = new int[]{2, 5};
                int[] segA1 = new int[]{1, 0};
                int[] segA2 = new int[]{7, 7};
                int[] segA3 = new int[]{2, 6, 2, 7};
                this.spawnTiles = new int[]{38, 29, 20, 8};
                this.spawnStarts = new int[]{1, 7, 4, 7};
                this.ropeSegsA = new int[4][];
                this.ropeSegsB = new int[4][];
                this.ropeSegsB[0] = segB0;
                this.ropeSegsB[1] = segB1;
                this.ropeSegsB[2] = segB2;
                this.ropeSegsB[3] = segB3;
                this.ropeSegsA[0] = segA0;
                this.ropeSegsA[1] = segA1;
                this.ropeSegsA[2] = segA2;
                this.ropeSegsA[3] = segA3;
                this.activeCount = 1;
                this.player.leftLimit = 76;
                this.player.rightLimit = 29;
                this.player.zoneBounds = new int[]{335, 95};
                return;
            }
            case 5: {
                this.timeLeft = 250;
                // -1 marks that no enemy is on the hook.
                hookEnemy = -1;
                this.playerStartX = 38;
                this.bobY = 39;
                this.leftLimit = 28;
                this.animOffsetY = new int[0];
                this.timestamps = new long[0];
                this.spawnTiles = new int[0];
                this.spawnStarts = new int[0];
                this.ropeSegsB = new int[0][0];
                this.ropeSegsA = new int[0][0];

                this.reactionRange = 3;
                this.enemies.delay = 1000;
                try {
                    MainCanvas.spareImageI = Image.createImage("/levels/warehouse/lift.png");
                    MainCanvas.spareImageJ = Image.createImage("/levels/warehouse/hook.png");
                    MainCanvas.spareImageK = Image.createImage("/levels/warehouse/switch.png");
                    MainCanvas.spareImageL = Image.createImage("/levels/warehouse/switchbroken.png");
                    MainCanvas.spareImageP = Image.createImage("/levels/warehouse/box.png");
                } catch (Exception exception7) {
                }
                // These edits write straight into the shared LevelMap.platform grid, indexed
                // [column][row]. They only stick if the grid for this level is already loaded
                // before this runs.
                for (int i = 0; i < this.platformCols.length; ++i) {
                    LevelMap.platform[this.platformCols[i]][this.platformRows[i]] = 0;
                }
                // Row 17, columns 4 to 6 get tile 11, the same value level 7 writes for its trap
                // cells.
                LevelMap.platform[4][17] = 11;
                LevelMap.platform[5][17] = 11;
                LevelMap.platform[6][17] = 11;
                this.platformIndex = 0;
                this.canJump = true;
                this.hasRight = true;
                this.hasTop = true;
                this.hasFloor = false;
                this.fallEnabled = true;
                this.attackEnabled = true;
                this.canMove = true;
                this.coinXs = new int[]{464, 96};
                blockX = new int[]{0, 144, 0, 144};
                blockY = new int[]{624, 528, 304, 96};
                blockW = new int[]{32, 32, 32, 32};
                blockH = new int[]{32, 32, 32, 32};
                this.animOffsetY = new int[blockY.length];
                this.activeFlags = new boolean[blockX.length];
                this.animFrames = new byte[blockX.length];
                this.timestamps = new long[blockX.length];
                this.animStep = new byte[blockX.length];
                short i5 = 0;
                // All four warehouse blocks start active, with their timers set to load time.
                while (i5 < this.timestamps.length) {
                    this.animStep[i5] = 2;
                    this.activeFlags[i5] = true;
                    this.animFrames[i5] = 1;
                    this.timestamps[i5] = System.currentTimeMillis();
                    ++i5;
                }
                // Both spawn slots count from load time, so the first spawn check compares against
                // this moment.
                this.nextSpawn[0] = System.currentTimeMillis();
                this.nextSpawn[1] = System.currentTimeMillis();
                this.spawnArmed = true;
                switchUsed = false;
                this.bumpCount = 0;
                return;
            }
            case 6:
                this.timeLeft = 150;
                this.playerStartX = 142;
                this.bobY = 95;
                this.leftLimit = 152;
                this.bobDirection = true;
                this.nextSpawn = new long[0];
                blockX = new int[0];
                blockY = new int[0];
                blockW = new int[0];
                blockH = new int[0];
                this.animOffsetY = new int[0];
                this.activeFlags = new boolean[0];
                this.animFrames = new byte[0];
                this.timestamps = new long[0];
                this.animStep = new byte[0];
                try {
                    MainCanvas.spareImageW = Image.createImage("/exit2.png");
                } catch (Exception exception8) {
                }
                this.reactionRange = 3;
                this.enemies.delay = 1200;
                new Random();
                // groundCol and groundRow are parallel, 39 entries each. airCol and airRow are
                // parallel, 28 entries each. The per-slot arrays below are sized to match them.
                groundCol = new short[]{4, 3, 2, 1, 0, 2, 3, 4, 4, 3, 2, 1, 0, 2, 3, 4, 4, 3, 2, 1, 0, 2, 3, 4, 5, 6, 3, 2, 1, 0, 2, 3, 4, 5, 6, 7, 2, 1, 0};
                groundRow = new short[]{31, 31, 31, 31, 31, 28, 28, 28, 25, 25, 25, 25, 25, 22, 22, 22, 19, 19, 19, 19, 19, 16, 16, 16, 16, 16, 13, 13, 13, 13, 10, 10, 10, 10, 10, 10, 7, 7, 7};
                airCol = new short[]{10, 9, 8, 7, 7, 8, 9, 10, 8, 7, 7, 8, 9, 10, 8, 7, 7, 8, 9, 10, 10, 9, 8, 8, 9, 10, 10, 9};
                airRow = new short[]{31, 31, 31, 31, 28, 28, 28, 28, 25, 25, 22, 22, 22, 22, 19, 19, 16, 16, 16, 16, 13, 13, 13, 10, 10, 10, 7, 7};
                this.groundSpawnCount = 1;
                this.airSpawnCount = 1;
                this.frameIndexA = new byte[groundCol.length];
                this.airFrame = new byte[airCol.length];
                this.animTypes = new byte[groundCol.length];
                this.airTiles = new byte[airCol.length];
                this.frameTimes = new long[groundCol.length];
                this.airSpawnTime = new long[airCol.length];
                // -1 marks a slot with nothing spawned yet.
                for (int i6 = 0; i6 < this.animTypes.length; ++i6) {
                    this.animTypes[i6] = -1;
                }
                for (int i7 = 0; i7 < this.airTiles.length; ++i7) {
                    this.airTiles[i7] = -1;
                }
                this.armed = false;
                this.canJump = true;
                this.hasRight = true;
                this.hasTop = true;
                this.hasFloor = true;
                this.fallEnabled = true;
                this.attackEnabled = true;
                // On this level canMove starts false, unlike every other level.
                this.canMove = false;
                return;
            case 7: {
                this.timeLeft = 200;
                this.playerStartX = 45;
                this.bobY = 618;
                this.leftLimit = 35;

                // Level 7 clears the ground and air spawn arrays itself, because its return skips
                // the shared reset after the switch.
                groundCol = new short[0];
                groundRow = new short[0];
                airCol = new short[0];
                airRow = new short[0];
                this.frameIndexA = new byte[groundCol.length];
                this.airFrame = new byte[airCol.length];
                this.animTypes = new byte[groundCol.length];
                this.airTiles = new byte[airCol.length];
                this.frameTimes = new long[groundCol.length];
                this.airSpawnTime = new long[airCol.length];
                try {
                    MainCanvas.spareImageP = Image.createImage("/levels/hideout/square_hammer.png");
                    MainCanvas.spareImageQ = Image.createImage("/levels/hideout/round_hammer.png");
                    MainCanvas.spareImageR = Image.createImage("/levels/hideout/spike_left.png");
                    MainCanvas.spareImageS = Image.createImage("/levels/hideout/spike_right.png");
                } catch (Exception exception9) {
                }
                this.trapCols = new int[]{3, 6, 4, 8, 3, 6};
                this.trapRows = new int[]{13, 13, 25, 25, 37, 37};
                // Trap cells are written into the shared platform grid as tile 11. Each
                // trapCols[i] is paired with trapRows[i].
                for (int i = 0; i < this.trapCols.length; ++i) {
                    LevelMap.platform[this.trapCols[i]][this.trapRows[i]] = 11;
                }
                this.reactionRange = 4;
                this.enemies.delay = 900;
                this.canJump = true;
                this.hasRight = true;
                this.hasTop = true;
                this.hasFloor = true;
                this.fallEnabled = true;
                this.attackEnabled = true;
                this.canMove = true;
                blockX = new int[]{70, -2, 168, 85, 107, -2, 168, 72};
                blockY = new int[]{128, 272, 272, 320, 320, 416, 416, 512};
                blockW = new int[]{15, 12, 12, 13, 13, 10, 10, 15};
                blockH = new int[]{15, 37, 37, 13, 13, 37, 37, 15};

                this.spawnTiles = new int[]{50, 194, 242, 338, 434};

                this.animStep = new byte[blockX.length];
                this.animFrames = new byte[blockX.length];
                this.animOffsetY = new int[blockX.length];
                this.timestamps = new long[blockX.length];
                this.animIndex = new byte[blockX.length];
                // Both completion counters start at 0 for each load.
                this.completions = new byte[2];
                this.completions[0] = this.completions[1] = 0;
                for (int i = 0; i < blockX.length; ++i) {
                    this.timestamps[i] = System.currentTimeMillis();
                    this.animIndex[i] = 0;
                    this.animOffsetY[i] = blockY[i];
                    // Blocks 1, 2, 5 and 6 sit on the screen edges (x = -2 and x = 168 on a
                    // 176-pixel screen). For these, animOffsetY starts from the x position, not
                    // the y position. The other blocks track their y.
                    if (i == 1 || i == 2 || i == 5 || i == 6) {
                        this.animOffsetY[i] = blockX[i];
                    }
                    this.animStep[i] = 2;
                    this.animFrames[i] = 2;
                }
                // One delay list per block, in the same index order as blockX. An empty list gives
                // that block no timed steps of its own.
                this.animDelays = new int[8][];
                this.animDelays[0] = new int[]{5000, 500, 500};
                this.animDelays[1] = new int[]{500, 500, 6000};
                this.animDelays[2] = new int[0];
                this.animDelays[3] = new int[0];
                this.animDelays[4] = new int[]{5000, 500};
                this.animDelays[5] = new int[]{1500, 1500, 6000};
                this.animDelays[6] = new int[0];
                this.animDelays[7] = new int[]{500, 500, 5000, 500, 500, 500, 500, 5000};
                this.cycleCount = 0;
                return;
            }
            case 8: {
                this.animDelays = new int[0][0];
                blockX = new int[0];
                blockW = new int[0];
                blockH = new int[0];
                try {
                    MainCanvas.spareImageP = Image.createImage("/levels/lastlevel/hammer.png");
                } catch (Exception exception10) {
                }
                // This reads the height of whatever spareImageP holds. If the hammer image fails
                // to load, that is the image left by an earlier level, or null, which makes
                // getHeight throw. Example: a 40-pixel hammer gives blockY = 21, so its bottom
                // edge sits at y = 61.
                int height = MainCanvas.spareImageP.getHeight();
                blockY = new int[]{61 - height};
                this.animOffsetY = new int[]{61 - height};
                this.timestamps = new long[1];
                this.animStep = new byte[1];
                this.animFrames = new byte[1];
                this.animStep[0] = 2;
                this.animFrames[0] = 2;
                this.spawnTiles = new int[0];
                // blockX was just set to length 0, so animIndex is empty for this level.
                int length = blockX.length;
                bounceDone = true;
                this.animIndex = new byte[length];
                // Level 8 breaks instead of returning, so the tail below still runs for it.
                break;
            }
            default:
                break;
        }
        // Every level except 6 leaves the spawn arrays empty. This keeps the spawn loops from
        // touching data left by level 6.
        if (levelIndex != 6) {
            groundCol = new short[0];
            groundRow = new short[0];
            airCol = new short[0];
            airRow = new short[0];
            this.frameIndexA = new byte[groundCol.length];
            this.airFrame = new byte[airCol.length];
            this.animTypes = new byte[groundCol.length];
            this.airTiles = new byte[airCol.length];
            this.frameTimes = new long[groundCol.length];
            this.airSpawnTime = new long[airCol.length];
        }
        // bobX starts from the level's playerStartX.
        this.pickupTime = System.currentTimeMillis();
        this.bobX = this.playerStartX;
    }

    private void drawTransition(Graphics g) {
        if (levelIndex != 7) {
            // Graphics.translate adds to the current origin, so the shift here and the reverse
            // shift below must stay mirrored. Level 7 shakes in the opposite direction.
            g.translate(0, shakeY);
        } else {
            g.translate(0, -shakeY);
        }
        render2(g);
        g.setColor(0);
        if (levelIndex != 7) {
            g.translate(0, -shakeY);
        } else {
            g.translate(0, shakeY);
        }
        g.fillRect(0, 0, 176, flashCount);
        // setClip replaces any clip left in place, so the bottom bar covers the full 176x208
        // screen.
        g.setClip(0, 0, 176, 208);
        g.fillRect(0, (208 - flashCount), 176, flashCount);
        // The bars shrink by 5 per frame until they are 54 pixels or less. Example: from 105 they
        // step 100, 95, and so on down to 50, then stop.
        if (flashCount > 54) {
            flashCount -= 5;
            lastDrawTime = System.currentTimeMillis();
            return;
        }
        barsReady = true;
        // Once shakeY has climbed back to 0 in steps of 5, play begins. Timers restart,
        // difficulty2 is set to 1 and the player is unlocked.
        if (animating) {
            if (shakeY < 0) {
                shakeY += 5;
                flashCount -= 5;
                return;
            }
            this.flashCount = 0;
            this.endX = 0;
            this.animTick = 0;
            this.startTime = System.currentTimeMillis();
            difficulty2 = 1;

            // Only levels 1, 4 and 5 reset their block timestamps here, so their block timers
            // count from the end of the transition, not from level load.
            if (levelIndex == 1 || levelIndex == 4 || levelIndex == 5) {
                for (int k = 0; k < this.timestamps.length; ++k) {
                    this.timestamps[k] = System.currentTimeMillis();
                }
            }
            this.bonusSetup = true;
            Player.locked = false;
        }
    }

    private void drawBackground(Graphics g) {
        g.setColor(50, 125, 191);
        g.fillRect(0, 0, 176, 208);
        // The cutscene strip is 11 columns by 7 rows of 16-pixel tiles, 176x112 pixels in all,
        // drawn from y = 54.
        for (int row = 0; row < 7; row++) {
            for (int col = 0; col < 11; col++) {
                int px = col << 4; // screen x
                int py = 54 + (row << 4); // screen y
                short tile = LevelMap.cinematic[col][row];
                try {
                    // Tile 0 is empty. Stored values are 1-based indexes into LevelMap.tiles.
                    if (tile != 0) {
                        // Each tile is drawn twice, once shifted by bumpCount and once by offsetY.
                        g.drawImage(LevelMap.tiles[tile - 1], px + bumpCount, py, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(LevelMap.tiles[tile - 1], px + offsetY, py, Graphics.TOP | Graphics.LEFT);
                    }
                } catch (Exception exception) {
                }
            }
        }
    }

    private void updateIntro() {
        switch (levelIndex) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
            case 8:
                // The bars grow by 5 per frame. Starting from 0 they stop at 105, the first value
                // that is not below 104. After that they hold for one second before difficulty2 is
                // set to 5.
                if (this.flashCount < 104) {
                    this.flashCount += 5;
                    this.lastDrawTime = System.currentTimeMillis();
                    return;
                }
                if (System.currentTimeMillis() - this.lastDrawTime >= 1000L) {
                    if (levelIndex == 2) {
                        // Only level 2 starts a scene animation at the end of its intro.
                        MainCanvas.sceneAnims[2].start(18);
                    }
                    difficulty2 = 5;
                    return;
                }
                break;
            case 5:
                if (this.flashCount < 104) {
                    // Level 5 waits one second after lastDrawTime before the first bar step.
                    // bumpCount then switches from 0 to 1, so later steps run every frame.
                    if (this.bumpCount == 0 && System.currentTimeMillis() - this.lastDrawTime >= 1000L) {
                        this.bumpCount = 1;
                        this.flashCount += 5;
                        this.lastDrawTime = System.currentTimeMillis();
                        return;
                    }
                    if (this.bumpCount == 1) {
                        this.flashCount += 5;
                        this.lastDrawTime = System.currentTimeMillis();
                        return;
                    }
                } else if (System.currentTimeMillis() - this.lastDrawTime >= 1000L) {
                    difficulty2 = 5;
                    break;
                }
                break;
            default:
                break;
        }
    }
}
