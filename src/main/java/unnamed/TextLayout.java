/*
 * Word-wraps a string to a pixel width with a CharFont and draws the result. wrap splits the text
 * into lines, storing each as a start offset and a length in lineOffsets, and sets the width, font
 * and line height that draw and getHeight use. draw then paints only the lines that fall inside
 * the Graphics clip. reset clears the text, so draw does nothing until wrap is called again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextLayout {

	/**
	 * Preferred line-break characters. The one found furthest to the right wins; a space is
	 * dropped at the break, the others stay at the end of the line.
	 */
	private static final char[] breakChars = {' ', '@', '-'};
	
	private String text;
	/**
	 * Pairs of shorts: even slots hold a line's start index in text, odd slots its length, so the
	 * line count is length / 2.
	 */
	private short[] lineOffsets;
	private char[] charSet;
	
	private int width;
	private CharFont font;
	
	private int lineHeight;
	private int alpha = 255;
	
	public TextLayout(){
		reset();
	}

	
	public final void draw(Graphics canvas, int x, int y, int anchor){
		if (text != null){
			boolean transformRGB = font.glyphs != null;
				
			// Glyph sprites are modified only when the font has sprites and the alpha is below
			// 255: each sprite's frame is set to the alpha value.
			if (transformRGB && alpha != 255){
				
				Sprite[] sprites = font.glyphs;
				final int alpha = this.alpha;
				Sprite.duplicateAll(sprites);
				for (int i = 0; i < sprites.length; ++i){
					sprites[i].setFrame(alpha);
				}
			}
				
			final int BEGIN_Y = y;
			
			// x becomes the anchor point within the wrap width: its middle for HCENTER, its right
			// edge for RIGHT.
			if ((anchor & Graphics.HCENTER) == Graphics.HCENTER){
				x += width >> 1;
			}else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT){
				x += width;
			}
			
			final int MAX_VISIBLE_Y = canvas.getClipY() + canvas.getClipHeight();
			
			final int MIN_VISIBLE_Y = canvas.getClipY();
			final int lineHeight = this.lineHeight;
			int lineIndex;
			// Lines above the clip are skipped in one step. Example: clip top 50, y 10, lineHeight
			// 12 gives (50 - 10) / 12 = 3 lines skipped, and drawing starts at y 46.
			if (y < MIN_VISIBLE_Y){
				lineIndex = (MIN_VISIBLE_Y - BEGIN_Y) / lineHeight;
				y = BEGIN_Y + lineIndex * lineHeight;
			}else{
				lineIndex = 0;
			}
			// Converts a line number into its slot in lineOffsets, since each line takes two
			// slots.
			lineIndex = lineIndex << 1;
			
			final int MAX_LINES = lineOffsets.length; 
			while (lineIndex < MAX_LINES && y <= MAX_VISIBLE_Y){
				
				final short lineLen;
				final short lineStart = lineOffsets[lineIndex];
				// Empty lines, such as blank lines between newlines, only advance y.
				if ((lineLen = lineOffsets[lineIndex + 1]) > 0){
					//draw this line
					CharFont.copyToBuffer(text, lineStart, lineLen);
					font.drawChars(canvas, CharFont.charBuffer, 0, lineLen, x, y, anchor);
				}
				
				y += lineHeight;
				lineIndex += 2;
			}
		}
	}
	

	/**
	 * Returns the number of lines. The first pass only counts pairs to size the array; the second
	 * runs the same scan and fills it, so both passes must break lines identically.
	 */
	public final int wrap(CharFont font, String text, int width){
		
		this.text = text;
		this.width = width;
		
		final int LENGTH = text.length();
		this.font = font;
		this.lineHeight = this.font.getHeight();
		
        short[] lineOffsets = null;
        //pass 1: count the offsets. Pass 2: init + write
        for (int pass = 0; pass < 2; ++pass){
        	
        	int lineOffsetsIndex = 0;
        	int nextLineStart = 0;
        	int lineEnd = 0;
        	boolean hasNextLine = false;
        	int nextLineStartOffset = 1;
        	
        	while (nextLineStart < LENGTH){
        		int currentWidth = 0;
        		int charWidth = 0;
        		lineEnd = nextLineStart;
        		hasNextLine = false;
        		nextLineStartOffset = 1;
        		
        	    // Adds characters one at a time, measuring each, until the width is exceeded, a
        	    // line break is found or the text ends.
        	    while (currentWidth <= width && lineEnd < LENGTH){
                
                    char currentChar = text.charAt(lineEnd);
                    //skip a leading space of the line
                    if (nextLineStart == lineEnd && currentChar == ' '){
                    	++nextLineStart;
                    	if (++lineEnd >= LENGTH){
                    		break;
                    	}
                    	currentChar = text.charAt(lineEnd);
                    }
                    
                    if (currentChar == '\n' || currentChar == '\r') {
                        nextLineStartOffset = 1;
                        // A "\r\n" pair counts as one break, so the next line starts two
                        // characters on.
                        if (currentChar == '\r' && lineEnd + 1 < LENGTH && text.charAt(lineEnd + 1) == '\n') {
                            nextLineStartOffset = 2;
                        }
                        hasNextLine = true;
                        break;
                    }
                    
                    CharFont.ensureCharBuffer(1);
                    CharFont.charBuffer[0] = currentChar;
                    charWidth = font.measureWidth(CharFont.charBuffer, 0, 1);
                    // A line takes at least one character, even one wider than the width, so
                    // the scan always moves on.
                    if (currentWidth + charWidth > width && lineEnd > nextLineStart){
                    	break;
                    }

                    currentWidth += charWidth;
                    ++lineEnd;
                }

                // When a line ends on width rather than a newline, the scan moves back to the last
                // break character between the line's second character and lineEnd.
                if (!hasNextLine && lineEnd < LENGTH){
                    int breakOffset = -1;
                    final int STRING_START = nextLineStart + 1;

                    for (int i = 0; i < charSet.length; ++i){
                        final char charToSearch = charSet[i];
                        
                        int brk = -1;
                        
                        for (int j = lineEnd; j >= STRING_START; --j){
                        	if (text.charAt(j) == charToSearch){
                        		brk = j;
                        		break;
                        	}
                        }
                        
                        // A '-' followed by a digit is not used as a break, so a value such as
                        // "-5" stays together.
                        if (breakOffset < brk && (charToSearch != '-' || brk + 1 >= LENGTH || !Character.isDigit(text.charAt(brk + 1)))){
                            breakOffset = brk;
                        }
                    }
                    
                    // A space break ends the line before the space and skips it. Any other break
                    // character ends the line just after itself. Example: "well-known" may split
                    // as "well-" and "known".
                    if (breakOffset != -1 && breakOffset > nextLineStart && breakOffset < lineEnd){
                        lineEnd = breakOffset;
                        if (text.charAt(breakOffset) == ' '){
                            hasNextLine = true;
                        }else{
                            lineEnd++;
                            hasNextLine = false;
                        }
                    }
                } 


        		if (lineOffsets != null){
        			
        			lineOffsets[lineOffsetsIndex] = (short)nextLineStart;
        			lineOffsets[lineOffsetsIndex + 1] = (short)(lineEnd - nextLineStart);
        		}
        		
        		lineOffsetsIndex += 2;
        		// Moves past the newline or break space only when hasNextLine is set; otherwise
        		// the next line starts exactly at lineEnd.
        		nextLineStart = lineEnd + (hasNextLine ? nextLineStartOffset : 0);
        	}
        	
        	if (lineOffsets == null){
        		lineOffsets = new short[lineOffsetsIndex];
        	}
        } 
        
        this.lineOffsets = lineOffsets;
		
        return this.lineOffsets.length >> 1;
	}
	
	
	public final int getHeight(){
		// Total height in pixels: one line height for each stored line, 0 after reset.
		return lineHeight * (lineOffsets.length >> 1);
	}

	
	public final int getLineCount(){
		return lineOffsets.length >> 1;
	}
	
	public final void reset(){
		this.text = null;
		lineHeight = width = 0;
		font = null;
		lineOffsets = new short[0];
		// A reset layout has no lines, so draw does nothing and getHeight returns 0.
		charSet = breakChars;
	}

}
