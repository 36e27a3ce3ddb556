/*
 * Checks when the music (player 0) and the effects play, in name order, on one game started with
 * sound on. The tests go from the main menu into its pages, through the music option and a
 * platform pause, and end with the exit event. waitFor is used where music must start again, and
 * plain assertions where sound must already have stopped.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHost.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Music and effects, in order on one game started with sound on, over the stand-in audio device
 * (stubs/asound.conf) that the tests run with.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest {

	private static KeySoundController sound;

	@BeforeClass
	public static void startGame() throws Exception {
		startToMainMenu(true);
		sound = GameCanvas2.instance.soundController;
	}

	@Test
	public void b_musicPlaysOnTheMainMenuAndStopsInItsPages() {
		waitFor("the music on the main menu", () -> sound.isPlaying(0));
		// DOWN then FIRE opens a menu page, which must stop the music at once.
		press(DOWN);
		press(FIRE);
		assertFalse(sound.isPlaying(0));
		press(SOFT_RIGHT);
		waitFor("the music back on the main menu", () -> sound.isPlaying(0));
	}

	@Test
	public void c_musicOffInTheOptionsKeepsTheMenuSilent() {
		// The marker is still on Options, so FIRE opens it and FIRE on its first entry turns music
		// off. The effect check shows that soundEnabled also holds back effects.
		press(FIRE);
		press(FIRE);
		assertFalse(GameCanvas2.soundEnabled);
		press(SOFT_RIGHT);
		assertFalse(sound.isPlaying(0));
		GameCanvas2.instance.playEffect((byte) 2);
		assertFalse("no effects with music off", sound.isPlaying(2));
		press(FIRE);
		press(FIRE);
		assertTrue(GameCanvas2.soundEnabled);
		press(SOFT_RIGHT);
		waitFor("the music", () -> sound.isPlaying(0));
	}

	@Test
	public void d_thePlatformPausingTheGameStopsTheSoundAndResumingStartsTheMusic() throws Exception {
		hostPauses(true);
		pause(300);
		assertFalse(sound.isPlaying(0));
		// play(1) is requested while paused and must not start.
		sound.play(1);
		assertFalse("nothing plays while paused", sound.isPlaying(1));
		hostPauses(false);
		waitFor("the music after the resume", () -> sound.isPlaying(0));
		GameCanvas2.instance.stopSound();
		assertFalse(sound.isPlaying(0));
	}

	@Test
	public void e_exitClosesThePlayers() {
		GameCanvas2.instance.playEffect((byte) 0);
		// Posting event 3, the exit, right after an effect starts must stop the music and leave
		// every slot of the controller's players array null.
		GameCanvas2.instance.postEvent(3);
		assertFalse(sound.isPlaying(0));
		for (Object player : (Object[]) get(sound, "players")) {
			assertNull(player);
		}
	}
}
