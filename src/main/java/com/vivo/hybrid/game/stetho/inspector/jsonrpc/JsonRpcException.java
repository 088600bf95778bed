package com.vivo.hybrid.game.stetho.inspector.jsonrpc;

import com.vivo.hybrid.game.stetho.common.k;
import com.vivo.hybrid.game.stetho.inspector.jsonrpc.protocol.JsonRpcError;

public class JsonRpcException extends Exception {
  private final JsonRpcError mErrorMessage;

  public JsonRpcException(JsonRpcError errorMessage) {
    // The message is built as "code: message" from the error, so a null errorMessage fails here.
    super(errorMessage.code + ": " + errorMessage.message);
    mErrorMessage = k.a(errorMessage);
  }

  public JsonRpcError getErrorMessage() {
    return mErrorMessage;
  }
}
