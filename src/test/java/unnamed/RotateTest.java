package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHost.*;

import org.junit.Test;

public class RotateTest {

	@Test
	public void aScreenThatIsNot240WideShowsTheRotatePrompt() throws Exception {
		start(320, 240);
		pause(1000);
		assertEquals("nothing loads", 0, GameState.loadStep);
		int black = 0, white = 0;
		for (int pixel : screen()) {
			black += (pixel & 0xFFFFFF) == 0 ? 1 : 0;
			white += (pixel & 0xFFFFFF) == 0xFFFFFF ? 1 : 0;
		}
		assertTrue(black > 240 * 200 && white > 100);
	}
}
