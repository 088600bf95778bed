// Stand-in for com.evmerel.account.base.listener.IAccountIdentifierCallback of the vendor account SDK (sign-in), which no registry serves.
// Gives the SDK the device identifiers.
package com.evmerel.account.base.listener;

public interface IAccountIdentifierCallback {
    String getImei();

    String getVaid();
}
