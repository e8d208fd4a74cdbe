import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** New Game, then level 1 played from its start to its exit, and on to level 2. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    static int x() throws Exception {
        return Emulator.num("Digger", "posX");
    }

    static int enemy(String field) throws Exception {
        return ((Number) Array.get(Emulator.get("Enemies", field), Emulator.num("GameScreen", "activeEnemy"))).intValue();
    }

    /**
     * Turns toward the ledge a storey up on that side (-3 left, -4 right), steps up to its edge and
     * climbs onto it; a rope in reach instead climbs two storeys.
     */
    static void climbToward(int direction) throws Exception {
        int y = Emulator.num("Digger", "posY");
        if (Emulator.num("Digger", "facing") != (direction == -4 ? 1 : 0)) {
            Emulator.key(direction);
            Emulator.idle();
        }
        for (int tries = 0; tries < 60 && Emulator.num("Digger", "posY") == y; tries++) {
            // Keys wait while the view still scrolls after the hero.
            Emulator.waitFor(() -> !(Boolean) Emulator.get(Emulator.game(), "busy"), 3000);
            Emulator.key(-1);
            Thread.sleep(300);
            // A step toward the edge only after the climb has been refused three times.
            if (tries % 3 == 2 && Emulator.num("Digger", "state") == 0 && Emulator.num("Digger", "posY") == y) {
                Emulator.key(direction);
                Thread.sleep(300);
                Emulator.idle();
            }
        }
        Emulator.waitFor(() -> Emulator.num("Digger", "posY") < y && Emulator.num("Digger", "state") == 0, 5000);
        Emulator.idle();
    }

    /**
     * Climbs stairs of ledges up to the one at topY, turning toward the other side on each, and
     * finishes every enemy met on the ledges.
     */
    static void climbStairs(int firstDirection, int topY) throws Exception {
        for (int direction = firstDirection; Emulator.num("Digger", "posY") > topY; direction = -7 - direction) {
            climbToward(direction);
            Object ys = Emulator.get("Enemies", "yPos");
            for (int enemy = 0; enemy < Array.getLength(ys); enemy++) {
                if (Math.abs(((Number) Array.get(ys, enemy)).intValue() - Emulator.num("Digger", "posY")) <= 16
                        && ((Number) Array.get(Emulator.get("Enemies", "state"), enemy)).intValue() != 13) {
                    Emulator.finishActiveEnemy();
                    Thread.sleep(800);
                    Emulator.idle();
                }
            }
        }
    }

    @Test
    public void a_theSwordDisarmsTheKwandoAndTheComboFinishesIt() throws Exception {
        Emulator.toMainMenu();
        Emulator.key(-5);
        Emulator.toPlay();
        int timeLeft = ((Number) Emulator.get(Emulator.game(), "timeLeft")).intValue();
        assertTrue((Boolean) Emulator.get("Digger", "standing"));
        Emulator.key(-5);
        Emulator.waitFor(() -> !(Boolean) Emulator.get("Digger", "locked"), 3000);
        assertFalse((Boolean) Emulator.get("Digger", "standing"));
        // Sword hits until the disarmed enemy opens the finishing combo and its hint overlay.
        Emulator.waitFor(() -> {
            Emulator.key(-5);
            Thread.sleep(200);
            return Emulator.num("GameScreen", "screenPhase") == 8;
        }, 30000);
        assertEquals(0, enemy("mode"));
        assertEquals(0, Emulator.num("GameScreen", "levelScore"));
        Emulator.key(-7);
        assertEquals(1, Emulator.num("GameScreen", "screenPhase"));
        // While the disarmed enemy waits, F2 does not pause, and a wrong key restarts the combo.
        Emulator.key(-7);
        assertEquals(6, Emulator.screen());
        int[] combo = (int[]) Emulator.get("GameScreen", "comboKeys");
        Emulator.key(combo[0]);
        assertEquals(1, ((Number) Emulator.get(Emulator.game(), "comboPos")).intValue());
        Emulator.key(42);
        assertEquals(0, ((Number) Emulator.get(Emulator.game(), "comboPos")).intValue());
        for (int key : combo) {
            Emulator.key(key);
        }
        Emulator.waitFor(() -> Emulator.num("GameScreen", "levelScore") == 200, 5000);
        assertEquals(13, enemy("state"));
        assertEquals(1, Emulator.num("GameScreen", "screenPhase"));
        assertTrue(((Number) Emulator.get(Emulator.game(), "timeLeft")).intValue() < timeLeft);
    }

    static int shuriken() throws Exception {
        Object player = Emulator.get(Emulator.game(), "player");
        return ((byte[]) Emulator.get(player, "shurikenLife")).length - ((Number) Emulator.get(player, "shurikenCount")).intValue();
    }

    @Test
    public void b_zeroDefendsWhileHeldEachTapWalksOneStepAndTheShurikenIsPickedUp() throws Exception {
        Thread.sleep(1000);
        // On the lowest floor there is nothing to drop to: 8 does nothing.
        Emulator.key(-2);
        assertEquals(0, Emulator.num("Digger", "state"));
        assertEquals(607, Emulator.num("Digger", "posY"));
        Emulator.press(48);
        Emulator.sync();
        assertEquals(13, Emulator.num("Digger", "state"));
        Emulator.release(48);
        Emulator.waitFor(() -> Emulator.num("Digger", "state") == 0 && !(Boolean) Emulator.get("Digger", "locked"), 3000);
        assertEquals(0, shuriken());
        for (int step = 1; step <= 5; step++) {
            int from = x();
            Emulator.key(-4);
            Emulator.waitFor(() -> Emulator.num("Digger", "state") == 0 && x() > from, 3000);
            int stopped = x();
            Thread.sleep(300);
            assertEquals(stopped, x());
        }
        assertEquals(5, shuriken());
        Emulator.key(55);
        Emulator.key(-5);
        Emulator.waitFor(() -> shuriken() == 4, 3000);
        Emulator.waitFor(() -> Emulator.num("Digger", "state") == 0 && !(Boolean) Emulator.get("Digger", "locked"), 3000);
        // One press, one shuriken.
        assertEquals(4, shuriken());
        Emulator.key(55);
        assertEquals(0, ((Number) Emulator.get(Emulator.get(Emulator.game(), "player"), "pendingAction")).intValue());
    }

    @Test
    public void c_upClimbsOntoTheLedgeAhead() throws Exception {
        assertEquals(607, Emulator.num("Digger", "posY"));
        Emulator.key(-1);
        Emulator.waitFor(() -> Emulator.num("Digger", "state") == 0 && !(Boolean) Emulator.get("Digger", "locked"), 3000);
        assertEquals(559, Emulator.num("Digger", "posY"));
        assertTrue(x() >= 80);
    }

    @Test
    public void d_aTapTurnsAndDownDropsPastTheEdgeToTheFloorBelow() throws Exception {
        Emulator.key(-3);
        Emulator.waitFor(() -> Emulator.num("Digger", "facing") == 0, 3000);
        Emulator.idle();
        int from = x();
        Emulator.key(-2);
        Emulator.waitFor(() -> Emulator.num("Digger", "posY") == 607, 3000);
        Emulator.idle();
        assertTrue(x() < from);
        Emulator.key(-4);
        Emulator.waitFor(() -> Emulator.num("Digger", "facing") == 1, 3000);
        Emulator.idle();
        Emulator.key(-1);
        Emulator.waitFor(() -> Emulator.num("Digger", "posY") == 559, 3000);
        Emulator.idle();
    }

    /**
     * Up the stairs of ledges: each kwando on a right-hand ledge, alerted from the storey below,
     * closes in and is finished; a stalactite hits the hero on the way; after five finishes the special power's hint shows, and * finishes
     * the sixth. A held key then runs to the exit at the top left, which completes the level.
     */
    @Test
    public void e_theStairsPastFiveKwandosAndTheIceEarnTheSpecialAndLeadToTheExit() throws Exception {
        for (int storey = 1; storey <= 11; storey++) {
            boolean right = storey % 2 == 0;
            climbToward(right ? -4 : -3);
            if (right && storey < 10) {
                Emulator.finishActiveEnemy();
                Thread.sleep(800);
                Emulator.idle();
            }
            if (storey == 2) {
                // 8 at the ledge's left edge drops over the gap beneath it onto the ledge below.
                Emulator.key(-3);
                Emulator.idle();
                Emulator.key(-2);
                assertEquals(7, Emulator.num("Digger", "state"));
                Emulator.waitFor(() -> Emulator.num("Digger", "posY") == 511 && Emulator.num("Digger", "state") == 0, 3000);
                climbToward(-4);
            }
            if (storey == 4) {
                // Right along the ledge under a stalactite row: the ice falls and costs 3.
                int energy = Emulator.num("Digger", "energy");
                Emulator.hold(-4, () -> x() >= 125, 5000);
                Emulator.waitFor(() -> Emulator.num("Digger", "energy") < energy, 15000);
                assertEquals(energy - 3, Emulator.num("Digger", "energy"));
                Emulator.idle();
            }
            if (storey == 8) {
                Emulator.waitFor(() -> Emulator.num("GameScreen", "screenPhase") == 8, 3000);
                assertEquals(5, Emulator.num("GameScreen", "deaths"));
                assertEquals(1, Emulator.num("GameScreen", "powerHintLevel"));
                Emulator.key(-7);
            }
            if (storey == 10) {
                int kills = Emulator.num("GameScreen", "levelScore");
                Emulator.key(-5);
                Emulator.waitFor(() -> {
                    Emulator.key(42);
                    Thread.sleep(200);
                    return Emulator.num("GameScreen", "levelScore") > kills;
                }, 20000);
                assertTrue((Boolean) Emulator.get("GameScreen", "bossActive"));
                Thread.sleep(800);
                Emulator.idle();
            }
        }
        assertEquals(1200, Emulator.num("GameScreen", "levelScore"));
        Emulator.press(-3);
        Emulator.waitFor(() -> Emulator.num("Digger", "frame") == 73, 3000);
        Emulator.waitFor(() -> Emulator.num("GameScreen", "screenPhase") == 2, 10000);
        Emulator.release(-3);
        assertEquals(2, Emulator.num("GameScreen", "levelIndex"));
        int timeLeft = ((Number) Emulator.get(Emulator.game(), "timeLeft")).intValue();
        assertEquals(1200 + timeLeft * 25 + Emulator.num("Digger", "energy") * 20 + 1000, Emulator.num("GameScreen", "score"));
        RecordStore progress = RecordStore.openRecordStore("DELUX_RMS10", false);
        assertEquals(2, progress.getRecord(1)[0]);
        assertEquals(2, progress.getRecord(2)[0]);
        assertEquals(1, progress.getRecord(3)[0]);
    }

    @Test
    public void f_onLevelTwoTheShurikenUpLeftOpensItsHintAndTwoRopesAndAGapLeadToTheExit() throws Exception {
        Emulator.key(-5);
        Emulator.toPlay();
        assertEquals(2, Emulator.num("GameScreen", "levelIndex"));
        assertEquals(37, x());
        Emulator.key(-1);
        Emulator.waitFor(() -> Emulator.num("GameScreen", "screenPhase") == 8, 5000);
        Emulator.key(-7);
        assertEquals(1, Emulator.num("GameScreen", "screenPhase"));
        Emulator.waitFor(() -> Emulator.num("Digger", "posY") == 511, 3000);
        Emulator.idle();
        // The ship's flags wave: their frame steps on every 300 ms.
        Object flagFrame = Emulator.get(Emulator.game(), "flagTick");
        Emulator.waitFor(() -> !Emulator.get(Emulator.game(), "flagTick").equals(flagFrame), 2000);
        // Up-right to the crossbow's ledge and its kwando, up the first rope, the stairs, and the
        // second rope to the deck.
        climbToward(-4);
        Emulator.finishActiveEnemy();
        Thread.sleep(800);
        Emulator.idle();
        climbToward(-4);
        assertEquals(367, Emulator.num("Digger", "posY"));
        climbStairs(-4, 127);
        climbToward(-4);
        assertEquals(31, Emulator.num("Digger", "posY"));
        // 2 jumps the gap in the deck, there and back.
        Emulator.key(-4);
        Emulator.idle();
        Emulator.key(-1);
        assertEquals(2, Emulator.num("Digger", "state"));
        Emulator.waitFor(() -> x() > 130 && Emulator.num("Digger", "state") == 0, 3000);
        assertEquals(31, Emulator.num("Digger", "posY"));
        Emulator.key(-4);
        Emulator.idle();
        Emulator.key(-3);
        Emulator.idle();
        Emulator.key(-1);
        assertEquals(2, Emulator.num("Digger", "state"));
        Emulator.waitFor(() -> x() < 100 && Emulator.num("Digger", "state") == 0, 3000);
        assertEquals(31, Emulator.num("Digger", "posY"));
        Emulator.hold(-3, () -> Emulator.num("GameScreen", "screenPhase") == 2, 10000);
        assertEquals(3, Emulator.num("GameScreen", "levelIndex"));
    }

    @Test
    public void g_leavingAfterADeathWithAHighScoreAsksToSaveIt() throws Exception {
        Emulator.key(-5);
        // Off the left edge of the ledge the first rope leads to: a fall of three storeys.
        RouteTest.upTheFirstRopeOfLevelThree();
        Emulator.hold(-3, () -> Emulator.num("GameScreen", "screenPhase") == 3, 10000);
        assertTrue(Emulator.num("GameScreen", "score") > 10000);
        Emulator.key(-7);
        assertEquals(6, Emulator.num("GameScreen", "screenPhase"));
        Emulator.key(-6);
        assertEquals(13, Emulator.screen());
    }

    @Test
    public void h_theNameIsTypedByMultitapAndJoinsTheTable() throws Exception {
        Emulator.key(-6);
        assertEquals(13, Emulator.screen());
        Emulator.key(50);
        Emulator.key(50);
        Emulator.key(51);
        Emulator.key(51);
        assertEquals("Be", Emulator.get("MainCanvas", "playerName"));
        Emulator.key(-7);
        assertEquals("", Emulator.get("MainCanvas", "playerName"));
        // With no letter the name is not submitted.
        Emulator.key(-6);
        assertEquals(13, Emulator.screen());
        Emulator.key(53);
        Emulator.key(54);
        Emulator.key(54);
        Emulator.key(54);
        assertEquals("Jo", Emulator.get("MainCanvas", "playerName"));
        Emulator.key(-6);
        assertEquals(14, Emulator.screen());
        String score = String.valueOf(Emulator.num("GameScreen", "score"));
        assertArrayEquals(new String[] {"Rex", "Ivo", "Lana", "Jo   ", "Tess"}, (String[]) Emulator.canvas("highScoreNames"));
        assertArrayEquals(new String[] {"40000", "30000", "20000", score, "10000"}, (String[]) Emulator.get("MainCanvas", "highScoreScores"));
        RecordStore table = RecordStore.openRecordStore("rRec", false);
        assertEquals("Jo   ;" + score, new String(table.getRecord(4)));
    }

    @Test
    public void i_backOnTheMenuContinueListsTheLevelsReached() throws Exception {
        Emulator.key(-7);
        Emulator.waitScreen(5);
        assertEquals(0, Emulator.num("MainCanvas", "menuFirstItem"));
        Emulator.key(-5);
        Emulator.waitScreen(12);
        assertEquals(3, Emulator.canvas("unlockedLevel"));
    }
}
