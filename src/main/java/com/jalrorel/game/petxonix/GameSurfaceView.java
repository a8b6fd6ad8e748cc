package com.jalrorel.game.petxonix;

import android.content.Context;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Abstract base view that turns key and touch events into calls on the current GameCanvas2.
 * surfaceCreated and surfaceChanged are left to subclasses.
 */
public abstract class GameSurfaceView extends SurfaceView 
                                      implements SurfaceHolder.Callback {
    /**
     * The view's size, which GameTouchHandler takes as the screen's.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;

    /**
     * Paint instance for drawing.
     */
    protected Paint paint = new Paint();

    /**
     * Used for receiving surface events.
     */
    protected SurfaceHolder holder;

    /**
     * Native key mapping table.
     */
    private final int[][] keyMapTable;

    /**
     * Optional override table of {code, result} rows, replaced as a whole array. Volatile so every
     * dispatch reads the latest reference.
     */
    protected static volatile int[][] keyTable;

    // Key lookup and touch state.
    private int mappedKey = 0;
    private int lookupKey = 0;
    private int touchX, touchY;
    private int moveCount = 0;

    /**
     * Keyboard event variables.
     */
    int keyCode, keyAction;

    /**
     * Cleared by stop() and surfaceDestroyed(). Nothing in this class sets it to true.
     */
    public boolean running = false;

    static {
        keyTable = null;
    }

    /**
     * Default constructor.
     */
    public GameSurfaceView(Context context) {
        super(context);

        // Rows are {Android key code, engine code}. Digits, star and pound map to their character
        // codes, so KEYCODE_5 gives 53. The first matching row wins.
        keyMapTable = new int[][] {
            {KeyEvent.KEYCODE_0,           48},
            {KeyEvent.KEYCODE_1,           49},
            {KeyEvent.KEYCODE_2,           50},
            {KeyEvent.KEYCODE_3,           51},
            {KeyEvent.KEYCODE_4,           52},
            {KeyEvent.KEYCODE_5,           53},
            {KeyEvent.KEYCODE_6,           54},
            {KeyEvent.KEYCODE_7,           55},
            {KeyEvent.KEYCODE_8,           56},
            {KeyEvent.KEYCODE_9,           57},
            {KeyEvent.KEYCODE_STAR,        42},
            {KeyEvent.KEYCODE_POUND,       35},
            {KeyEvent.KEYCODE_DPAD_UP,     19},
            {KeyEvent.KEYCODE_DPAD_DOWN,   20},
            {KeyEvent.KEYCODE_DPAD_LEFT,   21},
            {KeyEvent.KEYCODE_DPAD_RIGHT,  22},
            {KeyEvent.KEYCODE_DPAD_CENTER, 23},
            {KeyEvent.KEYCODE_BACK,        GameAction.KEY_SOFT_RIGHT},
            {KeyEvent.KEYCODE_MENU,        GameAction.KEY_SOFT_LEFT},
            {KeyEvent.KEYCODE_A,           1048562},
            {KeyEvent.KEYCODE_B,           1048563},
            {KeyEvent.KEYCODE_X,           1048564},
            {KeyEvent.KEYCODE_Y,           1048565},
        };

        // Make the view focusable.
        setFocusable(true);
        // Make it focusable in touch mode.
        setFocusableInTouchMode(true);
        // Set up the holder for receiving surface events.
        holder = getHolder();
        // Directly add callback to this instance.
        holder.addCallback(this);
    }


    /**
     * Perform key conversion using the table set.
     */
    private final int translateKey(int keyCode)
    {
        // A result of 0 means "not handled", and the caller then passes the event to the system.
        mappedKey = 0;

        // Native key table.
        for (int i = 0; i < keyMapTable.length; i++) { 
            if (keyMapTable[i][0] == keyCode) {
                mappedKey = keyMapTable[i][1];
                break;
            }
        }
        // The override table is matched against the mapped code, or against the raw code when the
        // key is unmapped. Its result replaces the first stage. With no match, the first-stage
        // result stands.
        if (keyTable != null) {
            // The mapped key is looked up if one was found,
            // otherwise the raw key code is looked up directly.
            lookupKey = (mappedKey == 0) ? keyCode : mappedKey; 
            for (int i = 0; i < keyTable.length; i++) { 
                if (keyTable[i][0] == lookupKey) {
                    mappedKey = keyTable[i][1];
                    break;
                }
            }
        }

        return mappedKey;
    }

    /**
     * Clears the running flag.
     */
    public final void stop() {
        running = false;
    }

    public abstract void setCanvas(GameCanvas2 canvas);

    /**
     * Hardware keyboard/pad event handling.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        GameCanvas2 canvas = null;

        // Repeats are consumed, so a held key reaches the engine exactly once.
        if (event.getRepeatCount() > 0) {
            // This prevents the case repeat events are sent to the engine.
            return true;
        }

        keyCode = event.getKeyCode();
        keyAction = event.getAction();

        // Only a DOWN reaches keyPressed. A mapped UP is still consumed, so the system never sees
        // either half. This includes BACK and MENU while a canvas exists.
        if (keyAction == KeyEvent.ACTION_DOWN || 
            keyAction == KeyEvent.ACTION_UP) {
            canvas = AppCtrl.getCurrentCanvas();
            if (canvas != null) {
                int translated = translateKey(keyCode);
            
                if (translated != 0) {
                    if (keyAction == KeyEvent.ACTION_DOWN) {
                        canvas.keyPressed(translated);
                    }
                    // Sleep a little after each key event.
                    try {
                        Thread.sleep(30);
                    }   catch (Exception e) {
                    }

                    return true;
                }
            }
        }

        // Sleep a little after each key event.
        try {
            Thread.sleep(30);
        }   catch (Exception e) {
        }

        // Unmapped keys, and all keys when no canvas exists, go to normal view handling.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Touch panel event handling.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        GameCanvas2 canvas = null;
        boolean returnValue = false;

        int action = event.getAction();
        if (action == MotionEvent.ACTION_MOVE) {
            // Throttle long runs of move events.
            if (moveCount++ > 100) {
                SystemClock.sleep(60);
                return true;
            }
        }
        else {
            moveCount = 0;
        }
        
        // touchX/touchY are the last reported point. A move is forwarded only after it strays more
        // than 20 px on either axis, and then it becomes the new point. Example: down at
        // (100,100), move to (110,125) gives dy 25, so it is reported and the point becomes
        // (110,125).
        canvas = AppCtrl.getCurrentCanvas();
        if (canvas != null) {
            int x, y;

            switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchX = (int)event.getX();
                touchY = (int)event.getY();
                canvas.pointerPressed(touchX, touchY);
                returnValue = true;
                break;
            case MotionEvent.ACTION_UP:
                // The anchor is reset so the next move is measured from the next DOWN.
                touchX = touchY = 0;
                canvas.pointerReleased((int)event.getX(), (int)event.getY());                
                returnValue = true;
                break;
            case MotionEvent.ACTION_MOVE:
                x = (int)event.getX();
                y = (int)event.getY();

                if ((Math.abs(x - touchX) > 20) ||
                    (Math.abs(y - touchY) > 20)) {
                    touchX = x;
                    touchY = y;
                    // Only the y coordinate is passed on; drags are used for vertical scrolling.
                    canvas.pointerDragged(touchY);
                }
                SystemClock.sleep(50);
                returnValue = true;
                break;
            }

            // Sleep a little after each touch event.
            SystemClock.sleep(10);
        }
        else {
            SystemClock.sleep(60);

            return super.dispatchTouchEvent(event);
        }

        // Actions other than DOWN, UP and MOVE return false, even though a canvas exists.
        return returnValue;
    }

    /**
     * Clears the running flag when the surface is destroyed.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
    }
}
