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
		assertEquals("English", GameState.texts[0]);
		assertEquals(5, NintaiiMIDlet.locales.size());
	}
}
