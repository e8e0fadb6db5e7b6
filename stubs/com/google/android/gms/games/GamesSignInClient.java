// Stand-in for Google Play Games sign-in: signIn() signs in a local player, named by the system
// properties playgames.player.name (default "Tester") and playgames.player.id (default
// "local_player_1"), read at each sign-in. Signed out until then.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    static volatile Player player; // the signed-in player, or null

    GamesSignInClient() {}

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(player != null));
    }

    public Task<AuthenticationResult> signIn() {
        player = new Player(System.getProperty("playgames.player.name", "Tester"),
                System.getProperty("playgames.player.id", "local_player_1"));
        return isAuthenticated();
    }
}
