import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void loadingScreenAdvances() throws Exception {
        Emulator.start();
        Emulator.waitFor(() -> ((Number) Emulator.canvas("initStep")).intValue() > 2, 20000);
        assertTrue(((Number) Emulator.canvas("initStep")).intValue() > 2);
    }
}
