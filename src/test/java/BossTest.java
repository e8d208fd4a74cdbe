import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Level 7's exit leads to level 8, where the boss and the hero wear each other down. */
public class BossTest {

    @Test
    public void levelSevensExitLeadsToTheBossFight() throws Exception {
        Emulator.toMainMenu(new byte[] {2, 2, 2, 2, 2, 2, 2});
        Emulator.pickLevel(7);
        Emulator.toPlay();
        assertEquals(7, Emulator.num("GameScreen", "levelIndex"));
        // The kwando in the way is disarmed by the sword and finished by its combo.
        Emulator.finishActiveEnemy();
        Thread.sleep(1500);
        Emulator.press(-4);
        Emulator.waitFor(() -> Emulator.num("GameScreen", "difficulty2") == 2, 10000);
        Emulator.release(-4);
        assertEquals(8, Emulator.num("GameScreen", "levelIndex"));
        Emulator.key(-5);
        Emulator.toPlay();
        Object boss = Emulator.get(Emulator.game(), "effects");
        assertEquals(30, Emulator.get(boss, "level"));
        Emulator.waitFor(() -> {
            Emulator.key(-5);
            Thread.sleep(250);
            return ((Number) Emulator.get(boss, "level")).intValue() < 25 && Emulator.num("Digger", "energy") < 15;
        }, 30000);
        assertEquals(1, Emulator.num("GameScreen", "difficulty2"));
    }
}
