/*
 * Drives the game from the main menu into play, opens the pause menu with key -7 (screen 7) and
 * toggles its second item, checking that the label, the start menu's first item and the canvas's
 * soundOn flag all change together. Resuming returns to screen 6 and every game timestamp must
 * then be no earlier than the moment just before the resume press. Covering the canvas with a Form
 * must pause the game as well, and the pause menu then leaves to screen 5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {

    static String[] items(String name) throws Exception {
        return (String[]) Emulator.canvas(name);
    }

    @Test
    public void pauseMenuResumesTogglesSoundAndLeavesToTheMenuAndHidingPauses() throws Exception {
        Emulator.toMainMenu();
        Emulator.key(-5);
        Emulator.toPlay();
        Emulator.key(-7);
        assertEquals(7, Emulator.screen());
        // Before the toggle the item offers the opposite of the current setting, so it reads
        // "Sound Off".
        assertEquals("Sound Off", items("pauseMenuItems")[1]);
        Emulator.key(-2);
        Emulator.key(-5);
        assertEquals("Sound On", items("pauseMenuItems")[1]);
        assertEquals("Sound On", items("startMenuItems")[0]);
        assertTrue((Boolean) Emulator.get("MainCanvas", "soundOn"));
        Emulator.key(-1);
        // The time is taken before the resume press, so timestamps reset by resuming can only be
        // equal to it or later.
        long resumed = System.currentTimeMillis();
        Emulator.key(-5);
        assertEquals(6, Emulator.screen());
        for (long stamp : (long[]) Emulator.get(Emulator.game(), "timestamps")) {
            assertTrue(stamp >= resumed);
        }
        // Another screen taking the display (a call, say) pauses the game too.
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        Displayable canvas = display.getCurrent();
        display.setCurrent(new Form("Call"));
        // The pause follows the hidden canvas asynchronously, so this polls for screen 7 for up to
        // 3000 ms instead of asserting at once.
        Emulator.waitFor(() -> Emulator.screen() == 7, 3000);
        display.setCurrent(canvas);
        Emulator.sync();
        Emulator.key(-1);
        Emulator.key(-5);
        Emulator.waitScreen(5);
        assertEquals(1, Emulator.num("MainCanvas", "menuFirstItem"));
    }
}
