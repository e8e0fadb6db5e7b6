/*
 * Tracks one side's clock, rating change and win, loss and draw counts, and turns them into
 * display text. setPlayer fixes the side's color and resets both clock values to 40; update and
 * increaseTime then act only when the color passed to them matches that side. fTimeLeft is the
 * real clock and fTimeDisp a smoothed copy that trails it. The strStat fields are filled only by
 * setDisplayString, so it must run again after the counts change.
 */
package com.obvora.drchess;

import android.content.res.Resources;

public class PlayerState {

	public String cName = "Player";

	int iRating; // current rating
	int iCountry; // country code

	int iWWin;
	int iWLose;
	int iWDraw;

	int iBWin;
	int iBLose;
	int iBDraw;

	int iStreak; // negative number for losing streak
	int iLastWin; // past 10 games
	int iLastLose; // past 10 games
	int iLastDraw; // past 10 games

	int iStatLength;

	int iRatingAcquired;

	int iRank; // current rank
	int iResult;

	float fTimeLeft;
	float fTimeDisp;
	boolean bPreferLongMode;

	boolean bIsWhite;

	String strStatLast, strStatAll, strStatWhite, strStatBlack, strStatStreak;
	String strRatingAcquired;

	public PlayerState() {
		iStatLength = 24;
	}

	/**
	 * Adds the seconds, then clamps the result to between DEF_MIN_TIME and DEF_MAX_TIME, so a
	 * negative sec can lower the clock but never below that floor.
	 */
	public void increaseTime(boolean bWhite, int sec) {
		if (bIsWhite != bWhite)
			return;
		fTimeLeft += sec;
		if (fTimeLeft > ChessGame.DEF_MAX_TIME)
			fTimeLeft = ChessGame.DEF_MAX_TIME;
		if (fTimeLeft < ChessGame.DEF_MIN_TIME)
			fTimeLeft = ChessGame.DEF_MIN_TIME;
	}

	public void setDisplayString(Resources res) {
		int i, j;
		int iTotal = iBWin + iBLose + iBDraw + iWWin + iWLose + iWDraw;

		// streak displaying
		if (iStreak < 0)
			strStatStreak = (0 - iStreak) + " "
					+ res.getString(R.string.gm_lose_streak);
		else
			strStatStreak = iStreak + " "
					+ res.getString(R.string.gm_win_streak);

		// last 10 display
		i = iLastWin + iLastLose;
		// Win rate in whole percent, rounded half up and ignoring draws: 7 wins and 2 losses give
		// 7000/9 = 777, then (777+5)/10 = 78. With no decisive games it shows 0.
		if (i > 0)
			j = ((iLastWin * 1000) / i + 5) / 10;
		else
			j = 0;
		strStatLast = "" + (iLastWin + iLastLose + iLastDraw)
				+ res.getString(R.string.gm_last_ten) + " "
				+ iLastWin + res.getString(R.string.gm_win) + " "
				+ iLastLose + res.getString(R.string.gm_lose) + " "
				+ iLastDraw + res.getString(R.string.gm_draw) + " (" + j
				+ "%)";

		// whole object stat
		i = iBWin + iBLose + iWWin + iWLose;
		if (i > 0)
			j = (((iBWin + iWWin) * 1000) / i + 5) / 10;
		else
			j = 0;
		strStatAll = "" + (iBWin + iBLose + iBDraw + iWWin + iWLose + iWDraw)
				+ res.getString(R.string.gm_last_ten) + " "
				+ (iBWin + iWWin) + res.getString(R.string.gm_win) + " "
				+ (iBLose + iWLose) + res.getString(R.string.gm_lose) + " "
				+ (iBDraw + iWDraw) + res.getString(R.string.gm_draw) + " ("
				+ j + "%)";

		// blackgame stat
		i = iBWin + iBLose;
		if (i > 0)
			j = ((iBWin * 1000) / i + 5) / 10;
		else
			j = 0;
		strStatBlack = "" + (iBWin + iBLose + iBDraw)
				+ res.getString(R.string.gm_last_ten) + " "
				+ iBWin + res.getString(R.string.gm_win) + " "
				+ iBLose + res.getString(R.string.gm_lose) + " " + iBDraw
				+ res.getString(R.string.gm_draw) + " (" + j + "%)";

		// whitegame stat
		i = iWWin + iWLose;
		if (i > 0) {
			j = ((iWWin * 1000) / i + 5) / 10;
		} else
			j = 0;
		strStatWhite = "" + (iWWin + iWLose + iWDraw)
				+ res.getString(R.string.gm_last_ten) + " "
				+ iWWin + res.getString(R.string.gm_win) + " "
				+ iWLose + res.getString(R.string.gm_lose) + " " + iWDraw
				+ res.getString(R.string.gm_draw) + " (" + j + "%)";

		// Starts at 24 and drops by one for each of 100, 1000 and 10000 games reached, so 150
		// games gives 23 and 1500 gives 22.
		i = 24;
		if (iTotal >= 100)
			i--;
		if (iTotal >= 1000)
			i--;
		if (iTotal >= 10000)
			i--;
		iStatLength = i;
	}

	public void setPlayer(boolean bWhite) {
		bIsWhite = bWhite;
		// The rating change resets here, while the win and loss counts are kept.
		fTimeLeft = fTimeDisp = 40f;
		iRatingAcquired = 0;
	}

	public void setRatingAcquired(int iChange) {
		iRatingAcquired = iChange;
		// The text shows iChange/20: -7 prints "-0.3" and 45 prints "+2". Integer division
		// truncates; -25 prints "-1".
		if (iRatingAcquired < 0) {
			if (iRatingAcquired > -20) {
				strRatingAcquired = "Rating -0."
						+ Integer.toString(-iRatingAcquired / 2);
			} else
				strRatingAcquired = "Rating "
						+ Integer.toString(iRatingAcquired / 20);
		} else if (iRatingAcquired == 0) {
			strRatingAcquired = "";
		} else {
			if (iRatingAcquired < 20) {
				strRatingAcquired = "Rating +0."
						+ Integer.toString(iRatingAcquired / 2);
			} else
				strRatingAcquired = "Rating +" + (iRatingAcquired / 20);
		}
	}

	public void update(boolean bWhite, float fDeltaT) {
		if (bIsWhite == bWhite) {
			fTimeLeft -= fDeltaT;
		}
		// Moves the shown time 10% of the gap per call while the gap exceeds 0.1: shown 40 with 39
		// left gives 39.9. Within 0.1 it snaps to the real value.
		if ((fTimeDisp > fTimeLeft + 0.1f) || (fTimeDisp < fTimeLeft - 0.1f))
			fTimeDisp = fTimeDisp * 0.9f + fTimeLeft * 0.1f;
		else
			fTimeDisp = fTimeLeft;
	}
}
