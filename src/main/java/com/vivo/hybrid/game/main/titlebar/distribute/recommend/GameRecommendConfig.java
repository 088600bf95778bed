/*
 * Data holder for a token plus a list of game entries, each with a game token and channel info.
 */
package com.vivo.hybrid.game.main.titlebar.distribute.recommend;

import java.util.ArrayList;

public class GameRecommendConfig {
    public String token;
    public ArrayList<GameEntity> games;

    public static class GameEntity {
        public String gameToken;
        public String channelInfo;
    }
}
