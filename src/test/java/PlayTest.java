import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** New Game, level 1 walked from its start to its exit, and on to level 2. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    static int x() throws Exception {
        return Emulator.num("Digger", "posX");
    }

    @Test
    public void a_walkTurnsIntoARunAndReleaseStops() throws Exception {
        Emulator.toMainMenu();
        Emulator.key(-5);
        Emulator.toPlay();
        assertEquals(20, x());
        Emulator.press(-4);
        Emulator.waitFor(() -> Emulator.num("Digger", "frame") == 73, 5000);
        assertTrue(x() > 20);
        Emulator.release(-4);
        Emulator.sync();
        Emulator.waitFor(() -> Emulator.num("Digger", "state") == 0, 2000);
        int stopped = x();
        Thread.sleep(300);
        assertEquals(stopped, x());
    }

    @Test
    public void b_theExitCompletesTheLevelAndSavesProgress() throws Exception {
        Emulator.press(-4);
        Emulator.waitFor(() -> Emulator.num("GameScreen", "difficulty2") == 2, 10000);
        Emulator.release(-4);
        assertEquals(2, Emulator.num("GameScreen", "levelIndex"));
        int timeLeft = ((Number) Emulator.get(Emulator.game(), "timeLeft")).intValue();
        assertEquals(timeLeft * 25 + 15 * 20 + 1000, Emulator.num("GameScreen", "score"));
        RecordStore progress = RecordStore.openRecordStore("DELUX_RMS10", false);
        assertEquals(2, progress.getRecord(1)[0]);
        assertEquals(2, progress.getRecord(2)[0]);
        assertEquals(1, progress.getRecord(3)[0]);
    }

    @Test
    public void c_enterLoadsTheNextLevelAndContinueListsTheLevelsReached() throws Exception {
        Emulator.key(-5);
        Emulator.toPlay();
        assertEquals(2, Emulator.num("GameScreen", "levelIndex"));
        assertEquals(37, x());
        Emulator.waitFor(() -> {
            Emulator.key(-7);
            return Emulator.screen() == 7;
        }, 20000);
        Emulator.key(-2);
        Emulator.key(-2);
        Emulator.key(-5);
        Emulator.waitScreen(5);
        assertEquals(0, Emulator.num("MainCanvas", "menuFirstItem"));
        Emulator.key(-5);
        Emulator.waitScreen(12);
        assertEquals(2, Emulator.canvas("unlockedLevel"));
    }
}
