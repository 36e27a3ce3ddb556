package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that FrameSequencer switches and paints: LanguageScreen, MenuScreen and PuzzleCanvas.
 */
public abstract class Actor {

	/**
	 * Static fields shared by every screen; they must be set before switchScreen or paint are
	 * used.
	 */
	public static FrameSequencer sequencer;
	public static GameState gameState;

	/** This screen's own timer; FrameSequencer.setActor copies a given timer's settings into it. */
	public FrameTimer timer = new FrameTimer();

	/** One bit per key held, set and cleared by FrameSequencer.pressKey/releaseKey. */
	public int flags;

	/** Asks the sequencer to show the screen at that index from the next paint on. */
	public static void switchScreen(int index) {
		// This only records the index; the switch happens at the next paint. A second call before
		// then replaces the first.
		sequencer.pendingIndex = index;
	}

	/** false when the screen is left, true when the game is paused on it. */
	public abstract void onVisibilityChanged(boolean visible);

	/** false when the screen is entered, true when the game resumes on it. */
	public abstract void loadImages(boolean resumed);

	public abstract void paint(Graphics g);

	/** A game key was pressed. */
	protected abstract void handleKey(int key);

	/** A game key was released. */
	protected void keyReleased(int key) {
	}
}
