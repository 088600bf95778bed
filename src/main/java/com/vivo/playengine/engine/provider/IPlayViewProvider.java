package com.vivo.playengine.engine.provider;

/**
 * Provides the view an engine shows its video in.
 */
public interface IPlayViewProvider {
}
