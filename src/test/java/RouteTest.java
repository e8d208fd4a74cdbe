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
        Emulator.hold(-4, () -> Emulator.num("Digger", "posX") >= 85, 5000);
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
        Emulator.hold(-4, () -> Emulator.num("GameScreen", "difficulty2") == 2, 10000);
        assertEquals(4, Emulator.num("GameScreen", "levelIndex"));
    }

    @Test
    public void b_onLevelFourTheRocksFallingOnTheHeroByTheLeftWallWearItOut() throws Exception {
        Emulator.key(-5);
        Emulator.toPlay();
        PlayTest.climbToward(-4);
        PlayTest.climbToward(-3);
        Emulator.hold(-3, () -> Emulator.num("Digger", "energy") < 15, 15000);
        Emulator.waitFor(() -> Emulator.num("GameScreen", "difficulty2") == 3, 30000);
        assertEquals(0, Emulator.num("Digger", "energy"));
        Emulator.key(-6);
    }

    @Test
    public void c_levelFoursStairsLeadUnderTheRockRowsPastAKwandoToTheExitAndTheTryCosts100() throws Exception {
        Emulator.toPlay();
        PlayTest.climbStairs(-4, 47);
        assertEquals(200, Emulator.num("GameScreen", "killCount"));
        int score = Emulator.num("GameScreen", "score");
        Emulator.hold(-3, () -> Emulator.num("GameScreen", "difficulty2") == 2, 10000);
        assertEquals(5, Emulator.num("GameScreen", "levelIndex"));
        // The try after the rocks costs 100.
        int timeLeft = ((Number) Emulator.get(Emulator.game(), "timeLeft")).intValue();
        assertEquals(score + timeLeft * 25 + Emulator.num("Digger", "energy") * 20 - 100 + 1000, Emulator.num("GameScreen", "score"));
    }

    @Test
    public void d_onLevelFiveClimbingOverTheLiftOpensTheHintWhichF2Closes() throws Exception {
        Emulator.key(-5);
        Emulator.toPlay();
        assertEquals(5, Emulator.num("GameScreen", "levelIndex"));
        PlayTest.climbToward(-3);
        Emulator.key(-4);
        Emulator.idle();
        Emulator.key(-1);
        Emulator.waitFor(() -> Emulator.num("GameScreen", "difficulty2") == 8, 5000);
        Emulator.key(-7);
        assertEquals(1, Emulator.num("GameScreen", "difficulty2"));
        Emulator.waitFor(() -> Emulator.num("Digger", "posY") == 527, 3000);
        Thread.sleep(500);
        assertEquals(1, Emulator.num("GameScreen", "difficulty2"));
    }
}
