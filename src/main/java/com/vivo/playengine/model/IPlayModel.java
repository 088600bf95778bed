package com.vivo.playengine.model;

import com.vivo.playengine.engine.provider.IPlayerContextProvider;

/**
 * One video the engine plays: its id, its address and the play context (page) it belongs to.
 */
public interface IPlayModel extends IPlayerContextProvider {
    String videoId();

    String address();
}
