package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * State shared by the screens: screen size, text metrics, shared images, settings and the item ids
 * of the option toggles.
 */
public final class GameState {

	public static int screenWidth, screenHeight;

	/** Height of a text line, the spacing of menu items and the margin of the pages. */
	public static int lineHeight, itemHeight, margin;

	public static byte levelFontHeight, textFontHeight;

	/** Solved and unsolved level icons, and their size. */
	public static Image solvedBanner, unsolvedBanner;
	public static int cellWidth, cellHeight;

	/** Left half an up arrow, right half a down arrow. */
	public static Image arrowIcon;

	/** Lines of resource 2056: language names 0-4, then the "choose a language" hints 5-9. */
	public static String[] texts;

	public static Renderer clock;

	/** Language number: 0 en, 1 it, 2 es, 3 de, 4 fr. */
	public static int language;

	/** Cursor in the language list. */
	public static int languageItem;

	/** String ids shown by the option toggles: each is the label of the current setting. */
	public static int musicItem = 14, vibrateItem = 17, backgroundItem = 19;

	/** Loading step of the screen that is loading. */
	public static int loadStep;

	public static boolean cheatUnlocked;

	/** Cursor of the main menu. */
	public static int savedSelection;

	/** True while PuzzleCanvas loads its level resources. */
	public boolean splashing;

	public boolean paused;

	/** Fills names with the lines of resource 2056. */
	public static void setNames(String[] names) {
		// Only the first names.length lines are read. A table with fewer lines throws an index
		// exception.
		StringTable table = ImageLoader.loadStringTable(2056);
		for (int i = 0; i < names.length; i++) {
			names[i] = table.getString(i);
		}
	}

	/** Draws the labels of two soft keys, string ids or -1 for none, at the bottom corners. */
	public final void drawSoftKeys(int leftId, int rightId, Graphics g) {
		CharFont font = GameCanvas2.instance.font;
		// The font is shared, so the text glyphs are set before drawing and stay set afterwards.
		font.setGlyphs(GameCanvas2.textGlyphs);
		if (leftId != -1) {
			// Anchored at the bottom corners, 2 pixels in from the edge.
			font.drawString(g, GameCanvas2.strings.getString(leftId), 2, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		}
		if (rightId != -1) {
			font.drawString(g, GameCanvas2.strings.getString(rightId), screenWidth - 2, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}
}
