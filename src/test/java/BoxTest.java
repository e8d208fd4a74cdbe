import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Level 5: the lift at the left wall carries the hero up to the boxes, whose trap cells stop a walk. */
public class BoxTest {

    @Test
    public void theLeftLiftRidesUpToTheBoxesAndTheirTrapCellsStopAWalk() throws Exception {
        Emulator.toMainMenu(new byte[] {2, 2, 2, 2, 2, 2, 2});
        Emulator.pickLevel(5);
        Emulator.toPlay();
        RouteTest.toTheHintStorey();
        PlayTest.climbToward(-3);
        assertEquals(479, Emulator.num("Digger", "posY"));
        // Up beside the lift's lowest stop, which the hero grabs.
        Emulator.waitFor(() -> {
            Emulator.key(-1);
            Thread.sleep(500);
            return Emulator.num("Digger", "posY") < 479;
        }, 20000);
        Emulator.waitFor(() -> {
            if (Emulator.num("Digger", "state") == 0) {
                Emulator.key(-3);
            }
            Thread.sleep(300);
            return Emulator.num("Digger", "state") == 9;
        }, 20000);
        RouteTest.waitForTheLift(2, 240);
        Emulator.key(-4);
        Thread.sleep(300);
        Emulator.key(-4);
        Emulator.waitFor(() -> Emulator.num("Digger", "state") == 0, 5000);
        Emulator.idle();
        assertEquals(17, Emulator.num("Digger", "posY") + 40 >> 4);
        // Steps toward the boxes end at the trap cell in front of them.
        for (int step = 0; step < 3; step++) {
            Emulator.key(-4);
            Thread.sleep(800);
        }
        DescentTest.assertAStepIsRefused(-4);
        assertEquals(4, PlayTest.x() + 25 + 2 >> 4);
    }
}
