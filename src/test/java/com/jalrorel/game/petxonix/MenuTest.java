/*
 * Checks the main menu and the screens it opens, driving the menu by keys (8 and 2 move the
 * selection, 5 chooses, BACK returns) and by taps on rows placed by Host.rowY. Each test builds
 * its own Host at the menu, and tearDown closes it. Assertions read GameEngine's static screen
 * flags and selection, plus GameView's scroll state. Taps go in pairs because a first tap on a row
 * only selects it and a second one opens it.
 */
package com.jalrorel.game.petxonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private Host host;

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void helpScrollsByKeysAndReturns() {
        host = Host.atMenu();
        // Two presses of key 8 move the selection two rows down from row 0, and key 5 opens that
        // row, which is Help.
        host.keys(KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_5);
        host.waitFor(() -> GameEngine.showHelp && GameView.hasMoreItems);
        // Two lines down and one line up leave the scroll at 1, so each key moves the text by one
        // line.
        host.keys(KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_2);
        assertEquals(1, GameView.scrollOffset);
        host.key(KeyEvent.KEYCODE_BACK);
        assertFalse(GameEngine.showHelp);
        assertTrue(GameEngine.showMainMenu);
    }

    @Test
    public void aboutByTapsScrollsByDrag() {
        host = Host.atMenu();
        // The first tap only selects the row; showAbout stays false until the second one.
        host.tap(60, host.rowY(GameEngine.MENU_ABOUT));
        assertEquals(GameEngine.MENU_ABOUT, GameEngine.selectedIndex);
        assertFalse(GameEngine.showAbout);
        host.tap(60, host.rowY(GameEngine.MENU_ABOUT));
        assertTrue(GameEngine.showAbout);
        // About fits on one page: once drawn, it still starts at its first line.
        Host.sleep(200);
        assertEquals(0, GameView.scrollOffset);
        // Help is long enough to scroll on this screen; About is checked for its version line.
        host.waitFor(() -> host.engine.gameView.creditLines.contains("Version 1.0.0"));
        host.softRight();
        host.tap(60, host.rowY(GameEngine.MENU_HELP));
        host.tap(60, host.rowY(GameEngine.MENU_HELP));
        host.waitFor(() -> GameView.hasMoreItems);
        // A 100-pixel upward drag scrolls by at least two lines. The 200-pixel downward drag then
        // brings the offset back to 0 and no further.
        host.swipe(100, 250, 100, 150);
        assertTrue(GameView.scrollOffset >= 2);
        host.swipe(100, 100, 100, 300);
        assertEquals(0, GameView.scrollOffset);
        host.softRight();
        assertFalse(GameEngine.showHelp);
    }

    @Test
    public void continueRowOnlyWhileAGameIsKept() {
        host = Host.atMenu();
        // Key 8 from row 0 lands on Scores, and a tap on the Continue row leaves the selection
        // where it was. While continueEnabled is false, Continue can't be reached.
        host.key(KeyEvent.KEYCODE_8);
        assertEquals(GameEngine.MENU_SCORES, GameEngine.selectedIndex);
        host.key(KeyEvent.KEYCODE_2);
        assertEquals(GameEngine.MENU_NEW, GameEngine.selectedIndex);
        host.tap(60, host.rowY(GameEngine.MENU_CONTINUE));
        assertEquals(GameEngine.MENU_NEW, GameEngine.selectedIndex);
        GameEngine.continueEnabled = true;
        host.key(KeyEvent.KEYCODE_8);
        assertEquals(GameEngine.MENU_CONTINUE, GameEngine.selectedIndex);
    }

    @Test
    public void scoreTableKeptAcrossRestarts() {
        host = Host.atMenu();
        // An entry inserted here has to survive close() and a fresh start for the asserts after
        // the restart to pass.
        host.engine.scoreTable.insert("ANN", 700);
        host.tap(60, host.rowY(GameEngine.MENU_SCORES));
        host.tap(60, host.rowY(GameEngine.MENU_SCORES));
        assertTrue(GameEngine.showScoreTable);
        host.key(KeyEvent.KEYCODE_BACK);
        assertFalse(GameEngine.showScoreTable);
        host.close();
        host = Host.atMenu();
        assertEquals("ANN", host.engine.scoreTable.names[0]);
        assertEquals("700", host.engine.scoreTable.scores[0]);
        // Scores are kept as strings, and the second slot reads "." because only one entry was
        // added.
        assertEquals(".", host.engine.scoreTable.names[1]);
    }

    @Test
    public void exitAsksThenFinishes() {
        host = Host.atMenu();
        // BACK on the menu asks for confirmation, and a second BACK dismisses the prompt without
        // leaving.
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(GameEngine.showConfirmDialog);
        host.key(KeyEvent.KEYCODE_BACK);
        assertFalse(GameEngine.showConfirmDialog);
        host.tap(60, host.rowY(GameEngine.MENU_EXIT));
        host.tap(60, host.rowY(GameEngine.MENU_EXIT));
        assertTrue(GameEngine.showConfirmDialog);
        // The left soft key confirms the prompt and finishes the activity.
        host.softLeft();
        host.waitFor(() -> host.activity.isFinishing());
    }
}
