package com.vivo.hybrid.game.stetho.dumpapp;

/**
 * An exception carrying an error message for a dump operation.
 */
public class DumpException extends Exception {
  /**
   * A checked exception whose message is the only error detail it carries.
   */
  public DumpException(String msg) {
    super(msg);
  }
}
