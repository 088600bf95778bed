package com.vivo.hybrid.game.stetho.dumpapp;

/**
 * A {@link DumpException} signalling incorrect usage.
 */
public class DumpUsageException extends DumpException {
  /**
   * Lets callers handle usage errors apart from other dump failures.
   */
  public DumpUsageException(String msg) {
    super(msg);
  }
}
