/*
 * Declares an empty interface with no methods, usable only as a marker type.
 */
package com.vivo.hybrid.game.inspector;

public interface HybridMessage {
}
