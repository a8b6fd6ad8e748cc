/*
 * Checks sending a score by SMS, from the main menu and from the pause screen. The number is typed
 * on the character grid through Host.tapCell, and cell 12 submits it. Robolectric shadows grant
 * the permission, record permission requests and capture what SmsManager was asked to send. The
 * tests check which failed, sent or ask screen is showing after each step.
 */
package com.jalrorel.game.petxonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.telephony.SmsManager;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmsTest {
    private Host host;

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void smsFromTheMenuLeavesWithTheTypedNumber() {
        host = Host.atMenu();
        host.tap(60, host.rowY(GameEngine.MENU_SMS));
        host.tap(60, host.rowY(GameEngine.MENU_SMS));
        assertTrue(GameEngine.showMenuSmsAsk);
        // Two presses of key 5 pass the ask screen and bring up the character grid.
        host.keys(KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_5);
        assertTrue(host.engine.gridMenuActive);
        // Cells 0 and 1 type 1 and 2. Key 8 then moves the grid selection, and key 5 types 6 from
        // the cell it reaches, giving "126".
        host.tapCell(0);
        host.tapCell(1);
        host.keys(KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_5);
        assertEquals("126", host.engine.gridMenu.text.toString());
        host.tapCell(12);
        // Not granted: the game asks for it and the send fails; once allowed, Retry sends.
        host.waitFor(() -> GameEngine.showMenuSmsFailed);
        assertEquals(Manifest.permission.SEND_SMS,
                shadowOf(host.activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        // Key 5 retries from the failed screen and returns to the grid, where a second submit
        // sends with the permission now granted.
        host.key(KeyEvent.KEYCODE_5);
        host.tapCell(12);
        host.waitFor(() -> GameEngine.showMenuSmsSent);
        assertEquals("126", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams()
                .getDestinationAddress());
        host.key(KeyEvent.KEYCODE_5);
        assertFalse(GameEngine.showMenuSmsSent);
        assertTrue(GameEngine.showMainMenu);
    }

    @Test
    public void failedSendFromThePauseScreenRetries() {
        host = Host.atMenu();
        // The permission is granted before anything is sent, which is why no permission request is
        // recorded by the end.
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        host.key(KeyEvent.KEYCODE_5);
        host.waitFor(() -> GameEngine.showGameScreen);
        // During play, MENU pauses the game and key 0 opens the SMS screen from the pause screen.
        host.keys(KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_0);
        assertTrue(GameEngine.showPauseSms && GameEngine.showPauseSmsAsk);
        host.key(KeyEvent.KEYCODE_5);
        // No number typed: the send fails.
        host.tapCell(12);
        host.waitFor(() -> GameEngine.showPauseSmsFailed);
        assertTrue(host.engine.menuError);
        host.key(KeyEvent.KEYCODE_5);
        // Cell 8 types one digit, which is enough for the retry to be sent. Nothing has been
        // scored, so the text ends in "Score: 0".
        host.tapCell(8);
        host.tapCell(12);
        host.waitFor(() -> GameEngine.showPauseSmsSent);
        assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText()
                .endsWith("Score: 0"));
        // The right soft key closes SMS and returns to the pause screen.
        host.softRight();
        assertFalse(GameEngine.showPauseSms);
        assertTrue(host.engine.showPauseCanvas);
        assertNull(shadowOf(host.activity).getLastRequestedPermission());
    }

    @Test
    public void cheatKeysToggleTheCheat() {
        host = Host.atMenu();
        // Typing 1, 3, 7, 9 on the menu shows the cheat text, and typing the same keys again hides
        // it.
        host.keys(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_9);
        assertTrue(GameEngine.showCheatText);
        // Keys 8 then 5 open the hint screen while the cheat text is showing.
        host.keys(KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_5);
        assertTrue(GameEngine.showCheatHint);
        host.key(KeyEvent.KEYCODE_BACK);
        host.keys(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_9);
        assertFalse(GameEngine.showCheatText);
    }
}
