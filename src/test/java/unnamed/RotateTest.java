/*
 * Starts the game on a 320x240 screen and checks that it shows a prompt instead of loading. It
 * then checks that a platform pause and resume in that state leaves the loop thread alive. Tests
 * run in name order on the one started game.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHost.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RotateTest {

	@BeforeClass
	public static void startRotated() throws Exception {
		start(320, 240);
	}

	@Test
	public void a_aScreenThatIsNot240WideShowsTheRotatePrompt() throws Exception {
		pause(1000);
		// After a second, loadStep is still 0.
		assertEquals("nothing loads", 0, GameState.loadStep);
		int black = 0, white = 0;
		for (int pixel : screen()) {
			black += (pixel & 0xFFFFFF) == 0 ? 1 : 0;
			white += (pixel & 0xFFFFFF) == 0xFFFFFF ? 1 : 0;
		}
		// More than 48,000 of the 76,800 pixels must be black, and over 100 must be white.
		assertTrue(black > 240 * 200 && white > 100);
	}

	@Test
	public void b_aPauseAndResumeBeforeLoadingWithSoundOnLeavesTheGameRunning() throws Exception {
		GameCanvas2.soundEnabled = true; // as an earlier start with sound on leaves it
		hostPauses(true);
		pause(300);
		hostPauses(false);
		pause(1500);
		assertTrue(((Thread) get(GameCanvasLoop.class, "loopThread")).isAlive());
	}
}
