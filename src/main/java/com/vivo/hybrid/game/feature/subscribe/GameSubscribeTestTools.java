/*
 * Keeps one access token string in a single shared, eagerly created instance that callers set and
 * read through getInstance.
 */
package com.vivo.hybrid.game.feature.subscribe;

public class GameSubscribeTestTools {
    private String accessToken;
    private static GameSubscribeTestTools instacnce = new GameSubscribeTestTools();

    public static GameSubscribeTestTools getInstance() {
        return instacnce;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
