package com.obvora.drchess;

import static com.obvora.drchess.ChessGame.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules of ChessGame on its own, moves played as CGame plays them: a touch on the piece, a
 * touch on a legal destination (RET_OK), then iPutStone. Squares are algebraic: y = 0 is rank 8.
 */
public class ChessGameRulesTest {

	static ChessGame game() {
		ChessGame g = new ChessGame(1f, 1f);
		g.init(false, true, 5);
		g.PrepareGame(false);
		return g;
	}

	static String sq(int x, int rank) {
		return "" + (char) ('a' + x) + rank;
	}

	static boolean legal(ChessGame g, String m) {
		g.touchBoard(m.charAt(0) - 'a', '8' - m.charAt(1));
		boolean ok = g.touchBoard(m.charAt(2) - 'a', '8' - m.charAt(3)) == RET_OK;
		g.clearSelectPiece();
		return ok;
	}

	/**
	 * Plays "e2e4 e7e8q ..." (a fifth letter n, b, r or q promotes), each move legal and each but
	 * the last leaving the game going on; returns the last move's result.
	 */
	static int play(ChessGame g, String moves) {
		int res = RET_NOTAVAILABLE;
		for (String m : moves.trim().split(" ")) {
			assertTrue("game over before " + m, res <= RET_BLACK_CHECK);
			int x = m.charAt(2) - 'a', y = '8' - m.charAt(3);
			g.touchBoard(m.charAt(0) - 'a', '8' - m.charAt(1));
			assertEquals(m, RET_OK, g.touchBoard(x, y));
			ChessPiece p = g.getSelectPiece();
			g.clearSelectPiece();
			res = g.iPutStone(x, y, p.getType(), p, false, true);
			if (g.isShowPromotion) {
				g.ClearPromotion();
				res = g.iPutStone(x, y, " nbrq".indexOf(m.charAt(4)), p, false, true);
			}
		}
		return res;
	}

	/** The pieces on the given squares, e.g. "wK bR ." ("." empty). */
	static String at(ChessGame g, String squares) {
		StringBuilder b = new StringBuilder();
		for (String s : squares.split(" ")) {
			Tile t = g.getTile(s.charAt(0) - 'a', '8' - s.charAt(1));
			b.append(b.length() > 0 ? " " : "").append(t.getTileState() != Tile.TILE_FULL ? "."
					: (t.getHavePieceisWhite() ? "w" : "b") + "PNBRQK".charAt(t.getHavePieceType()));
		}
		return b.toString();
	}

	/** Only the pieces on the given squares left, White to move with its legal moves built. */
	static ChessGame bare(String keep) {
		ChessGame g = game();
		for (int x = 0; x < 8; x++)
			for (int y = 0; y < 8; y++) {
				Tile t = g.getTile(x, y);
				if (t.getTileState() == Tile.TILE_FULL && !keep.contains(sq(x, 8 - y))) {
					g.getNumberPiece(t.getHavePieceisWhite(), t.getHavePieceNumber()).setActivate(false);
					t.clear();
				}
			}
		g.CheckMate(g.getBlackPiece(15));
		return g;
	}

	/**
	 * Set up for 1. ... Qh5# (Black's f6 and g5), then 99 plies without capture or pawn move:
	 * White's next quiet move is the 100th. Black's rook (a6..e6) and knight (g8, h6) walk a
	 * cycle of 9 placements, White's rook a cycle of 7 (a3..g3), so no position comes a third time.
	 */
	static ChessGame hundredthQuietPlyNext() {
		ChessGame g = game();
		StringBuilder m = new StringBuilder("a2a4 a7a5 a1a3 a8a6 e2e4 f7f6 d2d4 g7g5 c2c4");
		for (int k = 1; k <= 50; k++) {
			int a = ((k - 1) % 9 + 1) / 2, b = (k % 9 + 1) / 2;
			m.append(' ').append(a != b ? sq(a, 6) + sq(b, 6) : k % 9 % 4 > 1 ? "g8h6" : "h6g8");
			if (k < 50)
				m.append(' ').append(sq((k - 1) % 7, 3)).append(sq(k % 7, 3));
		}
		assertEquals(RET_OK, play(g, m.toString()));
		return g;
	}

	@Test
	public void castlingOnBothWingsMovesTheRook() {
		ChessGame g = game();
		play(g, "e2e4 d7d6 g1f3 c8e6 f1e2 d8d7 e1g1 b8c6 d2d3 e8c8 f1e1 d8e8");
		assertEquals("wR . wK .", at(g, "e1 f1 g1 h1"));
		assertEquals(". . bK . bR", at(g, "a8 b8 c8 d8 e8"));
	}

	@Test
	public void castlingThroughAnAttackedSquareIsRefused() {
		ChessGame g = game();
		play(g, "e2e4 g8f6 g1f3 f6g4 f1e2 g4e3");
		assertFalse(legal(g, "e1g1")); // the knight on e3 covers f1
		play(g, "d2e3 a7a6");
		assertTrue(legal(g, "e1g1"));
	}

	@Test
	public void enPassantTakesThePawnJustPassedAndOnlyThen() {
		ChessGame g = game();
		play(g, "e2e4 a7a6 e4e5 d7d5 e5d6");
		assertEquals("wP .", at(g, "d6 d5"));
		assertFalse(g.getBlackPiece(4).isActivate());
		g = game();
		play(g, "e2e4 a7a6 e4e5 d7d5 a2a3 a6a5");
		assertFalse(legal(g, "e5d6"));
	}

	@Test
	public void promotionWaitsForTheChosenPiece() {
		ChessGame g = game();
		play(g, "a2a4 b7b5 a4b5 a7a6 b5a6 c8b7 a6b7 b8c6");
		g.touchBoard(1, 1);
		assertEquals(RET_OK, g.touchBoard(0, 0));
		ChessPiece p = g.getSelectPiece();
		g.clearSelectPiece();
		assertEquals(RET_NOTAVAILABLE, g.iPutStone(0, 0, p.getType(), p, false, true));
		assertTrue(g.isShowPromotion);
		assertTrue(g.bTurnOnWhite);
		assertEquals("wP bR", at(g, "b7 a8"));
		g.ClearPromotion();
		g.iPutStone(0, 0, ChessPiece.TYPE_KNIGHT, p, false, true);
		assertEquals(". wN", at(g, "b7 a8"));
		play(g, "e7e6 a8c7"); // and it moves as a knight
	}

	@Test
	public void checkmateEndsTheGameEvenOnTheHundredthQuietPly() {
		assertEquals(RET_BLACK_CHECK_MATE, play(game(), "f2f3 e7e5 g2g4 d8h4"));
		assertEquals(RET_WHITE_CHECK_MATE, play(hundredthQuietPlyNext(), "d1h5"));
	}

	@Test
	public void stalemateIsADraw() {
		assertEquals(RET_STALE_MATE, play(game(), "e2e3 a7a5 d1h5 a8a6 h5a5 h7h5 h2h4 a6h6 a5c7 f7f6"
				+ " c7d7 e8f7 d7b7 d8d3 b7b8 d3h7 b8c8 f7g6 c8e6"));
	}

	@Test
	public void theHundredthPlyWithoutCaptureOrPawnMoveIsADraw() {
		assertEquals(RET_FIFTY_MOVE_RULE, play(hundredthQuietPlyNext(), "a3b3"));
	}

	@Test
	public void aPositionReachedAThirdTimeIsADraw() {
		assertEquals(RET_THREE_FOLD_REPETITION,
				play(game(), "e2e4 e7e5 g1f3 g8f6 f3g1 f6g8 g1f3 g8f6 f3g1 f6g8"));
	}

	@Test
	public void insufficientMaterialIsADraw() {
		assertEquals(RET_IMPOSSAIBILITY_CHECK_MATE, play(bare("e1 g1 e8"), "g1f3"));
		// bishops on squares of one colour (c1, f8) cannot mate, on both colours (c1, c8) they can
		assertEquals(RET_IMPOSSAIBILITY_CHECK_MATE, play(bare("e1 c1 e8 f8"), "e1e2"));
		assertEquals(RET_OK, play(bare("e1 c1 e8 c8"), "e1e2"));
	}

	@Test
	public void aPinnedPieceCannotMove() {
		ChessGame g = game();
		play(g, "d2d4 e7e6 b1c3 f8b4");
		for (String to : "a4 b5 d5 e4 b1".split(" "))
			assertFalse(to, legal(g, "c3" + to));
	}
}
