/*
 * From the main menu, F2 opens the quit prompt and F1 answers yes; the canvas thread must clear
 * and GameMidlet stop being the current MIDlet.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExitTest {

    @Test
    public void yesOnTheQuitPromptEndsTheMidlet() throws Exception {
        Emulator.toMainMenu();
        Emulator.key(-7);
        Emulator.waitScreen(9);
        Emulator.key(-6);
        Emulator.waitFor(() -> Emulator.canvas("thread") == null, 5000);
        assertFalse((Boolean) Emulator.canvas("running"));
        assertFalse(org.microemu.MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GameMidlet"));
    }
}
