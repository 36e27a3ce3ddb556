package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Plays the game's music and effects, one sound a slot, with javax.microedition.media. Each play
 * makes a new Player, since some hosts close a player when it has played. Where the media calls
 * fail (no audio device) the slot stays silent.
 */
public final class KeySoundController implements ScreenListener, PlayerListener {

	/**
	 * The arrays are indexed by slot, 0 to 2.
	 */
	private final byte[][] sounds = new byte[3][];
	private final int[] loopCounts = new int[3];
	private final Player[] players = new Player[3];
	private final boolean[] playing = new boolean[3];
	private boolean enabled;

	public KeySoundController(GameCanvas2 canvas) {
		canvas.soundController = this;
	}

	/** Loads a sound resource into a slot, with its loop count (-1 loops forever). */
	public final void loadSound(int slot, int resource, int loopCount) {
		sounds[slot] = ImageLoader.loadBytes(resource);
		loopCounts[slot] = loopCount;
	}

	public final boolean hasSound(int slot) {
		return sounds[slot] != null;
	}

	/** Plays a slot from its start, while playing is enabled. */
	public final synchronized void play(int slot) {
		if (!enabled || sounds[slot] == null) {
			return;
		}
		// The slot's previous player is closed before a new one is made.
		release(slot);
		try {
			Player player = Manager.createPlayer(new ByteArrayInputStream(sounds[slot]), "audio/x-wav");
			players[slot] = player;
			player.addPlayerListener(this);
			player.realize();
			// A loop count of 1 is the Player default, so it is only set for other values.
			if (loopCounts[slot] != 1) {
				player.setLoopCount(loopCounts[slot]);
			}
			// This is set before start, so an end event fired during start clears it and is not
			// overwritten.
			playing[slot] = true;
			player.start();
		} catch (Throwable e) {
			// Any failure leaves the slot silent and not playing.
			playing[slot] = false;
		}
	}

	public final boolean isPlaying(int slot) {
		return playing[slot];
	}

	/** Stops whatever plays. */
	public final synchronized void stopAll() {
		for (int slot = 0; slot < players.length; slot++) {
			if (playing[slot]) {
				playing[slot] = false;
				try {
					// stop does not close the player; run or close releases it later.
					players[slot].stop();
				} catch (Throwable e) {
				}
			}
		}
	}

	public final void setEnabled(boolean enable) {
		enabled = enable;
	}

	/** Nothing is left to clear after a play: play makes a fresh player each time. */
	public final void reset() {
	}

	public final void playerUpdate(Player player, String event, Object data) {
		if (PlayerListener.END_OF_MEDIA.equals(event) || PlayerListener.STOPPED.equals(event)
				|| PlayerListener.CLOSED.equals(event)) {
			// Events arrive on the media thread, so this locks like play and run do.
			synchronized (this) {
				for (int slot = 0; slot < players.length; slot++) {
					// Players are compared by identity, so an event from a replaced player leaves
					// the new one's flag alone.
					if (players[slot] == player) {
						playing[slot] = false;
					}
				}
			}
		}
	}

	/** Each frame: releases the players that have stopped. */
	public final synchronized void run() {
		for (int slot = 0; slot < players.length; slot++) {
			if (!playing[slot]) {
				release(slot);
			}
		}
	}

	/** Before a platform request. */
	public final void stop() {
		stopAll();
	}

	/** At exit. */
	public final synchronized void close() {
		stopAll();
		for (int slot = 0; slot < players.length; slot++) {
			release(slot);
		}
	}

	private void release(int slot) {
		if (players[slot] != null) {
			try {
				players[slot].close();
			} catch (Throwable e) {
			}
			// The slot is cleared even when close throws.
			players[slot] = null;
		}
	}
}
