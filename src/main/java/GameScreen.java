/*
 * Runs one level of a side-scrolling action game on a 176 x 208 screen: it loads the level in
 * stages, draws and updates each frame, and handles key input. A caller builds a GameScreen, then
 * calls runLoadStep repeatedly while fadeStep moves through its stages, then calls render once per
 * frame and handleKey for each key press. screenPhase decides what render draws and how handleKey
 * reacts. render2 is the play frame: it paints the map, runs the level's hazards through
 * drawPhase, resolves enemy and projectile hits, draws the HUD and scrolls the camera. Most state
 * is static and is read and written directly by Digger, Enemies, LevelMap, Actor and MainCanvas.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most level state is static, so there is one shared copy. A new GameScreen resets levelIndex,
 * score and retries for all code that reads them.
 */
public final class GameScreen {
    /**
     * render2 runs the per-enemy update and hit loop only while this is true and neither wipe is
     * running.
     */
    private boolean firstRun = true;
    /**
     * render2 resets this to false and recomputes it on every play frame, so it only describes the
     * latest frame.
     */
    boolean inTransition;
    /**
     * render2 calls updateScroll only while this is 0 and the digger is not in state 2 to 7, 14 or
     * 17.
     */
    static byte phase;
    /**
     * Running total across levels. checkLevelExit adds the level bonus, a boss kill adds 5000, and
     * checkLevelUnlock compares the total with the last entry of the high score table. The
     * constructor and a restart from the ending screen clear it.
     */
    static int score;
    /**
     * Counts retries of the current level. Each retry costs 100 in the level bonus. While it is
     * positive, runLoadStep skips the briefing cinematic and level 6 skips its mid-level
     * cinematic. A finished level or a restart sets it back to 0.
     */
    static int retries;
    /**
     * loadLevel zeroes it for each level. render opens the level 1 combo hint only while it is
     * still 0.
     */
    static int defeatedCount;
    /**
     * Shown as Enemies Killed on the level complete screen. loadLevel zeroes it.
     */
    static int levelScore;
    /**
     * Seconds left on the level clock. paintHud takes one off each second during play and switches
     * to the try-again screen when it reaches 0. loadLevel sets it per level, with 250 as the
     * default.
     */
    int timeLeft;
    /**
     * Start of the current one-second tick of the level clock in paintHud. It is stamped again
     * whenever play begins or resumes.
     */
    long startTime;
    /**
     * The generator behind randomRange. The constructor creates it, so randomRange needs a
     * GameScreen to have been built first.
     */
    static Random random;
    Digger player;
    Enemies enemies;
    /**
     * Exists only on level 8. runLoadStep creates it there and sets it to null on every other
     * level, so only paintScene and the level 8 key handling use it.
     */
    Actor boss;
    /**
     * Used for loading, painting, clamping the camera and converting pixels to tile cells. It must
     * be non-null by the time runLoadStep reaches stage 2.
     */
    static LevelMap map;
    /**
     * Stage counter for runLoadStep. Setting it to 0 makes the next calls rebuild the level from
     * stage 0.
     */
    byte fadeStep;
    /**
     * Changed by handleKey, paintHud, drawPhase, updateIntro, drawTransition, checkLevelExit and
     * runLoadStep; render reads it every frame.
     */
    public static byte screenPhase;
    /**
     * Current level, 1 to 8. checkLevelExit increments it, and most per-level switches in this
     * class test it.
     */
    static int levelIndex;
    /**
     * blockX, blockY, blockW and blockH describe rectangles whose meaning depends on the level:
     * climb blocks on levels 2 and 3, lifts on level 5, falling objects on levels 1 and 4, hammers
     * and spikes on level 7, and the side pillars on level 8. On levels 1 and 4, drawPhase and
     * nextSpawnSet replace blockX and blockY with new arrays sized by the current fall set.
     */
    static int[] blockX;
    static int[] blockY;
    static int[] blockW;
    static int[] blockH;
    /**
     * Wait in ms for each level 5 lift before drawPhase moves it. It is indexed by block, so it
     * needs an entry for each of the four level 5 lifts.
     */
    int[] delays = {3000, 4000, 3500, 2500};
    /**
     * Per-slot timestamps. They time releases on levels 1 and 4, lift waits on level 5, and the
     * pauses of hammers, spikes and pillars on levels 7 and 8.
     */
    long[] timestamps;
    /**
     * Per-slot stage flag, 2 or 1. For lifts it picks up (1) or down (2). For hammers and spikes
     * it separates moving out (2) from waiting and coming back (1).
     */
    byte[] animFrames;
    /**
     * Per-slot step: 1 while moving, 2 while idle or ready. On levels 1 and 4 it becomes 3 once a
     * broken object's impact animation has passed frame 3.
     */
    byte[] animStep;
    /**
     * Per-slot active flag. On levels 1 and 4 it means a falling object is still in the air. On
     * level 5 it means a lift is idle, which makes drawPhase copy blockY into animOffsetY as the
     * start of the next leg.
     */
    boolean[] activeFlags;
    /**
     * Tile that updateWalker finds just past the end of each lift's track; 5 lets the lift move
     * on. It has a fixed size of four entries.
     */
    short[] counters = new short[4];
    /**
     * Moving coordinate per slot. It holds the current y of falling objects, hammers and pillars,
     * the start y of a lift's leg, and on level 7 the current x of the spikes in slots 1, 2, 5 and
     * 6.
     */
    int[] animOffsetY;
    /**
     * Pixels a lift moves per updateWalker call.
     */
    int blockStep = 2;
    /**
     * Distance a lift travels per leg: 48 px for lift 0 and 64 px for the others.
     */
    int reachLimit;
    /**
     * Per-level movement switches. canJump gates updateFallState, hasRight gates tryJumpUp, hasTop
     * gates tryJumpDown, hasFloor gates tryGrabRope, fallEnabled and attackEnabled allow the two
     * outcomes of updateMovementState, and canMove gates checkClimbStart in render2.
     */
    boolean canJump;
    boolean hasRight;
    boolean hasFloor;
    boolean hasTop;
    boolean fallEnabled;
    boolean attackEnabled;
    boolean canMove;
    /**
     * Height of the level map in 16 px rows. The starting scroll is levelRows * 16 - 208, and
     * lastX is derived from it.
     */
    static int levelRows;
    /**
     * Shuriken and health pickups, stored as parallel x, y and taken arrays of 10 entries each. A
     * taken value of 0 means the pickup is still on the map. Only the first shurikenPickupCount
     * and healthPickupCount entries are drawn, and initCameraAndScrolling sets both counts to 0.
     */
    static short[] shurikenPickupX = new short[10];
    static short[] shurikenPickupY = new short[10];
    static short[] shurikenPickupTaken = new short[10];
    static short[] healthPickupX = new short[10];
    static short[] healthPickupY = new short[10];
    static short[] healthPickupTaken = new short[10];
    static short shurikenPickupCount;
    static short healthPickupCount;
    /**
     * Six-frame health pickup strip. healthFrameStarts holds each frame's x in the image,
     * healthFrameWidths its width and healthFrameOffsets its x nudge on screen. All three have six
     * entries, matching the 0 to 5 range of healthPickupFrame.
     */
    short[] healthFrameStarts = {0, 11, 21, 29, 31, 39};
    short[] healthFrameWidths = {10, 9, 7, 1, 7, 9};
    short healthFrameHeight = 12;
    short[] healthFrameOffsets = {0, 0, 1, 5, 1, 0};
    /**
     * Time of the last flag frame flip; isBlinkDue compares against it.
     */
    long lastBlinkTime;
    /**
     * Level 2 flag decorations, drawn by drawAnimatedSprites at the given map positions.
     */
    int[] flagX;
    int[] flagY;
    byte[] flagKinds;
    /**
     * Flag animation counter. Its parity picks one of the two frames in each flag image.
     */
    byte flagTick;
    /**
     * Scratch tile value for the level 6 spawner scan in drawPhase.
     */
    short lastTile;
    /**
     * Level 6 spawner cells in tile units; shifting left by 4 gives pixels. The ground chain uses
     * the low columns and the air chain the high columns. Only level 6 fills them; other levels
     * get empty arrays.
     */
    static short[] groundCol;
    static short[] airCol;
    static short[] groundRow;
    static short[] airRow;
    /**
     * Current animation frame of the sprite on each spawner, per chain.
     */
    byte[] groundFrame;
    byte[] airFrame;
    /**
     * Number of spawners per chain that drawPhase animates. Each successful spawn raises it by
     * one, up to the chain length minus 1.
     */
    byte groundSpawnCount;
    byte airSpawnCount;
    /**
     * Level 6 only: true once the spawners run. Until then drawPhase waits for tile (0, 480) to
     * become 0 while the digger is idle in play.
     */
    boolean armed;
    /**
     * Last spawn time of each chain, used by isGroundSpawnDue and isAirSpawnDue.
     */
    long groundSpawnTimer;
    long airSpawnTimer;
    /**
     * Last successful ground spawn and air spawn. drawPhase also retries a spawn from the cell
     * below once checkInterval has passed since these.
     */
    long lastCheckTime;
    long lastAirSpawnMark;
    /**
     * Spawn intervals in ms. groundSpawnDelay applies to the chain on the digger's side of x 96
     * and checkInterval to the other chain, so the nearer chain spawns every 3500 ms and the
     * farther every 4000 ms.
     */
    int groundSpawnDelay = 3500;
    int checkInterval = 4000;
    int hammerInterval = 4000;
    /**
     * Per-spawner time of the last frame advance for each chain; frames advance every 100 ms.
     */
    long[] frameTimes;
    long[] airSpawnTime;
    /**
     * Animation shown on each spawner: -1 empty, 60 or 61 at the start, 62 or 63 after three
     * frames, and 64, reached from 62 with 3 in 11 odds. airTiles holds the same values for the
     * air chain.
     */
    byte[] animTypes;
    byte[] airTiles;
    /**
     * Levels 1 and 4: index of the spawn zone the digger is in, and of the current fall set within
     * that zone.
     */
    int fallZone;
    int fallSet;
    /**
     * Time of the last release or set change on levels 1 and 4. Level 8's cinematic reuses it to
     * time its final 3 s wait.
     */
    long bonusTime;
    /**
     * Levels 1 and 4: true while a spawn zone is live. drawPhase sets it when the digger enters a
     * zone and clears it when the digger leaves.
     */
    boolean levelWon;
    /**
     * Levels 1 and 4: bottom tile row of each spawn zone, which spans seven rows above it. Level 7
     * reuses the field for the pixel y thresholds that start each trap group.
     */
    int[] spawnTiles;
    /**
     * Levels 1 and 4: tile column where objects fall in each zone.
     */
    int[] spawnStarts;
    /**
     * Number of slots of the current fall set already released; it starts at 1.
     */
    int activeCount = 1;
    /**
     * Levels 1 and 4, indexed [zone][set]: seconds to wait before changing to the next set, and
     * the number of objects in each set.
     */
    int[][] fallSetDelays = new int[4][];
    int[][] fallSetSizes = new int[4][];
    /**
     * Level 7 map cells set to tile 11 at load.
     */
    int[] trapCols;
    int[] trapRows;
    /**
     * Level 7 per-slot lists of delays in ms, used by advancePhase and by the hammer and spike
     * timers in drawPhase. Slots without a cycle get empty lists.
     */
    int[][] animDelays = new int[8][];
    /**
     * Position of each slot in its animDelays list.
     */
    byte[] animIndex;
    /**
     * Level 7 progress counters. [0] counts the returns of spikes 1 and 2 and wraps from 4 to 0.
     * [1] steps spikes 5 and 6 through states 0 to 3.
     */
    byte[] completions;
    /**
     * Level 7 count of round hammer returns. Below 6 it alternates hammers 3 and 4, and it wraps
     * at 10.
     */
    byte cycleCount;
    /**
     * Level 5 y of the two switch boxes. A tile 8 at x 0 on that row means the box is still whole.
     */
    int[] switchY;
    /**
     * Static, and loadLevel does not reset it.
     */
    static boolean platformHit;
    /**
     * Level 5 cells that hitSwitch turns into platform tile 5, one per switch hit, in this order.
     */
    int[] platformCols = {9, 9};
    int[] platformRows = {28, 5};
    int platformIndex;
    /**
     * Level 5 moving hooks: left bound x, y, travel length and size. platformX holds the current x
     * of each hook and starts at its bound.
     */
    short[] platformMinX = {63, 48};
    short[] platformY = {289, 80};
    short platformLength = 80;
    short platformHeight = 32;
    short[] platformX = {63, 48};
    short platformWidth = 16;
    /**
     * One direction flag and one step delay are shared by both hooks.
     */
    boolean platformMovingRight;
    long[] platformMoveTime = new long[2];
    int platformMoveDelay = 200;
    /**
     * Index of the enemy the digger is engaging. Key handling, strikes, combos and wipes all act
     * on it.
     */
    static int activeEnemy;
    /**
     * Holds a y value, levelRows * 16 - 33. checkClimbStart and the level 6 edge step do nothing
     * while Digger.posY equals it.
     */
    int lastX;
    /**
     * Odds out of 11 that a strike stuns a mode 1 enemy in checkPlayerStrike: 1 on levels 1 and 2
     * gives 1 in 11, and 4 on level 7 gives 4 in 11.
     */
    int stunChance;
    /**
     * Map position and index of the shuriken pickup taken last. render2 restores or clears it once
     * every shuriken has been used.
     */
    static int takenPickupX;
    static int takenPickupY;
    static int takenPickupIndex;
    /**
     * Cinematic handshake flags. bonusPending means the closing bars are done, and animating means
     * the entry animation has played so play may start. bonusSetup makes render, on the first play
     * frame, zero the scene counts and call allocateSceneArrays.
     */
    boolean bonusPending;
    boolean animating;
    boolean bonusSetup;
    /**
     * Pixels per frame that the level 1 intro background scrolls: 8 on CLDC 1.1, else 16.
     */
    int heroWidth;
    /**
     * General counter reused by several scenes: the first copy of the level 1 intro background,
     * the level 2 and 5 cinematic steps, the boss bite count on level 8, and the level 5 intro
     * wait flag.
     */
    int bumpCount;
    /**
     * Second copy of the level 1 intro background, and the weapon icon blink tick in paintHud.
     */
    int offsetY;
    /**
     * Shared animation counter. Each scene or HUD element that uses it sets its own start value
     * first.
     */
    int animTick;
    int endX;
    /**
     * Height of the letterbox bars in cinematics and transitions, and the timer blink counter in
     * paintHud.
     */
    int flashCount;
    /**
     * Vertical offset of the play frame during transitions. It starts negative and climbs in steps
     * of 5.
     */
    int shakeY;
    /**
     * Last sceneAnims[0] frame seen by the level 5 intro.
     */
    int lastSceneFrame;
    byte loopCount;
    long lastDrawTime;
    /**
     * Set once the level hint has been dismissed in this attempt. loadLevel clears it and the hint
     * overlay's key sets it.
     */
    static boolean hintDismissed;
    /**
     * Level whose special-power hint is due or shown, 0 when none. Retrying that level clears it.
     */
    static byte powerHintLevel;
    /**
     * Lines drawn by drawHintLines. drawLevelIntro picks them once per hintsShown cycle.
     */
    String[] labels;
    String[] briefing;
    /**
     * Set once drawLevelIntro has chosen this level's hint lines. handleKey clears it before going
     * back to phase 0.
     */
    boolean hintsShown;
    /**
     * Level 8 pillar start bounce finished. loadLevel sets it at load, so paintScene's bounce code
     * does not run from there.
     */
    static boolean bounceDone;
    /**
     * Level 8: the counter-hit effect (anim 75) is playing. It blocks further applyPenalty calls
     * until the effect passes frame 1.
     */
    boolean awaitingInput;
    /**
     * Weapon shown the last time paintHud ran. A change restarts the icon blink.
     */
    byte lastState;
    int hintBlinkCount;
    /**
     * Range of enemy indexes that may be on screen. findVisibleRange refreshes it whenever the
     * camera moves.
     */
    static int firstVisibleEnemy;
    static int lastVisibleEnemy;
    /**
     * Exit marker swing. The marker moves 2 px every 200 ms between leftLimit and playerStartX at
     * world height bobY; bobDirection true moves it right.
     */
    int playerStartX;
    int bobX;
    int leftLimit;
    int bobY;
    long bobTimestamp;
    boolean bobDirection;
    /**
     * Wipe bar state. viewX and screenWidth are the inner edges of the horizontal bars, and viewY
     * and screenHeight those of the vertical bars. checkEnemyHit and the combo roll reset them to
     * 176, 0, 0 and 208.
     */
    int screenWidth = 176;
    int viewX;
    int viewY;
    int screenHeight = 208;
    /**
     * Wipe colours, set per level at load. bgRed, bgGreen and bgBlue fill the background and
     * fireCount, lineGreen and lineBlue draw the stripes; the cleared wipe swaps the two.
     */
    int bgRed;
    int bgGreen;
    int bgBlue;
    int fireCount;
    int lineGreen;
    int lineBlue;
    /**
     * Pickup animation: health frame 0 to 5 and shuriken tick 0 to 126, both advanced every 100 ms
     * from pickupTime.
     */
    byte healthPickupFrame;
    byte shurikenPickupTick;
    long pickupTime;
    /**
     * World position of the last falling-object break, where its impact animation is drawn.
     */
    int impactX;
    int impactY;
    /**
     * Camera y at the last findVisibleRange call.
     */
    int cameraSnapshot;
    /**
     * True while the scroll is still catching up. The up and down keys are ignored while it is
     * set.
     */
    boolean busy;
    /**
     * targetScroll is the camera target taken from the player; currentScroll moves toward it a few
     * px per frame.
     */
    int targetScroll;
    int currentScroll;
    /**
     * Last vertical gap between the digger and a type 4 enemy (crossbowGapY) or a type 2 or 3
     * enemy (enemyGapY).
     */
    static int crossbowGapY;
    static int enemyGapY;
    /**
     * Index of the type 4 enemy whose arrow is in flight.
     */
    static int throwerIndex;
    /**
     * Set when an arrow strikes the digger during state 5.
     */
    static boolean attacking;
    /**
     * Level 5 lift attachment. hookX holds a y (the lift's blockY - 1) and hookY an x (9 for a
     * lift at x 0, else blockX - 7); handleKey copies them to posY and posX. hookEnemy is the lift
     * index, or -1 for none.
     */
    static int hookX;
    static int hookY;
    static int hookEnemy;
    /**
     * x of the tile cell that a jump or climb aims at.
     */
    static int targetX;
    /**
     * Tile at the foot probe when a climb started.
     */
    static short footTile;
    /**
     * Digger y saved when a climb or a falling-object hit starts.
     */
    static int moveStartY;
    /**
     * Frame of each enemy attack animation on which its blow lands, indexed by spriteId minus
     * frameBase, which is 29 for type 2 enemies and 42 for others.
     */
    byte[] kwandoHitFrames = {2, 2, 19, 1, 3, 3};
    byte[] axeHitFrames = {6, 4, 13, 3, 4};
    byte frameBase;
    /**
     * Allows one enemy blow at a time. checkEnemyHit sets it when it deals damage, and finishing
     * an enemy clears it.
     */
    static boolean hitTaken;
    /**
     * Frames of the digger's current attack animation that land a strike, plus the last frame that
     * already did, so each frame value counts once.
     */
    static int firstStrikeFrame;
    static int secondStrikeFrame;
    static int lastStrikeFrame = -1;
    /**
     * dead runs the striped wipe after the combo finisher; cleared runs the reverse wipe.
     * initCameraAndScrolling clears both.
     */
    static boolean dead;
    static boolean cleared;
    /**
     * Set by the special attack. While it is true, checkPlayerStrike skips the stun roll and deals
     * no damage.
     */
    static boolean bossActive;
    /**
     * Four-key combo shown while the active enemy is in state 11. comboKeys holds soft-key codes
     * -1 to -4, and comboAltKeys holds the keypad digits that also count.
     */
    static int[] comboKeys = new int[4];
    static int[] comboAltKeys = new int[4];
    /**
     * comboPos is the index of the next combo key to press; comboHits counts correct presses.
     */
    byte comboHits;
    byte comboPos;
    /**
     * Enemies finished this level, capped at 5. Five unlocks the special attack and the power
     * hint.
     */
    static byte deaths;
    /**
     * Must be true, together with a fully entered combo, for the finisher to start. render2 clears
     * it on every frame where its reset condition holds.
     */
    static boolean enemyDisarmed;
    /**
     * Level 5: set by a throw or a hit while riding a lift. It stops drawPhase from moving lifts.
     */
    static boolean bonusFlag;
    /**
     * checkSpecialLevel sets it to 1; walking, defending and level 8 moves set it back to 0.
     */
    static byte menuDelay;

    /**
     * Resets the static progress shared by the whole game (level, score, retries) and creates new
     * player, enemy and random objects. Nothing level-specific is loaded until runLoadStep runs.
     */
    public GameScreen(int nLevel) {
        levelIndex = nLevel;
        score = 0;
        retries = 0;
        this.player = new Digger();
        this.enemies = new Enemies();
        random = new Random();
    }

    /**
     * Stage 2 of runLoadStep: clears the wipe flags and pickup counts and places the camera at the
     * level start before loading the map. levelRows must already be set by stage 1.
     */
    private void initCameraAndScrolling() {
        cleared = false;
        dead = false;
        healthPickupCount = 0;
        shurikenPickupCount = 0;
        // Outside level 7 the view starts at the bottom of the map: levelRows * 16 minus the
        // 208-pixel screen height. Example: levelRows 40 gives 640 - 208 = 432. Level 7 starts at
        // the top, scroll 0.
        if (levelIndex != 7) {
            this.currentScroll = (levelRows * 16) - 208;
        } else if (levelIndex == 7) {
            this.currentScroll = 0;
        }
        // Example: levelRows 40 gives 640 - 32 - 1 = 607.
        this.lastX = levelRows * 16 - 32 - 1;
        // The map is loaded around the starting scroll computed above.
        map.load(levelIndex, this.currentScroll);
    }

    /**
     * Stage 3 of runLoadStep: resets per-attempt counters, then sets the level's clock, exit
     * marker, enemy timing, movement switches and hazard arrays from fixed tables, and loads the
     * level's images. Cases 1 to 7 return from inside the switch, so the code after it runs only
     * for level 8 and unknown levels. Image load failures are ignored throughout, which leaves the
     * previous image in place.
     */
    private void loadLevel() {
        // -1 is not a weapon value, so paintHud treats the first frame as a weapon change and
        // starts the icon blink.
        this.lastState = -1;
        hintDismissed = false;
        // Default enemy pause; each level then sets its own enemy delay below.
        this.enemies.pauseMs = 2500;
        this.timeLeft = 250;
        levelScore = 0;
        defeatedCount = 0;
        bossActive = false;
        deaths = 0;
        this.busy = false;
        hitTaken = false;
        this.bobDirection = false;
        // healthPickupTaken.length bounds the loop, so shurikenPickupTaken must be at least as long. Both are
        // allocated with 10 entries.
        for (short k = 0; k < healthPickupTaken.length; ++k) {
            shurikenPickupTaken[k] = healthPickupTaken[k] = 0;
        }
        switch (levelIndex) {
            case 1: {
                // heroWidth sets the scroll speed of the level 1 intro background: half as fast on
                // CLDC 1.1, where the runner also advances half as far per step.
                if (MainCanvas.isCldc11) {
                    this.heroWidth = 8;
                } else {
                    this.heroWidth = 16;
                }
                this.timeLeft = 180;
                this.playerStartX = 10;
                this.bobY = 46;
                this.leftLimit = 0;
                // A failed load leaves iceImage as it was.
                try {
                    MainCanvas.iceImage = Image.createImage("/levels/snowmountain/ice.png");
                } catch (Exception exception) {
                }
                this.stunChance = 1;
                this.enemies.delay = 1200;
                this.canJump = true;
                this.hasRight = true;
                this.hasTop = true;
                this.hasFloor = true;
                this.fallEnabled = true;
                this.attackEnabled = true;
                this.canMove = true;
                // Three fall slots. Only blockW[0] and blockH[0] are read, because
                // handleProjectileHit uses index 0 for every slot.
                blockY = new int[]{0, 0, 0};
                blockW = new int[]{8};
                blockH = new int[]{26, 26};
                this.animOffsetY = new int[blockY.length];
                blockX = new int[blockY.length];
                this.activeFlags = new boolean[blockX.length];
                this.animFrames = new byte[blockX.length];
                this.animStep = new byte[blockX.length];
                short i = 0;
                // Every slot starts inactive, in step 2 and stage 2.
                while (i < blockX.length) {
                    this.animStep[i] = 2;
                    this.activeFlags[i] = false;
                    this.animFrames[i] = 2;
                    ++i;
                }
                // One release timer for the whole zone.
                this.timestamps = new long[1];
                this.fallSet = 0;
                this.fallZone = 0;
                this.levelWon = false;
                // Four zones with bottom rows 37, 28, 22 and 7, whose objects fall in columns 1,
                // 9, 5 and 4. Zone 1, for example, alternates two sets of 3 objects with waits of
                // 3 s and 7 s.
                this.spawnTiles = new int[]{37, 28, 22, 7};
                this.spawnStarts = new int[]{1, 9, 5, 4};
                this.fallSetDelays = new int[][]{{1, 1}, {3, 7}, {2, 7}, {6, 6}};
                this.fallSetSizes = new int[][]{{7, 3}, {3, 3}, {4, 2}, {3, 3}};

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
                // Level 2 has no falling objects, so the fall arrays are empty.
                this.animOffsetY = new int[0];
                this.timestamps = new long[0];
                this.spawnTiles = new int[0];
                this.spawnStarts = new int[0];
                this.fallSetSizes = new int[0][0];
                this.fallSetDelays = new int[0][0];
                try {
                    // Drops the level 1 ice image.
                    if (MainCanvas.iceImage != null) {
                        MainCanvas.iceImage = null;
                    }
                    MainCanvas.logoImage = Image.createImage("/rope.png");
                    MainCanvas.redFlagImage = Image.createImage("/levels/ship/red_flag.png");
                    MainCanvas.orangeFlagImage = Image.createImage("/levels/ship/orange_flag.png");
                    MainCanvas.flagsImage = Image.createImage("/levels/ship/flags.png");
                } catch (Exception exception) {
                }
                this.stunChance = 1;
                this.enemies.delay = 1200;
                this.canJump = true;
                this.hasRight = true;
                this.hasTop = true;
                this.hasFloor = true;
                this.fallEnabled = true;
                this.attackEnabled = true;
                this.canMove = true;
                // Two climb blocks of 10 x 48 px at (55, 458) and (103, 74).
                blockX = new int[]{55, 103};
                blockY = new int[]{458, 74};
                blockW = new int[]{10, 10};
                blockH = new int[]{48, 48};
                this.activeFlags = new boolean[blockX.length];
                for (short slot = 0; slot < this.activeFlags.length; ++slot) {
                    this.activeFlags[slot] = false;
                }
                // The three arrays below are parallel. Entry i of flagX, flagY and flagKinds
                // describes the same item, so all must keep 8 entries.
                this.flagX = new int[]{16, 160, 96, 6, 96, 16, 160, 96};
                this.flagY = new int[]{31, 167, 173, 215, 262, 359, 359, 503};
                this.flagKinds = new byte[]{2, 0, 2, 0, 1, 1, 0, 0};

                this.player.leftLimit = 112;
                this.player.zoneBounds = new int[]{127};
                return;
            case 3:
                this.playerStartX = 142;
                this.bobY = 59;
                this.leftLimit = 152;
                this.bobDirection = true;
                // Level 3 has no flags.
                this.flagX = new int[0];
                this.flagY = new int[0];
                this.flagKinds = new byte[0];
                this.stunChance = 2;
                this.enemies.delay = 1100;
                try {
                    MainCanvas.logoImage = Image.createImage("/rope.png");
                    MainCanvas.exitImage = Image.createImage("/exit2.png");
                } catch (Exception exception0) {
                }

                this.canJump = true;
                this.hasRight = true;
                this.hasTop = true;
                this.hasFloor = true;
                this.fallEnabled = true;
                this.attackEnabled = true;
                this.canMove = true;
                // Two climb blocks in the same column, 192 px apart.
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
                this.stunChance = 2;
                this.enemies.delay = 1100;

                this.canJump = true;
                this.hasRight = true;
                this.hasTop = true;
                this.hasFloor = false;
                this.fallEnabled = true;
                this.attackEnabled = true;
                this.canMove = true;

                // Same three-slot setup as level 1, with 10 x 16 objects.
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
                this.fallSet = 0;
                this.fallZone = 0;
                this.levelWon = false;
                this.spawnTiles = new int[]{38, 29, 20, 8};
                this.spawnStarts = new int[]{1, 7, 4, 7};
                // In zone 1, set 1 has a delay of 0, so the next set follows as soon as every
                // object of set 1 is out. Zone 3 has four sets instead of two.
                this.fallSetDelays = new int[][]{{2, 5}, {1, 0}, {7, 7}, {2, 6, 2, 7}};
                this.fallSetSizes = new int[][]{{3, 2}, {5, 5}, {4, 3}, {3, 3, 1, 4}};
                this.activeCount = 1;
                this.player.leftLimit = 76;
                this.player.rightLimit = 29;
                this.player.zoneBounds = new int[]{335, 95};
                return;
            }
            case 5: {
                this.timeLeft = 250;
                // No lift is attached at load.
                hookEnemy = -1;
                this.playerStartX = 38;
                this.bobY = 39;
                this.leftLimit = 28;
                this.animOffsetY = new int[0];
                this.timestamps = new long[0];
                this.spawnTiles = new int[0];
                this.spawnStarts = new int[0];
                this.fallSetSizes = new int[0][0];
                this.fallSetDelays = new int[0][0];

                this.stunChance = 3;
                this.enemies.delay = 1000;
                try {
                    MainCanvas.liftImage = Image.createImage("/levels/warehouse/lift.png");
                    MainCanvas.hookImage = Image.createImage("/levels/warehouse/hook.png");
                    MainCanvas.switchImage = Image.createImage("/levels/warehouse/switch.png");
                    MainCanvas.brokenSwitchImage = Image.createImage("/levels/warehouse/switchbroken.png");
                    MainCanvas.blockImage = Image.createImage("/levels/warehouse/box.png");
                } catch (Exception exception7) {
                }
                // Clears the two platform cells that switch hits later set to tile 5.
                for (int i = 0; i < this.platformCols.length; ++i) {
                    LevelMap.platform[this.platformCols[i]][this.platformRows[i]] = 0;
                }
                // Tile 11 on these cells blocks sideways moves on level 5 (see handleKey).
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
                // Two switch boxes at y 464 and 96, drawn at x 3.
                this.switchY = new int[]{464, 96};
                // Four 32 x 32 lifts, alternating x 0 and x 144, from the bottom of the map
                // upward.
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
                while (i5 < this.timestamps.length) {
                    this.animStep[i5] = 2;
                    // Every lift starts idle in stage 1, and its wait timer starts now.
                    this.activeFlags[i5] = true;
                    this.animFrames[i5] = 1;
                    this.timestamps[i5] = System.currentTimeMillis();
                    ++i5;
                }
                // Both hooks start moving right from now.
                this.platformMoveTime[0] = System.currentTimeMillis();
                this.platformMoveTime[1] = System.currentTimeMillis();
                this.platformMovingRight = true;
                bonusFlag = false;
                this.bumpCount = 0;
                return;
            }
            case 6:
                // Level 6 empties every block array; its hazards are the two spawner chains.
                this.timeLeft = 150;
                this.playerStartX = 142;
                this.bobY = 95;
                this.leftLimit = 152;
                this.bobDirection = true;
                this.platformMoveTime = new long[0];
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
                    MainCanvas.exitImage = Image.createImage("/exit2.png");
                } catch (Exception exception8) {
                }
                this.stunChance = 3;
                this.enemies.delay = 1200;
                new Random();
                // 39 ground cells and 28 air cells climbing three rows at a time, from row 31 up
                // to row 7.
                groundCol = new short[]{4, 3, 2, 1, 0, 2, 3, 4, 4, 3, 2, 1, 0, 2, 3, 4, 4, 3, 2, 1, 0, 2, 3, 4, 5, 6, 3, 2, 1, 0, 2, 3, 4, 5, 6, 7, 2, 1, 0};
                groundRow = new short[]{31, 31, 31, 31, 31, 28, 28, 28, 25, 25, 25, 25, 25, 22, 22, 22, 19, 19, 19, 19, 19, 16, 16, 16, 16, 16, 13, 13, 13, 13, 10, 10, 10, 10, 10, 10, 7, 7, 7};
                airCol = new short[]{10, 9, 8, 7, 7, 8, 9, 10, 8, 7, 7, 8, 9, 10, 8, 7, 7, 8, 9, 10, 10, 9, 8, 8, 9, 10, 10, 9};
                airRow = new short[]{31, 31, 31, 31, 28, 28, 28, 28, 25, 25, 22, 22, 22, 22, 19, 19, 16, 16, 16, 16, 13, 13, 13, 10, 10, 10, 7, 7};
                // One spawner per chain is active at the start.
                this.groundSpawnCount = 1;
                this.airSpawnCount = 1;
                this.groundFrame = new byte[groundCol.length];
                this.airFrame = new byte[airCol.length];
                this.animTypes = new byte[groundCol.length];
                this.airTiles = new byte[airCol.length];
                this.frameTimes = new long[groundCol.length];
                this.airSpawnTime = new long[airCol.length];
                // -1 marks a spawner with nothing on it.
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
                // Level 6 turns off checkClimbStart; its left and right keys run their own edge
                // step instead.
                this.canMove = false;
                return;
            case 7: {
                this.timeLeft = 200;
                // Level 7 scrolls from the top of the map (see initCameraAndScrolling), and its
                // exit marker sits near the bottom at y 618.
                this.playerStartX = 45;
                this.bobY = 618;
                this.leftLimit = 35;

                groundCol = new short[0];
                groundRow = new short[0];
                airCol = new short[0];
                airRow = new short[0];
                this.groundFrame = new byte[groundCol.length];
                this.airFrame = new byte[airCol.length];
                this.animTypes = new byte[groundCol.length];
                this.airTiles = new byte[airCol.length];
                this.frameTimes = new long[groundCol.length];
                this.airSpawnTime = new long[airCol.length];
                try {
                    MainCanvas.blockImage = Image.createImage("/levels/hideout/square_hammer.png");
                    MainCanvas.roundHammerImage = Image.createImage("/levels/hideout/round_hammer.png");
                    MainCanvas.leftSpikeImage = Image.createImage("/levels/hideout/spike_left.png");
                    MainCanvas.rightSpikeImage = Image.createImage("/levels/hideout/spike_right.png");
                } catch (Exception exception9) {
                }
                // Six trap cells become tile 11, which blocks sideways moves on level 7.
                this.trapCols = new int[]{3, 6, 4, 8, 3, 6};
                this.trapRows = new int[]{13, 13, 25, 25, 37, 37};
                for (int i = 0; i < this.trapCols.length; ++i) {
                    LevelMap.platform[this.trapCols[i]][this.trapRows[i]] = 11;
                }
                this.stunChance = 4;
                this.enemies.delay = 900;
                this.canJump = true;
                this.hasRight = true;
                this.hasTop = true;
                this.hasFloor = true;
                this.fallEnabled = true;
                this.attackEnabled = true;
                this.canMove = true;
                // Slots 0 and 7 are square hammers, 3 and 4 round hammers, 1 and 5 left spikes,
                // and 2 and 6 right spikes.
                blockX = new int[]{70, -2, 168, 85, 107, -2, 168, 72};
                blockY = new int[]{128, 272, 272, 320, 320, 416, 416, 512};
                blockW = new int[]{15, 12, 12, 13, 13, 10, 10, 15};
                blockH = new int[]{15, 37, 37, 13, 13, 37, 37, 15};

                // Pixel y thresholds for the trap groups. Once the digger's y reaches
                // spawnTiles[k], group k starts: slot 0, spikes 1 and 2, hammers 3 and 4, spikes 5
                // and 6, then slot 7.
                this.spawnTiles = new int[]{50, 194, 242, 338, 434};

                this.animStep = new byte[blockX.length];
                this.animFrames = new byte[blockX.length];
                this.animOffsetY = new int[blockX.length];
                this.timestamps = new long[blockX.length];
                this.animIndex = new byte[blockX.length];
                this.completions = new byte[2];
                this.completions[0] = this.completions[1] = 0;
                for (int i = 0; i < blockX.length; ++i) {
                    this.timestamps[i] = System.currentTimeMillis();
                    this.animIndex[i] = 0;
                    this.animOffsetY[i] = blockY[i];
                    // Horizontal spikes track x, so their moving coordinate starts at blockX.
                    if (i == 1 || i == 2 || i == 5 || i == 6) {
                        this.animOffsetY[i] = blockX[i];
                    }
                    this.animStep[i] = 2;
                    this.animFrames[i] = 2;
                }
                // Slot 0 waits 5000, 500 and 500 ms between drops, and slot 7 runs an eight-step
                // cycle. Slot 1's list supplies advanceSlot's waits, the last entries of lists 1
                // and 5 set the pause between spike runs, and list 4 gives the pause before paired
                // hammer drops.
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
                // Level 8 uses a single pillar slot. blockX stays empty, so every loop bounded by
                // blockX.length does nothing.
                this.animDelays = new int[0][0];
                blockX = new int[0];
                blockW = new int[0];
                blockH = new int[0];
                try {
                    MainCanvas.blockImage = Image.createImage("/levels/lastlevel/hammer.png");
                } catch (Exception exception10) {
                }
                // This reads the height of whatever blockImage holds. If the hammer image fails
                // to load, that is the image left by an earlier level, or null, which makes
                // getHeight throw. Example: a 40-pixel hammer gives blockY = 21, so its bottom
                // edge sits at y = 61.
                int height = MainCanvas.blockImage.getHeight();
                blockY = new int[]{61 - height};
                this.animOffsetY = new int[]{61 - height};
                this.timestamps = new long[1];
                this.animStep = new byte[1];
                this.animFrames = new byte[1];
                this.animStep[0] = 2;
                this.animFrames[0] = 2;
                this.spawnTiles = new int[0];
                // blockX is empty here, so animIndex gets length 0.
                int length = blockX.length;
                bounceDone = true;
                this.animIndex = new byte[length];
                break;
            }
            default:
                break;
        }
        // Reached only by level 8 and unknown levels. It empties the level 6 arrays and stamps the
        // pickup timer and the exit marker start.
        if (levelIndex != 6) {
            groundCol = new short[0];
            groundRow = new short[0];
            airCol = new short[0];
            airRow = new short[0];
            this.groundFrame = new byte[groundCol.length];
            this.airFrame = new byte[airCol.length];
            this.animTypes = new byte[groundCol.length];
            this.airTiles = new byte[airCol.length];
            this.frameTimes = new long[groundCol.length];
            this.airSpawnTime = new long[airCol.length];
        }
        this.pickupTime = System.currentTimeMillis();
        this.bobX = this.playerStartX;
    }

    /**
     * Phase 5 for levels 1 to 7: draws the play frame shifted by shakeY under top and bottom bars,
     * then opens into play. First the bars shrink by 5 px per frame until they are 54 px or less,
     * which sets bonusPending. Once render sets animating after the level's entry animation,
     * shakeY climbs by 5 per frame and play starts when it is no longer negative.
     */
    private void drawTransition(Graphics g) {
        if (levelIndex != 7) {
            // Level 7 shifts the other way because its camera starts at the top of the map.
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
        // Top bar, then bottom bar, each flashCount px tall.
        g.fillRect(0, 0, 176, flashCount);
        g.setClip(0, 0, 176, 208);
        g.fillRect(0, (208 - flashCount), 176, flashCount);
        if (flashCount > 54) {
            flashCount -= 5;
            lastDrawTime = System.currentTimeMillis();
            return;
        }
        bonusPending = true;
        // Once shakeY has climbed back to 0 in steps of 5, play begins. Timers restart,
        // screenPhase is set to 1 and the player is unlocked.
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
            screenPhase = 1;

            // Levels 1, 4 and 5 restart their hazard timers, so the time spent in the transition
            // does not count toward them.
            if (levelIndex == 1 || levelIndex == 4 || levelIndex == 5) {
                for (int k = 0; k < this.timestamps.length; ++k) {
                    this.timestamps[k] = System.currentTimeMillis();
                }
            }
            this.bonusSetup = true;
            Digger.locked = false;
        }
    }

    /**
     * Level 1 intro background: a sky fill plus an 11 x 7 tile strip from LevelMap.cinematic at y
     * 54. The strip is drawn twice, at x offsets bumpCount and offsetY, so the two copies scroll
     * as a loop.
     */
    private void drawBackground(Graphics g) {
        g.setColor(50, 125, 191);
        g.fillRect(0, 0, 176, 208);
        for (int row = 0; row < 7; row++) {
            for (int col = 0; col < 11; col++) {
                int px = col << 4; // screen x
                int py = 54 + (row << 4); // screen y
                short tile = LevelMap.cinematic[col][row];
                try {
                    // Tile 0 is empty; tile n uses LevelMap.tiles[n - 1].
                    if (tile != 0) {
                        g.drawImage(LevelMap.tiles[tile - 1], px + bumpCount, py, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(LevelMap.tiles[tile - 1], px + offsetY, py, Graphics.TOP | Graphics.LEFT);
                    }
                } catch (Exception exception) {
                }
            }
        }
    }

    /**
     * Closes the cinematic: once the letterbox bars have grown past 104 px and one more second has
     * passed, screenPhase becomes 5, the transition.
     */
    private void updateIntro() {
        switch (levelIndex) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
            case 8:
                // The bars grow by 5 per frame. Starting from 0 they stop at 105, the first value
                // that is not below 104. After that they hold for one second before screenPhase is
                // set to 5.
                if (this.flashCount < 104) {
                    this.flashCount += 5;
                    this.lastDrawTime = System.currentTimeMillis();
                    return;
                }
                if (System.currentTimeMillis() - this.lastDrawTime >= 1000L) {
                    // Level 2 restarts scene 2 at frame 18 for the transition's entry animation.
                    if (levelIndex == 2) {
                        MainCanvas.sceneAnims[2].start(18);
                    }
                    screenPhase = 5;
                    return;
                }
                break;
            // Level 5 first waits one second before the bars start growing; bumpCount 1 records
            // that the wait is over.
            case 5:
                if (this.flashCount < 104) {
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
                    screenPhase = 5;
                    break;
                }
                break;
            default:
                break;
        }
    }
/**
 * Draws one frame of the screen chosen by screenPhase. The phases are: 0 level hints, 1 play, 2
 * level complete, 3 try again, 4 cutscene, 5 transition, 6 save score, 7 ending, and 8 hint
 * overlay.
 */
final void render(Graphics g)
{
    switch(screenPhase)
    {
    case 0:
        drawLevelIntro(g);
        return;

    case 1:
        // Level hint overlays open at most once per attempt: on level 1 when the first combo is
        // shown, on level 2 once tile (0, 512) is 0, and on level 5 when the digger is inside x 64
        // to 128 and y 512 to 559.
        if(levelIndex == 1 && Enemies.state[activeEnemy] == 11 && defeatedCount == 0 && !hintDismissed)
            screenPhase = 8;
        else
        if(levelIndex == 2 && !hintDismissed)
        {
            if(LevelMap.getTile(0, 512) == 0)
                screenPhase = 8;
        } else
        if(levelIndex == 5 && !hintDismissed && Digger.posY < 560 && Digger.posY >= 512 && Digger.posX >= 64 && Digger.posX <= 128)
            screenPhase = 8;
        // After five or more deaths on levels 1 to 3, powerHintLevel is set to the level number and
        // the hint overlay opens. Because the test needs powerHintLevel == 0, this fires only once
        // until powerHintLevel is cleared again, and phase 8 then shows the special-power hint instead
        // of the level hint.
        if((levelIndex == 1 || levelIndex == 2 || levelIndex == 3) && deaths >= 5 && powerHintLevel == 0 && Digger.state == 0)
        {
            powerHintLevel = (byte)levelIndex;
            screenPhase = 8;
        }
        // First play frame after a cinematic: clears the hint labels, zeroes both scene counts and
        // calls allocateSceneArrays.
        if(bonusSetup)
        {
            labels = new String[0];
            bonusSetup = false;
            MainCanvas.sceneCount = 0;
            MainCanvas.cineCount = 0;
            MainCanvas.allocateSceneArrays();
        }
        // Level 8 plays in paintScene; the other levels use render2.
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

    case 2:
        drawLevelComplete(g);
        return;

    case 3:
        // Try-again screen, shown after the clock ran out or energy was lost.
        cleared = false;
        try
        {
            if(MainCanvas.menuImage == null)
                MainCanvas.menuImage = Image.createImage("/menu.png");
        }
        catch(Exception e) { }
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        // The clip limits drawing to the 84 x 79 menu image area.
        g.setClip(46, 16, 84, 79);
        g.drawImage(MainCanvas.menuImage, 46, 16, Graphics.TOP | Graphics.LEFT);
        MainCanvas.drawText("Try Again?", 88 - MainCanvas.measureText("Try Again?") / 2, 164, g, 2);
        // Running out of time is named in preference to lost energy.
        if(timeLeft <= 0)
            MainCanvas.drawText("Time's Up", 88 - MainCanvas.measureText("Time's Up") / 2, 124, g, 2);
        else
        if(Digger.energy <= 0)
            MainCanvas.drawText("You Are Finished", 88 - MainCanvas.measureText("You Are Finished") / 2, 124, g, 2);
        MainCanvas.drawSoftKeyLabel("No", 2, g);
        MainCanvas.drawSoftKeyLabel("Yes", 2, g);
        return;

    case 4:
    {
        int i;
        int j;
        int k;
        // Cinematic: draws the level's scene, then letterbox bars flashCount px tall and the
        // briefing text. Each level's scene calls updateIntro once its animation has ended.
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        switch(levelIndex)
        {
        case 5:
            g.drawImage(MainCanvas.cinematicImage, 0, 54, Graphics.TOP | Graphics.LEFT);
            // Until animTick reaches 85, the black area at x 87 covers from y endX down to y 148.
            // endX drops by 1 per frame from 148 to 100, so with endX 120 the area covers y 120 to
            // 148.
            if(animTick < 85)
            {
                byte frame = MainCanvas.sceneAnims[0].currentFrame;
                // lastSceneFrame caches the last animation frame, so animTick moves by scrollSteps once
                // per frame change, not once per repaint.
                if(lastSceneFrame != frame)
                {
                    lastSceneFrame = frame;
                    animTick += player.scrollSteps[frame];
                }
                if(MainCanvas.sceneAnims[0].isFinished())
                {
                    MainCanvas.sceneAnims[0].start(0);
                    animTick += 10;
                }
                g.fillRect(87, endX, 45, 1 + (148 - endX));
                lastDrawTime = System.currentTimeMillis();
            }
            // endX stops shrinking at 100.
            endX = endX > 100 ? endX - 1 : 100;
            MainCanvas.drawSceneAnim(g, 0, 0, animTick, 121, (byte)1, false);
            if(animTick >= 85)
            {
                g.fillRect(87, endX, 45, 1 + (148 - endX));
                updateIntro();
            }
            break;

        case 1:
            drawBackground(g);
            // bumpCount and offsetY are the x positions of two copies of the 176 px strip, both
            // moving left by heroWidth each frame. When both reach 0 or less, the copy that is
            // further left is placed 176 px after the other, and loopCount counts the wraps.
            bumpCount -= heroWidth;
            offsetY -= heroWidth;
            if(offsetY <= 0 && bumpCount <= 0)
            {
                loopCount++;
                bumpCount = 176 + offsetY;
            }
            if(bumpCount <= 0 && offsetY <= 0)
                offsetY = 176 + bumpCount;
            // The runner's x, animTick, grows by 3 or 6 px every fourth frame up to 116. After
            // that the second animation plays and ends the intro.
            if(animTick < 116)
            {
                MainCanvas.drawSceneAnim(g, 0, 0, animTick, 95, (byte)1, false);
                endX++;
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

        case 3:
            MainCanvas.drawSceneAnim(g, 0, 0, 0, 54, (byte)0, true);
            MainCanvas.drawSceneAnim(g, 1, 0, -45, 84, (byte)0, true);
            if(MainCanvas.sceneAnims[1].isFinished())
                updateIntro();
            break;

        case 4:
            MainCanvas.drawSceneAnim(g, 0, 0, 0, 54, (byte)0, true);
            MainCanvas.drawSceneAnim(g, 1, 0, 9, 53, (byte)0, true);
            if(MainCanvas.sceneAnims[1].isFinished())
                updateIntro();
            break;

        case 6:
            // Level 6 plays its cinematic over the live level. The bars grow by 5 up to 55 px,
            // then scenes 1, 2 and 3 play in turn, and the phase moves to 5 with bonusPending set.
            g.translate(0, shakeY);
            render2(g);
            MainCanvas.drawSceneAnim(g, 0, 5, 5, 158, (byte)1, false);
            g.translate(0, -shakeY);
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
                        screenPhase = 5;
                        bonusPending = true;
                    }
                }
            }
            break;

        case 7:
        {
            // Scene 4 shows until scene 1 reaches frame 6, then scene 2, and scene 3 once scene 2
            // has ended. The intro closes when scene 3 ends.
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

        case 8:
        {
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            g.drawImage(MainCanvas.levelImage, 88, 33, Graphics.TOP | Graphics.LEFT);
            // mirrored copy fills the left half
            dg.drawImage(MainCanvas.levelImage, 0, 33, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
            // The text at the bottom follows the same scene states. bonusTime is stamped while
            // scene 0 is at frame 14 or less, so the final 3 s wait counts from the last such
            // frame.
            if(!MainCanvas.sceneAnims[5].isFinished())
            {
                if(MainCanvas.sceneAnims[2].currentFrame <= 6)
                    MainCanvas.drawSceneAnim(g, 1, 2, 58, 122, (byte)0, false);
                else
                    MainCanvas.drawSceneAnim(g, 5, 2, 48, 122, (byte)1, false);
                MainCanvas.drawSceneAnim(g, 2, 0, -5, 65, (byte)0, false);
            } else
            {
                if(MainCanvas.sceneAnims[0].currentFrame <= 14)
                {
                    MainCanvas.drawSceneAnim(g, 3, 2, 62, 126, (byte)1, false);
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
            if(MainCanvas.sceneAnims[7].isFinished() && System.currentTimeMillis() - bonusTime >= 3000L)
                updateIntro();
            break;
        }

        case 2:
        {
            // bumpCount grows 2 px per frame up to 38 and places the boat, animTick sits 6 px to
            // the right of it, and endX is the climber's y.
            byte frame0 = MainCanvas.sceneAnims[0].currentFrame;
            MainCanvas.drawSceneAnim(g, 0, 0, -1, 32, (byte)0, true);
            byte frame2;
            if((frame2 = MainCanvas.sceneAnims[2].currentFrame) < 4)
            {
                // Bob from the frame number: odd frames give 1, frame 2 gives 2, and other even
                // frames give 0. So frame 3 draws at y 61, frame 2 at 60 and frame 4 at 62.
                int bob = frame0 % 2 != 0 ? 1 : frame0 != 2 ? 0 : 2;
                g.drawImage(MainCanvas.logoImage, 70, 62 - bob, Graphics.TOP | Graphics.LEFT);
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
                MainCanvas.anims[2].start(17);
                updateIntro();
            }
            break;
        }
        }
        // Letterbox bars flashCount px tall at the top and bottom. The briefing lines sit in the
        // top bar at y 9, 27 and so on.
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

        // Levels 1 and 8 add story lines in the bottom bar.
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
            String lines[] = new String[1];
            // Level 8's line changes with the scenes: a greeting while scene 5 runs, a challenge
            // while scene 4 runs, and a warning after both have ended.
            if(!MainCanvas.sceneAnims[5].isFinished())
            {
                String greeting[] = {
                    "Welcome Mr.Jiang, did you", "get the money?"
                };
                lines = greeting;
            } else
            if(MainCanvas.sceneAnims[5].isFinished() && !MainCanvas.sceneAnims[4].isFinished())
            {
                String challenge[] = {
                    "Oh!! So you want to fight?"
                };
                lines = challenge;
            } else
            if(MainCanvas.sceneAnims[4].isFinished())
            {
                String warning[] = {
                    "Bare in mind, you have not", "seen my real powers."
                };
                lines = warning;
            }
            for(k = 0; k < lines.length; k++)
            {
                int width = MainCanvas.measureText(lines[k]);
                MainCanvas.drawText(lines[k], (176 - width) / 2, k * 18 + 157 + 11, g, 2);
            }

        }
        MainCanvas.drawSoftKeyLabel("Skip", 2, g);
        return;
    }

    case 5:
        // Transition into play. Levels 1 to 4 wait for scene 2's entry animation to end before
        // setting animating, and levels 5 to 7 set it at once.
        switch(levelIndex)
        {
        case 1:
            drawTransition(g);
            if(bonusPending)
            {
                if(!animating)
                    MainCanvas.drawSceneAnim(g, 2, 0, 0, 88, (byte)0, false);
                if(MainCanvas.sceneAnims[2].isFinished())
                    animating = true;
            }
            break;

        case 2:
            drawTransition(g);
            if(bonusPending)
            {
                if(!animating)
                    MainCanvas.drawSceneAnim(g, 2, 0, 30, 595 - LevelMap.cameraY, (byte)0, false);
                if(MainCanvas.sceneAnims[2].isFinished())
                    animating = true;
            }
            break;

        case 3:
        case 4:
            drawTransition(g);
            if(bonusPending)
            {
                if(!animating)
                {
                    // Levels 3 and 4 draw the same animation at slightly different spots.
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

        case 5:
        case 6:
        case 7:
            drawTransition(g);
            if(bonusPending)
                animating = true;
            break;

        case 8:
            // Level 8 does not use drawTransition: its own bars, red on top, shrink to 45 px, and
            // then play starts.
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
                animating = true;
                bumpCount = 0;
                screenPhase = 1;
                bonusSetup = true;
                Digger.locked = false;
            }
            break;
        }
        return;

    case 6:
        // Save-score prompt, shown by checkLevelUnlock.
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setClip(46, 16, 84, 79);
        g.drawImage(MainCanvas.menuImage, 46, 16, Graphics.TOP | Graphics.LEFT);
        MainCanvas.drawText("Save High Score?", (176 - MainCanvas.measureText("Save High Score?")) / 2, 134, g, 2);
        MainCanvas.drawSoftKeyLabel("No", 2, g);
        MainCanvas.drawSoftKeyLabel("Yes", 2, g);
        break;

    case 7:
    {
        g.setColor(0);
        // Ending screen: a looping scene between black bands 55 px tall.
        MainCanvas.drawSceneAnim(g, 0, 0, 0, 55, (byte)0, true);
        g.fillRect(0, 0, 176, 55);
        g.fillRect(0, 153, 176, 55);
        byte frame = MainCanvas.sceneAnims[0].currentFrame;
        // Restarting at its last frame holds the animation on that frame.
        if(frame >= MainCanvas.sceneAnims[0].sequence.length - 1)
            MainCanvas.sceneAnims[0].start(frame);
        MainCanvas.drawText("Well done", 88 - MainCanvas.measureText("Well done") / 2, 10, g, 2);
        MainCanvas.drawText("you saved your sister>s life.", 88 - MainCanvas.measureText("you saved your sister>s life.") / 2, 30, g, 2);
        MainCanvas.drawText("Play Again?", 88 - MainCanvas.measureText("Play Again?") / 2, 175, g, 2);
        MainCanvas.drawSoftKeyLabel("No", 2, g);
        MainCanvas.drawSoftKeyLabel("Yes", 2, g);
        return;
    }

    case 8:
    {
        // The hint covers the lower 75 px. A small icon at x 165 bobs 2 px up on one frame in ten
        // as endX cycles from 0 to 126.
        g.setColor(0);
        g.fillRect(0, 133, 176, 75);
        int arrowY = 200;
        if(endX % 10 == 0)
            arrowY -= 2;
        if(levelIndex == 1 && powerHintLevel != levelIndex)
        {
            MainCanvas.drawText("Press the keys in the correct", 5, 136, g, 2);
            MainCanvas.drawText("order from left to right, as", 5, 154, g, 2);
            MainCanvas.drawText("they appear on the screen,", 5, 172, g, 2);
            MainCanvas.drawText("in order to kill the enemy.", 5, 190, g, 2);
        } else
        if(levelIndex == 2 && powerHintLevel != levelIndex)
        {
            MainCanvas.drawText("Shuriken has been picked up;", 5, 136, g, 2);
            MainCanvas.drawText("press key 7 to change weapon", 5, 154, g, 2);
            MainCanvas.drawText("and key 5 to throw.", 5, 172, g, 2);
        } else
        if(levelIndex == 5 && !hintDismissed)
        {
            int iconX = 25;
            // Level 5 draws a rotated glyph over the first switch box, on a black square, at the
            // switch's screen y.
            g.fillRect(25, switchY[0] - LevelMap.cameraY - 2, 12, 12);
            if(endX % 10 == 0)
                iconX += 2;
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            g.setClip(iconX, switchY[0] - LevelMap.cameraY, 6, 10);
            // 270 is DirectGraphics.ROTATE_270. The clip narrows the sheet to one 6x10 glyph
            // placed at the switch's screen position (switchY[0] minus cameraY).
            dg.drawImage(MainCanvas.buttonFontImage, iconX - 21, switchY[0] - LevelMap.cameraY - 223, Graphics.TOP | Graphics.LEFT, 270);
            MainCanvas.drawText("Damage the switch box using ", 2, 136, g, 2);
            MainCanvas.drawText("shuriken in order to move ahead.", 2, 154, g, 2);
        } else
        if((levelIndex == 1 || levelIndex == 2 || levelIndex == 3) && powerHintLevel == levelIndex)
        {
            // The power hint puts a bobbing glyph next to the kill icons in the HUD.
            g.fillRect(1, 30, 10, 10);
            int iconY = 32;
            if(endX % 10 == 0)
                iconY += 2;
            g.setClip(1, iconY, 9, 6);
            g.drawImage(MainCanvas.buttonFontImage, -223, iconY - 8, Graphics.TOP | Graphics.LEFT);
            MainCanvas.drawText("After successfully killing 5", 2, 136, g, 2);
            MainCanvas.drawText("enemies, the special power", 2, 154, g, 2);
            MainCanvas.drawText("gets activated. Press 5 to", 2, 172, g, 2);
            MainCanvas.drawText("activate and key * to use.", 2, 190, g, 2);
        }
        endX = ++endX >= 127 ? 0 : endX;
        g.setClip(165, arrowY, 9, 6);
        g.drawImage(MainCanvas.buttonFontImage, -59, arrowY - 1, Graphics.TOP | Graphics.LEFT);
        break;
    }
    }
}

/**
 * Level complete screen. It lists the parts of the bonus that checkLevelExit has already added to
 * score, each value right-aligned 4 px from the edge.
 */
private void drawLevelComplete(Graphics g)
{
    g.setColor(0);
    g.fillRect(0, 0, 176, 208);
    MainCanvas.drawText("Level Complete", (176 - MainCanvas.measureText("Level Complete")) / 2, 1, g, 2);
    MainCanvas.drawText("Enemies Killed", 2, 53, g, 2);
    int scoreWidth = MainCanvas.measureText("" + levelScore);
    MainCanvas.drawText("" + levelScore, 176 - scoreWidth - 4, 53, g, 2);
    MainCanvas.drawText("Time Bonus", 2, 73, g, 2);
    // Time bonus is 25 per second left, so 40 seconds shows 1000.
    int timeWidth = MainCanvas.measureText("" + timeLeft * 25);
    MainCanvas.drawText("" + timeLeft * 25, 176 - timeWidth - 4, 73, g, 2);
    MainCanvas.drawText("Health Bonus", 2, 93, g, 2);
    int healthWidth = MainCanvas.measureText("" + Digger.energy * 20);
    MainCanvas.drawText("" + Digger.energy * 20, 176 - healthWidth - 4, 93, g, 2);
    MainCanvas.drawText("No. of tries", 2, 113, g, 2);
    // The minus sign appears only when retries is positive, so zero shows "0".
    int triesWidth = MainCanvas.measureText((retries > 0 ? "-" : "") + retries * 100);
    MainCanvas.drawText((retries > 0 ? "-" : "") + retries * 100, 176 - triesWidth - 4, 113, g, 2);
    MainCanvas.drawText("-------------------------", 2, 133, g, 2);
    MainCanvas.drawText("--------------", 176 - MainCanvas.measureText("--------------"), 133, g, 2);
    MainCanvas.drawText("Total Score", 2, 143, g, 2);
    int totalWidth = MainCanvas.measureText("" + score);
    MainCanvas.drawText("" + score, 176 - totalWidth - 4, 143, g, 2);
    MainCanvas.drawText("Press JoyStick", (176 - MainCanvas.measureText("Press JoyStick")) / 2, 188, g, 2);
}

private void drawHintLines(int top, Graphics g)
{
    if(labels.length >= 1)
    {
        for(int j = 0; j < labels.length; j++)
        {
            int width = MainCanvas.measureText(labels[j]);
            // Centred lines 18 px apart, starting at y = top.
            MainCanvas.drawText(labels[j], (176 - width) / 2, j * 18 + top, g, 2);
        }

    }
}

/**
 * Phase 0 screen: a black background, the level's hint lines from y 70 and an animated effect at
 * the top. The lines are picked on the first call after hintsShown is cleared and then reused.
 */
private void drawLevelIntro(Graphics g)
{
    g.setColor(0);
    g.fillRect(0, 0, 176, 208);
    // Levels outside 1 to 8 keep the previous labels.
    if(!hintsShown)
    {
        hintsShown = true;
        switch(levelIndex)
        {
        case 1:
            String hints1[] = {
                "Press 4/6 to move", "Press 2 to jump and", "5 to strike with sword.", "Avoid the falling stalactites."
            };
            labels = hints1;
            break;

        case 2:
            String hints2[] = {
                "Press 2 to cling on rope", "Press 7 to change weapon.", "Use shuriken to kill the Red", "ninja with cross bow."
            };
            labels = hints2;
            break;

        case 3:
            String hints3[] = {
                "Press 0 to defend", "Press 8 to climb down"
            };
            labels = hints3;
            break;

        case 4:
            String hints4[] = {
                "Collect health packets", "to regain strength.", "And avoid the falling rocks."
            };
            labels = hints4;
            break;

        case 5:
            String hints5[] = {
                "Beware of the moving cranes", "Use shuriken to kill the Red", "ninja with cross bow"
            };
            labels = hints5;
            break;

        case 6:
            String hints6[] = {
                "Be quick as the fire", "engulfs the structure.", "Collect health packets", "to regain strength."
            };
            labels = hints6;
            break;

        case 7:
            String hints7[] = {
                "Avoid contact with the", "mechanisms. And Press 8", "to climb down."
            };
            labels = hints7;
            break;

        case 8:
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

    /**
     * Level 8 play frame. It draws the mirrored arena, orders the digger and boss sprites, applies
     * the boss fight rules for Actor.phase 0 and 1, moves the side pillars, then draws the bars,
     * HUD and boss health bar. In phase 0 boss blows hurt by distance; phase 1 starts once boss
     * health has come down to phaseHealth.
     */
    private void paintScene(Graphics g) {
        g.setClip(0, 0, 176, 208);
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);

        // backdrop: right half as is, left half mirrored
        g.drawImage(MainCanvas.levelImage, 88, 33, Graphics.TOP | Graphics.LEFT);
        dg.drawImage(MainCanvas.levelImage, 0, 33, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);

        // whichever is drawn last ends up on top
        if (!(Digger.state == 12 || boss.state == 9)) {
            player.updateAndDraw(g);
            g.setClip(0, 0, 176, 208);
            boss.render(g);
        } else if (Digger.state == 12 || boss.state == 9) {
            boss.render(g);
            g.setClip(0, 0, 176, 208);
            player.updateAndDraw(g);
        }

        if (Actor.phase == 0) {
            // hits land only on certain frames of the enemy's attack animations
            if (Digger.facing == 1 && ((boss.state == 2) && (
                    (boss.anim == 68 && (boss.animFrame == 2 || boss.animFrame == 3)) ||
                            (boss.anim == 69 && (boss.animFrame == 2 || boss.animFrame == 3 || boss.animFrame == 9 || boss.animFrame == 10)) ||
                            (boss.anim == 70 && (boss.animFrame == 1 || boss.animFrame == 2 || boss.animFrame == 7 || boss.animFrame == 8 || boss.animFrame == 18 || boss.animFrame == 19))))) {
                // A digger not yet at targetX takes distance-based damage from applyHit. One at
                // targetX and attacking lowers boss health through applyPenalty instead, once per
                // counter effect.
                if (Digger.posX != Digger.targetX && Digger.state != 15) {
                    applyHit();
                }
                if (boss.health > boss.phaseHealth && Digger.posX == Digger.targetX && Digger.state == 12 && !awaitingInput) {
                    applyPenalty();
                }
            } else if (Digger.facing == 0 && (boss.state == 2 && boss.anim == 70 && (boss.animFrame >= 11 && boss.animFrame <= 12 || boss.animFrame >= 15 && boss.animFrame <= 16))) {
                if (Digger.posX != Digger.targetX && Digger.state != 15) {
                    applyHit();
                }
                if (boss.health > boss.phaseHealth && Digger.posX == Digger.targetX && Digger.state == 12 && !awaitingInput) {
                    applyPenalty();
                }
            }

            // awaitingInput clears once the counter effect passes frame 1. The effect is drawn on
            // the digger's side and mirrored for facing 0.
            if (awaitingInput) {
                if (MainCanvas.anims[75].currentFrame >= 2) {
                    awaitingInput = false;
                }
                if (Digger.facing == 1) {
                    MainCanvas.drawAnimEffect(g, 75, 0, 16, 112, (byte) 0);
                } else if (Digger.facing == 0) {
                    MainCanvas.drawAnimEffect(g, 75, 0, 140, 112, (byte) 1);
                }
            }

            // the enemy has been pushed down to its minimum: switch to the next phase
            if (boss.state != 3 && boss.health == boss.phaseHealth) {
                // The frame window the enemy was caught in picks which knockdown animation plays
                // and sets boss.alt to match.
                if (boss.anim == 70 && (boss.animFrame >= 11 && boss.animFrame <= 12 || boss.animFrame >= 15 && boss.animFrame <= 16)) {
                    MainCanvas.anims[79].start(0);
                    boss.alt = true;
                } else {
                    MainCanvas.anims[76].start(0);
                    boss.alt = false;
                }
                // Knockdown: boss state 3, the digger locked, and the fight moves to phase 1.
                boss.state = 3;
                Digger.locked = true;
                Actor.phase = 1;
            }
        } else if (Actor.phase == 1) {
            // Phase 1 rules apply only while the boss has closed in (direction 0, at or left of
            // stopX) and the digger faces 1.
            if (boss.direction == 0 && Actor.posX <= boss.stopX && Digger.facing == 1) {
                if (Digger.state == 12 && boss.state != 9 && (boss.state != 8 && boss.state != 7 || boss.state == 5 && (boss.anim == 81 || boss.anim == 82 || boss.anim == 83) && boss.animFrame != 2)) {
                    // Only set frames of the digger's attack land: frame 7 of anim 19 or frame 10
                    // of anim 20 on CLDC 1.1, plus frame 3 of anim 19 elsewhere. Each hit lowers
                    // health by 1; the last point plays anim 88, scores 5000 and puts the boss in
                    // state 9.
                    byte aframe = MainCanvas.anims[Digger.frame].currentFrame;
                    if (MainCanvas.isCldc11) {
                        if ((Digger.frame == 19 && aframe == 7) || (Digger.frame == 20 && aframe == 10)) {
                            boss.health--;
                            if (boss.health > 0) {
                                boss.counter++;
                                boss.anim = 85;
                                MainCanvas.anims[85].start(0);
                                boss.state = 8;
                            } else if (boss.health <= 0) {
                                boss.anim = 88;
                                MainCanvas.anims[88].start(0);
                                score += 5000;
                                boss.state = 9;
                            }
                        }
                    } else {
                        if ((Digger.frame == 19 && (aframe == 3 || aframe == 7)) || (Digger.frame == 20 && aframe == 10)) {
                            boss.health--;
                            if (boss.health > 0) {
                                boss.counter++;
                                boss.anim = 85;
                                MainCanvas.anims[85].start(0);
                                boss.state = 8;
                            } else if (boss.health <= 0) {
                                boss.anim = 88;
                                MainCanvas.anims[88].start(0);
                                score += 5000;
                                boss.state = 9;
                            }
                        }
                    }
                }
                // Boss bite frames hurt unless the digger is already reeling (state 15 or 16).
                // Defending (state 13) protects against every bite except anim 83.
                if (Digger.energy > 0 && (boss.state == 5 && ((boss.anim == 81 || boss.anim == 82 || boss.anim == 83) && boss.animFrame == 2 || (boss.anim == 84 && (boss.animFrame == 2 || boss.animFrame == 6)))) && Digger.state != 15 && Digger.state != 16 && (boss.anim != 83 && Digger.state != 13 || boss.anim == 83)) {
                    // every second bite costs one energy point
                    bumpCount = bumpCount + 1;
                    if (bumpCount >= 2) {
                        Digger.energy--;
                        bumpCount = 0;
                    }
                    // three reactions of one kind, then one of the other
                    if (player.hitCount < 3) {
                        Digger.state = 15;
                        player.hitCount++;
                    } else {
                        player.hitCount = 0;
                        Digger.state = 16;
                    }
                    Digger.stateStart = System.currentTimeMillis();
                    Digger.locked = true;
                }
            }
        }

        // side pillars, the right one mirrored
        int width = MainCanvas.blockImage.getWidth();
        // The pillars' y comes from animOffsetY[0], which loadLevel sets to 61 minus the image
        // height.
        g.drawImage(MainCanvas.blockImage, 1, animOffsetY[0], Graphics.TOP | Graphics.LEFT);
        dg.drawImage(MainCanvas.blockImage, 176 - width - 1, animOffsetY[0], Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);

        // fence bounce
        if (!bounceDone && Actor.phase == 0) {
            // One step every 150 ms: the pillars move down 5 px at a time until y is 22 or more,
            // then back up to blockY[0]. With a 40 px image the y goes 21, 26 and back to 21.
            if ((System.currentTimeMillis() - timestamps[0]) >= 150L) {
                timestamps[0] = System.currentTimeMillis();
                if (animFrames[0] == 2) {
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
                    if (animOffsetY[0] == 0) {
                        boss.running = true; // enable enemy movement
                    }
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
        g.fillRect(0, 0, 176, 45);
        g.fillRect(0, 163, 176, 45);

        paintHud(g);
        g.setClip(141, 149 + 14, 35, 36);
        g.drawImage(MainCanvas.enemyConsoleImage, 51, 163, Graphics.TOP | Graphics.LEFT);

        g.setClip(51, 163 + 13, 90, 13);
        g.drawImage(MainCanvas.enemyConsoleImage, 51, 163, Graphics.TOP | Graphics.LEFT);

        // enemy level bar
        int filledWidth = boss.health * 3;
        int emptyWidth = (boss.maxHealth - boss.health) * 3;
        int barX = 176 - (115 - emptyWidth);
        g.setClip(barX, 149 + 29, filledWidth, 9);
        g.drawImage(MainCanvas.enemyConsoleImage, barX - emptyWidth, 151, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Runs while the boss attacks and a digger at targetX is in state 12, with boss health above
     * phaseHealth. A strike frame (3 to 7 of anim 19 or 6 to 10 of anim 20) lowers boss health by
     * 1 and starts the counter effect, whose awaitingInput flag blocks repeats.
     */
    private void applyPenalty() {
        byte aframe = MainCanvas.anims[Digger.frame].currentFrame;
        if ((Digger.frame == 19 && aframe >= 3 && aframe <= 7) || (Digger.frame == 20 && aframe >= 6 && aframe <= 10)) {
            boss.health--;
            MainCanvas.anims[75].start(0);
            awaitingInput = true;
        }
    }

    /**
     * Damage from a boss blow depends on reach: from the left edge to the digger's front minus 6
     * when facing 1, and from the right edge plus 6 when facing 0. Below 25 nothing happens; 25 to
     * 32 costs 1, and each further 8 px costs one more, up to 5 above 56. With facing 1, posX 40
     * and width 25, reach is 59 and the blow costs 5.
     */
    private void applyHit() {
        // compute reach distance
        int reach = 0;
        if (Digger.facing == 1) {
            reach = Digger.posX + Digger.width - 6;
        } else if (Digger.facing == 0) {
            reach = (176 - (Digger.posX + Digger.width)) + 6;
        }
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

    /**
     * Draws the HUD and runs the level clock: the energy bar, the weapon icon with a short blink
     * after each change, up to five kill icons, shurikens left, and the three-digit timer. Because
     * the clock ticks here, time passes only on frames that draw the HUD.
     */
    private void paintHud(Graphics g) {
        g.setClip(0, 0, 79, 30);
        g.drawImage(MainCanvas.consoleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // energy bar
        g.setClip(28, 6, Digger.energy * 3, 4);
        g.drawImage(MainCanvas.consoleImage, -64, -14, Graphics.TOP | Graphics.LEFT);

        if (player.pendingAction != lastState) {
            lastState = player.pendingAction;
            offsetY = 0;
            hintBlinkCount = 0;
        }
        // The icon shows while offsetY is below 10, half of each 20-frame cycle. After four cycles
        // offsetY rests at 0 and the icon stays on.
        if (offsetY < 10) {
            if (player.pendingAction == 0) {
                g.setClip(20, 3, 54, 11);
                g.drawImage(MainCanvas.consoleImage, -63, -14 - 7, Graphics.TOP | Graphics.LEFT);
            } else if (player.pendingAction == 1) {
                g.setClip(20, 14, 11, 11);
                g.drawImage(MainCanvas.consoleImage, -76, 14, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (hintBlinkCount < 4 && screenPhase == 1) {
            // The tick advances only while screenPhase is 1. Each wrap past 19 counts one blink.
            offsetY = ++offsetY < 20 ? offsetY : 0;
            if (offsetY == 0) {
                hintBlinkCount++;
            }
        }
        // With five kills the icons blink for four 20-frame cycles and are hidden while animTick
        // is 10 to 19. animTick then rests at 0, which leaves them shown.
        if (deaths >= 5 && endX < 4 && screenPhase == 1) {
            animTick = ++animTick < 20 ? animTick : 0;
            if (animTick == 0) {
                endX++;
            }
        }

        // one icon per count, up to five; all five blink
        if ((deaths < 5 || (deaths >= 5 && animTick < 10)) && deaths > 0) {
            g.setClip(0, 22, 9, 8);
            g.drawImage(MainCanvas.consoleImage, -107, 22, Graphics.TOP | Graphics.LEFT);
            if (deaths > 1) {
                g.setClip(6, 18, 11, 9);
                g.drawImage(MainCanvas.consoleImage, -112, 18, Graphics.TOP | Graphics.LEFT);
                if (deaths > 2) {
                    g.setClip(10, 11, 11, 10);
                    g.drawImage(MainCanvas.consoleImage, -107, 2, Graphics.TOP | Graphics.LEFT);
                    if (deaths > 3) {
                        g.setClip(11, 2, 9, 10);
                        g.drawImage(MainCanvas.consoleImage, -96, -8, Graphics.TOP | Graphics.LEFT);
                        if (deaths > 4) {
                            g.setClip(5, 0, 13, 6);
                            g.drawImage(MainCanvas.consoleImage, -88, -13, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            }
        }

        // Shurikens left is the number of slots minus those used.
        drawDigits("" + (player.shurikenLife.length - player.shurikenCount), 21 + 16, 15, g);
        // Level 8 has no countdown.
        if (levelIndex != 8) {
            if ((System.currentTimeMillis() - startTime) >= 1000L && screenPhase == 1) {
                startTime = System.currentTimeMillis();
                timeLeft--;
            }
            // Running out of time plays the lose sound and switches screenPhase to 3, which also
            // stops the countdown and the blinks.
            if (timeLeft <= 0) {
                MainCanvas.sound.playLose();
                screenPhase = 3;
            }
            g.setColor(67, 65, 65);
            g.fillRoundRect(76, 0, 27, 17, 4, 4);
            g.setColor(0);
            g.drawRoundRect(76, 0, 27, 17, 4, 4);
            // Pads to three digits: 7 shows 007 and 42 shows 042.
            String prefix = "";
            if (timeLeft < 10) {
                prefix = "00";
            } else if (timeLeft > 9 && timeLeft < 100) {
                prefix = "0";
            } else if (timeLeft > 99) {
                prefix = "";
            }
            // below ten seconds the timer blinks
            if (++flashCount % 5 != 0 && flashCount < 128 && timeLeft < 10 || timeLeft >= 10) {
                drawDigits(prefix + timeLeft, 77, 5, g);
            }
            // flashCount wraps at 128 here. It is the same counter that drawTransition and the
            // cinematics use for bar height, and this increment runs whenever render2 does.
            if (flashCount >= 128) {
                flashCount = 0;
            }
        }
        g.setClip(0, 0, 176, 208);
    }

  /**
   * Play frame for levels 1 to 7: paints the map and the level's scenery, runs hazards, enemies,
   * projectiles and wipes, draws the HUD, moves the camera and checks the exit. The order matters:
   * the digger is drawn under enemies unless attacking (state 12), hazards from drawPhase are
   * drawn after enemies except on level 5, and hit checks read positions updated earlier in the
   * same frame.
   */
  private void render2(Graphics graphics) {
    this.inTransition = false;
    // Sets inTransition while a wipe runs, the active enemy is in state 11, or Digger is in state 17.
    if (cleared || dead || Enemies.state[activeEnemy] == 11 || Digger.state == 17) {
      this.inTransition = true;
    }

    // findVisibleRange runs again only after the camera has moved.
    map.paint(graphics);
    if (cameraSnapshot != LevelMap.cameraY) {
      findVisibleRange();
    }

    // With one energy point left and the active enemy in state 3, input locks.
    if (Digger.energy == 1 && Enemies.state[activeEnemy] == 3) {
      Digger.locked = true;
    }

    // Per-level y offsets for enemy and digger sprites. Level 2 draws its flags here and level 5
    // its moving hooks, both under the characters.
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
        // Level 3 changes the body offset at y 560, and levels 4 and 6 at the player's targetY.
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

    graphics.drawImage(MainCanvas.exitImage, this.bobX, this.bobY - LevelMap.cameraY, Graphics.TOP | Graphics.LEFT);
    // With leftLimit 0 and playerStartX 10, the marker turns right below x 2 and left above x 8,
    // so it swings between 0 and 10.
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
    // Level 5 runs drawPhase here, before the characters. It then draws three fixed tiles at y 384
    // and a four-row stack of box images near x 54 whose top row sits at y 230 minus the step
    // height.
    if (levelIndex == 5) {
      drawPhase(graphics);
      graphics.drawImage(LevelMap.tiles[45], 128, 384 - LevelMap.cameraY, Graphics.TOP | Graphics.LEFT);
      graphics.drawImage(LevelMap.tiles[43], 144, 384 - LevelMap.cameraY, Graphics.TOP | Graphics.LEFT);
      graphics.drawImage(LevelMap.tiles[6], 160, 384 - LevelMap.cameraY, Graphics.TOP | Graphics.LEFT);
      int stepHeight = MainCanvas.blockImage.getHeight() - 4;
      int topY;
      // The stack is drawn only while topY + 60 reaches the camera top and topY is at most the
      // screen bottom.
      if ((topY = 230 - stepHeight) + 60 >= LevelMap.cameraY && topY <= LevelMap.cameraY + 208) {
        int imageWidth = MainCanvas.blockImage.getWidth();

        // Rows are drawn bottom-up, so higher rows overlap lower ones. Each row sits stepHeight
        // lower, 4 px less than the image height.
        for(int step = 3; step >= 0; --step) {
          graphics.drawImage(MainCanvas.blockImage, 54, topY + step * stepHeight - LevelMap.cameraY, Graphics.TOP | Graphics.LEFT);
          graphics.drawImage(MainCanvas.blockImage, 61, topY + 7 + step * stepHeight - LevelMap.cameraY, Graphics.TOP | Graphics.LEFT);
          graphics.drawImage(MainCanvas.blockImage, 55 + 2 * imageWidth, topY + 7 + step * stepHeight - LevelMap.cameraY, Graphics.TOP | Graphics.LEFT);
          graphics.drawImage(MainCanvas.blockImage, 61 + imageWidth, topY + 7 + step * stepHeight - LevelMap.cameraY, Graphics.TOP | Graphics.LEFT);
        }
      }
    }

    // During a wipe the hazards are drawn before it, so the wipe covers them.
    if ((cleared || dead) && levelIndex != 5) {
      drawPhase(graphics);
    }

    int line;
    if (dead) {
      // Striped wipe: horizontal bars close in first, then vertical bars
      graphics.setColor(this.bgRed, this.bgGreen, this.bgBlue);
      graphics.fillRect(0, 0, 176, 208);
      graphics.setColor(this.fireCount, this.lineGreen, this.lineBlue);
      // First the horizontal bars, 4 px tall every 8 px, close in from both sides by 8 px per
      // frame, taking 22 frames for 176 px. Then the vertical bars close from top and bottom over
      // up to 26 frames for 208 px, after which dead is cleared.
      if (this.viewX < 176 && this.screenWidth > 0) {
        for(line = 0; line <= 208; line += 8) {
          graphics.fillRect(0, line, this.viewX, 4);
          graphics.fillRect(this.screenWidth, line + 4, 176 - this.screenWidth, 4);
        }
      }

      if (this.viewX < 176) {
        this.viewX += 8;
      }

      if (this.screenWidth > 0) {
        this.screenWidth -= 8;
      } else if (this.viewX >= 176 || this.screenWidth <= 0) {
        for(line = 0; line <= 176; line += 8) {
          graphics.fillRect(line, 0, 4, this.screenHeight);
          graphics.fillRect(line + 4, this.viewY, 4, 208 - this.viewY);
        }

        if (this.screenHeight > 0) {
          this.screenHeight -= 8;
        }

        if (this.viewY < 208) {
          this.viewY += 8;
        }

        if (this.viewY >= 208 || this.screenHeight <= 0) {
          dead = false;
        }
      }

      // The active enemy is drawn over the wipe.
      this.enemies.paintEnemy(graphics, activeEnemy);
    }

    // The cleared wipe runs the same bars in the opposite order, with the colours swapped.
    if (cleared) {
      graphics.setColor(this.fireCount, this.lineGreen, this.lineBlue);
      graphics.fillRect(0, 0, 176, 208);
      graphics.setColor(this.bgRed, this.bgGreen, this.bgBlue);
      if (this.viewY < 208 && this.screenHeight > 0) {
        for(line = 0; line <= 176; line += 8) {
          graphics.fillRect(line, 0, 4, this.screenHeight);
          graphics.fillRect(line + 4, this.viewY, 4, 208 - this.viewY);
        }
      }

      if (this.screenHeight > 0) {
        this.screenHeight -= 8;
      }

      if (this.viewY < 208) {
        this.viewY += 8;
      } else if (this.viewY >= 208 || this.screenHeight <= 0) {
        for(line = 0; line <= 208; line += 8) {
          graphics.fillRect(0, line, this.viewX, 4);
          graphics.fillRect(this.screenWidth, line + 4, 176 - this.screenWidth, 4);
        }

        if (this.viewX < 176) {
          this.viewX += 8;
        }

        if (this.screenWidth > 0) {
          this.screenWidth -= 8;
        }
      }
    }

    // The digger is drawn here, under the enemies, once animating is set and unless it is
    // attacking; an attacking digger is drawn after the enemies further down.
    if (Digger.state != 12 && this.animating) {
      graphics.setClip(0, 0, 176, 208);
      this.player.updateAndDraw(graphics);
    }

    if (cleared) {
      graphics.setClip(0, 0, 176, 208);
      this.enemies.paintEnemy(graphics, activeEnemy);
      // Contact reach is 2 px for type 3 enemies and 8 for others, plus 4 when the digger's facing
      // is 0.
      if (Enemies.type[activeEnemy] == 3) {
        Enemies.reach = 2;
      } else {
        Enemies.reach = 8;
      }

      if (Digger.facing == 0) {
        Enemies.reach += 4;
      }

      // During the cleared wipe only sprites 31 and 44 can still hurt the digger.
      if ((this.enemies.spriteId[activeEnemy] == 31 || this.enemies.spriteId[activeEnemy] == 44) && Digger.state != 17 && (Digger.state != 13 || Digger.facing == Enemies.facing[activeEnemy])) {
        checkEnemyHit(activeEnemy);
      }
    }

    // Moves and tests the shurikens in flight while any are left.
    if (this.player.shurikenActive && this.player.shurikenCount <= this.player.shurikenLife.length) {
      drawEnemies(graphics);
    }

    if (this.firstRun && !dead && !cleared) {
      // Tests the arrow in flight from a type 4 enemy against the digger.
      if (Enemies.type[throwerIndex] == 4 && this.enemies.arrowVisible) {
        handlePlayerAttack();
      }

      // Enemies are processed from the highest visible index down, so lower indexes are drawn last
      // and appear on top. An enemy is handled only while its 32 px tall body overlaps the screen.
      for(int enemy = lastVisibleEnemy; enemy >= firstVisibleEnemy; --enemy) {
        if (Enemies.yPos[enemy] + 32 > LevelMap.cameraY && Enemies.yPos[enemy] < LevelMap.cameraY + 208) {
          // Finished enemies (state 13) keep phase 0 and are only drawn.
          if (Enemies.state[enemy] == 13) {
            Enemies.phase[enemy] = 0;
          } else {
            Enemies.reach = Enemies.type[enemy] == 3 ? 2 : 8;
            if (Digger.facing == 0) {
              Enemies.reach += 4;
            }

            // Tile 10 in front of the enemy knocks it out
            if (levelIndex == 6 && this.armed && LevelMap.getTile(Enemies.facing[enemy] == 1 ? this.enemies.hitX[enemy] - 8 : this.enemies.hitX[enemy] + 8, this.enemies.hitY[enemy] + LevelMap.cameraY) == 10 && Enemies.state[enemy] != 13) {
              Enemies.phase[enemy] = 0;
              hitTaken = false;
              Enemies.state[enemy] = 13;
            }

            updateEnemyState(enemy);
            handleEnemyAttack(enemy);
          }

          this.enemies.paintEnemy(graphics, enemy);
          // Melee enemies in state 12 or 3 can hit the digger, except sprites 41, 27, 48 and 36
          // and type 4 enemies. A digger in state 17 is not tested, and neither is one defending
          // (state 13) whose facing differs from the enemy's.
          if (this.enemies.spriteId[enemy] != 41 && this.enemies.spriteId[enemy] != 27 && this.enemies.spriteId[enemy] != 48 && this.enemies.spriteId[enemy] != 36 && (Enemies.state[enemy] == 12 || Enemies.state[enemy] == 3) && Enemies.type[enemy] != 4 && Digger.state != 17 && (Digger.state != 13 || Digger.facing == Enemies.facing[enemy])) {
            checkEnemyHit(enemy);
          }
        }
      }
    }

    // An attacking digger is drawn over the enemies.
    if (Digger.state == 12) {
      graphics.setClip(0, 0, 176, 208);
      this.player.updateAndDraw(graphics);
    }

    // On level 6, tile 10 at the digger's probe point kills it in states 0, 1, 12 or 13.
    if (levelIndex == 6 && this.armed && LevelMap.getTile(this.player.probeX, this.player.probeY + LevelMap.cameraY) == 10 && (Digger.state == 0 || Digger.state == 1 || Digger.state == 13 || Digger.state == 12)) {
      playerDies();
    }

    if (!dead && !cleared && levelIndex != 5) {
      drawPhase(graphics);
    }

    graphics.setClip(0, 0, 176, 208);
    // Strikes count only against enemies that are not finished and not type 4.
    if (Digger.state == 12 && Enemies.state[activeEnemy] != 13 && Enemies.type[activeEnemy] != 4) {
      checkPlayerStrike();
    }

    if (this.canMove && Digger.state != 8) {
      checkClimbStart();
    }

    // Runs only after the whole shuriken sequence has played. A last shuriken life of 3 sets tile
    // 7 back at the taken pickup.
    if (Enemies.type[throwerIndex] == 4 && Enemies.state[throwerIndex] != 13 && this.player.shurikenCount >= this.player.shurikenLife.length) {
      if (this.player.shurikenLife[this.player.shurikenLife.length - 1] == 3) {
        shurikenPickupTaken[takenPickupIndex] = 0;
        LevelMap.setTile(takenPickupX, takenPickupY, 7);
      }

      // On level 2, once enemy 1 is finished the taken pickup stays taken and its tile is cleared.
      if (levelIndex == 2 && Enemies.state[1] == 13) {
        shurikenPickupTaken[takenPickupIndex] = 1;
        LevelMap.setTile(takenPickupX, takenPickupY, 0);
      }
    }

    if (levelIndex == 5) {
      // The two switch boxes act crosswise: box 0 clears shurikenPickupTaken[1] and box 1 clears
      // shurikenPickupTaken[0].
      for(int box = 0; box < this.switchY.length; ++box) {
        if (LevelMap.getTile(0, this.switchY[box]) == 8 && this.player.shurikenCount >= this.player.shurikenLife.length && this.player.shurikenLife[this.player.shurikenLife.length - 1] == 3) {
          if (box == 0) {
            shurikenPickupTaken[1] = 0;
            LevelMap.setTile(takenPickupX, takenPickupY, 7);
          } else {
            shurikenPickupTaken[0] = 0;
            LevelMap.setTile(takenPickupX, takenPickupY, 7);
          }
        }
      }
    }

    // Lift boarding runs on level 5 unless the digger is on a lift in subState 9 without
    // defending, and never while it attacks.
    if (levelIndex == 5 && (Digger.subState != 9 || Digger.state == 13) && Digger.state != 12) {
      checkTrigger();
    }

    // The arrow prompt shows only while neither wipe runs and the wipe counters sit at their
    // starting values (screenHeight 208, viewY 0).
    if (!dead && !cleared && this.screenHeight == 208 && this.viewY == 0 && Enemies.state[activeEnemy] == 11) {
      // With all four combo keys entered and enemyDisarmed set, the finisher (anim 22) starts
      // together with the dead wipe.
      if (this.comboPos >= 4 && enemyDisarmed) {
        MainCanvas.anims[22].start(0);
        dead = true;
        Digger.state = 12;
        Digger.frame = 22;
        Digger.locked = true;
      } else if (this.comboPos < 4) {
        graphics.setColor(0);
        graphics.fillRect(27, 102, 122, 25);
        graphics.setColor(208, 173, 24);
        graphics.drawRect(28, 103, 119, 22);

        // Only the arrows from comboPos onward are drawn, 30 px apart, so arrow 2 lands at x =
        // 90. Values outside -4..-1 draw nothing.
        for(int arrow = this.comboPos; arrow < comboKeys.length; ++arrow) {
          drawDirectionArrow(comboKeys[arrow], 30 + arrow * 30, 104, graphics);
        }
      }
    }

    paintHud(graphics);
    // Scrolling pauses during states 2 to 7, 14 and 17.
    if (phase == 0 && Digger.state != 6 && Digger.state != 7 && Digger.state != 5 && Digger.state != 2 && Digger.state != 3 && Digger.state != 4 && Digger.state != 17 && Digger.state != 14) {
      updateScroll();
    }

    // When the active enemy is in state 2 with no wipe running, when Digger.standing is set, or
    // when the enemy is in state 12, the finisher flags are cleared. bossActive survives only the
    // state 12 case.
    if (Enemies.state[activeEnemy] == 2 && !dead || Digger.standing || Enemies.state[activeEnemy] == 12) {
      if (Enemies.state[activeEnemy] != 12) {
        bossActive = false;
      }

      enemyDisarmed = false;
      dead = false;
    }

    // The exit is checked only while the digger is idle or walking.
    if (Digger.state == 1 || Digger.state == 0) {
      checkLevelExit();
    }

  }


  /**
   * Draws one combo prompt: the button image plus the keypad digit that also counts for it,
   * matching comboAltKeys. -4 and -3 add a rotated piece to the right of the button (90 and 270
   * are DirectGraphics rotations), -2 draws the button as is, and -1 flips it vertically.
   */
  private void drawDirectionArrow(int direction, int x, int y, Graphics graphics) {
    DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
    switch(direction) {
      case -4:
        graphics.setClip(x, y, 18, 20);
        graphics.drawImage(MainCanvas.buttonImage, x, y, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(x + 17, y + 6, 10, 8);
        directGraphics.drawImage(MainCanvas.buttonImage, x + 17 - 5, y + 6, Graphics.TOP | Graphics.LEFT, 90);
        drawDigits("6", x + 5, y + 6, graphics);
        break;
      case -3:
        graphics.setClip(x, y, 18, 20);
        graphics.drawImage(MainCanvas.buttonImage, x, y, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(x + 17, y + 6, 10, 8);
        directGraphics.drawImage(MainCanvas.buttonImage, x + 17 - 3, y + 6 - 18, Graphics.TOP | Graphics.LEFT, 270);
        drawDigits("4", x + 5, y + 6, graphics);
        break;
      case -2:
        graphics.drawImage(MainCanvas.buttonImage, x, y, Graphics.TOP | Graphics.LEFT);
        drawDigits("8", x + 5, y + 6, graphics);
        break;
      case -1:
        directGraphics.drawImage(MainCanvas.buttonImage, x, y, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
        drawDigits("2", x + 5, y + 6, graphics);
    }

  }

  /**
   * Level 7 trap contact. For each slot whose base y is at most 96 px above the digger's y, it
   * tests the digger's body against the area the trap currently covers and calls playerDies on
   * overlap. A trap at rest, with its moving coordinate at its base, never hurts.
   */
  private void updateSlots() {
    for(int slot = 0; slot < blockX.length; ++slot) {
      if (Digger.posY >= blockY[slot] && Digger.posY <= blockY[slot] + 96) {
        if (slot != 1 && slot != 2 && slot != 5 && slot != 6) {
          // A vertical trap covers from its base y down to the moving part's bottom edge. The body
          // box is inset 5 px on each side.
          int height = this.animOffsetY[slot] + blockH[slot] - blockY[slot];
          if (this.animOffsetY[slot] != blockY[slot] && rectsOverlap(Digger.posX + 5, Digger.posY, Digger.width - 10, 32, blockX[slot], blockY[slot], blockW[slot], height)) {
            playerDies();
          }
        } else {
          // Even spike slots (2 and 6) extend left from the right wall, so their area runs from
          // the moving x to the base's right edge. Odd slots (1 and 5) extend right from their
          // base.
          int span = 0;
          if (slot % 2 == 0) {
            span = blockX[slot] + blockW[slot] - this.animOffsetY[slot];
          } else if (slot % 2 != 0) {
            span = this.animOffsetY[slot] + blockW[slot] - blockX[slot];
          }

          if (this.animOffsetY[slot] != blockX[slot] && (slot % 2 == 0 && rectsOverlap(Digger.posX + 5, Digger.posY, Digger.width - 5, 32, this.animOffsetY[slot], blockY[slot], span, blockH[slot]) || slot % 2 != 0 && rectsOverlap(Digger.posX + 5, Digger.posY, Digger.width - 5, 32, blockX[slot], blockY[slot], span, blockH[slot]))) {
            playerDies();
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
      // '0' is character code 48, so digit d shifts the strip left by d * 8 px; for '5' the strip
      // is drawn at x - 40.
      graphics.drawImage(MainCanvas.consoleFontImage, cellX - (digit - 48) * 8, y, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(0, 0, 176, 208);
      cellX += 8;
    }

  }

  /**
   * Draws the 4 px tall beam behind a horizontal spike, from its wall edge to the spike's current
   * position, 17 px below the slot's base y, in four shades.
   */
  private void drawBeam(Graphics graphics, int slot) {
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

  /**
   * Draws the 8 px wide shaft of a square hammer from the slot's base y to 1 px above its current
   * y, as one-pixel vertical lines at x + 5 to x + 12.
   */
  private void drawPillar(Graphics graphics, int slot) {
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

  /**
   * Shaft for a round hammer, as lines at x + 6 to x + 13.
   */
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
    graphics.drawLine(blockX[slot] + 12, blockY[slot] - LevelMap.cameraY, blockX[slot] + 12, bottomY);
    graphics.setColor(48, 20, 2);
    graphics.drawLine(blockX[slot] + 13, blockY[slot] - LevelMap.cameraY, blockX[slot] + 13, bottomY);
  }

  // Slides a horizontal block out by 80 px, waits, then slides it back
  private void advanceSlot(int slot) {
    byte stage;
    // The return wait comes from slot 1's list. stage is completions[0] for slots below 3 and
    // completions[1] otherwise, capped at 2; a list entry of 500 is used as is and any other value
    // becomes 4000. With {500, 500, 6000}, stages 0 and 1 wait 500 ms and stage 2 waits 4000 ms.
    if ((stage = slot < 3 ? this.completions[0] : this.completions[1]) > 2) {
      stage = 2;
    }

    int delay;
    if ((delay = this.animDelays[1][stage]) != 500) {
      delay = 4000;
    }

    long now;
    // Moving out, the first call only switches to moving. After that the spike moves 10 px per
    // call while within 10 px of its base, then 5 px. Slot 2 at x 168 goes 158, 153, 148 and so on
    // to 88, where it stops.
    if (this.animFrames[slot] == 2) {
      if (this.animStep[slot] == 2) {
        this.animStep[slot] = 1;
      } else if (this.animStep[slot] == 1) {
        if (slot % 2 == 0) {
          if (this.animOffsetY[slot] > blockX[slot] - 80) {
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

        // Spikes 5 and 6 record their outward arrivals: spike 6 moves completions[1] from 0 to 1,
        // then spike 5 moves it to 2.
        if (slot > 3 && this.completions[1] < 2) {
          if (this.completions[1] == 0 && this.animFrames[6] == 1 && this.animStep[6] == 2) {
            this.completions[1] = 1;
          }

          if (this.completions[1] == 1 && this.animFrames[5] == 1 && this.animStep[5] == 2) {
            this.completions[1] = 2;
          }
        }
      }
    } else if (this.animFrames[slot] == 1 && System.currentTimeMillis() - this.timestamps[slot] >= delay) {
      // Moving back at 10 px per call and snapping to the base. Each return of spike 1 or 2 counts
      // in completions[0].
      if (this.animStep[slot] == 2) {
        this.animStep[slot] = 1;
      } else if (this.animStep[slot] == 1) {
        if (slot % 2 == 0) {
          if (this.animOffsetY[slot] < blockX[slot]) {
            this.animOffsetY[slot] += 10;
          }

          if (this.animOffsetY[slot] >= blockX[slot]) {
            this.animOffsetY[slot] = blockX[slot];
            this.animFrames[slot] = 2;
            this.animStep[slot] = 2;
            now = System.currentTimeMillis();
            this.timestamps[slot] = now;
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

        // Spikes 5 and 6 record their returns: spike 6 moves completions[1] to 3 and restarts
        // spike 5's timer, then spike 5 sets it back to 0.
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
        this.animOffsetY[slot] += 10;
      }

      // The hammer stays down one second, then rises 10 px per call. Each return counts in
      // cycleCount: at 6 and 8 it sets both round hammers' animIndex to 0 and then 1, choosing
      // 5000 or 500 ms from animDelays[4], and at 10 the count restarts.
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

    /**
     * Drop-and-return cycle of a square hammer. It waits animDelays[index][animIndex[index]] ms,
     * drops 64 px at 10 px per call, rests 1 s, rises back to blockY and repeats. animIndex moves
     * to the next delay after each drop and wraps at the end of the list, so slot 0 waits 5000,
     * 500, 500 ms, then 5000 again. Only slots with a non-empty list may use it.
     */
    private void advancePhase(int index) {
        if (this.animFrames[index] == 2) {
            if (System.currentTimeMillis() - this.timestamps[index] < this.animDelays[index][this.animIndex[index]]) {
                return;
            }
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
                this.animOffsetY[index] = GameScreen.blockY[index];
                this.animFrames[index] = 2;
                this.animStep[index] = 2;
                this.timestamps[index] = System.currentTimeMillis();
            }
        }
    }

    /**
     * Fills a ground spawner. Once the spawn interval has passed, it marks the cell with tile 10;
     * if the spawner is empty, it also rolls its animation and raises groundSpawnCount. The
     * interval is groundSpawnDelay while the digger's x is below 96, else checkInterval.
     */
    private void spawnGroundCreature(int index) {
        int pixelY = GameScreen.groundRow[index] << 4;
        int pixelX = GameScreen.groundCol[index] << 4;
        int roll = 0;
        int delay;
        if (Digger.posX < 96) {
            delay = groundSpawnDelay;
        }
        else {
            delay = checkInterval;
        }
        if (isGroundSpawnDue(delay)) {
            LevelMap.setTile(pixelX, pixelY, 10);
            lastCheckTime = System.currentTimeMillis();
            // (byte) 0xffffffff is -1, the empty marker.
            if (animTypes[index] == (byte) 0xffffffff) {
                // roll is 0 to 10: 0 to 6 picks animation 60 (7 in 11), and 7 to 10 picks 61.
                roll = randomRange(0, 10);
                groundFrame[index] = 0;
                frameTimes[index] = System.currentTimeMillis();
                // avoid three creatures of the same kind in a row
                if (index > 1 && (animTypes[(index - 1)] == 60 || animTypes[(index - 1)] == 62) && (animTypes[(index - 2)] == 60 || animTypes[(index - 2)] == 62) && roll < 7) {
                    roll = 8;
                }
                else if (index > 1 && (animTypes[(index - 1)] == 61 || animTypes[(index - 1)] == 63) && (animTypes[(index - 2)] == 61 || animTypes[(index - 2)] == 63) && roll >= 7) {
                    roll = 1;
                }
                animTypes[index] = (byte)((roll < 7) ? 60 : 61);
                if (groundSpawnCount < groundCol.length - 1) {
                    groundSpawnCount += 1;
                }
            }
        }
    }

    /**
     * Same as spawnGroundCreature for the air chain, with the intervals swapped: groundSpawnDelay
     * applies while the digger's x is 96 or more.
     */
    private void spawnAirCreature(int index) {
        int pixelY = airRow[index] << 4;
        int pixelX = airCol[index] << 4;
        int roll = 0;
        int delay;
        if (Digger.posX >= 96) {
            delay = groundSpawnDelay;
        }
        else {
            delay = checkInterval;
        }
        if (isAirSpawnDue(delay)) {
            LevelMap.setTile(pixelX, pixelY, 10);
            lastAirSpawnMark = System.currentTimeMillis();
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
        // Returns true at most once per 300 ms, so flagTick only advances at that rate however
        // often frames are drawn.
        if (System.currentTimeMillis() - this.lastBlinkTime > 300L) {
            this.lastBlinkTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * Rate limiter: true at most once per delay ms, and it restarts the ground timer when it
     * fires.
     */
    private boolean isGroundSpawnDue(int delay) {
        if (System.currentTimeMillis() - groundSpawnTimer > delay) {
            groundSpawnTimer = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * Same limiter for the air chain's timer.
     */
    private boolean isAirSpawnDue(int delay) {
        if (System.currentTimeMillis() - airSpawnTimer > delay) {
            airSpawnTimer = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * Level 2 flags in three kinds with different images and sizes, each switching between two
     * frames every 300 ms. Kind 1 uses the opposite parity, so it moves out of step with the
     * others.
     */
    private void drawAnimatedSprites(Graphics g) {
        if (this.isBlinkDue()) {
            this.flagTick = (byte)((this.flagTick > 127) ? 0 : (this.flagTick + 1));
        }
        for (int i = 0; i < this.flagX.length; ++i) {
            int screenY = this.flagY[i] - LevelMap.cameraY;
            if (this.flagKinds[i] == 2) {
                // Each image is a strip of two frames, and the parity of flagTick picks one.
                // Shifting the image left by one frame width under a clip of that width shows the
                // second frame.
                int frameShift = (this.flagTick % 2 == 0) ? 0 : 17;
                g.setClip(this.flagX[i], screenY, 17, 35);
                g.drawImage(MainCanvas.flagsImage, this.flagX[i] - frameShift, screenY, Graphics.TOP | Graphics.LEFT);
            }
            else if (this.flagKinds[i] == 0) {
                int frameShift = (this.flagTick % 2 == 0) ? 0 : 16;
                g.setClip(this.flagX[i], screenY, 16, 71);
                g.drawImage(MainCanvas.redFlagImage, this.flagX[i] - frameShift, screenY, Graphics.TOP | Graphics.LEFT);
            }
            else if (this.flagKinds[i] == 1) {
                int frameShift = (this.flagTick % 2 != 0) ? 0 : 16;
                g.setClip(this.flagX[i], screenY, 16, 55);
                g.drawImage(MainCanvas.orangeFlagImage, this.flagX[i] - frameShift, screenY, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Draws each untaken pickup 14 px below its stored y (minus 2 plus 16) in screen space, then
     * advances both pickup animations.
     */
    private void drawPickups(Graphics g) {
        for (int i = 0; i < GameScreen.shurikenPickupCount; ++i) {
            if (GameScreen.shurikenPickupTaken[i] == 0) {
                g.setClip(GameScreen.shurikenPickupX[i], GameScreen.shurikenPickupY[i] - LevelMap.cameraY - 2 + 16, 13, 13);
                g.drawImage(MainCanvas.shurikenPickupImage, GameScreen.shurikenPickupX[i], GameScreen.shurikenPickupY[i] - LevelMap.cameraY - 2 + 16, Graphics.TOP | Graphics.LEFT);
                // The 15 x 15 frame at x 13 of the strip is drawn on four of every five values of
                // shurikenPickupTick.
                if (this.shurikenPickupTick % 5 != 0) {
                    g.setClip(GameScreen.shurikenPickupX[i] - 1, GameScreen.shurikenPickupY[i] - LevelMap.cameraY - 2 + 16 - 1, 15, 15);
                    g.drawImage(MainCanvas.shurikenPickupImage, GameScreen.shurikenPickupX[i] - 1 - 13, GameScreen.shurikenPickupY[i] - LevelMap.cameraY - 2 + 16 - 1, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        for (int j = 0; j < GameScreen.healthPickupCount; ++j) {
            if (GameScreen.healthPickupTaken[j] == 0) {
                switch (this.healthPickupFrame) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5: {
                        // healthFrameStarts gives each frame's x in the strip, healthFrameWidths its width
                        // and healthFrameOffsets its nudge on screen. For frame 2 the clip is 7 px wide at
                        // healthPickupX + 1, and the image is drawn 21 px to the left.
                        int clipX = GameScreen.healthPickupX[j] + this.healthFrameOffsets[this.healthPickupFrame];
                        g.setClip(clipX, GameScreen.healthPickupY[j] - LevelMap.cameraY - 2 + 16, this.healthFrameWidths[this.healthPickupFrame], this.healthFrameHeight);
                        g.drawImage(MainCanvas.healthPickupImage, clipX - this.healthFrameStarts[this.healthPickupFrame], GameScreen.healthPickupY[j] - LevelMap.cameraY - 2 + 16, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                }
            }
        }
        // Both pickup counters advance together every 100 ms. healthPickupFrame cycles 0 to 5 and
        // shurikenPickupTick wraps to 0 on reaching 127.
        if (System.currentTimeMillis() - this.pickupTime > 100L) {
            ++this.healthPickupFrame;
            this.healthPickupFrame = ((this.healthPickupFrame > 5) ? 0 : this.healthPickupFrame);
            ++this.shurikenPickupTick;
            this.shurikenPickupTick = ((this.shurikenPickupTick < 127) ? this.shurikenPickupTick : 0);
            this.pickupTime = System.currentTimeMillis();
        }
    }

    /**
     * Level 5 hooks: draws each one, and moves and tests it only while it is visible and the
     * digger is not already in state 14.
     */
    private void drawMovingPlatforms(Graphics g) {
        for (int i = 0; i < this.platformMinX.length; ++i) {
            g.drawImage(MainCanvas.hookImage, this.platformX[i], this.platformY[i] - LevelMap.cameraY, Graphics.TOP | Graphics.LEFT);
            // only platforms inside the visible screen move and collide
            if (LevelMap.cameraY + 208 >= this.platformY[i] && LevelMap.cameraY <= this.platformY[i]) {
                if (System.currentTimeMillis() - this.platformMoveTime[i] > this.platformMoveDelay) {
                    this.movePlatform(i);
                }
                if (Digger.state != 14) {
                    this.checkPlatformLanding(i);
                }
            }
        }
    }

    /**
     * Moves hook index 4 px in the shared direction and schedules the next step in 200 ms, or 1500
     * ms after a turn. Because direction and delay are shared, a turn by one hook also turns the
     * other.
     */
    private void movePlatform(int index) {
        this.platformMoveDelay = 200;
        if (!this.platformMovingRight && this.platformX[index] > this.platformMinX[index]) {
            this.platformX[index] -= 4;
        }
        // A platform travels between platformMinX and platformMinX + platformLength - platformWidth. For
        // platform 0 that is x 63 to 127, in 4 px steps.
        if (this.platformMovingRight && this.platformX[index] + this.platformWidth < this.platformMinX[index] + this.platformLength) {
            this.platformX[index] += 4;
        }
        // reverse at either end and pause longer there
        if (this.platformX[index] <= this.platformMinX[index] || this.platformX[index] + this.platformWidth >= this.platformMinX[index] + this.platformLength) {
            this.platformMovingRight = !this.platformMovingRight;
            this.platformMoveDelay = 1500;
        }
        this.platformMoveTime[index] = System.currentTimeMillis();
    }

    /**
     * Hook collision. The first overlap of a 9 x 32 probe at the digger's front with a hook
     * reverses the hooks, pushes the hook clear of an idle or walking digger, costs 3 energy and
     * locks input. An idle digger with energy left plays a hit animation chosen by weapon and
     * enters state 14; one with no energy left dies.
     */
    private void checkPlatformLanding(int index) {
        int probeX;
        if (Digger.facing == 0) {
            probeX = Digger.posX + 6;
        }
        else {
            probeX = Digger.posX + 10;
        }
        // platformHit is set on the first overlap, so later overlaps are ignored here while it stays
        // true.
        if (!GameScreen.platformHit && this.rectsOverlap(probeX, Digger.posY, 9, 32, this.platformX[index], this.platformY[index], this.platformWidth, this.platformHeight)) {
            GameScreen.platformHit = true;
            this.platformMovingRight = !this.platformMovingRight;
            if (GameScreen.platformHit) {
                if (Digger.state == 1 || Digger.state == 0) {
                    // The hook moves beside the digger: 2 px to its left when the digger is right
                    // of the hook's left bound, otherwise 2 px past the digger's right side.
                    this.platformX[index] = ((Digger.posX > this.platformMinX[index]) ? ((short)(Digger.posX - this.platformWidth - 2)) : ((short)(Digger.posX + Digger.width + 2)));
                }
                Digger.energy -= 3;
            }
            Digger.locked = true;
            if (Digger.state == 0) {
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
                    this.playerDies();
                }
            }
        }
    }

    /**
     * Advances every shuriken with life 2 and resolves switch hits through hitSwitch; hits on
     * enemies are handled in handleEnemyAttack.
     */
    private void drawEnemies(Graphics g) {
        for (int i = 0; i < this.player.shurikenLife.length; ++i) {
            if (this.player.shurikenLife[i] == 2) {
                // Shuriken travel 5 px per frame in the direction they were launched.
                MainCanvas.drawAnimEffect(g, 5, 0, this.player.shurikenX[i], this.player.shurikenY[i] - LevelMap.cameraY, (byte)(this.player.shurikenRight ? 1 : 0));
                this.player.shurikenX[i] = this.player.shurikenRight ? (this.player.shurikenX[i] + 5) : (this.player.shurikenX[i] - 5);
                // On level 5, a puff thrown left from x below 28 at height 95 clears a type 8 tile
                // at (3, switchY[1]). It then places a type 5 tile at the next platform cell
                // instead of being collected.
                if (GameScreen.levelIndex == 5) {
                    if (Digger.posY == 95) {
                        if (Digger.posX < 28 && Digger.facing == 0) {
                            if (LevelMap.getTile(3, this.switchY[1]) == 8) {
                                LevelMap.setTile(3, this.switchY[1], 0);
                                this.player.shurikenLife[i] = 3;
                                if (this.platformIndex < this.platformCols.length) {
                                    LevelMap.setTile(this.platformCols[this.platformIndex] * 16, this.platformRows[this.platformIndex] * 16, 5);
                                    ++this.platformIndex;
                                }
                            }
                        }
                        else if (Digger.posX >= 28) {
                            this.hitSwitch(i);
                        }
                    }
                    else if (Digger.posY > 95 || Digger.posY < 95) {
                        this.hitSwitch(i);
                    }
                }
                else if (GameScreen.levelIndex != 5) {
                    this.hitSwitch(i);
                }
            }
        }
    }

   /**
    * Per-level hazard step, called once per frame from render2: falling objects on levels 1 and 4,
    * climb blocks on 2 and 3, switches and lifts on 5, spawner chains on 6, and hammers and spikes
    * on 7. Each case both advances and draws its hazards.
    */
   private void drawPhase(Graphics g) {
      int i;
      switch(levelIndex) {
      case 1:
      case 4:
         int tileTop;
         // Entering a zone: when the digger's feet (posY + 32) lie between seven rows above the
         // zone's bottom row and that row, the zone's first set is built with every slot at the
         // zone's column, y 0 and active, and levelWon marks the zone live. For zone 0 on level 1
         // that is y 480 to 592.
         if (!this.levelWon) {
            for(i = 0; i < this.spawnTiles.length; ++i) {
               tileTop = this.spawnTiles[i] * 16;
               int tileBottom = (this.spawnTiles[i] - 7) * 16;
               int diggerBottom;
               if ((diggerBottom = Digger.posY + 32) <= tileTop && diggerBottom >= tileBottom) {
                  this.fallZone = i;
                  this.fallSet = 0;
                  this.blockX = new int[this.fallSetSizes[this.fallZone][this.fallSet]];
                  this.blockY = new int[this.fallSetSizes[this.fallZone][this.fallSet]];
                  this.animOffsetY = new int[this.fallSetSizes[this.fallZone][this.fallSet]];
                  this.activeFlags = new boolean[this.fallSetSizes[this.fallZone][this.fallSet]];
                  this.animStep = new byte[this.fallSetSizes[this.fallZone][this.fallSet]];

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
                  break;
               }

               // When the last released slot's impact is done (step 3) and the digger is idle,
               // every slot goes back to inactive and the set cycle restarts.
               if (this.animStep[this.activeCount - 1] == 3 && Digger.state == 0) {
                  for(int j = 0; j < this.activeFlags.length; ++j) {
                     this.activeFlags[j] = false;
                  }

                  for(int j = 0; j < this.animStep.length; ++j) {
                     this.animStep[j] = 2;
                  }

                  this.fallSet = 0;
                  this.activeCount = 1;

                  for(byte j = 0; j < this.timestamps.length; ++j) {
                     this.timestamps[j] = System.currentTimeMillis();
                  }
               }
            }
         }

         // Leaving is measured with one extra row below the zone (tileTop + 16), and leaving
         // upward also needs the digger to be idle.
         tileTop = this.spawnTiles[this.fallZone] * 16 + 16;
         int tileBottom = (this.spawnTiles[this.fallZone] - 7) * 16;
         int diggerBottom;
         // The digger has left the active spawn zone: reset the spawn cycle.
         if (((diggerBottom = Digger.posY + 32) > tileTop || (diggerBottom < tileBottom && Digger.state == 0)) && this.animStep[this.activeCount - 1] == 3) {
            for(int j = 0; j < this.activeFlags.length; ++j) {
               this.activeFlags[j] = false;
               this.animStep[j] = 2;
            }

            this.fallSet = 0;
            this.activeCount = 1;

            for(byte j = 0; j < this.timestamps.length; ++j) {
               this.timestamps[j] = System.currentTimeMillis();
            }

            this.levelWon = false;
            break;
         }
         if (this.levelWon) {
            this.drawSpawns(g);
         }
         break;
      case 2:
      case 3:
      case 5:
         // Lift images are drawn 9 px from the left wall, or 7 px left of the block for lifts on
         // the right.
         byte xLeft = 9;

         for(i = 0; i < this.blockY.length; ++i) {
            if (levelIndex != 3 && levelIndex != 2) {
               if (levelIndex == 5) {
                  int j;
                  for(j = 0; j < this.switchY.length; ++j) {
                     if (LevelMap.getTile(0, this.switchY[j]) == 8) {
                        g.drawImage(MainCanvas.switchImage, 3, this.switchY[j] - LevelMap.cameraY, Graphics.TOP | Graphics.LEFT);
                     } else {
                        g.drawImage(MainCanvas.brokenSwitchImage, 3, this.switchY[j] - LevelMap.cameraY, Graphics.TOP | Graphics.LEFT);
                     }
                  }

                  j = this.blockX[i] == 0 ? xLeft : this.blockX[i] - 7;
                  byte yTop = 7;
                  g.drawImage(MainCanvas.liftImage, j, this.blockY[i] - LevelMap.cameraY - yTop, Graphics.TOP | Graphics.LEFT);

                  if (this.activeFlags[i]) {
                     this.animOffsetY[i] = this.blockY[i];
                  }

                  // A lift moves once its delay since the last stop has passed, unless the digger
                  // is in state 10 or 11 or bonusFlag is set.
                  if (System.currentTimeMillis() - this.timestamps[i] >= this.delays[i] && Digger.state != 10 && Digger.state != 11 && !bonusFlag) {
                     this.animStep[i] = 1;
                     this.updateWalker(i);
                  }
               }
            } else {
               // Climb blocks: the rope image is clipped to a 4 px strip at x + 5, 3 px tall on
               // level 3 and 11 px on level 2. It is drawn again unclipped while climb animations
               // 7 and 8 are outside their middle frames.
               int clipHeight = levelIndex == 3 ? 3 : 11;
               byte yTop = 3;
               byte offset = 5;
               g.setClip(this.blockX[i] + offset, this.blockY[i] - LevelMap.cameraY - yTop, 4, clipHeight);
               g.drawImage(MainCanvas.logoImage, this.blockX[i] + offset, this.blockY[i] - LevelMap.cameraY - yTop, Graphics.TOP | Graphics.LEFT);
               g.setClip(0, 0, 176, 208);
               if ((MainCanvas.anims[7].currentFrame < 5 || MainCanvas.anims[7].currentFrame > 41) && (MainCanvas.anims[8].currentFrame < 4 || MainCanvas.anims[8].currentFrame > 38)) {
                  g.drawImage(MainCanvas.logoImage, this.blockX[i] + offset, this.blockY[i] - LevelMap.cameraY - yTop, Graphics.TOP | Graphics.LEFT);
               }

               // Level 2 also draws the rope at (59, 595) once play has started, or after scene 2
               // passes frame 33.
               if (levelIndex == 2) {
                  byte sceneFrame = 0;
                  if (screenPhase != 1 && screenPhase != 3 && screenPhase != 8) {
                     sceneFrame = MainCanvas.sceneAnims[2].currentFrame;
                  }

                  // sceneFrame stays 0 for screenPhase 1, 3 and 8. So this holds when screenPhase
                  // is 1, or when it is neither 3 nor 8 and scene 2 is past frame 33.
                  if (screenPhase == 1 || screenPhase != 1 && screenPhase != 3 && screenPhase != 8 && sceneFrame > 33) {
                     g.drawImage(MainCanvas.logoImage, 59, 595 - LevelMap.cameraY, Graphics.TOP | Graphics.LEFT);
                  }
               }
            }
         }
         break;
      case 6:
         short tile = 0;
         // Arming waits for tile (0, 480) to be 0 while the digger is idle in play.
         if (!this.armed) {
            tile = LevelMap.getTile(0, 480);
         }

         if (!this.armed && tile == 0 && Digger.state == 0 && screenPhase == 1) {
            // The first pass sets bonusPending and unlocks the digger, and the next pass arms the
            // spawners. On a first try (retries 0), the cinematic starts instead and screenPhase
            // becomes 4, which keeps this block from running again.
            if (!this.bonusPending) {
               if (retries <= 0) {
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
                  screenPhase = 4;
               } else {
                  this.bonusPending = true;
                  this.animating = true;
                  this.startTime = System.currentTimeMillis();
                  screenPhase = 1;
                  this.bonusSetup = true;
                  Digger.locked = false;
               }
            } else {
               this.armed = true;
               LevelMap.setTile(groundCol[0] << 4, groundRow[0] << 4, 10);
               this.groundSpawnCount = 1;
               int roll = GameScreen.randomRange(0, 10);
               this.animTypes[0] = roll < 7 ? (byte)60 : (byte)61;
               LevelMap.setTile(airCol[0] << 4, airRow[0] << 4, 10);
               roll = GameScreen.randomRange(0, 10);
               this.airTiles[0] = roll < 7 ? (byte)60 : (byte)61;
               this.groundSpawnTimer = System.currentTimeMillis();
               this.airSpawnTimer = System.currentTimeMillis();
               this.frameTimes[0] = System.currentTimeMillis();
            }
         }

         // Spawn scan over rows below the camera top. A spawner whose cell is not tile 10 spawns
         // when the previous spawner's column on this row is 10. After checkInterval it also
         // spawns when the previous spawner lies on a lower row and that spawner's own cell is 10.
         if (this.armed) {
            for(i = 0; i < groundRow.length; ++i) {
               if (groundRow[i] << 4 > LevelMap.cameraY) {
                  int py = groundRow[i] << 4;
                  this.lastTile = LevelMap.getTile(groundCol[i] << 4, py);
                  if (this.lastTile != 10 && i > 0) {
                     this.lastTile = LevelMap.getTile(groundCol[i - 1] << 4, py);
                     if (this.lastTile == 10) {
                        this.spawnGroundCreature(i);
                     }

                     if (System.currentTimeMillis() - this.lastCheckTime >= this.checkInterval && groundRow[i - 1] > groundRow[i]) {
                        this.lastTile = LevelMap.getTile(groundCol[i - 1] << 4, groundRow[i - 1] << 4);
                        if (this.lastTile == 10) {
                           this.spawnGroundCreature(i);
                        }
                     }
                  }
               }
            }
            // Frame loop over the active spawners. Only even indexes and spawners on rows below 16
            // animate (every 100 ms) and draw. 60 and 61 play three frames and become 62 and 63,
            // 62 becomes 64 with 3 in 11 odds, 62 and 63 then loop three frames, and 64 loops
            // nine.
            for(i = this.groundSpawnCount - 1; i >= 0; --i) {
               if (i % 2 == 0 || groundRow[i] < 16) {
                  if (System.currentTimeMillis() - this.frameTimes[i] >= 100L) {
                     this.frameTimes[i] = System.currentTimeMillis();
                     int roll;
                     if (this.animTypes[i] != 60 && this.animTypes[i] != 61) {
                        if (this.animTypes[i] != 62 && this.animTypes[i] != 63) {
                           if (this.animTypes[i] == 64) {
                              ++this.groundFrame[i];
                              this.groundFrame[i] = this.groundFrame[i] < 9 ? this.groundFrame[i] : 0;
                           }
                        } else {
                           ++this.groundFrame[i];
                           this.groundFrame[i] = this.groundFrame[i] < 3 ? this.groundFrame[i] : 0;
                        }
                     } else {
                        ++this.groundFrame[i];
                        if (this.groundFrame[i] >= 3) {
                           this.groundFrame[i] = 0;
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

                  if (this.animTypes[i] != -1) {
                     int py = groundRow[i] << 4;
                     int px = groundCol[i] << 4;
                     if (py <= LevelMap.cameraY + 208) {
                        // Draw offsets for each animation: 60 moves up 10, 63 left 10 and up 19,
                        // 62 left 15 and up 40, and 64 up 40.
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

                        MainCanvas.anims[this.animTypes[i]].drawPlain(g, px - envOffX, py - envOffY - LevelMap.cameraY, MainCanvas.colorTable, MainCanvas.animData[8], MainCanvas.animShorts[8], MainCanvas.animBlocks[8], this.groundFrame[i], (byte)0);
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

                     if (System.currentTimeMillis() - this.lastAirSpawnMark >= this.checkInterval && airRow[i - 1] > airRow[i]) {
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

            // Two fixed animation 64 loops at y 472, x 56 and 152, while that row is on screen.
            // Their frame counters reuse animTick and endX and are reset while the row is off
            // screen.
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
         // Each trap group runs only while its area is near the screen and the digger has reached
         // its y threshold. The group is drawn whenever it is near the screen, moving or not.
         if (this.spawnTiles[0] + 128 >= LevelMap.cameraY) {
            if (Digger.posY >= this.spawnTiles[0]) {
               this.advancePhase(0);
            }

            g.drawImage(MainCanvas.blockImage, this.blockX[0], this.animOffsetY[0] - LevelMap.cameraY, Graphics.TOP | Graphics.LEFT);
            this.drawPillar(g, 0);
         }

         // Below cycleCount 6 the round hammers drop in turn: hammer 3 on even counts, hammer 4 on
         // odd ones. At counts 6 and 8 both drop together after the animDelays[4] wait.
         if (this.spawnTiles[2] + 128 >= LevelMap.cameraY && this.spawnTiles[2] + 48 <= LevelMap.cameraY + 208) {
            if (Digger.posY >= this.spawnTiles[2]) {
               if (this.cycleCount < 6) {
                  if (this.cycleCount % 2 == 0) {
                     this.advanceAltSlot(3);
                  } else {
                     this.advanceAltSlot(4);
                  }
               }

               if ((this.cycleCount == 6 || this.cycleCount == 8) && System.currentTimeMillis() - this.timestamps[4] >= this.animDelays[4][this.animIndex[4]]) {
                  this.advanceAltSlot(3);
                  this.advanceAltSlot(4);
               }
            }

            g.drawImage(MainCanvas.roundHammerImage, this.blockX[3], this.animOffsetY[3] - LevelMap.cameraY, Graphics.TOP | Graphics.LEFT);
            this.drawBrace(g, 3);
            g.drawImage(MainCanvas.roundHammerImage, this.blockX[4], this.animOffsetY[4] - LevelMap.cameraY, Graphics.TOP | Graphics.LEFT);
            this.drawBrace(g, 4);
         }

         if (this.spawnTiles[4] + 128 >= LevelMap.cameraY && this.spawnTiles[4] + 48 <= LevelMap.cameraY + 208) {
            if (Digger.posY >= this.spawnTiles[4]) {
               this.advancePhase(7);
            }

            g.drawImage(MainCanvas.blockImage, this.blockX[7], this.animOffsetY[7] - LevelMap.cameraY, Graphics.TOP | Graphics.LEFT);
            this.drawPillar(g, 7);
         }

         // Spikes 1 and 2: at completions[0] 0 and 1 each spike waits 6000 ms from its last stop
         // and then runs alone, spike 1 first. At 2 both run together using advanceSlot's own
         // waits.
         if (this.spawnTiles[1] + 48 >= LevelMap.cameraY && this.spawnTiles[1] + 48 <= LevelMap.cameraY + 208) {
            if (Digger.posY >= this.spawnTiles[1]) {
               if (this.completions[0] == 0 && System.currentTimeMillis() - this.timestamps[1] >= this.animDelays[1][2]) {
                  this.advanceSlot(1);
               } else if (this.completions[0] == 1 && System.currentTimeMillis() - this.timestamps[2] >= this.animDelays[1][2]) {
                  this.advanceSlot(2);
               } else if (this.completions[0] == 2) {
                  this.advanceSlot(1);
                  this.advanceSlot(2);
               }
            }

            g.drawImage(MainCanvas.leftSpikeImage, this.animOffsetY[1], this.blockY[1] - LevelMap.cameraY, Graphics.TOP | Graphics.LEFT);
            this.drawBeam(g, 1);
            g.drawImage(MainCanvas.rightSpikeImage, this.animOffsetY[2], this.blockY[2] - LevelMap.cameraY, Graphics.TOP | Graphics.LEFT);
            this.drawBeam(g, 2);
         }

         // Spikes 5 and 6: below 2, spike 5 runs after the wait and spike 6 joins while the count
         // is 0. At 2 spike 6 runs again and at 3 spike 5, each after animDelays[5][2] ms since
         // its last stop.
         if (this.spawnTiles[3] + 48 >= LevelMap.cameraY && this.spawnTiles[3] + 48 <= LevelMap.cameraY + 208) {
            if (Digger.posY >= this.spawnTiles[3]) {
               if (this.completions[1] < 2 && System.currentTimeMillis() - this.timestamps[5] >= this.animDelays[5][2]) {
                  this.advanceSlot(5);
                  if (this.completions[1] == 0) {
                     this.advanceSlot(6);
                  }
               } else if (this.completions[1] == 2 && System.currentTimeMillis() - this.timestamps[6] >= this.animDelays[5][2]) {
                  this.advanceSlot(6);
               } else if (this.completions[1] == 3 && System.currentTimeMillis() - this.timestamps[5] >= this.animDelays[5][2]) {
                  this.advanceSlot(5);
               }
            }

            g.drawImage(MainCanvas.leftSpikeImage, this.animOffsetY[5], this.blockY[5] - LevelMap.cameraY, Graphics.TOP | Graphics.LEFT);
            this.drawBeam(g, 5);
            g.drawImage(MainCanvas.rightSpikeImage, this.animOffsetY[6], this.blockY[6] - LevelMap.cameraY, Graphics.TOP | Graphics.LEFT);
            this.drawBeam(g, 6);
         }

         // Contact with every level 7 trap is tested each frame, on screen or not.
         this.updateSlots();
         break;
      default:
         break;
      }

   }

   /**
    * Levels 1 and 4: draws and moves each released object, plays the impact animation of broken
    * ones, and releases further slots on a 2 s timer while the zone's landing line is on screen.
    */
   private void drawSpawns(Graphics g) {
      // Only the first activeCount slots are processed. activeCount starts at 1 and grows toward
      // blockY.length, so every set size in fallSetSizes must be at least 1.
      for(int i = 0; i < this.activeCount; ++i) {
         if (this.activeFlags[i]) {
            if (levelIndex == 1) {
               g.drawImage(MainCanvas.iceImage, this.blockX[i], this.animOffsetY[i], Graphics.TOP | Graphics.LEFT);
            } else if (levelIndex == 4) {
               // Level 4 draws an animation 12 px lower instead of an image.
               MainCanvas.drawAnimEffect(g, 58, 7, this.blockX[i], this.animOffsetY[i] + 12, (byte)0);
            }

            this.stepFall(i);
            this.handleProjectileHit(i);
         } else if (!this.activeFlags[i]) {
            byte frame;
            if (levelIndex == 1) {
               frame = MainCanvas.anims[57].currentFrame;
               if (this.animStep[i] != 3) {
                  MainCanvas.drawAnimEffect(g, 57, 6, this.impactX - 4, this.impactY - LevelMap.cameraY, (byte)0);
               }

               if (frame >= 3) {
                  this.animStep[i] = 3;
               }
            }

            if (levelIndex == 4) {
               frame = MainCanvas.anims[59].currentFrame;
               if (this.animStep[i] != 3) {
                  MainCanvas.drawAnimEffect(g, 59, 7, this.impactX - 4, this.impactY - LevelMap.cameraY + 8, (byte)0);
               }

               if (frame >= 3) {
                  this.animStep[i] = 3;
               }
            }
         }

         // Nested inside the slot loop, so this check runs once per slot per frame. A slot is
         // released at most every 2000 ms per timer, and only while the landing line is on screen.
         // Once every slot is out, the set changes after fallSetDelays[fallZone][fallSet] seconds with
         // no release: 3 gives 3000 ms.
         for(int j = 0; j < this.timestamps.length; ++j) {
            int tileY;
            if (System.currentTimeMillis() - this.timestamps[j] >= 2000L && (tileY = (this.spawnTiles[this.fallZone] - 4) * 16) >= LevelMap.cameraY && tileY <= LevelMap.cameraY + 208) {
               if (this.activeCount >= this.blockY.length) {
                  this.timestamps[j] = System.currentTimeMillis();
                  if (System.currentTimeMillis() - this.bonusTime >= this.fallSetDelays[this.fallZone][this.fallSet] * 1000) {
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
      // With two sets, fallSet 0 moves to 1 and fallSet 1 goes back to 0.
      if (this.fallSet < this.fallSetDelays[this.fallZone].length - 1) {
         nextIndex = this.fallSet + 1;
      } else {
         this.fallSet = 0;
      }

      this.fallSet = nextIndex;
      this.blockX = new int[this.fallSetSizes[this.fallZone][this.fallSet]];
      this.blockY = new int[this.fallSetSizes[this.fallZone][this.fallSet]];
      this.animOffsetY = new int[this.fallSetSizes[this.fallZone][this.fallSet]];
      this.activeFlags = new boolean[this.fallSetSizes[this.fallZone][this.fallSet]];
      this.animStep = new byte[this.fallSetSizes[this.fallZone][this.fallSet]];
      this.activeCount = 1;

      // Every slot starts active at the zone's column and y 0; drawSpawns only draws the first
      // activeCount of them.
      for(int slot = 0; slot < this.blockX.length; ++slot) {
         this.blockX[slot] = this.spawnStarts[this.fallZone] * 16;
         this.blockY[slot] = this.animOffsetY[slot] = 0;
         this.activeFlags[slot] = true;
         this.animStep[slot] = 1;
      }

   }

   /**
    * Moves released object index down 5 px per call in screen space until it passes the zone's
    * landing line, (spawnTiles - 4) * 16 in world y, then marks it broken and starts its impact
    * animation. For a zone with bottom row 37 the line is at world y 528.
    */
   private void stepFall(int index) {
      if (this.animOffsetY[index] + LevelMap.cameraY <= this.spawnTiles[this.fallZone] - 4 << 4) {
         this.animOffsetY[index] += 5;
      }

      // Checked again after the 5 px step, so a slot that crosses the line stops and starts its
      // impact animation in the same call. The impact point is kept in world space (impactY)
      // because it is drawn later against a moving camera.
      if (this.animOffsetY[index] + LevelMap.cameraY > this.spawnTiles[this.fallZone] - 4 << 4) {
         this.activeFlags[index] = false;
         this.animStep[index] = 2;
         this.impactX = this.blockX[index];
         this.impactY = this.animOffsetY[index] + LevelMap.cameraY;
         if (levelIndex == 1) {
            this.impactY -= 3;
            MainCanvas.anims[57].start(0);
         } else if (levelIndex == 4) {
            MainCanvas.anims[59].start(0);
         }
      }

   }

   /**
    * Level 5 lift movement, called each frame while the lift is due. An idle lift first reads the
    * tile beyond the end it moves toward: 16 px above its top when going up (animFrames 1), 16 px
    * below its bottom otherwise. If that tile is not 5 the lift reverses direction at once; if it
    * is 5, the lift moves 2 px per call until reachLimit, then stamps its wait timer and goes
    * idle.
    */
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

      if (this.counters[index] != 5) {
         // A digger riding the lift (state 9) gets resetY updated at each stop.
         if (Digger.state == 9) {
            this.player.resetY = Digger.posY;
         }

         this.animStep[index] = 2;
         this.activeFlags[index] = true;
         this.animFrames[index] = this.animFrames[index] == 1 ? (byte)2 : (byte)1;
      } else if (this.counters[index] == 5) {
         // animOffsetY holds where the leg began (copied from blockY while the walker is idle).
         // The walker moves blockStep (2) px per call up to reachLimit, so 64 px takes 32 calls.
         if (Math.abs(this.animOffsetY[index] - this.blockY[index]) < this.reachLimit) {
            this.blockY[index] = this.animFrames[index] == 1 ? this.blockY[index] - this.blockStep : this.blockY[index] + this.blockStep;
         } else {
            if (Digger.state == 9) {
               this.player.resetY = Digger.posY;
            }

            this.animStep[index] = 2;
            this.timestamps[index] = System.currentTimeMillis();
            this.activeFlags[index] = true;
         }
      }

   }

   /**
    * lastVisibleEnemy ends as the highest enemy index whose top is above the screen bottom. firstVisibleEnemy
    * ends as the lowest index whose bottom (yPos + 32) reaches the camera top. Both stay -1 when
    * nothing matches.
    */
   private void findVisibleRange() {
      this.cameraSnapshot = LevelMap.cameraY;
      lastVisibleEnemy = -1;
      firstVisibleEnemy = -1;

      for(int i = Enemies.enemyCount - 1; i >= 0; --i) {
         if (lastVisibleEnemy == -1 && Enemies.yPos[i] < LevelMap.cameraY + 208) {
            lastVisibleEnemy = i;
         }

         if (Enemies.yPos[i] + 32 >= LevelMap.cameraY) {
            firstVisibleEnemy = i;
         }
      }

   }

   /**
    * Moves currentScroll toward the player's target offset by at most 20 px per frame, or 2 px in
    * the slow cases below, and hands it to the map camera. busy reports whether the scroll is
    * still catching up.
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
         // screenPhase is 1; otherwise the rate is 20 px.
         if (LevelMap.cameraY <= 43 && screenPhase == 1) {
            this.catchUpScroll(2);
         } else {
            this.catchUpScroll(20);
         }
      } else if (levelIndex == 1) {
         if (LevelMap.cameraY > 43 && LevelMap.cameraY < 400 || screenPhase != 1) {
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
    * Moves 1 px per loop, so steps is the most it moves this frame. Each step checks the target
    * again, so it never overshoots.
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

   /**
    * Works out an enemy's reaction from the vertical gap to the digger. Up to 16 counts as the
    * same row, over 16 up to 48 as the next row, and over 48 as far away. enemyGapY and crossbowGapY
    * hold that gap.
    */
   private void updateEnemyState(int enemIndex) {
      switch (Enemies.type[enemIndex]) {
         case 2:
         case 3:
            enemyGapY = MainCanvas.abs(Digger.posY - Enemies.yPos[enemIndex]);
            // dx is the horizontal gap from the enemy's front (the enemy is 25 px wide) to the
            // digger. Within 16 px vertically and with dx within reach, the enemy becomes the
            // active one.
            int dx = Enemies.facing[enemIndex] == 1 ? Digger.posX - (Enemies.xPos[enemIndex] + 25) : Digger.posX + Digger.width - Enemies.xPos[enemIndex];
            if (enemyGapY <= 16 && dx <= Enemies.reach) {
               activeEnemy = enemIndex;
            }

            if (Digger.state == 0 || Digger.state == 5 || Digger.state == 9) {
               enemyGapY = MainCanvas.abs(Digger.posY - Enemies.yPos[enemIndex]);
               // One row away: an enemy within speed px of homeX snaps there, turns toward the
               // digger (or opposite the digger's facing when their x is equal) and enters state
               // 2. An enemy farther from home enters state 6 in mode 1 and state 2 otherwise.
               if (enemyGapY <= 48 && enemyGapY > 16) {
                  if (MainCanvas.abs(Enemies.xPos[enemIndex] - this.enemies.homeX[enemIndex]) <= this.enemies.speed && Enemies.state[enemIndex] != 2) {
                     Enemies.xPos[enemIndex] = this.enemies.homeX[enemIndex];
                     this.enemies.lastCheckTime[enemIndex] = System.currentTimeMillis();
                     this.enemies.animFrame[enemIndex] = 1;
                     Enemies.state[enemIndex] = 2;
                     this.enemies.triggered[enemIndex] = true;
                     this.enemies.armed[enemIndex] = false;
                     Enemies.facing[enemIndex] = (byte) (Enemies.xPos[enemIndex] > Digger.posX ? 0 : 1);
                     if (Enemies.xPos[enemIndex] == Digger.posX) {
                        Enemies.facing[enemIndex] = (byte)(1 - Digger.facing);
                     }
                  }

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

               // Far away while the digger is idle or walking: mode 1 enemies reset to state 0 and
               // mode 2 enemies keep state 2.
               if (enemyGapY > 48 && (Enemies.state[enemIndex] == 2 || Enemies.state[enemIndex] == 3 || Enemies.state[enemIndex] == 5 || Enemies.state[enemIndex] == 6 || Enemies.state[enemIndex] == 7) && (Digger.state == 0 || Digger.state == 1)) {
                  this.enemies.stateTime[enemIndex] = System.currentTimeMillis();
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
            // Type 4 enemies. One row away they enter state 2 and pass the active role to the next
            // index; far away they enter state 14; on the same row, if not active, they arm and
            // stamp stateTime. type[enemIndex + 1] is read, so an entry must follow every type 4
            // enemy.
            crossbowGapY = MainCanvas.abs(Digger.posY - Enemies.yPos[enemIndex]);
            if (Digger.state == 0 || Digger.state == 9) {
               if (crossbowGapY <= 48 && crossbowGapY > 16) {
                  this.enemies.animFrame[enemIndex] = 1;
                  this.enemies.armed[enemIndex] = false;
                  this.enemies.jumping = false;
                  throwerIndex = enemIndex;
                  Enemies.state[enemIndex] = 2;
                  if (activeEnemy == enemIndex) {
                     activeEnemy = enemIndex + 1;
                  }

                  // The arrow is hidden unless the next enemy is an active type 4, meaning one that
                  // is not in state 13.
                  if (Enemies.type[enemIndex + 1] != 4 || Enemies.type[enemIndex + 1] == 4 && Enemies.state[enemIndex + 1] == 13) {
                     this.enemies.arrowVisible = false;
                  }
               } else if (crossbowGapY > 48) {
                  Enemies.state[enemIndex] = 14;
                  this.enemies.armed[enemIndex] = false;
                  this.enemies.jumping = false;
               } else if (crossbowGapY <= 16 && !this.enemies.armed[enemIndex] && activeEnemy != enemIndex) {
                  if (enemIndex == 0 && levelIndex == 2) {
                     Enemies.state[enemIndex] = 2;
                  }

                  this.enemies.stateTime[enemIndex] = System.currentTimeMillis();
                  this.enemies.armed[enemIndex] = true;
               }
            } else if (Digger.state == 5 && Digger.posY - Enemies.yPos[enemIndex] > 10 && Digger.posY - Enemies.yPos[enemIndex] <= 16 && enemIndex != 0) {
               throwerIndex = enemIndex;
               activeEnemy = enemIndex;
               this.enemies.animFrame[enemIndex] = 0;
               Enemies.state[enemIndex] = 3;
               this.enemies.armed[enemIndex] = false;
            }
      }

   }

   /**
    * Hit test of the 5 by 5 arrow against the digger's body, which is 32 pixels tall.
    */
   private void handlePlayerAttack() {
      if (rectsOverlap(Digger.posX, Digger.posY, Digger.width, 32, this.enemies.arrowX, this.enemies.arrowY, 5, 5)) {
         this.enemies.jumping = true;
         this.enemies.animFrame[activeEnemy] = 0;
         this.enemies.armed[activeEnemy] = true;
         this.enemies.arrowVisible = false;
         this.enemies.stateTime[activeEnemy] = System.currentTimeMillis();
         attacking = false;
         // An arrow during state 5 knocks the digger into state 8: 3 energy lost, anims 7, 8 and
         // 11 restarted, goalY at the current y, and any pending flip applied.
         if (Digger.state == 5) {
            this.player.hitCount = 0;
            attacking = true;
            Digger.energy -= 3;
            MainCanvas.anims[7].start(0);
            MainCanvas.anims[8].start(0);
            this.player.goalY = Digger.posY;
            Digger.state = 8;
            if (this.player.flipPending) {
               this.player.flipPending = false;
               Digger.facing = (byte)(1 - Digger.facing);
               this.player.prevFacing = Digger.facing;
            }

            MainCanvas.anims[11].start(0);
            this.player.subPhase = 0;
            Digger.locked = true;
         } else if (Digger.state != 13 || Digger.facing == Enemies.facing[throwerIndex]) {
            if (Digger.state != 5) {
               this.player.hitCount++;
               --Digger.energy;
               Digger.stateStart = System.currentTimeMillis();
               if (Digger.frame != 18 && (Digger.state == 0 || Digger.state == 1 || Digger.state == 9 || Digger.state == 12) && Digger.facing == this.player.prevFacing) {
                  if (Digger.energy > 0) {
                     if (levelIndex == 5 && Digger.state == 9) {
                        Digger.subState = 9;
                        bonusFlag = true;
                     }

                     // hitCount counts consecutive hits. Hits 1 and 2 give state 15; hit 3 gives
                     // state 16 and resets the count. For example, 0→1 gives 15, 1→2 gives 15, and
                     // 2→3 gives 16 with the count back to 0.
                     if (this.player.hitCount < 3) {
                        Digger.state = 15;
                     } else {
                        this.player.hitCount = 0;
                        Digger.state = 16;
                     }

                     Digger.stateStart = System.currentTimeMillis();
                  } else if (Digger.energy <= 0) {
                     this.player.hitCount = 0;
                     this.playerDies();
                     bonusFlag = true;
                  }

               }
            }
         }
      }
   }

   /**
    * Levels 1 and 4: tests falling object enemIndex against a 9 x 32 probe at the digger's front,
    * 10 px below its top. A hit breaks the object and starts its impact animation. Unless the
    * digger is already hit (14) or dying (17), it costs 3 energy; an idle or walking digger then
    * enters state 14 with a weapon-specific animation, and one at 0 energy dies.
    */
   private void handleProjectileHit(int enemIndex) {
      int arrowHeadX = Digger.facing == 0 ? Digger.posX + 6 : Digger.posX + 10;
      if (rectsOverlap(arrowHeadX, Digger.posY + 10, 9, 32, blockX[enemIndex], this.animOffsetY[enemIndex] + LevelMap.cameraY, blockW[0], blockH[0])) {
         this.activeFlags[enemIndex] = false;
         this.animStep[enemIndex] = 2;
         this.impactX = blockX[enemIndex];
         this.impactY = this.animOffsetY[enemIndex] + LevelMap.cameraY;
         if (levelIndex == 1) {
            this.impactY += 10;
            MainCanvas.anims[57].start(0);
         } else if (levelIndex == 4) {
            MainCanvas.anims[59].start(0);
         }

         if (Digger.state != 14 && Digger.state != 17) {
            Digger.energy -= 3;
            if (Digger.energy > 0 && (Digger.state == 1 || Digger.state == 0)) {
               Digger.locked = true;
               // moveStartY stores the digger's y at the moment of the hit.
               moveStartY = Digger.posY;
               if (this.player.pendingAction == 0) {
                  MainCanvas.anims[13].start(0);
               } else {
                  MainCanvas.anims[14].start(0);
               }

               Digger.stateStart = System.currentTimeMillis();
               Digger.state = 14;
            }

            if (Digger.energy <= 0) {
               Digger.locked = true;
               this.player.hitCount = 0;
               this.playerDies();
            }

         }
      }
   }

   /**
    * A shuriken that reaches a tile 8 clears it, is retired (shurikenLife 3) and raises the next platform.
    */
   private void hitSwitch(int shuriken) {
      if (LevelMap.getTile(this.player.shurikenX[shuriken], this.player.shurikenY[shuriken]) == 8) {
         LevelMap.setTile(this.player.shurikenX[shuriken], this.player.shurikenY[shuriken], 0);
         this.player.shurikenLife[shuriken] = 3;
         if (this.platformIndex < this.platformCols.length) {
            LevelMap.setTile(this.platformCols[this.platformIndex] * 16, this.platformRows[this.platformIndex] * 16, 5);
            ++this.platformIndex;
         }
      } else if (this.player.shurikenX[shuriken] < 0 || this.player.shurikenX[shuriken] > 176) {
         this.player.shurikenLife[shuriken] = 3;
      }

   }

   /**
    * Only a shuriken with shurikenLife 2 can hit. Any shuriken that scores is set to 3, so it cannot hit twice.
    */
   private void handleEnemyAttack(int enemIndex) {
      for(int i = 0; i < this.player.shurikenLife.length; ++i) {
         if (this.player.shurikenLife[i] == 2) {
            int gap;
            if (Enemies.xPos[enemIndex] > Digger.posX) {
               // The gap runs from the shuriken's edge facing the enemy, with a shuriken 5 wide and the
               // enemy 25 wide. A gap of -1 or less means they already overlap.
               gap = Enemies.xPos[enemIndex] - (this.player.shurikenX[i] + 5);
            } else {
               gap = this.player.shurikenX[i] - (Enemies.xPos[enemIndex] + 25);
            }

            int yDiff = MainCanvas.abs(this.player.shurikenY[i] - Enemies.yPos[enemIndex]);
            if (Enemies.type[enemIndex] == 4 && gap <= -1 && yDiff <= 16 && Enemies.state[enemIndex] != 13) {
               this.player.shurikenLife[i] = 3;
               // For type 4 enemies, phase counts the hits left. At 0 the enemy ends in state 13
               // and hitTaken is cleared.
               --Enemies.phase[enemIndex];
               this.enemies.animFrame[enemIndex] = 0;
               if (Enemies.phase[enemIndex] > 0) {
                  Enemies.state[enemIndex] = 9;
                  this.enemies.stateTime[enemIndex] = System.currentTimeMillis();
               } else {
                  Enemies.phase[enemIndex] = 0;
                  hitTaken = false;
                  Enemies.state[enemIndex] = 13;
               }
            } else if (Enemies.type[enemIndex] != 4 && yDiff <= 16 && Enemies.state[enemIndex] != 13) {
               // Melee enemies not in state 3. Mode 1 enemies are stunned (state 4, with their
               // state saved in nextState) when the shuriken is within 4 px. Mode 2 enemies take
               // damage on overlap: state 9 at phase 2 or 3, finished (state 13, counted in deaths
               // up to 5) at phase 1 or below, and phase drops by one in every case.
               if (Enemies.state[enemIndex] != 3) {
                  if (Enemies.mode[enemIndex] == 1 && gap <= 4) {
                     activeEnemy = enemIndex;
                     this.player.shurikenLife[i] = 3;
                     this.enemies.lastHitTime = System.currentTimeMillis();
                     this.enemies.nextState = Enemies.state[enemIndex];
                     this.enemies.animFrame[enemIndex] = 0;
                     Enemies.state[enemIndex] = 4;
                  } else if (Enemies.mode[enemIndex] == 2 && gap <= -1) {
                     activeEnemy = enemIndex;
                     this.enemies.animFrame[activeEnemy] = 0;
                     this.player.shurikenLife[i] = 3;
                     if (Enemies.phase[activeEnemy] < 4 && Enemies.phase[activeEnemy] > 1) {
                        this.enemies.lastTickTime = System.currentTimeMillis();
                        Enemies.state[activeEnemy] = 9;
                     }

                     if (Enemies.phase[activeEnemy] - 1 <= 0) {
                        this.player.hitCount = 0;
                        hitTaken = false;
                        Enemies.state[activeEnemy] = 13;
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
    * Level 5 lift boarding. While the digger is free (not in state 9, 10, 11 or 13), any moving
    * lift (step 1) ends the scan; otherwise a 5 x 5 head probe overlapping an idle lift attaches
    * the digger to it, sets hookX, hookY and hookEnemy, and starts state 11 with anim 10. While
    * riding, a moving lift keeps an overlapping digger locked, and an idle one unlocks it on tile
    * 1 or at targetY.
    */
   private void checkTrigger() {
      if (Digger.state != 13 && Digger.state != 9 && Digger.state != 10 && Digger.state != 11) {
         for(int i = 0; i < blockX.length; ++i) {
            switch (this.animStep[i]) {
               case 1:
                  return;
               case 2:
                  // Tile 1 at the shoulder probe unlocks the digger.
                  if (LevelMap.getTile(this.player.shoulderX, this.player.shoulderY + LevelMap.cameraY) == 1) {
                     Digger.locked = false;
                  }

                  if (Digger.state != 10 && Digger.state != 9 && rectsOverlap(this.player.bodyX, this.player.headY + 10, 5, 5, blockX[i], blockY[i] - LevelMap.cameraY, blockW[i], blockH[i])) {
                     hookX = blockY[i] - 1;
                     hookY = blockX[i] == 0 ? 9 : blockX[i] - 7;
                     hookEnemy = i;
                     Digger.state = 11;
                     Digger.locked = true;
                     MainCanvas.anims[10].start(0);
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
                  Digger.locked = LevelMap.getTile(this.player.shoulderX, this.player.shoulderY + LevelMap.cameraY) != 1;
                  if (Digger.posY >= this.player.targetY) {
                     Digger.locked = false;
                  }

                  if (Digger.state != 13 && Digger.state != 10 && Digger.state != 9 && rectsOverlap(this.player.bodyX, this.player.headY + 10, 5, 5, blockX[hookEnemy], blockY[hookEnemy] - LevelMap.cameraY, blockW[hookEnemy], blockH[hookEnemy])) {
                     hookX = blockY[hookEnemy] - 1;
                     hookY = blockX[hookEnemy] == 0 ? 9 : blockX[hookEnemy] - 7;
                     Digger.state = 11;
                     Digger.locked = true;
                     MainCanvas.anims[10].start(0);
                  }
            }
         }

      }
   }

   /**
    * Down key: chooses between state 6 (anim 12) and state 7 (anim 9) from tile probes around the
    * digger and sets goalY 48 px lower. With tile 1 at the elbow and an open rear probe (not 1, 5
    * or 11), tile 1 at the neck probe picks state 6, and any other tile picks state 7 if the tail
    * stays on screen. Without tile 1 at the elbow, an open rear probe below targetY - 80 picks
    * state 6.
    */
   private void updateMovementState() {
      short tile = LevelMap.getTile(this.player.elbowX, this.player.rearLowY + LevelMap.cameraY);
      this.player.goalY = Digger.posY + 48;
      if (tile == 1) {
         short tile3;
         if ((tile3 = LevelMap.getTile(this.player.rearX, this.player.rearY + LevelMap.cameraY)) != 1 && tile3 != 5 && tile3 != 11) {
            if ((tile3 = LevelMap.getTile(this.player.neckX, this.player.lowerProbeY + LevelMap.cameraY)) == 1 && this.fallEnabled) {
               this.player.subPhase = 0;
               Digger.locked = true;
               Digger.state = 6;
               MainCanvas.anims[12].start(0);
               return;
            }

            if (tile3 != 1 && this.attackEnabled && this.player.tailX >= 0 && this.player.tailX + 5 <= 176) {
               this.player.subPhase = 0;
               Digger.locked = true;
               Digger.state = 7;
               MainCanvas.anims[9].start(0);
               return;
            }
         }
      } else {
         short tile3;
         if (tile != 1 && Digger.posY > this.player.targetY - 80 && this.fallEnabled && (tile3 = LevelMap.getTile(this.player.rearX, this.player.rearY + LevelMap.cameraY)) != 1 && tile3 != 5 && tile3 != 11) {
            this.player.subPhase = 0;
            Digger.locked = true;
            Digger.state = 6;
            MainCanvas.anims[12].start(0);
            return;
         }
      }

   }

   /**
    * Starts state 8 (anim 11, goalY at the current y) for an idle or walking digger when the probe
    * tile is open (not 1, 5 or 11), the lower probe is tile 1, and the rear probe is inside the
    * screen.
    */
   private void checkClimbStart() {
      if (Digger.posY != this.lastX) {
         if (this.player.rearX + 5 < 176 && this.player.rearX > 0) {
            short tile;
            if ((tile = LevelMap.getTile(this.player.probeX, this.player.probeY + LevelMap.cameraY)) != 1 && tile != 5 && tile != 11 && (tile = LevelMap.getTile(this.player.lowerX, this.player.lowerY + LevelMap.cameraY)) == 1 && (Digger.state == 1 || Digger.state == 0)) {
               this.player.goalY = Digger.posY;
               Digger.state = 8;
               MainCanvas.anims[11].start(0);
               this.player.subPhase = 0;
               Digger.locked = true;
            }

         }
      }
   }

   /**
    * Up key: tries a climb on levels 2 and 3, then updateFallState, then tryJumpUp and
    * tryJumpDown. Each later check runs only while the digger is still unlocked, so the first one
    * that starts an action wins.
    */
   private void updateActions() {
      if (this.hasFloor && !Digger.locked && (levelIndex == 3 || levelIndex == 2)) {
         this.tryGrabRope();
      }

      if (this.canJump && !Digger.locked && levelIndex != 7) {
         this.updateFallState();
      }

      // On level 6 jumps start only near the sides (x below 35 or above 135) or outside the y
      // band between 272 and targetY.
      if (levelIndex == 6) {
         if (Digger.posX < 35 || Digger.posX > 135) {
            if (this.hasRight && !Digger.locked) {
               this.tryJumpUp();
            }

            if (this.hasTop && !Digger.locked) {
               this.tryJumpDown();
            }
         }

         if (Digger.posY < this.player.targetY && Digger.posY > 272) {
            return;
         }

         // The !locked checks stop a second jump start once one has locked the digger this
         // frame.
         if (this.hasRight && !Digger.locked) {
            this.tryJumpUp();
         }

         if (this.hasTop && !Digger.locked) {
            this.tryJumpDown();
         }
      } else if (levelIndex != 6) {
         if (this.hasRight && !Digger.locked) {
            this.tryJumpUp();
         }

         if (this.hasTop && !Digger.locked) {
            this.tryJumpDown();
         }
      }

   }

   /**
    * When the tail probe finds tile 1, an open shoulder probe starts state 2 with goalY at the
    * current y. Tile 1 at the shoulder instead unlocks and resets the player state.
    */
   private void updateFallState() {
      short tile;
      if (LevelMap.getTile(this.player.tailX, this.player.upperY + LevelMap.cameraY) == 1) {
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
    * Starts state 3 toward the cell at the head probe. That cell must be tile 1, the tile
    * diagonally above it on the facing side must not be 2, 3 or 4, and the tile ahead of the body
    * must be open. goalY is set 48 px up, targetX to the cell's x, and drawX is shifted to line up
    * with the cell. A blocked tile ahead (1) unlocks and resets the player instead.
    */
   private void tryJumpUp() {
      short tile;
      if ((tile = LevelMap.getTile(this.player.bodyX, this.player.headY + LevelMap.cameraY)) == 1) {
         int[] origin = map.tileOrigin(this.player.bodyX, this.player.headY + LevelMap.cameraY);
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
            this.player.goalY = Digger.posY - 48;
            if (LevelMap.getTile(this.player.midX + 5, this.player.bodyY + LevelMap.cameraY) == 1) {
               MainCanvas.anims[1].start(6);
            } else {
               MainCanvas.anims[1].start(0);
            }

            targetX = origin[0];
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
    * The downward counterpart of tryJumpUp, probed from the hand point (state 4).
    */
   private void tryJumpDown() {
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
            // mid is the midpoint of the body and hand probes, (bodyX + 5 + handX) >> 1: bodyX 40
            // and handX 60 give 52. Tile 1 there starts anim 3 at frame 2.
            if (Digger.facing == 1) {
               mid = this.player.bodyX + 5 + this.player.handX >> 1;
            } else {
               mid = this.player.handX + 5 + this.player.bodyX >> 1;
            }

            if (LevelMap.getTile(mid, this.player.headY + LevelMap.cameraY) == 1) {
               MainCanvas.anims[3].start(2);
            } else {
               MainCanvas.anims[3].start(0);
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
    * The first block the head probe overlaps starts a rope climb (state 5) with goalY 96 above the
    * current y.
    */
   private void tryGrabRope() {
      for(int i = 0; i < blockX.length; ++i) {
         if (rectsOverlap(this.player.bodyX, this.player.headY + LevelMap.cameraY, 5, 5, blockX[i], blockY[i], blockW[i], blockH[i])) {
            footTile = LevelMap.getTile(this.player.footX, this.player.topY + LevelMap.cameraY);
            // targetX is the left x of the cell under the head probe.
            targetX = (map.tileOrigin(this.player.bodyX, this.player.headY + LevelMap.cameraY))[0];
            // The tile at the foot probe decides the side. Tile 1 flips the digger (flipPending)
            // and plays anim 8; any other tile plays anim 7.
            if (footTile == 1) {
               if (levelIndex == 3 && Digger.facing == 1) {
                  this.player.drawX = blockX[1] - Digger.width + 3;
               }

               if (levelIndex == 2 && i == 0) {
                  this.player.drawX = blockX[0] - Digger.width + 3;
               }

               this.player.flipPending = true;
               MainCanvas.anims[8].start(0);
            } else {
               if (levelIndex == 3 && Digger.facing == 0) {
                  this.player.drawX = blockX[i] + 16 - 2;
               } else if (levelIndex == 2 && i == 1) {
                  this.player.drawX = blockX[i] + 16 - 2;
               }

               this.player.flipPending = false;
               MainCanvas.anims[7].start(0);
            }

            Digger.locked = true;
            this.player.subPhase = 0;
            moveStartY = Digger.posY;
            // Rope 0 on level 2 bases the camera on targetY instead of the digger's y.
            if (levelIndex == 2 && i == 0) {
               moveStartY = this.player.targetY;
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
      // The edge rules differ. On x, boxes that touch (x1 + w1 == x2) count as overlapping; on y,
      // touching (y1 + h1 == y2) does not.
      return y1 + h1 > y2 && y1 <= y2 + h2 && x1 + w1 >= x2 && x1 < x2 + w2;
   }

   // Random value between min and max, both included
   static int randomRange(int min, int max) {
      // >>> 1 clears the sign bit, so the remainder is never negative; randomRange(0, 10) returns
      // one of 11 values.
      return min + Math.abs(random.nextInt() >>> 1) % (max - min + 1);
   }

    /**
     * Tests whether an enemy's blow lands on the digger: within reach horizontally, less than 16
     * px apart vertically, on its hit frame, and only once until hitTaken clears. A landed blow
     * costs 1 energy, resets the wipe bars, and can stagger or kill the digger.
     */
    private void checkEnemyHit(int enemy) {
        int distance = Enemies.facing[enemy] == 1
                ? Digger.posX - (Enemies.xPos[enemy] + 25)
                : Enemies.xPos[enemy] - (Digger.posX + Digger.width);
        if (distance <= Enemies.reach) {
            // A type 2 enemy with spriteId 31 uses kwandoHitFrames[31 - 29], which is 19, so its
            // blow lands on animation frame 19.
            frameBase = Enemies.type[enemy] == 2 ? (byte) 29 : (byte) 42;
            byte[] hitFrames = Enemies.type[enemy] == 2 ? kwandoHitFrames : axeHitFrames;
            int dy = MainCanvas.abs(Digger.posY - Enemies.yPos[enemy]);
            // the enemy lands a blow only on the hitting frame of its attack animation
            if (!hitTaken && enemies.animFrame[enemy] == hitFrames[enemies.spriteId[enemy] - frameBase] && dy < 16) {
                hitTaken = true;
                player.hitCount++;
                Digger.energy--;
                screenWidth = 176;
                viewY = 0;
                viewX = 0;
                screenHeight = 208;
                Digger.stateStart = System.currentTimeMillis();
                if (Digger.energy > 0 && Digger.frame != 18
                        && (Digger.state == 0 || Digger.state == 1 || Digger.state == 12)
                        && Digger.facing == player.prevFacing) {
                    // When the player is hit while standing, walking or attacking, facing as
                    // prevFacing, the third such hit resets the count and uses state 16 instead of
                    // 15.
                    if (player.hitCount < 3) {
                        Digger.state = 15;
                        return;
                    }
                    player.hitCount = 0;
                    Digger.state = 16;
                    return;
                }
                if (Digger.energy == 0) {
                    player.hitCount = 0;
                    enemies.animFrame[enemy] = 0;
                    MainCanvas.anims[44].start(0);
                    MainCanvas.anims[31].start(0);
                    playerDies();
                }
            }
        }
    }

    /**
     * Resolves the digger's strike on the active enemy, once per strike frame value. It can stun a
     * mode 1 enemy by chance. Otherwise, within reach, it lowers the enemy's phase: state 9 or 10
     * while phase is 4 or more, state 9 at 2 or 3 for mode 2, and state 13 once phase reaches 1 or
     * less or the enemy is disarmed. The first hit rolls a new four-key combo.
     */
    private void checkPlayerStrike() {
        // an enemy the player has his back to cannot be struck
        if (Digger.posX > Enemies.xPos[activeEnemy] && Digger.facing == 1) {
            if (Enemies.facing[activeEnemy] == 1) {
                return;
            }
        }
        if (Digger.posX < Enemies.xPos[activeEnemy] && Digger.facing == 0) {
            if (Enemies.facing[activeEnemy] == 0) {
                return;
            }
        }
        if (!Digger.standing && Enemies.type[activeEnemy] != 4
                && MainCanvas.abs(Digger.posY - Enemies.yPos[activeEnemy]) <= 16) {
            // Strike frames for each attack animation. For any other frame, the values left
            // from the previous strike stay in place.
            if (Digger.frame == 19) {
                firstStrikeFrame = 3;
                secondStrikeFrame = 7;
            } else if (Digger.frame == 20) {
                firstStrikeFrame = 10;
                secondStrikeFrame = 10;
            } else if (Digger.frame == 21) {
                firstStrikeFrame = 3;
                secondStrikeFrame = 3;
            } else if (Digger.frame == 22) {
                firstStrikeFrame = 13;
                secondStrikeFrame = 13;
            }
            if ((MainCanvas.anims[Digger.frame].currentFrame == firstStrikeFrame
                    || MainCanvas.anims[Digger.frame].currentFrame == secondStrikeFrame)
                    && lastStrikeFrame != MainCanvas.anims[Digger.frame].currentFrame) {
                lastStrikeFrame = MainCanvas.anims[Digger.frame].currentFrame;
                // With stunChance 2 the stun fires on rolls 0 and 1, 2 in 11.
                int roll = randomRange(0, 10);
                if (!bossActive && !enemyDisarmed && Enemies.mode[activeEnemy] == 1
                        && (roll < stunChance || Enemies.phase[activeEnemy] == 4 && Digger.frame == 19)) {
                    enemies.lastHitTime = System.currentTimeMillis();
                    Enemies.state[activeEnemy] = 4;
                }
                if (Enemies.state[activeEnemy] != 4) {
                    int distance = Digger.facing == 0
                            ? Digger.posX - (Enemies.xPos[activeEnemy] + 25)
                            : Enemies.xPos[activeEnemy] - (Digger.posX + Digger.width);
                    // A type 2 enemy in mode 2 with the digger facing 0 gives a reach of 8 + 3 + 4
                    // = 15 px.
                    int reach = Enemies.type[activeEnemy] == 3 ? 2 : 8;
                    if (Enemies.mode[activeEnemy] == 2) {
                        reach += 3;
                    }
                    if (Digger.facing == 0) {
                        reach += 4;
                    }
                    if (distance <= reach) {
                        if (!bossActive) {
                            if (Enemies.phase[activeEnemy] >= 4) {
                                enemies.lastTickTime = System.currentTimeMillis();
                                MainCanvas.anims[35].start(0);
                                MainCanvas.anims[47].start(0);
                                if (Enemies.phase[activeEnemy] > 4) {
                                    Enemies.state[activeEnemy] = 9;
                                } else {
                                    enemies.lastTickTime = System.currentTimeMillis();
                                    Enemies.state[activeEnemy] = 10;
                                }
                            } else if (Enemies.phase[activeEnemy] < 4 && Enemies.phase[activeEnemy] > 1
                                    && Enemies.mode[activeEnemy] == 2) {
                                enemies.lastTickTime = System.currentTimeMillis();
                                Enemies.state[activeEnemy] = 9;
                                enemies.animFrame[activeEnemy] = 0;
                            }
                            if (enemyDisarmed || Enemies.phase[activeEnemy] - 1 <= 0) {
                                enemies.animFrame[activeEnemy] = 0;
                                player.hitCount = 0;
                                hitTaken = false;
                                Enemies.state[activeEnemy] = 13;
                                if (deaths < 5) {
                                    deaths++;
                                }
                            }
                            Enemies.phase[activeEnemy]--;
                            // after the first hit a random key combo is rolled
                            if (8 - Enemies.phase[activeEnemy] == 1) {
                                comboPos = 0;
                                comboHits = 0;
                                for (int slot = 0; slot < comboKeys.length; slot++) {
                                    // randomRange(0, 19) gives 20 values, five per remainder, so
                                    // the four keys are equally likely. A roll of 13 gives 13 % 4
                                    // = 1, which is key -2, also accepted as keypad 56.
                                    comboKeys[slot] = randomRange(0, 19);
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
                                screenWidth = 176;
                                viewY = 0;
                                viewX = 0;
                                screenHeight = 208;
                                return;
                            }
                        } else {
                            // Once bossActive is set, strikes that reach this branch set state 10
                            // without lowering health.
                            enemies.lastTickTime = System.currentTimeMillis();
                            MainCanvas.anims[35].start(0);
                            MainCanvas.anims[47].start(0);
                            enemies.lastTickTime = System.currentTimeMillis();
                            Enemies.state[activeEnemy] = 10;
                        }
                    }
                }
            }
        }
    }

    /**
     * Ends the level when the tile in front of the digger's lower body is 9. It saves progress
     * records up to the next level, adds the bonus, plays the level-up sound and shows the level
     * complete screen, with levelIndex already advanced.
     */
    private void checkLevelExit() {
        if (LevelMap.getTile(Digger.facing == 1 ? Digger.posX + 25 : Digger.posX + 10, Digger.posY + 25) == 9) {
            if (levelIndex < 7) {
                for (int slot = 1; slot <= levelIndex + 1; slot++) {
                    MainCanvas.setSettingsRecord((byte) 2, slot);
                }
            }
            // Level bonus: 25 per second left, 20 per health point, minus 100 per retry, plus
            // 1000. For example, 4 seconds, 3 health and 1 retry give 100 + 60 - 100 + 1000 = 1060.
            score += timeLeft * 25 + Digger.energy * 20 + -(retries * 100) + 1000;
            MainCanvas.sound.stopSound();
            MainCanvas.sound.playLevelUp();
            screenPhase = 2;
            // Level 8 keeps this 39, because runLoadStep's stage 1 resets levelRows only for other
            // levels.
            levelRows = 39;
            levelIndex++;
            return;
        }
    }

    /**
     * Starts the death state: energy 0, state 17 and input locked.
     */
    private void playerDies() {
        Digger.locked = true;
        Digger.energy = 0;
        Digger.state = 17;
    }

    /**
     * Starts walking (state 1, anim 0) from anchorX with input locked, and sets menuDelay back to
     * 0.
     */
    private void startWalking() {
        Digger.locked = true;
        System.currentTimeMillis();
        menuDelay = 0;
        Digger.posX = Digger.anchorX;
        MainCanvas.anims[0].start(0);
        Digger.state = 1;
    }

    // key codes: -1..-5 are the directional soft keys, 50/52/53/54/56 the matching keypad digits
    final void handleKey(int keyCode) {
        int strikeReach = 0;
        // During play outside level 8: strikeReach matches the contact reach, keys are ignored
        // during wipes and while anim 18 is past its first frame, and a key pressed while
        // Digger.standing is false restarts anim 18 at the current position.
        if (screenPhase == 1 && levelIndex != 8) {
            strikeReach = Enemies.type[activeEnemy] == 3 ? 2 : 8;
            if (Digger.facing == 0) {
                strikeReach += 4;
            }
            if (cleared || dead) {
                return;
            }
            if (MainCanvas.anims[18].currentFrame > 0) {
                return;
            }
            if (!Digger.standing) {
                MainCanvas.anims[18].start(0);
                this.player.altX = Digger.posX;
                this.player.altY = Digger.posY;
            }
        }
        switch (screenPhase) {
            case 1:
                // Level 8 has its own controls. Direction keys move without turning and set
                // flipped when moving against the facing. Movement stops 10 px short of
                // Actor.posX, at targetX, or at x 104.
                if (levelIndex == 8 && !Digger.locked) {
                    switch (keyCode) {
                        // Fire on level 8 attacks (state 12) with a random stepCount of 0 to 10,
                        // unless the boss is in state 9.
                        case -5:
                        case 53:
                            if (boss.state != 9) {
                                Digger.state = 12;
                                this.player.stepCount = randomRange(0, 10);
                            }
                            break;
                        case -4:
                        case 54:
                            if (Digger.facing == 1) {
                                if (Digger.posX + Digger.width + 10 >= Actor.posX) {
                                    return;
                                }
                                menuDelay = 0;
                                this.player.flipped = false;
                                Digger.state = 1;
                                break;
                            }
                            if (Digger.facing == 0) {
                                if (Digger.posX >= Digger.targetX) {
                                    return;
                                }
                                menuDelay = 0;
                                this.player.flipped = true;
                                Digger.state = 1;
                            }
                            break;
                        case -3:
                        case 52:
                            if (Digger.facing == 1) {
                                if (Digger.posX <= Digger.targetX) {
                                    return;
                                }
                                menuDelay = 0;
                                this.player.flipped = true;
                                Digger.state = 1;
                                break;
                            }
                            if (Digger.facing == 0) {
                                if (Digger.posX <= 104) {
                                    return;
                                }
                                menuDelay = 0;
                                this.player.flipped = false;
                                Digger.state = 1;
                            }
                            break;
                        case 48:
                            if (boss.anim != 83 && boss.anim != 84) {
                                menuDelay = 0;
                                this.player.hitCount = 0;
                                Digger.state = 13;
                                Digger.locked = true;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (levelIndex != 8) {
                    // while the enemy waits for the combo, keys only advance or reset it
                    if (Enemies.state[activeEnemy] == 11 && comboPos < comboKeys.length) {
                        // With comboKeys {-2, -1, -4, -3}, pressing -2 or 56 and then -1 or 50
                        // moves comboPos to 2; a wrong key sends it back to 0.
                        if (keyCode != comboKeys[comboPos] && keyCode != comboAltKeys[comboPos]) {
                            comboPos = 0;
                            comboHits = 0;
                            return;
                        }
                        comboHits++;
                        comboPos++;
                        return;
                    }
                    if (Enemies.state[activeEnemy] != 11) {
                        switch (keyCode) {
                            case -5:
                            case 53:
                                // With pendingAction 0, fire puts the tool away (state 18) if it is
                                // out. If the tool is away, fire starts attack animations 19 to 21
                                // together. In both cases input stays locked.
                                if (!Digger.locked && this.player.pendingAction == 0 && Digger.state != 9) {
                                    Digger.locked = true;
                                    if (Digger.standing && Digger.state == 0) {
                                        this.player.altX = Digger.posX;
                                        this.player.altY = Digger.posY;
                                        Digger.standing = false;
                                        Digger.state = 18;
                                        MainCanvas.anims[17].start(0);
                                        return;
                                    }
                                    if (!Digger.standing && Digger.state == 0) {
                                        Digger.state = 12;
                                        MainCanvas.anims[19].start(0);
                                        MainCanvas.anims[20].start(0);
                                        MainCanvas.anims[21].start(0);
                                        return;
                                    }
                                    return;
                                }
                                if (this.player.pendingAction != 0) {
                                    if (!Digger.locked && levelIndex != 5) {
                                        Digger.locked = true;
                                        // Throwing needs a shuriken left and slot 0's life at 1 or
                                        // more.
                                        if (this.player.pendingAction == 1 && this.player.shurikenCount < this.player.shurikenLife.length
                                                && this.player.shurikenLife[0] >= 1) {
                                            this.player.altX = Digger.posX;
                                            Digger.state = 12;
                                            MainCanvas.anims[4].start(0);
                                            this.player.shurikenThrown = false;
                                            return;
                                        }
                                    } else if (levelIndex == 5 && (Digger.state == 0 || Digger.state == 12 || Digger.state == 9)) {
                                        // On level 5 in state 9, a kind-1 item only locks input. A
                                        // kind-2 item moves the player to the checkpoint and
                                        // throws from there, flagged by bonusFlag.
                                        if (Digger.state == 9 && animStep[hookEnemy] == 1) {
                                            Digger.locked = true;
                                            return;
                                        }
                                        if (Digger.state == 9 && animStep[hookEnemy] == 2) {
                                            this.player.posX = Digger.posX = hookY;
                                            this.player.posY = Digger.posY = hookX;
                                            Digger.subState = 9;
                                            if (this.player.pendingAction == 1 && this.player.shurikenCount < this.player.shurikenLife.length
                                                    && this.player.shurikenLife[0] >= 1) {
                                                Digger.locked = true;
                                                bonusFlag = true;
                                                this.player.altX = Digger.posX;
                                                Digger.state = 12;
                                                MainCanvas.anims[4].start(0);
                                                this.player.shurikenThrown = false;
                                                return;
                                            }
                                        } else if (!Digger.locked && Digger.state != 9) {
                                            Digger.locked = true;
                                            if (this.player.pendingAction == 1 && this.player.shurikenCount < this.player.shurikenLife.length
                                                    && this.player.shurikenLife[0] >= 1) {
                                                this.player.altX = Digger.posX;
                                                Digger.state = 12;
                                                MainCanvas.anims[4].start(0);
                                                this.player.shurikenThrown = false;
                                            }
                                        }
                                    }
                                }
                                return;
                            case -4:
                            case 54:
                                // Key -4 or 54 moves while facing 1; key -3 or 52 below does the
                                // same for facing 0.
                                if (!Digger.locked && Digger.facing == 1) {
                                    // Level 6 edge step: when the probe 5 px ahead is open and the
                                    // lower probe is tile 1, the digger snaps to that cell's x
                                    // instead of walking.
                                    if (levelIndex == 6 && Digger.posY != lastX) {
                                        if (this.player.rearX + 5 < 176 && this.player.rearX > 0
                                                && LevelMap.getTile(this.player.probeX + 5, this.player.probeY + LevelMap.cameraY) != 1
                                                && LevelMap.getTile(this.player.lowerX + 5, this.player.lowerY + LevelMap.cameraY) == 1) {
                                            int[] cell = map.tileOrigin(this.player.lowerX + 5, this.player.lowerY + LevelMap.cameraY);
                                            this.player.posX = Digger.posX = cell[0];
                                            this.player.resetState();
                                            return;
                                        }
                                    }
                                    // Level 5 blocks moving into a tile 5 at the head or feet, and
                                    // tile 11 behind resets the player.
                                    if (levelIndex == 5) {
                                        short headTile = LevelMap.getTile(this.player.bodyX + 5, this.player.headY + LevelMap.cameraY);
                                        short feetTile = LevelMap.getTile(this.player.rearX + 5, this.player.rearY + LevelMap.cameraY);
                                        if (headTile == 5 || feetTile == 5) {
                                            return;
                                        }
                                        if (LevelMap.getTile(this.player.rearX + 2, this.player.rearY + LevelMap.cameraY) == 11) {
                                            this.player.resetState();
                                            return;
                                        }
                                    }
                                    if (levelIndex == 7) {
                                        if (LevelMap.getTile(this.player.rearX + 5, this.player.rearY + LevelMap.cameraY) == 11) {
                                            this.player.resetState();
                                            return;
                                        }
                                    }
                                    // On a kind-2 item the move key steps off. x snaps to anchorX
                                    // and y drops to resetY.
                                    if (Digger.state == 9 && animStep[hookEnemy] == 2 && Digger.facing == 1) {
                                        Digger.posX = Digger.anchorX;
                                        MainCanvas.anims[0].start(0);
                                        this.player.frame = 0;
                                        Digger.state = 10;
                                        Digger.posY = this.player.resetY;
                                        return;
                                    }
                                    // An idle digger facing away from the facing of an enemy on
                                    // its row walks only while the gap is larger than strikeReach;
                                    // at or inside reach the key does nothing.
                                    if (Digger.state == 0) {
                                        if (MainCanvas.abs(Digger.posY - Enemies.yPos[activeEnemy]) <= 16
                                                && Digger.facing != Enemies.facing[activeEnemy]
                                                && Enemies.state[activeEnemy] != 13) {
                                            int gap;
                                            if ((gap = Enemies.xPos[activeEnemy] - (Digger.posX + Digger.width)) > strikeReach) {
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
                                // prevFacing records the facing before the turn. checkEnemyHit
                                // staggers the player only when the facing equals it.
                                if (!this.player.landed && (Digger.state == 1 || Digger.state == 0 || Digger.state == 9)) {
                                    // Turning from facing 0 plays turn anim 6 and sets landed,
                                    // which blocks another turn while it stays set.
                                    if (Digger.facing == 0) {
                                        this.player.landed = true;
                                        MainCanvas.anims[6].start(0);
                                        this.player.prevFacing = 0;
                                    }
                                    Digger.facing = 1;
                                }
                                break;
                            case -3:
                            case 52:
                                if (!Digger.locked && Digger.facing == 0) {
                                    if (levelIndex == 6 && Digger.posY != lastX) {
                                        if (this.player.rearX + 5 < 176 && this.player.rearX > 0
                                                && LevelMap.getTile(this.player.probeX - 10, this.player.probeY + LevelMap.cameraY) != 1
                                                && LevelMap.getTile(this.player.lowerX - 10, this.player.lowerY + LevelMap.cameraY) == 1) {
                                            int[] cell = map.tileOrigin(this.player.lowerX - 10, this.player.lowerY + LevelMap.cameraY);
                                            this.player.posX = Digger.posX = cell[0];
                                            this.player.resetState();
                                            return;
                                        }
                                    }
                                    if (levelIndex == 5) {
                                        short headTile = LevelMap.getTile(this.player.bodyX + 2, this.player.headY + LevelMap.cameraY);
                                        short feetTile = LevelMap.getTile(this.player.rearX + 2, this.player.rearY + LevelMap.cameraY);
                                        if (headTile == 5 || feetTile == 5) {
                                            return;
                                        }
                                        if (LevelMap.getTile(this.player.rearX + 2, this.player.rearY + LevelMap.cameraY) == 11) {
                                            this.player.resetState();
                                            return;
                                        }
                                    }
                                    if (levelIndex == 7) {
                                        if (LevelMap.getTile(this.player.rearX + 2, this.player.rearY + LevelMap.cameraY) == 11) {
                                            this.player.resetState();
                                            return;
                                        }
                                    }
                                    // On lift 0 at rest (animOffsetY equal to blockY), key -3 does
                                    // nothing.
                                    if (Digger.state == 9 && hookEnemy == 0 && animOffsetY[0] == blockY[0]) {
                                        return;
                                    }
                                    if (Digger.state == 9 && animStep[hookEnemy] == 2 && Digger.facing == 0) {
                                        Digger.posX = Digger.anchorX;
                                        MainCanvas.anims[0].start(0);
                                        this.player.frame = 0;
                                        Digger.state = 10;
                                        Digger.posY = this.player.resetY;
                                        return;
                                    }
                                    if (Digger.state == 0) {
                                        if (MainCanvas.abs(Digger.posY - Enemies.yPos[activeEnemy]) <= 16
                                                && Digger.facing != Enemies.facing[activeEnemy]
                                                && Enemies.state[activeEnemy] != 13) {
                                            int gap;
                                            if ((gap = Digger.posX - (Enemies.xPos[activeEnemy] + 25)) > strikeReach) {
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
                                if (!this.player.landed && (Digger.state == 1 || Digger.state == 0 || Digger.state == 9)) {
                                    if (Digger.facing == 1) {
                                        this.player.landed = true;
                                        MainCanvas.anims[6].start(0);
                                        this.player.prevFacing = 1;
                                    }
                                    Digger.facing = 0;
                                }
                                break;
                            case -2:
                            case 56:
                                if (Digger.state == 0 && !Digger.locked && !busy) {
                                    // Down is refused at either screen edge when facing out of it.
                                    // The player moves down only over a nonzero tile and while
                                    // above targetY.
                                    if (Digger.posX <= 2 && Digger.facing == 0
                                            || Digger.posX >= this.player.maxX - 1 && Digger.facing == 1) {
                                        return;
                                    }
                                    if (LevelMap.getTile(this.player.probeX, this.player.probeY + LevelMap.cameraY) != 0
                                            && Digger.posY < this.player.targetY) {
                                        updateMovementState();
                                    }
                                }
                                break;
                            case -1:
                            case 50:
                                // Up does nothing while the digger is dying on level 6.
                                if (Digger.state == 17 && levelIndex == 6) {
                                    return;
                                }
                                if (Digger.state == 0 && !Digger.locked && !busy) {
                                    updateActions();
                                }
                                break;
                            case 42:
                                {
                                    // special attack, available once five enemies have been finished
                                    int dy = MainCanvas.abs(Digger.posY - Enemies.yPos[activeEnemy]);
                                    int gap;
                                    if (Digger.facing == 1) {
                                        gap = Enemies.xPos[activeEnemy] - (Digger.posX + Digger.width);
                                    } else {
                                        gap = Digger.posX - (Enemies.xPos[activeEnemy] + 25);
                                    }
                                    // Setting bossActive makes the special one-shot. From then
                                    // on, checkPlayerStrike's strikes set state 10 and deal no
                                    // damage.
                                    if (!Digger.standing && deaths >= 5 && !bossActive && gap <= strikeReach
                                            && dy <= 16 && Enemies.state[activeEnemy] != 13) {
                                        bossActive = true;
                                        Digger.state = 12;
                                        MainCanvas.anims[22].start(0);
                                        Digger.frame = 22;
                                        Digger.locked = true;
                                    }
                                    return;
                                }
                            case 48:
                                if (levelIndex == 5 && Digger.state == 10) {
                                    return;
                                }
                                // Digit 0 is accepted while input is locked only on a kind-2 item
                                // in state 9. subState remembers that the action started there.
                                if (this.player.pendingAction == 0
                                        && (!Digger.locked || Digger.state == 9 && animStep[hookEnemy] == 2)) {
                                    if (Digger.state == 9) {
                                        Digger.subState = 9;
                                    }
                                    menuDelay = 0;
                                    this.player.hitCount = 0;
                                    Digger.state = 13;
                                    Digger.locked = true;
                                }
                                break;
                            case 55:
                                if (Digger.state != 9 && Digger.state != 0) {
                                    break;
                                }
                                // Digit 7 works only while standing or in state 9. It toggles
                                // pendingAction between 0 and 1 and sets standing in both cases.
                                Digger.standing = true;
                                if (this.player.pendingAction == 0) {
                                    this.player.pendingAction = 1;
                                    break;
                                }
                                if (this.player.pendingAction == 1) {
                                    this.player.pendingAction = 0;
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
                        MainCanvas.sound.stopSound();
                        retries = 0;
                        hintsShown = false;
                        screenPhase = 0;
                        fadeStep = 0;
                        return;
                    default:
                        return;
                }
            case 3:
                // The try-again screen locks the digger. -7 goes to the high score check and menu;
                // -6 counts a retry and reloads the level from stage 0.
                Digger.locked = true;
                switch (keyCode) {
                    case -7:
                        MainCanvas.sound.stopSound();
                        checkLevelUnlock();
                        break;
                    case -6:
                        MainCanvas.sound.stopSound();
                        retries++;
                        // Retrying the level that showed the power hint clears powerHintLevel, so
                        // the hint can show again.
                        if (powerHintLevel == levelIndex) {
                            powerHintLevel = 0;
                        }
                        hintsShown = false;
                        if (levelIndex == 8) {
                            awaitingInput = false;
                        }
                        screenPhase = 0;
                        fadeStep = 0;
                        break;
                    default:
                        break;
                }
                return;
            case 4:
                // -7 skips the cinematic and starts play.
                if (keyCode == -7) {
                    animating = true;
                    startTime = System.currentTimeMillis();
                    flashCount = 0;
                    endX = 0;
                    animTick = 0;
                    screenPhase = 1;
                    bonusSetup = true;
                    bonusPending = true;
                    Digger.locked = false;
                    return;
                }
                break;
            case 6:
                switch (keyCode) {
                    case -7:
                        showMainMenu();
                        break;
                    case -6:
                        try {
                            if (MainCanvas.menuImage == null) {
                                MainCanvas.menuImage = Image.createImage("/menu.png");
                            }
                        } catch (Exception ex) {}
                        // Starts name entry for the high score on screen 13.
                        MainCanvas.playerName = "";
                        MainCanvas.screen = 13;
                        break;
                    default:
                        break;
                }
                return;
            case 7:
                switch (keyCode) {
                    case -7:
                        MainCanvas.sound.stopSound();
                        checkLevelUnlock();
                        break;
                    case -6:
                        MainCanvas.sound.stopSound();
                        // Restart from level 1: the scene counts and game state are reset, and
                        // score and retries cleared.
                        MainCanvas.sceneCount = 0;
                        MainCanvas.cineCount = 0;
                        MainCanvas.resetGame();
                        score = 0;
                        retries = 0;
                        levelIndex = 1;
                        hintsShown = false;
                        screenPhase = 0;
                        fadeStep = 0;
                        break;
                    default:
                        break;
                }
                return;
            case 8:
                // Resuming from mode 8 works only on levels 1, 2, 3 and 5, and it stamps the
                // current enemy's stateTime.
                if (keyCode == -7 && (levelIndex == 1 || levelIndex == 2 || levelIndex == 3 || levelIndex == 5)) {
                    this.enemies.stateTime[activeEnemy] = System.currentTimeMillis();
                    hintDismissed = true;
                    screenPhase = 1;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets menuDelay to 1 while the digger is in state 13, 6, 1 or 12; it never clears it.
     */
    final void checkSpecialLevel() {
        if (Digger.state == 13 || Digger.state == 6 || Digger.state == 1 || Digger.state == 12) menuDelay = 1;
    }

    // Loads the level in stages, one stage per call.
    final void runLoadStep() {
        // Stages 0 to 9 each do one part of the load and then advance fadeStep. Stage 10 does not
        // advance it, so it runs again on every later call. An exception in a stage is caught
        // before fadeStep advances, so the same stage is tried again on the next call.
        try {
            Thread.sleep(10L);
            if (fadeStep == 0) {
                SoundPlayer.loaded = false;
                // Animations load only while loadState is 0.
                if (MainCanvas.loadState == 0) MainCanvas.loadAnimations();
                if (levelIndex == 8) {
                    boss = null;
                    boss = new Actor();
                    // The boss starts at x 72, heading for x 149, in phase 0. The arena image path
                    // comes from the level name table.
                    Actor.posX = 72;
                    boss.targetX = 149;
                    Actor.phase = 0;
                    MainCanvas.levelImage = Image.createImage("/levels/" + map.levelNames[levelIndex - 1] + "/" + map.levelNames[levelIndex - 1] + ".png");
                    MainCanvas.enemyConsoleImage = Image.createImage("/mainenemyconsole.png");
                } else {
                    if (boss != null) boss = null;
                    // The four pickup and console images load together, so a non-null healthPickupImage
                    // means all four are already present and are not reloaded.
                    if (MainCanvas.healthPickupImage == null) {
                        MainCanvas.healthPickupImage = Image.createImage("/health_pickup.png");
                        MainCanvas.shurikenPickupImage = Image.createImage("/shuriken_pickup.png");
                        MainCanvas.buttonImage = Image.createImage("/button.png");
                        MainCanvas.consoleImage = Image.createImage("/console.png");
                    }
                    if (MainCanvas.levelImage != null) MainCanvas.levelImage = null;
                    if (MainCanvas.enemyConsoleImage != null) MainCanvas.enemyConsoleImage = null;
                }
                // Stays locked through the load; stage 10 unlocks only when retries is positive
                // or on level 6.
                Digger.locked = true;
                player.initLevel(levelIndex);
                fadeStep++;
            } else if (fadeStep == 1) {
                // Level 8 leaves levelRows at whatever value it already had.
                if (levelIndex != 8) {
                    // Map heights: 42 rows on level 5, 39 on level 6 and 41 on the other levels.
                    if (levelIndex == 5) {
                        levelRows = 42;
                    } else if (levelIndex == 6) {
                        levelRows = 39;
                    } else {
                        levelRows = 41;
                    }
                }
                fadeStep++;
            } else if (fadeStep == 2) {
                initCameraAndScrolling();
                fadeStep++;
            } else if (fadeStep == 3) {
                // Loads the standard exit image; loadLevel, later in this stage, replaces it on
                // levels 3 and 6.
                if (levelIndex != 8) MainCanvas.exitImage = Image.createImage("/exit.png");
                loadLevel();
                fadeStep++;
            } else if (fadeStep == 4) {
                if (levelIndex != 8) {
                    // Enemy arrays are allocated, then reset in the next stage; level 8 has no
                    // enemies.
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
                    // Places the camera and the visible enemy range before the first frame.
                    updateScroll();
                    findVisibleRange();
                }
                fadeStep++;
            } else if (fadeStep == 7) {
                // Every animation restarts at frame 0.
                for (int i = 0; i < MainCanvas.animPathCount; i++) {
                    MainCanvas.anims[i].start(0);
                }
                fadeStep++;
            } else if (fadeStep == 8) {
                if (MainCanvas.cinematicImage != null) MainCanvas.cinematicImage = null;
                // Level 6 skips its cinematic here; drawPhase loads it later on a first try.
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
                // On a retry, the briefing is skipped and the animation starts at once.
                if (retries > 0) {
                    animating = true;
                    startTime = System.currentTimeMillis();
                    flashCount = 0;endX = 0;animTick = 0;
                    screenPhase = 1;
                    bonusSetup = true;
                    Digger.locked = false;
                } else {
                // Default wipe colours, replaced per level below.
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
                // A first try shows the cinematic (phase 4), except on level 6, which starts play
                // at once.
                screenPhase = 4;
                if (levelIndex == 6) {
                    animating = true;
                    Digger.locked = false;
                    startTime = System.currentTimeMillis();
                    screenPhase = 1;
                }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Chooses the level's cinematic scene files and sets the counters its scene code starts from.
     * flashCount 54 (45 on level 8) and shakeY, its negative, are the starting bar height and
     * scene offset for the transition. sceneCount and cineCount follow the lengths of the chosen
     * lists, and cineNames stays empty on levels that set none.
     */
    private void loadCinematicFrames() {
        MainCanvas.cineNames = new String[0];
        flashCount = 54;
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
                lastSceneFrame = 0;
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
                lastSceneFrame = 0;
                try {
                    // If the background fails to load, cinematicImage stays null and the cinematic
                    // goes on without it.
                    MainCanvas.cinematicImage = Image.createImage("/cinematics/" + map.levelNames[levelIndex - 1] + "/bg.png");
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
        MainCanvas.sceneCount = MainCanvas.sceneNames.length;
        MainCanvas.cineCount = MainCanvas.cineNames.length;
    }

    /**
     * Leaves play. It marks a saved game unless on level 1, then offers to save the high score
     * (phase 6) when score is positive and at least the last entry of the high score table;
     * otherwise it shows the main menu. A score that cannot be read or parsed also leads to the
     * menu.
     */
    private void checkLevelUnlock() {
        if (levelIndex != 1) {
            MainCanvas.hasSavedGame = true;
        } else {
            MainCanvas.hasSavedGame = false;
        }
        try {
            if (score >= Integer.parseInt(MainCanvas.highScoreScores[MainCanvas.highScoreCount - 1]) && score > 0) {
                if (MainCanvas.menuImage == null) MainCanvas.menuImage = Image.createImage("/menu.png");
                screenPhase = 6;
                return;
            }
            showMainMenu();
        } catch (Exception e) {
            showMainMenu();
        }
    }

    /**
     * Makes sure the menu image is loaded, then switches the canvas to screen 5.
     */
    private static void showMainMenu() {
        try {
            if (MainCanvas.menuImage == null) MainCanvas.menuImage = Image.createImage("/menu.png");
        } catch (Exception ignored) {
        }
        MainCanvas.screen = 5;
        MainCanvas.showScreen();
    }
}
