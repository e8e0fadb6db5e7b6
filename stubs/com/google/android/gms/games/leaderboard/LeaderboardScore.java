// Stand-in for Google Play Games: one leaderboard entry.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

/**
 * In this stub LeaderboardScore is a class with a public constructor; the real one is an
 * interface.
 */
public class LeaderboardScore {
    private final Player holder;
    private final long rawScore;
    private final String tag;
    private final long rank;

    public LeaderboardScore(Player holder, long rawScore, String tag, long rank) {
        this.holder = holder;
        this.rawScore = rawScore;
        this.tag = tag;
        this.rank = rank;
    }

    public long getRawScore() {
        return rawScore;
    }

    public String getScoreTag() {
        return tag;
    }

    public String getScoreHolderDisplayName() {
        return holder.getDisplayName();
    }

    public long getRank() {
        return rank;
    }

    public Player getScoreHolder() {
        return holder;
    }
}
