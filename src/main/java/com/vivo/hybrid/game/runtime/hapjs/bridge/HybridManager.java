package com.vivo.hybrid.game.runtime.hapjs.bridge;

/**
 * The page-side manager a callback or native interface may be tied to. The game runtime delivers
 * through GameRuntime and hands none (null) to these; the type stands so their signatures keep it.
 */
public class HybridManager {
}
