/*
 * Launches the game and runs frames until loading leaves mode 0; it must then be fully loaded at
 * mode 6, and one more second of frames makes the activity finish.
 */
package com.obvora.drchess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AppStartTest extends GameTestBase {
	@Test
	public void loadsToTheMenuWhereThePackageNameCheckClosesTheApp() {
		launch();
		assertEquals(0, game.g_iGameMode);
		// At most 25 frames, one second at 25 frames a second.
		for (int i = 0; i < 25 && game.g_iGameMode == 0; i++)
			frame();
		assertEquals(100, game.g_iLoadingState);
		assertEquals(6, game.g_iGameMode);
		assertFalse(act.isFinishing());
		run(1);
		assertTrue(act.isFinishing());
	}
}
