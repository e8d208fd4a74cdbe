/*
 * Seeds the progress store with seven bytes so that two levels count as reached, then checks the
 * menus. The methods run in name order and share one session: the first returns to the main menu
 * (screen 5), and the second starts from there. Screen 17 is a prompt that appears before progress
 * is discarded.
 */
import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menus with progress saved by an earlier session: levels 1 and 2 reached. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgressTest {

    @Test
    public void a_continueListsTheLevelsReached() throws Exception {
        // The byte array is handed over as the saved progress before the menu opens.
        Emulator.toMainMenu(new byte[] {2, 2, 1, 1, 1, 1, 1});
        assertEquals(0, Emulator.num("MainCanvas", "menuFirstItem"));
        assertEquals(0, Emulator.num("MainCanvas", "selection"));
        Emulator.key(-5);
        Emulator.waitScreen(12);
        assertEquals(2, Emulator.canvas("unlockedLevel"));
        // With two unlocked levels, selection goes from 0 to 1 and then wraps back to 0.
        Emulator.key(-2);
        assertEquals(1, Emulator.num("MainCanvas", "selection"));
        Emulator.key(-2);
        assertEquals(0, Emulator.num("MainCanvas", "selection"));
        Emulator.key(-7);
        Emulator.waitScreen(5);
    }

    @Test
    public void b_newGameAsksBeforeDiscardingProgress() throws Exception {
        Emulator.key(-2);
        Emulator.key(-5);
        Emulator.waitScreen(17);
        // Key -7 cancels the prompt and returns to the menu without starting a game.
        Emulator.key(-7);
        Emulator.waitScreen(5);
        Emulator.key(-2);
        Emulator.key(-5);
        Emulator.waitScreen(17);
        // Key -6 accepts, so a game starts at level 1 and record 2's first byte reads 1
        // afterwards.
        Emulator.key(-6);
        assertEquals(6, Emulator.screen());
        assertEquals(1, Emulator.num("GameScreen", "levelIndex"));
        javax.microedition.rms.RecordStore progress = javax.microedition.rms.RecordStore.openRecordStore("DELUX_RMS10", false);
        assertEquals(1, progress.getRecord(2)[0]);
    }
}
