/*
 * Checks whether a named package is installed and whether it is signed with one of a set of
 * expected signatures. Both public checks go through getPackageInfo, which asks the package
 * manager for the package with its signatures and turns a missing package into null. Signatures
 * are compared as the hex strings HexUtils produces from each signature's bytes.
 */
package org.brivirel.vcard.features.channel.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import org.brivirel.vcard.features.channel.core.HexUtils;

public class SignatureChecker {
    private Context context;
    public String[] expectedSignatures;
    public String packageName; //包名

    public SignatureChecker(Context context, String packageName, String... expectedSignatures) {
        this.context = context;
        this.packageName = packageName;
        this.expectedSignatures = expectedSignatures;
    }

    //校验签名，可能返回true,false,未安装也返回false
    public boolean verifySignatures() {

        // An empty or absent expected list accepts the package even when it is not installed.
        if (expectedSignatures == null || expectedSignatures.length == 0) {
            return true;
        }

        // The labeled block lets a missing package drop straight to the false result.
        flag:
        {
            PackageInfo packageInfo = getPackageInfo();
            if (packageInfo == null) {
                break flag;
            }

            for (Signature signature : packageInfo.signatures) {
                String actualSignature = HexUtils.toHex(signature.toByteArray());
                String[] expected = this.expectedSignatures;
                int len = expected.length;

                for (int i = 0; i < len; ++i) {
                    String sig = expected[i];
                    // TextUtils.equals also treats two nulls as equal; one match among all actual
                    // and expected signatures is enough to return true.
                    if (TextUtils.equals(sig, actualSignature)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    //true安装，false未安装
    public boolean isInstalled() {
        return getPackageInfo() != null;
    }

    private PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
