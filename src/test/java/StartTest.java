/*
 * Starts the emulator and waits for screen 1. It then checks that loading reached step 10, that
 * the high score table holds its five default names and scores, that the progress store has seven
 * records and that no saved game is flagged.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StartTest {

    @Test
    public void loadingRunsEveryStepAndSeedsTheStores() throws Exception {
        Emulator.start();
        Emulator.waitScreen(1);
        assertEquals(10, ((Number) Emulator.canvas("initStep")).intValue());
        assertArrayEquals(new String[] {"Rex", "Ivo", "Lana", "Tess", "Dov"}, (String[]) Emulator.canvas("highScoreNames"));
        assertArrayEquals(new String[] {"40000", "30000", "20000", "10000", "5000"}, (String[]) Emulator.get("MainCanvas", "highScoreScores"));
        javax.microedition.rms.RecordStore progress = javax.microedition.rms.RecordStore.openRecordStore("DELUX_RMS10", false);
        assertEquals(7, progress.getNumRecords());
        assertFalse((Boolean) Emulator.get("MainCanvas", "hasSavedGame"));
    }
}
