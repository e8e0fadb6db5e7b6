/*
 * One leaderboard row, filled either by decoding a packed raw score or from a dash-separated tag.
 */
package com.obvora.drchess.tool;

public class LeaderboardEntry {
	public int index = -1;
	public int rank;
	public String name = "";
	public int score = 0;
	public long rawScore;

	public int win, lose, draw;
	public int country;

	public String getname() {
		return name;
	}

	public int getscore() {
		return score;
	}

	public void setData(String name, String arrayString, long raw_score, int iRank) {
		this.name = name;
		rank = iRank; 
		index = -1;
		
		rawScore = raw_score;
		// Decodes the raw score with mixed radixes: country is raw % 237, then lose and win take
		// 100000 values each, and score is what remains. For example, 47400716 gives country 5,
		// lose 3, win 2 and score 0.
		country = (int)(raw_score % 237);
		long rest = raw_score / 237;
		lose = (int)(rest % 100000);
		rest = rest / 100000;
		win = (int)(rest % 100000);
		rest = rest / 100000;
		score = (int)rest;
		
		// A "win-lose-draw-country" tag overrides the decoded values. If parsing fails partway,
		// only the fields parsed before the failure are replaced. draw is set only from the tag.
		if (arrayString != null) {
			// 커스텀 값이 있다면 그것을 사용한다.
			try {
				String[] stats = arrayString.split("-");
				win = Integer.parseInt(stats[0]);
				lose = Integer.parseInt(stats[1]);
				draw = Integer.parseInt(stats[2]);
				country = Integer.parseInt(stats[3]);
			}
			catch (Exception e) { }
		}
	}

	public void setData(String name) {
		this.name = name;
	}

}
