package com.jalrorel.game.petxonix;

/**
 * Touch panel handling implementation.
 */
public abstract class GameTouchHandler extends GameCanvas2 {
    // Touch panel handling
    // ....................................
    private static int touchDownX, touchDownY;
    /**
     * Touch state is static, so all instances share it.
     */
    private static boolean dragging;
    private static int lastDragY;
    protected static boolean paused = false;
    // ....................................

    private boolean handleEdgeTap(int x, int y) {
        boolean handled = false;
        int sw = view.viewWidth;
        int sh = view.viewHeight;
        int side = sw >> 2;
        int bottomZone = GameEngine.font.getHeight() + (GameEngine.font.getHeight() >> 1);

        if (y >= sh - bottomZone) {
            if (x <= side) {
                keyPressed(GameAction.KEY_SOFT_LEFT);
                handled = true;
            } else if (x >= sw - side) {
                keyPressed(GameAction.KEY_SOFT_RIGHT);
                handled = true;
            }
        }

        return handled;
    }

    @Override
    protected final void pointerPressed(int x, int y) {
        GameEngine gameEngine = GameEngine.instance;
        // Reset on every press, so a release is treated as a swipe only when this press started
        // one.
        dragging = false;
        if (paused || gameEngine.busy) {
            return;
        }

        if (gameEngine.gridMenuActive) {
            GridMenu gridMenu = gameEngine.gridMenu;
            if (x >= gridMenu.x && x <= gridMenu.x + gridMenu.columns * gridMenu.cellWidth &&
                y >= gridMenu.y && y <= gridMenu.y + gridMenu.rows * gridMenu.cellHeight) {
                // The bounds test includes the right and bottom edges. A tap exactly there would
                // divide to index columns or rows, so it is clamped to the last cell.
                gridMenu.selectedColumn = Math.min((x - gridMenu.x) / gridMenu.cellWidth, gridMenu.columns - 1);
                gridMenu.selectedRow = Math.min((y - gridMenu.y) / gridMenu.cellHeight, gridMenu.rows - 1);
                // 53 is the code key 5 produces, so a grid tap acts like pressing 5.
                keyPressed(53);
            }
            return;
        }

        if (GameEngine.showMainMenu) {
            if (handleEdgeTap(x, y)) {
                return;
            }
            if (!GameEngine.showHelp && !GameEngine.showAbout && !GameEngine.showScoreTable && !GameEngine.dialogShown()) {
                int titleHeight = view.viewHeight * 2 / 14;
                int listTop = gameEngine.titleImage.getHeight() + titleHeight - 2;
                int listMargin = view.viewWidth / 50;
                int rowHeight = GameEngine.font.getHeight() + (GameEngine.font.getHeight() >> 1);
                int cellW = view.viewWidth / 50;
                int headerH = cellW + 2;
                int firstRowY = listTop + listMargin + headerH;
                int screenW = view.viewWidth;

                int rowIndex;
                if (x > 5 && x < screenW) {
                    // Rows are rowHeight + cellW apart, starting at firstRowY. Example: viewWidth
                    // 500 and font 20 give a 40 px step. Division truncates toward zero, so taps
                    // up to one step above firstRowY also give row 0.
                    rowIndex = (y - firstRowY) / (rowHeight + cellW);
                    if (rowIndex >= 0 && rowIndex < GameEngine.menuItems.length) {
                        // Row 1 is ignored unless continueEnabled is set.
                        if (GameEngine.continueEnabled || rowIndex != 1) {
                            // The first tap on a row selects it. A second tap on the selected row
                            // sends key 5.
                            if (rowIndex != GameEngine.selectedIndex) {
                                GameEngine.selectedIndex = rowIndex;
                                GameEngine.repaintNeeded = true;
                            } else {
                                keyPressed(53);
                            }
                        }
                    }
                }
                return;
            }
            if (GameEngine.showHelp || GameEngine.showAbout) {
                // Anchor for pointerDragged scrolling.
                lastDragY = y;
            }
            return;
        }

        if (GameEngine.showGameScreen) {
            if (GameEngine.showEndOverlay) {
                handleEdgeTap(x, y);
            } else if (gameEngine.waitingForFire) {
                keyPressed(53);
            } else {
                // Only records the start point. The move is decided on release in pointerReleased.
                dragging = true;
                touchDownX = x;
                touchDownY = y;
            }
            return;
        }

        handleEdgeTap(x, y);
    }

    @Override
    protected final void pointerDragged(int y) {
        int maxScroll;

        if (GameEngine.showHelp) {
            maxScroll = GameEngine.instance.gameView.helpLines.size();
        } else if (GameEngine.showAbout) {
            maxScroll = GameEngine.instance.gameView.creditLines.size();
        } else {
            return;
        }

        // Scrolls by whole font lines. The anchor moves only when at least one line scrolled, so
        // slow drags build up. Example: font 20, anchor 300, y 255 gives 2 lines. The offset stays
        // in 0..maxScroll-1.
        int dy = lastDragY - y;
        int lines = dy / GameEngine.font.getHeight();
        if (lines > 0 && GameView.hasMoreItems) {
            lastDragY = y;
            GameView.scrollOffset = GameView.scrollOffset + lines;
            GameView.scrollOffset = GameView.scrollOffset >= maxScroll ? maxScroll - 1 : GameView.scrollOffset;
        } else if (lines < 0 && GameView.scrollOffset > 0) {
            lastDragY = y;
            GameView.scrollOffset = GameView.scrollOffset + lines;
            GameView.scrollOffset = GameView.scrollOffset < 0 ? 0 : GameView.scrollOffset;
        }
    }

    @Override
    protected final void pointerReleased(int x, int y) {
        if (paused || !dragging) {
            return;
        }

        // Swipe distances are counted in steps of viewWidth/50 and the larger count wins. Example:
        // unit 10, dx 35, dy -12 gives 3 steps to 1, so key 6 is sent. Up, down, right and left
        // send the codes of keys 2, 8, 6 and 4.
        int swipe = view.viewWidth / 50;
        int dx = x - touchDownX;
        int dxSteps = Math.abs(dx) / swipe;
        int dy = y - touchDownY;
        int dySteps = Math.abs(dy) / swipe;

        if (dySteps > dxSteps) {
            if (dy < 0) {
                keyPressed(50);
            } else if (dy > 0) {
                keyPressed(56);
            }
        } else if (dySteps < dxSteps) {
            if (dx > 0) {
                keyPressed(54);
            } else if (dx < 0) {
                keyPressed(52);
            }
        } else {
            // Equal step counts, including a tap with no movement, count as a press on the touch
            // button if the point lies inside it.
            if (GameEngine.overlayImage != null &&
                x >= GameEngine.overlayX && x <= GameEngine.overlayX + GameEngine.overlayImage.getWidth() &&
                y >= GameEngine.overlayY && y <= GameEngine.overlayY + GameEngine.overlayImage.getHeight()) {
                keyPressed(GameAction.KEY_SOFT_LEFT);
            }
        }
    }
}
