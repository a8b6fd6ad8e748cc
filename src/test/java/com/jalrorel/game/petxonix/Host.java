package com.jalrorel.game.petxonix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Starts SexXonix as the host would, gives its surface a size and plays keys and touches on its
 * view while the game's own loop runs.
 */
final class Host {
    final ActivityController<SexXonix> controller;
    final SexXonix activity;
    final GameEngine engine;

    Host(int width, int height) {
        controller = Robolectric.buildActivity(SexXonix.class).setup();
        activity = controller.get();
        engine = GameEngine.instance;
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(activity.view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
    }

    /** Starts and waits until the splash takes keys. */
    static Host started() {
        Host h = new Host(240, 320);
        h.waitFor(() -> !h.engine.busy);
        return h;
    }

    /** Starts and opens the main menu. */
    static Host atMenu() {
        Host h = started();
        h.key(KeyEvent.KEYCODE_5);
        h.waitFor(() -> GameEngine.showMainMenu);
        return h;
    }

    void key(int keyCode) {
        activity.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    void keys(int... keyCodes) {
        for (int k : keyCodes) {
            key(k);
        }
    }

    private void touch(int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        activity.view.dispatchTouchEvent(e);
        e.recycle();
    }

    void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Taps the bottom-left corner, the left soft key's zone. */
    void softLeft() {
        tap(2, 318);
    }

    /** Taps the bottom-right corner, the right soft key's zone. */
    void softRight() {
        tap(238, 318);
    }

    /** The y of the main menu's row i, as the menu lays it out on a 240x320 screen. */
    int rowY(int i) {
        int fh = GameEngine.font.getHeight();
        int first = 320 * 2 / 14 + engine.titleImage.getHeight() - 2 + 4 + 6;
        return first + i * (fh + fh / 2 + 4) + 4;
    }

    /** Taps cell i of the character grid on screen. */
    void tapCell(int i) {
        GridMenu m = engine.gridMenu;
        tap(m.x + (i % m.columns) * m.cellWidth + m.cellWidth / 2,
                m.y + (i / m.columns) * m.cellHeight + m.cellHeight / 2);
    }

    /** Presses at the first point, moves in steps to the second and releases there. */
    void swipe(int x0, int y0, int x1, int y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 4; i++) {
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
        }
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(10);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    void close() {
        controller.pause().stop().destroy();
        // Let the loop see that it stopped before the test's objects go.
        sleep(200);
    }
}
