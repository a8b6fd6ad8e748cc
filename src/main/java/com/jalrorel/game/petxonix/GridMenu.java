/*
 * Lays out a text-entry keyboard as a grid centred on the screen and edits a StringBuffer from key
 * presses. The constructor appends a '<' delete cell and a '!' finish cell to the given
 * characters, then derives the rows and the cell size from the font height and the screen width.
 * keyPressed moves the selection with wrap-around and applies the selected cell. render draws the
 * title, the current text with a trailing underscore, the highlight and each cell label. The
 * caller reads text once keyPressed returns true.
 */
package com.jalrorel.game.petxonix;

/**
 * A grid of characters for typing a short text: 2/4/6/8 move, 5 types the selected cell. The
 * last two cells delete a character and finish.
 */
public final class GridMenu implements Renderable {
    public int x, y, columns, rows, cellWidth, cellHeight;
    public int selectedColumn, selectedRow;
    private final String cells;
    private final String title;
    private final int maxLength;
    final StringBuffer text = new StringBuffer();

    GridMenu(String title, String cells, int columns, int maxLength) {
        this.title = title;
        this.cells = cells + "<!";
        this.columns = columns;
        // Rows are rounded up: 28 cells in 6 columns give (28+5)/6 = 5 rows, with the last row
        // partly empty.
        this.rows = (this.cells.length() + columns - 1) / columns;
        this.maxLength = maxLength;
        int fh = GameEngine.font.getHeight();
        cellHeight = fh + 4;
        // Cells are the font height plus 6 wide, but shrink so that all columns fit in the screen
        // width less 2 pixels on each side.
        cellWidth = Math.min(fh + 6, (GameCanvas.screenWidth - 4) / columns);
        x = (GameCanvas.screenWidth - columns * cellWidth) / 2;
        y = fh * 3 + 8;
    }

    private String label(int i) {
        char c = cells.charAt(i);
        return c == '!' ? GameEngine.instance.okText : String.valueOf(c);
    }

    /**
     * Returns true once the text is finished.
     */
    boolean keyPressed(int code) {
        int index = selectedRow * columns + selectedColumn;
        int dx = GameEngine.dirX(code), dy = GameEngine.dirY(code);
        if (dy != 0) {
            // Adding rows before the modulo keeps the result non-negative when moving up from row
            // 0: (0+5-1)%5 = 4.
            selectedRow = (selectedRow + rows + dy) % rows;
        } else if (dx != 0) {
            selectedColumn = (selectedColumn + columns + dx) % columns;
        } else if (GameEngine.isFire(code)) {
            // Wrapping can land on an empty cell in the last row, and fire does nothing there.
            if (index >= cells.length()) {
                return false;
            }
            char c = cells.charAt(index);
            if (c == '!') {
                return true;
            } else if (c == '<') {
                if (text.length() > 0) {
                    text.setLength(text.length() - 1);
                }
            } else if (text.length() < maxLength) {
                text.append(c);
            }
        } else if (code == GameAction.KEY_SOFT_RIGHT && text.length() > 0) {
            text.setLength(text.length() - 1);
        }
        return false;
    }

    public void render(Graphics g) {
        int w = GameCanvas.screenWidth, h = GameCanvas.screenHeight;
        BitmapFont font = GameEngine.font;
        g.setClip(0, 0, w, h);
        g.setColor(GameView.colorBackground);
        g.fillRect(0, 0, w, h);
        font.drawString(g, title, w / 2, 4, 17);
        font.drawString(g, text.toString() + "_", w / 2, font.getHeight() + 8, 17);
        g.setColor(GameView.colorShadow);
        g.fillRect(x + selectedColumn * cellWidth, y + selectedRow * cellHeight, cellWidth, cellHeight);
        for (int i = 0; i < cells.length(); i++) {
            font.drawString(g, label(i), x + (i % columns) * cellWidth + cellWidth / 2,
                    y + (i / columns) * cellHeight + 2, 17);
        }
    }
}
