// Stand-in for Google Play Games services (see README): an in-memory service for this process.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {
    private Player currentPlayer = new Player("player_0", "Goat");

    public Player getCurrentPlayer(GoogleApiClient client) {
        return currentPlayer;
    }

    /** A test's own call: the account that is signed in from now on. */
    public void setCurrentPlayer(Player player) {
        currentPlayer = player;
    }
}
