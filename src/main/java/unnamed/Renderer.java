package unnamed;

/**
 * The clock of the timed screens: delta is the time between the last two ticks.
 */
public final class Renderer {

	public int delta;
	private long last;

	public final void reset() {
		last = System.currentTimeMillis();
		delta = 0;
	}

	public final void tick() {
		long now = System.currentTimeMillis();
		// The first tick after reset gives the time since reset.
		delta = (int) (now - last);
		last = now;
	}
}
