package unnamed;

/**
 * Listener for screen events.
 */
public interface ScreenListener {

	/**
	 * Turns the listener on or off.
	 */
	public void setEnabled(boolean enable);

	public void tick();

	public void raiseKey(int keyCode);

	public void reset();

	public boolean hasPressed(int key);

	/**
	 * The arguments are passed as they stand; their meaning is set by implementations.
	 */
	public void interactAt(int last, int etTick, int difference);

	public boolean isHeld(int key);
}
