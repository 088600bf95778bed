package com.vivo.playengine.engine;

/**
 * The kinds of player the engine can make: one of a pool of united players, the single
 * (preloading) united player, or a plain player of the SDK's types.
 */
public enum PlayerType {
    UNITED_PLAYER, SINGLE_UNITED_PLAYER, EXO_PLAYER, IJK_PLAYER, MEDIA_PLAYER
}
