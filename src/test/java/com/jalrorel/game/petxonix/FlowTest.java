/*
 * Drives whole game flows under Robolectric through a Host helper that sends keys, taps and soft
 * keys and waits for engine flags, then checks the engine's state. inGame starts at the menu and
 * presses 5 to reach the game screen. lastLifeLost sets the score and lives under the engine's
 * lock and calls loseLife to force the game-over path. The tests cover name entry into the
 * high-score table, a score too low to rank, winning the last level, and pausing and resuming.
 */
package com.jalrorel.game.petxonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlowTest {
    private Host host;
    private GameEngine e;

    private void inGame() {
        host = Host.atMenu();
        e = host.engine;
        host.key(KeyEvent.KEYCODE_5);
        host.waitFor(() -> GameEngine.showGameScreen);
    }

    private void lastLifeLost(int score) {
        // Holding the engine's lock makes these fields change together between ticks.
        synchronized (e) {
            e.points = score;
            e.lives = 1;
            e.loseLife();
        }
        assertTrue(GameEngine.showEndOverlay);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void gameOverNameByTapsAndKeysEntersTheTable() {
        inGame();
        // A lower entry already in the table lets the test check that 1500 goes above it and
        // pushes it to row 1.
        e.scoreTable.insert("BOB", 900);
        lastLifeLost(1500);
        host.waitFor(() -> e.showNameEntry);
        host.key(KeyEvent.KEYCODE_5);
        assertTrue(e.gridMenuActive);
        // Cell 25 and then the cell to its left are typed, which the assertion below expects to
        // give ZY.
        host.tapCell(25);
        host.keys(KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5);
        assertEquals("ZY", e.gridMenu.text.toString());
        // Taps the finish cell, which GridMenu places just after the delete cell at the end of the
        // characters.
        host.tapCell(GameEngine.NAME_CHARS.length() + 1);
        assertTrue(GameEngine.showScoreTable);
        assertEquals("ZY", e.scoreTable.names[0]);
        assertEquals("1500", e.scoreTable.scores[0]);
        assertEquals("BOB", e.scoreTable.names[1]);
    }

    @Test
    public void lowScoreGetsTheLoseDialog() {
        inGame();
        for (int i = 0; i < 8; i++) {
            // Eight scores from 1000 to 1007 fill every slot, best first, so 999 ranks nowhere and
            // P0 stays last.
            e.scoreTable.insert("P" + i, 1000 + i);
        }
        assertEquals("1007", e.scoreTable.scores[0]);
        assertEquals("1000", e.scoreTable.scores[7]);
        e.scoreTable.insert("LOW", 999);
        assertEquals("P0", e.scoreTable.names[7]);
        lastLifeLost(999);
        host.softRight();
        host.waitFor(() -> GameEngine.showLoseDialog);
        assertFalse(e.showNameEntry);
        host.softRight();
        assertTrue(GameEngine.showMainMenu);
        assertFalse(GameEngine.continueEnabled);
    }

    @Test
    public void lastLevelWinsThenScores() {
        inGame();
        synchronized (e) {
            e.level = GameEngine.LEVELS;
            // Clearing the entities and laying a trail down column 5, from row 1 to the
            // second-last row, sets up a capture that the test expects to finish the final level.
            e.entities = new Entity[0];
            for (int y = 1; y < e.cellRows - 1; y++) {
                e.grid[5][y] = GameEngine.TRAIL;
            }
            e.cursorDirty = 0;
            e.capture();
        }
        host.waitFor(() -> e.percentFixed);
        host.key(KeyEvent.KEYCODE_5);
        assertTrue(e.showWinDialog);
        host.key(KeyEvent.KEYCODE_5);
        assertTrue(e.showNameEntry);
    }

    @Test
    public void pauseKeepsTheGameAndContinueResumesIt() {
        inGame();
        host.key(KeyEvent.KEYCODE_MENU);
        assertTrue(e.showPauseCanvas);
        Track[] tracks = e.tracks;
        int x = e.cursorCellX;
        host.softRight();
        assertTrue(GameEngine.showGameScreen);
        host.tap(GameEngine.overlayX + 5, GameEngine.overlayY + 5);
        assertTrue(e.showPauseCanvas);
        host.key(KeyEvent.KEYCODE_5);
        assertTrue(e.showPauseMenu);
        host.key(KeyEvent.KEYCODE_5);
        host.waitFor(() -> GameEngine.showMainMenu);
        assertTrue(GameEngine.continueEnabled);
        host.keys(KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_5);
        assertTrue(GameEngine.showGameScreen);
        // assertSame shows that Continue kept the same game rather than starting a new one. The
        // new-game path at the end must replace the tracks.
        assertSame(tracks, e.tracks);
        assertEquals(x, e.cursorCellX);
        // Pausing through the controller must also bring up the pause overlay.
        host.controller.pause();
        host.waitFor(() -> e.showPauseCanvas);
        host.controller.resume();
        host.softLeft();
        host.softLeft();
        host.waitFor(() -> GameEngine.showMainMenu);
        host.key(KeyEvent.KEYCODE_5);
        assertTrue(GameEngine.showMenuDialog);
        host.key(KeyEvent.KEYCODE_5);
        host.waitFor(() -> GameEngine.showGameScreen && e.tracks != tracks);
    }
}
