/*
 * Abstract base joining the Renderer and OverlayRenderer contracts, adding no members.
 */
package com.vivo.videoeditorsdk.clip;

public abstract class AbstractLayer implements Renderer, OverlayRenderer {
}
