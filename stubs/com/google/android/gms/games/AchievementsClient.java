// Stand-in for Google Play Games achievements: unlocks are kept in memory, process-wide.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AchievementsClient {
    private static final Set<String> UNLOCKED = ConcurrentHashMap.newKeySet();

    AchievementsClient() {}

    public void unlock(String id) {
        UNLOCKED.add(id);
    }

    // Nothing handles this action here; it only names the achievements screen.
    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }
}
