/*
 * Unlocks every level, starts level 6 and presses no keys. Phase 3 must come within 170 s with
 * timeLeft at 0 and energy still at 15, so the round ended on the clock and not through damage.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Level 6 has the shortest clock: 150 seconds of play, then "Time's Up". */
public class TimeUpTest {

    @Test
    public void theTimerRunningOutEndsInTryAgain() throws Exception {
        Emulator.toMainMenu(new byte[] {2, 2, 2, 2, 2, 2, 2});
        Emulator.pickLevel(6);
        Emulator.toPlay();
        assertEquals(6, Emulator.num("GameScreen", "levelIndex"));
        Emulator.waitFor(() -> Emulator.num("GameScreen", "screenPhase") == 3, 170000);
        assertEquals(0, ((Number) Emulator.get(Emulator.game(), "timeLeft")).intValue());
        assertEquals(15, Emulator.num("Digger", "energy"));
    }
}
