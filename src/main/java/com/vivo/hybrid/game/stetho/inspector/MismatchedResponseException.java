/*
 * Signals a response whose request id matches no pending request, keeping that id for callers
 * through getRequestId.
 */
package com.vivo.hybrid.game.stetho.inspector;

public class MismatchedResponseException extends MessageHandlingException {
  public long mRequestId;

  public MismatchedResponseException(long requestId) {
    super("Response for request id " + requestId + ", but no such request is pending");
    mRequestId = requestId;
  }

  public long getRequestId() {
    return mRequestId;
  }
}
