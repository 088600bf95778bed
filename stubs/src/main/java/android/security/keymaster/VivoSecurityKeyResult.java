// Stand-in for android.security.keymaster.VivoSecurityKeyResult of the vendor framework: the result
// of the vendor key store. Only read from replies of that store, which does not run here.
package android.security.keymaster;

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
