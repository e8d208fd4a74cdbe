import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Level 7, down from the top past its hammers, spikes, braces and trap cells. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DescentTest {

    static int slotField(String name, int slot) throws Exception {
        return ((Number) Array.get(Emulator.get(Emulator.game(), name), slot)).intValue();
    }

    static boolean atRest(int slot) throws Exception {
        // Slots 1, 2, 5 and 6 slide from the walls, so they rest at blockX; the others drop from blockY.
        String rest = slot == 1 || slot == 2 || slot == 5 || slot == 6 ? "blockX" : "blockY";
        return slotField("animOffsetY", slot) == ((int[]) Emulator.get("GameScreen", rest))[slot];
    }

    static boolean restedSince(int slot, long millis) throws Exception {
        return System.currentTimeMillis() - ((long[]) Emulator.get(Emulator.game(), "timestamps"))[slot] < millis;
    }

    /** Waits until the device of the slot has just come back to rest before its longest pause. */
    static void waitForTheLongPause(int slot) throws Exception {
        Emulator.waitFor(() -> {
            switch (slot) {
            case 1:
                return slotField("completions", 0) == 0 && atRest(1) && restedSince(1, 1500);
            case 3:
                return ((Number) Emulator.get(Emulator.game(), "cycleCount")).intValue() == 6 && atRest(3) && atRest(4) && restedSince(4, 1500);
            case 5:
                return slotField("completions", 1) == 0 && atRest(5) && atRest(6) && restedSince(5, 1500);
            default:
                int[] delays = ((int[][]) Emulator.get(Emulator.game(), "animDelays"))[slot];
                return atRest(slot) && delays[slotField("animIndex", slot)] == 5000 && restedSince(slot, 1500);
            }
        }, 60000);
    }

    static void turn(int direction) throws Exception {
        Emulator.key(direction);
        Emulator.idle();
    }

    /** Walks on until the hero has walked off the edge and landed a storey lower. */
    static void walkOff(int direction) throws Exception {
        int y = Emulator.num("Digger", "posY");
        Emulator.hold(direction, () -> Emulator.num("Digger", "posY") == y + 48, 8000);
        Emulator.idle();
    }

    /** A tap of the walk key leaves the hero where it stands. */
    static void assertAStepIsRefused(int direction) throws Exception {
        int x = PlayTest.x();
        Emulator.key(direction);
        Thread.sleep(800);
        assertEquals(x, PlayTest.x());
    }

    /** From the start, past the kwando, down to the left end of hammer 0's storey, facing it. */
    static void toTheFirstHammer() throws Exception {
        Emulator.toPlay();
        Emulator.finishActiveEnemy();
        Thread.sleep(1500);
        walkOff(-4);
        turn(-3);
        walkOff(-3);
        turn(-4);
    }

    /** From the start, past the kwando and hammer 0, to the right end of the storey on row 13. */
    static void pastTheFirstHammer() throws Exception {
        toTheFirstHammer();
        waitForTheLongPause(0);
        walkOff(-4);
        turn(-3);
        walkOff(-3);
        assertEquals(224, Emulator.num("Digger", "posY"));
    }

    /** From the main menu, level 7's route down to its exit. */
    static void downToTheExit() throws Exception {
        Emulator.pickLevel(7);
        pastTheFirstHammer();
        Emulator.hold(-3, () -> PlayTest.x() <= 40, 5000);
        Emulator.idle();
        waitForTheLongPause(1);
        walkOff(-3);
        turn(-4);
        walkOff(-4);
        turn(-3);
        waitForTheLongPause(3);
        walkOff(-3);
        // The trap cell on row 25 stops a walk to the right.
        turn(-4);
        assertAStepIsRefused(-4);
        turn(-3);
        waitForTheLongPause(5);
        walkOff(-3);
        turn(-4);
        walkOff(-4);
        turn(-3);
        walkOff(-3);
        turn(-4);
        waitForTheLongPause(7);
        walkOff(-4);
        turn(-3);
        walkOff(-3);
        assertEquals(608, Emulator.num("Digger", "posY"));
        Emulator.finishActiveEnemy();
        Thread.sleep(1500);
        Emulator.hold(-3, () -> Emulator.num("GameScreen", "screenPhase") == 2, 10000);
        assertEquals(8, Emulator.num("GameScreen", "levelIndex"));
    }

    @Test
    public void a_hammerZeroCrushesTheHeroStandingUnderIt() throws Exception {
        Emulator.toMainMenu(new byte[] {2, 2, 2, 2, 2, 2, 2});
        Emulator.pickLevel(7);
        toTheFirstHammer();
        Emulator.hold(-4, () -> PlayTest.x() > 50, 5000);
        Emulator.waitFor(() -> Emulator.num("GameScreen", "screenPhase") == 3, 20000);
        // The fallen hero lies on the hammer's storey.
        assertTrue(Emulator.num("Digger", "posY") < 176);
        assertEquals(0, Emulator.num("Digger", "energy"));
        Emulator.key(-6);
    }

    @Test
    public void b_theSpikesFromTheWallsKillTheHeroOnRow19() throws Exception {
        pastTheFirstHammer();
        Emulator.hold(-3, () -> Emulator.num("Digger", "posY") >= 272, 8000);
        Emulator.waitFor(() -> Emulator.num("GameScreen", "screenPhase") == 3, 30000);
        assertTrue(Emulator.num("Digger", "posY") < 320);
        assertEquals(0, Emulator.num("Digger", "energy"));
    }
}
