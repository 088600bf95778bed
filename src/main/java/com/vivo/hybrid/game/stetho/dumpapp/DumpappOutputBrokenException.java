package com.vivo.hybrid.game.stetho.dumpapp;

/**
 * Indicates that dumpapp can not proceed with any more communication with the caller.
 */
class DumpappOutputBrokenException extends RuntimeException {
  /**
   * Unchecked, so methods it passes through need no throws clause. The constructors mirror those
   * of RuntimeException.
   */
  public DumpappOutputBrokenException() {}

  public DumpappOutputBrokenException(String msg) {
    super(msg);
  }

  public DumpappOutputBrokenException(String msg, Throwable t) {
    super(msg, t);
  }

  public DumpappOutputBrokenException(Throwable t) {
    super(t);
  }
}
