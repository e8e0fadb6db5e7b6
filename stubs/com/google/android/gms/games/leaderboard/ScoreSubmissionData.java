// Stand-in for Google Play Games: the answer to a score submission (nothing is read from it).
package com.google.android.gms.games.leaderboard;

public class ScoreSubmissionData {
}
