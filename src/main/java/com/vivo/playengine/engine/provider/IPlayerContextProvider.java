package com.vivo.playengine.engine.provider;

import com.vivo.playengine.model.PlayContext;

/**
 * Something that belongs to one play context (the engine set of a page).
 */
public interface IPlayerContextProvider {
    PlayContext ctx();
}
