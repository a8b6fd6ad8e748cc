/*
 * Hosts the game on a SurfaceView. surfaceChanged records the size, allocates an off-screen bitmap
 * with a Graphics over it, and starts the loop thread only if it is not already running. The loop
 * calls update and render on the callback given to setCanvas, copies the bitmap to the surface,
 * and sleeps so that each tick lasts about TICK_MS. setCanvas must run before surfaceChanged,
 * because surfaceChanged locks on the callback.
 */
package com.jalrorel.game.petxonix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * The game's surface: sizes the screen buffer and runs the update-draw loop on its own thread.
 */
final class MainView extends GameSurfaceView implements Runnable {
    static final int TICK_MS = 50;
    private UpdateDrawCallback callback;
    private Bitmap screen;
    private Thread thread;

    MainView(Context context) {
        super(context);
    }

    @Override
    public void setCanvas(GameCanvas2 canvas) {
        canvas.view = this;
        callback = (UpdateDrawCallback) canvas;
        AppCtrl.setCurrentCanvas(canvas);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Locking the callback stops the loop from rendering while the bitmap and the shared
        // Graphics are being replaced.
        synchronized (callback) {
            viewWidth = width;
            viewHeight = height;
            GameCanvas.screenWidth = width;
            GameCanvas.screenHeight = height;
            // One spare row: GameView rounds an odd height up.
            screen = Bitmap.createBitmap(width, height + 1, Bitmap.Config.ARGB_8888);
            GameCanvas.canvasGraphics = new Graphics(new Canvas(screen));
        }
        if (!running) {
            running = true;
            thread = new Thread(this, "game-loop");
            thread.start();
        }
    }

    @Override
    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            synchronized (callback) {
                callback.update();
                callback.render(GameCanvas.canvasGraphics);
            }
            Canvas c = holder.lockCanvas();
            if (c != null) {
                c.drawBitmap(screen, 0, 0, null);
                holder.unlockCanvasAndPost(c);
            }
            try {
                // A tick that takes 30 ms sleeps for 20 ms. A tick of 48 ms or more still sleeps
                // for 5 ms.
                Thread.sleep(Math.max(5, TICK_MS - (System.currentTimeMillis() - start)));
            } catch (InterruptedException e) {
                // An interrupt ends the loop thread.
                return;
            }
        }
    }

    /**
     * The last frame drawn.
     */
    Bitmap getScreen() {
        return screen;
    }
}
