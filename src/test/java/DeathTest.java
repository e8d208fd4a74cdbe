import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A fall of two storeys on level 1 ends the hero; F1 tries the level again, F2 leaves it. */
public class DeathTest {

    static int x() throws Exception {
        return Emulator.num("Digger", "posX");
    }


    /** Level 1 (floor y 607) or level 3 (floor y 623): up two ledges, then off the upper one's left edge. */
    static void climbToTheHighLedgeAndWalkOffIt(int floorY) throws Exception {
        Emulator.toPlay();
        while (x() < 56) {
            Emulator.key(-4);
            Thread.sleep(300);
            Emulator.idle();
        }
        Emulator.key(-1);
        Emulator.waitFor(() -> Emulator.num("Digger", "posY") == floorY - 48, 3000);
        Emulator.idle();
        Emulator.key(-3);
        Emulator.idle();
        Emulator.key(-1);
        Emulator.waitFor(() -> Emulator.num("Digger", "posY") == floorY - 96, 3000);
        Emulator.idle();
        Emulator.press(-3);
        Emulator.waitFor(() -> Emulator.num("GameScreen", "difficulty2") == 3, 10000);
        Emulator.release(-3);
    }

    @Test
    public void aFatalFallEndsInTryAgainWhichRetriesOrLeaves() throws Exception {
        Emulator.toMainMenu();
        Emulator.key(-5);
        climbToTheHighLedgeAndWalkOffIt(607);
        assertEquals(0, Emulator.num("Digger", "energy"));
        assertEquals(0, Emulator.num("GameScreen", "countdown"));
        Emulator.key(-6);
        assertEquals(1, Emulator.num("GameScreen", "countdown"));
        assertEquals(0, Emulator.num("GameScreen", "difficulty2"));
        assertEquals(1, Emulator.num("GameScreen", "levelIndex"));
        climbToTheHighLedgeAndWalkOffIt(607);
        Emulator.key(-7);
        Emulator.waitScreen(5);
    }
}
