import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.Test;

/** Level 2: the kwando on the crossbow's ledge, alerted from the storey below, closes in and strikes; the crossbow falls to three shuriken. */
public class CrossbowTest {

    static int kwando(String field) throws Exception {
        return ((Number) Array.get(Emulator.get("Enemies", field), 1)).intValue();
    }

    @Test
    public void theAlertedKwandoStrikesAndTheCrossbowFallsToThreeShuriken() throws Exception {
        Emulator.toMainMenu(new byte[] {2, 2, 2, 2, 2, 2, 2});
        Emulator.pickLevel(2);
        Emulator.toPlay();
        assertEquals(0, kwando("state"));
        // Up-left onto the small ledge, whose shuriken opens the hint.
        Emulator.key(-1);
        Emulator.waitFor(() -> Emulator.num("GameScreen", "screenPhase") == 8, 5000);
        Emulator.key(-7);
        Emulator.waitFor(() -> Emulator.num("Digger", "posY") == 511, 3000);
        Emulator.idle();
        assertEquals(2, kwando("state"));
        // Turn, then up-right onto the crossbow's ledge.
        Emulator.key(-4);
        Emulator.idle();
        Emulator.key(-1);
        Emulator.waitFor(() -> Emulator.num("Digger", "posY") == 463, 3000);
        Emulator.finishActiveEnemy();
        assertEquals(200, Emulator.num("GameScreen", "levelScore"));
        assertTrue(Emulator.num("Digger", "energy") < 15);
        Thread.sleep(1000);
        Emulator.idle();
        Emulator.key(55);
        Emulator.waitFor(() -> {
            Emulator.key(-5);
            Thread.sleep(400);
            return Emulator.num("GameScreen", "levelScore") > 200;
        }, 20000);
        assertEquals(700, Emulator.num("GameScreen", "levelScore"));
        assertEquals(2, PlayTest.shuriken());
    }
}
