/*
 * Implements the security key platform by forwarding each call to a system keystore service that
 * is reached only through reflection. The constructor picks the target by API level: up to Android
 * 8.1 it takes the platform KeyStore singleton and its binder field, and on later versions it
 * instantiates a system class by name; operate then uses the matching receiver. init must run
 * first so that the context and package name exist. Each public operation checks input size,
 * gathers the package name and the Base64 public key of the app's first signing certificate, and
 * hands nine arguments to operate, whose raw reply toResult copies into this SDK's result type.
 */
package com.vivo.seckeysdk.platform.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.seckeysdk.platform.SecurityKeyPlatform;
import com.vivo.seckeysdk.utils.HexUtils;
import com.vivo.seckeysdk.utils.ReflectionUtils;
import com.vivo.seckeysdk.utils.SecurityLogger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

public class SecurityKeyProxy implements SecurityKeyPlatform {
    /**
     * context and packageName stay null until init succeeds; until then resolvePackageName and
     * getPublicKeyBase64 return null.
     */
    private Context context = null;
    private String packageName = null;
    private Object keystoreHandle = null;
    /**
     * Receiver class for the reflected calls; on the older path operate uses the interface name
     * instead, but getUniqueId still uses this value.
     */
    private String keystoreClassName = "";
    /**
     * Cache for getPublicKeyHash; an empty value means it has not been computed yet.
     */
    private String mPublicKeyHash = "";
    /**
     * Set only on Android 8.1 and older, where operate calls the service interface directly on
     * this binder object.
     */
    private Object keystoreBinder = null;

    public SecurityKeyProxy() {
        // This branch must match the one in operate, because the older path needs keystoreBinder
        // and the newer one needs keystoreHandle.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            keystoreClassName = "android.security.KeyStore";
            keystoreHandle = ReflectionUtils.invokeStatic(keystoreClassName,
                    "getInstance", new Class[]{}, new Object[]{});

            keystoreBinder = ReflectionUtils.getFieldValue(keystoreClassName,
                    keystoreHandle, "mBinder");
        } else {
            keystoreClassName = "com.vivo.services.cipher.utils.SecurityKeyProxy";
            keystoreHandle = ReflectionUtils.newInstance(keystoreClassName);
        }
    }

    private Object getKeystoreHandle() {
        return keystoreHandle;
    }

    @Override
    public String getUniqueId() {
        Object handle = getKeystoreHandle();
        // Both API paths make the same no-argument reflected call on the handle; a null reply
        // becomes an empty string.
        Object ret = ReflectionUtils.invoke(keystoreClassName,
                "vivoKeystoreGetUniqueID", handle, new Class[]{}, new Object[]{});

        if (ret == null) {
            return "";
        } else {
            return (String)ret;
        }
    }
    /**
     * Passed to the service by ordinal (NONE 0, AES 1, RSA 2), so inserting or reordering
     * constants changes the values sent.
     */
    public enum EncryptType {
        NONE,
        AES,
        RSA,
        END
    }

    /**
     * Encrypt, decrypt and verify send the explicit id, not the ordinal.
     */
    public enum KeyType {
        NONE(0),
        EK(1),
        SK(2),
        VK(4),
        END(5);


        private int id;

        private KeyType(int id) {
            this.id = id;
        }

        int getId() {
            return this.id;
        }
    }

    /**
     * Also sent by ordinal: ENCRYPT is 1, DECRYPT 2, SIGN 3, VERIFY 4, UPDATE 5, GET_UNIQUE_ID 7
     * and EXPORT_KEY 10, so the order of these constants is part of the call contract.
     */
    public enum OperateType {
        NONE,
        ENCRYPT,
        DECRYPT,
        SIGN,
        VERIFY,
        UPDATE,
        UPDATE_WITH_NAME,
        GET_UNIQUE_ID,
        WRITE_SFS,
        READ_SFS,
        EXPORT_KEY,
        END
    }

    /**
     * Prefers the name from init, which may carry the appId suffix, then the context's own package
     * name, and otherwise returns null.
     */
    private String resolvePackageName() {
        String resolvePackageName = this.packageName;
        if (resolvePackageName != null) {
            return resolvePackageName;
        }
        Context context = this.context;
        if (context != null) {
            return context.getPackageName();
        }
        return null;
    }

    /**
     * Reads the first signing certificate and gets its public key through a reflected
     * Signature.getPublicKey call. The result is Base64 with the DEFAULT flag, which wraps lines
     * and ends with a newline, and computePublicKeyHash digests that exact text. Null comes back
     * when init supplied no context, when no key is obtained, or when a lookup throws.
     */
    private String getPublicKeyBase64() {
        if (this.context == null) {
            SecurityLogger.d("SecurityKeyProxy", "SecurityKeyContext is null");
            return null;
        }
        String pkgName = this.context.getPackageName();
        PackageManager pm = this.context.getPackageManager();
        if (pkgName != null && pm != null) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = pm.getPackageInfo(pkgName,
                        PackageManager.GET_SIGNATURES);
                if (packageInfo != null && packageInfo.signatures.length > 0) {
                    PublicKey pubKey = (PublicKey) ReflectionUtils.invokeOnClass(Signature.class,
                            "getPublicKey", packageInfo.signatures[0], new Class[]{}, new Object[]{});
                    if (pubKey != null) {
                        return new String(Base64.encode(pubKey.getEncoded(), Base64.DEFAULT));
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                SecurityLogger.e("SecurityKeyProxy", "NameNotFoundException", e);
            } catch (Exception e) {
                SecurityLogger.e("SecurityKeyProxy", "Exception", e);
            }
        }
        return null;
    }

    @Override
    public VivoSecurityKeyResult aesEncrypt(int uid, byte[] plainText) {
        // AES encryption uses EK (id 1) and RSA encryption uses VK (id 4); neither sends a key
        // name.
        return encryptData(uid, EncryptType.AES.ordinal(), KeyType.EK.getId(), null, plainText);
    }

    @Override
    public VivoSecurityKeyResult rsaEncrypt(int uid, byte[] plainText) {
        return encryptData(uid, EncryptType.RSA.ordinal(), KeyType.VK.getId(), null, plainText);
    }

    /**
     * Sizes are checked after the package name and public key are read, so those lookups run even
     * for rejected input. Example: a 300-byte RSA plaintext exceeds 245 and returns code -201
     * without calling the service, and an empty array does the same for either type.
     */
    private VivoSecurityKeyResult encryptData(int uid, int encryptType, int transparentKeyTag, String keyName, byte[] input) {
        String publicKeyBase64 = getPublicKeyBase64();
        String packageName = resolvePackageName();
        if (input == null || input.length == 0 ||
                (encryptType == EncryptType.AES.ordinal() && input.length > 204800) ||
                (encryptType == EncryptType.RSA.ordinal() && input.length > 245)) {
            SecurityLogger.d("SecurityKeyProxy", "input data error");
            return new VivoSecurityKeyResult(-201);
        }
        return operate(uid, OperateType.ENCRYPT.ordinal(), encryptType, transparentKeyTag, packageName, 0, keyName, publicKeyBase64, input);
    }

    @Override
    public VivoSecurityKeyResult aesDecrypt(int uid, int clientKeyVersion, byte[] cipherText) {
        return decryptData(uid, EncryptType.AES.ordinal(), KeyType.EK.getId(), clientKeyVersion, null, cipherText);
    }

    @Override
    public VivoSecurityKeyResult rsaDecrypt(int uid, int clientKeyVersion, byte[] cipherText) {
        // RSA decryption uses SK (id 2), while AES decryption keeps EK, the same key that AES
        // encryption uses.
        return decryptData(uid, EncryptType.RSA.ordinal(), KeyType.SK.getId(), clientKeyVersion, null, cipherText);
    }

    /**
     * The ciphertext limits are larger than the matching plaintext limits in encryptData: 204816
     * for AES and 256 for RSA. The caller's clientKeyVersion is forwarded here, where encryption
     * sends 0.
     */
    private VivoSecurityKeyResult decryptData(int uid, int encryptType, int transparentKeyTag, int clientKeyVersion, String keyName, byte[] input) {
        String publicKeyBase64 = getPublicKeyBase64();
        String packageName = resolvePackageName();
        if (input == null || input.length == 0 ||
                (encryptType == EncryptType.AES.ordinal() && input.length > 204816) ||
                (encryptType == EncryptType.RSA.ordinal() && input.length > 256)) {
            SecurityLogger.d("SecurityKeyProxy", "input data error");
            return new VivoSecurityKeyResult(-201);
        }
        return operate(uid, OperateType.DECRYPT.ordinal(), encryptType, transparentKeyTag, packageName, clientKeyVersion, keyName, publicKeyBase64, input);
    }

    @Override
    public VivoSecurityKeyResult sign(int uid, byte[] input) {
        String publicKeyBase64 = getPublicKeyBase64();
        String packageName = resolvePackageName();
        if (input == null || input.length == 0 || input.length > 204800) {
            SecurityLogger.d("SecurityKeyProxy", "input data error");
            return new VivoSecurityKeyResult(-201);
        }
        // Sign sends encrypt type 0 and SK's ordinal, which is 2 and equals SK's id.
        return operate(uid, OperateType.SIGN.ordinal(), 0, KeyType.SK.ordinal(), packageName, 0, null, publicKeyBase64, input);
    }

    @Override
    public VivoSecurityKeyResult verify(int uid, int clientKeyVersion, byte[] input) {
        String publicKeyBase64 = getPublicKeyBase64();
        String packageName = resolvePackageName();
        // Verify accepts up to 205056 bytes, which is 256 more than the 204800 that sign accepts.
        if (input == null || input.length == 0 || input.length > 205056) {
            SecurityLogger.d("SecurityKeyProxy", "input data error");
            return new VivoSecurityKeyResult(-201);
        }
        return operate(uid, OperateType.VERIFY.ordinal(), 0, KeyType.VK.getId(), packageName, clientKeyVersion, null, publicKeyBase64, input);
    }

    @Override
    public VivoSecurityKeyResult updateKey(int uid, int clientKeyVersion, byte[] input) {
        String publicKeyBase64 = getPublicKeyBase64();
        String packageName = resolvePackageName();
        // Only null input is rejected here, so an empty array reaches the service.
        if (input == null) {
            SecurityLogger.d("SecurityKeyProxy", "input data error");
            return new VivoSecurityKeyResult(-201);
        }
        // clientKeyVersion is sent in the transparentKeyTag position and the version argument is
        // 0; exportKey lays out its arguments the same way.
        return operate(uid, OperateType.UPDATE.ordinal(), 0, clientKeyVersion, packageName, 0, null, publicKeyBase64, input);
    }

    @Override
    public VivoSecurityKeyResult getUniqueIdResult(int uid) {
        String publicKeyBase64 = getPublicKeyBase64();
        String packageName = resolvePackageName();
        // There is no payload: input is passed as null, and the encrypt type, key tag and version
        // are all 0.
        return operate(uid, OperateType.GET_UNIQUE_ID.ordinal(), 0, 0, packageName, 0, null, publicKeyBase64, null);
    }

    @Override
    public VivoSecurityKeyResult exportKey(int uid, int clientKeyVersion) {
        String publicKeyBase64 = getPublicKeyBase64();
        String resolvedPackageName = resolvePackageName();
        return operate(uid, OperateType.EXPORT_KEY.ordinal(), 0, clientKeyVersion, resolvedPackageName, 0, null, publicKeyBase64, null);
    }

    @Override
    public boolean init(Context context, String appId) {
        // With a null context nothing is stored, and later operations run with a null package name
        // and a null key.
        if (context == null) {
            return false;
        }
        this.context = context;
        this.packageName = context.getPackageName();
        // When the package name is android, an appId is required and appended; for example, appId
        // abc gives android.abc. context and packageName are already stored even when this returns
        // false.
        if (this.packageName.equals("android")) {
            if (appId == null) {
                return false;
            }
            this.packageName += "."+appId;
        }
        return true;
    }

    @Override
    public String getPublicKeyHash() {
        // An empty result is not treated as a cache hit, so the hash is recomputed on each call
        // until a key can be read.
        if (TextUtils.isEmpty(mPublicKeyHash)) {
            mPublicKeyHash = computePublicKeyHash();
        }
        return mPublicKeyHash;
    }

    /**
     * Computes SHA-256 over the bytes of the Base64 text rather than the raw key, rendered as hex;
     * a failure or a missing key gives an empty string.
     */
    public String computePublicKeyHash()
    {
        String hash = "";
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            String publicKeyBase64 = getPublicKeyBase64();
            if (publicKeyBase64 == null) {
                return "";
            }
            byte[] keyBytes = publicKeyBase64.getBytes();
            digest.update(keyBytes);
            byte[] mdbs = digest.digest();
            hash = HexUtils.bytesToHex(mdbs);
        } catch (NoSuchAlgorithmException e) {
            SecurityLogger.e("SecurityKeyProxy", "Error: " + e.getMessage(), e);
        } catch (Exception e) {
            SecurityLogger.e("SecurityKeyProxy", "Error: " + e.getMessage(), e);
            return hash;
        }
        return hash;
    }

    /**
     * The Class array must list the nine parameter types in the same order as the values, because
     * the method is looked up by this signature. Whatever the reflected call returns goes to
     * toResult, which maps anything it does not recognise, null included, to -1000.
     */
    private VivoSecurityKeyResult operate(int uid, int operateType, int encryptType, int transparentKeyTag, String packageName, int clientKeyVersion, String keyName, String publicKeyBase64, byte[] input) {
        Object retFromVivoSystem = null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) { // Android 8.1 or older
            // On the older path the method is resolved on the service interface and invoked on the
            // binder taken from the KeyStore singleton.
            retFromVivoSystem = ReflectionUtils.invoke("android.security.IKeystoreService",
                    "vivoSecurityKeyOperate",
                    keystoreBinder,
                    new Class[]{int.class, int.class, int.class, int.class, String.class, int.class, String.class, String.class, byte[].class},
                    new Object[]{uid, operateType, encryptType, transparentKeyTag, packageName, clientKeyVersion, keyName, publicKeyBase64, input});
        } else {
            retFromVivoSystem = ReflectionUtils.invoke(keystoreClassName,
                    "vivoSecurityKeyOperate",
                    getKeystoreHandle(),
                    new Class[]{int.class, int.class, int.class, int.class, String.class, int.class, String.class, String.class, byte[].class},
                    new Object[]{uid, operateType, encryptType, transparentKeyTag, packageName, clientKeyVersion, keyName, publicKeyBase64, input});
        }
        return toResult(retFromVivoSystem);
    }

    /**
     * Accepts either system result class, depending on which path produced the reply, and copies
     * the same six fields; any other object, or null, yields code -1000.
     */
    private VivoSecurityKeyResult toResult(Object ret) {
        com.vivo.services.cipher.utils.VivoSecurityKeyResult ret8 = null;
        android.security.keymaster.VivoSecurityKeyResult ret7 = null;
        VivoSecurityKeyResult result = null;
        if (ret instanceof com.vivo.services.cipher.utils.VivoSecurityKeyResult) {
            ret8 = (com.vivo.services.cipher.utils.VivoSecurityKeyResult)ret;
            result = new VivoSecurityKeyResult(ret8.resultCode, ret8.operateData,
                    ret8.keyVersion, ret8.uniqueId, ret8.publicKeyHash,
                    ret8.needUpdateKey);
        } else if (ret instanceof android.security.keymaster.VivoSecurityKeyResult) {
            ret7 = (android.security.keymaster.VivoSecurityKeyResult)ret;
            result = new VivoSecurityKeyResult(ret7.resultCode, ret7.operateData,
                    ret7.keyVersion, ret7.uniqueId, ret7.publicKeyHash,
                    ret7.needUpdateKey);
        }
        return result == null ? new VivoSecurityKeyResult(-1000) : result;
    }
}
