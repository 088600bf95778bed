package com.evmerel.account.base.listener;

/** The device identifiers the account SDK may ask the host for. */
public interface IAccountIdentifierCallback {
    String getImei();

    String getVaid();
}
