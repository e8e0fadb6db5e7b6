/*
 * Signs in as several players, submits their scores, then opens the rank list (mode 10) and reads
 * the entries decoded into Assets.gpLeaderboards and Assets.gpMyRank. Scores submitted in one
 * launch are still there after the next launch, so later players rank against earlier ones.
 */
package com.obvora.drchess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.obvora.drchess.tool.LeaderboardEntry;
import com.obvora.drchess.tool.ScreenPad;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardTest extends GameTestBase {
	// Signs in as the player in a new start and submits the score a finished game submits.
	void submitAs(String player, int rating, int wins) {
		toMenu(player);
		submit(rating, wins);
	}

	void submit(int rating, int wins) {
		game.g_strSubmitHighScore = wins + "-3-2-82";
		// Packs the score as a finished game does: rating 30000 with 50 wins gives ((30000 *
		// 100000 + 50) * 100000 + 3) * 237 + 82 = 71100001185000793, with "50-3-2-82" as the tag.
		game.g_lSubmitHighScore = (((long) rating * 100000 + wins) * 100000 + 3) * 237 + 82;
		run(1);
	}

	List<String> names() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < game.tabinfoLeaderboard.maxindex; i++)
			names.add(Assets.gpLeaderboards[i].name);
		return names;
	}

	@Test
	public void theListShowsTheTopScoresInOrderWithTheirFieldsDecoded() {
		submitAs("LbMid", 20000, 20);
		// Though submitted, this player must be left out of the list.
		submitAs("hack3r", 39000, 99);
		submitAs("LbHigh", 30000, 50);
		submitAs("LbLow", 10000, 5);
		tapPad(CGame.P_RANK);
		run(1);
		assertEquals(10, game.g_iGameMode);
		List<String> names = names();
		assertFalse(names.contains("hack3r"));
		assertTrue(names.indexOf("LbHigh") < names.indexOf("LbMid"));
		assertTrue(names.indexOf("LbMid") < names.indexOf("LbLow"));
		LeaderboardEntry high = Assets.gpLeaderboards[names.indexOf("LbHigh")];
		assertEquals(names.indexOf("LbHigh") + 1, high.rank);
		assertEquals(30000, high.score);
		assertEquals(50, high.win);
		assertEquals(3, high.lose);
		assertEquals(2, high.draw);
		assertEquals(82, high.country);
		// gpMyRank belongs to the player signed in last.
		assertEquals("LbLow", Assets.gpMyRank.name);
	}

	@Test
	public void draggingToTheEndOfTheListLoadsMoreScores() {
		toMenu("LbReader");
		GamesSignInClient signIn = PlayGames.getGamesSignInClient(act);
		// Twelve more scores, each under a fresh sign-in, packed with rating 38000 + i and all
		// other fields 0, so the board holds more than the first load shows.
		for (int i = 0; i < 12; i++) {
			System.setProperty("playgames.player.name", "LbMore" + i);
			System.setProperty("playgames.player.id", "id_LbMore" + i);
			signIn.signIn();
			PlayGames.getLeaderboardsClient(act).submitScore(act.getString(R.string.leaderboard_rank),
					(38000L + i) * 100000 * 100000 * 237, "0-0-0-0");
		}
		tapPad(CGame.P_RANK);
		run(1);
		int first = game.tabinfoLeaderboard.maxindex;
		assertTrue(first >= 9);
		ScreenPad list = game.pads.GetPadInfo(CGame.P_LIST);
		// Drags upward from 20 units above y + szy of the list pad to 20 units below y - szy,
		// which scrolls to the end and should load more.
		touch(MotionEvent.ACTION_DOWN, 0, list.y + list.szy - 20);
		touch(MotionEvent.ACTION_MOVE, 0, list.y - list.szy + 20);
		touch(MotionEvent.ACTION_UP, 0, list.y - list.szy + 20);
		run(1);
		assertTrue(game.tabinfoLeaderboard.maxindex > first);
	}

	@Test
	public void aNewBestScoreMovesThePlayerUpAndShowsTheToast() {
		submitAs("LbTop", 39500, 1);
		// 6000 sits below the scores submitted in this and the other tests, so this player starts
		// lower than second.
		submitAs("LbClimber", 6000, 1);
		int before = Assets.gpMyRank.rank;
		assertTrue(before > 2);
		// 39400 beats every score except LbTop's 39500, so the player moves to rank 2 and the
		// toast shows the old and new ranks.
		submit(39400, 2);
		assertEquals(2, Assets.gpMyRank.rank);
		assertTrue(game.toast.bVisible);
		assertEquals(before, game.toast.iRankLast);
		assertEquals(2, game.toast.iRankNew);
	}
}
