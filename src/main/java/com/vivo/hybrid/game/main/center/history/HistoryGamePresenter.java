package com.vivo.hybrid.game.main.center.history;

import com.vivo.hybrid.game.main.RecentGameManager;

/**
 * Fills the history screen with the recently played games on start, and again on each resume,
 * since a game played meanwhile moves to the top.
 */
public class HistoryGamePresenter {
    private final RecentGameController controller;

    public HistoryGamePresenter(RecentGameController controller) {
        this.controller = controller;
    }

    public void start() {
        controller.setGames(RecentGameManager.getInstance().getRecentGames());
    }

    public void resume() {
        start();
    }
}
