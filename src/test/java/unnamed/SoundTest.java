package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHost.*;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Music and effects, in order on one game started with sound on. What plays depends on what the
 * media API of this machine can do: without an audio device nothing plays and the game goes on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest {

	private static boolean mediaPlays;
	private static KeySoundController sound;

	@BeforeClass
	public static void startGame() throws Exception {
		startToMainMenu(true);
		sound = GameCanvas2.instance.handler;
		try {
			Player player = Manager.createPlayer(new ByteArrayInputStream(ImageLoader.loadBytes(3072)), "audio/x-wav");
			player.realize();
			player.start();
			player.close();
			mediaPlays = true;
		} catch (Throwable e) {
			mediaPlays = false;
		}
	}

	@Test
	public void a_theThreeSlotsHoldTheirSounds() {
		assertTrue(sound.hasPressed(0) && sound.hasPressed(1) && sound.hasPressed(2));
		assertArrayEquals(new int[] { -1, 1, 1 }, (int[]) get(sound, "loopCounts"));
	}

	@Test
	public void b_musicPlaysOnTheMainMenuAndStopsInItsPages() {
		assertEquals(mediaPlays, sound.isHeld(0));
		press(DOWN);
		press(FIRE);
		assertFalse(sound.isHeld(0));
		press(SOFT_RIGHT);
		assertEquals(mediaPlays, sound.isHeld(0));
	}

	@Test
	public void c_musicOffInTheOptionsKeepsTheMenuSilent() {
		press(FIRE);
		press(FIRE);
		assertFalse(GameCanvas2.active);
		press(SOFT_RIGHT);
		assertFalse(sound.isHeld(0));
		GameCanvas2.instance.playEffect((byte) 2);
		assertFalse("no effects with music off", sound.isHeld(2));
		press(FIRE);
		press(FIRE);
		assertTrue(GameCanvas2.active);
		press(SOFT_RIGHT);
		assertEquals(mediaPlays, sound.isHeld(0));
	}

	@Test
	public void d_thePlatformPausingTheGameStopsTheSoundAndResumingStartsTheMusic() {
		GameCanvas2.instance.hideNotify();
		pause(300);
		assertFalse(sound.isHeld(0));
		sound.raiseKey(1);
		assertFalse("nothing plays while paused", sound.isHeld(1));
		GameCanvas2.instance.showNotify();
		pause(1200);
		assertEquals(mediaPlays, sound.isHeld(0));
		GameCanvas2.instance.stopPlayer();
		assertFalse(sound.isHeld(0));
	}

	@Test
	public void e_exitClosesThePlayers() {
		GameCanvas2.instance.playEffect((byte) 0);
		GameCanvas2.instance.postEvent(3);
		assertFalse(sound.isHeld(0));
		for (Object player : (Object[]) get(sound, "players")) {
			assertNull(player);
		}
	}
}
