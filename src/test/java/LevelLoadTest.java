import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Every level, picked from the level select, loads, plays its cutscene to its end or skips it, and ends in play with its exit sign bobbing. */
public class LevelLoadTest {

    @Test
    public void everyLevelLoadsIntoPlay() throws Exception {
        Emulator.toMainMenu(new byte[] {2, 2, 2, 2, 2, 2, 2});
        for (int pass = 0; pass < 14; pass++) {
            int level = pass % 7 + 1;
            Emulator.pickLevel(level);
            assertEquals(6, Emulator.screen());
            assertEquals(level, Emulator.num("GameScreen", "levelIndex"));
            Emulator.waitFor(() -> Emulator.num("GameScreen", "screenPhase") != 0, 20000);
            Object game = Emulator.get("MainCanvas", "game");
            assertTrue(((Number) Emulator.get(game, "fadeStep")).intValue() >= 9);
            // Each level skips its cutscene with F2 once and lets it play to its end once.
            if ((level + pass / 7) % 2 == 1 && Emulator.num("GameScreen", "screenPhase") == 4) {
                Emulator.key(-7);
            }
            Emulator.waitFor(() -> Emulator.num("GameScreen", "screenPhase") == 1 && !(Boolean) Emulator.get(game, "inTransition"), 20000);
            assertEquals(false, Emulator.get("Digger", "locked"));
            // The exit sign bobs 2 px every 200 ms.
            Object signX = Emulator.get(game, "bobX");
            Emulator.waitFor(() -> !Emulator.get(game, "bobX").equals(signX), 2000);
            // Level 6 runs its fire cutscene as play begins; F2 pauses once it is over.
            Emulator.waitFor(() -> {
                Emulator.key(-7);
                return Emulator.screen() == 7;
            }, 20000);
            Emulator.key(-2);
            Emulator.key(-2);
            Emulator.key(-5);
            Emulator.waitScreen(5);
        }
    }
}
