import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMidlet in MicroEmulator, headless and in this JVM, so that its MIDlet class loader
 * loads the game; reads and writes the game's fields through that loader and feeds it keys.
 */
final class Emulator {

    static ClassLoader loader;

    static synchronized void start() throws Exception {
        start(null);
    }

    /**
     * With progress, the progress store DELUX_RMS10 first holds those records, as an earlier
     * session left it; it is written on the display's event thread before the loading screen
     * reaches its store step.
     */
    static synchronized void start(byte[] progress) throws Exception {
        if (loader != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "GameMidlet"});
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null, 20000);
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        loader = midlet.getClass().getClassLoader();
        if (progress != null) {
            Exception[] failed = new Exception[1];
            Display.getDisplay(midlet).callSerially(() -> {
                try {
                    if (((Number) canvas("initStep")).intValue() >= 9) {
                        throw new IllegalStateException("loading passed the store step first");
                    }
                    RecordStore store = RecordStore.openRecordStore("DELUX_RMS10", true);
                    for (byte value : progress) {
                        store.addRecord(new byte[] {value}, 0, 1);
                    }
                    store.closeRecordStore();
                } catch (Exception e) {
                    failed[0] = e;
                }
            });
            sync();
            if (failed[0] != null) {
                throw failed[0];
            }
        }
    }

    static Field field(String cls, String name) throws Exception {
        Field f = Class.forName(cls, true, loader).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(String cls, String name) throws Exception {
        return field(cls, name).get(null);
    }

    static Object get(Object obj, String name) throws Exception {
        return field(obj.getClass().getName(), name).get(obj);
    }

    static int num(String cls, String name) throws Exception {
        return ((Number) get(cls, name)).intValue();
    }

    static int num(Object obj, String name) throws Exception {
        return ((Number) get(obj, name)).intValue();
    }

    /** A field of the running MainCanvas. */
    static Object canvas(String name) throws Exception {
        return get(get("GameMidlet", "gameCanvas"), name);
    }

    static void set(String cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }

    static void press(int key) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
    }

    static void release(int key) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
    }

    /** Presses and releases a key and waits until the display's event queue has handled both. */
    static void key(int key) throws Exception {
        press(key);
        release(key);
        sync();
    }

    /** Holds a key down until the condition holds, then lets it go. */
    static void hold(int key, Callable<Boolean> condition, long millis) throws Exception {
        press(key);
        waitFor(condition, millis);
        release(key);
    }

    static void sync() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(done::countDown);
        done.await(5, TimeUnit.SECONDS);
    }

    static int screen() throws Exception {
        return num("MainCanvas", "screen");
    }

    /** Waits until the canvas shows the screen and its curtains have stopped. */
    static void waitScreen(int screen) throws Exception {
        waitFor(() -> screen() == screen && !(Boolean) get("MainCanvas", "transitioning"), 20000);
        Thread.sleep(100);
    }

    /** From the start: sound off, title, intro, story skipped, main menu. */
    static void toMainMenu() throws Exception {
        toMainMenu(null);
    }

    static void toMainMenu(byte[] progress) throws Exception {
        start(progress);
        waitScreen(1);
        key(-7);
        waitScreen(2);
        key(-5);
        waitScreen(4);
        key(-7);
        waitScreen(5);
    }

    /** From the main menu with progress: Continue, then the level's row of the level select. */
    static void pickLevel(int level) throws Exception {
        key(-5);
        waitScreen(12);
        for (int row = 1; row < level; row++) {
            key(-2);
        }
        key(-5);
    }

    static Object game() throws Exception {
        return get("MainCanvas", "game");
    }

    /** Waits until the level has loaded, its cutscene is skipped, and play has drawn the hero. */
    static void toPlay() throws Exception {
        waitFor(() -> num("GameScreen", "screenPhase") != 0, 20000);
        if (num("GameScreen", "screenPhase") == 4) {
            key(-7);
        }
        waitFor(() -> num("GameScreen", "screenPhase") == 1 && !(Boolean) get(game(), "inTransition"), 20000);
        Thread.sleep(300);
    }

    /**
     * Draws the sword and strikes; once the active enemy is disarmed, keys in its finishing combo.
     * Until the kill scores, as another enemy may take the active slot before the combo is in.
     */
    static void finishActiveEnemy() throws Exception {
        int before = num("GameScreen", "levelScore");
        key(-5);
        waitFor(() -> {
            key(-5);
            Thread.sleep(200);
            if (num("GameScreen", "screenPhase") == 8) {
                key(-7);
            }
            if (((Number) java.lang.reflect.Array.get(get("Enemies", "state"), num("GameScreen", "activeEnemy"))).intValue() == 11) {
                for (int combo : (int[]) get("GameScreen", "comboKeys")) {
                    key(combo);
                }
                Thread.sleep(500);
            }
            return num("GameScreen", "levelScore") > before;
        }, 30000);
    }

    /**
     * Waits until the hero stands still again: no move, no turn, input unlocked, the view caught up,
     * and the probe points that each frame takes before it moves the hero taken again where it now
     * stands (a turn's last frame steps it 5 px after taking them).
     */
    static void idle() throws Exception {
        waitFor(() -> {
            Object player = get(game(), "player");
            int x = num("Digger", "posX");
            return num("Digger", "state") == 0 && !(Boolean) get("Digger", "locked") && !(Boolean) get(game(), "busy")
                    && get(player, "prevFacing").equals(get("Digger", "facing"))
                    && num(player, "bodyX") == (num("Digger", "facing") == 0 ? x - 5 : x + num("Digger", "width"))
                    && num(player, "screenY") == num("Digger", "posY") - num("LevelMap", "cameraY");
        }, 5000);
    }

    static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting: screen " + screen() + ", screenPhase " + get("GameScreen", "screenPhase"));
            }
            Thread.sleep(20);
        }
    }
}
