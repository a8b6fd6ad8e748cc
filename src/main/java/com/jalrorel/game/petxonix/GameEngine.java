/*
 * Runs the game as a state machine driven by update, keyPressed and render, which are synchronized
 * on the engine and share its fields with GameView, which draws from them. While busy is set, each
 * update runs one step of load, or startLevel once levelPending is set, and keys are dropped until
 * busy clears. keyPressed hands each code to the handler of the first screen flag that is set, and
 * clearScreens resets those flags whenever one screen replaces another. In play, each tick moves
 * the cursor one cell over a byte grid, and reaching land with a trail calls capture, which floods
 * from the enemies, turns the rest into land and records its outline as a Track.
 */
package com.jalrorel.game.petxonix;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Random;
import java.util.Vector;

/**
 * The engine: loading, the screens' states, the keys and the rules of the game. GameView draws
 * from its fields.
 */
public final class GameEngine extends GameTouchHandler implements UpdateDrawCallback {
    /**
     * Cell states of grid. REACHED and CLAIMED exist only inside capture, which turns them back
     * into OPEN and LAND before it returns, so everywhere else a cell is OPEN, LAND or TRAIL.
     */
    static final byte OPEN = 0, LAND = 1, TRAIL = 2, REACHED = 3, CLAIMED = 4;
    static final int LEVELS = 4;
    static final int LIVES = 3;
    /**
     * Integer division, so a TICK_MS that does not divide 1000 rounds the rate down; the timers
     * below count seconds as multiples of this.
     */
    static final int TICKS_PER_SECOND = 1000 / MainView.TICK_MS;
    /**
     * Positions in menuItems, which is split from the menuItems text, so that text must list its
     * entries in this order; chooseMenuItem's default case handles MENU_EXIT and any later index.
     */
    static final int MENU_NEW = 0, MENU_CONTINUE = 1, MENU_SCORES = 2, MENU_HELP = 3,
            MENU_ABOUT = 4, MENU_SMS = 5, MENU_EXIT = 6;
    /**
     * Characters offered by the name-entry grid, which resultKey opens with 8 columns and up to 10
     * characters.
     */
    static final String NAME_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /** Typed on the main menu, it toggles the cheat. */
    static final String CHEAT_KEYS = "1379";

    /**
     * Set by each constructor; clearScreens works on this instance, so an engine must exist before
     * it is called.
     */
    public static GameEngine instance;
    public static BitmapFont font, smallFont;
    public static int fontMode = 0;
    public static int smallFontSpacing = 0;

    // Screens, in the order GameView's paintScreen tests them.
    public static boolean showPauseSms, showPauseSmsAsk, showPauseSmsFailed, showPauseSmsSent;
    public static boolean showScoreSms, showScoreSmsAsk, showScoreSmsFailed, showScoreSmsSent;
    public static boolean showMainMenu, menuReady, showMenuDialog, showMenuSmsAsk,
            showMenuSmsFailed, showMenuSmsSent, showConfirmDialog, showSmsNumberNote,
            showScoreTable, showAbout, showHelp;
    public static boolean showLoading, showGameScreen;
    public static boolean showSplashFooter, splashFooterReady, showCheatText, showCheatHint;
    public static boolean showLoseDialog, showEndOverlay, hideFooter;
    /**
     * render paints only while repaintNeeded is set or the game screen is up, and clears
     * repaintNeeded when it does.
     */
    public static boolean bannerDirty = true, redrawFrame, offscreenDirty, repaintNeeded;
    public static boolean continueEnabled;
    public static int selectedIndex;
    /**
     * Set to 12 when a capture reaches the target and lowered every second tick during the reveal,
     * so the reveal lasts about 24 ticks.
     */
    public static int waveHeight;
    public static String[] menuItems;
    public static Vector splashFooterLines, confirmLines, menuDialogLines, loseLines, winLines,
            pauseItems, menuSmsAskLines, smsFailedLines, smsSentLines, pauseSmsAskLines,
            scoreSmsAskLines;
    public static String pauseHint, statusLabelLevel, statusLabelBonus;
    public static FontImage overlayImage;
    public static int overlayX, overlayY;
    /**
     * markerColorIndex steps through these once every four ticks.
     */
    public static int[] markerColors = {0xff2020, 0xffff40};

    /**
     * Starts true so that update runs the load steps first; keyPressed ignores every key until the
     * last step clears it.
     */
    public boolean busy = true;
    public boolean showSplash = true;
    public boolean showResultScreen, showPauseCanvas, gridMenuActive;
    public boolean showNameEntry, showWinDialog, showTitleImage, menuBusy, menuError;
    public boolean showPauseMenu, pauseConfirm, pauseDone;
    public GridMenu gridMenu;
    public Texts texts;
    public ScoreTable scoreTable;
    public Vector smsNumberNoteLines;
    public String okText, backText, continueText, failText, retryText, loadingText, pressText,
            nameHint, pausedText, cheatHint, footerText, statsTitle, timeBonusLabel, levelLabel,
            pointsLabel, stageLabel, totalLabel, suffixText;
    public FontImage splashImage, titleImage, sideImage, nameImage, backgroundImage, banner;
    public FontImage topImage, leftImage, rightImage, bottomImage;

    // The level.
    public int fieldX, fieldY, fieldWidth, fieldHeight, fieldRightX, fieldInnerY, fieldBottom,
            sidebarWidth, mapOffsetX, mapOffsetY, cellCols, cellRows;
    public FontImage screenFrame, trailImage, trailBackdrop;
    public Graphics offscreen;
    public Track[] tracks = new Track[0];
    public SegmentList trail;
    public int cursorCellX, cursorCellY, cursorLastX, cursorLastY;
    /**
     * -1 while no trail is being drawn. moveCursor sets it to 0 when the cursor leaves land for an
     * open cell, and capture and respawn put it back.
     */
    public int cursorDirty = -1;
    public boolean showCursorShadow, showTrailCursor = true, showTrails = true;
    public Sprite burst, cursorShadow, bonusSprite;
    public boolean burstActive, waitingForFire;
    public int burstPalette;
    public Entity[] entities = new Entity[0];
    public Entity[] markers = new Entity[0];
    public boolean hasMarkers, markersFinished, drawMarkerSprites, markerFast;
    public int markerColorIndex, markerPalette = 2;
    public Player[] players = new Player[0];
    public boolean showPlayer0, showPlayer1, player0Fast, player1Fast;
    public int player0Palette = 1, player1Palette = 1;
    public boolean showBonus;
    public int bonusX, bonusY, bonusCount;
    /**
     * remaining counts the open interior cells still left and totalArea the interior count at the
     * level's start; capture compares the two against targetPercent.
     */
    public int level, stage, targetPercent, points, percent, remaining, totalArea;
    public int phaseTimer, timeBonus, frameCount;
    public boolean percentFixed, showStatsBackdrop, showReveal, statusDirty;

    GameView gameView;
    /**
     * Indexed [x][y], cellCols by cellRows, each cell two pixels square; startLevel makes the
     * outer ring LAND and leaves the rest OPEN.
     */
    byte[][] grid;
    int lives;
    boolean cheat, won;
    /**
     * ticks counts every update. bonusTicks counts up towards the next bonus while none shows, and
     * down its remaining life while one does.
     */
    private int ticks, loadStep, levelTicks, bonusCellX, bonusCellY, bonusTicks;
    /**
     * The land cell the current trail started from; respawn puts the cursor back there.
     */
    private int trailStartX, trailStartY;
    private boolean levelPending;
    /**
     * Counts down the ticks before the Activity finishes; while it is above 0, keyPressed ignores
     * keys.
     */
    private int exitTicks;
    /**
     * Digit characters typed on the main menu; cleared by openMenu and after each cheat toggle.
     */
    private String typed = "";

    public GameEngine() {
        instance = this;
        // A new engine starts from the splash, whatever an earlier one left in the statics.
        clearScreens();
        // clearScreens has just cleared showSplash, so it is set again here.
        showSplash = true;
        continueEnabled = showCheatText = showCheatHint = splashFooterReady = false;
        selectedIndex = 0;
    }

    /**
     * Hides every screen, both the static flags and those of the current instance, and marks the
     * banner and the screen for redraw. continueEnabled, the cheat texts and the splash footer are
     * left as they are, so callers set those themselves.
     */
    private static void clearScreens() {
        GameEngine e = instance;
        showPauseSms = showPauseSmsAsk = showPauseSmsFailed = showPauseSmsSent = false;
        showScoreSms = showScoreSmsAsk = showScoreSmsFailed = showScoreSmsSent = false;
        showMainMenu = showMenuDialog = false;
        showMenuSmsAsk = showMenuSmsFailed = showMenuSmsSent = false;
        showConfirmDialog = showSmsNumberNote = showScoreTable = showAbout = showHelp = false;
        showLoading = showGameScreen = showLoseDialog = showEndOverlay = false;
        e.showSplash = e.showResultScreen = e.showPauseCanvas = e.gridMenuActive = false;
        e.showNameEntry = e.showWinDialog = e.showTitleImage = e.menuBusy = e.menuError = false;
        e.showPauseMenu = e.pauseConfirm = e.pauseDone = false;
        bannerDirty = true;
        repaintNeeded = true;
    }

    /**
     * A dialog is up over the main menu's list.
     */
    static boolean dialogShown() {
        return showMenuDialog || showMenuSmsAsk || showMenuSmsFailed || showMenuSmsSent
                || showConfirmDialog || showSmsNumberNote;
    }

    /**
     * Runs one step per call: the post-increment makes the first call step 0, then 1, then the
     * default step, which clears busy so no later call comes. Each step takes a tick of its own,
     * so render can run between steps. A ResourceException from any step is caught in update.
     */
    private void load() throws ResourceException {
        switch (loadStep++) {
        case 0:
            gameView = new GameView(this);
            splashImage = ResourceLoader.loadImage("/splash");
            break;
        case 1:
            texts = new Texts();
            font = BitmapFont.loadFont("/font", 1);
            smallFont = BitmapFont.loadFont("/small", 1);
            titleImage = FontImage.load("/title.png");
            sideImage = ResourceLoader.loadImage("/side");
            nameImage = FontImage.load("/name.png");
            overlayImage = ResourceLoader.loadImage("/pause");
            Keys.playerSprite = new Sprite(FontImage.load("/cursor.png"), 5, 5);
            Keys.borderX = Keys.borderY = 2;
            cursorShadow = new Sprite(FontImage.load("/shadow.png"), 9, 9);
            burst = new Sprite(FontImage.load("/burst.png"), 11, 11);
            bonusSprite = new Sprite(FontImage.load("/bonus.png"), 7, 7);
            // High scores persist in the private shared preferences file named scores.
            scoreTable = new ScoreTable(SexXonix.instance.getSharedPreferences("scores",
                    Context.MODE_PRIVATE));
            break;
        default:
            okText = texts.getText("okText");
            backText = texts.getText("backText");
            continueText = texts.getText("continueText");
            failText = texts.getText("failText");
            retryText = texts.getText("retryText");
            loadingText = texts.getText("loadingText");
            pressText = texts.getText("pressText");
            nameHint = texts.getText("nameHint");
            pausedText = texts.getText("pausedText");
            cheatHint = texts.getText("cheatHint");
            statsTitle = texts.getText("statsTitle");
            timeBonusLabel = texts.getText("timeBonusLabel");
            levelLabel = texts.getText("levelLabel");
            pointsLabel = texts.getText("pointsLabel");
            stageLabel = texts.getText("stageLabel");
            totalLabel = texts.getText("totalLabel");
            suffixText = texts.getText("suffixText");
            pauseHint = texts.getText("pauseHint");
            statusLabelLevel = texts.getText("statusLabelLevel");
            statusLabelBonus = texts.getText("statusLabelBonus");
            // Split on line breaks, one entry per line, in the order of the MENU_ constants.
            menuItems = texts.getText("menuItems").split("\n");
            splashFooterLines = texts.lines("splashFooterLines");
            confirmLines = texts.lines("confirmLines");
            menuDialogLines = texts.lines("menuDialogLines");
            loseLines = texts.lines("loseLines");
            winLines = texts.lines("winLines");
            pauseItems = texts.lines("pauseItems");
            menuSmsAskLines = texts.lines("menuSmsAskLines");
            smsFailedLines = texts.lines("smsFailedLines");
            smsSentLines = texts.lines("smsSentLines");
            pauseSmsAskLines = texts.lines("pauseSmsAskLines");
            scoreSmsAskLines = texts.lines("scoreSmsAskLines");
            smsNumberNoteLines = texts.lines("smsNumberNoteLines");
            // GameView loads its own texts only once every text field above is filled; busy is
            // cleared last, so keys arrive only after all of it.
            gameView.loadTexts();
            splashFooterReady = true;
            showSplashFooter = true;
            busy = false;
        }
    }

    /**
     * Synchronized with keyPressed and render, so a tick never runs while a key or a frame is
     * being handled on the shared fields.
     */
    public synchronized void update() {
        ticks++;
        // Every 10 ticks hideFooter flips. showSplashFooter stays true until splashFooterReady is
        // set; after that it flips too, since with ready set true gives false and false gives
        // true.
        if (ticks % 10 == 0) {
            repaintNeeded = true;
            showSplashFooter = !showSplashFooter || !splashFooterReady;
            hideFooter = !hideFooter;
        }
        // During loading, a pending level takes precedence over the load steps. A failed resource
        // ends the busy state with menuError set, and the return keeps the rest of the tick from
        // running.
        if (busy) {
            repaintNeeded = true;
            try {
                if (levelPending) {
                    startLevel();
                } else {
                    load();
                }
            } catch (ResourceException e) {
                busy = false;
                menuError = true;
            }
            return;
        }
        // paused comes from GameTouchHandler. A running game not at game over drops to the pause
        // screen; pause clears showGameScreen, so later paused ticks do nothing.
        if (paused) {
            if (showGameScreen && !showEndOverlay) {
                pause();
            }
            return;
        }
        // The tick after pauseDone is set opens the main menu, whose clearScreens resets
        // pauseDone.
        if (pauseDone) {
            openMenu();
        }
        // The SMS goes out on a tick after gridDone has put up the busy result screen, not inside
        // the key handler.
        if (sendPending) {
            sendSms();
        }
        // Only the tick that brings the count to exactly 0 finishes; with TICKS_PER_SECOND / 2
        // set, that comes half a second after the exit is confirmed.
        if (exitTicks > 0 && --exitTicks == 0) {
            SexXonix.instance.finish();
        }
        if (showGameScreen) {
            gameTick();
        }
    }

    /**
     * Does nothing until load step 0 has made gameView. The game screen repaints every frame,
     * other screens only when repaintNeeded is set.
     */
    public synchronized void render(Graphics g) {
        if (gameView == null || !(repaintNeeded || showGameScreen)) {
            return;
        }
        repaintNeeded = false;
        gameView.paintScreen(g);
    }

    // ---------------------------------------------------------------- keys

    static boolean isFire(int code) {
        // Fire has two engine codes plus the left soft key; dirX and dirY below map two codes to
        // each direction and return -1, 0 or 1.
        return code == 53 || code == 23 || code == GameAction.KEY_SOFT_LEFT;
    }

    static int dirX(int code) {
        return code == 52 || code == 21 ? -1 : code == 54 || code == 22 ? 1 : 0;
    }

    static int dirY(int code) {
        return code == 50 || code == 19 ? -1 : code == 56 || code == 20 ? 1 : 0;
    }

    /**
     * The first set flag in this chain gets the key, so a screen tested earlier hides those after
     * it: SMS dialogs come before the result screen, which comes before the pause screen, and so
     * on down to the game. Every key marks a repaint, even one that busy then drops.
     */
    public synchronized void keyPressed(int code) {
        repaintNeeded = true;
        if (busy) {
            return;
        }
        boolean fire = isFire(code);
        boolean back = code == GameAction.KEY_SOFT_RIGHT;
        // Any key leaves the splash; during the exit countdown every key is ignored.
        if (showSplash || exitTicks > 0) {
            if (showSplash) {
                openMenu();
            }
        } else if (showPauseSms || showScoreSms) {
            smsDialogKey(fire, back);
        } else if (showResultScreen) {
            resultKey(fire, back);
        } else if (showPauseCanvas) {
            pauseKey(code, fire, back);
        } else if (gridMenuActive) {
            if (gridMenu.keyPressed(code)) {
                gridDone();
            }
        } else if (showMainMenu) {
            menuKey(code, fire, back);
        } else if (showGameScreen) {
            gameKey(code, fire, back);
        }
    }

    /**
     * Resets the selection to the first entry and drops any half-typed cheat digits.
     */
    void openMenu() {
        clearScreens();
        showMainMenu = true;
        menuReady = true;
        selectedIndex = 0;
        typed = "";
    }

    /**
     * Dialogs over the list take keys first, then the score table, help and about; only with none
     * of them up does the list itself get the key.
     */
    private void menuKey(int code, boolean fire, boolean back) {
        if (showMenuDialog) {
            if (fire) {
                newGame();
            } else if (back) {
                showMenuDialog = false;
                bannerDirty = true;
            }
        } else if (showConfirmDialog) {
            if (fire) {
                // The title shows while the Activity closes.
                clearScreens();
                showResultScreen = showTitleImage = true;
                exitTicks = TICKS_PER_SECOND / 2;
            } else if (back) {
                showConfirmDialog = false;
                bannerDirty = true;
            }
        } else if (showMenuSmsAsk || showMenuSmsFailed || showMenuSmsSent || showSmsNumberNote) {
            smsDialogKey(fire, back);
        } else if (showScoreTable) {
            if (fire || back) {
                showScoreTable = showCheatHint = false;
            }
        } else if (showAbout || showHelp) {
            // Up and down scroll help and about; scrollOffset never goes below 0 and grows only
            // while GameView reports hasMoreItems.
            int dy = dirY(code);
            if (back) {
                showAbout = showHelp = false;
            } else if (dy < 0 && GameView.scrollOffset > 0) {
                GameView.scrollOffset--;
            } else if (dy > 0 && GameView.hasMoreItems) {
                GameView.scrollOffset++;
            }
        } else {
            int dy = dirY(code);
            int n = menuItems.length;
            if (dy != 0) {
                // Adding n keeps the sum non-negative before %, so going up from entry 0 of 7
                // gives (0 - 1 + 7) % 7 = 6. A disabled Continue is stepped over once more in the
                // same direction: down from 0 lands on 1 and moves to 2, up from 2 lands on 1 and
                // moves to 0.
                selectedIndex = (selectedIndex + dy + n) % n;
                if (selectedIndex == MENU_CONTINUE && !continueEnabled) {
                    selectedIndex += dy;
                }
            } else if (fire) {
                chooseMenuItem(selectedIndex);
            } else if (back) {
                showConfirmDialog = true;
            } else if (code >= 48 && code <= 57) {
                typed += (char) code;
                if (typed.endsWith(CHEAT_KEYS)) {
                    cheat = !cheat;
                    showCheatText = cheat;
                    typed = "";
                }
            }
        }
    }

    /**
     * New Game while a game can be continued asks first through menuDialog, whose fire then calls
     * newGame from menuKey. Scores shows the cheat hint only while the cheat is on, and help and
     * about start scrolled to the top.
     */
    private void chooseMenuItem(int item) {
        switch (item) {
        case MENU_NEW:
            if (continueEnabled) {
                showMenuDialog = true;
            } else {
                newGame();
            }
            break;
        case MENU_CONTINUE:
            resume();
            break;
        case MENU_SCORES:
            showScoreTable = true;
            showCheatHint = cheat;
            break;
        case MENU_HELP:
        case MENU_ABOUT:
            showHelp = item == MENU_HELP;
            showAbout = item == MENU_ABOUT;
            GameView.scrollOffset = 0;
            GameView.hasMoreItems = false;
            break;
        case MENU_SMS:
            smsAsk(1);
            break;
        default:
            showConfirmDialog = true;
        }
        bannerDirty = true;
    }

    /**
     * Only fire or back act. The win dialog leads to the score check, the name prompt opens the
     * name grid, fire on the lose dialog offers the SMS of family 3, and otherwise the menu opens,
     * except while an SMS is being sent (menuBusy).
     */
    private void resultKey(boolean fire, boolean back) {
        if (!fire && !back) {
            return;
        }
        if (showWinDialog) {
            showWinDialog = false;
            scorePath();
        } else if (showNameEntry) {
            showResultScreen = showNameEntry = false;
            showGrid(nameHint, NAME_CHARS, 8, 10);
        } else if (showLoseDialog && fire) {
            smsAsk(3);
        } else if (!menuBusy) {
            openMenu();
        }
    }

    private void showGrid(String title, String chars, int columns, int maxLength) {
        gridMenu = new GridMenu(title, chars, columns, maxLength);
        gridMenuActive = true;
    }

    /**
     * The one grid serves both the high-score name and the SMS number; a non-zero smsFamily means
     * it held a number.
     */
    private void gridDone() {
        String text = gridMenu.text.toString();
        gridMenuActive = false;
        if (smsFamily != 0) {
            smsNumber = text;
            // requestPermissions returns at once. The send still goes ahead on the next tick, and
            // sendSms tests the permission again, so without it the failed dialog shows.
            if (!smsAllowed()) {
                // Keys come on the UI thread; until the player allows it, the send fails.
                SexXonix.instance.requestPermissions(new String[] {Manifest.permission.SEND_SMS}, 0);
            }
            sendPending = true;
            showResultScreen = menuBusy = true;
            // Family 2 keeps the pause screen under the SMS dialogs.
            if (smsFamily == 2) {
                showPauseCanvas = true;
            }
            return;
        }
        // The name is saved with the score before the menu and the table open.
        scoreTable.insert(text, score());
        openMenu();
        // The table draws the menu's banner as it stands, so the menu builds it first.
        gameView.paintScreen(canvasGraphics);
        showScoreTable = true;
    }

    // ---------------------------------------------------------------- SMS

    /** Where the SMS dialogs start. 1: the main menu, 2: the pause screen, 3: the lose dialog. */
    int smsFamily;
    /**
     * The last number typed. smsAsk clears it, and smsNumberGrid puts it back into the grid so a
     * retry edits it.
     */
    String smsNumber = "";
    /**
     * Set by gridDone and cleared by sendSms on the next tick.
     */
    private boolean sendPending;

    /**
     * Shows dialog 'A' (ask), 'B' (failed, retry) or 'C' (sent) of the current family, or none.
     */
    private void smsShow(char which) {
        // Every dialog flag of all three families is cleared first, so afterwards at most one
        // shows, and which 0 hides them all. A family other than 1 and 2 uses the score set of
        // flags.
        showMenuSmsAsk = showMenuSmsFailed = showMenuSmsSent = showSmsNumberNote = false;
        showPauseSmsAsk = showPauseSmsFailed = showPauseSmsSent = false;
        showScoreSmsAsk = showScoreSmsFailed = showScoreSmsSent = false;
        // showPauseSms and showScoreSms are the flags keyPressed tests before any other screen, so
        // while one is set every key goes to smsDialogKey.
        showPauseSms = smsFamily == 2 && which != 0;
        showScoreSms = smsFamily == 3 && which != 0;
        if (smsFamily == 1) {
            showMenuSmsAsk = which == 'A';
            showMenuSmsFailed = which == 'B';
            showMenuSmsSent = which == 'C';
        } else if (smsFamily == 2) {
            showPauseSmsAsk = which == 'A';
            showPauseSmsFailed = which == 'B';
            showPauseSmsSent = which == 'C';
        } else {
            showScoreSmsAsk = which == 'A';
            showScoreSmsFailed = which == 'B';
            showScoreSmsSent = which == 'C';
        }
        bannerDirty = true;
    }

    /**
     * Starts a family at its ask dialog with an empty number.
     */
    void smsAsk(int family) {
        smsFamily = family;
        smsNumber = "";
        smsShow('A');
    }

    /**
     * Fire on an ask dialog opens the number grid, except that family 1 shows the number note
     * first. Fire on the note or on a failed dialog opens the grid again. Any other fire or back,
     * such as on the sent dialog or back on an ask, closes the family: family 2 returns to the
     * pause screen, family 3 to the menu, and family 1 stays on the menu list.
     */
    private void smsDialogKey(boolean fire, boolean back) {
        if (fire && (showMenuSmsAsk || showPauseSmsAsk || showScoreSmsAsk)) {
            if (smsFamily == 1) {
                smsShow((char) 0);
                showSmsNumberNote = true;
            } else {
                smsNumberGrid();
            }
        } else if (fire && (showSmsNumberNote || showMenuSmsFailed || showPauseSmsFailed
                || showScoreSmsFailed)) {
            smsNumberGrid();
        } else if (fire || back) {
            int family = smsFamily;
            smsFamily = 0;
            smsShow((char) 0);
            if (family == 2) {
                showPauseCanvas = true;
            } else if (family == 3) {
                openMenu();
            }
        }
    }

    /**
     * Hides the dialog and the screens beneath it. The grid offers digits and a plus sign in 4
     * columns, up to 15 characters, filled in with the previous number.
     */
    private void smsNumberGrid() {
        smsShow((char) 0);
        showPauseCanvas = showResultScreen = false;
        showGrid(texts.getText("numberHint"), "1234567890+", 4, 15);
        gridMenu.text.append(smsNumber);
    }

    /** From Android 6 on, SEND_SMS is granted only when the game asks for it while it runs. */
    private static boolean smsAllowed() {
        // Below API level 23 the permission is granted at install time.
        return Build.VERSION.SDK_INT < 23 || SexXonix.instance.checkSelfPermission(
                Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Families 2 and 3 append the score to the text. The && chain stops at the first false result,
     * so without the permission nothing is attempted, and any failure shows the failed dialog 'B'
     * with menuError set.
     */
    private void sendSms() {
        sendPending = false;
        String text = texts.getText("smsText");
        if (smsFamily != 1) {
            text += " " + statusLabelBonus + ": " + score();
        }
        boolean sent = smsAllowed() && SmsUtil.isSmsSupported() && SmsUtil.sendSms(smsNumber, text);
        showResultScreen = menuBusy = false;
        menuError = !sent;
        smsShow(sent ? 'C' : 'B');
    }

    // ---------------------------------------------------------------- game flow

    int score() {
        // points counts claimed cells and level bonuses; bonusCount adds 500 per bonus taken.
        return points + bonusCount;
    }

    /**
     * A new Random for each game gives a new layout of enemies and bonuses. The level itself is
     * built by startLevel on a later tick.
     */
    void newGame() {
        RandomUtil.random = new Random();
        points = bonusCount = 0;
        lives = LIVES;
        level = 1;
        won = false;
        continueEnabled = false;
        loadLevel();
    }

    /**
     * busy makes keys wait, and levelPending makes the next update call startLevel instead of a
     * load step.
     */
    private void loadLevel() {
        clearScreens();
        showLoading = true;
        busy = true;
        levelPending = true;
    }

    /**
     * Lays the field out on the screen, loads the level's picture and places the cursor, the
     * enemies and the spare lives.
     */
    private void startLevel() throws ResourceException {
        levelPending = false;
        int w = screenWidth, h = screenHeight;
        // The status bar below the field is one font height plus 6 pixels.
        fieldBottom = font.getHeight() + 6;
        fieldX = 2;
        // & ~1 clears the low bit so the width splits evenly into two-pixel cells: a leftover of
        // 231 becomes 230, which gives 115 columns.
        fieldWidth = (w - fieldX - 2 * GameView.borderWidth - 2) & ~1;
        // The sidebar gets whatever pixels the field and its borders leave.
        sidebarWidth = w - fieldX - fieldWidth - 2 * GameView.borderWidth;
        fieldRightX = fieldX + GameView.borderWidth;
        // The top margin holds the overlay image with 4 pixels to spare, or is 12 pixels without
        // one.
        int top = overlayImage == null ? 12 : overlayImage.getHeight() + 4;
        fieldHeight = (h - fieldBottom - 2 * GameView.borderWidth - top) & ~1;
        // The field's bottom sits fieldBottom plus a border above the screen's bottom; fieldY is
        // the outer edge of its border.
        fieldInnerY = h - fieldBottom - GameView.borderWidth - fieldHeight;
        fieldY = fieldInnerY - GameView.borderWidth;
        mapOffsetX = fieldRightX;
        mapOffsetY = fieldInnerY;
        cellCols = fieldWidth / 2;
        cellRows = fieldHeight / 2;
        overlayX = fieldX;
        overlayY = 2;

        // A black backdrop with the level picture drawn over it when loadImage returned one;
        // trailImage below is filled with a plain colour.
        trailBackdrop = FontImage.create(fieldWidth, fieldHeight);
        Graphics g = trailBackdrop.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, fieldWidth, fieldHeight);
        FontImage picture = ResourceLoader.loadImage("/level" + level);
        if (picture != null) {
            g.drawImage(picture, fieldWidth / 2, fieldHeight / 2, 3);
        }
        trailImage = FontImage.create(fieldWidth, fieldHeight);
        g = trailImage.getGraphics();
        g.setColor(0x203a70);
        g.fillRect(0, 0, fieldWidth, fieldHeight);
        screenFrame = FontImage.create(fieldWidth, fieldHeight);
        offscreen = screenFrame.getGraphics();

        // New byte arrays are all 0, which is OPEN, so only the outer ring needs setting to LAND.
        grid = new byte[cellCols][cellRows];
        for (int x = 0; x < cellCols; x++) {
            grid[x][0] = grid[x][cellRows - 1] = LAND;
        }
        for (int y = 0; y < cellRows; y++) {
            grid[0][y] = grid[cellCols - 1][y] = LAND;
        }
        // Counts the interior only: with 115 by 80 cells, 113 * 78 = 8814.
        totalArea = remaining = (cellCols - 2) * (cellRows - 2);
        tracks = new Track[0];
        trail = null;
        cursorDirty = -1;
        // The cursor starts in the middle of the top ring row, on land, standing still.
        cursorCellX = cellCols / 2;
        cursorCellY = 0;
        Keys.set(0, 0);
        Sprite enemy = new Sprite(FontImage.load("/enemy.png"), 6, 6);
        // Level n has n + 1 sea enemies, each starting at cellX 2 or more and cellY cellRows / 3
        // or more. nextNonNegative(2) * 2 - 1 maps 0 and 1 to -1 and 1 for each direction.
        entities = new Entity[level + 1];
        for (int i = 0; i < entities.length; i++) {
            Entity e = entities[i] = new Entity();
            e.sprite = enemy;
            e.offsetX = e.offsetY = -2;
            e.cellX = 2 + RandomUtil.nextNonNegative(cellCols - 4);
            e.cellY = cellRows / 3 + RandomUtil.nextNonNegative(cellRows / 2);
            e.dx = RandomUtil.nextNonNegative(2) * 2 - 1;
            e.dy = RandomUtil.nextNonNegative(2) * 2 - 1;
        }
        // Markers appear from level 3, level - 2 of them. Their coordinates are pixels, not cells:
        // an even x on the field and a y two pixels below the field, in the border strip, heading
        // up and right by 2.
        hasMarkers = level >= 3;
        markers = new Entity[hasMarkers ? level - 2 : 0];
        for (int i = 0; i < markers.length; i++) {
            Entity m = markers[i] = new Entity();
            m.cellX = RandomUtil.nextNonNegative(fieldWidth / 2) * 2;
            m.cellY = fieldHeight + 2;
            m.dx = 2;
            m.dy = -2;
        }
        Sprite life = new Sprite(FontImage.load("/life.png"), 7, 7);
        // Spare-life icons: LIVES - 1 of them, with the first lives - 1 active. Their cellY lies
        // above the field's first row: with mapOffsetY 40 it is (2 - 40) >> 1 = -19.
        players = new Player[LIVES - 1];
        for (int i = 0; i < players.length; i++) {
            Player p = players[i] = new Player();
            p.sprite = life;
            p.active = i < lives - 1;
            p.cellX = cellCols - 5 * (i + 1);
            p.cellY = (2 - mapOffsetY) >> 1;
        }
        stage = level;
        targetPercent = 75;
        phaseTimer = levelTicks = 0;
        percent = 0;
        percentFixed = showStatsBackdrop = showReveal = false;
        burstActive = waitingForFire = drawMarkerSprites = markersFinished = false;
        showPlayer0 = showPlayer1 = showBonus = showCursorShadow = false;
        bonusTicks = 0;
        // resume shows the game screen; busy is cleared only after it, so no key reaches a
        // half-built level.
        resume();
        busy = false;
    }

    /**
     * Setting continueEnabled lets the main menu's Continue return to this game.
     */
    private void pause() {
        clearScreens();
        showPauseCanvas = true;
        continueEnabled = true;
    }

    /**
     * The three dirty flags make the whole frame, the offscreen field and the status bar draw
     * again.
     */
    void resume() {
        clearScreens();
        showGameScreen = true;
        redrawFrame = offscreenDirty = statusDirty = true;
    }

    /**
     * On the pause menu, fire only sets pauseConfirm and back closes it. Otherwise back resumes
     * the game, fire opens the pause menu and code 48 starts the SMS of family 2.
     */
    private void pauseKey(int code, boolean fire, boolean back) {
        if (showPauseMenu) {
            if (fire) {
                pauseConfirm = true;
            } else if (back) {
                showPauseMenu = false;
            }
        } else if (back) {
            resume();
        } else if (fire) {
            showPauseMenu = true;
        } else if (code == 48) {
            smsAsk(2);
        }
    }

    /**
     * The first matching state takes the key: game over, the stats screen, the reveal (keys
     * ignored), the wait after a lost life, then pause, stopping and steering.
     */
    private void gameKey(int code, boolean fire, boolean back) {
        if (showEndOverlay) {
            if (fire || back) {
                // During game over phaseTimer otherwise rises once a second; a key jumps it
                // straight to 3.
                phaseTimer = 3;
            }
        } else if (percentFixed) {
            // The stats screen pays timeBonus plus 5000 per level: on level 2 with a timeBonus of
            // 300 that is 10300. busy and levelPending are set directly rather than through
            // loadLevel, so the screen flags stay and the footer shows the loading text while the
            // next level builds.
            if (fire && showStatsBackdrop) {
                points += timeBonus + level * 5000;
                if (level == LEVELS) {
                    won = true;
                    endGame();
                } else {
                    level++;
                    showStatsBackdrop = false;
                    footerText = loadingText;
                    busy = levelPending = true;
                }
            }
        } else if (showReveal) {
            return;
        } else if (waitingForFire) {
            if (fire) {
                respawn();
            }
        } else if (code == GameAction.KEY_SOFT_LEFT || back) {
            pause();
        } else if (fire) {
            // Fire stops the cursor only on land; while a trail is being drawn it keeps moving.
            if (cursorDirty == -1) {
                Keys.set(0, 0);
            }
        } else {
            steer(dirX(code), dirY(code));
        }
    }

    /**
     * Sets the direction. While a trail is drawn the cursor can't turn back onto it, and each turn
     * ends a leg of the trail.
     */
    void steer(int dx, int dy) {
        // Reversing onto the trail is refused. A turn closes the leg from the last corner to the
        // current cell, in pixels: from cell (10, 0) to (10, 5) it adds (20, 0)-(20, 10). A turn
        // with no step since the last corner adds nothing.
        if (dx == 0 && dy == 0) {
            return;
        }
        if (cursorDirty != -1) {
            if (dx == -Keys.dx() && dy == -Keys.dy()) {
                return;
            }
            if (cursorLastX != cursorCellX || cursorLastY != cursorCellY) {
                if (trail == null) {
                    trail = new SegmentList();
                }
                trail.add(cursorLastX << 1, cursorLastY << 1, cursorCellX << 1, cursorCellY << 1);
                cursorLastX = cursorCellX;
                cursorLastY = cursorCellY;
            }
        }
        Keys.set(dx, dy);
    }

    /**
     * At game over only the seconds are counted. The reveal lowers waveHeight every other tick
     * and, at 0, resets the field clip and opens the stats screen. The stats screen and the wait
     * after a lost life then freeze play.
     */
    private void gameTick() {
        if (showEndOverlay) {
            if (++levelTicks % TICKS_PER_SECOND == 0) {
                phaseTimer++;
            }
            return;
        }
        markerColorIndex = (ticks >> 2) % markerColors.length;
        if (showReveal) {
            if (ticks % 2 == 0 && --waveHeight <= 0) {
                showReveal = false;
                offscreen.setClip(0, 0, fieldWidth, fieldHeight);
                percentFixed = showStatsBackdrop = true;
                footerText = texts.getText("footerText");
            }
            return;
        }
        if (percentFixed || waitingForFire) {
            return;
        }
        if (++levelTicks % TICKS_PER_SECOND == 0) {
            phaseTimer++;
        }
        // moveCursor can lose a life and set waitingForFire or showEndOverlay, so the enemies move
        // only if it did not.
        moveCursor();
        if (!waitingForFire && !showEndOverlay) {
            moveEnemies();
        }
        moveBonus();
    }

    private void moveCursor() {
        // One cell per tick in the direction Keys holds; a zero direction leaves the cursor where
        // it is.
        int nx = cursorCellX + Keys.dx(), ny = cursorCellY + Keys.dy();
        if (nx == cursorCellX && ny == cursorCellY) {
            return;
        }
        // Leaving the grid stops the cursor.
        if (nx < 0 || ny < 0 || nx >= cellCols || ny >= cellRows) {
            Keys.set(0, 0);
            return;
        }
        byte cell = grid[nx][ny];
        // Running into the cursor's own trail costs a life.
        if (cell == TRAIL) {
            loseLife();
            return;
        }
        // Stepping from land into open water starts a trail: the last land cell is kept both as
        // the first corner and as the place respawn returns to.
        if (cell == OPEN && cursorDirty == -1) {
            cursorLastX = trailStartX = cursorCellX;
            cursorLastY = trailStartY = cursorCellY;
            cursorDirty = 0;
            showCursorShadow = true;
        }
        cursorCellX = nx;
        cursorCellY = ny;
        // Open cells become trail as the cursor passes; reaching land, or any other cell that is
        // not open, while a trail is drawn closes it with capture.
        if (cell == OPEN) {
            grid[nx][ny] = TRAIL;
        } else if (cursorDirty != -1) {
            capture();
        }
    }

    /**
     * The trail and every open region without a sea enemy become land, as a new track.
     */
    void capture() {
        // The flood from the enemies stops at the trail, as at land. Open cells are inside the land ring, so their neighbours are all on the grid.
        int[] stack = new int[cellCols * cellRows];
        // Each cell enters the stack at most once, since reach marks it before pushing, so
        // cellCols * cellRows entries are enough. Cells are packed as x * cellRows + y.
        int top = 0;
        for (int i = 0; i < entities.length; i++) {
            top = reach(stack, top, entities[i].cellX, entities[i].cellY);
        }
        while (top > 0) {
            int p = stack[--top];
            // With cellRows 80, p = 1234 unpacks to x = 15, y = 34.
            int x = p / cellRows, y = p % cellRows;
            top = reach(stack, top, x + 1, y);
            top = reach(stack, top, x - 1, y);
            top = reach(stack, top, x, y + 1);
            top = reach(stack, top, x, y - 1);
        }
        // Whatever the flood did not reach, meaning open cells cut off from every enemy plus the
        // trail itself, is claimed and counted.
        int claimed = 0;
        for (int x = 0; x < cellCols; x++) {
            for (int y = 0; y < cellRows; y++) {
                if (grid[x][y] == OPEN || grid[x][y] == TRAIL) {
                    grid[x][y] = CLAIMED;
                    claimed++;
                }
            }
        }
        // outline and the bonus test both read CLAIMED, so they run before the cells become LAND.
        Track t = outline();
        Track[] grown = new Track[tracks.length + 1];
        System.arraycopy(tracks, 0, grown, 0, tracks.length);
        grown[tracks.length] = t;
        tracks = grown;
        if (showBonus && grid[bonusCellX][bonusCellY] == CLAIMED) {
            collectBonus();
        }
        // Restores the cell states: claimed cells become land and reached cells become open again.
        for (int x = 0; x < cellCols; x++) {
            for (int y = 0; y < cellRows; y++) {
                if (grid[x][y] == CLAIMED) {
                    grid[x][y] = LAND;
                } else if (grid[x][y] == REACHED) {
                    grid[x][y] = OPEN;
                }
            }
        }
        // Each claimed cell, trail cells included, scores a point.
        remaining -= claimed;
        points += claimed;
        trail = null;
        cursorDirty = -1;
        showCursorShadow = false;
        Keys.set(0, 0);
        offscreenDirty = statusDirty = true;
        // Integer division rounds the open share down, so the captured share rounds up: with
        // totalArea 5000 and remaining 1249, 100 - 24 = 76, which meets 75.
        if (100 - remaining * 100 / totalArea >= targetPercent) {
            // The reveal and stats screens draw no status bar: the frame redraw draws it first.
            showReveal = redrawFrame = true;
            waveHeight = 12;
            markersFinished = true;
        }
    }

    /**
     * Only OPEN cells are taken, so land, trail and cells already reached all stop the flood;
     * marking before pushing keeps duplicates out of the stack.
     */
    private int reach(int[] stack, int top, int x, int y) {
        if (grid[x][y] == OPEN) {
            grid[x][y] = REACHED;
            stack[top++] = x * cellRows + y;
        }
        return top;
    }

    /**
     * Cells off the grid count as not claimed, so the edge tests may look one cell past any side.
     */
    private boolean claimedAt(int x, int y) {
        return x >= 0 && y >= 0 && x < cellCols && y < cellRows && grid[x][y] == CLAIMED;
    }

    /**
     * 1 where the edge above cell (x, y) has the CLAIMED cells below it, -1 where above it.
     */
    private int edgeAbove(int x, int y) {
        // A claimed cell under an unclaimed one gives 1, a top edge; the reverse gives -1, a
        // bottom edge.
        return (claimedAt(x, y) ? 1 : 0) - (claimedAt(x, y - 1) ? 1 : 0);
    }

    /**
     * 1 where the edge left of cell (x, y) has the CLAIMED cells on its left, -1 on its right.
     */
    private int edgeLeft(int x, int y) {
        return (claimedAt(x - 1, y) ? 1 : 0) - (claimedAt(x, y) ? 1 : 0);
    }

    /**
     * The CLAIMED cells as area rectangles (row runs, merged down while a run repeats) and the
     * runs of their outline.
     */
    private Track outline() {
        Track t = new Track();
        // y runs up to cellRows inclusive so that the bottom edges of the last row are found.
        for (int y = 0; y <= cellRows; y++) {
            int start = 0;
            for (int x = 0; x < cellCols; x++) {
                int side = edgeAbove(x, y);
                // A run of equal side values starts where the value changes, and its segment is
                // added at the run's last cell.
                if (x == 0 || edgeAbove(x - 1, y) != side) {
                    start = x;
                }
                if (side != 0 && (x == cellCols - 1 || edgeAbove(x + 1, y) != side)) {
                    // Segments run rightward along top edges and leftward along bottom edges; with
                    // the vertical pass, downward on right edges and upward on left ones, each
                    // region's outline turns clockwise on screen. Cells 3 to 6 of row 5 claimed
                    // under an unclaimed row give (6, 10)-(14, 10).
                    int a = (side > 0 ? start : x + 1) << 1, b = (side > 0 ? x + 1 : start) << 1;
                    t.horizontal.add(a, y << 1, b, y << 1);
                }
            }
        }
        for (int x = 0; x <= cellCols; x++) {
            int start = 0;
            for (int y = 0; y < cellRows; y++) {
                int side = edgeLeft(x, y);
                if (y == 0 || edgeLeft(x, y - 1) != side) {
                    start = y;
                }
                if (side != 0 && (y == cellRows - 1 || edgeLeft(x, y + 1) != side)) {
                    // edgeLeft gives -1 on a region's left edge, so that edge runs upward from y +
                    // 1 back to start.
                    int a = (side > 0 ? start : y + 1) << 1, b = (side > 0 ? y + 1 : start) << 1;
                    t.vertical.add(x << 1, a, x << 1, b);
                }
            }
        }
        // Area rectangles come from each row's runs of CLAIMED cells; a run with exactly the x
        // span of a rectangle in the row above extends that rectangle downward instead of adding a
        // new one.
        Vector above = new Vector();
        for (int y = 0; y < cellRows; y++) {
            Vector runs = new Vector();
            for (int x = 0; x < cellCols; x++) {
                if (claimedAt(x, y)) {
                    int x0 = x;
                    while (claimedAt(x + 1, y)) {
                        x++;
                    }
                    int[] rect = null;
                    for (int i = 0; i < above.size(); i++) {
                        int[] r = (int[]) above.elementAt(i);
                        if (r[0] == x0 << 1 && r[2] == (x + 1) << 1) {
                            rect = r;
                        }
                    }
                    if (rect == null) {
                        t.area.add(x0 << 1, y << 1, (x + 1) << 1, (y + 1) << 1);
                        // The rectangle just added is the last entry of segments, and its bottom
                        // is moved as later rows match it.
                        rect = t.area.segments[t.area.segments.length - 1];
                    }
                    // Cells 3 to 6 claimed in rows 5 and 6 give one rectangle (6, 10)-(14, 14).
                    rect[3] = (y + 1) << 1;
                    runs.addElement(rect);
                }
            }
            above = runs;
        }
        return t;
    }

    private boolean openAt(int x, int y) {
        return grid[x][y] == OPEN;
    }

    private void moveEnemies() {
        for (int i = 0; i < entities.length; i++) {
            Entity e = entities[i];
            int x = e.cellX, y = e.cellY;
            // Trail beside, above, below or diagonally ahead costs a life, and the return leaves
            // the remaining enemies and the markers unmoved this tick.
            if (grid[x + e.dx][y] == TRAIL || grid[x][y + e.dy] == TRAIL
                    || grid[x + e.dx][y + e.dy] == TRAIL) {
                loseLife();
                return;
            }
            // A blocked side flips dx and a blocked row above or below flips dy; if the diagonal
            // is still blocked, both flip and the enemy waits a tick. At (5, 5) heading (1, 1)
            // with land at (6, 5), dx turns -1 and it moves to (4, 6) if that cell is open.
            if (!openAt(x + e.dx, y)) {
                e.dx = -e.dx;
            }
            if (!openAt(x, y + e.dy)) {
                e.dy = -e.dy;
            }
            if (openAt(x + e.dx, y + e.dy)) {
                e.cellX += e.dx;
                e.cellY += e.dy;
            } else {
                e.dx = -e.dx;
                e.dy = -e.dy;
            }
        }
        // Markers bounce the same way, but over land and in pixels, and they stay put when the
        // diagonal is blocked without reversing.
        for (int i = 0; i < markers.length; i++) {
            Entity m = markers[i];
            if (!landAt(m.cellX + m.dx, m.cellY)) {
                m.dx = -m.dx;
            }
            if (!landAt(m.cellX, m.cellY + m.dy)) {
                m.dy = -m.dy;
            }
            if (landAt(m.cellX + m.dx, m.cellY + m.dy)) {
                m.cellX += m.dx;
                m.cellY += m.dy;
            }
            // A marker within 2 pixels of the cursor's pixel position on both axes costs a life.
            if (Math.abs(m.cellX - (cursorCellX << 1)) <= 2 && Math.abs(m.cellY - (cursorCellY << 1)) <= 2) {
                drawMarkerSprites = markersFinished = true;
                loseLife();
                return;
            }
        }
    }

    /**
     * Markers move in pixels over the claimed land and the border strip around the field.
     */
    private boolean landAt(int px, int py) {
        // The border strip around the field counts as land; inside the field, the pixel maps to
        // cell px >> 1 and only LAND cells count. The shift keeps negative pixels negative, so -1
        // maps to cell -1, off the grid.
        int b = GameView.borderWidth;
        if (px < -b || py < -b || px > fieldWidth + b - 2 || py > fieldHeight + b - 2) {
            return false;
        }
        int x = px >> 1, y = py >> 1;
        return x < 0 || y < 0 || x >= cellCols || y >= cellRows || grid[x][y] == LAND;
    }

    /**
     * While no bonus shows, bonusTicks counts up; after 15 seconds one random interior cell is
     * tried each tick until an open one turns up, and the bonus then lasts 10 seconds. It is taken
     * when the cursor comes within 2 cells, or by capture when its cell is claimed.
     */
    private void moveBonus() {
        if (showBonus) {
            if (Math.abs(cursorCellX - bonusCellX) <= 2 && Math.abs(cursorCellY - bonusCellY) <= 2) {
                collectBonus();
            } else if (--bonusTicks <= 0) {
                showBonus = false;
            }
        } else if (++bonusTicks >= 15 * TICKS_PER_SECOND) {
            int x = 1 + RandomUtil.nextNonNegative(cellCols - 2);
            int y = 1 + RandomUtil.nextNonNegative(cellRows - 2);
            if (grid[x][y] == OPEN) {
                bonusCellX = x;
                bonusCellY = y;
                bonusX = (x << 1) - 3;
                bonusY = (y << 1) - 3 + mapOffsetY;
                showBonus = true;
                bonusTicks = 10 * TICKS_PER_SECOND;
            }
        }
    }

    /**
     * Resetting bonusTicks makes the next bonus wait the full 15 seconds.
     */
    private void collectBonus() {
        bonusCount += 500;
        showBonus = false;
        bonusTicks = 0;
        statusDirty = true;
    }

    /**
     * An enemy touched the trail or the cursor: the burst shows until 5 or a tap, or the game is
     * over with the last life.
     */
    void loseLife() {
        // With the cheat on no life is lost. Reaching 0 lives starts the game-over overlay with
        // its timers reset; otherwise play waits for fire.
        Keys.set(0, 0);
        burstActive = true;
        burstPalette = 0;
        if (!cheat) {
            lives--;
        }
        if (lives <= 0) {
            showEndOverlay = true;
            phaseTimer = levelTicks = 0;
            return;
        }
        waitingForFire = true;
        if (!cheat) {
            // The flag names the spare-life icon just lost: dropping from 3 lives to 2 shows
            // player 1, and from 2 to 1 player 0, the icons respawn then deactivates.
            if (lives - 1 == 1) {
                showPlayer1 = true;
            } else {
                showPlayer0 = true;
            }
        }
    }

    /**
     * Undoes the unfinished trail: its cells open again and the cursor returns to the land cell
     * the trail started from. Markers go back below the field, keeping their x.
     */
    private void respawn() {
        for (int x = 0; x < cellCols; x++) {
            for (int y = 0; y < cellRows; y++) {
                if (grid[x][y] == TRAIL) {
                    grid[x][y] = OPEN;
                }
            }
        }
        if (cursorDirty != -1) {
            cursorCellX = trailStartX;
            cursorCellY = trailStartY;
        }
        trail = null;
        cursorDirty = -1;
        for (int i = 0; i < players.length; i++) {
            players[i].active = i < lives - 1;
        }
        for (int i = 0; i < markers.length; i++) {
            markers[i].cellY = fieldHeight + 2;
        }
        burstActive = waitingForFire = showPlayer0 = showPlayer1 = false;
        drawMarkerSprites = markersFinished = showCursorShadow = false;
        redrawFrame = true;
    }

    /**
     * Called by GameView once the game-over text has shown, and after the last level.
     */
    public void endGame() {
        // After a win the win dialog shows first, and resultKey runs scorePath on the next key.
        clearScreens();
        continueEnabled = false;
        showResultScreen = true;
        if (won) {
            showWinDialog = true;
        } else {
            scorePath();
        }
    }

    /**
     * A rank of 0 or more offers the name grid; otherwise a win goes to the menu and a loss shows
     * the lose dialog.
     */
    private void scorePath() {
        if (scoreTable.rank(score()) >= 0) {
            showNameEntry = true;
        } else if (won) {
            openMenu();
        } else {
            showLoseDialog = true;
        }
    }

    // ---------------------------------------------------------------- text helpers

    /**
     * Draws the lines one under another, one font height apart less a pixel.
     */
    public static void drawList(Graphics g, Vector lines, BitmapFont f, int x, int y, int anchor) {
        drawList(g, lines, f, x, y, 0, lines.size(), anchor);
    }

    /**
     * Draws count lines from first on. Returns true when the last line was among them.
     */
    public static boolean drawList(Graphics g, Vector lines, BitmapFont f, int x, int y, int first,
            int count, int anchor) {
        int i = Math.max(first, 0);
        for (; i < lines.size() && i < first + count; i++) {
            f.drawString(g, (String) lines.elementAt(i), x, y, anchor);
            y += f.getHeight() - 1;
        }
        return i >= lines.size();
    }

    /**
     * Breaks the text into lines no wider than width, at spaces and at its own line breaks.
     */
    public static Vector wrapText(int width, String text, BitmapFont f) {
        // split with -1 keeps empty paragraphs, each as an empty line. A word wider than width is
        // only moved down when the line before it holds text, so it sits alone on its line, wider
        // than width.
        Vector lines = new Vector();
        for (String para : text.split("\n", -1)) {
            String line = "";
            for (String word : para.split(" ")) {
                String next = line.length() == 0 ? word : line + " " + word;
                // With a width that fits "aa" but not "aa bb", "aa" is emitted and "bb" starts the
                // next line.
                if (f.getStringWidth(next) > width && line.length() > 0) {
                    lines.addElement(line);
                    next = word;
                }
                line = next;
            }
            lines.addElement(line);
        }
        return lines;
    }
}
