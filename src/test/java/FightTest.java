import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Level 1's kwando: the sword drawn, hits that disarm it, the hint overlay, the finishing combo. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest {

    static int enemy(String field) throws Exception {
        return ((Number) Array.get(Emulator.get("Enemies", field), 0)).intValue();
    }

    @Test
    public void a_fiveDrawsTheSword() throws Exception {
        Emulator.toMainMenu();
        Emulator.key(-5);
        Emulator.toPlay();
        assertTrue((Boolean) Emulator.get("Digger", "standing"));
        Emulator.key(-5);
        Emulator.waitFor(() -> !(Boolean) Emulator.get("Digger", "locked"), 3000);
        assertFalse((Boolean) Emulator.get("Digger", "standing"));
    }

    @Test
    public void b_swordHitsDisarmTheEnemyAndOpenTheComboHint() throws Exception {
        Emulator.waitFor(() -> {
            Emulator.key(-5);
            Thread.sleep(200);
            return Emulator.num("GameScreen", "difficulty2") == 8;
        }, 30000);
        assertEquals(0, enemy("mode"));
        assertTrue(enemy("phase") < 8);
        assertEquals(0, Emulator.num("GameScreen", "killCount"));
    }

    @Test
    public void c_rightSoftKeyClosesTheHintAndPlayGoesOn() throws Exception {
        Emulator.key(-7);
        assertEquals(1, Emulator.num("GameScreen", "difficulty2"));
        Thread.sleep(500);
        assertEquals(1, Emulator.num("GameScreen", "difficulty2"));
    }

    @Test
    public void d_theComboKeysInOrderFinishTheEnemy() throws Exception {
        int[] combo = (int[]) Emulator.get("GameScreen", "comboKeys");
        for (int key : combo) {
            Emulator.key(key);
        }
        Emulator.waitFor(() -> Emulator.num("GameScreen", "killCount") == 200, 5000);
        assertEquals(13, enemy("state"));
    }
}
