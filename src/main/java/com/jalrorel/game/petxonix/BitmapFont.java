package com.jalrorel.game.petxonix;

import java.io.DataInputStream;

/**
 * Multi-page image font: each page is an image strip plus a list of its characters and widths.
 * Alternatively a native FontRenderer is used when fontMode is 1.
 */
public final class BitmapFont {

    private static FontRenderer[]	nativeFonts;
    private static int[]		nativeColors;
    private static int[]	nativeHeights;
    private static int[]			nativeSpaceWidths;
    
    public static boolean useNativeFont = false;
    public static boolean useAltFont = false;

    /**
     * Characters are stored and looked up in upper case, so drawing is case-insensitive.
     */
    public String[] charSets;
    private FontImage[] pageImages;
    /**
     * Per page, charOffsets[j] is the x of glyph j in the strip, the running sum of the earlier
     * widths. Example: widths 5 and 7 give offsets 0, 5 and 12.
     */
    private int[][] charOffsets;
    public byte[][] charWidths;
    private int spaceWidth = 0;

    private BitmapFont() {}

    public static BitmapFont loadFont(String prefix, int pageCount) {
        int j;

        if (GameEngine.fontMode == 1) {
            useNativeFont = true;
        }

        BitmapFont fnt = new BitmapFont();

        try {
            fnt.charSets = new String[pageCount];
            fnt.pageImages = new FontImage[pageCount];
	        fnt.charOffsets = new int[pageCount][];
            fnt.charWidths = new byte[pageCount][];

            for (int i = 0; i < pageCount; i++) {
                fnt.pageImages[i] = FontImage.load(prefix + i + ".png");
                StringBuffer buf = new StringBuffer();
                DataInputStream in = new DataInputStream(
                    SexXonix.getResourceStream(prefix + i + ".dat"));
                try {
                    // The glyph count is a signed byte, so only counts up to 127 work. The second
                    // byte is skipped.
                    byte len = in.readByte();
                    in.readByte();

                    fnt.charOffsets[i] = new int[len + 1];
                    fnt.charWidths[i] = new byte[len + 1];
                    j = 0;
                    while (j < len) {
                        try {
                            buf.append(in.readUTF());
                            fnt.charWidths[i][j] = in.readByte();
                            if (fnt.spaceWidth < (fnt.charWidths[i][j] / 3) * 2) {
                                fnt.spaceWidth =
                                    (fnt.charWidths[i][j] / 3) * 2;
                            }

                            fnt.charOffsets[i][j + 1] =
                                fnt.charOffsets[i][j] +
                                fnt.charWidths[i][j];

                            j++;
                        }  catch (Exception e) {
                            // A read failure stops the page at the glyphs read so far. Those are
                            // still kept in charSets.
                            break;
                        }
                    }
                    in.close();
                    fnt.charSets[i] = buf.toString();
                }  catch (Exception e) {
                }
            }
        }  catch (Exception e) {
            // Null is returned only if the failure came before the arrays were allocated.
            // Otherwise pages that failed keep null charSets, and lookups skip them.
            if (fnt.pageImages == null) {
                fnt = null;
            }
        }

	    // Two native slots: 0 is white, 1 is 0xFCE865. Slot 1 is used only when useAltFont is set.
	    BitmapFont.nativeFonts = new FontRenderer[2];
	    BitmapFont.nativeColors = new int[2];
	    BitmapFont.nativeHeights = new int[2];
	    BitmapFont.nativeSpaceWidths = new int[2];
	    
	    initFont(0, 0xFFFFFF, 0, 0, 8);
	    initFont(1, 0xFCE865, 0, 0, 8);
	    
        return fnt;
    }      
    
    private final static void initFont(int i, int color, int face, int style, int size)
	{
		nativeFonts[i] = FontRenderer.getFont(face, style, size);
		nativeColors[i] = color;
		nativeHeights[i] = nativeFonts[i].getHeight();
		nativeSpaceWidths[i] = nativeFonts[i].charWidth(' ');
	}

    public final int getHeight() {
        // The native height always comes from slot 0, even for text drawn with the alternate slot.
        return useNativeFont
               ? nativeHeights[0]
               : pageImages[0].getHeight();
    }

    public final int getStringWidth(final String s) {
        if (useNativeFont) {
            return nativeFonts[useAltFont ? 1 : 0].stringWidth(s);
        }
  
        int j, k, l;
        char ch;
        k = l = 0;
        String upperCase = s.toUpperCase();
        for (int i = 0; i < upperCase.length(); i++) {
            ch = upperCase.charAt(i);
            if (ch != ' ') {
                k = -1;
                // Fall back to '?' for characters missing from all pages.
                while (k == -1) {
                    for (j = 0; j < charSets.length; j++) {
                        if (charSets[j] != null) {
                            k = charSets[j].indexOf(ch);
                        }
                        if (k != -1) {
                            l += charWidths[j][k];
                            break;
                        }
                    }
                    if (ch == '?') {
                        break;
                    }
                    ch = '?';
                }
                if (k == -1) {
                    System.out.println("Not_found: '" + upperCase + "'" +
                                       ", i = "         + i +
                                       ", s.charAt(i) = " + (int) upperCase.charAt(i));
                }
            } else {
                l += spaceWidth;
            }
        }

        return l;
    }
    
    public final void drawString(Graphics g, String s, int x, int y, int anchor) {
        // Bits 1 and 8 move x left by half or all of the string width. Bits 64 and 32 move y up by
        // half or all of the height. Example: width 40 with bit 1 moves x left 20.
        if ((anchor & 1) == 1) {
            x -= getStringWidth(s) >> 1;
        }
        if ((anchor & 8) == 8) {
            x -= getStringWidth(s);
        }
        if ((anchor & 64) == 64) {
            y -= getHeight() >> 1;
        }
        if ((anchor & 32) == 32) {
            y -= getHeight();
        }



        if (useNativeFont) {
            try {

            	if (!useAltFont) {
	                g.setFont(nativeFonts[0]);
	                g.setColor(nativeColors[0]);
            	}
            	else {
	                g.setFont(nativeFonts[1]);
	                g.setColor(nativeColors[1]);
            	}
            	// useAltFont is one-shot: it affects only the next native draw and is cleared
            	// here.
            	useAltFont = false;
            	x += 3;
                g.drawString(s, x, y, 20);
            }  catch (Exception pe) {
            }
            return;
        }

        int i, j, oldClip1, oldClip2, oldClip3, oldClip4;
        int n;
        char ch;
	    oldClip1 = g.getClipX();
	    oldClip2 = g.getClipY();
	    oldClip3 = g.getClipWidth();
	    oldClip4 = g.getClipHeight();
        String upperCase = s.toUpperCase();

        for (i = 0; i < upperCase.length(); i++) {
            ch = upperCase.charAt(i);
            if (ch != ' ') {
                n = -1;
                while (n == -1) {
                    for (j = 0; j < charSets.length; j++) {
                        if (charSets[j] != null) {
                            n = charSets[j].indexOf(ch);
                        }
                        if (n != -1) {
	                        // The clip is narrowed to one glyph and the strip is shifted left by
	                        // that glyph's offset, so only this glyph shows at x. The clip saved
	                        // above is then restored, so the caller's clip survives.
	                        g.setClip(x, y,
	                                    charWidths[j][n],
	                                    pageImages[j].getHeight());                      
                            g.drawImage(pageImages[j],
                                             x - charOffsets[j][n], y,
                                             20);
	                        g.setClip(oldClip1, oldClip2,
	                                    oldClip3, oldClip4);
                            x += charWidths[j][n];
                            break;
                        }
                    }
                    if (ch == '?') {
                        break;
                    }
                    ch = '?';
                }
                if (n == -1) {
                    System.out.println("Not_found: " + upperCase.charAt(i));
                }
            } else {
                x += spaceWidth;
            }
        }
    }
}
