/*
 * Drives every main menu entry with key presses on one game started with a Game-Url property.
 * Tests run in name order because each one begins where the previous one left the menu and the
 * marker. A listener records the text of every platform message, which the link test searches for
 * the page address. Tests read the menu renderer from the scene's second actor and check states,
 * string ids, saved record bytes and screen pixels.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHost.*;

import java.util.Vector;

import Main.NintaiiMIDlet;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;

/** Every entry of the main menu, played in order on one game started with a web page property. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	/**
	 * Indexes of the main menu entries in row 0, top to bottom, compared with the row's selected
	 * index.
	 */
	private static final int PLAY = 0, OPTIONS = 1, LEVELS = 2, HELP = 3, ABOUT = 4, LINK = 5, EXIT = 6;
	private static final Vector<String> messages = new Vector<String>();
	private static MenuRenderer menu;

	@BeforeClass
	public static void startGame() throws Exception {
		// Registered before the game starts, so later platform messages are all recorded.
		Message.addListener((level, title, text, error) -> messages.add(text));
		startToMainMenu(false, "Game-Url: http://localhost/page");
		menu = get(sceneFrame(1), "menu");
	}

	/** Moves the marker of the main menu to an entry and chooses it. */
	private static void choose(int entry) {
		// Only DOWN is pressed, so an entry above the marker is reached only if DOWN wraps past
		// the last entry. If the entry never becomes selected, the loop does not end.
		while (menu.rows[0].selected != entry) {
			press(DOWN);
		}
		press(FIRE);
	}

	private static int pixel(int x, int y) {
		// The screen is read as rows of 240 pixels, so pixel(1, 1) is index 241. The mask drops
		// the alpha byte before colours are compared.
		return screen()[y * 240 + x] & 0xFFFFFF;
	}

	@Test
	public void a_theMainMenuMovesWrapsAndOpensTheRowOfAnEntry() {
		assertEquals(7, menu.rows[0].count);
		assertEquals(48, menu.items[LINK].stringId);
		// From Play, UP wraps the marker to Exit, the last entry. Two DOWN presses then pass Play
		// and stop on Options, whose FIRE opens state 1.
		press(UP);
		assertEquals(EXIT, menu.rows[0].selected);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		assertEquals(1, MenuScreen.currentState);
		press(SOFT_RIGHT);
		assertEquals(0, MenuScreen.currentState);
		assertEquals(OPTIONS, menu.rows[0].selected);
	}

	@Test
	public void b_optionsToggleMusicVibrationAndBackgroundAndAreRestoredAtTheNextStart() {
		choose(OPTIONS);
		// The four Options entries are checked before any toggle. FIRE toggles the marked entry
		// and DOWN moves on, so the first three entries change once each, from 14, 17 and 19 to
		// 13, 18 and 20.
		assertArrayEquals(new int[] { 14, 17, 19, 21 }, new int[] { menu.items[0].stringId,
				menu.items[1].stringId, menu.items[2].stringId, menu.items[3].stringId });
		assertEquals(0x2e5a3a, pixel(1, 1));
		press(FIRE);
		press(DOWN);
		press(FIRE);
		press(DOWN);
		press(FIRE);
		assertArrayEquals(new int[] { 13, 18, 20 }, new int[] { menu.items[0].stringId,
				menu.items[1].stringId, menu.items[2].stringId });
		assertTrue(GameCanvas2.soundEnabled && !GameCanvas2.vibrationOn && PuzzleCanvas.blueBackground);
		assertEquals("the other background", 0x283c78, pixel(1, 1));
		assertArrayEquals(new byte[] { 1, 1, 0 }, GameCanvasLoop.readRecordStore(1));
		// The flags are cleared in memory so that the check below shows that constructing a
		// PuzzleCanvas restores them from the saved record.
		GameCanvas2.soundEnabled = false;
		PuzzleCanvas.blueBackground = false;
		new PuzzleCanvas(); // the next start reads the settings back
		assertTrue(GameCanvas2.soundEnabled && PuzzleCanvas.blueBackground);
		assertArrayEquals(new int[] { 13, 18, 20 },
				new int[] { GameState.musicItem, GameState.vibrateItem, GameState.backgroundItem });
	}

	@Test
	public void c_aNewLanguageChangesTheTextsAndOptionsReturn() {
		// The marker is still on the third Options entry from the previous test. DOWN reaches the
		// fourth entry, which opens the language list in state 9, and the third language there
		// brings back Options with string 8 as "Opciones".
		press(DOWN);
		press(FIRE);
		assertEquals(9, MenuScreen.currentState);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		assertEquals(1, MenuScreen.currentState);
		assertEquals("Opciones", GameCanvas2.strings.getString(8));
		// Backs out of Options so the next test starts on the main menu.
		press(SOFT_RIGHT);
	}

	@Test(timeout = 60000)
	public void d_helpHasThreeTopicsEachAPageThatScrolls() {
		choose(HELP);
		// Row 2 holds the help topics. Topic n opens state 3 + n, and after backing out, DOWN
		// marks the next topic.
		assertEquals(3, menu.rows[2].count);
		LevelLoader page = GameCanvas2.instance.levelLoader;
		for (int topic = 0; topic < 3; topic++) {
			press(FIRE);
			assertEquals(3 + topic, MenuScreen.currentState);
			assertTrue(page.layout.getLineCount() >= 2);
			press(SOFT_RIGHT);
			press(DOWN);
		}
		press(FIRE);
		// FIRE opens the topic now marked. Its text is replaced by string 27 with 2 passed to
		// setText, so each DOWN or UP moves firstLine by one.
		page.setText(GameCanvas2.strings.getString(27), 2);
		press(DOWN);
		press(DOWN);
		assertEquals(2, (int) get(page, "firstLine"));
		press(UP);
		assertEquals(1, (int) get(page, "firstLine"));
		for (int i = 0; i < 12; i++) {
			page.scroll(false);
		}
		// After twelve downward scrolls, firstLine rests at lineCount - 2, the last first line
		// that still leaves two lines on view.
		assertEquals(page.layout.getLineCount() - 2, (int) get(page, "firstLine"));
		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		// Wrapping "WWW" into a width of 1 still places each letter, one per line, which makes 3
		// lines.
		assertEquals("a letter wider than the box takes a line", 3, new TextLayout().wrap(GameCanvas2.instance.font, "WWW", 1));
	}

	@Test
	public void e_aboutShowsTheVersion() {
		choose(ABOUT);
		assertEquals(6, MenuScreen.currentState);
		String text = get(GameCanvas2.instance.levelLoader.layout, "text");
		assertTrue(text, text.contains("1.0.3"));
		press(SOFT_RIGHT);
	}

	@Test
	public void f_levelsShowsTheLevelsTwoARowWithTheirIconsAndScrollsByRows() {
		choose(LEVELS);
		assertEquals(8, MenuScreen.currentState);
		pause(200);
		// Pixel (5, 31) lies on level 1's icon. The pauses let the list redraw after
		// levelSolved[0] changes.
		assertEquals("level 1 unsolved", 0xc04040, pixel(5, 31));
		PuzzleCanvas.levelSolved[0] = true;
		pause(200);
		assertEquals("level 1 solved", 0x40c040, pixel(5, 31));
		press(DOWN);
		// DOWN moves scrollOffset to 1. Two UP presses bring it back to 0.
		assertEquals(1, (int) get(sceneFrame(1), "scrollOffset"));
		press(UP);
		press(UP);
		assertEquals(0, (int) get(sceneFrame(1), "scrollOffset"));
		press(SOFT_RIGHT);
		assertEquals(0, MenuScreen.currentState);
	}

	private static Actor sceneFrame(int index) {
		// The canvas's scene holds the actors. Actor 1 carries both the main menu renderer and the
		// scrollOffset of the levels page.
		return ((FrameSequencer) get(GameCanvas2.instance, "scene")).actors[index];
	}

	@Test
	public void g_theLinkEntryAsksThePlatformToOpenThePage() {
		assertTrue(NintaiiMIDlet.hasUrl);
		choose(LINK);
		waitFor("the platform request", () -> messages.toString().contains("http://localhost/page"));
	}

	@Test
	public void h_exitAsksFirstThenSavesAndEndsTheGame() {
		choose(EXIT);
		// Exit first asks for confirmation in state 7. SOFT_RIGHT declines, FIRE asks again and
		// SOFT_LEFT accepts, after which the loop reaches state 4.
		assertEquals(7, MenuScreen.currentState);
		press(SOFT_RIGHT);
		assertEquals(0, MenuScreen.currentState);
		press(FIRE);
		press(SOFT_LEFT);
		waitFor("the end of the game", () -> (Byte) get(GameCanvasLoop.class, "state") == 4);
		// The save on exit writes maxLevel + 2 bytes to record 0, and record 1 holds the settings.
		assertEquals(PuzzleBoard.maxLevel + 2, GameCanvasLoop.readRecordStore(0).length);
		assertNotNull(GameCanvasLoop.readRecordStore(1));
	}
}
