import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Levels played from the start the code gives to their exit, through the level select. */
public class RouteTest {

    @Test
    public void levelFoursStairsLeadUnderTheRockRowsPastAKwandoToTheExit() throws Exception {
        Emulator.toMainMenu(new byte[] {2, 2, 2, 2, 2, 2, 2});
        Emulator.pickLevel(4);
        Emulator.toPlay();
        PlayTest.climbStairs(-4, 47);
        assertEquals(200, Emulator.num("GameScreen", "killCount"));
        Emulator.press(-3);
        Emulator.waitFor(() -> Emulator.num("GameScreen", "difficulty2") == 2, 10000);
        Emulator.release(-3);
        assertEquals(5, Emulator.num("GameScreen", "levelIndex"));
    }
}
