package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The board sprites, one table of frames: 0-1 floor, 2-5 doors, 6 switch, 7 retracted bridge,
 * 8-9 edges, 10 big block, 11 raised bridge, 12-14 the block, 15-16 background tile sizes,
 * 17-28 rolls, 41-44 the exit effect.
 */
public final class Sprites {

	public static Sprite[] frames;
	public static Image backgroundImage;

	/** The sprite table; its image is the floor sheet of the first look. */
	private static final int TABLE = 6144;
	/** Floor sheets of the six looks. */
	private static final int TERRAIN = 6145;
	private static final int FIGURES = 6151;
	private static final int BACKGROUND_ON = 6152, BACKGROUND_OFF = 6153;
	/** Frames drawn from the figure sheet. */
	private static final int[] FIGURE_FRAMES = { 12, 13, 14, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 41, 42, 43, 44 };

	public static void loadTerrain() {
		// Every sprite shares the table's image, the floor sheet of the first look.
		frames = ImageLoader.loadSprites(TABLE);
		// The loaded bank is dropped after each batch of loads.
		ImageLoader.release();
	}

	public static void loadFigures() {
		// This needs frames, so loadTerrain must come first.
		setFigureImage(ImageLoader.load(FIGURES));
		ImageLoader.release();
	}

	/** Picks one of six floor looks, and the background by blueBackground. */
	public static void selectTheme(boolean blueBackground, int theme) {
		Image terrain = ImageLoader.load(TERRAIN + theme);
		// Only frames 0-11 take the floor sheet. Themes 0 to 5 load resources 6145 to 6150.
		for (int i = 0; i < 12; i++) {
			frames[i].image = terrain;
		}
		backgroundImage = ImageLoader.load(blueBackground ? BACKGROUND_ON : BACKGROUND_OFF);
		ImageLoader.release();
	}

	public static void drawTile(Graphics g, int x, int y, int frame) {
		frames[frame].draw(g, x, y);
	}

	public static void drawEdge(Graphics g, int x, int y, int frame) {
		frames[frame].draw(g, x, y);
	}

	public static void drawEffect(Graphics g, int x, int y, int frame) {
		frames[frame].draw(g, x, y);
	}

	public static void drawPlayer(Graphics g, int x, int y, int frame) {
		frames[frame].draw(g, x, y);
	}

	public static void drawPushed(Graphics g, int x, int y, int frame) {
		frames[frame].draw(g, x, y);
	}

	/** Frees the figure sheet to make room for the ending images. */
	public static void unloadForEnding() {
		// The frames stay; the figure frames have no image until loadFigures runs again.
		setFigureImage(null);
	}

	public static void unloadAll() {
		frames = null;
		backgroundImage = null;
	}

	private static void setFigureImage(Image image) {
		for (int i = 0; i < FIGURE_FRAMES.length; i++) {
			// Only the listed frames change; the rest keep their images.
			frames[FIGURE_FRAMES[i]].image = image;
		}
	}
}
