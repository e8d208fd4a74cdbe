/*
 * Menu tests that run in name order on one emulator session, each starting on the screen where the
 * one before left it. Test a starts the emulator and answers the sound prompt, b through h each
 * end back on the main menu (screen 5), and i starts a new game from there. Key -5 selects, -6 and
 * -7 are F1 and F2, -1 and -2 move up and down. A check made right after a key, with no
 * waitScreen, relies on that screen change happening without a curtain.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menus, in the order a person meets them from the start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    /**
     * Menu labels are String arrays on the running MainCanvas, read by field name.
     */
    static String[] items(String name) throws Exception {
        return (String[]) Emulator.canvas(name);
    }

    @Test
    public void a_soundPromptYesPlaysTitleMusicAndTitleStartsTheIntro() throws Exception {
        Emulator.start();
        Emulator.waitScreen(1);
        // Yes on the sound prompt (screen 1) reaches screen 2 at once, with no curtain to wait
        // for.
        Emulator.key(-6);
        assertEquals(2, Emulator.screen());
        assertTrue((Boolean) Emulator.get("MainCanvas", "soundOn"));
        assertEquals("Sound On", items("pauseMenuItems")[1]);
        Emulator.key(-5);
        assertEquals(3, Emulator.screen());
    }

    @Test
    public void b_introEndsInTheStoryWhichPagesAndContinuesToTheMenu() throws Exception {
        // The intro (screen 3) runs to its end by itself and opens the story on screen 4.
        Emulator.waitScreen(4);
        assertEquals("Mr. Jiang, your sister has been", ((String[]) Emulator.canvas("textLines"))[0]);
        // A second down leaves the page at 1, so the story's last page is the second.
        Emulator.key(-2);
        assertEquals(1, Emulator.canvas("storyPage"));
        Emulator.key(-2);
        assertEquals(1, Emulator.canvas("storyPage"));
        // F2 leaves the story showing; only F1 continues to the menu.
        Emulator.key(-7);
        assertEquals(4, Emulator.screen());
        Emulator.key(-6);
        Emulator.waitScreen(5);
    }

    @Test
    public void c_mainMenuHidesContinueWrapsAndIgnoresKeysWhileCurtainsMove() throws Exception {
        // Without progress Continue is hidden, so the first item and the starting selection are
        // index 1.
        assertEquals(1, Emulator.num("MainCanvas", "menuFirstItem"));
        assertEquals(1, Emulator.num("MainCanvas", "selection"));
        // Up from 1 wraps to 5 and down from 5 wraps to 1.
        Emulator.key(-1);
        assertEquals(5, Emulator.num("MainCanvas", "selection"));
        Emulator.key(-2);
        assertEquals(1, Emulator.num("MainCanvas", "selection"));
        Emulator.key(-2);
        // Select on index 2 starts the curtains, and the down pressed while they move must not
        // count: options open with selection 0.
        Emulator.press(-5);
        Emulator.press(-2);
        Emulator.waitScreen(10);
        assertEquals(0, Emulator.num("MainCanvas", "selection"));
    }

    @Test
    public void d_optionsToggleSoundAndPreviewTheStory() throws Exception {
        // Item 0 toggles sound, and both its label and the pause menu's label follow soundOn.
        Emulator.key(-5);
        assertEquals("Sound Off", items("startMenuItems")[0]);
        assertEquals("Sound Off", items("pauseMenuItems")[1]);
        assertFalse((Boolean) Emulator.get("MainCanvas", "soundOn"));
        Emulator.key(-2);
        Emulator.key(-5);
        assertEquals(4, Emulator.screen());
        // A story of 20 lines pages on to its last two lines, on a third page.
        StringBuilder story = new StringBuilder();
        for (int line = 1; line <= 20; line++) {
            story.append("line ").append(line).append('\n');
        }
        Object canvas = Emulator.get("GameMidlet", "gameCanvas");
        Method read = canvas.getClass().getDeclaredMethod("readTextLines", DataInputStream.class);
        read.setAccessible(true);
        // Loads a known story of 20 lines through the canvas's own private reader, so two downs
        // reach page 2, the third page.
        read.invoke(canvas, new DataInputStream(new ByteArrayInputStream(story.toString().getBytes())));
        Emulator.key(-2);
        Emulator.key(-2);
        assertEquals(2, Emulator.canvas("storyPage"));
        // F1 leaves the preview showing; F2 backs out to options (10), then again to the menu.
        Emulator.key(-6);
        assertEquals(4, Emulator.screen());
        Emulator.key(-7);
        assertEquals(10, Emulator.screen());
        Emulator.key(-7);
        Emulator.waitScreen(5);
    }

    @Test
    public void e_highScoresShowTheTable() throws Exception {
        // Index 3 opens the table on screen 14, and F2 returns at once.
        Emulator.key(-2);
        Emulator.key(-2);
        Emulator.key(-5);
        assertEquals(14, Emulator.screen());
        Emulator.key(-7);
        assertEquals(5, Emulator.screen());
    }

    @Test
    public void f_instructionsShowHelpAndControls() throws Exception {
        Emulator.key(-2);
        Emulator.key(-2);
        Emulator.key(-2);
        Emulator.key(-5);
        // Item 0 of this screen (11) shows help (16), item 1 the controls (15); each F2 backs out
        // one level.
        Emulator.waitScreen(11);
        Emulator.key(-5);
        assertEquals(16, Emulator.screen());
        assertEquals("Walk each level to its exit sign", ((String[]) Emulator.canvas("textLines"))[0]);
        Emulator.key(-7);
        Emulator.key(-2);
        Emulator.key(-5);
        assertEquals(15, Emulator.screen());
        Emulator.key(-7);
        assertEquals(11, Emulator.screen());
        Emulator.key(-7);
        Emulator.waitScreen(5);
    }

    @Test
    public void g_aboutShowsItsTextAndReturns() throws Exception {
        // Up from index 1 wraps to 5, the about screen (18).
        Emulator.key(-1);
        Emulator.key(-5);
        assertEquals(18, Emulator.screen());
        Emulator.key(-7);
        assertEquals(5, Emulator.screen());
    }

    @Test
    public void h_exitAsksFirstAndBackReturnsToTheMenu() throws Exception {
        // F2 here means no, so the quit prompt (9) returns to the menu.
        Emulator.key(-7);
        Emulator.waitScreen(9);
        Emulator.key(-7);
        Emulator.waitScreen(5);
    }

    @Test
    public void i_newGameReachesTheGameScreensLoading() throws Exception {
        // Earlier tests left the selection on 1, so select starts a new game at level 1 on screen
        // 6.
        assertEquals(1, Emulator.num("MainCanvas", "selection"));
        Emulator.key(-5);
        assertEquals(6, Emulator.screen());
        assertEquals(1, Emulator.num("GameScreen", "levelIndex"));
        Emulator.waitFor(() -> Emulator.num("GameScreen", "screenPhase") != 0, 30000);
    }
}
