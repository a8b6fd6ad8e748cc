/*
 * Paints every screen of the game: the splash, menus and dialogs, the score table, the pause and
 * result screens, the loading text and the play field. paintScreen is the entry point and picks at
 * most one screen per call by testing GameEngine statics and fields of the game instance in a
 * fixed priority order. The play field is drawn in layers: game.offscreen is rebuilt only while
 * GameEngine.offscreenDirty is set, then screenFrame, border strips, sprites, trail and status bar
 * go on top. Menu-like screens share the cached game.banner, rebuilt only when bannerDirty is set,
 * and the titleY and listHeight fields. Drawing also writes state back, such as dirty flags,
 * pauseDone, timeBonus and frameCount.
 */
package com.jalrorel.game.petxonix;

import java.util.Vector;

/**
 * Handles rendering of the game's screens.
 */
public final class GameView extends GameCanvas {
	/**
	 * Top of the banner strip below the title. drawMessageScreen, drawMenuList and drawScoreTable
	 * each recompute it as screenHeight * 2 / 14 + title height - 2 and then draw the banner at
	 * this y.
	 */
	static int titleY;
	/**
	 * Index of the first help or credit line shown. drawScrollableList pulls it back so the last
	 * page is full: 20 lines with 9 visible clamps 15 to 11, and it becomes 0 when every line
	 * fits.
	 */
	static int scrollOffset = 0;
	/**
	 * Used only to clear the splash screen before the splash image is drawn.
	 */
	public static int colorWhite = 0xffffff;
	/**
	 * Colour of the highlight bar behind the selected main-menu item.
	 */
	public static int colorShadow = 0x56264d;
	/**
	 * Fill colour wherever a backdrop, frame or status-bar image is missing, and for the loading
	 * and result screens.
	 */
	public static int colorBackground = 0xd03030;
	GameEngine game;
	/**
	 * Help text wrapped to the list width by loadTexts; it stays null until loadTexts has
	 * succeeded.
	 */
	Vector helpLines;
	/**
	 * Credits text, with %VER% already replaced, wrapped by loadTexts.
	 */
	Vector creditLines;
	/**
	 * Height in pixels of the dotted banner area between its two solid bands. Each menu-like
	 * screen recomputes it, and drawGridLines and drawScrollableList read it.
	 */
	int listHeight;
	/**
	 * Set to true by drawScrollableList when some lines do not fit; nothing in this class clears
	 * it.
	 */
	static boolean hasMoreItems;
	/**
	 * Vertical slack left after fitting whole list rows into listHeight, halved so that the rows
	 * sit centred.
	 */
	int listTop;
	/**
	 * Thickness of the frame around the play field. The horizontal strips span fieldWidth + 2 *
	 * borderWidth.
	 */
	static int borderWidth = 6;

	public GameView(GameEngine game) {
		this.game = game;
		// screenHeight is made even, for example 175 becomes 176, which makes every screenHeight /
		// 2 used for centring exact.
		if (screenHeight % 2 == 1) {
			++screenHeight;
		}
	}

	/**
	 * Draws one track's path as dotted lines into the offscreen buffer, one dot every 2 pixels
	 * along each segment, and skips segments that lie on the field's outer edge. The side of the
	 * path a dot falls on depends on direction: a left-to-right horizontal segment is dotted on
	 * row y and a right-to-left one on row y - 1; a top-to-bottom vertical segment is dotted on
	 * column x - 1 and a bottom-to-top one on column x. For example, {16,20,10,20} puts dots at x
	 * 10, 12 and 14 on row 19.
	 */
	private void drawPathTracks(Graphics g, int trackIndex) {
		// The clip is in field coordinates from origin 0,0, the same way the offscreen buffer is
		// addressed elsewhere in this class.
		g.setClip(0, 0, this.game.fieldWidth, this.game.fieldHeight);
		g.setColor(0x50505);

		int x;
		int y;
		// A RuntimeException in the horizontal pass ends only that pass; the vertical pass below
		// still runs.
		try {
			for (x = 0; x < this.game.tracks[trackIndex].horizontal.segments.length; ++x) {
				// Horizontal segments on the top edge (y 0) or the bottom edge (y fieldHeight) get
				// no dots.
				if (this.game.tracks[trackIndex].horizontal.segments[x][1] != 0
						&& this.game.tracks[trackIndex].horizontal.segments[x][1] != this.game.fieldHeight) {
					if (this.game.tracks[trackIndex].horizontal.segments[x][0] < this.game.tracks[trackIndex].horizontal.segments[x][2]) {
						// Here y is the x coordinate of each one-pixel dot.
						for (y = this.game.tracks[trackIndex].horizontal.segments[x][0]; y < this.game.tracks[trackIndex].horizontal.segments[x][2]; y += 2) {
							g.drawLine(y,
									this.game.tracks[trackIndex].horizontal.segments[x][1], y,
									this.game.tracks[trackIndex].horizontal.segments[x][1]);
						}
					} else {
						for (y = this.game.tracks[trackIndex].horizontal.segments[x][2]; y < this.game.tracks[trackIndex].horizontal.segments[x][0]; y += 2) {
							g.drawLine(y,
									this.game.tracks[trackIndex].horizontal.segments[x][1] - 1, y,
									this.game.tracks[trackIndex].horizontal.segments[x][1] - 1);
						}
					}
				}
			}
		} catch (RuntimeException ignored) {
		}

		// Vertical segments on the left edge (x 0) or the right edge (x fieldWidth) are skipped in
		// the same way.
		for (x = 0; x < this.game.tracks[trackIndex].vertical.segments.length; ++x) {
			if (this.game.tracks[trackIndex].vertical.segments[x][0] != 0
					&& this.game.tracks[trackIndex].vertical.segments[x][0] != this.game.fieldWidth) {
				if (this.game.tracks[trackIndex].vertical.segments[x][1] < this.game.tracks[trackIndex].vertical.segments[x][3]) {
					for (y = this.game.tracks[trackIndex].vertical.segments[x][1]; y < this.game.tracks[trackIndex].vertical.segments[x][3]; y += 2) {
						g.drawLine(this.game.tracks[trackIndex].vertical.segments[x][0] - 1, y,
								this.game.tracks[trackIndex].vertical.segments[x][0] - 1, y);
					}
				} else {
					for (y = this.game.tracks[trackIndex].vertical.segments[x][3]; y < this.game.tracks[trackIndex].vertical.segments[x][1]; y += 2) {
						g.drawLine(this.game.tracks[trackIndex].vertical.segments[x][0], y,
								this.game.tracks[trackIndex].vertical.segments[x][0], y);
					}
				}
			}
		}

	}

	/**
	 * Paints the banner image in three steps. First it draws the screen backdrop shifted up by
	 * yOffset, so that it lines up with the screen where the banner is drawn at titleY. Then it
	 * draws a dot pattern over listHeight rows. Last it draws solid bands of lineThickness rows
	 * above and below. The banner is listHeight + 2 * lineThickness tall, so the bands fill
	 * exactly its top and bottom.
	 */
	private void drawGridLines(Graphics g, int yOffset, int lineThickness) {
		this.drawBackground(g, -yOffset);
		g.setColor(0x50505);
		int colOffset = 0;
		// Dots fall every third column, and the starting column alternates between 0 and 1 from
		// row to row, giving a staggered pattern.
		for (int row = lineThickness; row < this.listHeight + lineThickness; ++row) {
			for (int col = colOffset; col < screenWidth; col += 3) {
				g.drawLine(col, row, col, row);
			}

			if (colOffset == 0) {
				colOffset = 1;
			} else {
				colOffset = 0;
			}
		}

		g.setColor(0x751a17);
		g.fillRect(0, 0, screenWidth, lineThickness);
		g.fillRect(0, this.listHeight + lineThickness, screenWidth, lineThickness);
	}

	/**
	 * Shows a page of the help lines (when showHelp is set) or of the credit lines, starting at
	 * scrollOffset and sized to listHeight. Rows are font height - 1 apart. For example,
	 * listHeight 100 and font height 12 give 9 rows with 1 pixel left over, so listTop is 0.
	 */
	private void drawScrollableList(Graphics g, int yOffset, boolean sideAtBottom) {
		int visibleCount = this.listHeight
				/ (GameEngine.font.getHeight() - 1);
		this.listTop = (this.listHeight - visibleCount
				* (GameEngine.font.getHeight() - 1)) / 2;
		int drawY = yOffset + this.listTop - 1;

		Vector items = this.creditLines;
		if (GameEngine.showHelp) {
			items = this.helpLines;
		}

		// The side image goes onto canvasGraphics before the text, so the list text is drawn over
		// it.
		this.drawSideImage(sideAtBottom);
		// If the list bottom plus one more line would pass the screen bottom, one row is dropped.
		if (this.listHeight + drawY + GameEngine.font
				.getHeight() > screenHeight) {
			--visibleCount;
		}

		if (visibleCount < items.size()) {
			hasMoreItems = true;
		}

		if (scrollOffset + visibleCount > items.size()) {
			scrollOffset = Math.max(0, items.size() - visibleCount);
		}

		// A false result from drawList adds failText in the bottom-left corner.
		boolean complete = GameEngine.drawList(g, items, GameEngine.font,
				3, drawY, scrollOffset, visibleCount, 20);
		g.setClip(0, 0, screenWidth, screenHeight);
		// In the shown code this method is reached only while showAbout or showHelp is set, so the
		// continue label appears on every call.
		if (GameEngine.showAbout || GameEngine.showHelp) {
			GameEngine.font.drawString(g, this.game.continueText,
					screenWidth, screenHeight, 40);
		}

		if (!complete) {
			GameEngine.font.drawString(g, this.game.failText, 0,
					screenHeight, 36);
		}

	}

	/**
	 * Draws a dialog: the backdrop, the title, the shared banner, the lines centred in the banner,
	 * and optional soft-key labels. A null leftText or rightText draws no label. With screenWidth
	 * 176 (linePadding 3) and font height 14 (spaces 10), listHeight is 6*3 + 2*5 + 7*10 = 98,
	 * however many lines there are.
	 */
	private void drawMessageScreen(Graphics g, Vector lines,
			String leftText, String rightText) {
		titleY = screenHeight * 2 / 14 + this.game.titleImage.getHeight() - 2;
		int linePadding = screenWidth / 50;
		int spaces = GameEngine.font.getHeight() - 4;
		listHeight = linePadding * 6 + (linePadding + 2) * 2
				+ spaces * 7;
		g.setClip(0, 0, screenWidth, screenHeight);
		this.drawBackground(g, 0);
		this.drawTitle(g);
		// The banner is rebuilt only when bannerDirty is set, so a new listHeight reaches the
		// image only after something sets that flag. drawMenuList and drawScoreTable reuse the
		// same image.
		if (GameEngine.bannerDirty) {
			this.game.banner = FontImage.create(screenWidth,
					this.listHeight + linePadding * 2);
			this.drawGridLines(this.game.banner.getGraphics(), titleY,
					linePadding);
			GameEngine.bannerDirty = false;
		}

		g.drawImage(this.game.banner, 0, titleY, 0);
		g.setClip(0, 0, screenWidth, screenHeight);
		int y = titleY;
		y += this.game.banner.getHeight() / 2;
		int lineCount = lines.size();
		// spaces is reused here. Rows are taken as font height - 3 tall, and half the block height
		// is subtracted to centre it; for example, 3 lines of 11 pixels move y up by 16.
		spaces = (spaces + 1) * lineCount / 2;
		y -= spaces;
		GameEngine.drawList(g, lines, GameEngine.font, screenWidth / 2,
				y, 65);
		if (leftText != null) {
			GameEngine.font.drawString(g, leftText, 0, screenHeight,
					36);
		}

		if (rightText != null) {
			GameEngine.font.drawString(g, rightText, screenWidth,
					screenHeight, 40);
		}

	}

	/**
	 * Repaints the border strips near the cursor. A strip is repainted when the cursor cell lies
	 * within a margin, set by Keys.borderX or Keys.borderY, of that side; all four are repainted
	 * when drawAll is true. The bottom strip sits just above fieldBottom and the right strip at
	 * fieldRightX + fieldWidth, the same places drawFrame uses.
	 */
	private void drawBorderFrame(Graphics g, boolean drawAll) {
		// The full-screen clip comes first because earlier drawing may have left a smaller one.
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0xfafafa);
		if (this.game.cursorCellY <= Keys.borderY
				|| this.game.cursorCellY <= Keys.borderY
						&& this.game.showCursorShadow || drawAll) {
			g.fillRect(this.game.fieldX,
					this.game.fieldY, this.game.fieldWidth
							+ borderWidth * 2,
					borderWidth);
		}

		if (this.game.cursorCellY >= this.game.cellRows - (Keys.borderY << 1)
				|| this.game.cursorCellY >= this.game.cellRows
						- (Keys.borderX << 1) && this.game.showCursorShadow
				|| drawAll) {
			g.fillRect(this.game.fieldX,
					screenHeight - this.game.fieldBottom - borderWidth,
					this.game.fieldWidth + borderWidth * 2,
					borderWidth);
		}

		if (this.game.cursorCellX <= Keys.borderX
				|| this.game.cursorCellX <= Keys.borderX << 1
						&& this.game.showCursorShadow || drawAll) {
			g.fillRect(this.game.fieldX,
					this.game.fieldY + borderWidth, borderWidth,
					this.game.fieldHeight);
		}

		if (this.game.cursorCellX >= this.game.cellCols - (Keys.borderX << 1)
				|| this.game.cursorCellX >= this.game.cellCols
						- (Keys.borderX << 1) && this.game.showCursorShadow
				|| drawAll) {
			g.fillRect(this.game.fieldRightX + this.game.fieldWidth,
					this.game.fieldY + borderWidth, borderWidth,
					this.game.fieldHeight);
		}

	}

	/**
	 * The image always sits at the right edge of canvasGraphics, whatever Graphics the caller
	 * holds. It is centred vertically, or bottom-aligned when atBottom is true; a 100 px image on
	 * a 208 px screen goes to y 54 or y 108.
	 */
	private void drawSideImage(boolean atBottom) {
		if (this.game.sideImage != null) {
			int y = (screenHeight - this.game.sideImage.getHeight())
					>> 1;
			if (atBottom) {
				y = screenHeight - this.game.sideImage.getHeight();
			}

			canvasGraphics.drawImage(this.game.sideImage,
					screenWidth - this.game.sideImage.getWidth(), y,
					0);
		}
	}

	/**
	 * Fills the screen with the backdrop image drawn at 0,yOffset. The image is loaded from
	 * "/back" on first use and kept in game.backgroundImage. While loading gives null, each call
	 * tries again and fills with colorBackground instead.
	 */
	private void drawBackground(Graphics g, int yOffset) {
		g.setClip(0, 0, screenWidth, screenHeight);
		if (this.game.backgroundImage == null) {
			this.game.backgroundImage = ResourceLoader.loadImage("/back");
		}

		if (this.game.backgroundImage != null) {
			// An image smaller than the screen in either direction would leave pixels uncovered,
			// so the colour fill goes underneath first.
			if (this.game.backgroundImage.getWidth() < screenWidth
					|| this.game.backgroundImage.getHeight() < screenHeight) {
				g.setColor(colorBackground);
				g.fillRect(0, 0, screenWidth, screenHeight);
			}

			g.drawImage(this.game.backgroundImage, 0, yOffset, 0);
		} else {
			g.setColor(colorBackground);
			g.fillRect(0, 0, screenWidth, screenHeight);
		}

	}

	/**
	 * Rebuilds the offscreen buffer as trailBackdrop with trailImage showing through horizontal
	 * bands. Each band is GameEngine.waveHeight rows and ends at y 8, 20, 32 and so on, every 12
	 * rows. Only the final screenFrame draw uses g.
	 */
	private void drawAnimatedBackdrop(Graphics g) {
		Graphics backdrop = this.game.offscreen;
		backdrop.drawImage(this.game.trailBackdrop, 0, 0, 0);

		for (int y = 8; y < this.game.fieldHeight + 12; y += 12) {
			// The last band may end past the field, so its height is cut to stop at fieldHeight.
			// For example, fieldHeight 100 and y 104 give height waveHeight - 4, starting at 104 -
			// waveHeight.
			if (y < this.game.fieldHeight) {
				backdrop.setClip(0, y - GameEngine.waveHeight,
						this.game.fieldWidth, GameEngine.waveHeight);
			} else {
				backdrop.setClip(0, y - GameEngine.waveHeight,
						this.game.fieldWidth, this.game.fieldHeight - y
								+ GameEngine.waveHeight);
			}

			backdrop.drawImage(this.game.trailImage, 0, 0, 0);
		}

		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(this.game.screenFrame, this.game.fieldRightX,
				this.game.fieldInnerY, 0);
	}

	/**
	 * Rebuilds the offscreen buffer in three steps: trailImage as the base, then trailBackdrop
	 * copied into every rectangle of every track's area, then dotted paths when showTrails is set.
	 * Clearing offscreenDirty at the end makes drawCurrentScreen take its normal branch on the
	 * next paint.
	 */
	private void renderOffscreenTracks(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		Graphics backdrop = this.game.offscreen;
		backdrop.drawImage(this.game.trailImage, 0, 0, 0);
		for (int t = 0; t < this.game.tracks.length; ++t) {
			Track trail = this.game.tracks[t];
			if (trail.area != null) {
				// Each area segment is a rectangle {left, top, right, bottom}; for example,
				// {10,20,40,30} clips to 30 by 10 pixels at 10,20.
				for (int seg = 0; seg < trail.area.segments.length; ++seg) {
					backdrop.setClip(
							trail.area.segments[seg][0],
							trail.area.segments[seg][1],
							trail.area.segments[seg][2]
									- trail.area.segments[seg][0],
							trail.area.segments[seg][3]
									- trail.area.segments[seg][1]);
					backdrop.drawImage(this.game.trailBackdrop, 0, 0, 0);
				}
			}
		}

		if (this.game.showTrails) {
			for (int t = 0; t < this.game.tracks.length; ++t) {
				// drawPathTracks resets the clip to the whole field before drawing.
				this.drawPathTracks(backdrop, t);
			}
		}

		GameEngine.offscreenDirty = false;
	}

	/**
	 * Draws each entity's sprite and then, while markers are active, the markers. Entity cells are
	 * doubled to get pixels: cellX 10 with mapOffsetX 8 and offsetX 1 draws at x 29. Marker cellX
	 * and cellY are used as pixels without doubling, and they are compared with fieldWidth and
	 * fieldHeight directly.
	 */
	private void drawEntities(Graphics g) {
		Entity cat;
		for (int e = 0; e < this.game.entities.length; ++e) {
			cat = this.game.entities[e];
			Sprite bug = cat.sprite;
			int drawX = (cat.cellX << 1) + this.game.mapOffsetX
					+ cat.offsetX;
			int drawY = (cat.cellY << 1) + this.game.mapOffsetY;
			bug.draw(g, drawX, drawY + cat.offsetY);
		}

		// First pass: each border strip within a few pixels of a marker is repainted before any
		// marker is drawn, so the markers end up on top.
		if (this.game.hasMarkers && !this.game.markersFinished) {
			for (int m = 0; m < this.game.markers.length; ++m) {
				cat = this.game.markers[m];
				g.setColor(0xfafafa);
				if (cat.cellX >= this.game.fieldWidth - 3) {
					g.fillRect(this.game.fieldRightX + this.game.fieldWidth,
							this.game.fieldY, borderWidth,
							this.game.fieldHeight + borderWidth * 2);
				}

				if (cat.cellX <= 1) {
					g.fillRect(this.game.fieldX, this.game.fieldY,
							borderWidth,
							this.game.fieldHeight + borderWidth * 2);
				}

				if (cat.cellY >= this.game.fieldHeight - 3) {
					g.fillRect(this.game.fieldX,
							screenHeight - this.game.fieldBottom - borderWidth,
							this.game.fieldWidth + borderWidth * 2,
							borderWidth);
				}

				if (cat.cellY <= 1) {
					g.fillRect(this.game.fieldX, this.game.fieldY,
							this.game.fieldWidth + borderWidth * 2,
							borderWidth);
				}
			}

			// Second pass: a 2 by 2 dot in the marker colour, then one 2-pixel edge line on each
			// side (left at x - 1, right at x + 2, top at y - 1, bottom at y + 2). A side is
			// skipped when the marker's coordinate equals the edge value tested for it.
			for (int m = 0; m < this.game.markers.length; ++m) {
				cat = this.game.markers[m];
				g.setColor(GameEngine.markerColors[this.game.markerColorIndex]);
				g.fillRect(cat.cellX + this.game.mapOffsetX,
						cat.cellY + this.game.mapOffsetY, 2, 2);
				g.setColor(0xff8c8c);
				if (cat.cellX != -borderWidth
						&& cat.cellX != this.game.fieldWidth) {
					g.drawLine(cat.cellX + this.game.mapOffsetX - 1,
							cat.cellY + this.game.mapOffsetY,
							cat.cellX + this.game.mapOffsetX - 1,
							cat.cellY + this.game.mapOffsetY + 1);
				}

				if (cat.cellY != -borderWidth
						&& cat.cellY != this.game.fieldHeight) {
					g.drawLine(cat.cellX + this.game.mapOffsetX,
							cat.cellY + this.game.mapOffsetY - 1,
							cat.cellX + this.game.mapOffsetX + 1,
							cat.cellY + this.game.mapOffsetY - 1);
				}

				if (cat.cellX != this.game.fieldWidth + borderWidth - 2
						&& cat.cellX != -2) {
					g.drawLine(cat.cellX + this.game.mapOffsetX - 1 + 3,
							cat.cellY + this.game.mapOffsetY,
							cat.cellX + this.game.mapOffsetX - 1 + 3,
							cat.cellY + this.game.mapOffsetY + 1);
				}

				if (cat.cellY != this.game.fieldHeight + borderWidth - 2
						&& cat.cellY != -2) {
					g.drawLine(cat.cellX + this.game.mapOffsetX,
							cat.cellY + this.game.mapOffsetY - 1 + 3,
							cat.cellX + this.game.mapOffsetX + 1,
							cat.cellY + this.game.mapOffsetY - 1 + 3);
				}
			}
		}

	}

	/**
	 * Draws either the burst sprite at the cursor, 5 pixels up and left of its pixel position, or
	 * the trail followed by the player sprite and, if enabled, its shadow.
	 */
	private void drawCursor(Graphics g) {
		int nudgeX;
		int nudgeY;
		// The burst sprite is shared; its mode and variant are set before every draw because
		// other methods change them.
		if (this.game.burstActive) {
			this.game.burst.mode = 3;
			this.game.burst.variant = this.game.burstPalette;
			this.game.burst.draw(g, (this.game.cursorCellX << 1)
					+ this.game.mapOffsetX - 5,
					(this.game.cursorCellY << 1) + this.game.mapOffsetY
							- 5);
		} else {
			this.drawTrailLines(g);
			// Sprites whose height is not 5 get a 1-pixel nudge right and down. On the last column
			// or row the nudge becomes -1 instead.
			if (Keys.playerSprite.height != 5) {
				nudgeX = 1;
				nudgeY = 1;
			} else {
				nudgeX = 0;
				nudgeY = 0;
			}

			if (this.game.cursorCellX == this.game.cellCols - 1) {
				nudgeX = -1;
			}

			if (this.game.cursorCellY == this.game.cellRows - 1) {
				nudgeY = -1;
			}

			// Cell to pixel: cursorCellX * 2 + mapOffsetX - Keys.borderX + nudgeX, then one more
			// pixel left and up below. The shadow is centred on drawX + Keys.borderX.
			int drawX = (this.game.cursorCellX << 1) + this.game.mapOffsetX
					- Keys.borderX + nudgeX;
			int drawY = (this.game.cursorCellY << 1) + this.game.mapOffsetY
					- Keys.borderY + nudgeY;
			--drawX;
			--drawY;
			Keys.playerSprite.draw(g, drawX, drawY);
			if (this.game.showCursorShadow) {
				this.game.cursorShadow.draw(g, drawX
						+ Keys.borderX
						- (this.game.cursorShadow.width >> 1), drawY
						+ Keys.borderY
						- (this.game.cursorShadow.height >> 1));
			}
		}

	}

	/**
	 * Draws the trail being cut, in three parts. First, for each stored segment, two dotted rails
	 * on either side of the path, plus a centre line when showTrailCursor is set. Second, the same
	 * for the live stretch from cursorLast to the cursor cell while cursorDirty is not -1. Third,
	 * a solid path line. Segment coordinates are field pixels, while cursor cells are doubled
	 * before use.
	 */
	private void drawTrailLines(Graphics g) {
		int dX = 0;
		int dY = 0;
		// dX and dY follow the held key, with the first match winning in the order left, right,
		// down, up. They shift only the final line, and only when there is no stored trail.
		if (Keys.left) {
			dX = 1;
		} else if (Keys.right) {
			dX = -2;
		} else if (Keys.down) {
			dY = 1;
		} else if (Keys.up) {
			dY = -2;
		}

		int lineY;
		int endY;
		int leftOff;
		int rightOff;
		if (this.game.trail != null) {
			for (int s = 0; s < this.game.trail.segments.length; ++s) {
				int lineX;
				int endX;
				// Equal x ends mean a vertical segment. Its rails are single pixels at x - 1 and x
				// + 1, one every 2 rows.
				if (this.game.trail.segments[s][0] == this.game.trail.segments[s][2]) {
					g.setColor(0xfafafa);
					if (this.game.trail.segments[s][1] < this.game.trail.segments[s][3]) {
						// Trace for a downward segment from y 10 to y 20 with mapOffsetY 0: as the
						// first segment it dots rows 10, 12, 14, 16 and 18. As a later segment it
						// starts at 13 and stops before 18, dotting 13, 15 and 17.
						if (s == 0) {
							lineY = this.game.trail.segments[s][1] + 1
									+ this.game.mapOffsetY;
						} else {
							lineY = this.game.trail.segments[s][1] + 3
									+ this.game.mapOffsetY;
						}

						endY = this.game.trail.segments[s][3]
								+ this.game.mapOffsetY - 2;
						if (s == 0) {
							--lineY;
							++endY;
						}

						// leftOff and rightOff shift the start and end of the centre line, chosen
						// by which side of this segment the previous and next segments lie on. The
						// last segment uses the held key in place of a next segment.
						if (s == 0) {
							leftOff = 0;
						} else if (this.game.trail.segments[s - 1][0] < this.game.trail.segments[s][0]) {
							leftOff = 0;
						} else {
							leftOff = 2;
						}

						if (s != this.game.trail.segments.length - 1) {
							if (this.game.trail.segments[s + 1][2] > this.game.trail.segments[s][0]) {
								rightOff = -2;
							} else {
								rightOff = 2;
							}
						} else if (Keys.left) {
							rightOff = -2;
						} else {
							rightOff = 2;
						}
					} else {
						lineY = this.game.trail.segments[s][3] + 3
								+ this.game.mapOffsetY;
						if (s == 0) {
							endY = this.game.trail.segments[s][1] + 1
									+ this.game.mapOffsetY;
						} else {
							endY = this.game.trail.segments[s][1] - 1
									+ this.game.mapOffsetY;
						}

						if (s == 0) {
							leftOff = 0;
						} else if (this.game.trail.segments[s - 1][0] < this.game.trail.segments[s][0]) {
							leftOff = 2;
						} else {
							leftOff = -2;
						}

						if (s != this.game.trail.segments.length - 1) {
							if (this.game.trail.segments[s + 1][2] > this.game.trail.segments[s][0]) {
								rightOff = 2;
							} else {
								rightOff = 0;
							}
						} else if (Keys.left) {
							rightOff = 2;
						} else {
							rightOff = 0;
						}
					}

					while (lineY < endY) {
						g.drawLine(this.game.trail.segments[s][0] - 1
								+ this.game.mapOffsetX, lineY,
								this.game.trail.segments[s][2] - 1
										+ this.game.mapOffsetX, lineY);
						g.drawLine(this.game.trail.segments[s][0] + 1
								+ this.game.mapOffsetX, lineY,
								this.game.trail.segments[s][2] + 1
										+ this.game.mapOffsetX, lineY);
						lineY += 2;
					}

					// The centre line is drawn 2 pixels right of the path coordinates.
					g.setColor(0x50505);
					if (this.game.showTrailCursor) {
						g.drawLine(this.game.trail.segments[s][0]
								+ this.game.mapOffsetX + 2,
								this.game.trail.segments[s][1]
										+ this.game.mapOffsetY + leftOff,
								this.game.trail.segments[s][2]
										+ this.game.mapOffsetX + 2,
								this.game.trail.segments[s][3]
										+ this.game.mapOffsetY + rightOff);
					}
				} else {
					// Horizontal segment: the rails are single pixels at y - 1 and y + 1, one
					// every 2 columns, with end adjustments chosen the same way as in the vertical
					// case.
					g.setColor(0xfafafa);
					if (this.game.trail.segments[s][0] < this.game.trail.segments[s][2]) {
						if (s == 0) {
							lineX = this.game.trail.segments[s][0]
									+ this.game.mapOffsetX;
						} else {
							lineX = this.game.trail.segments[s][0] - 1
									+ this.game.mapOffsetX;
						}

						endX = this.game.trail.segments[s][2] + 2
								+ this.game.mapOffsetX;

						if (s == 0) {
							leftOff = 0;
						} else if (this.game.trail.segments[s - 1][1] < this.game.trail.segments[s][1]) {
							leftOff = 0;
						} else {
							leftOff = 2;
						}

						if (s != this.game.trail.segments.length - 1) {
							if (this.game.trail.segments[s + 1][3] > this.game.trail.segments[s][1]) {
								rightOff = -2;
							} else {
								rightOff = 2;
							}
						} else if (Keys.up) {
							rightOff = 2;
						} else {
							rightOff = -2;
						}
					} else {
						lineX = this.game.trail.segments[s][2] - 1
								+ this.game.mapOffsetX;
						endX = this.game.trail.segments[s][0] + 2
								+ this.game.mapOffsetX;
						if (s == 0) {
							endX -= 2;
							leftOff = 0;
						} else if (this.game.trail.segments[s - 1][1] < this.game.trail.segments[s][1]) {
							leftOff = 2;
						} else {
							leftOff = -2;
						}

						if (s != this.game.trail.segments.length - 1) {
							if (this.game.trail.segments[s + 1][3] > this.game.trail.segments[s][1]) {
								rightOff = 2;
							} else {
								rightOff = 0;
							}
						} else if (Keys.up) {
							rightOff = 0;
						} else {
							rightOff = 2;
						}
					}

					while (lineX < endX) {
						g.drawLine(
								lineX,
								this.game.trail.segments[s][1] - 1
										+ this.game.mapOffsetY, lineX,
								this.game.trail.segments[s][3] - 1
										+ this.game.mapOffsetY);
						g.drawLine(
								lineX,
								this.game.trail.segments[s][1] + 1
										+ this.game.mapOffsetY, lineX,
								this.game.trail.segments[s][3] + 1
										+ this.game.mapOffsetY);
						lineX += 2;
					}

					// Here the centre line is drawn 2 pixels below the path coordinates.
					g.setColor(0x50505);
					if (this.game.showTrailCursor) {
						g.drawLine(this.game.trail.segments[s][0]
								+ this.game.mapOffsetX + leftOff,
								this.game.trail.segments[s][1]
										+ this.game.mapOffsetY + 2,
								this.game.trail.segments[s][2]
										+ this.game.mapOffsetX + rightOff,
								this.game.trail.segments[s][3]
										+ this.game.mapOffsetY + 2);
					}
				}
			}
		}

		// The live stretch runs from the last stored cursor cell to the current one, doubled to
		// pixels. Whether a trail already exists changes where the rails start and which way the
		// centre line is offset.
		if (this.game.cursorDirty != -1) {
			g.setColor(0xfafafa);
			// Same column means the stretch is vertical; for example, cursorLastY 5 to cursorCellY
			// 9 dots rows 10, 12, 14 and 16, plus mapOffsetY.
			if (this.game.cursorLastX == this.game.cursorCellX) {
				if (this.game.cursorLastY < this.game.cursorCellY) {
					lineY = (this.game.cursorLastY << 1)
							+ this.game.mapOffsetY;
					endY = (this.game.cursorCellY << 1) - 1
							+ this.game.mapOffsetY;
					if (this.game.trail == null) {
						leftOff = 1;
					} else if (this.game.trail.segments[this.game.trail.segments.length
							- 1][0] < this.game.cursorCellX << 1) {
						leftOff = 0;
					} else {
						leftOff = 2;
					}
				} else {
					lineY = (this.game.cursorCellY << 1) + 2
							+ this.game.mapOffsetY;
					endY = (this.game.cursorLastY << 1)
							+ this.game.mapOffsetY;
					if (this.game.trail == null) {
						endY -= 2;
						leftOff = -2;
					} else if (this.game.trail.segments[this.game.trail.segments.length
							- 1][0] < this.game.cursorCellX << 1) {
						leftOff = 2;
					} else {
						leftOff = -2;
					}
				}

				while (lineY < endY) {
					g.drawLine(
							(this.game.cursorLastX << 1)
									+ this.game.mapOffsetX - 2,
							lineY,
							(this.game.cursorCellX << 1)
									+ this.game.mapOffsetX - 2, lineY);
					g.drawLine(
							(this.game.cursorLastX << 1)
									+ this.game.mapOffsetX,
							lineY,
							(this.game.cursorCellX << 1) + this.game.mapOffsetX,
							lineY);
					lineY += 2;
				}

				g.setColor(0x50505);
				if (this.game.showTrailCursor) {
					g.drawLine((this.game.cursorLastX << 1) + 1
							+ this.game.mapOffsetX, (this.game.cursorLastY << 1)
							+ this.game.mapOffsetY + leftOff - 1,
							(this.game.cursorCellX << 1) + 1
									+ this.game.mapOffsetX,
							(this.game.cursorCellY << 1) + this.game.mapOffsetY
									- 1);
				}
			} else {
				int lineX;
				int endX;
				if (this.game.cursorLastX < this.game.cursorCellX) {
					if (this.game.trail == null) {
						lineX = (this.game.cursorLastX << 1)
								+ this.game.mapOffsetX;
					} else {
						lineX = (this.game.cursorLastX << 1) - 2
								+ this.game.mapOffsetX;
					}

					endX = (this.game.cursorCellX << 1) + 1
							+ this.game.mapOffsetX;
					if (this.game.trail == null) {
						leftOff = 1;
					} else if (this.game.trail.segments[this.game.trail.segments.length
							- 1][1] < (this.game.cursorCellY << 1) - 1) {
						leftOff = 0;
					} else {
						leftOff = 2;
					}
				} else {
					lineX = (this.game.cursorCellX << 1) - 2
							+ this.game.mapOffsetX;
					endX = (this.game.cursorLastX << 1) + 1
							+ this.game.mapOffsetX;
					if (this.game.trail == null) {
						endX -= 4;
						leftOff = -2;
					} else if (this.game.trail.segments[this.game.trail.segments.length
							- 1][1] < (this.game.cursorCellY << 1) - 1) {
						leftOff = 2;
					} else {
						leftOff = -2;
					}
				}

				while (lineX < endX) {
					g.drawLine(
							lineX,
							(this.game.cursorLastY << 1) - 2
									+ this.game.mapOffsetY,
							lineX,
							(this.game.cursorCellY << 1) - 2
									+ this.game.mapOffsetY);
					g.drawLine(
							lineX,
							(this.game.cursorLastY << 1)
									+ this.game.mapOffsetY,
							lineX,
							(this.game.cursorCellY << 1) + this.game.mapOffsetY);
					lineX += 2;
				}

				g.setColor(0x50505);
				if (this.game.showTrailCursor) {
					g.drawLine((this.game.cursorLastX << 1)
							+ this.game.mapOffsetX + leftOff - 1,
							(this.game.cursorLastY << 1) + 1
									+ this.game.mapOffsetY,
							(this.game.cursorCellX << 1) + this.game.mapOffsetX
									- 1, (this.game.cursorCellY << 1) + 1
									+ this.game.mapOffsetY);
				}
			}
		}

		// Solid line along the path itself: the live stretch, shifted by dX and dY when no trail
		// exists, plus every stored segment redrawn over its rails.
		if (this.game.cursorDirty != -1) {
			g.setColor(0x565656);
			if (this.game.trail == null) {
				g.drawLine(
						(this.game.cursorLastX << 1) - 1 + dX
								+ this.game.mapOffsetX,
						(this.game.cursorLastY << 1) - 1 + dY
								+ this.game.mapOffsetY,
						(this.game.cursorCellX << 1) - 1 + dX
								+ this.game.mapOffsetX,
						(this.game.cursorCellY << 1) - 1 + dY
								+ this.game.mapOffsetY);
			} else {
				g.drawLine(
						(this.game.cursorLastX << 1) - 1
								+ this.game.mapOffsetX,
						(this.game.cursorLastY << 1) - 1
								+ this.game.mapOffsetY,
						(this.game.cursorCellX << 1) - 1
								+ this.game.mapOffsetX,
						(this.game.cursorCellY << 1) - 1
								+ this.game.mapOffsetY);

				for (int s = 0; s < this.game.trail.segments.length; ++s) {
					g.drawLine(this.game.trail.segments[s][0]
							+ this.game.mapOffsetX,
							this.game.trail.segments[s][1]
									+ this.game.mapOffsetY,
							this.game.trail.segments[s][2]
									+ this.game.mapOffsetX,
							this.game.trail.segments[s][3]
									+ this.game.mapOffsetY);
				}
			}
		}

	}

	/**
	 * Puts the burst sprite, 5 pixels up and left, over each marker inside 0..fieldWidth by
	 * 0..fieldHeight, inclusive at both ends. markerFast selects mode 2 instead of 3.
	 */
	private void drawMarkers(Graphics g) {
		if (this.game.drawMarkerSprites) {
			for (int m = 0; m < this.game.markers.length; ++m) {
				Entity cat = this.game.markers[m];
				if (cat.cellX >= 0 && cat.cellY >= 0
						&& cat.cellX <= this.game.fieldWidth
						&& cat.cellY <= this.game.fieldHeight) {
					if (this.game.markerFast) {
						this.game.burst.mode = 2;
					} else {
						this.game.burst.mode = 3;
					}

					this.game.burst.variant = this.game.markerPalette;
					this.game.burst.draw(g, cat.cellX
							+ this.game.mapOffsetX - 5, cat.cellY
							+ this.game.mapOffsetY - 5);
				}
			}
		}

	}

	/**
	 * Draws each active player, then the bonus sprite on top when showBonus is set.
	 */
	private void drawPlayers(Graphics g) {
		for (int m = 0; m < this.game.players.length; ++m) {
			Player cat = this.game.players[m];
			if (cat.active) {
				// Player 0 under showPlayer0 and player 1 under showPlayer1 are replaced by the
				// burst sprite, aligned to the player sprite's bottom-right corner.
				if (!this.game.showPlayer0 || m != 0) {
					if (!this.game.showPlayer1 || m != 1) {
						this.game.players[m].sprite.draw(g, (cat.cellX << 1)
								+ this.game.mapOffsetX, (cat.cellY << 1)
								+ this.game.mapOffsetY);
					} else {
						if (this.game.player1Fast) {
							this.game.burst.mode = 2;
						} else {
							this.game.burst.mode = 3;
						}

						this.game.burst.variant = this.game.player1Palette;
						// x = player x + sprite width - burst width, so the two right edges meet;
						// the bottom edges are matched the same way.
						this.game.burst.draw(g, (cat.cellX << 1)
								+ this.game.mapOffsetX + cat.sprite.width
								- this.game.burst.width,
								(cat.cellY << 1) + this.game.mapOffsetY
										+ cat.sprite.height
										- this.game.burst.height);
					}
				} else {
					if (this.game.player0Fast) {
						this.game.burst.mode = 2;
					} else {
						this.game.burst.mode = 3;
					}

					this.game.burst.variant = this.game.player0Palette;
					this.game.burst.draw(g, (cat.cellX << 1)
							+ this.game.mapOffsetX + cat.sprite.width
							- this.game.burst.width,
							(cat.cellY << 1) + this.game.mapOffsetY
									+ cat.sprite.height
									- this.game.burst.height);
				}
			}
		}

		if (this.game.showBonus) {
			// bonusY gets no mapOffsetY, unlike every other sprite position here.
			this.game.bonusSprite.draw(g, this.game.bonusX
					+ this.game.mapOffsetX, this.game.bonusY);
		}

	}

	/**
	 * Shown while showEndOverlay is set: the frame, the status bar and pressText in the centre. It
	 * relies on phaseTimer advancing elsewhere. Once phaseTimer exceeds 2, this paint clears the
	 * flag and calls endGame instead of drawing the text.
	 */
	private void drawEndGameOverlay(Graphics g) {
		this.drawFrame(g);
		this.drawStatusBar(g);
		if (this.game.phaseTimer <= 2) {
			GameEngine.font.drawString(g, this.game.pressText,
					screenWidth / 2, screenHeight / 2, 17);
		} else {
			GameEngine.showEndOverlay = false;
			this.game.endGame();
		}

	}

	/**
	 * Shows the stage and the target percentage in the middle of the field while phaseTimer is 3
	 * or less. Screens 132 pixels wide or less put the suffix on a third line, font height - 3
	 * below; wider screens keep it on one line.
	 */
	private void drawStatusText(Graphics g) {
		if (this.game.phaseTimer <= 3) {
			GameEngine.font
					.drawString(g, this.game.stageLabel + ": " + this.game.stage,
							screenWidth / 2, screenHeight / 2
									- (GameEngine.font.getHeight() - 3),
							17);
			if (screenWidth <= 132) {
				GameEngine.font.drawString(g, this.game.totalLabel + ": "
						+ this.game.targetPercent, screenWidth / 2, screenHeight / 2, 17);
				GameEngine.font.drawString(g, this.game.suffixText,
						screenWidth / 2, screenHeight / 2
								+ (GameEngine.font.getHeight() - 3), 17);
			} else {
				GameEngine.font.drawString(g, this.game.totalLabel + ": "
						+ this.game.targetPercent + " " + this.game.suffixText,
						screenWidth / 2, screenHeight / 2, 17);
			}
		}

	}

	/**
	 * Splash: a white fill and the image centred. Once both footer flags are set, the footer lines
	 * are stacked so they end at the bottom; for example, 2 lines of height 14 start at
	 * screenHeight - 28.
	 */
	private void drawSplash(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(colorWhite);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (this.game.splashImage != null) {
			g.drawImage(this.game.splashImage, screenWidth / 2,
					screenHeight / 2, 3);
		}

		if (GameEngine.showSplashFooter
				&& GameEngine.splashFooterReady) {
			g.setClip(0, 0, screenWidth, screenHeight);
			int y = screenHeight - GameEngine.splashFooterLines.size()
					* GameEngine.font.getHeight();
			GameEngine.drawList(g, GameEngine.splashFooterLines,
					GameEngine.font, screenWidth / 2, y, 65);
		}

	}

	/**
	 * Fills the screen with a separate error colour when menuError is set, otherwise with
	 * colorBackground. With menuError or menuBusy set, only the fill is drawn. Otherwise the first
	 * enabled item among the lose dialog, the win dialog, name entry and the title image is drawn.
	 */
	private void drawResultScreen(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		if (this.game.menuError) {
			g.setColor(0x990000);
		} else {
			g.setColor(colorBackground);
		}

		g.fillRect(0, 0, screenWidth, screenHeight);
		int y;
		if (!this.game.menuError && !this.game.menuBusy) {
			if (GameEngine.showLoseDialog) {
				GameEngine.drawList(g, GameEngine.loseLines,
						GameEngine.font, screenWidth / 2,
						screenHeight / 2, 65);
				GameEngine.font.drawString(g, this.game.okText, 0,
						screenHeight, 36);
				GameEngine.font.drawString(g, this.game.backText,
						screenWidth, screenHeight, 40);
			} else if (this.game.showWinDialog) {
				GameEngine.drawList(g, GameEngine.winLines,
						GameEngine.font, screenWidth / 2,
						screenHeight / 2, 65);
				GameEngine.font.drawString(g, this.game.okText, 0,
						screenHeight, 36);
				GameEngine.font.drawString(g, this.game.backText,
						screenWidth, screenHeight, 40);
			} else if (this.game.showNameEntry) {
				// Name entry centres the image, a gap of a ninth of its height and one text line.
				// For example, screenHeight 208, image height 90 and font height 14 give (208 - 90
				// - 10 - 14) / 2 + 3 = 50, and the hint goes at 50 + 90 + 10 - 3 = 147.
				y = screenHeight - this.game.nameImage.getHeight()
						- this.game.nameImage.getHeight() / 9
						- GameEngine.font.getHeight();
				y = 3 + (y >> 1);
				g.drawImage(this.game.nameImage, screenWidth / 2
						- (this.game.nameImage.getWidth() >> 1), y, 0);
				GameEngine.font.drawString(g, this.game.nameHint,
						screenWidth / 2, y + this.game.nameImage.getHeight()
								+ this.game.nameImage.getHeight() / 9 - 3,
						17);
			} else if (this.game.showTitleImage) {
				g.drawImage(this.game.titleImage, screenWidth / 2
						- (this.game.titleImage.getWidth() - 2 >> 1),
						screenHeight / 2 - (this.game.titleImage.getHeight() - 2 >> 1),
						0);
			}
		}

	}

	/**
	 * Painted while percentFixed is set. Each call bumps game.frameCount and, with
	 * showStatsBackdrop set, recomputes game.timeBonus, so those values change only as this screen
	 * is painted.
	 */
	private void drawStatsScreen(Graphics g) {
		++this.game.frameCount;
		g.setClip(0, 0, screenWidth, screenHeight);
		Graphics backdrop = this.game.offscreen;
		if (this.game.showStatsBackdrop) {
			backdrop.drawImage(this.game.trailBackdrop, 0, 0, 0);
		} else {
			backdrop.setClip(0, 0, this.game.trailImage.getWidth(),
					this.game.trailImage.getHeight());
			backdrop.drawImage(this.game.trailImage, 0, 0, 0);
		}

		g.drawImage(this.game.screenFrame, this.game.fieldRightX,
				this.game.fieldInnerY, 0);
		if (this.game.showStatsBackdrop) {
			this.drawBorderFrame(g, true);
			int lineHeight = GameEngine.font.getHeight();
			GameEngine.font.drawString(g, this.game.statsTitle,
					screenWidth / 2, screenHeight / 2 - (lineHeight << 1), 65);
			// The time bonus falls by 200 per phaseTimer step, from 32000 at 0 down to 0 from 160
			// on; for example, phaseTimer 100 gives 60 * 200 = 12000.
			if (this.game.phaseTimer >= 160) {
				this.game.timeBonus = 0;
			} else {
				this.game.timeBonus = (160 - this.game.phaseTimer) * 200;
			}

			String timeBonusText = this.game.timeBonusLabel + ": "
					+ this.game.timeBonus;
			GameEngine.font.drawString(g, timeBonusText, screenWidth / 2,
					screenHeight / 2 - lineHeight, 65);
			// The level line shows the level followed by the literal text X5000.
			String levelText = this.game.levelLabel + ": " + this.game.level
					+ "X5000";
			GameEngine.font.drawString(g, levelText, screenWidth / 2,
					screenHeight / 2, 65);
			String pointsText = this.game.pointsLabel + ": "
					+ this.game.points;
			GameEngine.font.drawString( g, pointsText, screenWidth / 2, screenHeight / 2 + lineHeight,  65);
		}

		GameEngine.font.drawString(g, this.game.footerText, screenWidth / 2,
				this.game.fieldHeight, 33);
	}

	/**
	 * Pause screen over the backdrop and title. With the pause menu shown and pauseConfirm set, a
	 * single centred message is drawn and game.pauseDone is set, so pauseDone turns true only once
	 * that message has been painted. Otherwise the menu items are centred; for example, 4 items
	 * with font height 14 start at screenHeight / 2 - 30.
	 */
	private void drawPauseScreen(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		this.drawBackground(g, 0);
		g.drawImage(this.game.titleImage, screenWidth / 2
				- (this.game.titleImage.getWidth() - 2 >> 1),
				this.game.titleImage.getHeight() - 2, 0);
		if (this.game.showPauseMenu) {
			if (this.game.pauseConfirm) {
				GameEngine.font.drawString(g, this.game.pausedText,
						screenWidth / 2, screenHeight / 2, 65);
				this.game.pauseDone = true;
			} else {
				int y = screenHeight / 2
						- (GameEngine.pauseItems.size()
								* (GameEngine.font.getHeight() + 1) >> 1);
				GameEngine.drawList(g, GameEngine.pauseItems,
						GameEngine.font, screenWidth / 2, y, 65);
				GameEngine.font.drawString(g, this.game.okText, 0,
						screenHeight, 36);
				GameEngine.font.drawString(g, this.game.backText,
						screenWidth, screenHeight, 40);
			}
		} else {
			// Without the menu, the hint is drawn unless hideFooter is set, and the continue label
			// is drawn in every case.
			if (!GameEngine.hideFooter) {
				GameEngine.font.drawString(g, GameEngine.pauseHint,
						screenWidth / 2, screenHeight / 2, 65);
			}

			GameEngine.font.drawString(g, this.game.continueText,
					screenWidth, screenHeight, 40);
		}

	}

	/**
	 * Draws the status bar along the bottom: the level, points plus bonus count, and the filled
	 * percentage. The clip confines all of it to the strip under the field, from fieldX and
	 * fieldWidth + 2 * borderWidth wide.
	 */
	private void drawStatusBar(Graphics g) {
		g.setClip(this.game.fieldX, screenHeight
				- this.game.fieldBottom, this.game.fieldWidth
				+ GameView.borderWidth * 2,
				this.game.fieldBottom);
		int y;
		if (this.game.bottomImage != null) {
			// The bottom image is tiled downwards from the top of the strip until it passes the
			// screen bottom.
			for (y = screenHeight - this.game.fieldBottom; y <= screenHeight; y +=
					this.game.bottomImage.getHeight()) {
				g.drawImage(this.game.bottomImage, 0, y, 0);
			}
		} else {
			g.setColor(GameView.colorBackground);
			g.fillRect(0, screenHeight - this.game.fieldBottom,
					GameView.screenWidth, this.game.fieldBottom);
		}

		// Text y: >> binds after the subtraction, so fieldBottom 20 and font height 14 give (20 -
		// 16) >> 1 = 2 and 10 / 6 = 1, making y = screenHeight - (20 - 2 - 1) = screenHeight - 17.
		y = screenHeight
				- (this.game.fieldBottom
						- (this.game.fieldBottom - (GameEngine.font.getHeight() + 2) >> 1) - (GameEngine.font
						.getHeight() - 4) / 6);
		// Level
		GameEngine.font.drawString(g, GameEngine.statusLabelLevel,
				this.game.fieldX, y, 20);
		// Level digits start right after the label, 3 pixels closer when smallFontSpacing is 1.
		// bonusStart becomes the x after the level digits, plus the width of a space unless the
		// spacing is 1.
		int levelStart = GameEngine.font.getStringWidth(GameEngine.statusLabelLevel);
		if (GameEngine.smallFontSpacing == 1) {
			levelStart -= 3;
		}

		String levelText;
		int bonusStart;
		// Levels below 10 get a leading 0. Wide screens whose spacing is not 1 also get a leading
		// space, so level 7 prints as a space followed by 07.
		if (this.game.level < 10) {
			if (GameView.screenWidth > 132) {
				if (GameEngine.smallFontSpacing == 1) {
					levelText = "0";
				} else {
					levelText = " 0";
				}
			} else {
				levelText = "0";
			}
			BitmapFont.useAltFont = true;
			GameEngine.smallFont.drawString(g, levelText + this.game.level, this.game.fieldX
					+ levelStart, y, 20);
			if (GameEngine.smallFontSpacing == 1) {
				bonusStart = levelStart
						+ GameEngine.smallFont
								.getStringWidth(levelText + this.game.level);
			} else {
				bonusStart = levelStart
						+ GameEngine.smallFont
								.getStringWidth(levelText + this.game.level + " ");
			}
		} else {
			if (GameView.screenWidth > 132) {
				if (GameEngine.smallFontSpacing == 1) {
					levelText = "";
				} else {
					levelText = " ";
				}
			} else {
				levelText = "";
			}
			BitmapFont.useAltFont = true;
			GameEngine.smallFont.drawString(g, levelText + this.game.level, this.game.fieldX
					+ levelStart, y, 20);
			if (GameEngine.smallFontSpacing == 1) {
				bonusStart = levelStart
						+ GameEngine.smallFont
								.getStringWidth(levelText + this.game.level);
			} else {
				bonusStart = levelStart
						+ GameEngine.smallFont
								.getStringWidth(levelText + this.game.level + " ");
			}
		}

		// Bonus
		int num = this.game.points + this.game.bonusCount;
		// Points plus bonus are zero-padded to 8 digits on wide screens. len starts at 7 and loses
		// 1 for each digit beyond the first, so 12345 gets 3 zeros and prints as 00012345, with a
		// leading space unless smallFontSpacing is 1.
		int len = 7;
		if (GameEngine.smallFontSpacing == 1) {
			levelText = "";
		} else {
			levelText = " ";
		}

		while (num >= 10) {
			num /= 10;
			--len;
		}

		// num is reused here as a loop counter, so the printed value is recomputed from points
		// + bonusCount below.
		for (num = 0; num < len; ++num) {
			levelText = levelText + "0";
		}

		// Screens 132 pixels wide or less print the bare number.
		if (GameView.screenWidth <= 132) {
			levelText = "";
		}

		int fixX;
		if (GameEngine.smallFontSpacing == 1) {
			fixX = 5;
		} else {
			fixX = 0;
		}

		GameEngine.font.drawString(g, GameEngine.statusLabelBonus,
				this.game.fieldX + bonusStart, y, 20);
		BitmapFont.useAltFont = true;
		GameEngine.smallFont.drawString(g, levelText + (this.game.points + this.game.bonusCount),
				this.game.fieldX + bonusStart
						+ GameEngine.font.getStringWidth(GameEngine.statusLabelBonus)
						- fixX, y, 20);

		if (GameEngine.smallFontSpacing == 1) {
			// From here on, fixX is the right-hand margin for the percentage text instead of the
			// bonus offset.
			fixX = 10;
		}

		// Percentage
		if (!this.game.percentFixed) {
			// percent is 100 minus the remaining area's share, using integer division; for
			// example, remaining 3000 of totalArea 10000 gives 70. A totalArea of 0 throws, and
			// paintScreen's catch reports it.
			this.game.percent = 100 - this.game.remaining * 100 / this.game.totalArea;
		}

		// Wide screens show the percent and the target, narrow ones the percent only. The % signs
		// are dropped when smallFontSpacing is 1.
		if (GameView.screenWidth > 132) {
			len = 0;
			if (GameEngine.smallFontSpacing == 1) {
				levelText = this.game.percent + "/" + this.game.targetPercent;
			} else {
				levelText = this.game.percent + "%/" + this.game.targetPercent + "%";
			}

			// The width is summed from smallFont's first width table, using each character's
			// position in charSets[0], so the text ends sidebarWidth + fixX pixels from the right
			// edge. A character missing from charSets[0] gives index -1 and throws.
			for (num = 0; num < levelText.length(); ++num) {
				len += GameEngine.smallFont.charWidths[0][GameEngine.smallFont.charSets[0]
						.indexOf(levelText.charAt(num))];
			}

			BitmapFont.useAltFont = true;
			if (GameEngine.smallFontSpacing == 1) {
				levelText = this.game.percent + "/" + this.game.targetPercent;
			} else {
				levelText = this.game.percent + "%/" + this.game.targetPercent + "%";
			}

			GameEngine.smallFont.drawString(g, levelText, GameView.screenWidth
					- this.game.sidebarWidth - len - fixX, y, 20);
		} else {
			if (GameEngine.smallFontSpacing == 1) {
				levelText = "" + this.game.percent;
			} else {
				levelText = this.game.percent + "%";
			}

			len = 0;

			for (num = 0; num < levelText.length(); ++num) {
				len += GameEngine.smallFont.charWidths[0][GameEngine.smallFont.charSets[0]
						.indexOf(levelText.charAt(num))];
			}

			BitmapFont.useAltFont = true;
			GameEngine.smallFont.drawString(g, levelText, GameView.screenWidth
					- this.game.sidebarWidth - len - fixX, y, 20);
		}

	}

	/**
	 * Paints the whole play-field surround: the top, left, right and bottom images, with colour
	 * fills where an image is missing, then the four border strips, then the status bar. Clearing
	 * redrawFrame lets drawCurrentScreen move on to its other branches from the next paint.
	 */
	private void drawFrame(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		if (this.game.topImage != null) {
			g.drawImage(this.game.topImage, 0, 0, 20);
		} else {
			g.setColor(colorBackground);
			g.fillRect(0, 0, screenWidth, this.game.fieldY);
		}

		if (this.game.leftImage != null) {
			g.drawImage(this.game.leftImage, 0, 0, 20);
		} else {
			g.setColor(colorBackground);
			g.fillRect(0, 0, this.game.fieldX, screenHeight);
		}

		if (this.game.rightImage != null) {
			g.drawImage(this.game.rightImage, screenWidth, 0, 24);
		} else {
			g.setColor(colorBackground);
			g.fillRect(screenWidth - this.game.sidebarWidth, 0,
					this.game.sidebarWidth, screenHeight);
		}

		if (this.game.bottomImage != null) {
			g.drawImage(this.game.bottomImage, 0, screenHeight, 36);
		} else {
			g.setColor(colorBackground);
			g.fillRect(0, screenHeight - this.game.fieldBottom,
					screenWidth, this.game.fieldBottom);
		}

		// The top strip sits at fieldY and the bottom one just above fieldBottom; the side strips
		// lie between them and are fieldHeight tall.
		g.setColor(0xfafafa);
		g.fillRect(this.game.fieldX, this.game.fieldY,
				this.game.fieldWidth + borderWidth * 2, borderWidth);
		g.fillRect(this.game.fieldX,
				screenHeight - this.game.fieldBottom - borderWidth,
				this.game.fieldWidth + borderWidth * 2, borderWidth);
		g.fillRect(this.game.fieldX, this.game.fieldY + borderWidth,
				borderWidth, this.game.fieldHeight);
		g.fillRect(this.game.fieldRightX + this.game.fieldWidth,
				this.game.fieldY + borderWidth, borderWidth,
				this.game.fieldHeight);
		this.drawStatusBar(g);
		GameEngine.redrawFrame = false;
	}

	/**
	 * Picks one play-field layer per paint, in priority order: full frame, reveal animation, stats
	 * screen, offscreen rebuild, then the normal frame. A frame redraw or an offscreen rebuild
	 * therefore takes a whole paint of its own before the sprites show again.
	 */
	private void drawCurrentScreen(Graphics g) {
		if (GameEngine.redrawFrame) {
			this.drawFrame(g);
		} else if (this.game.showReveal) {
			this.drawAnimatedBackdrop(g);
		} else if (this.game.percentFixed) {
			this.drawStatsScreen(g);
		} else if (GameEngine.offscreenDirty) {
			this.renderOffscreenTracks(g);
			this.drawBorderFrame(g, true);
		} else {
			// Normal frame: screenFrame, a partial border repaint, then either the end overlay or
			// the sprites in back-to-front order: entities, cursor and trail, markers, players,
			// then the stage text.
			g.drawImage(this.game.screenFrame, this.game.fieldRightX,
					this.game.fieldInnerY, 0);
			this.drawBorderFrame(g, false);
			if (GameEngine.showEndOverlay) {
				this.drawEndGameOverlay(g);
			} else {
				this.drawEntities(g);
				this.drawCursor(g);
				this.drawMarkers(g);
				this.drawPlayers(g);
				this.drawStatusText(g);
				// The status bar is repainted only when statusDirty is set, and the flag is
				// cleared straight after.
				if (this.game.statusDirty) {
					this.drawStatusBar(g);
					this.game.statusDirty = false;
				}

				if (GameEngine.overlayImage != null) {
					g.setClip(0, 0, screenWidth, screenHeight);
					g.drawImage(GameEngine.overlayImage, GameEngine.overlayX,
							GameEngine.overlayY, 20);
				}

			}
		}
	}

	/**
	 * Main menu: the backdrop, title and banner, then either the item list with a highlight bar
	 * or, while showAbout or showHelp is set, the scrollable help or credits. Items are itemHeight
	 * + linePadding apart, where itemHeight is 1.5 font heights. For example, screenWidth 176
	 * (linePadding 3), font height 14 and 5 items give itemHeight 21 and listHeight 3 + 5 + 5 * 24
	 * = 128.
	 */
	private void drawMenuList(Graphics g) {
		int menuCount = GameEngine.menuItems.length;
		titleY = screenHeight * 2 / 14 + this.game.titleImage.getHeight() - 2;
		int linePadding = screenWidth / 50;
		int itemHeight = GameEngine.font.getHeight()
				+ (GameEngine.font.getHeight() >> 1);
		listHeight = linePadding + (linePadding + 2)
				+ menuCount * (itemHeight + linePadding);
		g.setClip(0, 0, screenWidth, screenHeight);
		this.drawBackground(g, 0);
		boolean sideAtBottom = this.drawTitle(g);
		if (GameEngine.bannerDirty) {
			this.game.banner = FontImage.create(screenWidth,
					this.listHeight + linePadding * 2);
			this.drawGridLines(this.game.banner.getGraphics(), titleY,
					linePadding);
			GameEngine.bannerDirty = false;
		}

		g.drawImage(this.game.banner, 0, titleY, 0);
		int textYOffset = GameEngine.font.getHeight() >> 1;
		if (!GameEngine.showAbout && !GameEngine.showHelp) {
			int y = linePadding + titleY + (linePadding + 2);
			// highlight bar behind the selected item
			g.setColor(colorShadow);
			// The bar starts half a font height above the selected item's top + 2, and it is half
			// a font height plus itemHeight + 1 tall.
			g.fillRect(
					0,
					(itemHeight + linePadding)
							* GameEngine.selectedIndex + y + 2
							- textYOffset, screenWidth,
					textYOffset + (itemHeight + 1));
			g.setClip(0, 0, screenWidth, screenHeight);

			this.drawSideImage(sideAtBottom);
			g.setClip(0, 0, screenWidth, screenHeight);

			for (int i = 0; i < GameEngine.menuItems.length; ++i) {
				GameEngine.font.drawString(g, GameEngine.menuItems[i],
						10, y + (itemHeight + linePadding) * i,
						20);
			}
		} else {
			// The list starts linePadding below titleY, just under the banner's top band.
			this.drawScrollableList(g, titleY + linePadding, sideAtBottom);
		}

		if (GameEngine.showCheatText) {
			g.setClip(0, 0, screenWidth, screenHeight);
			GameEngine.font.drawString(g, "CHEAT ON", screenWidth / 2,
					screenHeight, 33);
		}

	}

	/**
	 * High-score table with rank, name, dot leader and score: 8 rows, or 7 on screens 150 wide or
	 * less. It is drawn inside the banner last built by another screen, since this method does not
	 * rebuild game.banner. tableEnd is where the scores end: the screen width, or the side image's
	 * left edge unless that edge is at or left of the middle, in which case two thirds of the
	 * width.
	 */
	private void drawScoreTable(Graphics g) {
		titleY = screenHeight * 2 / 14 + this.game.titleImage.getHeight() - 2;
		int tableEnd = screenWidth;
		if (this.game.sideImage != null) {
			tableEnd = screenWidth - this.game.sideImage.getWidth();
			if (tableEnd <= screenWidth / 2) {
				tableEnd = screenWidth / 3 * 2;
			}
		}

		int lineCount;
		int indent;
		int rowGap;
		if (screenWidth > 200) {
			lineCount = 8;
			indent = 6;
			rowGap = 2;
		} else if (screenWidth > 150) {
			lineCount = 8;
			indent = 5;
			rowGap = 1;
		} else {
			lineCount = 7;
			indent = 4;
			rowGap = 0;
		}

		int spaces = GameEngine.font.getHeight() - 4;
		int linePadding = screenWidth / 50;
		listHeight = linePadding + 2 + (linePadding + 2) + linePadding * 6
				+ spaces * 7;
		g.setClip(0, 0, screenWidth, screenHeight);
		this.drawBackground(g, 0);
		boolean sideAtBottom = this.drawTitle(g);
		g.drawImage(this.game.banner, 0, titleY, 0);
		this.drawSideImage(sideAtBottom);
		// Rows are centred in listHeight. For example, screenWidth 176 (linePadding 3, rowGap 1, 8
		// rows) with spaces 10 gives listHeight 98, and y = 3 + ((98 - 56 - 28) >> 1) = 10.
		int y = linePadding
				+ (this.listHeight - (spaces - 3) * lineCount - (lineCount - 1)
						* (rowGap + 3) >> 1);

		for (int num = 0; num < lineCount; ++num) {
			int lineY = titleY + y + (spaces + rowGap) * num;
			// Rank 1 is drawn one pixel further right than the other ranks.
			if (num == 0) {
				GameEngine.font.drawString(g, "" + (num + 1), indent + 1,
						lineY, 20);
			} else {
				GameEngine.font.drawString(g, "" + (num + 1), indent,
						lineY, 20);
			}

			String name = this.game.scoreTable.names[num];
			int nameWidth = GameEngine.font.getStringWidth( this.game.scoreTable.names[num]);
			// A name of "." is not drawn, but its width still counts for the dot leader. Names too
			// wide for the space left of the score are cut to the first line that wrapText
			// returns.
			if (!this.game.scoreTable.names[num].equals(".")) {
				int valueWidth = GameEngine.font.getStringWidth( this.game.scoreTable.scores[num]);
				if (nameWidth + indent * 3 > tableEnd - valueWidth) {
					Vector lines = GameEngine
							.wrapText( tableEnd - valueWidth - indent * 3,  this.game.scoreTable.names[num],
									GameEngine.font);
					if (lines.size() > 0) {
						name = (String) lines.elementAt(0);
					}
				}

				GameEngine.font.drawString(g, name, indent * 3, lineY, 20);
			}

			// Dots are added one dot width at a time until they cover the gap between name and
			// score, so the count rounds up; for example, a gap of 25 with 4-pixel dots gives 7
			// dots.
			int dotWidth = tableEnd - GameEngine.font.getStringWidth( this.game.scoreTable.scores[num])
					- indent * 3 - GameEngine.font.getStringWidth(name);

			String dots = "";
			for (int pos = 0; pos < dotWidth; pos += GameEngine.font
					.getStringWidth( ".")) {
				dots = dots + ".";
			}

			GameEngine.font.drawString(g, dots, indent * 3
					+ GameEngine.font.getStringWidth(name), lineY, 20);
			GameEngine.font.drawString( g,  this.game.scoreTable.scores[num], tableEnd, lineY, 24);
		}

		g.setClip(0, 0, screenWidth, screenHeight);
		if (GameEngine.showCheatHint) {
			GameEngine.font.drawString( g,  this.game.cheatHint, 0, screenHeight, 36);
		}

		GameEngine.font.drawString( g,  this.game.continueText, screenWidth, screenHeight, 40);
	}

	/**
	 * Draws the title at screenHeight / 14 and reports whether the side image must go to the
	 * bottom. With a side image, the title is centred in the space left of it and then moved 2
	 * right; for example, screenWidth 176, side image 60 and title 100 give (176 - 60 - 98) >> 1 =
	 * 9, then x 11. Without a side image the title is centred on screenWidth / 2.
	 */
	private boolean drawTitle(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		boolean sideAtBottom = false;
		if (this.game.sideImage != null) {
			int x = screenWidth - this.game.sideImage.getWidth()
					- (this.game.titleImage.getWidth() - 2) >> 1;
			x += 2;
			// A negative x means the title does not fit beside the side image. The title is then
			// centred on the full width, and the true result makes drawSideImage push the side
			// image down to the bottom edge.
			if (x < 0) {
				x = screenWidth - this.game.titleImage.getWidth() >> 1;
				sideAtBottom = true;
			}

			g.drawImage(this.game.titleImage, x, screenHeight / 14, 0);
		} else {
			g.drawImage(this.game.titleImage, screenWidth / 2,
					screenHeight / 14, 17);
		}

		return sideAtBottom;
	}

	/**
	 * Draws nothing until menuReady is set. Then the first enabled dialog in this order is drawn,
	 * falling back to the score table and finally to the menu list.
	 */
	private void drawMainMenu(Graphics g) {
		if (GameEngine.menuReady) {
			if (GameEngine.showMenuDialog) {
				this.drawMessageScreen(g, GameEngine.menuDialogLines, this.game.okText,
						this.game.backText);
			} else if (GameEngine.showMenuSmsAsk) {
				this.drawMessageScreen(g, GameEngine.menuSmsAskLines, this.game.okText,
						this.game.backText);
			} else if (GameEngine.showMenuSmsFailed) {
				this.drawMessageScreen(g, GameEngine.smsFailedLines, this.game.okText,
						null);
			} else if (GameEngine.showMenuSmsSent) {
				this.drawMessageScreen(g, GameEngine.smsSentLines, this.game.okText,
						this.game.backText);
			} else if (GameEngine.showConfirmDialog) {
				this.drawMessageScreen(g, GameEngine.confirmLines, this.game.okText,
						this.game.backText);
			} else if (GameEngine.showSmsNumberNote) {
				this.drawMessageScreen(g, this.game.smsNumberNoteLines, this.game.okText,
						this.game.backText);
			} else if (GameEngine.showScoreTable) {
				this.drawScoreTable(g);
			} else {
				this.drawMenuList(g);
			}
		}

	}

	/**
	 * Draws the first set flag among ask, failed and sent; with none set, nothing is painted. The
	 * failed screen offers retryText and has no right label.
	 */
	private void drawPauseSmsDialog(Graphics g) {
		if (GameEngine.showPauseSmsAsk) {
			this.drawMessageScreen(g, GameEngine.pauseSmsAskLines, this.game.okText,
					this.game.backText);
		} else if (GameEngine.showPauseSmsFailed) {
			this.drawMessageScreen(g, GameEngine.smsFailedLines, this.game.retryText,
					null);
		} else if (GameEngine.showPauseSmsSent) {
			this.drawMessageScreen(g, GameEngine.smsSentLines, this.game.okText,
					this.game.backText);
		}

	}

	/**
	 * Works like drawPauseSmsDialog, but uses the score screen's flags and its own ask lines.
	 */
	private void drawScoreSmsDialog(Graphics g) {
		if (GameEngine.showScoreSmsAsk) {
			this.drawMessageScreen(g, GameEngine.scoreSmsAskLines, this.game.okText,
					this.game.backText);
		} else if (GameEngine.showScoreSmsFailed) {
			this.drawMessageScreen(g, GameEngine.smsFailedLines, this.game.retryText,
					null);
		} else if (GameEngine.showScoreSmsSent) {
			this.drawMessageScreen(g, GameEngine.smsSentLines, this.game.okText,
					this.game.backText);
		}

	}

	/**
	 * Entry point for each paint: at most one screen is drawn, chosen by the first true flag in
	 * this order. Any Exception is caught, printed, and marked by "Exception!" at the top left of
	 * canvasGraphics, so later paints still run.
	 */
	public final void paintScreen(Graphics g) {
		try {
			if (this.game.showSplash) {
				this.drawSplash(g);
			} else if (GameEngine.showPauseSms) {
				this.drawPauseSmsDialog(g);
			} else if (GameEngine.showScoreSms) {
				this.drawScoreSmsDialog(g);
			} else if (this.game.showResultScreen) {
				this.drawResultScreen(g);
			} else if (this.game.showPauseCanvas) {
				this.drawPauseScreen(g);
			} else if (this.game.gridMenuActive) {
				this.game.gridMenu.render(g);
			} else if (GameEngine.showMainMenu) {
				this.drawMainMenu(g);
			} else if (GameEngine.showLoading) {
				// The loading fill covers 10 rows past screenHeight, and the text goes to
				// canvasGraphics rather than g.
				g.setClip(0, 0, screenWidth, screenHeight + 10);
				g.setColor(colorBackground);
				g.fillRect(0, 0, screenWidth, screenHeight + 10);
				GameEngine.font.drawString( canvasGraphics,  this.game.loadingText, screenWidth / 2,
						screenHeight / 2, 65);

			} else if (GameEngine.showGameScreen) {
				this.drawCurrentScreen(g);
			}
		} catch (Exception e) {
			GameEngine.font.drawString(canvasGraphics, "Exception!", 0, 0, 20);
			e.printStackTrace();
		}

	}

	public final void drawBackdrop(Graphics g) {
		this.drawBackground(g, 0);
	}

	/**
	 * Wraps help and credits to the list width and stores them in helpLines and creditLines for
	 * drawScrollableList. It must run, with the font and texts ready, before help or credits are
	 * shown. The width is screenWidth - 3, less the side image width when there is one, raised to
	 * two thirds of the screen if that would leave less than half.
	 */
	public final void loadTexts() {
		// Any exception ends the method silently, so helpLines may already be replaced while
		// creditLines keeps its old value.
		try {
			int maxWidth = screenWidth - 3;
			if (this.game.sideImage != null) {
				maxWidth = screenWidth - this.game.sideImage.getWidth()
						- 3;
				if (maxWidth < screenWidth >> 1) {
					maxWidth = screenWidth / 3 * 2;
				}
			}

			this.helpLines = GameEngine.wrapText(maxWidth,
					GameEngine.instance.texts.getText("HLP_TXT"),
					GameEngine.font);
			String credits = GameEngine.instance.texts
					.getText("CRDS_TEXT");
			// Only the first %VER% is replaced: by the VER text, a space and the MIDlet-Version
			// property, or by 1.0.0 when the property is missing.
			int versionPos = credits.indexOf("%VER%");
			if (versionPos != -1) {
				String version = SexXonix
						.appProperty("MIDlet-Version");
				if (version == null) {
					version = "1.0.0";
				}

				credits = credits.substring(0, versionPos)
						+ GameEngine.instance.texts.getText("VER") + " " + version
						+ credits.substring(versionPos + "%VER%".length());
			}

			this.creditLines = GameEngine.wrapText(maxWidth, credits,
					GameEngine.font);
		} catch (Exception e) {
		}

	}
}
