/*
 * Checks SaveData on its own, without the activity: JSON round trips, the version check that
 * resets a block to its defaults, the pending loss charged on load, pushNotation's keep rule and
 * GameRecord's packed moves. Games come from ChessGameRulesTest's game, play and at helpers, and
 * filled gives a save whose fields all differ from their defaults.
 */
package com.obvora.drchess;

import static com.obvora.drchess.ChessGameRulesTest.at;
import static com.obvora.drchess.ChessGameRulesTest.game;
import static com.obvora.drchess.ChessGameRulesTest.play;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** SaveData's JSON and load rules, pushNotation's keep rule, GameRecord's packing and length. */
@RunWith(RobolectricTestRunner.class)
public class SaveDataTest {
	/**
	 * Lists all 64 squares by sq, files 0 to 7 within each rank from 1 to 8, and reads them
	 * through at, so two boards compare as one string.
	 */
	static String board(ChessGame g) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 64; i++)
			b.append(ChessGameRulesTest.sq(i % 8, 1 + i / 8)).append(' ');
		return at(g, b.toString().trim());
	}

	static GameRecord record(String opp, String moves) {
		ChessGame g = game();
		play(g, moves);
		g.notation.setPlayerInfo(opp, "", 9200, 82);
		g.notation.iWin = 2;
		g.notation.bIamWhite = true;
		return g.notation;
	}

	/** Every field away from its default; the rating is 9100 in stored form. */
	static SaveData filled() {
		SaveData s = new SaveData();
		s.isPieceType2D = s.musicDisabled = s.soundDisabled = s.bLongGame = true;
		s.iStreak = 2;
		// Ratings are held plus GameActivity.randomSeed; both iGetRating and the JSON give 9100.
		s.iRating = 9100 + GameActivity.randomSeed;
		s.iBWin = 1; s.iWWin = 2; s.iBLose = 3; s.iWLose = 4; s.iBDraw = 5; s.iWDraw = 6;
		s.iReset = 2; s.iDissWin = 7; s.iDiss = 8; s.iAILevel = 3;
		s.myID = "me"; s.strLastPlayRoomID = "room9";
		for (int i = 0; i < 10; i++)
			s.pushLastResult(i % 4);
		s.pushNotation(record("kim", "e2e4 b8c6"));
		// kim is kept, and lee's push then moves it to index 1.
		s.notations[0].bKeep = true;
		s.pushNotation(record("lee", "d2d4"));
		return s;
	}

	@Test
	public void jsonRoundTripKeepsSettingsCountersLastTenAndRecords() throws Exception {
		SaveData s = filled();
		String json = s.toString();
		SaveData t = new SaveData(json);
		// The loaded copy serialises to the identical string, so no field is lost or changed.
		assertEquals(json, t.toString());
		assertEquals(9100, new JSONObject(json).getInt("iRating"));
		assertEquals(9100, t.iGetRating());
		assertArrayEquals(new int[] {0, 1, 2, 3, 0, 1, 2, 3, 0, 1}, t.iLastStats);
		assertEquals("lee kim", t.notations[0].oppName + " " + t.notations[1].oppName);
		assertTrue(t.notations[1].bKeep);
		assertFalse(t.notations[0].bKeep);
		assertArrayEquals(record("kim", "e2e4 b8c6").recordPieceInfo, t.notations[1].recordPieceInfo);
		assertArrayEquals(record("kim", "e2e4 b8c6").recordPosition, t.notations[1].recordPosition);
	}

	@Test
	public void aVersionMismatchKeepsTheDefaultsOfThatBlock() throws Exception {
		JSONObject j = new JSONObject(filled().toString());
		// A version other than the current one makes the load drop this block.
		j.put("version", "0.9");
		SaveData t = new SaveData(j.toString());
		assertEquals(8000, t.iGetRating());
		assertEquals(0, t.iWWin + t.iStreak + t.iLastStats[9]);
		assertFalse(t.soundDisabled);
		assertNull(t.notations[0]);
		assertEquals("me 2 8", t.myID + " " + t.iReset + " " + t.iDiss); // read after the block
	}

	@Test
	public void aPendingLossIsChargedOnceOnLoad() {
		for (int sign = 1; sign >= -1; sign -= 2) {
			SaveData s = filled();
			s.iMinusRating = 150 * sign; // white game when positive, black when negative
			s.iStreak = 2 * sign;
			SaveData t = new SaveData(s.toString());
			assertEquals(s.iWLose + (sign > 0 ? 1 : 0), t.iWLose);
			assertEquals(s.iBLose + (sign < 0 ? 1 : 0), t.iBLose);
			// 9100 less the pending 150 gives 8950 for either sign.
			assertEquals(8950, t.iGetRating());
			assertEquals(3, t.iLastStats[9]);
			assertEquals(s.iLastStats[9], t.iLastStats[8]);
			// A winning streak of 2 restarts at -1; a losing streak of -2 extends to -3.
			assertEquals(sign > 0 ? -1 : -3, t.iStreak);
			assertEquals(0, t.iMinusRating);
			// The load clears the charge, so a second load changes nothing.
			assertEquals(t.toString(), new SaveData(t.toString()).toString());
		}
	}

	@Test
	public void keptRecordsAreNeverPushedOut() {
		SaveData s = new SaveData();
		GameRecord r = record("x", "e2e4");
		StringBuilder expected = new StringBuilder("new");
		for (int i = 0; i < SaveData.DEF_MAX_NOTATIONS; i++) {
			r.oppName = "p" + i;
			s.pushNotation(r);
			// Every record is kept except p14, the only one pushNotation may drop.
			s.notations[0].bKeep = i != 14;
			if (i != 14)
				expected.insert(3, " p" + i);
		}
		r.oppName = "new";
		// With the array full, the new record takes the slot freed by the unkept p14.
		s.pushNotation(r);
		StringBuilder names = new StringBuilder();
		for (GameRecord n : s.notations)
			names.append(names.length() > 0 ? " " : "").append(n.oppName);
		assertEquals(expected.toString(), names.toString());

		for (GameRecord n : s.notations)
			n.bKeep = true;
		// With every record kept, a push leaves each slot holding the same record.
		GameRecord[] before = s.notations.clone();
		s.pushNotation(r);
		assertArrayEquals(before, s.notations);
	}

	@Test
	public void aRecordPacksMovesThatReplayToTheSameBoard() {
		ChessGame g = game();
		play(g, "a2a4 b7b5 a4b5 a7a6 b5a6 c8b7 a6b7 b8c6 b7a8q e7e6 e2e4 f8e7 g1f3 g8f6 f1e2 e8g8");
		GameRecord r = g.notation;
		assertEquals(16, r.getLength()); // castling is one move
		assertEquals(2 * 8 + 2, r.recordPosition[7]); // b8c6: x*8+y, type*16+number
		assertEquals(1 * 16 + 9, r.recordPieceInfo[7]);
		// a8 is x 0 and y 0, so position 0 is a real square here.
		assertEquals(0, r.recordPosition[8]); // b7a8=Q: the promoted type
		assertEquals(4 * 16 + 0, r.recordPieceInfo[8]);
		ChessGame replay = game();
		for (int i = 0; i < r.getLength(); i++)
			replay.iPutStone(r.recordPosition[i], r.recordPieceInfo[i], true, false);
		assertEquals(board(g), board(replay));
	}

	@Test
	public void aFullRecordHasMaxrecordMoves() {
		GameRecord r = new GameRecord();
		assertEquals(0, r.getLength());
		// Filling every slot with 36 (e4) brings the length up to maxrecord.
		Arrays.fill(r.recordPosition, (byte) 36);
		assertEquals(GameRecord.maxrecord, r.getLength());
	}
}
