// Stand-in for com.evmerel.account.base.utils.AccountUtils of the vendor account SDK (sign-in), which no registry serves.
// No account app runs here: none supports the AIDL interface.
package com.evmerel.account.base.utils;

public class AccountUtils {

    public static boolean isAccountAppSupportAIDL() {
        return false;
    }
}
