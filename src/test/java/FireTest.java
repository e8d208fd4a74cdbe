import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Level 6: the fire spreads over its rows from the start of play; the hero climbs ahead of it to the exit. */
public class FireTest {

    /** Walks toward a wall (-3 left, -4 right) until the hero stands still there. */
    static void toTheWall(int direction) throws Exception {
        Emulator.press(direction);
        int[] last = {-100};
        Emulator.waitFor(() -> {
            Thread.sleep(300);
            int x = Emulator.num("Digger", "posX");
            boolean still = x == last[0] && Emulator.num("Digger", "state") == 0;
            last[0] = x;
            return still;
        }, 10000);
        Emulator.release(direction);
        Emulator.idle();
    }

    @Test
    public void theHeroClimbsNearTheWallsAheadOfTheFireToTheExit() throws Exception {
        Emulator.toMainMenu(new byte[] {2, 2, 2, 2, 2, 2, 2});
        Emulator.pickLevel(6);
        Emulator.toPlay();
        Emulator.waitFor(() -> (Boolean) Emulator.get(Emulator.game(), "armed"), 5000);
        // The fire starts at the first row's column 4.
        assertEquals(10, ((short[][]) Emulator.get("LevelMap", "platform"))[4][31]);
        PlayTest.climbToward(-4);
        PlayTest.climbToward(-4);
        toTheWall(-4);
        PlayTest.climbToward(-3);
        toTheWall(-3);
        PlayTest.climbToward(-4);
        PlayTest.climbToward(-4);
        assertEquals(271, Emulator.num("Digger", "posY"));
        PlayTest.climbStairs(-3, 79);
        assertEquals(200, Emulator.num("GameScreen", "killCount"));
        Emulator.press(-4);
        Emulator.waitFor(() -> Emulator.num("GameScreen", "difficulty2") == 2, 10000);
        Emulator.release(-4);
        assertEquals(7, Emulator.num("GameScreen", "levelIndex"));
    }
}
