package com.obvora.drchess;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start (not a test): runs GameActivity under Robolectric, its host here, printing each
 * change of mode and online state, until the activity finishes or a minute of frames has run.
 * mvn test-compile exec:exec@start
 */
public class Start extends GameTestBase {
	public static void main(String[] args) {
		Result r = new JUnitCore().run(Start.class);
		for (Failure f : r.getFailures())
			System.out.println(f.getTrace());
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() {
		launch();
		int mode = -1, state = -1;
		for (int i = 0; i < 1500 && !act.isFinishing(); i++) {
			if (game.g_iGameMode != mode || game.gameState != state) {
				mode = game.g_iGameMode;
				state = game.gameState;
				System.out.println("mode " + mode + ", online state " + state);
			}
			frame();
		}
		System.out.println(act.isFinishing() ? "the activity finished" : "a minute has run");
	}
}
