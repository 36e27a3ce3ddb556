/*
 * Follows start-up on a 240x320 screen in name order: the language menu, choosing the second
 * language, two splashes, the sound question, the title and the main menu, and finally a platform
 * hide and show. Each step waits on LanguageScreen.phase or the screen index the previous step led
 * to.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHost.*;

import Main.NintaiiMIDlet;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start-up sequence, played in order on one started game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

	@BeforeClass
	public static void startGame() throws Exception {
		start(240, 320);
	}

	@Test
	public void a_startsInTheHostAndReachesTheLanguageMenu() {
		waitFor("the language menu", () -> screenIndex() == 0 && LanguageScreen.phase == 0);
		assertEquals(5, NintaiiMIDlet.locales.size());
		// GameState.texts is already filled before any language is chosen.
		assertEquals("Italiano", GameState.texts[1]);
		assertEquals("Scegli una lingua", GameState.texts[6]);
		ResourcePack first = new ResourcePack(), second = new ResourcePack();
		// Two packs created one after the other must report the same size for entry 2049.
		assertEquals("two packs read the same bank", first.getSize(2049), second.getSize(2049));
	}

	@Test
	public void b_choosingALanguageSwitchesTheTexts() {
		// DOWN moves from the first language to index 1, whose string 6 is then "Gioca".
		press(DOWN);
		press(FIRE);
		assertEquals(1, LanguageScreen.phase);
		assertEquals(1, GameState.language);
		assertEquals("Gioca", GameCanvas2.strings.getString(6));
	}

	@Test
	public void c_twoSplashesThenTheSoundQuestionWhoseAnswerIsSaved() {
		long shown = System.currentTimeMillis();
		waitFor("the second splash", () -> LanguageScreen.phase == 2);
		waitFor("the sound question", () -> LanguageScreen.phase == 4);
		// Time is measured from the end of the previous test, so both splashes together must last
		// at least 5.5 seconds.
		assertTrue(System.currentTimeMillis() - shown >= 5500);
		// SOFT_LEFT answers yes: sound turns on and record 1 is saved with these three bytes.
		press(SOFT_LEFT);
		assertEquals(3, LanguageScreen.phase);
		assertTrue(GameCanvas2.soundEnabled);
		assertArrayEquals(new byte[] { 0, 1, 1 }, GameCanvasLoop.readRecordStore(1));
	}

	@Test
	public void d_fiveOnTheTitleOpensTheMainMenu() {
		press('5');
		waitFor("the main menu", () -> screenIndex() == 1 && MenuScreen.currentState == 0);
	}

	@Test
	public void e_afterThePlatformPausesAndResumesTheGameItGoesOnWhereItWas() {
		// hideNotify and showNotify are called directly on the canvas. Afterwards the same menu
		// must still be current and redraw on a key press.
		GameCanvas2.instance.hideNotify();
		pause(300);
		GameCanvas2.instance.showNotify();
		pause(1200);
		assertEquals(1, screenIndex());
		assertEquals(0, MenuScreen.currentState);
		int[] before = screen();
		press(DOWN);
		assertFalse("the menu is drawn again after the resume", java.util.Arrays.equals(before, screen()));
	}
}
