/*
 * Plays a two-player game on one device by simulated taps. startLocal enters the mode from the
 * menu, and play turns coordinate moves into pairs of tile taps. Each test then checks the board,
 * the result text and the saved state.
 */
package com.obvora.drchess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LocalGameTest extends GameTestBase {
	/**
	 * Opens local play from the menu; the mode must read 3 before any tile is tapped.
	 */
	void startLocal() {
		toMenu();
		tapPad(CGame.P_LOCAL);
		assertEquals(3, game.g_iGameMode);
	}

	// Plays "e2e4 e7e5 ..." by touching each piece and then its destination.
	void play(String moves) {
		for (String m : moves.split(" ")) {
			// Column comes from the file letter and row counts down from rank 8, so "e2" taps tile
			// (4, 6) and "e4" taps (4, 4).
			tapTile(m.charAt(0) - 'a', '8' - m.charAt(1));
			tapTile(m.charAt(2) - 'a', '8' - m.charAt(3));
		}
	}

	@Test
	public void twoPlayersPlayFoolsMateByTouches() {
		startLocal();
		play("f2f3 e7e5 g2g4");
		assertNull(game.strLocalResult);
		play("d8h4");
		assertEquals("bQ", ChessGameRulesTest.at(game.board, "h4"));
		assertEquals("CHECKMATE - BLACK WINS", game.strLocalResult);
		// A finished local game adds nothing to the saved game count.
		assertEquals(0, GameActivity.mSaveGame.getGameCount());
		tapPad(CGame.P_BACK);
		assertEquals(6, game.g_iGameMode);
	}

	@Test
	public void aPawnPromotesThroughThePanel() {
		startLocal();
		play("h2h4 g7g5 h4g5 g8f6 g5f6 a7a6 f6e7 a6a5 e7d8");
		// The h-pawn's capture on d8 opens the promotion panel, and tapping the queen pad
		// completes the move.
		assertTrue(game.board.isShowPromotion);
		tapPad(CGame.P_QUEEN);
		assertEquals("wQ", ChessGameRulesTest.at(game.board, "d8"));
		// The black king then takes the new queen, so e8 empties and d8 holds bK.
		play("e8d8");
		assertEquals(". bK", ChessGameRulesTest.at(game.board, "e8 d8"));
	}

	@Test
	public void theSideWhoseClockRunsOutLoses() {
		startLocal();
		play("e2e4");
		// After e2e4 Black is to move, so only its clock runs, and its 0.2 seconds are gone within
		// the half second of frames.
		game.board.opp.fTimeLeft = 0.2f;
		run(0.5f);
		assertEquals("TIME OUT - WHITE WINS", game.strLocalResult);
		// Tile (4, 1) is e7, a black pawn; once time has run out the pawn can't be selected.
		tapTile(4, 1);
		assertNull(game.board.getSelectPiece());
	}
}
