// Stand-in for com.vivo.services.cipher.utils.VivoSecurityKeyResult of the vendor framework: the
// result of the vendor key service. Only read from replies of that service, which does not run here.
package com.vivo.services.cipher.utils;

public class VivoSecurityKeyResult {

    public int resultCode;
    public byte[] operateData;
    public int keyVersion;
    public String uniqueId;
    public byte[] publicKeyHash;
    public int needUpdateKey;

    public VivoSecurityKeyResult(int resultCode) {
        this.resultCode = resultCode;
    }
}
