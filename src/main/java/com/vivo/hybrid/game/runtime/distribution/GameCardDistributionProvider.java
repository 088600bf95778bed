/*
 * Distribution provider for game cards, resolved under its own NAME.
 */
package com.vivo.hybrid.game.runtime.distribution;

public interface GameCardDistributionProvider extends GameDistributionProvider {
    /**
     * gamecard Provider Name
     */
    String NAME = "game_card_provider";
}
