package com.obvora.drchess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LocalGameTest extends GameTestBase {
	void startLocal() {
		toMenu();
		tapPad(CGame.P_LOCAL);
		assertEquals(3, game.g_iGameMode);
	}

	void move(int fx, int fy, int tx, int ty) {
		tapTile(fx, fy);
		tapTile(tx, ty);
	}

	@Test
	public void twoPlayersPlayFoolsMateByTouches() {
		startLocal();
		move(5, 6, 5, 5);
		move(4, 1, 4, 3);
		move(6, 6, 6, 4);
		assertNull(game.strLocalResult);
		move(3, 0, 7, 4);
		assertEquals(ChessPiece.TYPE_QUEEN, game.board.getTile(7, 4).getHavePieceType());
		assertEquals("CHECKMATE - BLACK WINS", game.strLocalResult);
		assertEquals(0, GameActivity.mSaveGame.getGameCount());
		tapPad(CGame.P_BACK);
		assertEquals(6, game.g_iGameMode);
	}

	@Test
	public void theSideWhoseClockRunsOutLoses() {
		startLocal();
		move(4, 6, 4, 4);
		game.board.opp.fTimeLeft = 0.2f;
		run(0.5f);
		assertEquals("TIME OUT - WHITE WINS", game.strLocalResult);
		tapTile(4, 1);
		assertNull(game.board.getSelectPiece());
	}
}
