package com.vivo.hybrid.game.runtime.realname.data;

import com.vivo.hybrid.common.data.JsonResultParser;

/**
 * The parser the game's data loaders take: a JsonResultParser, so that one parser serves both
 * these loaders and the platform's NetDataLoader.
 */
public abstract class UnionDataParser<T> extends JsonResultParser<T> {
}
