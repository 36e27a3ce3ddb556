package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The scrolling text box of the help, about and level intro pages.
 */
public final class LevelLoader {

	public TextLayout layout = new TextLayout();

	/** Left margin of the text and of the page labels. */
	public int textPad;

	private GameCanvas2 canvas;
	private int visibleLines;
	private int firstLine;

	public LevelLoader(GameCanvas2 canvas) {
		this.canvas = canvas;
		// The text and the page labels sit half a margin from the left.
		textPad = GameState.margin >> 1;
	}

	/** Wraps the text to the screen width, showing visibleLines lines from the first. */
	public final void setText(String text, int visibleLines) {
		// The text is wrapped to the screen width less the padding on both sides.
		layout.wrap(canvas.font, text, GameState.screenWidth - (textPad << 1));
		this.visibleLines = visibleLines;
		firstLine = 0;
	}

	public final void setTextId(int stringId, int visibleLines) {
		setText(GameCanvas2.strings.getString(stringId), visibleLines);
	}

	/** Moves the text one line, as far as its first or last line. */
	public final void scroll(boolean up) {
		if (up) {
			if (firstLine > 0) {
				firstLine--;
			}
		} else if (firstLine + visibleLines < layout.getLineCount()) {
			firstLine++;
		}
	}

	/** Draws the visible lines from y, clipped to them; the caller resets the clip. */
	public final void paint(Graphics g, int y) {
		int lineHeight = canvas.font.getHeight();
		// The clip hides the lines above firstLine and below the box.
		g.setClip(0, y, GameState.screenWidth, visibleLines * lineHeight);
		// Drawing starts firstLine lines above y, so the first visible line lands at y.
		layout.draw(g, textPad, y - firstLine * lineHeight, Graphics.TOP | Graphics.LEFT);
	}
}
