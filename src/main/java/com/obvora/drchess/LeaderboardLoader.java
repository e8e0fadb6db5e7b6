/*
 * Takes one page of leaderboard scores returned by the games client and drops entries whose raw
 * score exceeds a fixed cap or whose display name contains "hack". It copies the rest, with
 * 1-based ranks, into the shared Assets.gpLeaderboards array and then tells the GameActivity that
 * loading finished. bConnecting is cleared at the start of every callback, even when the result is
 * null.
 */
package com.obvora.drchess;

import com.obvora.drchess.tool.LeaderboardEntry;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.LeaderboardsClient.LeaderboardScores;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.OnSuccessListener;

public class LeaderboardLoader  implements OnSuccessListener {
	private GameActivity activity;
	public boolean bConnecting;
	public LeaderboardScoreBuffer scorebuffer = null;

	public LeaderboardLoader(GameActivity mainActivity) {
		activity = mainActivity;
		bConnecting = false;
	}

	@Override
	public void onSuccess(Object o) {
		// The untyped callback casts and forwards to the typed overload, so a result of any other
		// type throws ClassCastException.
		onSuccess((AnnotatedData<LeaderboardScores>)o);
	}

	public void onSuccess(AnnotatedData<LeaderboardScores> dataref) {
		bConnecting = false;
		LeaderboardScores leaderboardScores;
		int i;
		if (dataref == null)
			return;
		leaderboardScores = dataref.get();
		if (leaderboardScores == null) 
			return;
		
		LeaderboardScoreBuffer scoresbuffer = leaderboardScores.getScores();
		int iCount = scoresbuffer.getCount();
		int iIndex = 0;
		for (i=0; i<iCount; i++) {
			LeaderboardScore score = scoresbuffer.get(i);
			long rawScore = score.getRawScore();
			// Skipped entries do not advance iIndex, so the stored ranks stay contiguous.
			if (rawScore > 105000000000000000L)
				continue;
			if (score.getScoreHolderDisplayName().contains("hack"))
				continue;
			// Only the first 100 kept entries are stored; any later ones are still counted but not
			// copied.
			if (iIndex < 0 || iIndex >= 100) {

			}
			else
			{
				if (Assets.gpLeaderboards[iIndex] == null)
					Assets.gpLeaderboards[iIndex] = new LeaderboardEntry();
				Assets.gpLeaderboards[iIndex].setData(score.getScoreHolderDisplayName(), 
						score.getScoreTag(), 
						score.getRawScore(), 
						iIndex + 1);
			}
			iIndex++;
		}
		scorebuffer = scoresbuffer;
		scoresbuffer.release();
		activity.onLeaderboardLoaded();
	}
}
