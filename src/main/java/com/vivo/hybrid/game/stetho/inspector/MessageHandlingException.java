package com.vivo.hybrid.game.stetho.inspector;

/**
 * Exception thrown when handling a message.
 */
public class MessageHandlingException extends Exception {
  /**
   * Wraps the underlying failure as the cause, keeping its stack trace.
   */
  public MessageHandlingException(Throwable cause) {
    super(cause);
  }

  public MessageHandlingException(String message) {
    super(message);
  }
}
