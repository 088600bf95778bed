package com.vivo.playengine.engine;

/**
 * An engine that plays one video through one player; what the factory and managers hand out.
 */
public abstract class RealPlayer implements IRealPlayer {
}
