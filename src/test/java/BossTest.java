import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Level 7's exit leads to level 8, whose boss falls to the chain phase, then the sword; the ending asks to play again. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BossTest {

    static Object boss() throws Exception {
        return Emulator.get(Emulator.game(), "boss");
    }

    /**
     * From the main menu: level 7's route to its exit, level 8's cutscene skipped with F2 or played to its end,
     * then strikes until the boss falls and "Play Again?" shows.
     */
    static void winTheBossFight(boolean skipTheCutscene) throws Exception {
        DescentTest.downToTheExit();
        Emulator.key(-5);
        if (!skipTheCutscene) {
            Emulator.waitFor(() -> Emulator.num("GameScreen", "screenPhase") == 4, 20000);
            Emulator.waitFor(() -> Emulator.num("GameScreen", "screenPhase") == 1, 60000);
        }
        Emulator.toPlay();
        assertEquals(30, Emulator.get(boss(), "health"));
        int score = Emulator.num("GameScreen", "score");
        boolean[] chainPhaseWorn = new boolean[1];
        Emulator.waitFor(() -> {
            // A hero worn out by the chain tries the boss again.
            if (Emulator.num("GameScreen", "screenPhase") == 3) {
                Emulator.key(-6);
                Emulator.toPlay();
            }
            Emulator.key(-5);
            Thread.sleep(250);
            chainPhaseWorn[0] |= Emulator.num("Actor", "phase") == 1 && Emulator.num("Digger", "energy") < 15;
            return ((Number) Emulator.get(boss(), "health")).intValue() <= 0;
        }, 240000);
        assertTrue(chainPhaseWorn[0]);
        Emulator.waitFor(() -> Emulator.num("GameScreen", "screenPhase") == 7, 20000);
        assertEquals(0, Emulator.get(boss(), "health"));
        assertEquals(score + 5000, Emulator.num("GameScreen", "score"));
        assertEquals("/win", ((String[]) Emulator.get("MainCanvas", "sceneNames"))[0]);
    }

    @Test
    public void a_leavingAfterTheWinAsksToSaveTheScoreAndF2GoesToTheMenu() throws Exception {
        Emulator.toMainMenu(new byte[] {2, 2, 2, 2, 2, 2, 2});
        winTheBossFight(true);
        Emulator.key(-7);
        assertEquals(6, Emulator.num("GameScreen", "screenPhase"));
        Emulator.key(-7);
        Emulator.waitScreen(5);
    }

    @Test
    public void b_playAgainRestartsAtLevelOneWithTheProgressReset() throws Exception {
        winTheBossFight(false);
        Emulator.key(-6);
        Emulator.toPlay();
        assertEquals(1, Emulator.num("GameScreen", "levelIndex"));
        assertEquals(0, Emulator.num("GameScreen", "score"));
        assertEquals(1, RecordStore.openRecordStore("DELUX_RMS10", false).getRecord(2)[0]);
    }
}
