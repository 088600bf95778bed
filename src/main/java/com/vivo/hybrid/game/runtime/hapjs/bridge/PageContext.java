package com.vivo.hybrid.game.runtime.hapjs.bridge;

/**
 * The page a callback belongs to. The game runtime has no pages and hands none (null) to its
 * callbacks; the type stands so their signatures keep it.
 */
public class PageContext {
}
