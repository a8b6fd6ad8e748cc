/*
 * Drives the game during play, through the activity that Host starts, with the game loop running
 * on its own thread. setUp opens the main menu, starts a game with key 5 and cuts the level down
 * to one enemy at a known cell. Tests either play by keys and poll with waitFor until the loop
 * reaches a state, or lock the engine and edit its grid before calling capture() directly.
 * trailDown plants a full-height trail so that a capture can be set up without steering the
 * cursor.
 */
package com.jalrorel.game.petxonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private Host host;
    private GameEngine e;

    @Before
    public void setUp() {
        host = Host.atMenu();
        host.key(KeyEvent.KEYCODE_5);
        e = host.engine;
        // The edits below wait for the game screen, so they change the level that is actually
        // being played.
        host.waitFor(() -> GameEngine.showGameScreen);
        // Holding the engine's lock keeps the loop from stepping the enemy while it is replaced
        // and moved.
        synchronized (e) {
            // One enemy, parked in the bottom-left corner of the open field.
            e.entities = new Entity[] {e.entities[0]};
            e.entities[0].cellX = 2;
            e.entities[0].cellY = e.cellRows - 3;
        }
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** A vertical trail from the top border to the bottom one at column x. */
    private void trailDown(int x) {
        // Rows 0 and cellRows - 1 are the border and stay as they are. With 20 rows, rows 1 to 18
        // become TRAIL, so the column joins the top border to the bottom one.
        for (int y = 1; y < e.cellRows - 1; y++) {
            e.grid[x][y] = GameEngine.TRAIL;
        }
        // The tests later expect a finished capture or a lost life to leave cursorDirty at -1, so
        // it starts from 0 here.
        e.cursorDirty = 0;
    }

    @Test
    public void playCapturesByKeys() {
        int startX = e.cursorCellX;
        // The wait thresholds show that key 8 moves the cursor towards larger y and key 6 towards
        // larger x. They also take the cursor off the border and into the field.
        host.key(KeyEvent.KEYCODE_8);
        host.waitFor(() -> e.cursorCellY >= 6);
        host.key(KeyEvent.KEYCODE_6);
        host.waitFor(() -> e.cursorCellX >= startX + 6);
        assertEquals(1, e.trail.segments.length);
        // Once a track exists, key 2 has closed the trail and a capture has run.
        host.key(KeyEvent.KEYCODE_2);
        host.waitFor(() -> e.tracks.length == 1);
        synchronized (e) {
            assertEquals(-1, e.cursorDirty);
            assertNull(e.trail);
            assertTrue(e.remaining < e.totalArea);
            assertTrue(e.tracks[0].area.segments.length > 0);
            assertTrue(e.tracks[0].horizontal.segments.length > 0);
            // The score equals the area claimed, one point per cell taken out of totalArea.
            assertEquals(e.totalArea - e.remaining, e.points);
        }
    }

    @Test
    public void captureClaimsOnlyTheEnemyFreeSide() {
        synchronized (e) {
            // The enemy sits in column 2, so it is always on the left of the cut and the right
            // side is the one claimed.
            int cut = e.cellCols / 2;
            trailDown(cut);
            e.capture();
            assertEquals(GameEngine.OPEN, e.grid[cut - 1][5]);
            assertEquals(GameEngine.LAND, e.grid[cut][5]);
            assertEquals(GameEngine.LAND, e.grid[cut + 1][5]);
            // This counts the cells from column cut + 1 to cellCols - 2 over the inner rows. With
            // 30 columns and 20 rows, cut is 15 and right is 13 * 18 = 234. The trail column's own
            // 18 cells are taken off as well.
            int right = (e.cellCols - 2 - cut) * (e.cellRows - 2);
            assertEquals(e.totalArea - right - (e.cellRows - 2), e.remaining);
            assertEquals(1, e.tracks.length);
            // The outline runs on the open side, top to bottom with the land on its right.
            int[] run = e.tracks[0].vertical.segments[0];
            // Outline x values are twice the cell index, so cut 15 gives 30. The y at index 1
            // being greater than the y at index 3 fixes which way the run goes.
            assertEquals(cut << 1, run[0]);
            assertTrue(run[1] > run[3]);
        }
    }

    @Test
    public void reachingTheTargetEndsTheLevel() {
        synchronized (e) {
            trailDown(e.cellCols - 5);
            // The first capture takes only the narrow strip to the right of column cellCols - 5,
            // which stays under 90 percent, so there is no reveal yet.
            e.targetPercent = 90;
            e.capture();
            assertFalse(e.showReveal);
            // With the enemy gone, the second capture can claim enough area to reach the target.
            e.entities = new Entity[0];
            trailDown(2);
            e.capture();
            assertTrue(e.showReveal);
        }
        host.waitFor(() -> e.percentFixed && e.showStatsBackdrop);
        // The status bar was drawn with the capture that reached the target.
        assertEquals(100 - e.remaining * 100 / e.totalArea, e.percent);
        host.key(KeyEvent.KEYCODE_5);
        host.waitFor(() -> e.level == 2 && GameEngine.showGameScreen && !e.percentFixed);
        // The check on percent is made only after the next frame is drawn, once level 2 has reset
        // it to 0.
        host.waitFor(() -> !GameEngine.redrawFrame);
        assertEquals(0, e.percent);
        assertEquals(3, e.entities.length);
    }

    @Test
    public void enemyOnTheTrailCostsALife() {
        synchronized (e) {
            Entity bug = e.entities[0];
            bug.dx = 1;
            // The enemy moves right, one cell from the trail column, and the cursor sits on the
            // far side of that column in row 1.
            e.cursorCellX = bug.cellX + 2;
            e.cursorCellY = 1;
            trailDown(bug.cellX + 1);
        }
        host.waitFor(() -> e.waitingForFire);
        assertEquals(GameEngine.LIVES - 1, e.lives);
        assertTrue(e.burstActive);
        // Key 5 ends the wait after the lost life. Afterwards the trail cell is OPEN again and the
        // second player is inactive.
        host.key(KeyEvent.KEYCODE_5);
        host.waitFor(() -> !e.waitingForFire);
        synchronized (e) {
            assertEquals(-1, e.cursorDirty);
            assertEquals(GameEngine.OPEN, e.grid[e.entities[0].cellX + 1][5]);
            assertFalse(e.players[1].active);
        }
    }

    @Test
    public void landEnemyStaysOnLandAndCostsALifeAtTheCursor() {
        Entity m = new Entity();
        synchronized (e) {
            m.cellX = 0;
            m.cellY = -4;
            m.dx = 2;
            m.dy = 2;
            e.markers = new Entity[] {m};
            e.cursorCellX = e.cellCols - 1;
            e.cursorCellY = 20;
        }
        // The sleep gives the loop time to move the marker several steps from where it starts,
        // above the top border.
        Host.sleep(300);
        synchronized (e) {
            // It bounces off the open field back along the top border.
            assertTrue(m.cellY <= 0);
            assertFalse(e.waitingForFire);
            // On the right border strip, just above the cursor.
            m.cellX = (e.cursorCellX << 1) + 2;
            m.cellY = (e.cursorCellY << 1) - 6;
            m.dx = 0;
        }
        host.waitFor(() -> e.waitingForFire && e.drawMarkerSprites);
    }

    @Test
    public void cursorCannotTurnBackOntoItsTrail() {
        host.key(KeyEvent.KEYCODE_8);
        host.waitFor(() -> e.cursorCellY >= 3);
        host.key(KeyEvent.KEYCODE_2);
        // After moving with key 8, pressing key 2 leaves Keys.down set, and y keeps growing, so
        // the cursor goes on rather than reversing over its trail.
        assertTrue(Keys.down);
        int y = e.cursorCellY;
        host.waitFor(() -> e.cursorCellY > y);
    }
}
