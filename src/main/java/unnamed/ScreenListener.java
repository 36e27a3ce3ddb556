package unnamed;

/**
 * The game's sound player: one sound a slot.
 */
public interface ScreenListener {

	/**
	 * Turns playing on or off.
	 */
	public void setEnabled(boolean enable);

	public void stopAll();

	public void play(int slot);

	public void reset();

	public boolean hasSound(int slot);

	/**
	 * Loads a sound resource into a slot, with its loop count.
	 */
	public void loadSound(int slot, int resource, int loopCount);

	public boolean isPlaying(int slot);
}
