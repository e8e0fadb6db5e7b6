// Stand-in for Google Play Games leaderboards: each player's best score per leaderboard, kept in
// memory process-wide and ranked by raw score, highest first (rank 1).
package com.google.android.gms.games;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardsClient {
    private static final Map<String, Map<String, LeaderboardScore>> BEST = new HashMap<>(); // board -> player id -> best

    public static class LeaderboardScores {
        private final LeaderboardScoreBuffer scores;

        LeaderboardScores(LeaderboardScoreBuffer scores) {
            this.scores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }
    }

    private static class Page extends LeaderboardScoreBuffer {
        final String board;

        Page(String board, List<LeaderboardScore> scores) {
            super(scores);
            this.board = board;
        }
    }

    LeaderboardsClient() {}

    public void submitScore(String id, long score, String tag) {
        submitScoreImmediate(id, score, tag);
    }

    public Task<ScoreSubmissionData> submitScoreImmediate(String id, long score, String tag) {
        Player p = GamesSignInClient.player;
        synchronized (BEST) {
            Map<String, LeaderboardScore> board = BEST.computeIfAbsent(id, k -> new HashMap<>());
            LeaderboardScore old = p == null ? null : board.get(p.getPlayerId());
            // Only a higher score replaces the stored best, so every board in this stub keeps the
            // largest score, while real leaderboards can be set to keep the smallest.
            if (p != null && (old == null || score > old.getRawScore()))
                board.put(p.getPlayerId(), new LeaderboardScore(p, score, tag, 0));
        }
        return Tasks.forResult(new ScoreSubmissionData());
    }

    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String id, int timeSpan, int collection, int maxResults) {
        return loadTopScores(id, timeSpan, collection, maxResults, false);
    }

    /**
     * timeSpan, collection and forceReload are ignored in this stub, so every variant reads the
     * same board; the real client loads the variant asked for.
     */
    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String id, int timeSpan, int collection, int maxResults, boolean forceReload) {
        return more(new Page(id, new ArrayList<>()), maxResults);
    }

    // The buffer's entries, then up to maxResults more from the current ranking.
    public Task<AnnotatedData<LeaderboardScores>> loadMoreScores(LeaderboardScoreBuffer buffer, int maxResults, int pageDirection) {
        // pageDirection is ignored here, so this always extends toward lower ranks, while the real
        // client can also page backward.
        return more((Page) buffer, maxResults);
    }

    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String id, int timeSpan, int collection) {
        Player p = GamesSignInClient.player;
        LeaderboardScore mine = null;
        for (LeaderboardScore s : ranked(id))
            if (p != null && s.getScoreHolder().getPlayerId().equals(p.getPlayerId())) mine = s;
        return Tasks.forResult(new AnnotatedData<>(mine));
    }

    private static Task<AnnotatedData<LeaderboardScores>> more(Page from, int maxResults) {
        List<LeaderboardScore> all = ranked(from.board), list = new ArrayList<>();
        for (int i = 0; i < from.getCount(); i++) list.add(from.get(i));
        int n = Math.min(list.size(), all.size());
        list.addAll(all.subList(n, Math.min(n + maxResults, all.size())));
        return Tasks.forResult(new AnnotatedData<>(new LeaderboardScores(new Page(from.board, list))));
    }

    private static List<LeaderboardScore> ranked(String id) {
        List<LeaderboardScore> best, out = new ArrayList<>();
        synchronized (BEST) {
            best = new ArrayList<>(BEST.getOrDefault(id, new HashMap<>()).values());
        }
        best.sort((a, b) -> Long.compare(b.getRawScore(), a.getRawScore()));
        for (LeaderboardScore s : best)
            out.add(new LeaderboardScore(s.getScoreHolder(), s.getRawScore(), s.getScoreTag(), out.size() + 1));
        return out;
    }
}
