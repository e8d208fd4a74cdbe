/*
 * Runs the game's front end on a Nokia FullCanvas: a stepped loading screen, a sound prompt, the
 * title, an intro cinematic, story pages, curtain-animated menus, name entry and the high-score
 * table, and hands the game screen itself to GameScreen. The static byte screen selects what paint
 * draws and how keyPressed reacts. Most handlers either set screen directly or store nextScreen
 * and start a curtain animation that switches once the panels meet. A thread started in the
 * constructor repaints at a fixed pace and, on the game screen, steps GameScreen loading and map
 * scrolling. Static arrays hold decoded sprite bundles and animators used through drawAnim and its
 * siblings, and two record stores keep the score table and seven one-byte progress records.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Implements Runnable so the thread created in the constructor runs the frame loop in run on this
 * same object.
 */
final class MainCanvas extends FullCanvas implements Runnable {
    ///// INITIAL
    Thread thread;
    ///// INITIAL
    ///// SOUND
    static SoundPlayer sound;
    ///// SOUND
    ///// GAME SCREEN
    static GameScreen game;
    ///// GAME SCREEN
    ///// MIDLET
    GameMidlet midlet;
    ///// MIDLET
    ///// Booleans
    private byte initStep;
    /**
     * Selects the branch in paint and keyPressed: 0 loading, 1 sound prompt, 2 title, 3 intro
     * cinematic, 4 story, 5 main menu, 6 game, 7 pause, 9 quit confirm, 10 options, 11
     * instructions menu, 12 level select, 13 name entry, 14 high scores, 15 controls, 16 help, 17
     * reset confirm, 18 about.
     */
    static byte screen;
    /**
     * Cleared only by exitGame, which ends the while loop in run.
     */
    boolean running;
    /**
     * True only when the configuration property reads exactly CLDC-1.1; it picks the tiled menu
     * background in drawMenu and the 50 frame delay in run.
     */
    static boolean isCldc11;
    /**
     * Flipped by the sound prompt and by both sound toggles, always together with the Sound
     * On/Sound Off labels.
     */
    static boolean soundOn;
    /**
     * Decides whether the main menu shows Continue: showScreen and the back handlers set
     * menuFirstItem to 0 when it is true and to 1 when it is false.
     */
    static boolean hasSavedGame;
    /**
     * When true, the curtain screens call openCurtains each frame, which slides the panels in and
     * then switches screen; when false, they call closeCurtains, which slides the panels apart.
     */
    static boolean closingCurtains;
    /**
     * True from the start of a curtain move until closeCurtains has pushed both panels off screen;
     * screens 5, 9, 10, 11, 12 and 17 ignore every key while it is set.
     */
    static boolean transitioning;
    /**
     * True when the story is opened from the options menu; the Skip and Continue exits to the main
     * menu are then disabled and Back returns to options instead.
     */
    boolean storyPreviewMode;
    ///// Booleans
    int unlockedLevel;
    ///// NUMBERS
    static int selection;
    /**
     * Index of the first menu row that is shown and selectable; it is 1 only on the main menu when
     * there is no saved game, which hides Continue.
     */
    static int menuFirstItem;
    /**
     * Position in keyLetters of the letter currently shown for a repeated multi-tap key.
     */
    static int letterIndex;
    /**
     * X positions of the two curtain panels: 0 and 77 means closed over the screen, -99 and 176
     * (or past them) means fully off screen.
     */
    static int leftPanelX;
    static int rightPanelX;
    /**
     * The previous multi-tap key and, in lastKeyTime, when it was pressed; together they decide
     * whether a press cycles the last letter or appends a new one.
     */
    static int lastKey = 0;
    /**
     * Sizes of sceneNames and cineNames, set in init step 4 before allocateSceneArrays uses them.
     */
    static int sceneCount;
    static int cineCount;
    /**
     * Zero-based story page; paint shows lines from storyPage * storyLinesPerPage onward.
     */
    int storyPage;
    /**
     * Lines per story page; with an 18 px pitch starting at y 25, the ninth line sits at y 169,
     * above the soft-key row at 191.
     */
    int storyLinesPerPage = 9;
    ///// NUMBERS

    ///// NUMBERS
    static long transitionStart;
    static long lastKeyTime = 0L;
    /**
     * run aims for a frame of 1000 / frameDelay ms, which is 20 ms at 50 and 5 ms at 200.
     */
    int frameDelay;

    /**
     * anims is indexed like animPaths, and sceneAnims like sceneNames; each animator draws from
     * the bundle whose index the caller passes separately.
     */
    static SpriteAnimator anims[];
    static SpriteAnimator sceneAnims[];
    /**
     * menuImage first holds the title picture from init step 6, and from the title key onward the
     * menu sheet that supplies backgrounds, the menu panel and the curtains. It is dropped before
     * play and reloaded on pause, on hide and on leaving the high-score screen.
     */
    static Image menuImage, fontImage, consoleFontImage;
    ///// NUMBERS
    ///// ARRAYS
    String mainMenuItems[] = { "Continue", "New Game", "Options", "High Scores", "Instructions", "About" };
    /**
     * Entry 0 is rewritten between Sound On and Sound Off and kept in step with pauseMenuItems[1].
     */
    String startMenuItems[] = { "Sound On", "Story" };
    /**
     * Assigned by paint for screens 11 and 12; the screen 11 key handler reads its length, so it
     * relies on at least one paint having run first.
     */
    String subMenuItems[];
    String pauseMenuItems[] = { "Continue", "Sound On", "Menu" };
    /**
     * Letters cycled by the current multi-tap key; handleNameKey sets it before every call to
     * appendMultitapLetter.
     */
    static String keyLetters = "";
    static String sceneNames[];
    static String cineNames[];
    /**
     * Positions matter: index 87 is loaded during start-up, and loadAnimations and drawAnimEffect
     * test literal indices, so entries must not be reordered.
     */
    static final String animPaths[] = {
        "/anim/nikifor/walk",                  //  0
        "/anim/nikifor/verticaltilejump",      //  1
        "/anim/nikifor/sameleveljump",         //  2
        "/anim/nikifor/verticaltwotilejump",   //  3
        "/anim/nikifor/throwshuriken",         //  4
        "/anim/nikifor/shurikeninairanim",     //  5
        "/anim/nikifor/changedirection",       //  6
        "/anim/nikifor/ropeclimb",             //  7
        "/anim/nikifor/flipropeclimb",         //  8
        "/anim/nikifor/jumpdownonetile",       //  9
        "/anim/nikifor/liftwalk",              //  10
        "/anim/nikifor/autojumpdown",          //  11
        "/anim/nikifor/jumpdownnogap",         //  12
        "/anim/nikifor/Icehitwithsword",       //  13
        "/anim/nikifor/Icehitwithoutsword",    //  14
        "/anim/nikifor/die",                   //  15
        "/anim/nikifor/Defense",               //  16
        "/anim/nikifor/takingoutSword",        //  17
        "/anim/nikifor/keepingSwordin",        //  18
        "/anim/nikifor/attack1",               //  19
        "/anim/nikifor/attack2",               //  20
        "/anim/nikifor/attack3",               //  21
        "/anim/nikifor/attack4",               //  22
        "/anim/nikifor/gethitwithsword",       //  23
        "/anim/nikifor/gethitwithoutsword",    //  24
        "/anim/kwandoenemy/kwandowalkwithweapon",  //  25
        "/anim/kwandoenemy/kwandostand",           //  26
        "/anim/kwandoenemy/kwandoalert",           //  27
        "/anim/kwandoenemy/kwandoalertwalk",       //  28
        "/anim/kwandoenemy/kwandopriattack1",      //  29
        "/anim/kwandoenemy/kwandopriattack2",      //  30
        "/anim/kwandoenemy/kwandoprifinalattack",  //  31
        "/anim/kwandoenemy/secondaryattack1",      //  32
        "/anim/kwandoenemy/secondaryattack2",      //  33
        "/anim/kwandoenemy/secondaryattack3",      //  34
        "/anim/kwandoenemy/primaryweaponfall",     //  35
        "/anim/kwandoenemy/secondaryweaponout",    //  36
        "/anim/kwandoenemy/secondarygethit",       //  37
        "/anim/kwandoenemy/Die",                   //  38
        "/anim/kwandoenemy/kwandodefense",         //  39
        "/anim/axeenemy/axewalk",                  //  40
        "/anim/axeenemy/axestand",                 //  41
        "/anim/axeenemy/axepriattack1",            //  42
        "/anim/axeenemy/axepriattack2",            //  43
        "/anim/axeenemy/axeprifinalattack",        //  44
        "/anim/axeenemy/secondaryattack1",         //  45
        "/anim/axeenemy/secondaryattack2",         //  46
        "/anim/axeenemy/primaryweaponfall",        //  47
        "/anim/axeenemy/secondaryweaponout",       //  48
        "/anim/axeenemy/secondarygethit",          //  49
        "/anim/axeenemy/Die",                      //  50
        "/anim/axeenemy/axedefense",               //  51
        "/anim/crossbowenemy/lookarnd",            //  52
        "/anim/crossbowenemy/gethit",              //  53
        "/anim/crossbowenemy/shoot",               //  54
        "/anim/crossbowenemy/arrow",               //  55
        "/anim/crossbowenemy/die",                 //  56
        "/levels/snowmountain/icebreak",           //  57
        "/levels/ruins/rockfall",                  //  58
        "/levels/ruins/rockbreak",                 //  59
        "/levels/woodhouse/firecreatebig",         //  60
        "/levels/woodhouse/firecreatesmall",       //  61
        "/levels/woodhouse/firecyclebig",          //  62
        "/levels/woodhouse/firecyclesmall",        //  63
        "/levels/woodhouse/firepuff",              //  64
        "/anim/nikifor/walkwithsword",             //  65
        "/anim/faishing/chikigiripickup",          //  66
        "/anim/faishing/chikigirirotate",          //  67
        "/anim/faishing/chikigiriattack1",         //  68
        "/anim/faishing/chikigiriattack2",         //  69
        "/anim/faishing/chikigiriattack3",         //  70
        "/anim/kwandoenemy/kwandonoweaponbreathe", //  71
        "/anim/axeenemy/axenoweaponbreathe",       //  72
        "/anim/nikifor/run",                       //  73
        "/anim/nikifor/walkwithswordreverse",      //  74
        "/anim/nikifor/spark",                     //  75
        "/anim/faishing/chikigirifall",            //  76
        "/anim/faishing/removesword",              //  77
        "/anim/faishing/swordstand",               //  78
        "/anim/faishing/chikigirifallflip",        //  79
        "/anim/faishing/walk",                     //  80
        "/anim/faishing/swordattack1",             //  81
        "/anim/faishing/swordattack2",             //  82
        "/anim/faishing/swordattack3",             //  83
        "/anim/faishing/swordattack4",             //  84
        "/anim/faishing/swordgethit",              //  85
        "/anim/faishing/walkback",                  //  86
        "/ingameloader",                            //  87
        "/anim/faishing/die",                          //  88
        "/anim/kwandoenemy/kwandosecweaponbreathe", //  89
        "/anim/axeenemy/axesecweaponbreathe"       //  90
    };
    /**
     * Size of anims; loadAnimations creates one animator per index below it.
     */
    final static int animPathCount = animPaths.length;
    /**
     * Each entry is one data bundle, read from path plus .bin into the slot with the same index in
     * animData, animShorts and animBlocks; index 10 is loaded during start-up and skipped by
     * loadAnimations.
     */
    static final String[] dataPaths = {
            "/anim/nikifor/nikifor",            // 0
            "/anim/nikifor/die",                // 1
            "/anim/kwandoenemy/kwando",         // 2
            "/anim/kwandoenemy/alertwalk",      // 3
            "/anim/axeenemy/axeenemy",          // 4
            "/anim/crossbowenemy/crossbowenemy", // 5
            "/levels/snowmountain/ice_break",   // 6
            "/levels/ruins/rock",               // 7
            "/levels/woodhouse/fire",           // 8
            "/anim/faishing/faishing",           // 9
            "/ingameloader"                     // 10
        };
    final static int dataPathCount = dataPaths.length; // 11

    /**
     * Passed as the colour table argument of every animator draw call in this class.
     */
    static short[] colorTable;
    /**
     * Cinematic bundles indexed like cineNames, filled by loadSceneFile and read by drawSceneAnim
     * when sceneData is true.
     */
    static byte[][][] levelData;
    static short[][] levelShorts;
    static byte[][][] levelBlocks;

    /**
     * Shared bundles indexed like dataPaths, filled by loadAnimFile; the three arrays hold the
     * palette, frame and cache results of the same file.
     */
    static byte[][][] animData;
    static short[][] animShorts;
    static byte[][][] animBlocks;
    /**
     * Set to 1 only after loadAnimations has created every animator without an exception.
     */
    static byte loadState = 0;

    ///// ARRAYS
    ///// IMAGES
    static Image
    healthPickupImage, shurikenPickupImage, iceImage, exitImage, logoImage,
    cinematicImage, levelImage, consoleImage, buttonImage,
    enemyConsoleImage, buttonFontImage;
    static Image viewImage;
    static Image liftImage;
    static Image hookImage;
    static Image switchImage;
    static Image brokenSwitchImage;
    static Image redFlagImage;
    static Image orangeFlagImage;
    static Image flagsImage;
    static Image blockImage;
    static Image roundHammerImage;
    static Image leftSpikeImage;
    static Image rightSpikeImage;
    ///// IMAGES
    ///// RECORDS
    static byte highScoreCount = 5;
    /**
     * Last record read by getSettingsValue; starting with one byte keeps a read of index 0 in
     * range before any read succeeds, and that read returns 0.
     */
    static byte settingsRecord[] = new byte[1];
    String highScoreNames[] = new String[5];
    static String highScoreScores[] = new String[5];
    /**
     * Glyph widths in px for A to Z in strip order; a glyph's x in the strip is the sum of the
     * widths before it, as upperLetterOffset computes.
     */
    static int upperLetterWidths[] = { 10, 7, 10, 9, 7, 5, 9, 8, 3, 3, 7, 6, 13, 10, 10, 6, 10, 9, 6, 9, 8, 10, 11, 10, 7, 9 };
    static int lowerLetterWidths[] = { 5, 5, 5, 6, 5, 4, 6, 4, 1, 2, 5, 2, 8, 5, 5, 5, 5, 4, 4, 3, 4, 6, 9, 7, 6, 5 };
    /**
     * Digit widths for 0 to 9; measureText and drawText add one extra px for 0.
     */
    static int digitWidths[] = { 5, 5, 5, 5, 5, 5, 5, 6, 5, 5 };
    static Graphics viewGraphics;
    /**
     * Clip heights for one uppercase and one lowercase glyph cell.
     */
    static int upperLetterHeight = 13;
    static int lowerLetterHeight = 14;
    /**
     * Written to a store that holds fewer than highScoreCount records, each as a name;score byte
     * string.
     */
    String defaultHighScoreNames[] = { "Rex", "Ivo", "Lana", "Tess", "Dov" };
    String defaultHighScoreScores[] = { "40000", "30000", "20000", "10000", "5000" };
    /**
     * Name of the high-score record store, opened and closed around every read and write.
     */
    String recordStoreName = "rRec";
    private RecordStore recordStore;
    /**
     * Frame counter for the name-entry cursor blink: the cursor shows while it is below 15, and
     * the counter resets at 30.
     */
    byte nameCursor;
    /**
     * Name typed on screen 13, at most 5 characters; the first letter is uppercase and the rest
     * lowercase.
     */
    static String playerName = "";
    static RecordStore settingsStore;
    /**
     * Screen that openCurtains switches to once the panels have closed.
     */
    byte nextScreen;
    /**
     * Lines of the text screen last loaded by loadTextResource; the story, help, controls and
     * about screens read it.
     */
    String[] textLines;
	
    ///// RECORDS
    ///// CONSTRUCTORS
    public MainCanvas(GameMidlet midlet) {
        // A failed logo load is ignored here; drawTitle reads logoImage on every loading frame.
        try {
            logoImage = Image.createImage("/logo");
        } catch (Exception e) {}

        // Any configuration other than the two named strings leaves isCldc11 at its default false.
        if ("CLDC-1.0".equals(System.getProperty("microedition.configuration"))) {
            isCldc11 = false;
        } else if ("CLDC-1.1".equals(System.getProperty("microedition.configuration"))) {
            isCldc11 = true;
        }

        this.midlet = midlet;
        sound = new SoundPlayer();
        screen = 0;
        running = true;
        selection = 0;
        // Started last, so every field above is set before run begins its loop.
        thread = new Thread(this);
        thread.start();
    }
    ///// CONSTRUCTORS

    ///// SOUND
    ///// ANIMATION
    // Allocate one slot per animation path and per shared data file.
    private static void allocateAnimArrays() {
        // One animator slot per animPaths entry and one data slot per dataPaths entry; everything
        // else in this file indexes these arrays by those positions.
        anims = new SpriteAnimator[animPathCount];
        animData = new byte[dataPathCount][][];
        animShorts = new short[dataPathCount][];
        animBlocks = new byte[dataPathCount][][];
    }

    // Load the shared animation data files and create the animation objects.
    // The loader data (index 10) and its animation (index 87) are loaded during startup.
    static void loadAnimations() {
        // The outer catch stops animator creation at the first failure and leaves loadState at 0;
        // the inner catch only ends the data file loop early, after which animators are still
        // created.
        try {
            try {
                for (byte key = 0; key < dataPathCount; key++) {
                    // Index 10 was already read in init step 1, so it is skipped here.
                    if (key != 10) {
                        loadAnimFile(dataPaths[key] + ".bin", key);
                    }
                }
            } catch (Exception e) {

            }
            for (int idx = 0; idx < animPathCount; idx++) {
                // Slot 87 was created in init step 1 and is left untouched.
                if (idx == 87) {
                    // already created during startup
                } else if (idx == 4 || idx == 6 || idx == 57 || idx == 59 || idx == 13 || idx == 14 || idx == 15 || idx == 75 || idx == 81 || idx == 82 || idx == 83 || idx == 85 || idx == 86 || idx == 84 || idx == 73 || idx == 88) {
                    // These listed indices get false as the animator's second argument and every
                    // other index gets true.
                    anims[idx] = new SpriteAnimator(animPaths[idx] + ".anim1", false);
                } else {
                    anims[idx] = new SpriteAnimator(animPaths[idx] + ".anim1", true);
                }
            }
            loadState = 1;
        } catch (Exception e)
        {

        }
    }
    // Read and decode one animation bundle into the shared runtime arrays.
    private static void loadAnimFile(String path, byte key) throws Exception {
        // "".getClass() yields String.class, whose getResourceAsStream resolves the absolute path
        // from the jar root.
        DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(path));
        // Read order matters: the palette comes first in the stream, then the frames.
        animShorts[key] = ResourceReader.readPalette(in);
        animData[key] = ResourceReader.readFrames(in);
        // The reader's cache is taken after both reads and then cleared, so each key receives only
        // the cache state produced by its own file.
        animBlocks[key] = ResourceReader.getCache();
        ResourceReader.clearCache();
        in.close();
        // Asks for a collection after each bundle, so the temporary buffers of one file can be
        // released before the next file is read.
        System.gc();
    }
    ///// ANIMATION
    ///// CINEMATIC ANIMATION
    static void allocateSceneArrays() {
        // Sizes come from sceneCount and cineCount, so init step 4 must run before this.
        sceneAnims = new SpriteAnimator[sceneCount];
        levelData = new byte[cineCount][][];
        levelShorts = new short[cineCount][];
        levelBlocks = new byte[cineCount][][];
    }

    static void loadScenes() {
        try {
            try {
                // Load the cinematic sprite data files
                for (byte key = 0; key < cineCount; key++) {
                    // A failure stops the remaining cinematic files, but animator creation below
                    // still runs.
                    loadSceneFile(cineNames[key] + ".bin", key);
                }
            } catch (Exception e) {

            }
            for (int idx = 0; idx < sceneCount; idx++) {
                // Chooses the second animator argument from the current GameScreen.levelIndex:
                // true for scenes 0 and 1 on level 2 and for scene 2 on level 6, false for every
                // other scene.
                if (((GameScreen.levelIndex == 2) && (idx == 0 || idx == 1)) || ((GameScreen.levelIndex == 6) && (idx == 2))) {
                    sceneAnims[idx] = new SpriteAnimator(sceneNames[idx] + ".anim1", true);
                } else {
                    sceneAnims[idx] = new SpriteAnimator(sceneNames[idx] + ".anim1", false);
                }
            }
        } catch (Exception e)
        {

        }
    }
    /**
     * Same read, cache and clear sequence as loadAnimFile, but it fills the cinematic arrays.
     */
    private static void loadSceneFile(String path, byte key) throws Exception {
        DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(path));
        levelShorts[key] = ResourceReader.readPalette(in);
        levelData[key] = ResourceReader.readFrames(in);
        levelBlocks[key] = ResourceReader.getCache();
        ResourceReader.clearCache();
        in.close();
        System.gc();
    }
    ///// CINEMATIC ANIMATION
    ///// PAINT
    protected final void paint(Graphics g) {
        // Every branch repaints the full 176x208 screen, except that the game screen delegates to
        // game.render.
        switch (screen) {
            case 0:
                // Each loading frame advances one init step and then draws the bar, so the bar
                // shows the step just finished.
                runInitStep();
                drawTitle(g);
                break;
            case 1:
                g.setColor(0x0);
                g.fillRect(0, 0, 176, 208);
                drawText("Enable Sound?", (176 - measureText("Enable Sound?")) / 2, 94, g, 1);
                // The two labels land on opposite sides: drawSoftKeyLabel puts Yes at the left
                // edge and No at the right edge.
                drawSoftKeyLabel("No", 1, g);
                drawSoftKeyLabel("Yes", 1, g);
                break;
            case 2:
                g.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // Counts 1 to 19 and wraps to 0; the prompt is drawn while the count is below 15,
                // so it is visible for 15 frames out of every 20.
                selection = ++selection < 20 ? selection : 0;
                if (selection < 15) {
                    drawText("Press Joystick", (176 - measureText("Press Joystick")) / 2, 193, g, 2);
                }
                break;
            case 3:
                g.setColor(0x0);
                g.fillRect(0, 0, 176, 208);
                // Scene 1 is drawn first so that scene 0 appears on top of it; both take their
                // data from cinematic bundle 0.
                drawSceneAnim(g, 1, 0, 0, 44, (byte) 0, true);
                drawSceneAnim(g, 0, 0, -46, 35, (byte) 0, true);
                // Moves on only when scene 0 has finished and the story text loaded; a failed load
                // keeps the cinematic screen showing.
                if (sceneAnims[0].isFinished() && loadTextResource("story")) {
                    storyPreviewMode = false;
                    screen = 4;
                }
                break;
            case 4:
                int endIndex;
                int startIndex;
                int lineIndex;
                g.setColor(0x0);
                g.fillRect(0, 0, 176, 208);
                drawText("Story", (176 - measureText("Story")) / 2, 2, g, 1);
                // Set the end index based on the current story page
                if ((storyPage * storyLinesPerPage + storyLinesPerPage) < textLines.length)
                {
                    endIndex = storyPage * storyLinesPerPage + storyLinesPerPage;
                }
                else
                {
                    endIndex = textLines.length;
                }

                lineIndex = 0;
                for (startIndex = lineIndex = storyPage * storyLinesPerPage; lineIndex < endIndex; lineIndex++) {
                    if (textLines[lineIndex] != null) {
                        // Lines are placed relative to the page start, so every page begins at y
                        // 25.
                        drawText(textLines[lineIndex], 5, (lineIndex - startIndex) * 18 + 25, g, 2);
                    }
                }
                if (storyPreviewMode)
                {
                    drawSoftKeyLabel("Back", 1, g);
                }

                if (storyPage == 0) {
                    // Small 7x4 cells are cut from fontImage at strip x 141 as page markers: the
                    // cell placed at y 199 is drawn on the first page, the one at y 193 on the
                    // last page, and both on the pages in between.
                    g.setClip(85, 199, 7, 4);
                    g.drawImage(fontImage, -141, 192,  Graphics.TOP | Graphics.LEFT);
                    if (!storyPreviewMode)
                    {
                        drawSoftKeyLabel("Skip", 1, g);
                     }
                }
                // The last page is (textLines.length - 1) / storyLinesPerPage.
                // keyPressed uses the same formula for paging and for the soft keys.
                if (storyPage == (textLines.length - 1) / storyLinesPerPage) {
                    g.setClip(85, 193, 7, 4);
                    g.drawImage(fontImage, -141, 179,  Graphics.TOP | Graphics.LEFT);
                    if (!storyPreviewMode)
                    {
                        drawSoftKeyLabel("Continue", 1, g);
                    }
                } else {
                    g.setClip(85, 199, 7, 4);
                    g.drawImage(fontImage, -141, 192,  Graphics.TOP | Graphics.LEFT);
                    g.setClip(85, 193, 7, 4);
                    g.drawImage(fontImage, -141, 179,  Graphics.TOP | Graphics.LEFT);

                    if (!storyPreviewMode)
                    {
                        drawSoftKeyLabel("Skip", 1, g);
                     }
                }
                break;
            case 5:
                drawMenu(g, mainMenuItems);
                break;
            case 6:
                // game.render owns the whole frame while play is on.
                game.render(g);
                // While screenPhase is 0, each paint requests another one; run() also calls
                // game.runLoadStep() in that state.
                if (GameScreen.screenPhase == 0)
                {
                    repaint();
                }
                break;
            case 7:
                drawMenu(g, pauseMenuItems);
                break;
            case 9:
                g.setColor(0x0);
                g.fillRect(0, 0, 176, 208);
                g.setClip(46, 16, 84, 79);
                // The clip limits the drawing to the 84x79 corner of menuImage, placed at (46,16)
                // as a picture above the question.
                g.drawImage(menuImage, 46, 16, Graphics.TOP | Graphics.LEFT);
                drawText("Are you sure you want to quit?", (176 - measureText("Are you sure you want to quit?")) / 2, 134, g, 2);
                drawSoftKeyLabel("No", 2, g);
                drawSoftKeyLabel("Yes", 2, g);
                // Curtains are drawn over the dialog after its own content, so the sliding panels
                // hide it until they move apart.
                drawCurtains(g);
                if (closingCurtains) {
                    openCurtains();
                } else if (!closingCurtains) {
                    closeCurtains();
                }
                break;
            case 10:
                drawMenu(g, startMenuItems);
                break;
            case 11:
                // Recreated on each paint so the screen 11 key handler reads the current item
                // count.
                subMenuItems = new String[] { "Help", "Controls" };
                drawMenu(g, subMenuItems);
                break;
            case 12:
                subMenuItems = new String[] { "Level" };
                drawMenu(g, subMenuItems);
                break;
            case 13:
                g.setColor(0x0);
                g.fillRect(0, 0, 176, 208);
                g.setClip(46, 16, 84, 79);
                g.drawImage(menuImage, 46, 16, Graphics.TOP | Graphics.LEFT);
                int labelWidth = measureText("Enter Your Name");
                drawText("Enter Your Name", (176 - labelWidth) / 2, 124, g, 2);
                // The 101x20 box starts 5 px left of the centred label and the name is drawn 5 px
                // inside it.
                int boxX = (176 - labelWidth) / 2 - 5;
                g.setColor(241, 193, 3);
                g.drawRect(boxX, 144, 101, 20);
                drawText(playerName, boxX + 5, 147, g, 2);
                // The cursor follows the typed name and is hidden once 5 letters have been
                // entered.
                if (nameCursor < 15 && playerName.length() < 5) {
                    drawText("|", boxX + measureText(playerName) + 5, 149, g, 2);
                } else if (nameCursor >= 30) {
                    nameCursor = 0;
                }
                nameCursor++;
                drawSoftKeyLabel("Submit", 2, g);
                drawSoftKeyLabel("Clear", 2, g);
                break;
            case 14:
                g.setColor(0x0);
                g.fillRect(0, 0, 176, 208);
                drawText("High Score", (176 - measureText("High Score")) / 2, 2, g, 1);
                // The Name column is centred in a 44 px band that starts at x 15, and the Score
                // column is centred on x 132.
                int nameX = (44 - measureText("Name")) / 2 + 15;
                drawText("Name", nameX, 30, g, 2);
                drawText("Score", 132 - measureText("Score") / 2, 30, g, 2);
                for (int row = 0; row < highScoreNames.length; row++) {
                    // Rows start at y 60 and are 20 px apart.
                    drawText(highScoreNames[row], nameX, 40 + (row + 1) * 20, g, 2);
                    int scoreX = 132 - measureText(highScoreScores[row]) / 2;
                    drawText(highScoreScores[row], scoreX, 40 + (row + 1) * 20, g, 2);
                }
                drawSoftKeyLabel("Back", 1, g);
                break;
            case 15: // controls screen
            case 16: // help screen
            case 18: // about screen
                g.setColor(0x0);
                g.fillRect(0, 0, 176, 208);
                // Controls, help and about share one layout; only the title differs, and about
                // centres each line instead of indenting it by 5.
                if (screen == 15)
                {
                    drawText("Controls", (176 - measureText("Controls")) / 2, 2, g, 1);
                }
                else if (screen == 16)
                {
                    drawText("Help", (176 - measureText("Help")) / 2, 2, g, 1);
                }
                else if(screen == 18)
                {
                    drawText("About", (176 - measureText("About")) / 2, 2, g, 1);
                }

                // Unlike the story, these screens do not page: every loaded line is drawn at an 18
                // px pitch.
                for (int i = 0; i < textLines.length; i++) {
                    if (textLines[i] != null)
                    {
                        // Only the about text is centred, using measureText for each line.
                        if(screen == 18)
                        {
                            int m = measureText(textLines[i]);
                            drawText(textLines[i], (176 - m) / 2, i * 18 + 25, g, 2);
                        }
                        else
                        {
                            drawText(textLines[i], 5, i * 18 + 25, g, 2);
                        }
                    }
                }
                drawSoftKeyLabel("Back", 1, g);
                break;
            case 17:
                g.setColor(0x0);
                g.fillRect(0, 0, 176, 208);
                g.setClip(46, 16, 84, 79);
                g.drawImage(menuImage, 46, 16, Graphics.TOP | Graphics.LEFT);
                drawText("This will reset the game", (176 - measureText("This will reset the game")) / 2, 134, g, 2);
                drawText("Are you sure?", (176 - measureText("Are you sure?")) / 2, 152, g, 2);
                drawSoftKeyLabel("No", 2, g);
                drawSoftKeyLabel("Yes", 2, g);
                drawCurtains(g);
                if (closingCurtains) {
                    openCurtains();
                } else if (!closingCurtains) {
                    closeCurtains();
                }
                break;
        }
    }
    ///// PAINT
    ///// METHODS
    private void drawTitle(Graphics g) {
        // The loading bar starts at x 18 and advances in 12 px cells.
        int barX = 18;
        g.setColor(0xffffff);
        g.fillRect(0, 0, 176, 208);
        // The logo is centred on the screen's midpoint at (88,104).
        g.drawImage(logoImage, 88, 104 - logoImage.getHeight() / 2,  Graphics.HCENTER | Graphics.TOP);
        g.setColor(0x3c84be);
        // Offsets 0 to 132 give 12 outlined boxes.
        for (int offset = 0; offset < 136; offset += 12) {
            g.drawRect(18 + offset, 172, 10, 8);
        }
        // The bound initStep*12+18 fills initStep+2 boxes: at step 0 offsets 0 and 12 are below
        // 18, giving 2 filled; at step 10 the bound is 138, which fills all 12.
        for (int offset = 0; offset < initStep * 12 + barX; offset += 12) {
            g.fillRect(barX + offset, 172, 10, 8);
        }
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(0x0);
        g.drawString("www.studio.example", 88, 185,  Graphics.HCENTER | Graphics.TOP);
        g.setColor(0xff9900);
        // The orange frame is drawn last, so it stays on top of the boxes.
        g.drawRect(15, 170, 148, 12);
    }
    private void drawMenu(Graphics g, String items[]) {
        // On CLDC-1.0 the background is a black fill with a red footer; otherwise one 53 px wide
        // column of menuImage, starting at x 295, is tiled four times across the screen.
        if (!isCldc11) {
            g.setColor(0x0);
            g.fillRect(0, 0, 176, 208);
            g.setColor(0xa71002);
            g.fillRect(0, 190, 176, 18);
        } else {
            for (int i = 0; i < 176; i += 53) {
                g.setClip(i, 0, 53, 208);
                g.drawImage(menuImage, i - 295, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
        // The central 84x142 panel is the menuImage region from y 83, placed at x 47.
        g.setClip(47, 0, 84, 142);
        g.drawImage(menuImage, 47, -83, Graphics.TOP | Graphics.LEFT);
        if (screen == 12) {
            // The level list is built from unlockedLevel rather than items; row n is highlighted
            // when selection equals n-1.
            for (int level = 1; level <= unlockedLevel; level++) {
                String label = "Level" + level;
                int style = 0;
                if (level - 1 == selection) {
                    style = 1;
                }
                drawText(label, 88 - measureText(label) / 2, 5 + (level - 1) * 20, g, style);
            }
        } else {
            for (int j = menuFirstItem; j < items.length; j++) {
                String label = items[j];
                int style = 0;
                if (j == selection) {
                    style = 1;
                }
                // When menuFirstItem is 1 every row moves up one slot, so the first visible item
                // still sits at y 20.
                drawText(label, 88 - measureText(label) / 2, 20 + (menuFirstItem == 1 ? j - 1 : j) * 20, g, style);
            }
        }
        // Main menu offers Exit, the pause menu has no right label, and every other menu offers
        // Back.
        if (screen == 5) {
            drawSoftKeyLabel("Exit", 2, g);
        } else if (screen != 5 && screen != 7) {
            drawSoftKeyLabel("Back", 2, g);
        }
        drawSoftKeyLabel("Select", 2, g);
        drawCurtains(g);
        // Called on every menu paint, so the curtain position advances one step per frame.
        if (closingCurtains) {
            openCurtains();
        } else if (!closingCurtains) {
            closeCurtains();
        }
    }
    static void drawSoftKeyLabel(String label, int style, Graphics g) {
        // Labels that the -6 key handlers accept are placed at the left edge; labels matched below
        // are right-aligned with a 2 px margin; any other text draws nothing.
        if (label.equals("Select")) {
            drawText(label, 2, 191, g, style);
        } else if (label.equals("Yes")) {
            drawText(label, 2, 191, g, style);
        } else if (label.equals("Continue")) {
            drawText(label, 2, 191, g, style);
        } else if (label.equals("Submit")) {
            drawText(label, 2, 191, g, style);
        } else if (label.equals("Clear")) {
            drawText(label, 176 - measureText(label) - 2, 191, g, style);
        } else if (label.equals("Exit")) {
            drawText(label, 176 - measureText(label) - 2, 191, g, style);
        } else if (label.equals("Back")) {
            drawText(label, 176 - measureText(label) - 2, 191, g, style);
        } else if (label.equals("Skip")) {
            drawText(label, 176 - measureText(label) - 2, 191, g, style);
        } else if (label.equals("No")) {
            drawText(label, 176 - measureText(label) - 2, 191, g, style);
        }
    }
    private static void drawCurtains(Graphics g) {
        // DirectGraphics is needed for the mirrored draw of the left panel body; 20 is
        // Graphics.TOP | Graphics.LEFT.
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);

        // ---- Left curtain panel ----
        g.setClip(leftPanelX - 5, 0, 82, 208);
        dg.drawImage(menuImage, leftPanelX - 5 - 111, 0, 20, DirectGraphics.FLIP_HORIZONTAL);

        // The 28 px inner edge of the left panel shows menuImage columns from 262, unmirrored.
        g.setClip(leftPanelX + 70, 0, 28, 208);
        g.drawImage(menuImage, leftPanelX + 70 - 262, 0, Graphics.TOP | Graphics.LEFT);

        // ---- Right curtain panel ----
        g.setClip(rightPanelX, 0, 24, 208);
        g.drawImage(menuImage, rightPanelX - 237, 0, Graphics.TOP | Graphics.LEFT);

        g.setClip(rightPanelX + 23, 0, 82, 208);
        g.drawImage(menuImage, rightPanelX + 23 - 155, 0, Graphics.TOP | Graphics.LEFT);
    }
    private static void closeCurtains() {
        // Nothing moves during the first 500 ms after showScreen, so the closed curtains stay
        // visible briefly on each new screen.
        if (System.currentTimeMillis() - transitionStart < 500L) {
            return;
        }
        // From 0 and 77 the panels move 10 px per frame and reach -100 and 177 after 10 frames;
        // only on the next frame, when neither can move, is transitioning cleared.
        if (leftPanelX > -99) {
            leftPanelX -= 10;
        }
        if (rightPanelX < 176) {
            rightPanelX += 10;
        } else if (leftPanelX <= -99 && rightPanelX >= 176) {
            transitioning = false;
        }
    }
    private void openCurtains() {
        // From -99 and 176 the panels step 10 px toward each other and reach 1 and 76 on the tenth
        // frame, when screen switches to nextScreen; showScreen then sets them to exactly 0 and
        // 77.
        if (leftPanelX < 0) {
            leftPanelX += 10;
        }
        if (rightPanelX > 77) {
            rightPanelX -= 10;
        }
        if (leftPanelX >= 0 && rightPanelX <= 77) {
            // Switching here, while the panels cover the screen, hides the change of content.
            screen = nextScreen;
            showScreen();
            closingCurtains = false;
        }
    }
    // Reset the menu transition and place the correct first item on screen.
    static void showScreen() {
        // The main menu starts at row 1 when there is no saved game, so Continue is neither drawn
        // nor selectable.
        menuFirstItem = 0;
        if (screen == 5) {
            menuFirstItem = hasSavedGame ? 0 : 1;
        }
        selection = menuFirstItem;
        closingCurtains = false;
        // Panels start closed with closingCurtains false, so the next paint begins sliding them
        // apart and keys stay blocked until they are gone.
        transitioning = true;
        rightPanelX = 77;
        leftPanelX = 0;
        transitionStart = System.currentTimeMillis();
    }

    /**
     * Panels are placed fully off screen with closingCurtains true, so the following paints slide
     * them closed and then switch to nextScreen.
     */
    private static void beginScreenTransition() {
        closingCurtains = true;
        transitioning = true;
        rightPanelX = 176;
        leftPanelX = -99;
        transitionStart = System.currentTimeMillis();
    }
    private void handleNameKey(int key) {
    // Resets the letter set so that every appending key assigns its own set first.
    keyLetters = null;
        switch (key) {
            default:
                break;
            // -6 submits and -7 clears, matching the Submit label on the left and Clear on the
            // right.
            case -6:
                submitName();
                break;
            case -7:
                playerName = "";
                break;
            // Codes 50 to 57 are the digit keys 2 to 9, mapped to the usual phone-keypad letter
            // groups; maxIndex is the group size minus one.
            case 50:
                keyLetters = "abc";
                appendMultitapLetter(key, 2);
                break;
            case 51:
                keyLetters = "def";
                appendMultitapLetter(key, 2);
                break;
            case 55:
                keyLetters = "pqrs";
                appendMultitapLetter(key, 3);
                break;
            case 52:
                keyLetters = "ghi";
                appendMultitapLetter(key, 2);
                break;
            case 56:
                keyLetters = "tuv";
                appendMultitapLetter(key, 2);
                break;
            case 54:
                keyLetters = "mno";
                appendMultitapLetter(key, 2);
                break;
            case 57:
                keyLetters = "wxyz";
                appendMultitapLetter(key, 3);
                break;
            case 53:
                keyLetters = "jkl";
                appendMultitapLetter(key, 2);
                break;
        }
    }
    // Multi-tap text entry: repeated presses of the same key within a second cycle its letters.
    private static void appendMultitapLetter(int key, int maxIndex) {
        try {
            if (playerName.length() > 5)
            {
                return;
            }
            // The gap is measured before lastKeyTime is updated, so every press, cycling or not,
            // restarts the one-second window.
            long l = System.currentTimeMillis() - lastKeyTime;
            lastKeyTime = System.currentTimeMillis();
            if (lastKey == key) {
                // A repeat press within one second replaces the last letter with the next one in
                // the group and wraps after maxIndex: with an empty name, pressing 2 three times
                // gives A, then B, then C.
                if (l <= 1000L && playerName.length() > 0) {
                    if (letterIndex < maxIndex)
                    {
                        letterIndex++;
                    }
                    else
                    {
                        letterIndex = 0;
                    }
                    // The replaced letter is uppercase only when it is the name's first character.
                    if (playerName.length() > 1)
                    {
                        playerName = playerName.substring(0, playerName.length() - 1) + Character.toLowerCase(keyLetters.charAt(letterIndex));
                    }
                    else
                    {
                        playerName = playerName.substring(0, playerName.length() - 1) + Character.toUpperCase(keyLetters.charAt(letterIndex));
                    }
                } else if (playerName.length() < 5) {
                    letterIndex = 0;
                    if (playerName.length() >= 1)
                    {
                        playerName = playerName + Character.toLowerCase(keyLetters.charAt(letterIndex));
                    }
                    else
                    {
                        playerName = playerName + Character.toUpperCase(keyLetters.charAt(letterIndex));
                    }
                }
            } else if (playerName.length() < 5) {
                letterIndex = 0;
                if (playerName.length() >= 1)
                {
                    playerName = playerName + Character.toLowerCase(keyLetters.charAt(letterIndex));
                }
                else
                {
                    playerName = playerName + Character.toUpperCase(keyLetters.charAt(letterIndex));
                }
            }
            // Recorded only when no exception occurred, so a failed press does not change the
            // repeat comparison.
            lastKey = key;
        } catch (Exception ex) {}
    }

    private void submitName() {
        // An empty name cannot be submitted; the screen stays on name entry.
        if (playerName.length() >= 1) {
            sound.playHiscore();
            addHighScore(playerName, GameScreen.score);
            screen = 14;
        }
    }
    protected final void keyPressed(int key) {
            switch (screen)
            {
                case 1:

                    // -6 goes with the Yes label and -7 with No; both choices continue to the
                    // title screen.
                    if (key == -6)
                    {
                        startMenuItems[0] = "Sound On";
                        pauseMenuItems[1] = "Sound On";
                        soundOn = true;
                        sound.playTitle();
                        screen = 2;
                    }
                    else if (key == -7)
                    {
                        startMenuItems[0] = "Sound Off";
                        pauseMenuItems[1] = "Sound Off";
                        soundOn = false;
                        screen = 2;
                    }
                    break;
                case 2:
                    // The select key also counts here, as the title asks for a joystick press.
                    if (key == -6  || key == -5)
                    {
                        try {
                            // Loading menu.png replaces the title picture held in menuImage; a
                            // failure is ignored.
                            menuImage = Image.createImage("/menu.png");
                        } catch (Exception ex) {}
                        sound.stopSound();
                        screen = 3;
                        return;
                    }
                    break;
                case 4:
                    switch (key)
                    {
                        case -1:
                        case 50:

                            if (storyPage > 0)
                                storyPage--;
                            break;
                        case -2:
                        case 56:

                            // Down stops at the last page, (textLines.length - 1) /
                            // storyLinesPerPage, so storyPage never passes it.
                            if (storyPage < (textLines.length - 1) / storyLinesPerPage)
                                storyPage++;
                            break;
                        case -6:

                            // Sound stops on any soft-key press, even when the page does not
                            // change.
                            sound.stopSound();

                            // Continue only works on the last page, and only outside preview mode.
                            if (storyPage >= (textLines.length - 1) / storyLinesPerPage && !storyPreviewMode)
                            {
                                screen = 5;
                                showScreen();
                            }
                            break;
                        case -7:

                            sound.stopSound();

                            // Skip jumps to the main menu from any earlier page; in preview mode
                            // the right key instead returns to options without a curtain.
                            if (storyPage < (textLines.length - 1) / storyLinesPerPage && !storyPreviewMode)
                            {
                                screen = 5;
                                showScreen();
                            }
                            else if(storyPreviewMode)
                            {
                                selection = 0;
                                screen = 10; // options screen
                            }
                            break;
                    }
                    break;
                case 5:
                    // Keys are ignored until the curtains have fully opened.
                    if (transitioning)
                    {
                        return;
                    }
                    switch (key) {
                        case -1:
                        case 50:
                            // Up from the first visible row wraps to the last; down from the last
                            // wraps to menuFirstItem. Without a saved game, up from row 1 goes to
                            // 5 and down from 5 goes to 1, so row 0 is never reached.
                            if (selection > menuFirstItem)
                                selection--;
                            else
                                selection = mainMenuItems.length - 1;
                            break;
                        case -2:
                        case 56:  // next
                            if (selection < mainMenuItems.length - 1)
                                selection++;
                            else
                                selection = menuFirstItem;
                            break;

                        case -7:
                            nextScreen = 9;
                            beginScreenTransition();
                            break;
                        case -5:
                        case -6:
                            switch (selection)
                            {
                                case 0:
                                    nextScreen = 12;
                                    // Keeps the highest level whose record holds 2; if none does,
                                    // unlockedLevel keeps its earlier value.
                                    for (int level = 1; level < 8; level++)
                                    {
                                        if (getSettingsValue(level) == 2)
                                        {
                                            unlockedLevel = level;
                                        }
                                    }
                                    beginScreenTransition();
                                    break;
                                case 1:
                                    // Record 2 holding 2 sends New Game through the reset
                                    // confirmation instead of starting straight away.
                                    if (getSettingsValue(2) == 2)
                                    {
                                        nextScreen = 17;
                                        beginScreenTransition();
                                        break;
                                    }

                                    if (menuImage != null)
                                    {
                                        // Releasing the menu sheet before play frees its memory;
                                        // pause and back paths reload it.
                                        menuImage = null;
                                    }

                                    game = new GameScreen(1);
                                    GameScreen.phase = 0;
                                    // All seven progress records are set back to 1 before the new
                                    // game begins.
                                    resetGame();
                                    screen = 6;
                                    // screenPhase 0 makes the run loop call game.runLoadStep().
                                    GameScreen.screenPhase = 0;
                                    GameScreen.powerHintLevel = 0;
                                    break;
                                case 2:
                                    nextScreen = 10;
                                    beginScreenTransition();
                                    break;
                                case 3:
                                    // The score screen opens directly, without a curtain
                                    // transition.
                                    sound.playHiscore();
                                    screen = 14;
                                    break;
                                case 4:
                                    nextScreen = 11;
                                    beginScreenTransition();
                                    break;
                                case 5:
                                    // The about screen opens only if its text loads; otherwise the
                                    // menu stays.
                                    if (loadTextResource("about"))
                                    {
                                        screen = 18;
                                    }
                                    break;
                            }
                            break;
                    }
                    break;
                case 7:
                    switch (key) {
                        case -1:
                        case 50:
                            if (selection > menuFirstItem)
                                selection--;
                            else
                                selection = pauseMenuItems.length - 1;
                            break;
                        case -2:
                        case 56:
                            if (selection < pauseMenuItems.length - 1)
                                selection++;
                            else
                                selection = menuFirstItem;
                            break;
                        case -5:
                        case -6:
                            switch (selection) {
                                case 0:
                                    // Resume drops the menu sheet again before play continues.
                                    if (menuImage != null) {
                                        menuImage = null;
                                    }
                                    // Every timer slot is set to the resume moment, so any elapsed
                                    // time these levels measure from them counts from here rather
                                    // than from before the pause.
                                    if (GameScreen.levelIndex == 1 || GameScreen.levelIndex == 4 || GameScreen.levelIndex == 5)
                                    {
                                        for (int slot = 0; slot < game.timestamps.length; slot++)
                                        {
                                            game.timestamps[slot] = System.currentTimeMillis();
                                        }
                                    }
                                    if (GameScreen.levelIndex == 6)
                                    {
                                        for (int slot = 0; slot < game.frameTimes.length; slot++)
                                        {
                                            game.frameTimes[slot] = System.currentTimeMillis();
                                        }
                                        for (int slot = 0; slot < game.airSpawnTime.length; slot++)
                                        {
                                            game.airSpawnTime[slot] = System.currentTimeMillis();
                                        }
                                    }
                                    // Music restarts on resume because pausing stopped it; level 8
                                    // uses its own track.
                                    if (GameScreen.levelIndex != 8)
                                    {
                                        sound.loadSound("/sounds/ingame.mid", "audio/midi", 1);
                                    }
                                    else
                                    {
                                        sound.loadSound("/sounds/mainboss.mid", "audio/midi", 1);
                                    }
                                    screen = 6;
                                    break;

                                case 1: // toggle sound
                                    // Both menus' labels flip together so that options and pause
                                    // always show the same state; selection is 1 here, so the
                                    // pause entry at 1 is the one rewritten.
                                    startMenuItems[0] = startMenuItems[0].equals("Sound On") ? "Sound Off" : "Sound On";
                                    pauseMenuItems[selection] = pauseMenuItems[selection].equals("Sound On") ? "Sound Off" : "Sound On";
                                    soundOn = !soundOn;
                                    break;

                                case 2: // back to main menu
                                    // Recomputed on leaving the game so the main menu hides or
                                    // shows Continue according to record 2.
                                    hasSavedGame = getSettingsValue(2) == 2;
                                    nextScreen = 5;
                                    beginScreenTransition();
                                    break;
                            }
                            break;
                    }
                    break;
                case 6:
                    // While the screen is not in phase 1, every key, -7 included, goes to the
                    // game.
                    if (GameScreen.screenPhase == 1)
                    {
                        // Pausing needs screenPhase 1 and no in-game transition; otherwise -7
                        // reaches the game like any other key.
                        if (key == -7 && !game.inTransition)
                        {
                            // Pausing reloads the menu sheet if it was released, stops the music,
                            // and opens the pause menu at row 0 with no curtain.
                            try {
                                if (menuImage == null)
                                {
                                    menuImage = Image.createImage("/menu.png");
                                }
                            } catch (Exception ex) {}
                            sound.stopSound();
                            selection = 0;
                            menuFirstItem = 0;
                            screen = 7;
                        }
                        else if (key == -7 && !game.inTransition)
                        {

                        }
                        else
                        {
                            game.handleKey(key);
                        }
                    }
                    else
                    {
                        game.handleKey(key);
                    }
                    break;
                case 9:
                    if (transitioning) {
                        return;
                    }
                    switch (key) {
                        case -6:
                            exitGame();
                            break;
                        case -7:
                            nextScreen = 5;
                            beginScreenTransition();
                            break;
                    }
                    break;
                case 3:
                    break;
                case 10:
                    if (transitioning)
                    {
                        return;
                    }
                    switch (key)
                    {
                        case -1:
                        case 50:
                                if (selection > menuFirstItem)
                                    selection--;
                                else
                                    selection = startMenuItems.length - 1;
                            break;
                        case -2:
                        case 56:  // next
                                if (selection < startMenuItems.length - 1)
                                    selection++;
                                else
                                    selection = menuFirstItem;
                            break;
                        case -5:
                        case -6:
                            switch (selection)
                            {
                                case 0: // sound
                                        startMenuItems[selection] = startMenuItems[selection].equals("Sound On") ? "Sound Off" : "Sound On";
                                        pauseMenuItems[1] = pauseMenuItems[1].equals("Sound On") ? "Sound Off" : "Sound On";
                                        soundOn = !soundOn;
                                    break;
                                case 1: // story
                                    storyPage = 0;
                                    storyPreviewMode = true;
                                    // Preview mode is set before loading so the story screen shows
                                    // Back and hides Skip and Continue; if the text fails to load,
                                    // options stays open.
                                    if(loadTextResource("story"))
                                        screen = 4;
                                    break;
                            }
                            break;
                        case -7:
                            nextScreen = 5;
                            beginScreenTransition();
                            break;
                    }
                    break;
                case 11:
                    if (transitioning) {
                        return;
                    }
                    switch (key) {
                        case -1:
                        case 50:
                            if (selection > menuFirstItem)
                                selection--;
                            else
                                selection = subMenuItems.length - 1;
                            break;
                        case -2:
                        case 56:
                            if (selection < subMenuItems.length - 1)
                                selection++;
                            else
                                selection = menuFirstItem;
                            break;
                        case -7:
                            nextScreen = 5;
                            beginScreenTransition();
                            break;
                        case -5:
                        case -6:
                            switch (selection) {
                                case 0:
                                    if (loadTextResource("help")) {
                                        screen = 16;
                                    }
                                    break;
                                case 1:
                                    if (loadTextResource("controls")) {
                                        screen = 15;
                                    }
                                    break;
                            }
                            break;
                        }
                    break;
                case 12:
                    if (transitioning)
                        return;
                    switch (key) {
                        default:
                            break;
                        case -5:
                        case -6:
                            if (menuImage != null) {
                                menuImage = null;
                            }
                            // The level number is the row index plus one, matching the Level1...
                            // labels drawn by drawMenu.
                            game = new GameScreen(selection + 1);
                            GameScreen.phase = 0;
                            GameScreen.powerHintLevel = 0;
                            screen = 6;
                            GameScreen.screenPhase = 0;
                            break;
                        case -1:
                        case 50:
                            if (selection > menuFirstItem) {
                                selection--;
                            } else {
                                // Wrapping uses unlockedLevel, the same count drawMenu draws.
                                selection = unlockedLevel - 1;
                            }
                            break;
                        case -2:
                        case 56:
                            if (selection < unlockedLevel - 1) {
                                selection++;
                            } else {
                                selection = menuFirstItem;
                            }
                            break;
                        case -7:
                            nextScreen = 5;
                            beginScreenTransition();
                            break;
                    }
                    break;
                case 13:
                    handleNameKey(key);
                    break;
                case 14:
                    if (key == -7)
                    {
                        try {
                            // Leaving the scores reloads the menu sheet, since it may have been
                            // released for play, and returns to the main menu without a curtain.
                            if (menuImage == null)
                            {
                                menuImage = Image.createImage("/menu.png");
                            }
                        } catch (Exception ex) {}
                        sound.stopSound();
                        menuFirstItem = hasSavedGame ? 0 : 1;
                        selection = menuFirstItem;
                        screen = 5;
                    }
                    break;
                case 15: // controls
                case 16: // help
                case 18: // about

                    if (key == -7) {
                        // storyPage is reset here as well, although these screens do not page.
                        storyPage = 0;
                        if (screen == 18) {
                            screen = 5;
                            menuFirstItem = hasSavedGame ? 0 : 1;
                            selection = menuFirstItem;
                        } else {
                            screen = 11;
                            selection = 0;
                        }
                    }
                    break;
                case 17:
                    if (transitioning)
                    {
                        return;
                    }
                    switch (key)
                    {
                        case -7:
                            nextScreen = 5;
                            beginScreenTransition();
                            break;
                        case -6:
                            if (menuImage != null)
                            {
                                menuImage = null;
                            }
                            // A confirmed reset starts level 1 in the same way as New Game without
                            // a saved game.
                            game = new GameScreen(1);
                            GameScreen.phase = 0;
                            resetGame();
                            screen = 6;
                            GameScreen.screenPhase = 0;
                            GameScreen.powerHintLevel = 0;
                            break;
                    }
                    break;
            }
    }
    ///// METHODS
    ///// MIDLET
    protected final void hideNotify() {
        // Called when the canvas leaves the display; music stops on every screen.
        if (sound != null) {
            sound.stopSound();
        }
        // Only active play switches to the pause menu, so the player returns to a paused game.
        if (GameScreen.screenPhase == 1 && screen == 6) {
            try {
                if (menuImage == null) {
                    menuImage = Image.createImage("/menu.png");
                }
            } catch (Exception ex) {}
            selection = 0;
            menuFirstItem = 0;
            screen = 7;
        }
    }
    protected final void keyReleased(int key) {
        if (screen == 6)
        {
            // Every key release on the game screen is forwarded, whatever the key.
            game.checkSpecialLevel();
        }
    }

    private void exitGame() {
        // Clearing running lets run leave its loop; the yield gives that thread a chance to run
        // before the midlet is told to exit.
        running = false;
        Thread.yield();
        thread = null;
        midlet.exitGame();
        if (sound != null) {
            sound.stopSound();
            sound = null;
        }
    }
    ///// MIDLET
    ///// GAME
    // Performs one loading step per call while the loading screen is painted.
    private void runInitStep() {
        try
        {
            // Each call does one step and increments initStep only when the step finishes; an
            // exception outside the inner catches leaves initStep unchanged, so the same step is
            // retried on the next paint.
            if (initStep == 0)
            {
                // Opens the high-score store, seeds defaults if needed and loads the table into
                // memory.
                setRecordStoreName(recordStoreName);
                try
                {
                    allocateAnimArrays();
                }
                catch (Exception e)
                {

                }
                initStep++;
            }
            else if (initStep == 1)
            {
                try
                {
                    // Only the loader bundle and its animator are created this early; the rest
                    // waits for loadAnimations.
                    loadAnimFile(dataPaths[10] + ".bin", (byte)10);
                    anims[87] = new SpriteAnimator(animPaths[87] + ".anim1", true);
                }
                catch (Exception e)
                {

                }
                initStep++;
            }
            else if (initStep == 2)
            {
                GameScreen.map = new LevelMap();
                initStep++;
            }
            else if (initStep == 3)
            {
                initStep++;
            }
            else if (initStep == 4)
            {
                // Scene and cinematic names must exist before step 5 sizes its arrays from them.
                sceneNames = new String[] {
                    "/letter", "/bg"
                };
                cineNames = new String[] {
                    "/startcine"
                };
                sceneCount = sceneNames.length;
                cineCount = cineNames.length;
                initStep++;
            }
            else if (initStep == 5)
            {
                allocateSceneArrays();
                loadScenes();
                for (int i = 0; i < sceneCount; i++)
                {
                    // Every scene animator is started at frame 0, ready for the cinematic on
                    // screen 3.
                    sceneAnims[i].start(0);
                }
                initStep++;
            }
            else if (initStep == 6)
            {
                // The title image goes into menuImage, which the title screen draws full-screen.
                menuImage = Image.createImage("/title.png");
                initStep++;
            }
            else if (initStep == 7)
            {
                // The fonts are loaded before any screen that uses drawText, the first being the
                // sound prompt at step 10.
                buttonFontImage = Image.createImage("/buttonfont.png");
                fontImage = Image.createImage("/font.png");
                consoleFontImage = Image.createImage("/consolefont.png");
                initStep++;
            }
            else if (initStep == 8)
            {
                initStep++;
            }
            else if (initStep == 9)
            {
                // Seven calls create records 1 to 7 with value 1 on a first run; on later runs the
                // store already holds seven records and nothing is added, so saved progress is
                // kept.
                addSettingsRecord((byte)1);
                addSettingsRecord((byte)1);
                addSettingsRecord((byte)1);
                addSettingsRecord((byte)1);
                addSettingsRecord((byte)1);
                addSettingsRecord((byte)1);
                addSettingsRecord((byte)1);
                for (int i = 1; i < 8; i++)
                {
                    if (getSettingsValue(i) == 2)
                    {
                        unlockedLevel = i;
                    }
                }
                // Continue on the main menu depends on record 1 holding 2.
                if (getSettingsValue(1) == 2)
                {
                    hasSavedGame = true;
                }
                else
                {
                    hasSavedGame = false;
                }
                initStep++;
            }
            else if (initStep == 10)
            {
                // Stays at step 10 and sets screen each call; once screen is 1, paint no longer
                // calls this method.
                screen = 1;
            }
        }
        catch(Exception ex)
        {

        }
    }
    /**
     * sceneData true draws from cinematic data set dataIdx and false from shared data set dataIdx;
     * idx picks the animator. A null animator or data set draws nothing.
     */
    static void drawSceneAnim(Graphics g, int idx, int dataIdx, int posX, int posY, byte frame, boolean sceneData) {
        try {
            if (sceneData) {
                sceneAnims[idx].draw(g, posX, posY, MainCanvas.colorTable, levelData[dataIdx], levelShorts[dataIdx], levelBlocks[dataIdx], frame, true);
            } else {
                sceneAnims[idx].draw(g, posX, posY, MainCanvas.colorTable, animData[dataIdx], animShorts[dataIdx], animBlocks[dataIdx], frame, true);
            }
        } catch (Exception ex) {}
    }

    static void drawAnim(Graphics g, int idx, int dataIdx, int posX, int posY, byte frame) {
        try {
            // Passes true as the final draw argument for every index.
            anims[idx].draw(g, posX, posY, MainCanvas.colorTable, animData[dataIdx], animShorts[dataIdx], animBlocks[dataIdx], frame, true);
        } catch (Exception ex) {

        }
    }
    static void drawAnimEffect(Graphics g, int idx, int dataIdx, int posX, int posY, byte frame) {
        try {
            // The final draw argument is true only for indices 5, 55, 57 to 64 and 75.
            boolean looping = (idx == 60 || idx == 61 || idx == 62 || idx == 63 || idx == 64 || idx == 5 || idx == 57 || idx == 55 || idx == 58 || idx == 59 || idx == 75);
            anims[idx].draw(g, posX, posY, MainCanvas.colorTable, animData[dataIdx], animShorts[dataIdx], animBlocks[dataIdx], frame, looping);
        } catch (Exception ex) {

        }
    }

    static void drawAnimWithOffset(Graphics g, int idx, int dataIdx, int posX, int posY, int frameOffset, byte frame)
    {
        // Has no catch, so an exception from a missing animator or bundle reaches the caller.
        anims[idx].drawFrame(g, posX, posY, MainCanvas.colorTable, animData[dataIdx], animShorts[dataIdx], animBlocks[dataIdx], (byte)frameOffset, frame);
    }

    // Branch-free absolute value.
    public static int abs(int x)
    {
        // x>>31 is 0 for x >= 0 and -1 for x < 0; XOR with -1 gives -x-1, and subtracting -1 adds
        // the 1 back. For example, -5 gives 4 - (-1) = 5. Integer.MIN_VALUE maps to itself.
        return (x ^ (x >> 31)) - (x >> 31);
    }

    public final void run() {
        long currentTime = System.currentTimeMillis();
        // frameDelay is a divisor: the target frame length is 1000 / frameDelay.
        if (isCldc11)
        {
            frameDelay = 50;
        }
        else
        {
            frameDelay = 200;
        }
                // The thread runs at a constant framerate
                while (running)
                {
                    // Equals a fresh System.currentTimeMillis(), so each frame is timed from its
                    // own start.
                    currentTime = currentTime + System.currentTimeMillis() - currentTime;
                    if (screen == 6)
                    {
                        // During game loading each pass performs one load step and asks for a
                        // paint without waiting for it.
                        if (GameScreen.screenPhase == 0)
                        {
                            game.runLoadStep();
                            repaint();
                        }
                        else
                        {
                            // In phases 1, 4 and 5, outside level 8, the map is drawn in full once
                            // and then scrolled on each later frame.
                            if (GameScreen.levelIndex != 8 && (GameScreen.screenPhase == 1 || GameScreen.screenPhase == 5 || GameScreen.screenPhase == 4))
                            {
                                if (!GameScreen.map.initialized)
                                {
                                    GameScreen.map.render();
                                    GameScreen.map.initialized = true;
                                }
                                else
                                {
                                    GameScreen.map.scroll();
                                }
                            }
                            // In phase 4 on level 1 only the area from y 54 down is repainted,
                            // leaving the top 54 rows as they are.
                            if (GameScreen.screenPhase == 4 && GameScreen.levelIndex == 1)  
                            {
                                repaint(0, 54, 176, 154);
                            }
                            else if(GameScreen.screenPhase == 4 && GameScreen.levelIndex == 1)
                            {
                                
                            }
                            else
                            {
                                repaint();
                            }

                            // Blocks until the requested paint has run, so game updates and
                            // drawing stay in step.
                            serviceRepaints();
                        }
                    }
                    else
                    {
                        repaint();
                        // During loading, paint runs one init step per call, so not waiting lets
                        // this loop keep its pace.
                        if (screen != 0) // repaints are not forced while the loading screen runs
                        {
                            serviceRepaints();
                        }
                    }
                    long time = System.currentTimeMillis() - currentTime;
                    // At 50 the budget is 20 ms: a pass that took 8 ms sleeps 12 ms, while a pass
                    // of 20 ms or more only yields.
                    if (time < 1000 / frameDelay)
                    {
                        try
                        {
                            Thread.sleep(1000 / frameDelay - time);
                        }
                        catch (Exception ex)
                        {

                        }
                    }
                    else
                    {
                        try
                        {
                            Thread.yield();
                        }
                        catch (Exception ex)
                        {

                        }
                    }
                }
    }

    ///// MIDLET
    ///// EVERYTHING THAT HAS TO DO WITH DRAWING TEXT
    private static int upperLetterOffset(int letterIndex) {
        // Sums the widths before letterIndex to give the glyph's x in the strip: C (index 2) gives
        // 10+7=17. Index 0 skips the loop and returns -1, so A is drawn with the strip shifted 1
        // px right.
        int k = 0;
        for (int j = 0; j < letterIndex; j++) {
            k += upperLetterWidths[j];
            if (j == letterIndex - 1) {
                return k;
            }
        }
        return -1;
    }
    private static int lowerLetterOffset(int letterIndex) {
        int k = 0;
        for (int j = 0; j < letterIndex; j++) {
            k += lowerLetterWidths[j];
            if (j == letterIndex - 1) {
                return k;
            }
        }
        return -1;
    }
    /**
     * Same running sum for digits; drawText adds 128 because the digits start at strip x 128.
     */
    private static int digitOffset(int digitIndex) {
        int k = 0;
        for (int j = 0; j < digitIndex; j++) {
            k += digitWidths[j];
            if (j == digitIndex - 1) {
                return k;
            }
        }
        return -1;
    }
    static final int measureText(String text) {
        int width = 0;
        // Each glyph counts its width plus a 1 px gap. Story gives S 7, t 4, o 6, r 5 and y 7, a
        // total of 29, which centres at (176-29)/2 = 73.
        for (int j = 0; j < text.length(); j++) {
            char c = text.charAt(j);
            if (c >= 'A' && c <= 'Z') {
                width += upperLetterWidths[c - 'A'] + 1;
            } else if (c >= 'a' && c <= 'z') {
                width += lowerLetterWidths[c - 'a'] + 1;
            } else if (c == ' ' || c == '?' || c == ',') {
                width += 5;
            } else if (c >= '0' && c <= '9') {
                width += digitWidths[c - '0'] + 1;
                // 0 is one pixel wider than the other digits, in both measuring and drawing.
                if (c == '0') {
                    width++;
                }
            } else if (c == '-' || c == '/') {
                width += 3;
            } else if (c == '|' || c == '.') {
                width += 2;
            } else if (c == '*' || c == '"') {
                width += 8;
            } else if (c == ';' || c == '>') {
                width += 4;
            } else if (c == '@') {
                width += 9;
            } else if (c == '\u00a9') {
                width += 11;
            }
        }
        return width;
    }
    /**
     * Draws text glyph by glyph from a font strip, clipping to each glyph's cell. style picks the
     * sheet and row: 2 uses buttonFontImage, while 0 and 1 use fontImage at different vertical
     * offsets. Every glyph resets the clip to the full 176x208 screen, so a clip set by the caller
     * is gone after this call. Characters outside the handled set get a zero-size cell; only space
     * still advances, by 4 px.
     */
    static void drawText(String text, int x, int y, Graphics g, int style) {
        for (int pos = 0; pos < text.length(); pos++) {
            char c = text.charAt(pos);
            if (c >= 'A' && c <= 'Z') {
                int rowY = 0;
                // Uppercase rows: fontImage row 15 for style 1 and row 0 for style 0; style 2
                // draws from buttonFontImage row 0.
                if (style == 1) {
                    rowY = 15;
                }
                g.setClip(x, y, upperLetterWidths[c - 'A'], upperLetterHeight);
                if (style != 2) {
                    // Shifting the strip left by the glyph's offset puts that glyph under the clip
                    // window at x.
                    g.drawImage(fontImage, x - upperLetterOffset(c - 'A'), y - rowY,  Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(buttonFontImage, x - upperLetterOffset(c - 'A'), y - 0,  Graphics.TOP | Graphics.LEFT);
                }
                g.setClip(0, 0, 176, 208);
            } else if (c >= 'a' && c <= 'z') {

                int rowY = 0;
                // Lowercase rows are 28 for style 1, 42 for style 0, and 14 in buttonFontImage for
                // style 2.
                if (style == 1) {
                    rowY = 28;
                } else if (style == 0) {
                    rowY = 42;
                } else {
                    rowY = 14;
                }
                g.setClip(x, y, lowerLetterWidths[c - 'a'], lowerLetterHeight);
                if (style != 2) {
                    g.drawImage(fontImage, x - lowerLetterOffset(c - 'a'), y - rowY,  Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(buttonFontImage, x - lowerLetterOffset(c - 'a'), y - rowY,  Graphics.TOP | Graphics.LEFT);
                }
                g.setClip(0, 0, 176, 208);
            } else if (c >= '0' && c <= '9') {
                int rowY = 0;
                // Digits and punctuation share rows 29, 43 and 15 for styles 1, 0 and 2.
                if (style == 1) {
                    rowY = 29;
                } else if (style == 0) {
                    rowY = 43;
                } else {
                    rowY = 15;
                }
                int cellWidth = digitWidths[c - '0'];
                if (c == '0') {
                    cellWidth++;
                }
                g.setClip(x, y, cellWidth, 11);
                if (style != 2) {
                    g.drawImage(fontImage, x - (digitOffset(c - '0') + 128), y - rowY,  Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(buttonFontImage, x - (digitOffset(c - '0') + 128), y - rowY,  Graphics.TOP | Graphics.LEFT);
                }
                g.setClip(0, 0, 176, 208);
            } else {
                // For punctuation, stripX is the cell's x in the strip and rowY its row offset.
                int cellWidth = 0;
                int cellHeight = 0;
                int stripX = 0;
                int rowY = 0;
                if (style == 1) {
                    rowY = 29;
                } else if (style == 0) {
                    rowY = 43;
                } else {
                    rowY = 15;
                }
                if (c == '?') {
                    cellWidth = 4;
                    cellHeight = 11;
                    stripX = 189;
                } else if (c == '-') {
                    cellWidth = 2;
                    cellHeight = 7;
                    stripX = 208;
                } else if (c == '|') {
                    cellWidth = 1;
                    cellHeight = 8;
                    stripX = 195;
                } else if (c == '.') {
                    cellWidth = 1;
                    cellHeight = 11;
                    stripX = 187;
                } else if (c == '/') {
                    cellWidth = 2;
                    cellHeight = 11;
                    stripX = 183;
                } else if (c == '*') {
                    cellWidth = 7;
                    cellHeight = 7;
                    stripX = 218;
                } else if (c == ';') {
                    cellWidth = 3;
                    cellHeight = 12;
                    stripX = 211;
                } else if (c == '"') {
                    cellWidth = 7;
                    cellHeight = 11;
                    stripX = 228;
                } else if (c == ',') {
                    cellWidth = 3;
                    cellHeight = 4;
                    stripX = 228;
                    // A comma uses a 4 px cell placed 8 px lower, near the baseline; y is restored
                    // after the draw so later glyphs stay on the line.
                    y += 8;
                } else if (c == '>') {
                    cellWidth = 3;
                    cellHeight = 11;
                    stripX = 228;
                } else if (c == '@') {
                    cellWidth = 8;
                    cellHeight = 11;
                    stripX = 198;
                } else if (c == '\u00a9') {
                    stripX = 213;
                    cellWidth = 10;
                    cellHeight = 11;
                    if (style == 1) {
                        rowY = 15;
                    } else if (style == 0) {
                        rowY = 0;
                    } else {
                        rowY = 1;
                    }
                }

                g.setClip(x, y, cellWidth, cellHeight);
                if (style != 2) {
                    g.drawImage(fontImage, x - stripX, y - rowY,  Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(buttonFontImage, x - stripX, y - rowY,  Graphics.TOP | Graphics.LEFT);
                }
                if (c == ',') {
                    y -= 8;
                }
                g.setClip(0, 0, 176, 208);
            }
            // The x advance repeats measureText's widths for every character except space.
            if (c == ' ') {
                x += 4;
            } else if (c >= 'A' && c <= 'Z') {
                x += upperLetterWidths[c - 'A'] + 1;
            } else if (c >= 'a' && c <= 'z') {
                x += lowerLetterWidths[c - 'a'] + 1;
            } else if (c >= '0' && c <= '9') {
                x += digitWidths[c - '0'] + 1;
                if (c == '0') {
                    x++;
                }
            } else if (c == '?' || c == ',') {
                x += 5;
            } else if (c == '-' || c == '/') {
                x += 3;
            } else if (c == '|' || c == '.') {
                x += 2;
            } else if (c == '*' || c == '"') {
                x += 8;
            } else if (c == ';' || c == '>') {
                x += 4;
            } else if (c == '@') {
                x += 9;
            } else if (c == '\u00a9') {
                x += 11;
            }
        }
    }
    ///// EVERYTHING THAT HAS TO DO WITH DRAWING TEXT
    ///// RECORDS
    private void setRecordStoreName(String name) {
        // Setting the name also opens or seeds the store and loads the table, through
        // initHighScores.
        recordStoreName = name;
        initHighScores();
    }
    private void initHighScores() {
        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            // When fewer than five records exist, all five defaults are added; records are read by
            // ids 1 to 5, the ids a new store assigns to its first five records.
            if (recordStore.getNumRecords() < highScoreCount) {
                for (int i = 0; i < highScoreCount; i++) {
                    String record = defaultHighScoreNames[i] + ";" + defaultHighScoreScores[i];
                    byte bytes[] = record.getBytes();
                    recordStore.addRecord(bytes, 0, bytes.length);
                }

            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {} finally {
            // Runs even when opening or seeding fails, so the in-memory table is refreshed from
            // whatever the store holds.
            loadHighScores();
        }
    }
    private void loadHighScores() {
        String entries[] = new String[highScoreCount];
        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            for (int i = 0; i < highScoreCount; i++) {
                // Each record splits at its first ';' into name and score text; a record without
                // ';' throws, and the remaining rows keep their earlier values.
                entries[i] = new String(recordStore.getRecord(i + 1));
                int split = entries[i].indexOf(";");
                highScoreNames[i] = entries[i].substring(0, split);
                entries[i] = entries[i].substring(split + 1, entries[i].length());
                highScoreScores[i] = entries[i];
            }

            recordStore.closeRecordStore();
        } catch (Exception ex) {}
    }
    // Insert the score at its rank and shift the lower entries down by one.
    private void addHighScore(String name, int score) {
        // Names are padded with spaces to five characters before storing.
        for (int i = name.length(); i < 5; i++) {
            name = name + " ";
        }

        // Reloads first so that both the comparison and the shifted rows use the stored table.
        loadHighScores();
        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);

            for (int i = 0; i < highScoreCount; i++) {
                // Finds the first row whose score is not above the new one, so a tie is placed
                // above the existing equal score; a score below all five rows is not stored.
                if (score < Integer.valueOf(highScoreScores[i]).intValue()) {
                    continue;
                }

                // Shifts rows down starting from the in-memory copy: inserting 25000 into 40000,
                // 30000, 20000, 10000, 5000 gives i = 2, record 4 takes 20000, record 5 takes
                // 10000, and 5000 drops off.
                for (int j = i + 1; j < highScoreCount; j++) {
                    String record = highScoreNames[j - 1] + ";" + highScoreScores[j - 1];
                    byte bytes[] = record.getBytes();
                    recordStore.setRecord(j + 1, bytes, 0, bytes.length);
                }

                String record = name + ";" + score;
                byte bytes[] = record.getBytes();
                recordStore.setRecord(i + 1, bytes, 0, bytes.length);
                break;
            }

            recordStore.closeRecordStore();
            loadHighScores();
        } catch (Exception ex) {} finally {
            // Also reloads after a failure, for example a score text that does not parse, so the
            // table reflects the store.
            loadHighScores();
        }
    }
    private static void openSettingsStore() {
        try {
            // The store is created if absent; every settings read and write opens and closes it
            // around a single access.
            settingsStore = RecordStore.openRecordStore("DELUX_RMS10", true);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }
    private static void closeSettingsStore() {
        try {
            if (settingsStore != null) {
                settingsStore.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }
    private static void addSettingsRecord(byte value) {
        byte data[] = new byte[1];
        data[0] = value;
        openSettingsStore();
        try {
            // Adds only while fewer than seven records exist, which caps the progress store at
            // records 1 to 7.
            if (settingsStore.getNumRecords() < 7) {
                settingsStore.addRecord(data, 0, data.length);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        closeSettingsStore();
    }
    public static void setSettingsRecord(byte value, int recordId) {
        byte data[] = new byte[1];
        data[0] = value;
        openSettingsStore();
        try {
            // Overwrites one record in place with a single byte; the id must already exist, since
            // the store is filled at start-up.
            settingsStore.setRecord(recordId, data, 0, data.length);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        closeSettingsStore();
    }
    /**
     * The progress reset of New Game, the confirmed reset and Play Again: all seven records to 1.
     */
    static void resetGame() {
        // Record ids run from 1 to 7, the seven bytes created in init step 9.
        for (int recordId = 1; recordId < 8; recordId++)
        {
            setSettingsRecord((byte)1, recordId);
        }
    }
    /**
     * Returns the first byte of record recordId. If the read fails, settingsRecord still holds the last
     * record read successfully (0 before any read), and that byte is returned.
     */
    private static int getSettingsValue(int recordId) {
        openSettingsStore();
        try {
            settingsRecord = settingsStore.getRecord(recordId);
            closeSettingsStore();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return settingsRecord[0];
    }
    ///// RECORDS
    ///// STORY MODE
    // Load story/help/controls/about text from a file
    private boolean loadTextResource(String path) {
        // Starts from one empty slot, which readTextLines grows as needed.
        textLines = new String[1];
        try {
            // The relative name resolves against this class's package; for a class with no package
            // statement that is the jar root.
            InputStream stream = getClass().getResourceAsStream(path);
            DataInputStream in = new DataInputStream(stream);
            readTextLines(in);
            in.close();
            // True once reading and closing finish; an IOException from either gives false, and
            // callers then leave screen unchanged.
            return true;
        }  catch(IOException e) {
            return false;
        }
    }
    /**
     * Splits the stream into lines on '\n', one byte per character with no charset decoding. Text
     * after the last '\n' is never stored, and a '\r' stays in its line, where drawText gives it
     * no width. The array grows by 10 when full (1, 11, 21 ...) and is cut to the lines read.
     */
    private void readTextLines(DataInputStream in) {
        try {
            int count = 0;
            StringBuffer line = new StringBuffer();
            int c;
            while((c = in.read()) != -1)
            {
                if (c == '\n') // on \n store the collected line in textLines[] and reset the buffer
                {
                    // Appends in place while there is room; once count reaches the length, the
                    // branch below copies into an array ten slots larger and then stores the line.
                    if (count < textLines.length)
                    {

                        textLines[count] = line.toString();
                        count++;
                        line = line.delete(0, line.length());
                    }
                    else if (count >= textLines.length)
                    {
                        // grow the array by ten lines
                        String old[] = new String[textLines.length];
                        System.arraycopy(textLines, 0, old, 0, textLines.length);
                        textLines = new String[old.length + 10];
                        System.arraycopy(old, 0, textLines, 0, old.length);
                        textLines[count] = line.toString();
                        count++;
                        line = line.delete(0, line.length());
                    }
                }
                else // otherwise append the char to the buffer
                {
                    // Each byte becomes one char, so only single-byte text shows as intended.
                    line = line.append((char) c);
                }
            }
            // cut the array to the lines read, so its length counts the story's pages
            String lines[] = new String[count];
            // After the cut no slot is null; the null checks in paint only matter when a read
            // stopped early and left the array uncut.
            System.arraycopy(textLines, 0, lines, 0, count);
            textLines = lines;
        }
        catch(Exception exception) {}
    }
}
