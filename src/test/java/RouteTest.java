import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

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
        assertEquals(200, Emulator.num("GameScreen", "levelScore"));
        Emulator.hold(-4, () -> Emulator.num("GameScreen", "screenPhase") == 2, 10000);
        assertEquals(4, Emulator.num("GameScreen", "levelIndex"));
    }

    @Test
    public void b_onLevelFourTheRocksFallingOnTheHeroByTheLeftWallWearItOut() throws Exception {
        Emulator.key(-5);
        Emulator.toPlay();
        PlayTest.climbToward(-4);
        PlayTest.climbToward(-3);
        Emulator.hold(-3, () -> Emulator.num("Digger", "energy") < 15, 15000);
        Emulator.waitFor(() -> Emulator.num("GameScreen", "screenPhase") == 3, 30000);
        assertEquals(0, Emulator.num("Digger", "energy"));
        Emulator.key(-6);
    }

    @Test
    public void c_levelFoursStairsLeadUnderTheRockRowsPastAKwandoToTheExitAndTheTryCosts100() throws Exception {
        Emulator.toPlay();
        PlayTest.climbStairs(-4, 479);
        // The long ledge over this one is climbed from its right end, and left at its left end.
        Emulator.hold(-4, () -> Emulator.num("Digger", "posX") >= 133, 5000);
        Emulator.idle();
        PlayTest.climbToward(-3);
        PlayTest.climbToward(-3);
        PlayTest.climbStairs(-4, 47);
        assertEquals(200, Emulator.num("GameScreen", "levelScore"));
        int score = Emulator.num("GameScreen", "score");
        Emulator.hold(-4, () -> Emulator.num("GameScreen", "screenPhase") == 2, 10000);
        assertEquals(5, Emulator.num("GameScreen", "levelIndex"));
        // The try after the rocks costs 100.
        int timeLeft = ((Number) Emulator.get(Emulator.game(), "timeLeft")).intValue();
        assertEquals(score + timeLeft * 25 + Emulator.num("Digger", "energy") * 20 - 100 + 1000, Emulator.num("GameScreen", "score"));
    }

    static int liftY(int lift) throws Exception {
        return ((int[]) Emulator.get("GameScreen", "blockY"))[lift];
    }

    /** Waits until the lift stands at y between two legs of its ride. */
    static void waitForTheLift(int lift, int y) throws Exception {
        Emulator.waitFor(() -> liftY(lift) == y && ((byte[]) Emulator.get(Emulator.game(), "animStep"))[lift] == 2, 30000);
    }

    /** The colour the view's buffer shows in its top row's right-hand cell, which holds no tile. */
    static int topRightColour() throws Exception {
        int row = Emulator.num(Emulator.get("GameScreen", "map"), "tileRow");
        for (String layer : new String[] {"layer1", "layer2", "layer3"}) {
            assertEquals(0, ((short[][]) Emulator.get("LevelMap", layer))[10][row]);
        }
        int[] pixel = new int[1];
        ((Image) Emulator.get("MainCanvas", "viewImage")).getRGB(pixel, 0, 1, 168, 8, 1, 1);
        return pixel[0];
    }

    static short tile(int col, int row) throws Exception {
        return ((short[][]) Emulator.get("LevelMap", "platform"))[col][row];
    }

    /**
     * From level 5's start, up-left and up-right: climbing over the lift opens the hint, F2 closes
     * it and play goes on; then the kwando there is finished.
     */
    static void toTheHintStorey() throws Exception {
        PlayTest.climbToward(-3);
        Emulator.key(-4);
        Emulator.idle();
        Emulator.key(-1);
        Emulator.waitFor(() -> Emulator.num("GameScreen", "screenPhase") == 8, 5000);
        Emulator.key(-7);
        assertEquals(1, Emulator.num("GameScreen", "screenPhase"));
        Emulator.waitFor(() -> Emulator.num("Digger", "posY") == 527, 3000);
        Thread.sleep(500);
        assertEquals(1, Emulator.num("GameScreen", "screenPhase"));
        Emulator.finishActiveEnemy();
        Thread.sleep(1500);
    }

    @Test
    public void d_levelFivesLiftsRideUpOnceShurikenBreakTheSwitchBoxesAndLayTheirRails() throws Exception {
        Emulator.key(-5);
        Emulator.toPlay();
        assertEquals(5, Emulator.num("GameScreen", "levelIndex"));
        int background = topRightColour();
        toTheHintStorey();
        // The lift at the right end is grabbed and ridden; it stops short of the missing rail cell.
        waitForTheLift(1, 528);
        Emulator.hold(-4, () -> Emulator.num("Digger", "state") == 9, 5000);
        Emulator.key(55);
        Emulator.key(-3);
        waitForTheLift(1, 464);
        assertEquals(463, Emulator.num("Digger", "posY"));
        assertEquals(0, tile(9, 28));
        int shuriken = PlayTest.shuriken();
        Emulator.key(-5);
        Emulator.waitFor(() -> tile(0, 29) == 0, 3000);
        assertEquals(5, tile(9, 28));
        waitForTheLift(1, 144);
        assertEquals(shuriken - 1, PlayTest.shuriken());
        // The rows the view scrolled up to are cleared in the colour the level was first drawn on.
        assertEquals(background, topRightColour());
        Emulator.key(-3);
        Emulator.waitFor(() -> Emulator.num("Digger", "state") == 0, 3000);
        // Stepped off onto row 11 (a step off may leave the hero a lift step, 2 px, low).
        assertEquals(11, Emulator.num("Digger", "posY") + 40 >> 4);
        // Up through the gap in row 8, by the upper switch box, whose break lays the top lift's rail.
        PlayTest.climbToward(-3);
        Emulator.hold(-3, () -> PlayTest.x() < 28, 5000);
        Emulator.idle();
        Emulator.key(-5);
        Emulator.waitFor(() -> tile(0, 6) == 0, 3000);
        assertEquals(5, tile(9, 5));
        // 2 jumps the gap; the crane's hook swinging over the storey strikes the hero standing there.
        Emulator.key(-4);
        Emulator.idle();
        for (int steps = 0; steps < 30 && Emulator.num("Digger", "state") != 2; steps++) {
            Emulator.key(-1);
            if (Emulator.num("Digger", "state") != 2) {
                Emulator.key(-4);
                Thread.sleep(300);
            }
        }
        Emulator.waitFor(() -> Emulator.num("Digger", "state") == 0, 3000);
        assertEquals(8, Emulator.num("Digger", "posY") + 40 >> 4);
        int energy = Emulator.num("Digger", "energy");
        Emulator.waitFor(() -> Emulator.num("Digger", "energy") == energy - 3, 15000);
        waitForTheLift(3, 96);
        Emulator.hold(-4, () -> Emulator.num("Digger", "state") == 9, 5000);
        waitForTheLift(3, 32);
        // One tap turns the hero on the lift, the next steps off it.
        Emulator.key(-3);
        Thread.sleep(300);
        Emulator.key(-3);
        Emulator.waitFor(() -> Emulator.num("Digger", "state") == 0 && Emulator.num("Digger", "posY") + 40 >> 4 == 4, 3000);
        Emulator.hold(-3, () -> Emulator.num("GameScreen", "screenPhase") == 2, 10000);
        assertEquals(6, Emulator.num("GameScreen", "levelIndex"));
    }
}
