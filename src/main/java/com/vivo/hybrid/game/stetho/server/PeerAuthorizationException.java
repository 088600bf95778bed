/*
 * Checked exception carrying only a message about a rejected peer.
 */
package com.vivo.hybrid.game.stetho.server;

public class PeerAuthorizationException extends Exception {
  public PeerAuthorizationException(String message) {
    super(message);
  }
}
