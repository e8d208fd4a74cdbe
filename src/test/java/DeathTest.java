import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A fall of two storeys on level 1 ends the hero; F1 tries the level again, F2 leaves it. */
public class DeathTest {

    /** Level 1: up two ledges, then off the upper one's left edge. */
    static void climbToTheHighLedgeAndWalkOffIt() throws Exception {
        Emulator.toPlay();
        PlayTest.climbToward(-4);
        PlayTest.climbToward(-3);
        Emulator.hold(-3, () -> Emulator.num("GameScreen", "screenPhase") == 3, 10000);
    }

    @Test
    public void aFatalFallEndsInTryAgainWhichRetriesOrLeaves() throws Exception {
        Emulator.toMainMenu();
        Emulator.key(-5);
        climbToTheHighLedgeAndWalkOffIt();
        assertEquals(0, Emulator.num("Digger", "energy"));
        assertEquals(0, Emulator.num("GameScreen", "retries"));
        Emulator.key(-6);
        assertEquals(1, Emulator.num("GameScreen", "retries"));
        assertEquals(0, Emulator.num("GameScreen", "screenPhase"));
        assertEquals(1, Emulator.num("GameScreen", "levelIndex"));
        climbToTheHighLedgeAndWalkOffIt();
        Emulator.key(-7);
        Emulator.waitScreen(5);
    }
}
