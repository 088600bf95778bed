package org.brivirel.bridge;

/** JsBridge under the name the web bridges implement. */
public interface ReleasableBridge extends JsBridge {
}
