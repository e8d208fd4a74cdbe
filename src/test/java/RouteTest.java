import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Levels played from the start the code gives to their exit, each leading on to the next. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RouteTest {

    /** Level 3 from its start: right along the floor, up-left, up-right, then up the first rope. */
    static void upTheFirstRopeOfLevelThree() throws Exception {
        Emulator.toPlay();
        Emulator.press(-4);
        Emulator.waitFor(() -> Emulator.num("Digger", "posX") >= 85, 5000);
        Emulator.release(-4);
        Emulator.idle();
        PlayTest.climbToward(-3);
        PlayTest.climbToward(-4);
        PlayTest.climbToward(-4);
        assertEquals(431, Emulator.num("Digger", "posY"));
    }

    @Test
    public void a_levelThreesRopesAndStairsLeadPastAKwandoToTheExitAtTheTopRight() throws Exception {
        Emulator.toMainMenu(new byte[] {2, 2, 2, 2, 2, 2, 2});
        Emulator.pickLevel(3);
        upTheFirstRopeOfLevelThree();
        PlayTest.climbStairs(-3, 335);
        PlayTest.climbToward(-4);
        assertEquals(239, Emulator.num("Digger", "posY"));
        PlayTest.climbStairs(-3, 47);
        assertEquals(200, Emulator.num("GameScreen", "killCount"));
        Emulator.press(-4);
        Emulator.waitFor(() -> Emulator.num("GameScreen", "difficulty2") == 2, 10000);
        Emulator.release(-4);
        assertEquals(4, Emulator.num("GameScreen", "levelIndex"));
    }

    @Test
    public void b_levelFoursStairsLeadUnderTheRockRowsPastAKwandoToTheExit() throws Exception {
        Emulator.key(-5);
        Emulator.toPlay();
        PlayTest.climbStairs(-4, 47);
        assertEquals(200, Emulator.num("GameScreen", "killCount"));
        Emulator.press(-3);
        Emulator.waitFor(() -> Emulator.num("GameScreen", "difficulty2") == 2, 10000);
        Emulator.release(-3);
        assertEquals(5, Emulator.num("GameScreen", "levelIndex"));
    }
}
