/*
 * Wraps a QuickGameDTO list in one public field; toString prints the list through its own
 * toString.
 */
package com.vivo.hybrid.game.runtime.model;

import java.util.ArrayList;

public class GameList {
    public ArrayList<QuickGameDTO> gameList;

    public GameList(ArrayList<QuickGameDTO> gameList) {
        this.gameList = gameList;
    }

    @Override
    public String toString() {
        return "GameList{" +
                "gameList=" + gameList +
                '}';
    }
}
