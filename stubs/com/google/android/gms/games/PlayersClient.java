// Stand-in for Google Play Games: the signed-in player (null when signed out).
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    PlayersClient() {}

    public Task<Player> getCurrentPlayer() {
        return Tasks.forResult(GamesSignInClient.player);
    }
}
