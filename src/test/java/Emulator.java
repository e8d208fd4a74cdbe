import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMidlet in MicroEmulator, headless and in this JVM, so that its MIDlet class loader
 * loads the game; reads and writes the game's fields through that loader and feeds it keys.
 */
final class Emulator {

    static ClassLoader loader;

    static synchronized void start() throws Exception {
        if (loader != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "GameMidlet"});
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null, 20000);
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        loader = midlet.getClass().getClassLoader();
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
        start();
        waitScreen(1);
        key(-7);
        waitScreen(2);
        key(-5);
        waitScreen(4);
        key(-7);
        waitScreen(5);
    }

    static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
