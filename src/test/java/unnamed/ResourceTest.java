package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHost.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Each kind of resource, read through ResourcePack from the built packs. */
public class ResourceTest {

	@BeforeClass
	public static void startGame() throws Exception {
		start(240, 320);
		// the game loads nothing more until a key is pressed on the language menu
		waitFor("the language menu", () -> screenIndex() == 0 && LanguageScreen.phase == 0);
	}

	@Test
	public void imagesHaveTheirOwnSizeAndColour() {
		assertSize(32, 16, ImageLoader.load(2051));
		assertSize(160, 120, ImageLoader.load(2052));
		assertSize(213, 117, ImageLoader.load(12291));
		int[] pixel = new int[1];
		ImageLoader.load(5125).getRGB(pixel, 0, 1, 0, 0, 1, 1);
		assertEquals(0x2e5a3a, pixel[0] & 0xFFFFFF);
		ImageLoader.load(4096).getRGB(pixel, 0, 1, 0, 0, 1, 1);
		assertEquals(0x283c78, pixel[0] & 0xFFFFFF);
	}

	private static void assertSize(int width, int height, Image image) {
		assertEquals(width + "x" + height, image.getWidth() + "x" + image.getHeight());
	}

	@Test
	public void bytesAndStringTablesInEachLanguage() throws Exception {
		String languages = new String(ImageLoader.loadBytes(2056), "UTF-8");
		assertTrue(languages.startsWith("English\n") && languages.endsWith("Choisissez une langue\n#\n"));
		assertEquals("RIFF", new String(ImageLoader.loadBytes(3074), 0, 4, "US-ASCII"));
		String[] play = { "Play", "Jouer", "Spielen", "Gioca", "Jugar" };
		for (int i = 0; i < play.length; i++) {
			StringTable table = ImageLoader.loadStringTable(2057 + i);
			assertEquals(play[i], table.getString(6));
			assertNotNull(table.getString(51));
		}
		assertEquals("Level ", ImageLoader.loadStringTable(2057).getString(40));
	}

	@Test
	public void theBoardSpriteTable() {
		Sprite[] frames = ImageLoader.loadSprites(6144);
		assertEquals(45, frames.length);
		assertEquals(130, frames[15].width);
		assertEquals(0, frames[8].width);
		assertTrue(frames[12].height > frames[10].height && frames[10].height > frames[0].height);
		assertSize(frames[0].image.getWidth(), frames[0].image.getHeight(), ImageLoader.load(6145));
	}

	@Test
	public void anEmptyEntryGivesNoSprites() {
		assertNull(ImageLoader.loadSprites(2048));
		assertEquals(0, ImageLoader.loadBytes(2050).length);
		assertNull("the device font draws the text", GameCanvas2.instance.reader.glyphs);
	}
}
