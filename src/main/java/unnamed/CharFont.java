/*
 * Draws text either with a table of bitmap glyph sprites, found by character code, or with the
 * device Font when no table is set. setGlyphs installs a table and, the first time a packed table
 * arrives, unpacks its character codes into originX as a running sum. findGlyph's binary search
 * relies on those codes rising. The duration fields of entries 0, 1, 2 and 6 double as metrics:
 * line height, baseline, advance for missing characters, and a switch for how width is measured.
 * drawString copies text into a shared static buffer, and drawChars then moves the position to
 * suit the anchor and draws.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CharFont {
    public static byte[] fontSettings;
    /**
     * Scratch buffer shared by every instance for drawString; it only grows, so it can be longer
     * than the text drawn.
     */
    static char[] charBuffer;
    public Font font = Font.getFont(0, 0, 0);
    public int lineGap = 1;
    /**
     * Glyph sprites ordered by the character code kept in originX.
     */
    public Sprite[] glyphs;

    public final void setGlyphs(Sprite[] glyphTable) {
        glyphs = glyphTable;
        // A value of 255 in entry 3 marks a table whose character codes are still packed.
        if (glyphs == null || glyphTable[3].duration != 255) {
            return;
        }
        // Clearing the marker makes later calls with the same table skip unpacking, which would
        // otherwise add the deltas a second time.
        glyphTable[3].duration = 0;
        short offset = 0;
        for (int idx = 0; idx < glyphTable.length; idx++) {
            // Each entry holds its gap from the previous code, high byte in offsetX and low byte
            // in offsetY; deltas 65, 1, 2 give codes 65, 66, 68. The sum is a short, so codes stay
            // within 16 bits.
            offset += (glyphTable[idx].offsetX << 8) + (glyphTable[idx].offsetY & 0xFF);
            glyphTable[idx].offsetX = glyphTable[idx].originX;
            glyphTable[idx].offsetY = glyphTable[idx].originY;
            glyphTable[idx].originX = offset;
        }
    }

    /**
     * Binary search on originX, returning null when there is no table or no match.
     */
    private Sprite findGlyph(char ch) {
        Sprite glyph = null;
        if (glyphs != null) {
            int low = 0;
            int high = glyphs.length - 1;
            while (low <= high) {
                // Addition binds tighter than the shift, so this is (low + high) / 2.
                int mid = low + high >> 1;
                char midChar = (char) this.glyphs[mid].originX;
                if (midChar < ch) {
                    low = mid + 1;
                } else if (midChar > ch) {
                    high = mid - 1;
                } else {
                    return this.glyphs[mid];
                }
            }
        }
        return glyph;
    }

    public final int getHeight() {
        int height = 0;
        if (glyphs != null) {
            // Entry 0's duration is the line height; the result is 0 when neither a table nor a
            // font is set.
            height = glyphs[0].duration;
        } else if (font != null) {
            height = font.getHeight();
        }
        return height;
    }

    /**
     * With a table the loop runs from offset while offset < length, so length acts as an end
     * index; the font path measures length chars from index 0.
     */
    public final int measureWidth(char[] text, int offset, int length) {
        int width = 0;
        if (glyphs != null) {
            while (offset < length) {
                Sprite glyph = findGlyph(text[offset]);
                // Characters without a glyph advance by entry 2's duration.
                width += glyph != null ? glyph.frameIndex : glyphs[2].duration;
                offset++;
            }
        } else if (length != 0 && font != null) {
            width = font.charsWidth(text, 0, length);
        }
        return width;
    }

    public final void drawString(Graphics graphics, String text, int x, int y, int anchor) {
        int len = text.length();
        copyToBuffer(text, 0, len);
        drawChars(graphics, charBuffer, 0, len, x, y, anchor);
    }

    public final void drawChars(Graphics graphics, char[] text, int offset, int length, int x, int y, int anchor) {
        // Bits 64 and 32 are Graphics.BASELINE and BOTTOM: y is moved up by the baseline or the
        // full height so that later drawing can treat y as the top.
        if ((anchor & 64) != 0) {
            int yPos = y;
            int baseline = 0;
            if (glyphs != null) {
                baseline = glyphs[1].duration;
            } else if (font != null) {
                baseline = font.getBaselinePosition();
            }
            y = yPos - baseline;
        } else if ((anchor & 32) != 0) {
            y -= getHeight();
        }

        // 9 is Graphics.HCENTER or RIGHT, the two cases that need the width to move x left.
        if ((anchor & 9) != 0) {
            Sprite glyph;
            short startOffset = 0;
            if (glyphs != null && 0 < text.length && (glyph = findGlyph(text[0])) != null) {
                startOffset = glyph.offsetX;
            }

            int width;
            // A non-zero entry 6 duration selects the summed advances; otherwise the tight width
            // up to the last glyph's right edge is used.
            boolean useDynamic = glyphs != null && glyphs[6].duration != 0;
            if (useDynamic) {
                width = measureWidth(text, 0, length);
            } else {
                short startOff = startOffset;
                int i = 0;
                char[] t = text;
                CharFont f = this;
                if (glyphs != null) {
                    Sprite g;
                    int totalWidth = 0;
                    int totalAdvance = 0;
                    for (; i < length; i++) {
                        if ((g = f.findGlyph(t[i])) != null) {
                            // Right edge of the last drawn glyph.
                            totalWidth = totalAdvance + (g.offsetX + g.width);
                            totalAdvance += g.frameIndex;
                        } else {
                            totalAdvance += f.glyphs[2].duration;
                        }
                    }
                    // A negative left offset on the first glyph widens the text: offset -2 and a
                    // last right edge of 30 give 32.
                    totalWidth -= startOff < 0 ? startOff : 0;
                    width = totalWidth;
                } else {
                    width = f.measureWidth(t, 0, length);
                }
            }

            // HCENTER halves the width and RIGHT uses all of it, so width 40 moves x left by 20 or
            // 40.
            int shift = anchor & 1;
            x -= width >> shift;
        }

        if (glyphs != null) {
            for (; offset < length; offset++) {
                Sprite glyph;
                if ((glyph = findGlyph(text[offset])) != null) {
                    glyph.draw(graphics, x, y);
                    x += glyph.frameIndex;
                } else {
                    x += glyphs[2].duration;
                }
            }
        } else if (length != 0 && font != null) {
            if (graphics.getFont() != font) {
                graphics.setFont(font);
            }
            // The device font has no colours of its own: it draws in white, over dark screens.
            graphics.setColor(0xFFFFFF);
            // Anchor 20 is TOP|LEFT, because x and y were already adjusted above.
            graphics.drawChars(text, 0, length, x, y, 20);
        }
    }

    /**
     * Allocates a new buffer only when the old one is too short, dropping its contents.
     */
    static void ensureCharBuffer(int minLength) {
        if (charBuffer == null || charBuffer.length < minLength) {
            charBuffer = new char[minLength];
        }
    }

    static void copyToBuffer(String text, int start, int length) {
        ensureCharBuffer(length);
        text.getChars(start, start + length, charBuffer, 0);
    }
}
