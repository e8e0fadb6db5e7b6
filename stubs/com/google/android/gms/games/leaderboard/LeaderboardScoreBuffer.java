// Stand-in for Google Play Games: a loaded page of leaderboard entries. release() frees nothing,
// so the buffer stays readable.
package com.google.android.gms.games.leaderboard;

import java.util.List;

public class LeaderboardScoreBuffer {
    private final List<LeaderboardScore> scores;

    protected LeaderboardScoreBuffer(List<LeaderboardScore> scores) {
        this.scores = scores;
    }

    public int getCount() {
        return scores.size();
    }

    public LeaderboardScore get(int i) {
        return scores.get(i);
    }

    public void release() {
    }
}
