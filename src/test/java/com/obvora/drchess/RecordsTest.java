/*
 * Stores finished games in the save through the rules-test helpers, then drives the records
 * screen. It keeps a record, opens it for replay move by move, shares it as PGN text, and picks a
 * second record by tapping its row in the list.
 */
package com.obvora.drchess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.obvora.drchess.tool.ScreenPad;

import org.junit.Test;

public class RecordsTest extends GameTestBase {
	/**
	 * Twenty moves covering castling on both sides, en passant with e5d6, a promotion and a check,
	 * so the PGN shows each notation form.
	 */
	static final String GAME = "e2e4 e7e5 g1f3 b8c6 f1c4 g8f6 e1g1 f8c5 d2d4 e5d4 e4e5 d7d5 e5d6 e8g8 d6c7 c8g4 "
			+ "c7d8q a8d8 c4f7 g8h8";

	void store(String moves, int result) {
		ChessGame g = ChessGameRulesTest.game();
		ChessGameRulesTest.play(g, moves);
		g.notation.bIamWhite = true;
		g.notation.iWin = result;
		g.notation.setPlayerInfo("Rival", null, 9000, 82);
		// Each push puts the record first, so GAME, pushed last, becomes record 0.
		GameActivity.mSaveGame.pushNotation(g.notation);
	}

	String share() {
		tapPad(CGame.P_SHARE);
		Intent sent = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		return sent.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void aRecordIsKeptReplayedMoveByMoveAndSharedAsPGN() {
		toMenu("Recorder");
		store("f2f3 e7e5 g2g4 d8h4", ChessGame.DEF_GAME_RESULT_LOSE);
		store(GAME, ChessGame.DEF_GAME_RESULT_WIN);
		tapPad(CGame.P_RECORDS);
		assertEquals(9, game.g_iGameMode);
		assertEquals(2, game.tabinfoNotation.maxindex);
		// Keep marks the selected record 0 and writes it to preferences, as the fresh load shows.
		tapPad(CGame.P_KEEP);
		run(0.5f);
		assertTrue(new SaveData(act.getPreferences(Context.MODE_PRIVATE), "game").notations[0].bKeep);

		tapPad(CGame.P_OPEN);
		assertEquals(5, game.g_iGameMode);
		// Each castle counts as one move, so the twenty moves give a max of 20.
		assertEquals(20, game.moveCursor.max);
		for (int i = 0; i < 3; i++)
			tapPad(CGame.P_NEXT);
		assertEquals("wP bP wN", ChessGameRulesTest.at(game.board, "e4 e5 f3"));
		// Stepping back from 3 to 2 undoes Nf3: f3 empties and the knight is on g1 again.
		tapPad(CGame.P_PREV);
		assertEquals(2, game.moveCursor.cur);
		assertEquals("wP bP . wN", ChessGameRulesTest.at(game.board, "e4 e5 f3 g1"));

		String pgn = share();
		// This player was White and won, which gives the result "1-0".
		assertTrue(pgn.startsWith("[White \"Recorder\"]\n[Black \"Rival\"]\n[Result \"1-0\"]\n[Date \""));
		assertTrue(pgn, pgn.contains("\n1.e4 e5 2.Nf3 Nc6 3.Bc4 Nf6 4.O-O Bc5 5.d4 exd4 6.e5 d5 7.exd6 O-O "
				+ "8.dxc7 Bg4 9.cxd8=Q Raxd8 10.Bxf7+ Kh8 1-0"));

		tapPad(CGame.P_BACK);
		run(0.5f);
		assertEquals(9, game.g_iGameMode);
		ScreenPad list = game.pads.GetPadInfo(CGame.P_LIST);
		// Tapping the list top plus one and a half rows hits the middle of row 1, the older Fool's
		// mate record.
		tap(0, list.y - list.szy + CGame.ROW * 1.5f);
		assertEquals(1, game.tabinfoNotation.index);
		tapPad(CGame.P_OPEN);
		assertTrue(share().contains("1.f3 e5 2.g4 Qh4# 0-1"));
	}
}
