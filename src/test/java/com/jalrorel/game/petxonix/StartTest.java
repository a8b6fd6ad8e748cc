/*
 * Starts the game through Host.started, which waits until the engine stops being busy, and checks
 * that the splash and its footer are up by then. Key 5 then leaves the splash for the main menu,
 * with row 0 selected and seven rows listed.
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
public class StartTest {
    private Host host;

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void splashThenMenuOnKey() {
        host = Host.started();
        assertTrue(host.engine.showSplash);
        assertTrue(GameEngine.splashFooterReady);
        host.key(KeyEvent.KEYCODE_5);
        host.waitFor(() -> GameEngine.showMainMenu);
        assertFalse(host.engine.showSplash);
        assertEquals(0, GameEngine.selectedIndex);
        assertEquals(7, GameEngine.menuItems.length);
    }
}
