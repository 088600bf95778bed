package com.vivo.hybrid.game.stetho.dumpapp;

import java.io.IOException;

/**
 * A Dumpapp protocol exception which indicates something has gone wrong at a framing level.
 */
class DumpappFramingException extends IOException {
  /**
   * Extends IOException, so handlers for stream errors also catch framing errors.
   */
  public DumpappFramingException(String msg) {
    super(msg);
  }
}
