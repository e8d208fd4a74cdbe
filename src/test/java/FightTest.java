/*
 * Level 4's two tests run in name order on one emulator session, since Emulator.start returns at
 * once once its class loader is set. Test a ends with the hero dead on the try-again phase
 * (screenPhase 3), and test b opens with F1 to retry the level from there. Both reach the axe man
 * through one helper that walks right, then strikes until the axe man's state reads 11, the
 * disarmed state that Emulator.finishActiveEnemy also looks for.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Level 4's axe man: armed again, its strikes wear the hero out; the sword finishes it for 350; health gives 3 back. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest {

    /**
     * Reads slot 1 of one of the parallel arrays in Enemies, the slot these tests treat as the axe
     * man; Array.get boxes any element type, so byte or int arrays both work.
     */
    static int axeMan(String field) throws Exception {
        return ((Number) Array.get(Emulator.get("Enemies", field), 1)).intValue();
    }

    static int energy() throws Exception {
        return Emulator.num("Digger", "energy");
    }

    /** Walks right until the axe man stops the hero, then strikes until it is disarmed. */
    static void walkUpToTheAxeManAndDisarmIt() throws Exception {
        Emulator.toPlay();
        Emulator.hold(-4, () -> Emulator.num("Digger", "posX") > 70 && Emulator.num("Digger", "state") == 0, 10000);
        Emulator.key(-5);
        Emulator.waitFor(() -> {
            Emulator.key(-5);
            Thread.sleep(200);
            return axeMan("state") == 11;
        }, 30000);
    }

    @Test
    public void a_armedAgainTheAxeMansStrikesWearTheHeroOut() throws Exception {
        Emulator.toMainMenu(new byte[] {2, 2, 2, 2, 2, 2, 2});
        Emulator.pickLevel(4);
        walkUpToTheAxeManAndDisarmIt();
        assertEquals(15, energy());
        Emulator.waitFor(() -> Emulator.num("GameScreen", "screenPhase") == 3, 150000);
        assertEquals(0, energy());
        assertTrue(((Number) Emulator.get(Emulator.game(), "timeLeft")).intValue() > 0);
    }

    @Test
    public void b_theSwordFinishesTheAxeManFor350AndHealthGivesThreeBack() throws Exception {
        // Test a left the try-again prompt showing, so F1 reloads level 4 and play starts over.
        Emulator.key(-6);
        walkUpToTheAxeManAndDisarmIt();
        // Lets the axe man strike at least 3 off the 15 seen in test a before finishing it, so the
        // pickup's 3 can show as a rise.
        Emulator.waitFor(() -> energy() <= 12, 30000);
        Emulator.waitFor(() -> {
            Emulator.key(-5);
            Thread.sleep(200);
            return Emulator.num("GameScreen", "levelScore") > 0;
        }, 30000);
        assertEquals(350, Emulator.num("GameScreen", "levelScore"));
        int before = energy();
        // Back left over the health pickup.
        Emulator.idle();
        Emulator.key(-3);
        Emulator.idle();
        Emulator.hold(-3, () -> energy() > before, 10000);
        assertEquals(before + 3, energy());
    }
}
