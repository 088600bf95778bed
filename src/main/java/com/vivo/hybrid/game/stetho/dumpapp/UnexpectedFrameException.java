package com.vivo.hybrid.game.stetho.dumpapp;

/**
 * The client has sent a frame that we did not expect.
 */
class UnexpectedFrameException extends DumpappFramingException {
  /**
   * Both ids are printed as signed decimal byte values, e.g. "Expected '33', got: '88'".
   */
  public UnexpectedFrameException(byte expectedId, byte impostorId) {
    super("Expected '" + expectedId + "', got: '" + impostorId + "'");
  }
}
