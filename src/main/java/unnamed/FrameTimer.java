package unnamed;

/**
 * How FrameSequencer runs one actor: how often it is repainted and what happens when it is entered,
 * left and resumed.
 */
public final class FrameTimer {

	/** Milliseconds between two paints. */
	public long delayMs = 70L;

	/** Repaint again every delayMs, not just once. */
	public boolean loops = true;

	/** Call the actor's hooks when it is entered and left. */
	public boolean onEnter = true;

	/** Start repainting again when the game resumes. */
	public boolean scheduleNext = true;

	/** Drop the actor when it is left. */
	public boolean removeOnEnd;

	/** Clear the actor's key flags when it is entered or resumed. */
	public boolean resetFlags;
}
