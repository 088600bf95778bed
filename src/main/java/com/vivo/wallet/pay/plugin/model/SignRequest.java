package com.vivo.wallet.pay.plugin.model;

/**
 * A signing (agreement) request, sent as an open-platform request.
 */
public class SignRequest extends OpenPayRequest {
    public static final Creator<SignRequest> CREATOR = new JsonCreator<>(SignRequest.class);
}
