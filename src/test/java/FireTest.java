import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Level 6: the fire spreads over its rows from the start of play and burns the kwando and the hero standing in it; climbing ahead of it reaches the exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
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

    /**
     * On a ledge from col 2, up onto the ledge from col 4, first stepping back toward the left wall
     * if the hero stands too far from it for the code to let it climb there.
     */
    static void climbNearTheLeftWall() throws Exception {
        if (Emulator.num("Digger", "posX") > 34) {
            while (Emulator.num("Digger", "posX") > 29) {
                Emulator.key(-3);
                Emulator.idle();
            }
        }
        PlayTest.climbToward(-4);
    }

    /** Starts level 6's play and waits until its fire has started at the first row's column 4. */
    static void toTheFire() throws Exception {
        Emulator.toPlay();
        Emulator.waitFor(() -> (Boolean) Emulator.get(Emulator.game(), "armed"), 5000);
        assertEquals(10, RouteTest.tile(4, 31));
    }

    @Test
    public void a_theFireKnocksOutTheKwandoAndBurnsTheHeroOnTheFirstLedge() throws Exception {
        Emulator.toMainMenu(new byte[] {2, 2, 2, 2, 2, 2, 2});
        Emulator.pickLevel(6);
        toTheFire();
        PlayTest.climbToward(-4);
        int[] ys = (int[]) Emulator.get("Enemies", "yPos");
        int kwando = 0;
        while (ys[kwando] != Emulator.num("Digger", "posY")) {
            kwando++;
        }
        int inTheFire = kwando;
        Emulator.waitFor(() -> ((byte[]) Emulator.get("Enemies", "state"))[inTheFire] == 13, 5000);
        Emulator.waitFor(() -> Emulator.num("GameScreen", "screenPhase") == 3, 20000);
        assertEquals(0, Emulator.num("Digger", "energy"));
        Emulator.key(-6);
    }

    @Test
    public void b_theHeroClimbsNearTheWallsAheadOfTheFireToTheExit() throws Exception {
        toTheFire();
        PlayTest.climbToward(-4);
        climbNearTheLeftWall();
        toTheWall(-4);
        PlayTest.climbToward(-3);
        toTheWall(-3);
        PlayTest.climbToward(-4);
        climbNearTheLeftWall();
        assertEquals(271, Emulator.num("Digger", "posY"));
        PlayTest.climbStairs(-3, 79);
        // The kwando the fire knocked out scores as the one finished on the stairs does.
        assertEquals(400, Emulator.num("GameScreen", "levelScore"));
        Emulator.hold(-4, () -> Emulator.num("GameScreen", "screenPhase") == 2, 10000);
        assertEquals(7, Emulator.num("GameScreen", "levelIndex"));
    }
}
